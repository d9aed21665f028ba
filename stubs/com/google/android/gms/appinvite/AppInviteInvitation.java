// Stand-in for com.google.android.gms.appinvite.AppInviteInvitation (Google Play services app invites, not served
// here): the builder makes a plain ACTION_SEND share intent out of the invitation's text.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private Uri deepLink;
        private String emailSubject;
        private String emailHtmlContent;

        public IntentBuilder(CharSequence title) {
            if (title == null) {
                throw new NullPointerException("title must not be null");
            }
            this.title = title;
        }

        /**
         * No length check in this stub; the Play services builder rejects a message longer than
         * its maximum.
         */
        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setEmailSubject(String emailSubject) {
            this.emailSubject = emailSubject;
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            this.emailHtmlContent = htmlContent;
            return this;
        }

        /** text/plain ACTION_SEND: subject = the email subject (else the title), text = message and deep link. */
        public Intent build() {
            StringBuilder text = new StringBuilder();
            if (message != null) {
                text.append(message);
            }
            if (deepLink != null) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(deepLink);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject != null ? emailSubject : title.toString());
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (emailHtmlContent != null) {
                intent.putExtra(Intent.EXTRA_HTML_TEXT, emailHtmlContent);
            }
            return intent;
        }
    }
}
