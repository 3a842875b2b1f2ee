/*
 * Shows a list of AngeboteRow entries as striped rows with a title, a second text and an optional
 * icon, inflating a new row each time. Each row's iTyp decides what a tap does. With 0 it opens
 * GympassInfoActivity when the session's familienstand is not empty. With 1 or 4 it shows a dialog
 * through AppUtils whose first click handler opens a web page. With 2 it opens a localized PDF
 * from the app assets in a dialog fragment, and with 3 it opens a web page directly. Any other
 * iTyp makes the tap do nothing.
 */
package app.adapters2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.GympassInfoActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.AngeboteRow;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.PdfViewerV2DialogFragment;

public class OffersAdapter extends BaseAdapter {
    Context context;
    /**
     * This is a raw list, and getView casts each element to AngeboteRow, so an element of any
     * other type throws ClassCastException when its row is drawn.
     */
    ArrayList rows;

    public OffersAdapter(Context context, ArrayList offerRows)
    {
        this.context = context;
        this.rows = offerRows;
    }

    @Override
    public int getCount() {
        if (rows != null)
            return rows.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through the adapter, so a caller that needs a row must read the
        // list it passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AngeboteRow row = (AngeboteRow) rows.get(position);
        LayoutInflater mInflater = LayoutInflater.from(context);
        convertView = mInflater.inflate(R.layout.offers_list_item, null);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

        String sTitel = row.sTitel;
        String sTitel2 = row.sTitel2;

        // Even positions get list_border2 and odd ones list_border1, so positions 0, 1, 2 get 2,
        // 1, 2, which gives alternating stripes.
        if (position % 2 == 0)
            convertView.setBackground(context.getDrawable(R.drawable.list_border2));
        else
            convertView.setBackground(context.getDrawable(R.drawable.list_border1));

        ThisApplication app = (ThisApplication) context.getApplicationContext();
        // This is read once when the row is built, so the click handler below sees the value from
        // that moment and not any later change in sessionData.
        String sFamilienstand = ThisApplication.sessionData.familienstand;

        tvTitle.setText(sTitel);
        tvValue.setText(sTitel2);
        // An iIcon of 0 means no icon, and the view is then GONE so it takes up no space.
        if (row.iIcon != 0) { ivArrow.setImageDrawable(ContextCompat.getDrawable(context, row.iIcon)); ivArrow.setVisibility(View.VISIBLE);}
        else ivArrow.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (row.iTyp) {
                    case 0:
                        // With an empty familienstand the tap is ignored without any feedback.
                        if (!(sFamilienstand.equals(""))) {
                            Intent intent = new Intent(context, GympassInfoActivity.class);
                            context.startActivity(intent);
                        }
                        break;
                    case 1: {
                        Context c = context;
                        // Only the first click handler acts, by opening the offers page in a
                        // browser. The last argument is null, so the cancel button has no action
                        // of its own here.
                        AppUtils.showDialogWithNegative(c, "Zur Neuregistrierung benötigen Sie einen Code von Musterfirma. Der Registrierungscode lautet:\n\nREGISTRATION_CODE", context.getString(R.string.ok), "Zu den Mitarbeiterangeboten", 0, false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://employee-offers.example"));
                                        context.startActivity(browserIntent);
                                    }
                                }, context.getString(R.string.cancel),
                                null);
                        } break;
                    case 3:
                        // The page opens straight away, with no dialog in between as in cases 1
                        // and 4.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://employee-portal.example/register"));
                        context.startActivity(browserIntent);
                        break;
                    case 2:
                        // The asset path is resolved through SessionUtils from a base name and the
                        // pdf extension before the viewer is created.
                        String sFileName = SessionUtils.getLocalizedAssetName(context, "texte/dokumentePdf/flyer_eldercare", "pdf");
                        PdfViewerV2DialogFragment pv = PdfViewerV2DialogFragment.launchPdfFromAssets(sFileName, "WDS.eldercare", true);
                        // The cast requires the adapter to be built with a FragmentActivity as its
                        // context, so any other Context throws ClassCastException on tap.
                        pv.show(((FragmentActivity)context).getSupportFragmentManager(), "");
                        break;
                    case 4: {
                        Context c = context;
                        // Unlike case 1, the second button gets an empty listener rather than
                        // null, and the first button again opens a web page in a browser.
                        AppUtils.showDialogWithNegative(c, "DEIN_VORTEIL", c.getString(R.string.ok), "Ok", 0, false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String sUrl = "https://employee-promotions.example";
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                                        context.startActivity(browserIntent);
                                    }
                                }, context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }break;
                }
            }
        });

        return convertView;
    }


}
