/*
 * Supplies the pages of a ViewPager of landing screens, each built from a LandingPageItem in the
 * list given to setPages. instantiateItem inflates a page with the item's colours, title, text and
 * illustration, plus a start button that finishes the hosting LandingPageActivity. onPageShown
 * plays the illustration's entry animation, chosen by the item's animation type, after a short
 * delay. The view's tag records that this has happened, so it runs at most once per page view.
 * Page 0 triggers onPageShown itself when it is built; other pages depend on the caller.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.callbacks.LandingPageTracker;
import app.util.AppUtils;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.LandingPageActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.LandingPageItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class LandingPagerAdapter extends PagerAdapter implements LandingPageTracker {

    /**
     * A raw list whose elements are cast to LandingPageItem in instantiateItem and onPageShown, so
     * any other element type throws ClassCastException there.
     */
    private ArrayList pages = new ArrayList();
    private Context context;

    public LandingPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The view must contain imgIllustration. The tag is set before anything is scheduled, so
     * repeated calls for the same view do nothing.
     */
    @Override
    public void onPageShown(View view, final int position) {

        final ImageView imageView = view.findViewById(R.id.imgIllustration);

        // the tag marks an illustration whose animation has already been started
        if (imageView.getTag() == null) {

            imageView.setTag("animated");

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread. The animation starts 250 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The item is looked up again when the delayed task runs, using whatever pages
                    // list is in place by then.
                    LandingPageItem item = (LandingPageItem) pages.get(position);

                    switch (item.getAtTyp()) {

                        case NULL:

                            break;

                        // Alpha snaps to 0, then rises to 1 over 1500 ms.
                        case FadeIn:
                            imageView.animate().alpha(0.0f).setDuration(0).start();
                            imageView.setVisibility(View.VISIBLE);
                            imageView.animate().alpha(1.0f).setDuration(1500).start();
                            break;

                        // The view is shifted 500 px up by layout offset, then translated 500 px
                        // down over 800 ms, so it slides back to where it was laid out.
                        case FromTop:
                            imageView.animate().alpha(0.0f).setDuration(0).start();
                            imageView.setVisibility(View.VISIBLE);
                            imageView.offsetTopAndBottom(-500);
                            imageView.animate().alpha(1.0f).setDuration(500);
                            imageView.animate().translationY(500).setDuration(800).start();

                            break;

                        // The mirror of FromTop: it starts 500 px lower and translates 500 px up.
                        case FromBottom:
                            imageView.animate().alpha(0.0f).setDuration(0).start();
                            imageView.setVisibility(View.VISIBLE);
                            imageView.offsetTopAndBottom(500);
                            imageView.animate().alpha(1.0f).setDuration(400);
                            imageView.animate().translationY(-500).setDuration(800).start();
                            break;

                        // The view starts 800 px to the left and slides 800 px right over 1000 ms.
                        case FromLeft:
                            imageView.animate().alpha(0.0f).setDuration(0).start();
                            imageView.setVisibility(View.VISIBLE);
                            imageView.offsetLeftAndRight(-800);
                            imageView.animate().alpha(1.0f).setDuration(500);
                            imageView.animate().translationX(800).setDuration(1000).start();
                            break;

                        // The view starts 500 px to the right and slides 500 px left over 800 ms.
                        case FromRight:
                            imageView.animate().alpha(0.0f).setDuration(0).start();
                            imageView.setVisibility(View.VISIBLE);
                            imageView.offsetLeftAndRight(500);
                            imageView.animate().alpha(1.0f).setDuration(400);
                            imageView.animate().translationX(-500).setDuration(800).start();
                            break;

                    }
                }
            }, 250);

            LandingPageItem item = (LandingPageItem) pages.get(position);

            // For NULL the illustration is shown at once instead of after the delay, and the
            // delayed task then does nothing for it.
            switch (item.getAtTyp()) {

                case NULL:
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag("animated");
                    break;

                default:
                    break;

            }

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // setPages(null) makes the count 0 instead of throwing.
        return (pages == null) ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The container supplies layout parameters, but the view is not attached until addView
        // below.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.landing_view, container, false);

        LandingPageItem item = (LandingPageItem) pages.get(position);

        final String titel = item.getTitle();
        final String text = item.getText();
        String bg = item.getColorCode();
        String fg = item.getTextColor();

        // Empty colour codes fall back to fixed defaults. Codes are hex digits without '#', which
        // is prefixed before Color.parseColor, so a malformed code throws
        // IllegalArgumentException.
        if (bg.isEmpty()) bg = "F7F5F0";
        if (fg.isEmpty()) fg = "0F1941";

        Drawable drawable = null;

        try {
            // The illustration name, with the suffix from AppUtils.appendBrandSuffix, is looked up
            // as a drawable resource by name. An unknown name gives id 0, whose lookup throws. The
            // catch then leaves drawable null and the layout's own image stays.
            drawable = ContextCompat.getDrawable(context, context.getResources().getIdentifier(AppUtils.appendBrandSuffix(item.getIllustration(), context), "drawable", context.getPackageName()));
        } catch (Exception e) {
        }

        final ConstraintLayout backgroundLayout = layout.findViewById(R.id.LayoutHintergrund);
        final TextView titleTv = layout.findViewById(R.id.tvLandingTitel);
        final TextView textTv = layout.findViewById(R.id.tvLandingText);
        // The view is cast to ImageButton and then held as an ImageView.
        final ImageView imageView = (ImageButton) layout.findViewById(R.id.imgIllustration);
        final UIRSPTButton getInButton = layout.findViewById(R.id.btnLandingStart);

        backgroundLayout.setBackgroundColor(Color.parseColor("#" + bg));
        titleTv.setText(titel);
        textTv.setText(text);
        titleTv.setTextColor(Color.parseColor("#" + fg));
        textTv.setTextColor(Color.parseColor("#" + fg));
        // Only this one background code changes the text's link colour.
        if (bg.equals("2175D9")) {
            textTv.setLinkTextColor(ContextCompat.getColor(context, R.color.color_optin_link_text_color));
        }

        getInButton.setTextColor(Color.parseColor("#" + fg));
        // The word stands on the page's own ground, which its colour is chosen for.
        getInButton.setBackground(null);

        if (drawable!=null)
        {
            imageView.setImageDrawable(drawable);
        }

        // This casts context, so the adapter must be created with a LandingPageActivity or the tap
        // throws ClassCastException.
        getInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingPageActivity) context).finish();
            }
        });

        container.addView(layout);
        // Page 0 starts its animation as soon as it is built. Other pages animate only when the
        // caller invokes onPageShown.
        if (position == 0) {
            onPageShown(layout, 0);
        }

        return layout;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page is identified by the very view that instantiateItem returned.
        return arg0 == arg1;
    }

    /**
     * Stores the reference as it is; the pager picks up the change after notifyDataSetChanged.
     */
    public void setPages(ArrayList newPages) {
        pages = newPages;
    }
}
