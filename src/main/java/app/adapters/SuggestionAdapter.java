/*
 * Keeps each EditText and the caller's Label list in step in both directions. Binding copies a
 * Label's text into the field, and each edit writes the field's text back to the Label at the
 * holder's current position. Whoever changes the list sets focusPosition and then notifies, so the
 * next bind of that row takes focus exactly once.
 */
package app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.CreateSuggestionActivity;
import com.traverous.R;

import app.model2.Label;

import java.util.List;

/**
 * The choices of a multiple-choice Suggestion, one EditText per choice. Typing writes into the
 * choice's Label in the caller's list. The enter action of a filled row asks the activity for a
 * new choice after it (SuggestionEditorActionListener), and the delete key in an empty row removes
 * it (SuggestionKeyListener). The list is never shown empty: an empty list gets one blank choice,
 * when the adapter is made and whenever the whole list is reset.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    /**
     * The CreateSuggestionActivity; the key listeners call back into it.
     */
    final Context context;
    /**
     * The caller's list itself, as passed. Edits made here are seen by the caller, and the
     * caller's changes appear after a notify call.
     */
    private final List<Label> choices;
    /**
     * The row to focus when it is next bound, or -1 for none. The activity sets it after adding
     * or removing a choice.
     */
    public int focusPosition = -1;

    public SuggestionAdapter(CreateSuggestionActivity context, List<Label> choices) {
        this.context = context;
        this.choices = choices;
        if (choices.isEmpty()) {
            choices.add(new Label(""));
        }
        // Only notifyDataSetChanged reaches onChanged. Removing the last row with
        // notifyItemRemoved does not, and leaves the list empty.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (SuggestionAdapter.this.choices.isEmpty()) {
                    SuggestionAdapter.this.choices.add(new Label(""));
                }
            }
        });
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_suggestion_choice, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        // setText fires afterTextChanged, which writes the same text back or, with no valid
        // position, nothing, so binding never changes the data.
        holder.choiceInput.setText(choices.get(position).getText());
        if (position == focusPosition) {
            // Cleared before focusing so a later rebind of this row does not take focus again.
            focusPosition = -1;
            holder.choiceInput.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final EditText choiceInput;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            choiceInput = itemView.findViewById(R.id.edt_choice);
            choiceInput.addTextChangedListener(this);
            choiceInput.setOnEditorActionListener(new SuggestionEditorActionListener(this, SuggestionAdapter.this));
            choiceInput.setOnKeyListener(new SuggestionKeyListener(this, SuggestionAdapter.this));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Read at each edit rather than stored, since a recycled holder moves between rows.
            int position = getAdapterPosition();
            // NO_POSITION occurs while a change is pending, and the size check avoids writing past
            // the end after a removal.
            if (position != RecyclerView.NO_POSITION && position < choices.size()) {
                choices.get(position).setText(s.toString());
            }
        }
    }
}
