/*
 * Holds one notification's state, filled through setters, and turns it into a styled sentence for
 * the UI. updateDisplayText chooses one of four builders by objectType and actionType. Each
 * builder reads actorCount, the actors list and the affectedObjectTitle key of data, joins the
 * actor names, and appends colored parts with SpannableBuilder: the names in the username color
 * and emphasized, then the action phrase and title in the notification text color. The result is
 * stored in displayText, so all the setters must run first. getRelativeTime is separate and reads
 * only target.
 */
package app.model2;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import com.parse.ParseObject;
import com.traverous.R;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import richtext.SpannableBuilder;
import richtext.span.ColoredText;

/**
 * One notification with its actors, its target and its extra JSON data. The UI text is built from
 * these by updateDisplayText.
 */
public class NotificationItem {
        /**
         * actionType and objectType are compared with equals against exact lowercase words, so
         * "Liked" or "POST" match no branch.
         */
        private String actionType, readState, objectType, objectId, message;
        private Date createdAt;
        /**
         * actors gives the names shown, in list order; it must be non-null for any builder to run.
         */
        private List<ParseObject> actors, comments;
        /**
         * Only getRelativeTime reads it, for its creation time.
         */
        private ParseObject target;
        /**
         * Only the affectedObjectTitle key is read from it.
         */
        private JSONObject data;
        /**
         * Stays empty until updateDisplayText matches a known type and action. Call that method
         * again after changing any field it reads.
         */
        private CharSequence displayText = "";
        /**
         * Chooses the sentence form and the "others" number. It is set separately from actors and
         * never compared with the list's size.
         */
        private int actorCount = 0;

        public String getActionType(){return actionType;}
        public String getMessage(){
        return message;
        }

        public String getObjectId(){
            return objectId;
        }
        /**
         * Returns the stored list itself, so changes a caller makes to it affect the next build.
         */
        public List<ParseObject> getActors(){return actors;}
        /**
         * Returns the last built text; it is not rebuilt when fields change.
         */
        public CharSequence getDisplayText(){return displayText;}
        public ParseObject getTarget(){
            return target;
        }
        /**
         * The notification's own time, set by setCreatedAt; getRelativeTime ignores it and uses
         * the target's.
         */
        public Date getCreatedAt(){return createdAt;}
        public String getReadState(){return readState;}

        public int getActorCount(){return actorCount;}

        public void setMessage(String message){
            this.message = message;
        }

        /**
         * Defaults give a read "liked" notification with no actors counted. objectType stays null
         * and must be set before updateDisplayText.
         */
        public NotificationItem(){
            // Leaves objectType, data, actors and target null, so calling updateDisplayText before
            // the setters throws NullPointerException.
            readState = "read"; actionType = "liked"; actorCount = 0; displayText="";
        }
        public void setObjectId(String id){objectId = id;}
        public void setObjectType(String type){objectType = type;}
        public void setReadState(String readState){this.readState = readState;}
        public void setActionType(String actionType){this.actionType=actionType;}
        /**
         * The list is kept by reference, so later changes to it show in the next build.
         */
        public void setActors(List<ParseObject> actors){this.actors=actors;}
        public void setComments(List<ParseObject> comments){this.comments=comments;}
        /**
         * Not derived from actors; it alone decides which of the three sentence forms is used.
         */
        public void setActorCount(int count){this.actorCount=count;}
        /**
         * Must be non-null before getAffectedObjectTitle or any builder runs, since they call
         * getString on it without a check.
         */
        public void setData(JSONObject data){this.data = data;}
        /**
         * Its createdAt must be non-null for getRelativeTime, which reads it without a check.
         */
        public void setTarget(ParseObject target){this.target = target;}
        public void setCreatedAt(Date date){this.createdAt = date;}

        /**
         * Returns "" when the key is absent from the JSON. data must be set first, or this throws
         * NullPointerException.
         */
        public String getAffectedObjectTitle(){
            try {
                // getString coerces a non-string value, so a number stored under the key comes
                // back as its text.
                return data.getString("affectedObjectTitle");
            } catch (JSONException e) {
                // The stack trace is printed, but the caller sees only the empty string.
                e.printStackTrace();
                return "";
            }
        }

        /**
         * objectType must be non-null. Only "journey" and "post" combined with "liked" or
         * "commented" change the text; any other pair keeps the previous displayText.
         */
        public void updateDisplayText(Context context){
        // For example, objectType "post" with actionType "commented" skips the journey branch and
        // calls buildCommentedPostText.
        if (objectType.equals("journey")) {
            if (getActionType().equals("liked")) {
                displayText = buildLikedJourneyText(context);
            } else if (getActionType().equals("commented")) {
                displayText = buildCommentedJourneyText(context);
            }
        } else if (objectType.equals("post")) {
            if (getActionType().equals("liked")) {
                displayText = buildLikedPostText(context);
            } else if (getActionType().equals("commented")) {
                displayText = buildCommentedPostText(context);
            }
        }
        }

    /**
     * Uses the target's creation time, not this notification's createdAt, so target must be set.
     * Times more than a day old show as a date plus time rather than "N hours ago".
     */
    public CharSequence getRelativeTime(Context context){
        // SECOND_IN_MILLIS lets the relative part count down to seconds, and the final 0 passes no
        // format flags.
        return DateUtils.getRelativeDateTimeString(context, this.target.getCreatedAt().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
    }

        /**
         * Needs data and actors set. A missing title falls back to "" and the sentence is still
         * built.
         */
        private CharSequence buildLikedJourneyText(Context context) {
            // Only the branch choice comes from this count; the names always come from the actors
            // list.
            int sum = getActorCount();
            // Resources is only needed by the branches that format the title through a string
            // resource.
            Resources res = context.getResources();
            String affectedJourneyTitle = "";
            try {
                affectedJourneyTitle = data.getString("affectedObjectTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every actor's name is joined with ", ", so actors a and b give "a, b", whatever the
            // value of actorCount.
            int index = 0;
            // With an empty actors list this stays "", and the sentence then starts with the space
            // of the action phrase.
            String userNames = "";
            // Iterates actors directly, so a null list throws NullPointerException before any text
            // is built.
            for (ParseObject actor : getActors()) {
                // If the first name is null, String.concat throws. A null later name shows as ",
                // null".
                userNames = userNames.concat(index == 0 ? actor.getString("name") : ", " + actor.getString("name"));
                // Counts positions so that only names after the first get the ", " prefix.
                index++;
            }
            SpannableStringBuilder SS;
            // counts above three are told as "and N other(s)"
            if (sum <= 3) {
                // Each branch appends the same three parts in order: names, action phrase, title.
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                // Only the names part is emphasized; the later parts keep the plain text color.
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" liked your journey ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                // This branch wraps the title in plain quotes. The other branches format it
                // through the notification_affectedObject_title resource.
                ColoredText csq = new ColoredText("\"" + affectedJourneyTitle + "\"",
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                // build turns the appended parts into one SpannableStringBuilder, the value this
                // method returns.
                SS = sb.build();
            } else if (sum == 4) {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" and 1 other liked your journey ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                // The title is passed to the notification_affectedObject_title format string, so
                // its surrounding words and quotes come from resources.
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            } else {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                // The count told is actorCount minus three. For example, 7 actors gives "and 4
                // others".
                sb.append(new ColoredText(" and " + ((sum - 3) + " others liked your journey "), ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                // Same title format as the four-actor branch; only the count phrase differs.
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            }
            // A new object each call; updateDisplayText is what stores it.
            return SS;
        }

        /**
         * Same structure as the journey text, but every branch formats the title through the
         * string resource.
         */
        private CharSequence buildLikedPostText(Context context) {
            // Example: actorCount 2 with actors a and b gives "a, b liked your post " and then the
            // formatted title.
            int sum = getActorCount();
            // Used by all three branches here, since each formats the title through the resource.
            Resources res = context.getResources();
            String affectedJourneyTitle = "";
            try {
                affectedJourneyTitle = data.getString("affectedObjectTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // index marks the first name, which gets no separator.
            int index = 0;
            String userNames = "";
            // Joins every actor's name with ", ". A null first name makes concat throw.
            for (ParseObject actor : getActors()) {
                userNames = userNames.concat(index == 0 ? actor.getString("name") : ", " + actor.getString("name"));
                index++;
            }
            SpannableStringBuilder SS;
            // Counts of zero or below also take this branch, since the only test is sum <= 3.
            if (sum <= 3) {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" liked your post ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            } else if (sum == 4) {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" and 1 other liked your post ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            } else {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                // For example, 5 actors gives "and 2 others".
                sb.append(new ColoredText(" and " + ((sum - 3) + " others liked your post "), ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            }
            return SS;
        }

        /**
         * Same branches as the liked-journey text with "commented on". The up-to-three branch
         * again quotes the title literally.
         */
        private CharSequence buildCommentedJourneyText(Context context) {
            // Example: actorCount 3 with actors a, b and c gives "a, b, c commented on your
            // journey " and the title in literal quotes.
            int sum = getActorCount();
            // Used only from four counted actors upward; the first branch quotes the title itself.
            Resources res = context.getResources();
            String affectedJourneyTitle = "";
            try {
                affectedJourneyTitle = data.getString("affectedObjectTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Names are joined the same way as in the liked texts.
            int index = 0;
            String userNames = "";
            // Joins every actor's name with ", ". A null first name makes concat throw.
            for (ParseObject actor : getActors()) {
                userNames = userNames.concat(index == 0 ? actor.getString("name") : ", " + actor.getString("name"));
                index++;
            }
            SpannableStringBuilder SS;
            // Zero or negative counts land here too; with no actors the text begins with "
            // commented on your journey ".
            if (sum <= 3) {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" commented on your journey ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                // Quoted by hand, so a title Alps shows as "Alps" whatever the resource format
                // says.
                ColoredText csq = new ColoredText("\"" + affectedJourneyTitle + "\"",
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            } else if (sum == 4) {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" and 1 other commented on your journey ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                // From four counted actors upward the title uses the resource format instead of
                // literal quotes.
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            } else {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                // For example, 6 actors gives "and 3 others".
                sb.append(new ColoredText(" and " + ((sum - 3) + " others commented on your journey "), ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            }
            return SS;
        }

        /**
         * Same branches as the liked-post text with "commented on". All three branches use the
         * title resource.
         */
        private CharSequence buildCommentedPostText(Context context) {
            // Example: actorCount 1 with actor a gives "a commented on your post " followed by the
            // formatted title.
            int sum = getActorCount();
            // Used by every branch for the title format.
            Resources res = context.getResources();
            String affectedJourneyTitle = "";
            try {
                affectedJourneyTitle = data.getString("affectedObjectTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int index = 0;
            String userNames = "";
            // Joins every actor's name with ", ". A null first name makes concat throw.
            for (ParseObject actor : getActors()) {
                userNames = userNames.concat(index == 0 ? actor.getString("name") : ", " + actor.getString("name"));
                index++;
            }
            // Assigned in exactly one of the three branches below.
            SpannableStringBuilder SS;
            // Covers every count up to three, zero and negatives included.
            if (sum <= 3) {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" commented on your post ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            } else if (sum == 4) {
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                sb.append(new ColoredText(" and 1 other commented on your post ", ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            } else {
                // Five or more: for 10 counted actors the phrase is "and 7 others".
                SpannableBuilder sb = new SpannableBuilder("");
                ColoredText br = new ColoredText(userNames, ContextCompat.getColor(context,
                        R.color.username_color));
                br.emphasize();
                sb.append(br);
                // For example, 4 + 1 = 5 actors gives "and 2 others".
                sb.append(new ColoredText(" and " + ((sum - 3) + " others commented on your post "), ContextCompat.getColor(context,
                        R.color.notification_text_color)));
                ColoredText csq = new ColoredText(res.getString(R.string.notification_affectedObject_title, affectedJourneyTitle),
                        ContextCompat.getColor(context, R.color.notification_text_color));
                sb.append(csq);
                SS = sb.build();
            }
            // Returned for updateDisplayText to store in displayText.
            return SS;
        }
}
