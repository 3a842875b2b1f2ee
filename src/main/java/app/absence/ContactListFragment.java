/*
 * Lists contact rows in a ListView, choosing them from the session's selected tab, and styles the
 * host MainActivity's toolbar when resumed. onCreateView must run first so listView exists when
 * onActivityCreated builds the rows and sets the adapter.
 */
package app.absence;

import app.adapters2.ContactAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.KontaktRow;
import dortavel.randstad.com.dortavel.global.ThisApplication;

public class ContactListFragment extends Fragment {

  /**
   * Set in onAttach, with getActivity as the fallback in onActivityCreated and onResume; onResume
   * casts it to MainActivity.
   */
  public Context context;
  private ListView listView;
  ContactAdapter adapter;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (context == null)
      context = getActivity();
    ThisApplication etpApp = (ThisApplication) context.getApplicationContext();
    ArrayList<KontaktRow> items = new ArrayList<KontaktRow>();
    // Tab 0 yields two rows, contact1 with id 0 and contact2 with id 1; any other tab yields one
    // row, contact0 with id 0.
    if (ThisApplication.sessionData.selectedTabIndex==0) {
      items.add(new KontaktRow(context.getString(R.string.contact1), 0));
      items.add(new KontaktRow(context.getString(R.string.contact2), 1));
    } else {
      items.add(new KontaktRow(context.getString(R.string.contact0), 0));
    }
    adapter = new ContactAdapter(context, items);
    // listView was assigned in onCreateView, which the fragment lifecycle runs before
    // onActivityCreated.
    listView.setAdapter(adapter);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout
    View v =
      inflater.inflate(R.layout.contact_list_fragment, container, false);
    listView = (ListView) v.findViewById(R.id.rowContainerList);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (context == null)
      context = getActivity();
    ((MainActivity) context).getTitleView().setText(context.getString(R.string.contact_text));
    // currentTitle is static on MainActivity, so it holds the title of whichever screen resumed
    // last.
    MainActivity.currentTitle = context.getString(R.string.contact_text);
    ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.MeinRedHell));
    ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar));
    MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
    ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_menu_white);
  }

}
