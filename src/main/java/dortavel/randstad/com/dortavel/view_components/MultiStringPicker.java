/*
 * Dialog that takes the user through several lists one page at a time, taking one checked item per
 * page and reporting all the picks at the end. Its arguments carry a tag, a single-choice flag,
 * and a JSON MultiStringPickerItem that Gson turns back into page data and page titles. OK stores
 * the checked item and moves to the next page, or on the last page delivers the full list through
 * getCallback. Cancel drops the last pick and steps back, or on the first page delivers null. A
 * search field filters the adapter's items as the user types.
 */
package dortavel.randstad.com.dortavel.view_components;

import app.adapters2.MultiPickerAdapter;
import app.util.AppUtils;

import android.os.Bundle;
import android.util.Log;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;

public class MultiStringPicker  extends KupDialogFragment
{
    UIRSPTButton bOK;
    UIRSPTButton bCancel;
    Boolean bSingleChoice;
    String sTag;
    MultiStringPickerItem oMultiData;
    TextView tvHeader;
    ListView lvStringPicker;
    SearchView searchView;
    /**
     * Holds one pick per finished page, so its size equals the adapter's page index while a page
     * is shown. OK adds before nextPage, and Cancel removes before previousPage.
     */
    private ArrayList<StringPickerItem> alPickedItems = new ArrayList<StringPickerItem>();
    private MultiPickerAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches cannot close the dialog; only the two buttons end it.
        this.setCancelable(false);

        View mv = inflater.inflate(R.layout.fragment_multi_string_picker, container, false);

        // Arguments must be set with sTag, bSingleChoice and oData, or getArguments() returns null
        // and this line throws NullPointerException.
        sTag = this.getArguments().getString("sTag");
        bSingleChoice = this.getArguments().getBoolean("bSingleChoice");
        String data = getArguments().getString("oData");
        Gson jsonSerializer = new Gson();
        java.lang.reflect.Type collectionType = new TypeToken<MultiStringPickerItem>(){}.getType();
        oMultiData = jsonSerializer.fromJson(data, collectionType);

        bOK = (UIRSPTButton) mv.findViewById(R.id.bOK);
        bCancel = (UIRSPTButton) mv.findViewById(R.id.bCancel);


        // These listeners use adapter and tvHeader, which are assigned further down. That works
        // because clicks only arrive after onCreateView has returned.
        bOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three pages: picks on pages 0 and 1 leave two items, and OK on page
                // 2 adds a third and delivers all three. With nothing checked, the page stays and
                // an alert is shown.
                if (adapter.hasNextPage()) {
                    if (adapter.getCheckedItem() != null) {
                        alPickedItems.add(adapter.getCheckedItem());
                        adapter.nextPage();

                        tvHeader.setText(oMultiData.getTitle().get(adapter.getPageIndex()));
                    }
                    else AppUtils.showAlert(mContext, getString(R.string.picker_nothing_selected), getString(R.string.alert_title_notice), getString(R.string.button_ok), 0, true);
                }
                else
                {
                    if (adapter.getCheckedItem() != null) {
                        alPickedItems.add(adapter.getCheckedItem());
                        try {
                            // A callback of the wrong type throws ClassCastException here. It is
                            // caught and logged so the dialog still closes.
                            MultiStringPickCallback callback = getCallback();
                            if (callback != null) callback.onMultiPickResult(sTag, alPickedItems);
                        }
                        catch (Exception e)
                        {
                            Log.e("MultiStringPicker", "Could not deliver the picks", e);

                        }
                        dismiss();
                    }
                    else AppUtils.showAlert(mContext, getString(R.string.picker_nothing_selected), getString(R.string.alert_title_notice), getString(R.string.button_ok), 0, true);
                }
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 2 of that example, Cancel removes the page 1 pick and returns to page 1,
                // leaving one pick in the list.
                if (adapter.hasPreviousPage()) {
                    alPickedItems.remove(alPickedItems.size()-1);
                    adapter.previousPage();
                    tvHeader.setText(oMultiData.getTitle().get(adapter.getPageIndex()));
                }
                else
                {
                    // Cancel on the first page reports null, not an empty list. Errors from the
                    // callback are ignored before the dialog is dismissed.
                    try
                    {
                        MultiStringPickCallback callback = getCallback();
                        if (callback != null) callback.onMultiPickResult(sTag, null);
                    }
                    catch (Exception e)
                    {

                    }
                    dismiss();
                }
            }
        });

        tvHeader = mv.findViewById(R.id.tvHeader);

        searchView = (SearchView) mv.findViewById(R.id.svSearch);
        searchView.setOnQueryTextListener(searchViewListener);
        searchView.setQueryHint("Suche...");
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(mContext, R.color.brand_dark_blue));
        searchEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_grey));
        searchEditText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.search_field_background));
        // The magnifier icon is hidden, cleared and given a 0x0 layout so it takes no room in the
        // field.
        ImageView imageView = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        ImageView imageView2 = (ImageView) searchView.findViewById(R.id.search_button);
        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);

        lvStringPicker = (ListView) mv.findViewById(R.id.lvStringPicker);

        adapter = new MultiPickerAdapter(mContext, bSingleChoice);
        lvStringPicker.setAdapter(adapter);

        adapter.setPicker(oMultiData);
        adapter.notifyDataSetChanged(); // refresh the list after setting the data


        // The title list must have at least one entry, and one for every page the adapter can
        // reach, because headers are read by page index.
        tvHeader.setText(oMultiData.getTitle().get(0));

        // imageView is reused here for the close button. Clicking it empties the text field and
        // the query, then filters with an empty string.
        imageView = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)(searchView.findViewById(androidx.appcompat.R.id.search_src_text))).setText("");
                searchView.setQuery("", false);
                searchView.f();
                adapter.getFilter().filter("");
            }
        });

        return mv;
    }

    SearchView.OnQueryTextListener searchViewListener = new SearchView.OnQueryTextListener()
    {
        // Both submitting and every text change filter the adapter. Returning true marks the event
        // as handled, so SearchView takes no default action.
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

    /**
     * selItems holds one item per page in page order, or is null when the picker is cancelled from
     * its first page.
     */
    public interface MultiStringPickCallback {
        void onMultiPickResult(String sTag, ArrayList<StringPickerItem> selItems);
    }
}
