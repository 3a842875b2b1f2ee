/*
 * Shows a dialog that lists StringPickerItem entries, lets the user check them, can narrow them
 * with a search field, and reports the outcome through StringPickCallback. onCreateView reads the
 * tag, mode flags, header and a Gson-serialized item list from the fragment arguments. It builds a
 * PickerAdapter over the items and wires the OK, Cancel and search controls to that shared
 * adapter. The dialog closes only through OK with a checked item or through Cancel, and both pass
 * sTag back so the receiver can match the reply to its request.
 */
package dortavel.randstad.com.dortavel.view_components;

import com.google.gson.Gson;

import app.adapters2.PickerAdapter;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;

public class StringPicker extends KupDialogFragment
{
    //region Fields

    ListView lvStringPicker;
    LinearLayout linearLayout;
    UIRSPTButton bOK;
    UIRSPTButton bCancel;
    /**
     * Items decoded from the "oData" argument; this is the list handed to the adapter.
     */
    ArrayList<StringPickerItem> oData;
    /**
     * Both flags are filled from getBoolean, which yields false for a missing key, so they are
     * never null when unboxed below.
     */
    Boolean bSearchEnabled;
    Boolean bSingleChoice;
    String sHeader;
    String sTag;
    TextView tvHeader;
    SearchView searchView;
    private PickerAdapter adapter;

    //endregion

    //region Fragment events

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With setCancelable(false), back presses and outside taps do not close the dialog, so it
        // ends only through the OK or Cancel handlers, which call dismiss themselves.
        setCancelable(false);

        View rootView = inflater.inflate(R.layout.fragment_string_picker, container, false);

        // Get data from arguments
        sTag = getArguments().getString("sTag");
        bSingleChoice = getArguments().getBoolean("bSingleChoice");
        bSearchEnabled = getArguments().getBoolean("bSearchEnabled");
        sHeader = getArguments().getString("sHeader");
        // The arguments bundle must be present; "oData" holds a JSON array of items.
        String sData = getArguments().getString("oData");
        // The TypeToken keeps the generic element type that erasure would drop, so Gson builds
        // StringPickerItem objects rather than generic maps; fields absent from the JSON keep the
        // values set by StringPickerItem's no-arg constructor.
        Type type = new TypeToken<ArrayList<StringPickerItem>>() {}.getType();
        Gson jSer = new Gson();
        oData = (ArrayList<StringPickerItem>) jSer.fromJson(sData, type);

        // Reference UI
        linearLayout = rootView.findViewById(R.id.LL);
        bOK = rootView.findViewById(R.id.bOK);
        bCancel = rootView.findViewById(R.id.bCancel);

        bOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // OK needs a checked item from the adapter; without one an alert is shown and the
                // dialog stays open so the user can pick again.
                StringPickerItem item = adapter.getCheckedItem();
                if (item != null)
                {
                    try
                    {
                        // The result of getCallback is cast here; a failed cast or any exception
                        // thrown by the receiver is logged, and the dialog is still dismissed
                        // below.
                        StringPickCallback callback = (StringPickCallback)getCallback();
                        if (callback != null)
                        {
                            callback.onSinglePickResult(sTag, item);
                        }
                    }
                    catch (Exception ex)
                    {
                        String msg = ex.getMessage();
                        Log.e("StringPicker", "StringPickCallback failed: " + msg, ex);
                    }
                    dismiss();
                }
                else
                {
                    AppUtils.showAlert(mContext,
                            getString(R.string.picker_nothing_selected),
                            getString(R.string.alert_title_notice),
                            getString(R.string.button_ok),
                            0, true);
                }
            }
        });


        bCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Cancel reports through the same method with a null item, which is how a
                    // receiver tells a cancel from a pick; failures are ignored and the dialog
                    // closes either way.
                    StringPickCallback callback = (StringPickCallback)getCallback();
                    if (callback != null)
                    {
                        callback.onSinglePickResult(sTag, null);
                    }
                }
                catch (Exception ex)
                {
                }
                dismiss();
            }
        });

        tvHeader = rootView.findViewById(R.id.tvHeader);


        // Setup SearchView:
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        // searchViewListener is a field set when the fragment is constructed, so it already exists
        // here; the adapter it filters is created further down, before the user can type a query.
        searchView.setOnQueryTextListener(searchViewListener);
        searchView.setQueryHint("Suche...");
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(mContext, R.color.brand_dark_blue));
        searchEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_grey));
        searchEditText.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_search));
        // The magnifier icon is hidden, loses its drawable and gets zero size, so it takes no
        // space beside the text field.
        ImageView SearchMagIcon = searchView.findViewById(R.id.search_mag_icon);
        SearchMagIcon.setVisibility(View.GONE);
        SearchMagIcon.setImageDrawable(null);
        SearchMagIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Set Header Text
        if(sHeader != null)
        {
            tvHeader.setText(sHeader);
        }
        else
        {
            // Fixed fallback header used when no "sHeader" argument was given.
            tvHeader.setText("Auswählen");
        }

        // Set Search layout params
        if(bSearchEnabled == false)
        {
            // Without search, the container shrinks to its content and gets 8 dp of top and bottom
            // padding converted to pixels by screen density (density 2.0 gives 16 px), and the
            // search field is removed from the layout.
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearLayout.setLayoutParams(params);
            int newPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            linearLayout.setPadding(0,newPadding,0,newPadding);
            searchView.setVisibility(View.GONE);
        }

        lvStringPicker = (ListView) rootView.findViewById((R.id.lvStringPicker));
        // The adapter gets the single-choice flag; notifyDataSetChanged after setItems makes the
        // ListView redraw with the decoded items.
        adapter = new PickerAdapter(mContext, bSingleChoice);
        lvStringPicker.setAdapter(adapter);
        adapter.setItems(oData);
        adapter.notifyDataSetChanged();

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears both the edit text and the query without submitting, then filters with an
                // empty string so the full item list comes back.
                EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                et.setText("");
                searchView.setQuery("", false);
                searchView.f();
                adapter.getFilter().filter("");
            }
        });
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    //endregion

    //region Search

    SearchView.OnQueryTextListener searchViewListener = new SearchView.OnQueryTextListener()
    {
        // Both callbacks filter the adapter, so the list narrows on every keystroke as well as on
        // submit; returning true marks each event as handled by this listener.
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            adapter.getFilter().filter(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            adapter.getFilter().filter(newText);
            return true;
        }
    };

    // endregion

    //region Callbacks

    public interface StringPickCallback
    {
        /**
         * Called once per dialog result: with the checked item after OK, or with null after
         * Cancel; sRequestTag is the "sTag" argument.
         */
        void onSinglePickResult(String sRequestTag, StringPickerItem item);
    }

    //endregion
}
