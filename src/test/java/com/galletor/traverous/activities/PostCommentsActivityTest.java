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

    @Test
    public void commentsOnAPost() throws Exception {
        // The app only reads posts; the server lets a client create one, so the traveller's post is made here.
        signUp("Rita Sousa");
        ParseObject post = new ParseObject("Post");
        post.put("title", "Packing for Sintra");
        post.put("body", "Bring a raincoat.");
        post.save();
        ParseUser ana = signUp("Ana Lima");

        // As a post's comment button in the feed opens it.
        PostCommentsActivity activity = Robolectric.buildActivity(PostCommentsActivity.class, new Intent(app(), PostCommentsActivity.class)
                .putExtra("commentBelong", 2).putExtra("objectId", post.getObjectId())
                .putExtra("title", "Packing for Sintra")).setup().get();
        assertEquals("Packing for Sintra", text(activity, R.id.toolbar_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within a second of the last are ignored
        type(activity, R.id.edt_comment, "Thanks for the tip");
        activity.findViewById(R.id.fabSend).performClick();
        RecyclerView list = activity.findViewById(R.id.comments_recycler);
        await("the comment saved", () -> activity.comments.get(0).getTitle() != null && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ana Lima", ((TextView) row.findViewById(R.id.txt_comment_usrname)).getText().toString());
        assertEquals("Thanks for the tip", ((TextView) row.findViewById(R.id.txt_comment_content)).getText().toString());
        ParseObject saved = ParseQuery.getQuery("CommentPost").whereEqualTo("post", post).getFirst();
        assertEquals("Thanks for the tip", saved.getString("text"));
        assertEquals(ana.getObjectId(), saved.getParseObject("user").getObjectId());
    }
}
