/*
 * Reports a click on a JSON-backed item together with its position and view.
 */
package app.callbacks;

import android.view.View;

import org.json.JSONObject;

public interface ItemClickListener {
    void onItemClick2(JSONObject item, int position, View widget);
}
