/*
 * Shows a dialog that lists StringPickerItem entries through a PickerItemAdapter in single- or
 * multi-choice mode, with an optional search field, and reports the result through its own
 * StringPickCallback. onCreateView decodes the tag, flags, header and Gson-serialized items from
 * the fragment arguments, builds the adapter and wires OK, Cancel and the search controls to it.
 * OK reports either one item or the list of checked items, depending on bSingleChoice. Cancel
 * reports a null single item in both modes. The search hint and the default header come from
 * string resources.
 */
package dortavel.randstad.com.dortavel.view_components;

import com.google.gson.Gson;

import app.adapters2.PickerItemAdapter;

import android.os.Bundle;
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

public class StringPickerV2 extends KupDialogFragment
{
    //region Fields

    ListView lvStringPicker;
    LinearLayout linearLayout;
    UIRSPTButton bOK;
    UIRSPTButton bCancel;
    ArrayList<StringPickerItem> oData;
    Boolean bSearchEnabled;
    Boolean bSingleChoice;
    String sHeader;
    String sTag;
    TextView tvHeader;
    SearchView searchView;
    private PickerItemAdapter adapter;

    //endregion

    //region Fragment events

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Back presses and outside taps cannot close the dialog, so only the OK and Cancel
        // handlers end it, each by calling dismiss.
        setCancelable(false);

        View rootView = inflater.inflate(R.layout.fragment_string_picker_v2, container, false);

        // Get data from arguments
        sTag = getArguments().getString("sTag");
        bSingleChoice = getArguments().getBoolean("bSingleChoice");
        bSearchEnabled = getArguments().getBoolean("bSearchEnabled");
        sHeader = getArguments().getString("sHeader");
        // The arguments bundle must be present; "oData" holds a JSON array of items.
        String sData = getArguments().getString("oData");
        // The TypeToken keeps the element type that erasure drops, so Gson builds StringPickerItem
        // objects and uses their no-arg constructor for defaults.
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
                // Both modes need getCheckedItem to return non-null before anything is reported;
                // without it an alert is shown and the dialog stays open.
                StringPickerItem item = adapter.getCheckedItem();
                if (item != null)
                {
                    try
                    {
                        // A failed cast of getCallback or an exception from the receiver is
                        // ignored, and the dialog is dismissed either way.
                        StringPickCallback callback = (StringPickCallback)getCallback();
                        if (callback != null)
                        {
                            // In multi-choice mode the receiver gets the adapter's getCheckedItems
                            // list through onSinglePickListResult instead of the single item.
                            if(bSingleChoice)
                                callback.onSinglePickResult(sTag, item);
                            else
                                callback.onSinglePickListResult(sTag, adapter.getCheckedItems());
                        }
                    }
                    catch (Exception ex)
                    {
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
                    // Cancel always uses onSinglePickResult with a null item, so a multi-choice
                    // receiver must handle that method too.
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
        searchView.setOnQueryTextListener(searchViewListener);
        searchView.setQueryHint(getString(R.string.search_query_hint));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(mContext, R.color.brand_dark_blue));
        searchEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_grey));
        searchEditText.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_search));
        // The magnifier icon is hidden, loses its drawable and gets zero size, so it leaves no gap
        // beside the text field.
        ImageView SearchMagIcon = searchView.findViewById(R.id.search_mag_icon);
        SearchMagIcon.setVisibility(View.GONE);
        SearchMagIcon.setImageDrawable(null);
        SearchMagIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        ImageView searchButton = searchView.findViewById(R.id.search_button);
        // The search icon and the close icon both get the same brand_blue color filter.
        searchButton.setColorFilter(ContextCompat.getColor(mContext, R.color.brand_blue));

        ImageView searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setColorFilter(ContextCompat.getColor(mContext, R.color.brand_blue));

        // The close button shows the search button's icon
        searchCloseButton.setImageDrawable(searchButton.getDrawable());

        // Set Header Text
        if(sHeader != null)
        {
            tvHeader.setText(sHeader);
        }
        else
        {
            // Resource text used as the header when no "sHeader" argument was given.
            tvHeader.setText(getString(R.string.picker_header_choose));
        }

        // Set Search layout params
        if(bSearchEnabled == false)
        {
            // Without search, the container wraps its content with 8 dp of top and bottom padding
            // converted by screen density (density 3.0 gives 24 px), and the search field is
            // removed from the layout.
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearLayout.setLayoutParams(params);
            int newPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            linearLayout.setPadding(0,newPadding,0,newPadding);
            searchView.setVisibility(View.GONE);
        }

        lvStringPicker = (ListView) rootView.findViewById((R.id.lvStringPicker));
        // The adapter gets the choice mode; notifyDataSetChanged after setItems makes the ListView
        // draw the decoded items.
        adapter = new PickerItemAdapter(mContext, bSingleChoice);
        lvStringPicker.setAdapter(adapter);
        adapter.setItems(oData);
        adapter.notifyDataSetChanged();

        // This is the same close view styled above; its handler clears the typed text and the
        // query without submitting, and filtering with an empty string restores the full list.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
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
        // Both callbacks filter the adapter, so the list narrows on each keystroke and on submit;
        // returning true marks the event as handled here.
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
         * Receives the checked item after OK in single-choice mode, or null after Cancel in either
         * mode.
         */
        void onSinglePickResult(String sRequestTag, StringPickerItem item);
        /**
         * Receives the adapter's checked items after OK in multi-choice mode.
         */
        void onSinglePickListResult(String sRequestTag, ArrayList<StringPickerItem> items);
    }

    //endregion
}
