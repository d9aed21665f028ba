/*
 * Robolectric tests of the feature request form, reached either from the feature list's create
 * action or opened directly. Each test sends a request, waits for the form to finish, then reads
 * the user's saved FeatureRequest row back from the server.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RequestFeatureActivityTest extends AppTestCase {

    /** The user's own request on the server, deleted again so that the shared list stays short. */
    private static ParseObject takeMyRequest(ParseUser me) throws Exception {
        ParseObject request = ParseQuery.getQuery("FeatureRequest").whereEqualTo("creator", me).getFirst();
        // The fetched object is returned after the delete, so its fields stay readable for the
        // asserts.
        request.delete();
        return request;
    }

    /** The create action of the feature list opens the form; the title and description are saved as a new request. */
    @Test
    public void sendsANewRequestFromTheFeatureList() throws Exception {
        ParseUser me = signUp("Rita Pedido");
        FeatureRequestActivity list = Robolectric.buildActivity(FeatureRequestActivity.class,
                new Intent(app(), FeatureRequestActivity.class)).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_create);
        // The form is built from the intent the list actually started, so any extras it carries
        // are used.
        RequestFeatureActivity form = Robolectric.buildActivity(RequestFeatureActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(form, R.id.edt_feature_title, "Trip statistics");
        type(form, R.id.edt_feature_desc, "Totals per year");
        shadowOf(form).clickMenuItem(R.id.action_send);

        // The form finishes once the send is done, so isFinishing is polled before the server is
        // read.
        await("the request sent", form::isFinishing);
        ParseObject request = takeMyRequest(me);
        assertEquals("Trip statistics", request.getString("title"));
        assertEquals("Totals per year", request.getString("description"));
        // A new request starts with zero upvotes.
        assertEquals(0, request.getInt("upvoteCounter"));
        assertEquals("Feature request sent!", ShadowToast.getTextOfLatestToast());
    }

    /** The title is required; the description may stay empty and is then left out. */
    @Test
    public void titleIsRequiredDescriptionIsNot() throws Exception {
        ParseUser me = signUp("Tito Titulo");
        RequestFeatureActivity form = Robolectric.buildActivity(RequestFeatureActivity.class,
                new Intent(app(), RequestFeatureActivity.class)).setup().get();
        shadowOf(form).clickMenuItem(R.id.action_send);
        // With an empty title the send action only shows a toast, and the form stays open.
        assertEquals("Title cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(form, R.id.edt_feature_title, "Night mode");
        shadowOf(form).clickMenuItem(R.id.action_send);
        await("the request sent", form::isFinishing);
        // Sending with an empty description leaves the field unset rather than storing an empty
        // string.
        assertFalse(takeMyRequest(me).has("description"));
    }
}
