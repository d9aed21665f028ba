/*
 * Filters text entering a field one character at a time, keeping only the allowed ones, so both
 * typing and pasting pass through the same check.
 */
package app.tracking;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * AppUtils.inputFilter: usernames take only ASCII letters, digits, '.' and '_'. Other typed or
 * pasted characters are dropped.
 */
class NameInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Sized to the inserted range, the most it can hold when every character passes.
        StringBuilder kept = new StringBuilder(end - start);
        // Example: pasting "a-b" keeps "ab"; its length 2 differs from 3, so "ab" replaces the
        // insertion instead of the original text.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Plain range tests, unlike Character.isLetterOrDigit, keep out non-ASCII letters and
            // digits.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_') {
                kept.append(c);
            }
        }
        // null keeps the source as it is
        return kept.length() == end - start ? null : kept.toString();
    }
}
