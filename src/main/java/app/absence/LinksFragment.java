/*
 * Fetches a list of links from the server and shows it in a ListView. onCreateView finds the list,
 * and onActivityCreated attaches an empty LinkListAdapter and calls loadLinks, which shows a
 * blocking spinner and posts the encrypted request. The response callback alerts on code -1 and
 * hands every other code to handleLinksResponse. That method fills the adapter on success or
 * alerts with the server's error text. onResume restyles the host toolbar.
 */
package app.absence;

import app.adapters2.LinkListAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetLinksListeV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksFragment extends Fragment {

  public Context context;
  private ListView listView;
  private LinkListAdapter adapter;
  /**
   * Non-null and showing while a request is outstanding; loadLinks uses it as a busy flag.
   */
  private ProgressDialog progressDialog = null;

  /**
   * Dismisses and clears the spinner before the isAdded check so it never outlives the fragment.
   * When called with code -1 it shows a fixed server-unreachable message instead of the server's
   * text.
   */
  public void handleLinksResponse(DefaultResponseObj obj) {
    try {
      progressDialog.dismiss();
      progressDialog = null;
    } catch (Exception ignored) {
    }

    if (!isAdded()) {
      return;
    }

    if (obj.Code == -1) {
      AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
    } else if (obj.Code == 0) {
      JSONObject dr = obj.Obj;
      JSONArray content;
      try {
        // Success expects a List array in the object, and its entries replace the adapter's items.
        // If List is missing or is not an array, the JSONException is swallowed and the list keeps
        // its previous content.
        content = dr.getJSONArray("List");
        adapter.setItems(content);
        // Invalidating makes the ListView rebuild its rows from the new items.
        adapter.notifyDataSetInvalidated();
      } catch (JSONException ignored) {
      }
    } else {
      AppUtils.showAlert(getActivity(), obj.ErrorText, getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
    }
  }

  public void loadLinks() {
    // A showing spinner means a request is already outstanding, so a second call returns without
    // posting.
    if (progressDialog != null && progressDialog.isShowing()) {
      return;
    } else {
      progressDialog = new ProgressDialog(getActivity(), R.style.ProgressBar_color);
      progressDialog.setCancelable(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
    }
    ThisApplication etpApp = (ThisApplication) getActivity().getApplication();
    cWCgetLinksListeV2Request req = new cWCgetLinksListeV2Request(context);
    req.SessionID = ThisApplication.sessionData.getToken();
    String postParams = SessionUtils.buildEncryptedParams(context, req);
    SessionUtils.postForm(context, "/Api/WebClient/V1/getLinksListeV2", postParams, new ReadyCallback() {
      @Override
      public void readyCallback(DefaultResponseObj obj) {
        // Code -1 is handled inline, dismissing the spinner and alerting with the server's error
        // text; other codes go to handleLinksResponse, which dismisses the spinner itself.
        if (obj.Code == -1) {
          try {
            progressDialog.dismiss();
            progressDialog = null;
          } catch (Exception ignored) {
          }
          if (!isAdded()) {
            return;
          }
          AppUtils.showAlert(context, obj.ErrorText, getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
        } else {
          LinksFragment.this.handleLinksResponse(obj);
        }
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (context == null)
      context = getActivity();
    // The adapter is attached before the request, so the response only has to replace its items.
    adapter = new LinkListAdapter(context);
    listView.setAdapter(adapter);
    loadLinks();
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
      inflater.inflate(R.layout.links_list_fragment, container, false);
    listView = (ListView) v.findViewById(R.id.rowContainerLinks);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (context == null)
      context = getActivity();
    ((MainActivity) context).getTitleView().setText(context.getString(R.string.links_text));
    MainActivity.currentTitle = context.getString(R.string.links_text);
    ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.MeinRedHell));
    ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar));
    MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
    ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_menu_white);
    ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);
  }

}
