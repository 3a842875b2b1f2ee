/*
 * Shows a dialog that cannot be cancelled, for entering or editing one booking of the session's
 * current assignment, either a regular entry or a pause. On creation it reads its flags and start
 * date from the arguments or from saved state. loadBuchung then posts an encrypted getBuchungV4
 * request, and onLoadResult builds either ShiftBookingAdapter or TimeEntryAdapter from the reply
 * and binds it to the expandable list. Saving reads the form back from whichever adapter was
 * built, maps it into a cBuchung, serializes it to JSON and posts it to editBuchungV3.
 * onSaveResult reports the outcome, and on success its OK button notifies the host and dismisses.
 */
package dortavel.randstad.com.dortavel;

import json.JsonSerializer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import app.adapters2.ShiftBookingAdapter;
import app.adapters2.TimeEntryAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import java.util.Date;
import java.util.UUID;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EditBuchungRequest;
import dortavel.randstad.com.dortavel.classes.cBuchung;
import dortavel.randstad.com.dortavel.classes.cGetBuchungV4Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuchungDialogFragment extends KupDialogFragment {
	/**
	 * These four flags and initDate are read in onCreateView and written back in
	 * onSaveInstanceState under the same keys; isPause selects type "1" instead of "0" in both the
	 * load request and the saved booking.
	 */
	public boolean isPause = false;
	public String bookingId = "";
	/**
	 * When true, loadBuchung sends an empty booking id instead of bookingId.
	 */
	public boolean isNewBooking = false;
	/**
	 * Chooses which adapter is built and read; onLoadResult can switch it to true from the server
	 * flag but never back to false.
	 */
	public boolean customerHasPauses = false;
	/**
	 * Saved as dd.MM.yyyy and sent to the server as yyyyMMdd.
	 */
	public Date initDate = new Date();

	private ExpandableListView listView;
	/**
	 * Only one of the two adapters is built, in onLoadResult; saveBuchung returns without sending
	 * while the one it needs is still null, for example before the load reply arrives.
	 */
	private ShiftBookingAdapter shiftBookingAdapter;
	private TimeEntryAdapter timeEntryAdapter;

	/**
	 * OK handler of the success dialog: tells the registered host that the dialog is done, then
	 * dismisses; a registered callback must implement BuchungDialogCallback or the cast throws.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent data = new Intent();
			BuchungDialogCallback cb = (BuchungDialogCallback) getCallback();
			if (cb != null) {
				cb.onDismissed();
			}
			dismiss();
		}

	};

	/**
	 * The framework recreates fragments through a public no-argument constructor, which is why the
	 * state comes from arguments and the saved bundle.
	 */
	public BuchungDialogFragment() {
	}

	/**
	 * Copies each form field from the adapter's JSON into a cBuchung, using "" for any missing
	 * key; an empty or missing buchid is replaced by a random UUID so a new booking still carries
	 * an id, and buchtyp comes from isPause, not from the JSON, e.g. isPause true gives "1".
	 */
	private cBuchung buildBuchung(JSONObject obj) {
		cBuchung b = new cBuchung();

		b.buchid = AppUtils.optString(obj, "buchid", "");
		if (b.buchid.length() == 0) {
			b.buchid = UUID.randomUUID().toString();
		}
		if (isPause == true) {
			b.buchtyp = "1";
		}
		else {
			b.buchtyp = "0";
		}
		b.Kommt = AppUtils.optString(obj, "Kommt", "");
		b.Geht = AppUtils.optString(obj, "Geht", "");
		b.Zieldatum = AppUtils.optString(obj, "Zieldatum", "");
		b.Bestellref_id = AppUtils.optString(obj, "Bestellref_id", "");
		b.Bestellref_nummer = AppUtils.optString(obj, "Bestellref_nummer", "");
		b.Bestellref_text = AppUtils.optString(obj, "Bestellref_text", "");
		b.Schichtcode_id = AppUtils.optString(obj, "Schichtcode_id", "");
		b.Schichtcode_name = AppUtils.optString(obj, "Schichtcode_name", "");
		b.Bereich_id = AppUtils.optString(obj, "Bereich_id", "");
		b.Bereich_text = AppUtils.optString(obj, "Bereich_text", "");
		// All eight pause slots are copied whether the form filled them or not; absent ones become
		// empty strings.
		b.Pause1Start = AppUtils.optString(obj, "Pause1Start", "");
		b.Pause1Dauer = AppUtils.optString(obj, "Pause1Dauer", "");
		b.Pause2Start = AppUtils.optString(obj, "Pause2Start", "");
		b.Pause2Dauer = AppUtils.optString(obj, "Pause2Dauer", "");
		b.Pause3Start = AppUtils.optString(obj, "Pause3Start", "");
		b.Pause3Dauer = AppUtils.optString(obj, "Pause3Dauer", "");
		b.Pause4Start = AppUtils.optString(obj, "Pause4Start", "");
		b.Pause4Dauer = AppUtils.optString(obj, "Pause4Dauer", "");
		b.Pause5Start = AppUtils.optString(obj, "Pause5Start", "");
		b.Pause5Dauer = AppUtils.optString(obj, "Pause5Dauer", "");
		b.Pause6Start = AppUtils.optString(obj, "Pause6Start", "");
		b.Pause6Dauer = AppUtils.optString(obj, "Pause6Dauer", "");
		b.Pause7Start = AppUtils.optString(obj, "Pause7Start", "");
		b.Pause7Dauer = AppUtils.optString(obj, "Pause7Dauer", "");
		b.Pause8Start = AppUtils.optString(obj, "Pause8Start", "");
		b.Pause8Dauer = AppUtils.optString(obj, "Pause8Dauer", "");

		return b;
	}

  /**
   * The first button closes without saving; the second gets the save icon and starts saveBuchung.
   */
  private void setActionbar(View layout) {
    ImageButton btnAbbrechen = (ImageButton) layout.findViewById(R.id.actionbar_button_1);
    ImageButton btnSpeichern = (ImageButton) layout.findViewById(R.id.actionbar_button_2);

    btnSpeichern.setImageResource(AppUtils.getDrawableId("savedata_pt_40", mContext));

    btnAbbrechen.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    btnSpeichern.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSaveClicked();
      }
    });
  }
	private void onSaveClicked() {
		saveBuchung();
	}
	
	private void saveBuchung() {
		ThisApplication app = (ThisApplication) mContext.getApplicationContext();

		// In demo mode nothing is sent and only an alert is shown.
		if (ThisApplication.sessionData.demoMode == 1) {
			AppUtils.showAlert(mContext, getString(R.string.demoModusBuchungMeldung3), mContext.getString(R.string.achtungTitel), getString(R.string.okButton), 0, true);
			return;
		}

		// collect data for request
		JSONObject obj = null;

		// Reads from the adapter that matches the same flag onLoadResult used when it built one.
		if (customerHasPauses == true) {
			if (shiftBookingAdapter == null)
				return;
			obj = shiftBookingAdapter.getData();
		}
		else {
			if (timeEntryAdapter == null)
				return;
			obj = timeEntryAdapter.getData();
		}

		cBuchung b = buildBuchung(obj);

		String json = new JsonSerializer().toJson(b);

		// build & send request
		showProgressDialog();

		// The booking JSON travels as a single string field next to the session token and
		// assignment id; buildEncryptedParams turns the whole request into the form body.
		EditBuchungRequest rs = new EditBuchungRequest(mContext);
		rs.SessionID = ThisApplication.sessionData.getToken();
		rs.EinsatzID = ThisApplication.sessionData.einsatzId;
		rs.Data = json;

		String erg = SessionUtils.buildEncryptedParams(mContext, rs);

		ReadyCallback saveCallback = new ReadyCallback() {
			@Override
			public void readyCallback(DefaultResponseObj obj)
			{
				dismissProgressDialog();
				// Code -1 is handled here and never reaches onSaveResult; if the fragment was
				// detached while waiting, the alert is skipped because getString needs an attached
				// fragment.
				if (obj.Code == -1)
				{
					if (!isAdded()) {
						return;
					}
					AppUtils.showAlert(mContext, obj.ErrorText, getString(R.string.fehlerTitelEintragBuchung), getString(R.string.okButton), 0, true);
				}
				else
				{
					onSaveResult(obj);
				}
			}
		};

		SessionUtils.postForm(mContext, "/Api/WebClient/editBuchungV3?",
						erg, saveCallback);

	}

	/**
	 * Implemented by the host; called from dialogClickListener just before the dialog dismisses
	 * itself.
	 */
	public interface BuchungDialogCallback {
		public void onDismissed();
	}

	@Override
	public void onActivityCreated(Bundle bundle){
		super.onActivityCreated(bundle);
	}

	/**
	 * Keys match those read in onCreateView, so a recreated dialog loads the same booking, type
	 * and day.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("bistNeueBuchung", isNewBooking);
		outState.putString("BuchungsID", bookingId);
		outState.putBoolean("bIsGestochenePause", isPause);
		outState.putBoolean("bKundeHatGestochenePausen", customerHasPauses);
		outState.putString("sInitDate", AppUtils.formatDate(initDate, "dd.MM.yyyy"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_buchung, container, false);

		// Back press and outside touches do not close it; only the action bar buttons or the
		// success dialog do.
		setCancelable(false);

    setActionbar(rootView);

		// A fresh start reads the arguments, a recreation reads the saved bundle; missing
		// arguments are a hard error.
		if (savedInstanceState == null) {
			// Extract variables
			Bundle bundle = getArguments();
			if (bundle == null) {
				throw new IllegalArgumentException("Bundle args required");
			}

			// Anything thrown here is swallowed: fields assigned before the failure keep their new
			// values and later ones keep their defaults, so initDate stays the creation time.
			try {
				isNewBooking = bundle.getBoolean("bistNeueBuchung", false);
				bookingId = bundle.getString("BuchungsID");
				isPause = bundle.getBoolean("bIsGestochenePause", false);
				customerHasPauses = bundle.getBoolean("bKundeHatGestochenePausen", false);

				// convert string to date
				String date = bundle.getString("sInitDate");
				initDate = AppUtils.parseDate(date, "dd.MM.yyyy");

			} catch (Exception ex) {
				// keep the values read so far
			}

		} else {

			try {
				isNewBooking = savedInstanceState.getBoolean("bistNeueBuchung", false);
				bookingId = savedInstanceState.getString("BuchungsID");
				isPause = savedInstanceState.getBoolean("bIsGestochenePause", false);
				customerHasPauses = savedInstanceState.getBoolean("bKundeHatGestochenePausen", false);

				// convert string to date
				String date = savedInstanceState.getString("sInitDate");
				initDate = AppUtils.parseDate(date, "dd.MM.yyyy");

			} catch (Exception ex) {
				// keep the values read so far
			}
		}

		// load data
		loadBuchung();
		
		// onLoadResult binds the adapter to this view, so it must be set before the load reply is
		// handled.
		listView = (ExpandableListView) rootView.findViewById(R.id.simpleExpandableListView);
		
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Maps the save reply to feedback: 0 shows a pause or entry confirmation whose OK runs
	 * dialogClickListener, -1 shows a fixed connection message, and 503 and every other code show
	 * the server's ErrorText.
	 */
	public void onSaveResult(DefaultResponseObj obj) {
		switch (obj.Code) {
			case -1:
				// remote or connection error
				AppUtils.showAlert(mContext,
								"Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
								getString(R.string.fehlerTitelEintragBuchung),
								getString(R.string.okButton), 0, true);
				break;

			case 0:
				// Ok, this is what we want
				if (isPause == true) {
					AppUtils.showDialog(mContext, mContext.getString(R.string.pauseEingetragen),
						getString(R.string.hinweisTitel), getString(R.string.okButton), "", 0, false,
						dialogClickListener, null);
				}
				else {
					AppUtils.showDialog(mContext, mContext.getString(R.string.kommtgehtEintragen),
						getString(R.string.hinweisTitel), getString(R.string.okButton), "", 0, false,
						dialogClickListener, null);
				}

				break;

			case 503:
				AppUtils.showAlert(mContext, obj.ErrorText,
								getString(R.string.fehlerTitelEintragBuchung),
								getString(R.string.okButton), 0, true);
				break;

			default:
				// some error with message
				AppUtils.showAlert(mContext,
								obj.ErrorText,
								getString(R.string.fehlerTitelEintragBuchung),
								getString(R.string.okButton), 0, true);
		}
	}

	/**
	 * On code 0 the server flag KundeHatGestochenePausen equal to "1" in any case switches to the
	 * shift adapter; Buchung, ListSC and ListRef must all be present, otherwise the JSONException
	 * ends the block with no adapter bound and saving stays a no-op.
	 */
	public void onLoadResult(DefaultResponseObj obj) {
		JSONObject innerObj;

		switch (obj.Code) {
			case -1:
				// remote or connection error
				AppUtils.showAlert(mContext,
								"Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
								getString(R.string.fehlerTitelEintragBuchung),
								getString(R.string.okButton), 0, true);
				break;

			case 0:
				innerObj= obj.Obj;

				// check if customer has pauses
				try {
					String flagHasPauses = AppUtils.optString(innerObj, "KundeHatGestochenePausen", "");
					if (flagHasPauses.equalsIgnoreCase("1")) {
						customerHasPauses = true;
					}

					JSONObject rootBookingObj = innerObj.getJSONObject("Buchung");
					JSONArray rootShiftObj = innerObj.getJSONArray("ListSC");
					JSONArray rootOrderObj = innerObj.getJSONArray("ListRef");

					// Both switches default to "0" when absent and are parsed to integers before
					// being handed to the adapter.
					String sEnableShift = AppUtils.optString(innerObj, "EnableSchicht", "0");
					String sEnableOrderslip = AppUtils.optString(innerObj, "EnableBestellRef", "0");

					Integer iEnableShift = Integer.valueOf(sEnableShift);
					Integer iEnableOrderslip = Integer.valueOf(sEnableOrderslip);

					if (customerHasPauses == true) {
						shiftBookingAdapter = new ShiftBookingAdapter(mContext, isPause);
						shiftBookingAdapter.setSourceData(rootBookingObj, rootShiftObj, rootOrderObj, iEnableShift, iEnableOrderslip);
						// ensure correct data
						shiftBookingAdapter.notifyDataSetChanged();
						shiftBookingAdapter.setInflater((LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ));
						listView.setAdapter(shiftBookingAdapter);
						// Opens the first group right away after binding.
						listView.expandGroup(0);
					}
					else {
						timeEntryAdapter = new TimeEntryAdapter(mContext);
						timeEntryAdapter.setFormData(rootBookingObj, rootShiftObj, rootOrderObj, iEnableShift, iEnableOrderslip);
						// ensure correct data
						timeEntryAdapter.notifyDataSetChanged();
						timeEntryAdapter.setInflater((LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ));
						listView.setAdapter(timeEntryAdapter);
						listView.expandGroup(0);
					}

				} catch (JSONException e) {
					// something has gone wrong while decoding
				}

				break;
			default:
				// some error with message
					AppUtils.showAlert(mContext,
									obj.ErrorText, getString(R.string.fehlerTitelEintragBuchung),
									getString(R.string.okButton), 0, true);
		}
	}

    /**
     * Requests the booking to edit, or a blank one when isNewBooking sends an empty id;
     * ZeitPaarTyp is "1" for a pause and "0" otherwise, and the start day goes out as yyyyMMdd.
     */
    public void loadBuchung() {
		showProgressDialog();

		ThisApplication app = (ThisApplication) mContext.getApplicationContext();

		String sPauseTyp = "0";
		if (isPause == true) {
			sPauseTyp = "1";
		}

		String sBuchId = bookingId;
		if (isNewBooking == true) {
			sBuchId = "";
		}

		// build & send request
		cGetBuchungV4Request rs = new cGetBuchungV4Request(mContext);
		rs.SessionID = ThisApplication.sessionData.getToken();
		rs.EinsatzID = ThisApplication.sessionData.einsatzId;
		rs.BuchungsID = sBuchId;
		rs.ZeitPaarTyp = sPauseTyp;
		rs.IniDate = AppUtils.formatDate(initDate, "yyyyMMdd");

		String erg = SessionUtils.buildEncryptedParams(mContext,rs);

		ReadyCallback loadCallback = new ReadyCallback() {
			@Override
			public void readyCallback(DefaultResponseObj obj) {
				dismissProgressDialog();
				// As in saveBuchung, a detached fragment skips the error alert; all other codes go
				// to onLoadResult.
				if (obj.Code == -1) {
					if (!isAdded()) {
						return;
					}
					AppUtils.showAlert(mContext, obj.ErrorText, getString(R.string.fehlerTitelEintragBuchung),
									getString(R.string.okButton), 0, true);
				} else {
					onLoadResult(obj);
				}
			}
		};

		SessionUtils.postForm(mContext, "/Api/WebClient/getBuchungV4?",
						erg, loadCallback);
	}
}
