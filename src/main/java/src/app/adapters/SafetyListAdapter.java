package app.adapters;

import android.content.Context;

/**
 * Work-safety articles: title, date and HTML per row (typ -2 is a header row), shown as the
 * care-centre entries are. There is no item screen, so links in a row do not navigate.
 */
public class SafetyListAdapter extends EvmeRioAdapter {
    public SafetyListAdapter(Context ctx) {
        super(ctx);
    }
}
