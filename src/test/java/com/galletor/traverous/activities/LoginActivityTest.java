package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void signsUpAndOpensTheMainScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.txt_goto_register).performClick();
        String username = uniqueName("new");
        ((EditText) activity.findViewById(R.id.edt_register_name)).setText("Ana Lima");
        ((EditText) activity.findViewById(R.id.edt_register_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edt_register_password)).setText("secret");
        activity.findViewById(R.id.btn_register).performClick();

        await("the main screen", () -> shadowOf(activity).getNextStartedActivity() != null
                || ParseUser.getCurrentUser() != null && activity.isFinishing());
        assertEquals(username, ParseUser.getCurrentUser().getUsername());
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IS_LOGGED_IN", false));
    }

    @Test
    public void refusesAnEmptyUsername() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.edt_login_username)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
