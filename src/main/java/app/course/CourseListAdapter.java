/*
 * Binds a JSON array of course entries to list rows, each showing a title, a date and an HTML
 * snippet, and opens the course detail screen with the entry's id and title when the row or its
 * HTML area is tapped. setItems replaces the array that getCount and getView read. getView
 * inflates a new row on every call and does not reuse the view passed in. One
 * NoNavigationWebViewClient instance is shared by every row's WebView, so links inside the
 * snippets never load.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.weiterbildung.WeiterbildungDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListAdapter extends BaseAdapter {

	Context context;
	NoNavigationWebViewClient webViewClient;
	/**
	 * The constructor replaces this null with an empty array, but setItems can still store null,
	 * which getCount treats as zero rows.
	 */
	JSONArray items = null;

	public CourseListAdapter(Context ctx) {
		context = ctx;
		webViewClient = new NoNavigationWebViewClient();

		items = new JSONArray();
	}

	public void setItems(JSONArray array) {
		items = array;
	}

	@Override
	public int getCount() {
		return items != null ? items.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Every position reports a null item and id 0, so callers cannot use getItem to reach the
		// JSON entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View v, ViewGroup parent) {
		String htmlContent = "";
		String title = "";
		String cId = "";
		String cDate = "";

		JSONObject item;
		// If getJSONObject throws, for example when the entry is not an object, all four strings
		// stay as the empty defaults set above.
		try {
			item = (JSONObject) items.getJSONObject(index);

            // Each read passes "" as the fallback for a missing key.
            title = AppUtils.optString(item, "Text1", "");
            cDate = AppUtils.optString(item, "Datum", "");
            htmlContent = AppUtils.optString(item, "htmlContent", "");
            cId = AppUtils.optString(item, "id", "");
		} catch (JSONException e) {
			// values not read yet stay empty
		}

		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflating with a null parent gives a fresh, unattached row each time.
		View convertView = inflater.inflate(R.layout.course_list_layout, null);
		TextView titleText = (TextView) convertView.findViewById(R.id.title);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		WebView html = (WebView) convertView.findViewById(R.id.courseHtml);
		titleText.setText(title);
		date.setText(cDate);

		html.getSettings().setJavaScriptEnabled(false);
		html.canGoBackOrForward(0);
		html.setScrollContainer(false);
		html.setClickable(false);
		html.setWebViewClient(webViewClient);
		// Empty base and history URLs are passed, and the content is declared as UTF-8 HTML.
		html.loadDataWithBaseURL("", htmlContent, "text/html; charset=UTF-8", null, "");

		// Final copies let both listeners below capture this row's values.
		final String courseId = cId;
		final String courseTitle = title;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, WeiterbildungDetailActivity.class);
				intent.putExtra("id", courseId);
				intent.putExtra("sTitle", courseTitle);
				context.startActivity(intent);
			}

		});
		// Opens the detail screen on ACTION_UP inside the HTML area; returning false leaves the
		// event to the WebView as well.
		html.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(context, WeiterbildungDetailActivity.class);
					intent.putExtra("id", courseId);
					intent.putExtra("sTitle", courseTitle);
					context.startActivity(intent);
				}

				return false;
			}
		});

		return convertView;
	}

	/**
	 * Both overloads return true, which cancels every URL load the page starts; the String
	 * overload covers platform versions that do not call the request overload.
	 */
	public class NoNavigationWebViewClient extends WebViewClient {

		public NoNavigationWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

	}

}
