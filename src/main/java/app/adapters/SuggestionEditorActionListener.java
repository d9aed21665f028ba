/*
 * Handles the keyboard action in a suggestion choice field by asking CreateSuggestionActivity to
 * add a new choice right after the current one.
 */
package app.adapters;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.CreateSuggestionActivity;

class SuggestionEditorActionListener implements TextView.OnEditorActionListener{
    final SuggestionAdapter.SuggestionViewHolder holder;
    final SuggestionAdapter adapter;

    SuggestionEditorActionListener(final SuggestionAdapter.SuggestionViewHolder holder, final SuggestionAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Key-up events are skipped so a hardware Enter adds only once, and IME actions arrive
        // with a null event. Acting on the choice at position 2 adds one at position 3; an empty
        // field adds nothing. adapter.context must be a CreateSuggestionActivity.
        if ((event == null || event.getAction() != KeyEvent.ACTION_UP) && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (v.getText().toString().length() != 0) {
                ((CreateSuggestionActivity) adapter.context).addChoice(holder.getAdapterPosition() + 1);
            }
        }
        // Returns true for every action, marking it as handled.
        return true;
    }
}
