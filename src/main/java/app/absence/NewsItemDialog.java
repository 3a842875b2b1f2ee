/*
 * Full-screen dialog that fetches an HTML text from the server and shows it in a WebView, handing
 * any link the user follows to an outside app. onCreateView sets up the WebView, starts
 * loadNewsItem and wires the close button. The response callback dismisses the spinner and passes
 * the result to showNewsItem, which renders htmlContent on success or alerts otherwise. mContext
 * serves every request and alert, and onResume fills it from getActivity when it is null.
 */
package app.absence;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetNewsItemRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONObject;

public class NewsItemDialog extends KupDialogFragment {

  /**
   * Assigned in onCreateView before loadNewsItem is called, so the response has a view to load
   * into.
   */
  WebView webView;

  /**
   * Each navigation attempt, on either API path, is handed to the system as an ACTION_VIEW intent
   * and returns true, so the WebView itself never leaves the loaded HTML; when no app can open the
   * link, nothing happens.
   */
  public class ExternalLinkClient extends WebViewClient {
    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      String url = request.getUrl().toString();
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // No app available to handle this link
      }
      return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      /*
       * Handles URL opening from within WebView if API Level is < 24
       */
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // No app available to handle this link
      }
      return true;
    }

  }

  private void loadNewsItem() {
    showProgressDialog();
    ThisApplication etpApp = (ThisApplication) ((Activity) mContext).getApplication();
    cGetNewsItemRequest req = new cGetNewsItemRequest(mContext);
    req.SessionID = ThisApplication.sessionData.getToken();
    // The text is requested by type: the ID is sent empty and the type as the string "26".
    req.AktuellesID = "";
    req.AktuellesTyp = Integer.toString(26);
    String postParams = SessionUtils.buildEncryptedParams(mContext, req);
    SessionUtils.postForm(mContext, "/Api/WebClient/getTextByTyp?", postParams, new ReadyCallback() {
      @Override
      public void readyCallback(DefaultResponseObj obj) {
        try {
          dismissProgressDialog();
        } catch (Exception ignored) {
        }
        // Code -1 is alerted here. All other codes, and -1 once the dialog has left, go to
        // showNewsItem, which drops them when not added and reports non-zero codes with the
        // server's error text.
        if (obj.Code == -1 && isAdded()) {
          AppUtils.showAlert(mContext, obj.ErrorText, getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
        } else {
          showNewsItem(obj);
        }
      }
    });
  }

  private void showNewsItem(DefaultResponseObj obj) {
    if (!isAdded()) {
      return;
    }

    if (obj.Code == -1) {
      AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
    } else if (obj.Code == 0) {
      JSONObject dr = obj.Obj;
      // A missing htmlContent gives an empty string, so the WebView shows a blank page instead of
      // failing.
      String sHtml = AppUtils.optString(dr, "htmlContent", "");
      // The HTML is loaded as UTF-8 text/html data, so the content itself needs no further network
      // fetch.
      webView.loadDataWithBaseURL("", sHtml, "text/html; charset=UTF-8", null, "");
    } else {
      AppUtils.showAlert(mContext, obj.ErrorText, getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
      return;
    }
  }

  private void setActionbar(View refView) {
    // The close button only dismisses the dialog; no result is passed back.
    ImageButton x = (ImageButton) refView.findViewById(R.id.iabClose);
    x.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NewsItemDialog.this.dismiss();
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout

    View v = inflater.inflate(R.layout.news_item_dialog, container, false);
    webView = (WebView) v.findViewById(R.id.newsWebView);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webView.canGoBackOrForward(0);
    // The client is set before any content loads, so every link in the fetched HTML goes through
    // ExternalLinkClient.
    webView.setWebViewClient(new ExternalLinkClient());
    // The request starts here, before the close button is wired, and its response may arrive after
    // the dialog is gone, which showNewsItem checks with isAdded.
    loadNewsItem();
    setActionbar(v);
    return v;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    // mContext is restored before the superclass onResume runs.
    if (mContext == null)
      mContext = getActivity();
    super.onResume();
  }

}
