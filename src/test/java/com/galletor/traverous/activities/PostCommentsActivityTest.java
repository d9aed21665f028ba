/*
 * Tests a post's comments screen. post() saves a Post as the signed-in user, and then a second
 * user signs up, so comments are read and written by someone other than the author. open builds
 * PostCommentsActivity with the extras the feed's comment button passes: commentBelong 2, the
 * post's objectId and its title. The first test sends a comment and checks both the row shown and
 * the CommentPost saved on the server. The second seeds one plain and one sticker comment and
 * checks that the plain one still shows.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PostCommentsActivityTest extends AppTestCase {

    /** The signed-in traveller's post. The app only reads posts; the server lets a client create one. */
    private static ParseObject post() throws Exception {
        ParseObject post = new ParseObject("Post");
        post.put("title", "Packing for Sintra");
        post.put("body", "Bring a raincoat.");
        post.save();
        return post;
    }

    /** The post's comments, as its comment button in the feed opens them. */
    private PostCommentsActivity open(ParseObject post) {
        return Robolectric.buildActivity(PostCommentsActivity.class, new Intent(app(), PostCommentsActivity.class)
                .putExtra("commentBelong", 2).putExtra("objectId", post.getObjectId())
                .putExtra("title", post.getString("title"))).setup().get();
    }

    @Test
    public void commentsOnAPost() throws Exception {
        signUp("Rita Sousa");
        ParseObject post = post();
        ParseUser ana = signUp("Ana Lima");

        PostCommentsActivity activity = open(post);
        assertEquals("Packing for Sintra", text(activity, R.id.toolbar_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within a second of the last are ignored
        type(activity, R.id.edt_comment, "Thanks for the tip");
        // The send button reads the typed text. The second-long idle above keeps this tap from
        // being ignored.
        activity.findViewById(R.id.fabSend).performClick();
        RecyclerView list = activity.findViewById(R.id.comments_recycler);
        // The wait needs the first comment's title set and its row bound. Reading the row earlier
        // could find no view holder or an empty name.
        await("the comment saved", () -> activity.comments.get(0).getTitle() != null && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ana Lima", ((TextView) row.findViewById(R.id.txt_comment_usrname)).getText().toString());
        assertEquals("Thanks for the tip", ((TextView) row.findViewById(R.id.txt_comment_content)).getText().toString());
        // The server copy must hold the same text and point to the sender, not the post's author.
        ParseObject saved = ParseQuery.getQuery("CommentPost").whereEqualTo("post", post).getFirst();
        assertEquals("Thanks for the tip", saved.getString("text"));
        assertEquals(ana.getObjectId(), saved.getParseObject("user").getObjectId());
    }

    /** A comment of another kind than a plain one (as another client may save it) takes an empty row; the list shows the rest. */
    @Test
    public void aCommentOfAnotherKindLeavesTheOthersShown() throws Exception {
        signUp("Rita Sousa");
        ParseObject post = post();
        // One comment of each type is saved, plain first, and both are written by the post's
        // author.
        for (String type : new String[]{"plain_comment", "sticker_comment"}) {
            ParseObject comment = new ParseObject("CommentPost");
            comment.put("post", post);
            comment.put("user", ParseUser.getCurrentUser());
            // Only the plain comment's text is asserted later. The sticker's text just fills the
            // required field.
            comment.put("text", type.equals("plain_comment") ? "Good tip" : "(sticker)");
            comment.put("type", type);
            comment.save();
        }
        signUp("Ana Lima");

        PostCommentsActivity activity = open(post);
        RecyclerView list = activity.findViewById(R.id.comments_recycler);
        // Both comments count as adapter items, so the count is 2 even though the sticker row
        // shows nothing. The wait also needs the second row bound, so the sticker row has been
        // laid out before the first row is read.
        await("the comments", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Good tip", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_comment_content)).getText().toString());
    }
}
