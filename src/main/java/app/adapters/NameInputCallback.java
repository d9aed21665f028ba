/*
 * Saves the trimmed text from a single-input dialog as the current Parse user's "name" field. The
 * save runs in the background. Its callback either updates the header text, the adapter's profile
 * title and first item title and posts the new name on EventBus, or shows an error toast.
 */
package app.adapters;

import android.widget.Toast;

import com.parse.ParseUser;
import com.parse.SaveCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import app.model.CardInfo;
import app.model2.Journey;

class NameInputCallback implements MaterialDialog.SingleButtonCallback {
    final ProfileAdapter.HeaderViewHolder holder;

    NameInputCallback(ProfileAdapter.HeaderViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Trimming drops surrounding spaces, and blank input becomes an empty string that is still
        // saved.
        String trim = dialog.getInputEditText().getText().toString().trim();
        ParseUser user = ParseUser.getCurrentUser();
        user.put("name", trim);
        user.saveInBackground((SaveCallback) e -> {
            if (e == null) {
                Toast.makeText(holder.adapter.context, "Name Changed", Toast.LENGTH_LONG).show();
                holder.fullNameText.setText(trim);
                holder.adapter.profile.setTitle(trim);
                ((Journey) holder.adapter.items.get(0)).setTitle(trim);

                EventBus.getDefault().post(new CardInfo(null, null, trim, null));
            } else {
                Toast.makeText(holder.adapter.context, "Error occurred!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
