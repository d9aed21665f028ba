/*
 * Handles the background save of a new username. On success it shows a toast, updates the holder's
 * username text, stores the name as the description of the adapter's profile and first item, and
 * posts it on EventBus. On failure it reverts the username key and shows an error toast.
 */
package app.adapters;

import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;

import org.greenrobot.eventbus.EventBus;

import app.model.CardInfo;
import app.model2.Journey;

class UsernameSaveCallback implements SaveCallback {
    final String username;
    final UsernameInputCallback owner;

    UsernameSaveCallback(UsernameInputCallback owner, String username) {
        this.owner = owner;
        this.username = username;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            Toast.makeText(owner.holder.adapter.context, "Username Changed", Toast.LENGTH_LONG).show();
            owner.holder.usernameText.setText(username);
            owner.holder.adapter.profile.setDescription(username);
            ((Journey) owner.holder.adapter.items.get(0)).setDescription(username);

            // Only the second CardInfo argument is set here, where the name dialog fills the
            // third.
            EventBus.getDefault().post(new CardInfo(null, username, null, null));
        } else {
            com.parse.ParseUser.getCurrentUser().revert("username"); // the refused name must not stay on the signed-in user
            Toast.makeText(owner.holder.adapter.context, "Either username already exists or an unknown error occurred!", Toast.LENGTH_LONG).show();
        }
    }
}
