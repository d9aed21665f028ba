/*
 * Removes a suggestion choice through CreateSuggestionActivity when Delete is pressed in its field
 * while the field is already empty.
 */
package app.adapters;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.CreateSuggestionActivity;

class SuggestionKeyListener implements View.OnKeyListener {

    final SuggestionAdapter.SuggestionViewHolder holder;
    final SuggestionAdapter adapter;

    SuggestionKeyListener(final SuggestionAdapter.SuggestionViewHolder holder, final SuggestionAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // adapter.context must be a CreateSuggestionActivity, because it is cast to that type
        // below.
        if (keyCode == KeyEvent.KEYCODE_DEL && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (holder.choiceInput.getText().toString().length() == 0) {
                ((CreateSuggestionActivity) adapter.context).removeChoice(holder.getAdapterPosition());
            }
        }
        // Returning false lets the field still process the key normally.
        return false;
    }
}
