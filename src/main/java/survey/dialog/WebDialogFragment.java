/*
 * Shows a web page in a dialog that cannot be cancelled, taking the URL from the "sUrl" argument
 * or from saved state. Both the close button and the WebViewClient cast the result of getCallback
 * to DismissCallback, notify it when it is not null, and then dismiss. The client keeps all other
 * navigation inside the same WebView and closes the dialog when the page navigates to the job
 * portal address. onSaveInstanceState copies the argument URL into the saved state, so a recreated
 * dialog reloads the starting page.
 */
package survey.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.R;

public class WebDialogFragment extends KupDialogFragment {
  private ImageButton closeButton;
  private TextView titleView;
  /**
   * Stays null when no URL was given.
   */
  WebView webView;

  private void setActionbar(View view){
    closeButton = (ImageButton) view.findViewById(R.id.web_dialog_close);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The callback is notified before dismiss, and a null callback just skips the
        // notification.
        WebDialogFragment.DismissCallback callback = (WebDialogFragment.DismissCallback) getCallback();
        if (callback != null) {
          callback.onDismissed();
        }
        dismiss();
      }
    });

    titleView = (TextView) view.findViewById(R.id.web_dialog_title);
  }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle args = getArguments();
        if (args != null) {
            // Only the starting URL from the arguments is saved, not the page the user navigated
            // to, so after recreation the dialog starts over.
            outState.putString("sUrl", args.getString("sUrl", ""));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_web, container, false);
        setCancelable(false);
        setActionbar(v);

        String sUrl = "";
        // Missing arguments on first creation fail immediately; any read failure leaves the URL
        // empty.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args == null) {
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                sUrl = args.getString("sUrl", "");
            }
            catch(Exception e)
            {
                // keep the empty url
            }
        } else {
            try {
                sUrl = savedInstanceState.getString("sUrl", "");
            }
            catch(Exception e)
            {
                // keep the empty url
            }
        }
        // With an empty URL the WebView is left unconfigured and blank.
        if (!sUrl.equals("")) {
            webView = (WebView) v.findViewById(R.id.web_dialog_web_view);
            webView.canGoBackOrForward(0);
            webView.getSettings().setJavaScriptEnabled(true);
            // Because this client handles every URL itself, link taps stay inside the dialog
            // instead of opening another app.
            webView.setWebViewClient(new DismissingWebViewClient());
            webView.loadUrl(sUrl);
        }

        return v;
    }

    public class DismissingWebViewClient extends WebViewClient {

        /**
         * Called on platforms older than N. Any URL that contains the portal address, for example
         * one with a path after it, closes the dialog.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // load the url normally for all other urls.
            if (url.toLowerCase().contains("http://www.jobportal.example/".toLowerCase())) {
                WebDialogFragment.DismissCallback callback = (WebDialogFragment.DismissCallback) getCallback();
                if (callback != null) {
                    callback.onDismissed();
                }
                dismiss();
            } else {
                // Returning true after loading the URL manually keeps the navigation in this
                // WebView.
                view.loadUrl(url);
            }

            // The url is always handled here.
            return true;
        }

        /**
         * Called on N and later, where only an exact case-insensitive match closes the dialog, so
         * a portal URL with a path keeps loading.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // load the url normally for all other urls.
            String url = request.getUrl().toString();
            if (url.toLowerCase().equals("http://www.jobportal.example/".toLowerCase())) {
                WebDialogFragment.DismissCallback callback = (WebDialogFragment.DismissCallback) getCallback();
                if (callback != null) {
                    callback.onDismissed();
                }
                dismiss();
            } else {
                view.loadUrl(url);
            }

            // The url is always handled here.
            return true;
        }
    }

  /**
   * Implemented by the fragment that should close along with this dialog; each close path calls it
   * once before dismiss.
   */
  public interface DismissCallback {
    void onDismissed();
  }
}
