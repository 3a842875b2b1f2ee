/*
 * Builds a fixed menu of offer rows in a ListView, with one row present only when the session's
 * cashback mode is 0, and restyles the host toolbar on resume. onCreateView must run before
 * onActivityCreated, which needs listView to attach the OffersAdapter.
 */
package app.absence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.adapters2.OffersAdapter;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.AngeboteRow;
import dortavel.randstad.com.dortavel.global.ThisApplication;

public class OffersFragment extends Fragment {

  public Context context;
  private ListView listView;
  OffersAdapter adapter;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (context == null)
      context = getActivity();
    ThisApplication etpApp = (ThisApplication) context.getApplicationContext();
    ArrayList<AngeboteRow> items = new ArrayList<AngeboteRow>();
    // Each row gets a title, a subtitle (empty for this first row), an id and, for some rows, an
    // icon; the ids do not follow list order.
    items.add(new AngeboteRow(context.getString(R.string.sent1), "", 0, R.drawable.apps_localjobs_red_simple_obsolet));
    items.add(new AngeboteRow(context.getString(R.string.angebote1), context.getString(R.string.angebote2), 1, R.drawable.event));
    items.add(new AngeboteRow(context.getString(R.string.forum1), context.getString(R.string.forum3), 3));
    // cashbackMode 0 inserts the cashback row with id 2 between ids 3 and 4, giving five rows; any
    // other mode gives four rows with ids 0, 1, 3 and 4.
    if (ThisApplication.sessionData.cashbackMode ==0)
      items.add(new AngeboteRow(context.getString(R.string.cashback1), context.getString(R.string.cashback2), 2));
    items.add(new AngeboteRow(context.getString(R.string.forum1), context.getString(R.string.forum4), 4, R.drawable.apps_forum));

    adapter = new OffersAdapter(context, items);
    // listView was assigned in onCreateView, which runs before onActivityCreated.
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
      inflater.inflate(R.layout.offers_list_fragment, container, false);

    listView = (ListView) v.findViewById(R.id.rowContainerOffers);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (context == null)
      context = getActivity();
    ((MainActivity) context).getTitleView().setText(context.getString(R.string.offers_text));
    // currentTitle is static on MainActivity, so it holds the title of whichever screen resumed
    // last.
    MainActivity.currentTitle = context.getString(R.string.offers_text);
    ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.MeinRedHell));
    ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar));
    MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
    ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_menu_white);
    ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);
  }

}
