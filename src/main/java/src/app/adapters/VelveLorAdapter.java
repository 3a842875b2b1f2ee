package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.social_affairs.VelveLorDetailActivity;

import org.json.JSONObject;

/**
 * Social-affairs articles: title, date and teaser HTML per row (typ -2 is a header row), shown as
 * the care-centre entries are. A tap opens VelveLorDetailActivity with the article's id and title.
 */
public class VelveLorAdapter extends EvmeRioAdapter {

    public VelveLorAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        JSONObject object = items.optJSONObject(position);
        final String id = AppUtils.optString(object, "id", "");
        final String title = AppUtils.optString(object, "Text1", "");
        if (object != null && object.optInt("typ", 0) == -2) {
            // Header rows open nothing; the base inflates a new row each time, so none has a listener.
            return rowView;
        }
        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDetail(id, title);
            }
        });
        // Taps on the WebView don't reach the row, so ACTION_UP opens the detail here too.
        rowView.findViewById(R.id.htmlTextView).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openDetail(id, title);
                }
                return false;
            }
        });
        return rowView;
    }

    private void openDetail(String id, String title) {
        Intent intent = new Intent(context, VelveLorDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("sTitle", title);
        context.startActivity(intent);
    }
}
