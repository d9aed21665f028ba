/*
 * Keeps hashtag spans in one attached text view in step with its text. attachTo registers the
 * watcher and re-sets the text, and each afterTextChanged then strips the watcher's own spans and
 * adds fresh ones over every regex match. Click spans are added only when a listener was given,
 * and the movement method that routes taps to them is set on the same condition. getHashtags reads
 * the tags from whatever text the attached view holds at the time of the call.
 */
package hashtags;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours the #hashtags of a text view, and keeps colouring them as the text changes (typing in an
 * edit text, or a new setText). With a click listener, the tags are also clickable.
 */
public class HashtagInputWatcher implements TextWatcher {

    /** A '#' followed by letters, digits or underscores. */
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    /**
     * Receives the matched tag without its '#', for example "travel" for "#travel".
     */
    public interface OnHashtagClickListener {

        void onHashtagClicked(String hashtag);
    }

    /**
     * Only a holder for the static factory; its private constructor means it is never
     * instantiated.
     */
    public static class HashtagInputWatcherBuilder {

        private HashtagInputWatcherBuilder() {
        }

        /**
         * @param color    the colour of the tags
         * @param listener told of clicks on a tag (without the '#'); null for tags that only show
         */
        public static HashtagInputWatcher create(int color, OnHashtagClickListener listener) {
            return new HashtagInputWatcher(color, listener);
        }
    }

    private final int color;
    private final OnHashtagClickListener listener;
    /**
     * The view last passed to attachTo; it stays null until then, and getHashtags returns an empty
     * list while it is null.
     */
    private TextView textView;

    private HashtagInputWatcher(int color, OnHashtagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    /**
     * Starts colouring the tags of this view, beginning with the text it has now. The view keeps
     * its text as a Spannable from here on.
     */
    public void attachTo(TextView view) {
        // Unhooks the watcher from its previous view so one watcher never colours two views; that
        // view keeps the spans it already has.
        if (textView != null) {
            textView.removeTextChangedListener(this);
        }
        textView = view;
        view.addTextChangedListener(this);
        if (listener != null) {
            // ClickableSpan only receives taps through a movement method such as
            // LinkMovementMethod, so this is set only when click spans will be made.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Re-setting the text as SPANNABLE runs this watcher over it, and makes later setText
        // calls keep a Spannable too.
        view.setText(view.getText(), TextView.BufferType.SPANNABLE);
    }

    /** The tags in the attached view's text, without the '#', in order of appearance. */
    public List<String> getHashtags() {
        List<String> tags = new ArrayList<>();
        if (textView == null) return tags;
        // The text "hi #a #b_1 #" yields ["a", "b_1"]; the lone '#' has no letters after it and is
        // skipped.
        Matcher matcher = HASHTAG.matcher(textView.getText());
        while (matcher.find()) {
            tags.add(matcher.group(1));
        }
        return tags;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is a Spannable. Setting spans here does not change the characters, so it
        // does not fire this watcher again.
        colorize(s);
    }

    private void colorize(Spannable text) {
        // Old spans are removed first, or an edit such as deleting a letter would leave a span
        // over text that is no longer a tag; only this watcher's own span classes are removed, so
        // other spans stay.
        for (TagColorSpan span : text.getSpans(0, text.length(), TagColorSpan.class)) {
            text.removeSpan(span);
        }
        for (TagClickSpan span : text.getSpans(0, text.length(), TagClickSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            // EXCLUSIVE_EXCLUSIVE stops text typed at either edge from joining the span. The next
            // afterTextChanged redoes the spans anyway.
            text.setSpan(new TagColorSpan(color), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (listener != null) {
                text.setSpan(new TagClickSpan(matcher.group(1)), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The colour of a tag; a class of its own so that only these spans are replaced. */
    private static class TagColorSpan extends ForegroundColorSpan {

        TagColorSpan(int color) {
            super(color);
        }
    }

    /**
     * Not static, because it reads the outer color and listener.
     */
    private class TagClickSpan extends ClickableSpan {

        private final String tag;

        TagClickSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            // Never null here: click spans are made only when a listener is set.
            listener.onHashtagClicked(tag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces ClickableSpan's default link colour and underline with the tag colour and
            // no underline, so clickable tags look the same as tags that only show colour.
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
