/*
 * Full-screen dialog that loads a given URL in a WebView under a titled bar with a close button.
 * On first creation the URL and title come from the arguments sUrl and sTitle. After recreation
 * they come from the saved state, which onSaveInstanceState writes under the same keys.
 * PageViewClient keeps every followed link inside the same WebView.
 */
package app.absence;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

public class WebPageDialog extends KupDialogFragment {
  /**
   * Read in onCreateView and written back by onSaveInstanceState; empty when the key is absent.
   */
  String url;
  String title;
  private WebView webView;
  private ImageButton closeButton;

  private void setActionbar(View refView) {
    closeButton = (ImageButton) refView.findViewById(R.id.iabClose);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WebPageDialog.this.dismiss();
      }
    });
    TextView t = (TextView) refView.findViewById(R.id.iabTitle);
    t.setText(title);
    // The title colour follows the package type; any other type keeps the layout's colour.
    if (AppUtils.getPackageType(mContext).equals("operational"))
      t.setTextColor(ContextCompat.getColor(mContext, R.color.title_text_ORG));
    else if (AppUtils.getPackageType(mContext).equals("professional"))
      t.setTextColor(ContextCompat.getColor(mContext, R.color.title_text_PRO));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout
    View v = inflater.inflate(R.layout.web_page_dialog, container, false);
    webView = (WebView) v.findViewById(R.id.WebView);
    final WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webView.canGoBackOrForward(0);
    webView.setWebViewClient(new PageViewClient());
    webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
    // Media on the page may start playing without a tap.
    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    // A null saved state marks first creation, where arguments are required; without them an
    // IllegalArgumentException is thrown.
    if (savedInstanceState == null) {
      Bundle b = getArguments();
      if (b != null) {
        try {
          url = b.getString("sUrl", "");
          title = b.getString("sTitle", "");
        } catch (Exception ignored) {
        }
      } else
        throw new IllegalArgumentException("Bundle args required");
    } else {
      try {
        url = savedInstanceState.getString("sUrl", "");
        title = savedInstanceState.getString("sTitle", "");
      } catch (Exception ignored) {
      }
    }
    // Loaded only after url has been read from the arguments or the saved state.
    webView.loadUrl(url);
    // Runs after title is read, since it writes title into the bar.
    setActionbar(v);
    return v;
  }

  /**
   * Each requested URL is loaded into the same WebView, and true is returned so the system does
   * not handle it; an empty URL is ignored.
   */
  public class PageViewClient extends WebViewClient {
    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      /********************************************************************************
       * Handles URL opening from within WebView if API Level is >= 24                *
       ********************************************************************************/
      String url = request.getUrl().toString();
      if (url.equals(""))
        return true;
      view.loadUrl(url);
      return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      /********************************************************************************
       * Handles URL opening from within WebView if API Level is < 24
       ********************************************************************************/
      if (url.equals(""))
        return true;
      view.loadUrl(url);
      return true;
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same keys as the arguments, so onCreateView reads both sources alike.
    outState.putString("sUrl", url);
    outState.putString("sTitle", title);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    if (mContext == null)
      mContext = getActivity();
    super.onResume();
  }

}
