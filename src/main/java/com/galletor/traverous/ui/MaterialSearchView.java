/*
 * Inflates the overlay layout into itself and connects its parts. Click, text, focus and editor
 * listeners from this package call back into the package-private fields and methods here. Text
 * changes go through onQueryChanged, which filters the suggestions and tells the query listener. A
 * keyboard search action, a tapped suggestion, or setQuery with submit all end in submitQuery.
 * submitQuery closes the search unless the listener returns true. searchOpen guards showSearch and
 * closeSearch, so each runs once per open-and-close cycle, and the view's own visibility follows
 * it.
 */
package com.galletor.traverous.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.traverous.R;

import java.util.ArrayList;
import java.util.List;

import app.tracking.RevealAnimations;

/**
 * A search overlay: a search bar that is revealed over the screen, with a back button, a voice
 * button (only when speech recognition is available), a clear button and a list of suggestions
 * that match the typed text. The rest of the screen is dimmed by a tint; tapping it closes the
 * search. The view starts hidden; {@link #showSearch()} or a menu item given to
 * {@link #setMenuItem(MenuItem)} opens it.
 */
public class MaterialSearchView extends FrameLayout {

    /** The request code of the voice search started by {@link #onVoiceClicked()}. */
    public static final int REQUEST_VOICE = 9999;

    public interface OnQueryTextListener {

        /** Returning false (or having no listener) closes the search after a submit. */
        boolean onQueryTextSubmit(String query);

        /**
         * onQueryChanged ignores the value this returns.
         */
        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {

        void onSearchViewShown();

        /**
         * Sent by closeSearch after the query is cleared and the view is hidden.
         */
        void onSearchViewClosed();
    }

    // Package-private for the listeners of this package (SearchTextWatcher and the others).
    View searchBar;
    View tintView;
    View backButton;
    View voiceButton;
    View clearButton;
    EditText searchTextView;
    /** The view that takes the keyboard: the search text field. */
    View searchInput;
    /**
     * Within this class only setQuery writes it, and only with non-null text. setSuggestions
     * filters by it.
     */
    CharSequence currentQuery;
    SearchViewListener searchViewListener;

    private ListView suggestionsList;
    private ArrayAdapter<String> suggestionsAdapter;
    private final List<String> suggestions = new ArrayList<>();
    private OnQueryTextListener queryTextListener;
    /**
     * Set by showSearch and cleared by closeSearch. onQueryChanged shows suggestions only while it
     * is true.
     */
    private boolean searchOpen = false;
    /** Whether speech recognition is installed, looked up once when the view is made. */
    private boolean voiceAvailable;

    public MaterialSearchView(Context context) {
        super(context);
        init(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view makes the overlay's views children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.search_overlay, this, true);
        searchBar = findViewById(R.id.search_overlay_bar);
        tintView = findViewById(R.id.search_overlay_tint);
        backButton = findViewById(R.id.search_overlay_back);
        voiceButton = findViewById(R.id.search_overlay_voice);
        clearButton = findViewById(R.id.search_overlay_clear);
        searchTextView = findViewById(R.id.search_overlay_input);
        // searchInput and searchTextView refer to the same EditText.
        searchInput = searchTextView;
        suggestionsList = findViewById(R.id.search_overlay_suggestions);

        // One listener instance serves all five clickable views.
        SearchViewClickListener clickListener = new SearchViewClickListener(this);
        backButton.setOnClickListener(clickListener);
        voiceButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchTextView.setOnClickListener(clickListener);
        tintView.setOnClickListener(clickListener);

        searchTextView.addTextChangedListener(new SearchTextWatcher(this));
        searchTextView.setOnFocusChangeListener(new SearchFocusListener(this));
        // The Search and Done keyboard actions submit and consume the event. Other actions return
        // false, so the default handling runs.
        searchTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                submitQuery();
                return true;
            }
            return false;
        });

        // The adapter keeps its own list. suggestions holds the full set, and filterSuggestions
        // copies the matching entries into the adapter.
        suggestionsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsList.setOnItemClickListener((parent, view, position, id) ->
                setQuery(suggestionsAdapter.getItem(position), true));

        // Checked only once. If speech recognition is missing, the voice button stays hidden,
        // because onQueryChanged also checks voiceAvailable.
        voiceAvailable = isVoiceAvailable();
        voiceButton.setVisibility(voiceAvailable ? VISIBLE : GONE);
        // The view starts hidden, with searchOpen false to match.
        setVisibility(GONE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }

    /** Makes the menu item open this search view. */
    public void setMenuItem(MenuItem menuItem) {
        // Replaces any click listener the menu item already had.
        menuItem.setOnMenuItemClickListener(new SearchMenuItemClickListener(this));
    }

    /** The texts offered below the search bar; those containing the typed text are shown. */
    public void setSuggestions(String[] items) {
        // A null array clears the list. Null entries are dropped, so {"Paris", null, "Rome"} keeps
        // two items.
        suggestions.clear();
        if (items != null) {
            for (String item : items) {
                if (item != null) suggestions.add(item);
            }
        }
        // Filters again by the last query, so the new list matches what was typed.
        filterSuggestions(currentQuery);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Opens the search with an empty query. The bar is revealed from its right end when it has
     * been laid out, and faded in otherwise; at the end of either animation the search view
     * listener hears of it and the suggestions show.
     */
    public void showSearch() {
        if (searchOpen) return;
        // The text is cleared while searchOpen is still false, so any onQueryChanged this causes
        // filters the list but does not show it yet.
        searchTextView.setText(null);
        searchOpen = true;
        setVisibility(VISIBLE);
        RevealAnimations.RevealCallback callback = new SearchRevealCallback(this);
        // Circular reveal needs Android 5.0 and a bar that is attached and laid out. On the first
        // open, after the view has been GONE since it was built, the bar's width is still 0, so
        // the bar fades in instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && searchBar.isAttachedToWindow() && searchBar.getWidth() > 0) {
            RevealAnimations.circularReveal(searchBar, callback);
        } else {
            RevealAnimations.fadeIn(searchBar, RevealAnimations.defaultDuration, callback);
        }
    }

    /** Closes the search: the query is cleared, the keyboard hidden and the listener told. */
    public void closeSearch() {
        if (!searchOpen) return;
        // searchOpen drops first, so clearing the text below cannot show the suggestions again
        // through onQueryChanged.
        searchOpen = false;
        searchTextView.setText(null);
        dismissSuggestions();
        // The keyboard is hidden before the view goes GONE, while the field still has its window
        // token.
        hideKeyboard(searchTextView);
        searchTextView.clearFocus();
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    /** Moves the focus to the search text field, which brings up the keyboard. */
    public void focusSearchInput() {
        searchTextView.requestFocus();
    }

    /** Sets the query text, and submits it when asked to. */
    public void setQuery(CharSequence query, boolean submit) {
        searchTextView.setText(query);
        if (query != null) {
            // Moves the cursor to the end of the new text.
            searchTextView.setSelection(searchTextView.length());
            currentQuery = query;
        }
        // Null or empty text is never submitted, so setQuery("", true) only clears the field.
        if (submit && !TextUtils.isEmpty(query)) {
            submitQuery();
        }
    }

    /**
     * Called as the text changes: the clear button shows for a non-empty query and the voice
     * button for an empty one, the suggestions follow the text and the query listener hears of
     * the new text.
     */
    void onQueryChanged(CharSequence text) {
        boolean empty = TextUtils.isEmpty(text);
        clearButton.setVisibility(empty ? GONE : VISIBLE);
        // The voice button shows only when the field is empty and speech recognition is available.
        // Otherwise the clear button takes its place.
        voiceButton.setVisibility(empty && voiceAvailable ? VISIBLE : GONE);
        filterSuggestions(text);
        // Suggestions appear only while the search is open. When the search is closed the list is
        // filtered but stays hidden.
        if (searchOpen) showSuggestions();
        if (queryTextListener != null) {
            // A null text reaches the listener as "".
            queryTextListener.onQueryTextChange(text == null ? "" : text.toString());
        }
    }

    private void submitQuery() {
        CharSequence query = searchTextView.getText();
        // Blank input such as "   " returns without calling the listener, and the search stays
        // open.
        if (TextUtils.isEmpty(query) || TextUtils.getTrimmedLength(query) == 0) return;
        // A listener that returns true keeps the search open. Returning false, or having no
        // listener, closes it.
        if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query.toString())) {
            closeSearch();
        }
    }

    /** Starts speech recognition; the host activity gets the result under {@link #REQUEST_VOICE}. */
    void onVoiceClicked() {
        Context context = getContext();
        // Needs the context to be an Activity to start the recogniser for a result. With any other
        // context the click does nothing.
        if (!(context instanceof Activity) || !voiceAvailable) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_view_voice_prompt));
        // Asks for only the single best match.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        ((Activity) context).startActivityForResult(intent, REQUEST_VOICE);
    }

    /** Shows the suggestion list when some suggestion matches the current query. */
    void showSuggestions() {
        // When no suggestion matches, the list is hidden rather than shown empty.
        suggestionsList.setVisibility(suggestionsAdapter.getCount() > 0 ? VISIBLE : GONE);
    }

    private void dismissSuggestions() {
        suggestionsList.setVisibility(GONE);
    }

    private void filterSuggestions(CharSequence query) {
        // Matching is trimmed and ignores case, so "  ro " matches "Rome" and "Euro". An empty
        // query keeps every suggestion.
        String needle = query == null ? "" : query.toString().trim().toLowerCase();
        // Turns off the adapter's change events while the list is rebuilt, so one
        // notifyDataSetChanged at the end does all the updating.
        suggestionsAdapter.setNotifyOnChange(false);
        suggestionsAdapter.clear();
        for (String suggestion : suggestions) {
            if (needle.isEmpty() || suggestion.toLowerCase().contains(needle)) {
                suggestionsAdapter.add(suggestion);
            }
        }
        suggestionsAdapter.notifyDataSetChanged();
    }

    void showKeyboard(View view) {
        // Focus comes first because the keyboard opens only for the view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private boolean isVoiceAvailable() {
        // The layout editor shows the view without checking for installed apps, so voice counts as
        // unavailable there.
        if (isInEditMode()) return false;
        // Voice counts as available if at least one activity can handle a speech-recognition
        // request.
        return !getContext().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }
}
