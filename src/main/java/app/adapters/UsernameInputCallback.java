/*
 * Sets the current Parse user's username from dialog input and saves it in the background, with
 * UsernameSaveCallback handling the result.
 */
package app.adapters;

import com.parse.ParseUser;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class UsernameInputCallback implements MaterialDialog.SingleButtonCallback {
    final ProfileAdapter.HeaderViewHolder holder;

    UsernameInputCallback(ProfileAdapter.HeaderViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The input is lower-cased with the default locale but, unlike the name dialog, it is not
        // trimmed.
        String lowerCase = dialog.getInputEditText().getText().toString().toLowerCase();
        ParseUser user = ParseUser.getCurrentUser();
        user.setUsername(lowerCase);
        user.saveInBackground(new UsernameSaveCallback(this, lowerCase));
    }
}
