/*
 * Dialog fragment that shows a course's sections and opens the matching sub-dialog on a tap.
 * Creation reads the course id, title and two counts from arguments or saved state and hands the
 * counts to SectionAdapter. loadItems fills the adapter with a fixed two-entry list built locally,
 * so a refresh only rebuilds the same rows. onSectionClick passes the course id and title on to
 * DownloadListFragment for index 0 or to ModuleListDialog for index 1.
 */
package app.download.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters2.SectionAdapter;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListFragment extends KupDialogFragment implements SwipeRefreshLayout.OnRefreshListener, SectionAdapter.SectionClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private SectionAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    String courseId = "";
    String title = "";
    /**
     * Read under lCountMod and lCountDL with default 0. Both counts are passed only to the adapter
     * constructor, and loadItems never changes them.
     */
    int modCount = 0;
    int downloadCount = 0;
    private JSONArray items = null;

    /**
     * Builds the list without any request: an entry with Typ 1, then one with Typ 0, in that
     * order. The progress dialog is shown and dismissed within this same call, and the swipe
     * spinner is stopped at the end.
     */
    private void loadItems() {
        if (!this.refreshLayout.isRefreshing()) {
            showProgressDialog();
        }
        this.items = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject.put("Typ", 1);
            jSONObject2.put("Typ", 0);
            this.items.put(jSONObject);
            this.items.put(jSONObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.adapter.setItems(this.items);
        this.adapter.notifyDataSetInvalidated();
        dismissProgressDialog();
        this.refreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments;
        View viewInflate = layoutInflater.inflate(R.layout.fragment_item_list, viewGroup, false);
        this.listView = (ListView) viewInflate.findViewById(R.id.itemlist);
        this.refreshLayout = (SwipeRefreshLayout) viewInflate.findViewById(R.id.OfflineSwipeRefreshLayout);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(R.color.rlblue, R.color.rltxtcolor, R.color.rlsecondary);
        // Fresh creation requires arguments and throws without them. Re-creation uses the saved
        // bundle written by onSaveInstanceState.
        if (bundle == null) {
            arguments = getArguments();
            if (arguments != null) {
                try {
                    this.courseId = arguments.getString("sID", "");
                    this.title = arguments.getString("sTitle", "");
                    this.modCount = arguments.getInt("lCountMod", 0);
                    this.downloadCount = arguments.getInt("lCountDL", 0);
                } catch (Exception e) {
                }
            } else {
                throw new IllegalArgumentException("Bundle args required");
            }
        } else {
            try {
                this.courseId = bundle.getString("sID", "");
                this.title = bundle.getString("sTitle", "");
                this.modCount = bundle.getInt("lCountMod", 0);
                this.downloadCount = bundle.getInt("lCountDL", 0);
            } catch (Exception e) {
            }
        }
        // The adapter must exist before loadItems runs, because loadItems sets its items.
        this.adapter = new SectionAdapter(this.mContext, this, this.modCount, this.downloadCount);
        this.listView.setAdapter(this.adapter);
        setActionbar(viewInflate, this.title);
        loadItems();
        return viewInflate;
    }

    /**
     * A pull only rebuilds the same two local entries; nothing is fetched.
     */
    @Override
    public void onRefresh() {
        loadItems();
    }

    /**
     * Binds the toolbar back button to dismiss and shows the course title.
     */
    private void setActionbar(View view, String str) {
        this.backButton = (ImageButton) view.findViewById(R.id.list_back);
        this.titleView = (TextView) view.findViewById(R.id.toolbarTitle);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                ItemListFragment.this.dismiss();
            }
        });
        this.titleView.setText(str);
    }

    /**
     * i is the row index reported by SectionAdapter; values other than 0 and 1 do nothing. Each
     * child gets the course id and title, the dialog theme with style 0
     * (DialogFragment.STYLE_NORMAL), cancel disabled so back presses and outside taps do not close
     * it, and this fragment as its target.
     */
    @Override
    public void onSectionClick(int i) {
        if (i == 0) {
            DownloadListFragment downloadListFragmentNewInstance = new DownloadListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("sID", this.courseId);
            bundle.putString("sTitle", this.title);
            downloadListFragmentNewInstance.setArguments(bundle);
            downloadListFragmentNewInstance.setStyle(0, R.style.KupDialogTheme);
            downloadListFragmentNewInstance.setCancelable(false);
            downloadListFragmentNewInstance.setTargetFragment(this, 0);
            // The child is shown only while this fragment is attached; otherwise the tap is
            // ignored.
            if (!isAdded()) {
                return;
            }
            downloadListFragmentNewInstance.show(getFragmentManager(), "");
            return;
        }
        if (i == 1) {
            ModuleListDialog moduleListDialog = new ModuleListDialog();
            Bundle bundle2 = new Bundle();
            bundle2.putString("sID", this.courseId);
            bundle2.putString("sTitle", this.title);
            moduleListDialog.setArguments(bundle2);
            moduleListDialog.setStyle(0, R.style.KupDialogTheme);
            moduleListDialog.setCancelable(false);
            moduleListDialog.setTargetFragment(this, 0);
            if (!isAdded()) {
                return;
            }
            moduleListDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves all four values under the keys that onCreateView reads, so they survive
        // re-creation.
        outState.putString("sID", this.courseId);
        outState.putString("sTitle", this.title);
        outState.putInt("lCountMod", this.modCount);
        outState.putInt("lCountDL", this.downloadCount);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onResume() {
        // If mContext is unset, it is taken from the host activity before the base class resumes.
        if (this.mContext == null) {
            this.mContext = getActivity();
        }
        super.onResume();
    }
}
