/*
 * Dialog that lists terms-related titles as rows, each pairing a title with a number, shown in a
 * ListView through TermsRowAdapter. The context is kept from onAttach, and onResume refills it
 * from the activity if it is missing; it supplies both the application and the adapter. A fourth
 * row appears only when the session's legalNoticeFlag is 1. The close button dismisses the dialog.
 */
package terms.ui;

import app.adapters2.TermsRowAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.NutzungsbedingungenRow;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

public class UsageTermsDialog extends KupDialogFragment {
    ListView listView;
    TermsRowAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter built there gets a non-null
     * context.
     */
    public Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_nutzungsbedingungen, container, false);
        listView = (ListView)v.findViewById(R.id.dint_nutzungsbedingungen_liste);

        ImageButton closebutton = (ImageButton)v.findViewById(R.id.fragment_dialog_scrollabletext_closebutton);
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsageTermsDialog.this.dismiss();
            }
        });

        ThisApplication application = ((ThisApplication)context.getApplicationContext());

        //fill and deploy listview
        ArrayList<NutzungsbedingungenRow> rows = new ArrayList<>();
        // The rows are numbered 0, 2, 3 and optionally 4, so 1 is not used here, and the adapter
        // always gets either three or four rows.
        rows.add(new NutzungsbedingungenRow(getString(R.string.nutzungsbedingungen), 0));
        rows.add(new NutzungsbedingungenRow(getString(R.string.sicherheitshinweise), 2));
        rows.add(new NutzungsbedingungenRow(getString(R.string.datenschutzerklaerung), 3));
        // For example, with legalNoticeFlag 0 the list ends after the datenschutzerklaerung row;
        // with 1 the rechtliche_hinweise row is appended as the fourth entry.
        if (ThisApplication.sessionData.legalNoticeFlag == 1)
            rows.add(new NutzungsbedingungenRow(getString(R.string.rechtliche_hinweise), 4));
        adapter = new TermsRowAdapter(context, rows);
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onResume() {
        // Falls back to the activity when the field is null, before super.onResume runs.
        if (context == null)
            context = getActivity();

        super.onResume();
    }



    @Override
    public void onPause() {
        super.onPause();

    }
}
