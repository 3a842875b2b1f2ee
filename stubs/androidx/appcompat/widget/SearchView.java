// Stand-in for androidx.appcompat.widget.SearchView (androidx can't be had here): a horizontal
// LinearLayout with the search button, magnifier, text field and close button (under the ids of
// androidx.appcompat.R.id) that reports the typed text and its submission to its listener.
package androidx.appcompat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.R;

/**
 * Starts expanded, with the search button hidden, unlike androidx, whose SearchView starts
 * iconified by default.
 */
public class SearchView extends LinearLayout {

    /** Told of each text change and of a submitted query. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText text;
    private final ImageView closeButton;
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int icon = (int) (40 * getResources().getDisplayMetrics().density);

        ImageView searchButton = new ImageView(context);
        searchButton.setId(R.id.search_button);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setVisibility(View.GONE);
        addView(searchButton, new LayoutParams(icon, icon));

        ImageView magIcon = new ImageView(context);
        magIcon.setId(R.id.search_mag_icon);
        magIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(magIcon, new LayoutParams(icon, icon));

        text = new EditText(context);
        text.setId(R.id.search_src_text);
        text.setSingleLine(true);
        text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageView(context);
        closeButton.setId(R.id.search_close_btn);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> setQuery("", false));
        addView(closeButton, new LayoutParams(icon, icon));

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        text.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                submit();
                return true;
            }
            return false;
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setQueryHint(CharSequence hint) {
        text.setHint(hint);
    }

    public CharSequence getQuery() {
        return text.getText();
    }

    public void setQuery(CharSequence query, boolean submit) {
        text.setText(query);
        text.setSelection(text.length());
        // Submits even an empty query, where androidx submits only when the query is not empty.
        if (submit) {
            submit();
        }
    }

    /** Obfuscated name: leaves the field, hiding the keyboard. */
    public void f() {
        text.clearFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
    }

    private void submit() {
        // androidx skips a query that is only whitespace and also hides the keyboard when no
        // listener is set; this stub submits any text and hides it only when a listener returns
        // false.
        if (listener != null && !listener.onQueryTextSubmit(text.getText().toString())) {
            f();
        }
    }
}
