package app.adapters;

import com.parse.ParseUser;

import e.a.a.c_2;
import e.a.a.l_2;

class UsernameInputCallback implements l_2.j_2 {
    final ProfileAdapter.ProfileScreenHolder holder;

    UsernameInputCallback(ProfileAdapter.ProfileScreenHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a(l_2 dialog, c_2 which) {
        // Input is lower-cased but, unlike the name dialog, not trimmed, so surrounding spaces are
        // saved as part of the username.
        String lowerCase = dialog.d().getText().toString().toLowerCase();
        ParseUser user = ParseUser.getCurrentUser();
        user.setUsername(lowerCase);
        user.saveInBackground(new UsernameSaveCallback(this, lowerCase));
    }
}
