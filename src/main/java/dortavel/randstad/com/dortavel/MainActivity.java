/*
 * Runs the app's main screen: a side drawer whose rows are built from session flags, a custom
 * action bar, and one fragment container whose content is swapped through replaceFragment.
 * onCreate sets up fonts and session flags from preferences, builds the views through initViews,
 * and starts login when no token is cached. The login callbacks then call refreshScreen, which
 * shows home, applies any pending push landing page and rebuilds the drawer. Each drawer row
 * carries a numeric action code, and onDrawerItemSelected maps that code to a fragment, dialog or
 * activity. A push receiver, registered in onResume, stores badge counts and refreshes the drawer,
 * while much shared state lives in the static ThisApplication.sessionData.
 */
package dortavel.randstad.com.dortavel;

import app.adapters2.DrawerAdapter;
import app.einsatz.fragment.EinsatzListFragment;
import app.evmerio.EvmeRioFragment;
import app.chat.ChatOverviewFragment;
import app.chatbot.ChatbotDialogFragment;
import consultation.ConsultationFragment;
import app.lanmefen.SeltenixListFragment;
import app.lanmefen.SeltenixWebFragment;
import app.tabs.DocumentFragment;
import feedback.FeedbackFragment;
import app.absence.AbschlagListFragment;
import app.absence.AbsenceListFragment;
import app.absence.AdventCalendarFragment;
import app.absence.ClockingFragment;
import app.absence.ContactListFragment;
import app.absence.HomeFragment;
import app.absence.LinksFragment;
import app.absence.OffersFragment;
import app.absence.PayslipFragment;
import app.absence.TimeAccountFragment;
import dortavel.randstad.com.dortavel.TimesheetOverviewFragment;
import app.jobs.JobListFragment;
import login.LoginDialog;
import app.tabs.CompanyFragment;
import app.tabs.DeskFragment;
import app.tabs.MarketplaceFragment;
import app.ui.NewsListFragment;
import app.safety.SafetyListFragment;
import settings.ProfileListFragment;
import settings.SettingsDialogFragment;
import app.shifts.AvailabilityFragment;
import app.shifts.OpenShiftsFragment;
import app.shifts.ShiftCalendarFragment;
import app.shifts.ShiftListFragment;
import app.velvelor.VelveLorFragment;
import terms.ui.UsageTermsDialog;
import app.training.TrainingListFragment;
import app.util.AppUtils;
import app.util.ErrorReporter;
import app.util.SessionUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import dortavel.randstad.com.dortavel.classes.DrawerRow;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.PdfViewerV2DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends  KupBaseAppCompatActivity implements LoginDialog.LoginResultCallback {

    /**
     * Static, so other classes can read them, and each call to initViews overwrites them:
     * menuBarDrawable is dark orange and is used for ordinary screens, activeBarDrawable is grey
     * and is used while the drawer is open and on home.
     */
    public static ColorDrawable menuBarDrawable, activeBarDrawable;
	/**
	 * Title restored by onDrawerClosed when the container holds neither home nor the advent
	 * calendar; those two paths overwrite it with their own title.
	 */
	public static String currentTitle;
    static ColorDrawable accentDrawable;
	/**
	 * Set in initViews and read without a null check, so it is only usable after onCreate has run.
	 */
	public static ActionBar actionBar;
    public DrawerLayout drawerLayout;
	private ExpandableListView drawerList;
    public DrawerAdapter drawerAdapter;
	private ActionBarDrawerToggle drawerToggle;

    private IntentFilter pushFilter;
    public TextView titleView;
    public ImageButton menuButton;
    public ImageButton helpButton;
    public FrameLayout menuButtonContainer;
    public FrameLayout helpContainer;
    public RelativeLayout toolbarLayout;
	/**
	 * 99 marks "not yet computed"; the first logged-in updateDrawerGroups call replaces it with a
	 * sum of the three schedule flags, for example pageIndex and itemCount nonzero with pageCount
	 * zero gives 1 + 2 = 3.
	 */
	int groupState=99;
    @Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context lets the ViewPump interceptors act on every view this activity
		// inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception ex) {
			ErrorReporter.reportException(this,ex);
		}

		// Initialised before setContentView so the default font applies to the layout inflated
		// next; a view that sets the fontPath attribute overrides it.
		ViewPump.init(
				ViewPump.builder()
						.addInterceptor(
								new CalligraphyInterceptor(
										new CalligraphyConfig.Builder()
												.setDefaultFontPath("fonts/Graphik-Regular-App.ttf")
												.setFontAttrId(
														R.attr.fontPath)
												.build()))
						.build());

		setContentView(R.layout.activity_main); // Inflates basic layout

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    // The same private preferences file is written by PushReceiver and read by
	    // applyPendingAction for the connection mode.
	    SharedPreferences sharedPreferences = getSharedPreferences("randstad.dortavel", MODE_PRIVATE);

		SessionUtils.loadConnectionMode(this);

	    myApp = (ThisApplication)this.getApplication();
        // Publishes this instance through the shared session so other code can reach the activity;
        // pendingRedirect is cleared again after every drawer action.
        ThisApplication.sessionData.pendingRedirect = false;
        ThisApplication.sessionData.mainActivity=this;

        // Each of the four session flags defaults to true on first start; updateDrawerGroups uses
        // them to expand or collapse drawer groups with tags 1, 3, 2 and 4 respectively, and
        // onPause passes them on to SessionUtils.saveBrandOpenFlags.
        ThisApplication.sessionData.trackingEnabled = sharedPreferences.getBoolean("bMrandstadOpen",true);
        ThisApplication.sessionData.offlineMode = sharedPreferences.getBoolean("bMArbeitszeitenOpen",true);
        ThisApplication.sessionData.debugMode = sharedPreferences.getBoolean("bMSchichtenOpen",true);
		ThisApplication.sessionData.testMode = sharedPreferences.getBoolean("bMArbeitgeberOpen",true);
        try {
			// The two Play services exceptions are caught and dropped, so onCreate carries on to
			// initViews even when the provider cannot be installed.
			ProviderInstaller.installIfNeeded(this);
        }
        catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ex) {
        }

		// Must run before onResume, because updateDrawerGroups there uses drawerAdapter,
		// drawerList and the help views created here.
		initViews();


		// Only created here; registration happens in onResume with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps are not delivered to it.
		pushReciever = new PushReceiver();
		pushFilter = new IntentFilter("mein_randstad.PUSH_RECIEVER");
			// A launch from a push stores its target; it is acted on later by applyPendingAction
			// from onResume or refreshScreen, once a connection mode is known.
			if (getIntent().hasExtra("typ"))
			{
				ThisApplication.sessionData.landingPage = getIntent().getStringExtra("typ");
				if (getIntent().hasExtra("data"))
					ThisApplication.sessionData.deepLink = getIntent().getStringExtra("data");
			}

			// An empty cached token means no session, so the login dialog is shown; its result
			// arrives in onResult, onPinAnmeldungResult or onBiometricAnmeldungResult.
			if (ThisApplication.sessionData.getCachedToken().equals("")) {
				setNewLogin(true);
				StartLogin();
			}


	}
	@Override
	public void onPause(){
		super.onPause();
		// Paired with setForeground in onResume so the application can tell whether this screen is
		// in front.
		ThisApplication.clearForeground();
		SessionUtils.saveBrandOpenFlags(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();


		ThisApplication myApp = (ThisApplication)this.getApplication();

		// The landing page stays set until applyPendingAction gets through its switch, so each
		// resume retries it.
		if (!ThisApplication.sessionData.landingPage.equals("")){
			applyPendingAction();
		}

        try {
            // Registered on every resume; any exception here is ignored so the rest of onResume
            // still runs.
            ContextCompat.registerReceiver(this, pushReciever, pushFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
        }
        // false makes the adapter take a whole new row list, so flags changed while paused show up
        // in the drawer.
        updateDrawerGroups(false);
		ThisApplication.setForeground();

	}
    /**
     * Handles the app's own push broadcasts: the "zBadges" JSON is parsed into counters, stored in
     * preferences, pushed to the launcher icon through ShortcutBadger, and then the drawer rows
     * are refreshed.
     */
    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("typ")) {
                try {
					// Every key below is required; one missing key (or a push without zbdg,
					// which gives a null extra) throws, the editor is never committed and the
					// drawer is not refreshed.
					JSONObject jObj = new JSONObject(intent.getStringExtra("zBadges"));
					int hs_1 = jObj.getInt("hs_1");
					int hs_2 = jObj.getInt("hs_2");

					int news = jObj.getInt("nws");
					int ag = jObj.getInt("ag");
					int pd1 = jObj.getInt("pd_1");
					int pd2 = jObj.getInt("pd_2");
					int pd3 = jObj.getInt("pd_3");
					int chat1 = jObj.getInt("chat_1");
					SharedPreferences sp = getSharedPreferences("randstad.dortavel", MODE_PRIVATE);
					SharedPreferences.Editor spe = sp.edit();
					// Worked cases: hs_1 = 5 sets the badge and total to 5; hs_1 = 0 and hs_2 = 3
					// with a stored total of 4 sets both to 7; hs_1 = 0 and hs_2 = 0 resets
					// everything to 0, although the per-section counters written just below then
					// overwrite those zeros with the received values.
					if (hs_1 == 0) {
					    if (hs_2==0)
                        {
                            ShortcutBadger.applyCount(MainActivity.this, 0);
                            spe.putInt("NewBadgeCountTotal", 0);
                            spe.putInt("NewNewsCount", 0);
                            spe.putInt("NewBenachrichtigungenCount", 0);
                            spe.putInt("bc_pd_1", 0);
                            spe.putInt("bc_pd_2", 0);
                            spe.putInt("bc_pd_3", 0);
                            spe.putInt("bc_chat_1", 0);
                        }else{
                            int hs1 = sp.getInt("NewBadgeCountTotal", 0);
                            hs1 += hs_2;
                            ShortcutBadger.applyCount(MainActivity.this, hs1);
                            spe.putInt("NewBadgeCountTotal", hs1);
                        }
					} else {

						ShortcutBadger.applyCount(MainActivity.this, hs_1);
						spe.putInt("NewBadgeCountTotal", hs_1);
					}

					spe.putInt("NewNewsCount", news);
					spe.putInt("NewBenachrichtigungenCount", ag);
					spe.putInt("bc_pd_1", pd1);
					spe.putInt("bc_pd_2", pd2);
					spe.putInt("bc_pd_3", pd3);
					spe.putInt("bc_chat_1", chat1);
					// commit writes synchronously, so the counters are stored before the drawer
					// refresh below runs.
					spe.commit();
					try {
						// true asks the adapter to update its rows in place; a failure here is
						// swallowed so the stored counts are kept.
						updateDrawerGroups(true);
					}catch(Exception ex){

					}
                } catch (JSONException | NullPointerException e) {

                }
            }

        }
    }
    /**
     * Works only for a logged-in user (non-empty userName): it rebuilds the rows, then finds each
     * group through its GroupTag and expands or collapses it from the session flags. Group 4 is
     * only touched on tab 0, the only tab where buildDrawerRows adds it. The help button is hidden
     * on tab 1 whether or not anyone is logged in.
     */
    public void updateDrawerGroups(boolean update)
    {
		if (!ThisApplication.sessionData.userName.equals("")) {
			if (update)
				drawerAdapter.updateRows(buildDrawerRows());
			else
				drawerAdapter.setRows(buildDrawerRows());
			if (ThisApplication.sessionData.trackingEnabled)
				drawerList.expandGroup(drawerAdapter.findGroupPosition(1));
			else
				drawerList.collapseGroup(drawerAdapter.findGroupPosition(1));
			if (ThisApplication.sessionData.offlineMode)
				drawerList.expandGroup(drawerAdapter.findGroupPosition(3));
			else
				drawerList.collapseGroup(drawerAdapter.findGroupPosition(3));
			if (ThisApplication.sessionData.selectedTabIndex == 0) {
				if (ThisApplication.sessionData.testMode) {
					drawerList.expandGroup(drawerAdapter.findGroupPosition(4));
				} else
					drawerList.collapseGroup(drawerAdapter.findGroupPosition(4));
			}
			if (groupState == 99) {
				groupState = 0;
				if (ThisApplication.sessionData.pageIndex != 0) groupState = 1;
				if (ThisApplication.sessionData.pageCount != 0) groupState++;
				if (ThisApplication.sessionData.itemCount != 0) groupState += 2;
			}
			if (ThisApplication.sessionData.debugMode)
				drawerList.expandGroup(drawerAdapter.findGroupPosition(2));
			else
				drawerList.collapseGroup(drawerAdapter.findGroupPosition(2));
		}
		if (ThisApplication.sessionData.selectedTabIndex == 1)
		{
			helpButton.setVisibility(View.GONE);
			helpContainer.setVisibility(View.GONE);
		}
    }
	/**
	 * One listener serves both click kinds, so top-level single rows and child rows end up in the
	 * same onDrawerItemSelected path.
	 */
	private class DrawerClickListener implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener {
		int lastGroupIndex=99;
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view, int index, long l) {

			DrawerRow dr = (DrawerRow)drawerAdapter.getGroup(index);
			// A top-level row that is not a group acts as an item: it is passed with child 0 and
			// action 0, so the action is looked up through getChild(index, 0). Returning true
			// consumes the click; false lets the list expand or collapse a real group.
			if (!dr.isGroup) {
				onDrawerItemSelected(index, 0, 0);
				return true;
			}

			return false;
		}
		@Override
		public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			onDrawerItemSelected(groupPosition, childPosition,0);
			return true;
		}
	}

	/**
	 * Slide menu item click listener
	 * */
	public void onDrawerItemSelected(int groupPosition, int childPosition, int ActionType) {
        // 0 means "use the action stored on the clicked row"; a nonzero value skips the lookup,
        // for example onDrawerItemSelected(0, 0, 13) logs out directly. Codes 16, 22 and any above
        // 40 match no case and only close the drawer.
        ActionType=(ActionType==0)?((DrawerRow) drawerAdapter.getChild(groupPosition, childPosition)).action:ActionType;
		switch (ActionType){
			case 1:
				HomeFragment home = new HomeFragment();
				// Each screen is given this activity as its context before it is shown;
				// replaceFragment ignores the request if a fragment of the same class is already
				// in the container.
				home.context = this;
				replaceFragment(home);
				break;
			case 2:
				ClockingFragment clf = new ClockingFragment();
				clf.context = this;
				replaceFragment(clf);
				break;
			case 3:
				TimeAccountFragment ta = new TimeAccountFragment();
				ta.context = this;
				replaceFragment(ta);
				break;
			case 4:
				TimesheetOverviewFragment pl = new TimesheetOverviewFragment();
				pl.context = this;
				replaceFragment(pl);
				break;
			case 5:
				AbsenceListFragment abs = new AbsenceListFragment();
				abs.context = this;
				replaceFragment(abs);
				break;
			case 6:
				NewsListFragment news = new NewsListFragment();
				news.context = this;
				replaceFragment(news);
				break;
			case 7:
				FeedbackFragment fb = new FeedbackFragment();
				fb.context = this;
				replaceFragment(fb);
				break;
			case 8:
				// On tab 0 contacts open inside the container; on any other tab a separate
				// KontaktActivity is started, and the drawer still closes afterwards.
				if (ThisApplication.sessionData.selectedTabIndex==0) {
					ContactListFragment cnt = new ContactListFragment();
					cnt.context = this;
					replaceFragment(cnt);
				}else{
					Intent newActivityIntent = new Intent(this, KontaktActivity.class);

					this.startActivity(newActivityIntent);
				}
				break;
			case 9:
				LinksFragment lnf = new LinksFragment();
				lnf.context = this;
				replaceFragment(lnf);
				break;
			case 10:

				// The legal text is a bundled PDF whose asset name SessionUtils localises; it
				// opens as a dialog on top of the current screen, so the container does not
				// change.
				PdfViewerV2DialogFragment pdfImp = PdfViewerV2DialogFragment.launchPdfFromAssets(
						SessionUtils.getLocalizedAssetName(
								this
								,"texte/dokumentePdf/Impressum20210607",
								"pdf")
						,getString(R.string.impressum_title),
						true
				);
				pdfImp.show(getSupportFragmentManager(),"");
				break;
			case 11:

				// Full-screen in the app theme and not cancelable, so back and outside touches do
				// not dismiss it; codes 36 and 38 open their dialogs the same way.
				UsageTermsDialog dlg = new UsageTermsDialog();
				dlg.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
				dlg.setCancelable(false);
				dlg.show(getSupportFragmentManager(), null);
				break;
			case 12:
				ProfileListFragment active = new ProfileListFragment();
				active.context = this;
				replaceFragment(active);
				break;
			case 13:
				LogoutUser();
				break;
			case 14:
				PayslipFragment psf = new PayslipFragment();
				psf.context = this;
				replaceFragment(psf);
				break;
			case 15:
				TrainingListFragment tfl = new TrainingListFragment();
				tfl.context = this;
				replaceFragment(tfl);
				break;
			case 17:
				EinsatzListFragment efl = new EinsatzListFragment();
				efl.context = this;
				replaceFragment(efl);
				break;
			case 18:
                ShiftCalendarFragment al = new ShiftCalendarFragment();
				al.context = this;
				replaceFragment(al);
				break;
			case 19:
                ShiftListFragment sl = new ShiftListFragment();
				sl.context = this;
				replaceFragment(sl);
				break;
			case 20:
                OpenShiftsFragment osf = new OpenShiftsFragment();
				osf.context = this;
				replaceFragment(osf);
				break;
			case 21:
                AvailabilityFragment avf = new AvailabilityFragment();
				avf.context = this;
				replaceFragment(avf);
				break;
			case 23:
				OffersFragment off= new OffersFragment();
				off.context = this;
				replaceFragment(off);
				break;
			case 24:
				// A view type of "2" chooses the web version of this screen; any other value,
				// including an empty one, chooses the list.
				if (ThisApplication.sessionData.councilViewType.equals("2")) {
					SeltenixWebFragment btw = new SeltenixWebFragment();
					btw.context = this;
					replaceFragment(btw);
				} else {
					SeltenixListFragment btl = new SeltenixListFragment();
					btl.context = this;
					replaceFragment(btl);
				}
				break;
			case 25:
				VelveLorFragment safa = new VelveLorFragment();
				safa.context = this;
				replaceFragment(safa);
				break;
			case 26:
				SafetyListFragment sal = new SafetyListFragment();
				sal.context = this;
				replaceFragment(sal);
				break;
			case 27:
				EvmeRioFragment ccf = new EvmeRioFragment();
				ccf.context = this;
				replaceFragment(ccf);
				break;
			case 28:
				AbschlagListFragment abl = new AbschlagListFragment();
				abl.context = this;
				replaceFragment(abl);
				break;
			case 29:
                DeskFragment desk = new DeskFragment();
				desk.context = this;
				replaceFragment(desk);
				break;
			case 30:
                CompanyFragment comp = new CompanyFragment();
				comp.context = this;
				replaceFragment(comp);
				break;
			case 31:
                MarketplaceFragment mp = new MarketplaceFragment();
				mp.context = this;
				replaceFragment(mp);
				break;
			// Codes 31 and 32 both open the marketplace screen.
			case 32:
                MarketplaceFragment mph = new MarketplaceFragment();
				mph.context = this;
				replaceFragment(mph);
				break;
			case 33:
				JobListFragment jbf = new JobListFragment();
				jbf.context = this;
				replaceFragment(jbf);
				break;
			case 34:
			DocumentFragment doc = new DocumentFragment();
			doc.context = this;
			replaceFragment(doc);
			break;
			case 35:
				ChatOverviewFragment c = new ChatOverviewFragment();
				c.context = this;
				replaceFragment(c);
				break;
			case 36:
				ChatbotDialogFragment chatDiag = new ChatbotDialogFragment();
				chatDiag.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
				chatDiag.setCancelable(false);
				chatDiag.show(getSupportFragmentManager(), null);
				break;
			case 37:
				AdventCalendarFragment adv=new AdventCalendarFragment();
				adv.context = this;
				replaceFragment(adv);
				break;
			case 38:
				SettingsDialogFragment settings = new SettingsDialogFragment();
				settings.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
				settings.setCancelable(false);
				settings.show(getSupportFragmentManager(), null);
				break;
			case 39:
				ConsultationFragment df = new ConsultationFragment();
				df.context = this;
				replaceFragment(df);
				break;
			case 40:
				PdfViewerV2DialogFragment pdf = PdfViewerV2DialogFragment.launchPdfFromAssets(
						SessionUtils.getLocalizedAssetName(
								this
								,"texte/dokumentePdf/PrivacyPolicy",
								"pdf")
						,getString(R.string.privacy_policy_title),
						true
				);
				pdf.show(getSupportFragmentManager(),"");
				break;
		 }

		ThisApplication myApp = (ThisApplication) getApplication();
		// Marks the row at childPosition as checked, then closes the drawer. Closing fires
		// onDrawerClosed, which styles the toolbar for whatever fragment the container then holds.
		drawerList.setItemChecked(childPosition, true);
		drawerLayout.closeDrawer(drawerList);
		ThisApplication.sessionData.pendingRedirect=false;
	}
	
	/**
	 * super is not called, so the back key never pops the back stack that replaceFragment fills;
	 * every press goes through handleBackNavigation.
	 */
	@Override
	public void onBackPressed() {
		handleBackNavigation();
	}

	/**
	 * Requests home and then inspects the container; because commit is asynchronous, the lookup
	 * still sees the fragment that was showing at the time of the press. So back on home sends the
	 * task to the background, and back anywhere else returns to home. All exceptions are
	 * swallowed.
	 */
	private void handleBackNavigation() {

		try {
			HomeFragment HomeFrag = new HomeFragment();
			HomeFrag.context = this;

			replaceFragment(HomeFrag);

			Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
			if (frg != null) {
				if (frg.getClass().toString().equals(HomeFragment.class.toString())) {
					moveTaskToBack(true);
				}
				AppUtils.bindDrawerToggle(this);
			}
		}catch(Exception ex)
		{

		}

	}


	/**
	 * Creates the drawer adapter and listeners, takes the toolbar widgets from the custom action
	 * bar view, prepares the bar colours and installs the drawer toggle. getSupportActionBar is
	 * used without a null check, so the theme must supply an action bar.
	 */
	public void initViews() {
		myApp = (ThisApplication) getApplication();
		drawerAdapter = new DrawerAdapter(this,myApp);


		drawerList = findViewById(R.id.expandableListView);
		drawerList.setDivider(null);

	    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerList = (ExpandableListView) findViewById(R.id.expandableListView);



		// The listener is attached to the same list that later updateDrawerGroups calls fill.
		drawerList.setAdapter(drawerAdapter);
		DrawerClickListener clickListener= new DrawerClickListener();
		drawerList.setOnChildClickListener(clickListener);
		drawerList.setOnGroupClickListener(clickListener);

		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.custom_toolbar);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);

		menuButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.action_menu);
		menuButtonContainer = (FrameLayout) actionBar.getCustomView().findViewById(R.id.action_menu_container);
		helpButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.chat_button);
		helpContainer = (FrameLayout) actionBar.getCustomView().findViewById(R.id.chat_button_container);
		// Opens the same chatbot dialog as drawer action 36.
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChatbotDialogFragment chatDiag = new ChatbotDialogFragment();
				chatDiag.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
				chatDiag.setCancelable(false);
				chatDiag.show(getSupportFragmentManager(), null);
			}
		});
		toolbarLayout = (RelativeLayout)actionBar.getCustomView().findViewById(R.id.toolbar_layout);

		menuBarDrawable =
				new ColorDrawable(
						ContextCompat
								.getColor(this,
										R.color.dark_orange));

		activeBarDrawable =
				new ColorDrawable(
						ContextCompat
								.getColor(this,
										R.color.grey4));
		accentDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.white));

		AppUtils.bindDrawerToggle(this);
		// Restyles the toolbar as the drawer opens and closes; both text labels use the same menu
		// string.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.menus, R.string.menus) {
			@Override
			public void onDrawerOpened(View drawerView) {

				// Opening always gives the fixed "Menü" title, the grey bar, the arrow icon and a
				// hidden help button, whatever screen is underneath.
				invalidateOptionsMenu();
				titleView.setText("Menü");
				titleView.setTextColor(ContextCompat.getColor(MainActivity.this,
						R.color.white));
				toolbarLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.this,
						R.color.grey4));
				actionBar.setBackgroundDrawable(activeBarDrawable);
				menuButton.setBackgroundResource(R.drawable.arrow);
				helpContainer.setVisibility(View.GONE);
				drawerList.invalidateViews();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				invalidateOptionsMenu();
				Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);

				// On closing, the fragment now in the container decides the styling; for home, the
				// help button shows only when showChatbot equals 1.
				if (frg instanceof HomeFragment)
				{
					titleView.setText(getString(R.string.my_randstad));
					titleView.setTextColor(ContextCompat.getColor(MainActivity.this,
							R.color.white));
					toolbarLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.this,
							R.color.grey4));
					actionBar.setBackgroundDrawable(activeBarDrawable);
					menuButton.setBackgroundResource(R.drawable.arrow);
					currentTitle=getString(R.string.my_randstad);
					if (ThisApplication.sessionData.showChatbot==1)
						helpContainer.setVisibility(View.VISIBLE);
					else
						helpContainer.setVisibility(View.GONE);

				}else if (frg instanceof AdventCalendarFragment)
				{
					titleView.setText(getString(R.string.advent_calendar));
					// Title colour depends on package type: "operational" gives orange and
					// "professional" gives blue; any other type keeps the previous colour.
					if (AppUtils.getPackageType(MainActivity.this).equals("operational"))
						titleView.setTextColor(ContextCompat.getColor(MainActivity.this,
								R.color.orange));
					else
					if (AppUtils.getPackageType(MainActivity.this).equals("professional"))
						titleView.setTextColor(ContextCompat.getColor(MainActivity.this,
								R.color.blue));
					toolbarLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.this,
							R.color.grey4));
					actionBar.setBackgroundDrawable(activeBarDrawable);
					menuButton.setBackgroundResource(R.drawable.arrow);
					currentTitle=getString(R.string.advent_calendar);
				}else {
					// Every other screen gets currentTitle on a dark orange bar; the menu button
					// background is left unchanged on this path.
					titleView.setText(currentTitle);
					toolbarLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.this,
							R.color.dark_orange));
					actionBar.setBackgroundDrawable(menuBarDrawable);
					helpContainer.setVisibility(View.GONE);
				}

			}
		};

		// Without this registration the open and close overrides above would never be called.
		drawerLayout.addDrawerListener(drawerToggle);

	}
	
	/**
	 * Returns the drawer content in display order. Single rows are DrawerRow(icon, label, action
	 * code), and groups are rows with isGroup, a GroupTag that updateDrawerGroups searches for,
	 * and subItems. The list is untyped because DrawerAdapter takes it as built here.
	 */
	public ArrayList buildDrawerRows() {
		ThisApplication myApp =  (ThisApplication) getApplicationContext();

		ArrayList drawerItems = new ArrayList<DrawerRow>();

		// The first row shows the user name and push token on two lines and opens the profile
		// (action 12).
		DrawerRow dr = new DrawerRow(AppUtils.getDrawableId("person", this),ThisApplication.sessionData.userName+"\n"+ThisApplication.sessionData.pushToken, 12);
		drawerItems.add(dr);
		dr = new DrawerRow(AppUtils.getDrawableId("home", this),getString(R.string.hompage), 1);
		drawerItems.add(dr);
		dr = new DrawerRow(AppUtils.getDrawableId("document", this),getString(R.string.my_assignments), 17);
		drawerItems.add(dr);
		dr = new DrawerRow(AppUtils.getDrawableId("consultation_videocall", this),getString(R.string.drawer_consultation), 39);
		drawerItems.add(dr);
		// The advent calendar row appears only while AppUtils reports the feature as enabled.
		if (AppUtils.isFeatureEnabled(this)) {
			dr = new DrawerRow(AppUtils.getDrawableId("star", this), getString(R.string.drawer_advent_calendar), 37);
			drawerItems.add(dr);
		}
        // Group tag 1: on tab 0 with salary shown it has six rows (absences, timesheet, invoices,
        // documents, salary, info documents); on any other tab it has three.
        dr = new DrawerRow();
        dr.title= getString(R.string.my_randstad);
		dr.GroupTag=1;
		dr.isGroup=true;
		dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("vacation", this),getString(R.string.menu_absences), 5));
		dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("calendar", this),getString(R.string.timesheet_overview), 4));
		  if (ThisApplication.sessionData.selectedTabIndex==0)
        	dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("wallet", this),getString(R.string.einsatz_invoices_title), 14));
        dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("document", this),getString(R.string.einsatz_documents_title), 17));
		if (ThisApplication.sessionData.selectedTabIndex==0)
		if (ThisApplication.sessionData.showSalaryActive!=0) {
			dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("salary", this),getString(R.string.einsatz_card_salary), 28));
		}
		if (ThisApplication.sessionData.selectedTabIndex==0)
			dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("document2", this),getString(R.string.einsatz_card_info_documents), 34));

		drawerItems.add(dr);

        dr = new DrawerRow();
        dr.title=getString(R.string.title_drawer_working_hours);
		dr.isGroup=true;
		dr.GroupTag=3;
		dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("list", this), getString(R.string.time_entries), 3));
		dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("clock", this), getString(R.string.time_clock), 2));
		drawerItems.add(dr);

        // Group tag 2 is built from three flags: pageIndex adds the board, pageCount adds
        // conflicts and availabilities, itemCount adds open shifts. With all three at zero the
        // group is left out entirely.
        dr = new DrawerRow();
        dr.title=getString(R.string.title_drawer_schedule);
		dr.isGroup=true;
		dr.GroupTag=2;
		if (ThisApplication.sessionData.pageIndex!=0)
			dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("calendar_2", this), getString(R.string.schedule_board), 18));
		if (ThisApplication.sessionData.pageCount!=0)
			dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("warning_sign", this), getString(R.string.shift_conflicts), 19));
		if (ThisApplication.sessionData.itemCount!=0)
			dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("calendar_check", this), getString(R.string.open_shifts), 20));
		if (ThisApplication.sessionData.pageCount!=0)
			dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("signal", this), getString(R.string.availabilities), 21));

		if (dr.subItems.size()>0)
		drawerItems.add(dr);




		// Group tag 4 exists only on tab 0: marketplaceActive == 1 renames it and gives four rows.
		// Otherwise a package type other than "operational" or "professional" gives three rows,
		// and those two types give six.
		if (ThisApplication.sessionData.selectedTabIndex==0)
		{
			dr = new DrawerRow();
			dr.title=getString(R.string.field_info_title);
			dr.isGroup=true;
			dr.GroupTag=4;
			if (ThisApplication.sessionData.marketplaceActive==1) {
				dr.title=getString(R.string.drawer_card_group_marketplace);
				dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("document", this), getString(R.string.einsatz_card_jobs), 30));
				dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("document", this), getString(R.string.einsatz_card_desk), 29));
				dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("document", this), getString(R.string.einsatz_card_company), 31));
				dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("shopping_bags", this), getString(R.string.einsatz_card_offers), 23));
				drawerItems.add(dr);
			}else
			{
				if (!AppUtils.getPackageType(this).equals("operational") && !AppUtils.getPackageType(this).equals("professional")) {
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("puzzle", this), getString(R.string.einsatz_card_social_affairs), 25));
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("person_in_hand", this), getString(R.string.einsatz_card_evmerio), 27));
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("shopping_bags", this), getString(R.string.einsatz_card_offers), 23));
				} else {
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("shopping_bags", this), getString(R.string.einsatz_card_offers), 23));
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("certificate", this), getString(R.string.einsatz_card_training), 15));
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("puzzle", this), getString(R.string.einsatz_card_social_affairs), 25));
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("safety", this), getString(R.string.einsatz_card_safety), 26));
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("person_in_hand", this), getString(R.string.einsatz_card_evmerio), 27));
					dr.subItems.add(new DrawerRow(AppUtils.getDrawableId("flag", this), getString(R.string.jobs_title), 33));
				}
				drawerItems.add(dr);
			}
		}

	    // The participation row (action 24) exists only on tab 0 with the "operational" package.
	    if (ThisApplication.sessionData.selectedTabIndex==0)
	    if (AppUtils.getPackageType(this).equals("operational")){
			dr = new DrawerRow(AppUtils.getDrawableId("meeting", this),getString(R.string.bmm_participation), 24);
			drawerItems.add(dr);
		}
		dr = new DrawerRow(AppUtils.getDrawableId("loudspeaker", this),getString(R.string.drawer_card_news), 6);
		drawerItems.add(dr);

		dr = new DrawerRow(AppUtils.getDrawableId("feedback", this),getString(R.string.drawer_feedback), 7);
		drawerItems.add(dr);

		// The chat row needs a non-null push token that differs, ignoring case, from the fixed
		// value shown.
		if (ThisApplication.sessionData.pushToken!=null)
			if (!ThisApplication.sessionData.pushToken.equalsIgnoreCase("APPL0000at"))
		{
			dr = new DrawerRow(AppUtils.getDrawableId("wechat", this),getString(R.string.chat), 35);
			drawerItems.add(dr);
		}

		dr = new DrawerRow(AppUtils.getDrawableId("email", this),getString(R.string.drawer_card_contact), 8);
		drawerItems.add(dr);

		dr = new DrawerRow(AppUtils.getDrawableId("chain", this),getString(R.string.drawer_card_links), 9);
		drawerItems.add(dr);
		dr = new DrawerRow(AppUtils.getDrawableId("document", this),getString(R.string.impressum), 10);
		drawerItems.add(dr);
		dr = new DrawerRow(AppUtils.getDrawableId("shield", this),getString(R.string.privacy_policy_title), 40);
		drawerItems.add(dr);
		dr = new DrawerRow(AppUtils.getDrawableId("task", this),getString(R.string.usage_terms), 11);
		drawerItems.add(dr);


		// The bot row is left out on tab 1, matching the help button that updateDrawerGroups hides
		// on that tab.
		if (ThisApplication.sessionData.selectedTabIndex!=1) {
			dr = new DrawerRow(AppUtils.getDrawableId("robot", this), getString(R.string.drawer_bot), 36);
			drawerItems.add(dr);
		}
		dr = new DrawerRow(AppUtils.getDrawableId("gears", this),getString(R.string.drawer_card_settings), 38);
		drawerItems.add(dr);

		// Logout is always the last row.
		dr = new DrawerRow(AppUtils.getDrawableId("log_out", this),getString(R.string.log_out), 13);
		drawerItems.add(dr);



		return drawerItems;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 666 is forwarded to the fragment in the container, which must not be empty. Code
		// 2000 with RESULT_OK reloads the absence list only when exactly that class is showing; a
		// subclass would not match.
		if (requestCode == 666 ) {
			Fragment settings = getSupportFragmentManager().findFragmentById(R.id.container);
			settings.onActivityResult(requestCode, resultCode,
					data);
		}
        if (requestCode==2000) {
			if (resultCode == RESULT_OK) {
				Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
				if (frg.getClass() == AbsenceListFragment.class)
					((AbsenceListFragment) (frg)).reload();
			}
        }
	}

	/**
	 * Called after each login step. isLastCheck closes the drawer and, when the container shows
	 * something other than home, swaps in a new home. logout signs the user out. In every case
	 * that gets past the finishing check, the drawer rows are rebuilt at the end.
	 */
	public void refreshScreen(boolean logout, boolean isLastCheck)
	{
				if (isLastCheck)
					drawerLayout.closeDrawer(android.view.Gravity.LEFT);

				setEnableAutoLogoff(true);
				// The drawer closing and auto-logoff above still happen for a finishing activity;
				// only the screen work below is skipped.
				if (isFinishing()) return;
				if (!ThisApplication.sessionData.landingPage.equals("")) {
					applyPendingAction();
				}
				if (logout) LogoutUser();
					Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
					// Home already showing just reloads its tiles. A non-home screen with
					// isLastCheck false is left as it is. An empty container always gets home.
					if (frg != null) {
						if (frg.getClass() == HomeFragment.class) {
							HomeFragment hm = ((HomeFragment) frg);
							hm.loadTileContent();
							hm.clearState();
						}else if (isLastCheck) {
							HomeFragment HomeFrag = new HomeFragment();
							HomeFrag.context = this;
							replaceFragment(HomeFrag);
							final HomeFragment hm = HomeFrag;
							final Handler handler31 = new Handler();
							// The 200 ms delay lets the queued replace transaction run before the
							// new home loads its tiles.
							handler31.postDelayed(new Runnable() {
								@Override
								public void run() {
									hm.loadTileContent();
									hm.clearState();
								}
							}, 200);
						}
					}else
					{
						HomeFragment HomeFrag = new HomeFragment();
						HomeFrag.context = this;
						replaceFragment(HomeFrag);
						final HomeFragment hm = HomeFrag;
						final Handler handler3 = new Handler();
						handler3.postDelayed(new Runnable() {
							@Override
							public void run() {
								hm.loadTileContent();
								hm.clearState();
							}
						}, 200);
					}
				updateDrawerGroups(false);
	}

	/**
	 * Its flag is passed as the logout argument, and isLastCheck is false, so the drawer stays
	 * open and only a home or empty container is refreshed.
	 */
	@Override
	public void onPinAnmeldungResult(boolean isLastCheck) {
		refreshScreen(isLastCheck,false);
	}

	@Override
	public void onBiometricAnmeldungResult(boolean isLastCheck, boolean canceled) {
		refreshScreen(isLastCheck,false);
	}

	/**
	 * Clears the new-login flag before refreshing; passing true as isLastCheck closes the drawer
	 * and forces home onto the screen.
	 */
	@Override
	public void onResult(boolean isLastCheck) {
		setNewLogin(false);
		refreshScreen(isLastCheck, true);

	}

	/**
	 * Removes each fragment in its own transaction, empties the whole back stack, puts home back,
	 * and starts login after 100 ms so the queued transactions run first.
	 */
	public  void logoutAndRestart()
	{
		for (Fragment frag : getSupportFragmentManager().getFragments()) {
			getSupportFragmentManager().beginTransaction().remove(frag).commit();
		}
		getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		HomeFragment HomeFrag = new HomeFragment();
		HomeFrag.context = this;
		replaceFragment(HomeFrag);
		handleBackNavigation();
		final Handler handler3 = new Handler();
		handler3.postDelayed(new Runnable() {
			@Override
			public void run() {
				StartLogin();
			}
		}, 100);
	}
	/**
	 * Used for landing page "14"; it adds home unless the container already holds a fragment
	 * tagged with HomeFragment's class string.
	 */
	public void showHomeFragment()
	{
		HomeFragment home = new HomeFragment();
		Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
		// An empty container gets home at once; otherwise the class-name tag check keeps home
		// from being added twice.
		if (frg == null || !home.getClass().toString().equals(frg.getTag()))
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_right, R.anim.slide_out_to_left).addToBackStack(null).replace(R.id.container, home, home.getClass().toString()).commit();
	}

	/**
	 * Every change is added to the back stack with slide animations. The tag is the class string,
	 * for example "class app.absence.HomeFragment"; asking for home while that tag is current
	 * commits nothing, and an empty container has tag "" so anything is shown.
	 */
	public void replaceFragment(Fragment fragment) {


		Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
		String tag = "";
		if (frg!=null) tag = frg.getTag();
		// the fragment's class name is its tag, so the same screen is not replaced again
		if (!fragment.getClass().toString().equals(tag))
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_right, R.anim.slide_out_to_left).addToBackStack(null).replace(R.id.container, fragment, fragment.getClass().toString()).commit();
  	}
	// opens the screen requested by the "typ" extra of a push notification
	private void applyPendingAction(){
		// "99" means no connection mode is saved yet: the method returns and keeps landingPage, so
		// a later resume tries again. A non-numeric value throws, is caught below and likewise
		// keeps it. A saved "1", for example, applies server URL mode 1 before the screen opens.
		try {

			SharedPreferences sharedPreferences = getSharedPreferences("randstad.dortavel", MODE_PRIVATE);
			ThisApplication.sessionData.lastTabIndex = Integer.valueOf(sharedPreferences.getString("ConnectionMode", "99"));
			int connectionMode = ThisApplication.sessionData.lastTabIndex;
			if (connectionMode==99) return;
			AppUtils.applyServerUrl(connectionMode, MainActivity.this);

			// Landing page codes are strings from the push "typ" extra; unknown codes open nothing
			// but are still cleared below.
			switch (ThisApplication.sessionData.landingPage)
			{
				case "1":
					NewsListFragment nf = new NewsListFragment();
					nf.context = this;
					replaceFragment(nf);
					break;
				case "2":
					FeedbackFragment fb = new FeedbackFragment();
					fb.context = this;
					replaceFragment(fb);
					break;
				case "3":
					PayslipFragment psf = new PayslipFragment();
					psf.context = this;
					replaceFragment(psf);
					break;
				case "4":
					ChatOverviewFragment c = new ChatOverviewFragment();
					c.context = this;
					replaceFragment(c);
					break;
				case "50":
					ShiftListFragment ab = new ShiftListFragment();
					ab.context = this;
					replaceFragment(ab);
					break;
				case "51":
					OpenShiftsFragment osa = new OpenShiftsFragment();
					osa.context = this;
					replaceFragment(osa);
					break;
				case "52":
					ShiftCalendarFragment sca = new ShiftCalendarFragment();
					sca.context = this;
					replaceFragment(sca);
					break;
				case "14":
					showHomeFragment();
					break;
				case "999":
					// Opens the stored deep link with ACTION_VIEW once and then empties it, so a
					// repeat of "999" opens only the council list.
					if (!ThisApplication.sessionData.deepLink.equals("")){
						Intent intentURI = new Intent(Intent.ACTION_VIEW, Uri.parse(ThisApplication.sessionData.deepLink));
						startActivity(intentURI);
						ThisApplication.sessionData.deepLink="";
					}
					// falls through to the council list
				case "24":
					SeltenixListFragment cl = new SeltenixListFragment();
					cl.context = this;
					replaceFragment(cl);
					break;
				default:
					break;
			}
			// Reached only after a successful switch, so any exception leaves the landing page
			// pending for the next call.
			ThisApplication.sessionData.landingPage="";
		}catch(Exception ex) {

		}
	}

	/**
	 * The accessors below return views and the toggle set in initViews; before initViews runs they
	 * are null.
	 */
	public RelativeLayout getToolbarLayout() {
		return toolbarLayout;
	}

	public FrameLayout getHelpContainer() {
		return helpContainer;
	}

	public ImageButton getMenuButton() {
		return menuButton;
	}

	public FrameLayout getMenuButtonContainer() {
		return menuButtonContainer;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public ExpandableListView getDrawerList() {
		return drawerList;
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}
}
