/*
 * A dialog the user cannot cancel, which fetches a survey by id when its view is created and then
 * wires its two buttons to report the user's choice back to the server. onCreateView reads the
 * survey id and calls loadSurvey. That method either restarts the app when the login cannot be
 * restored or posts an encrypted getSurveyByID request. onSurveyLoaded stores the returned state,
 * id and URL in fields that the button listeners read later. setSurveyState posts the chosen
 * state, and handleStateResult then either opens WebDialogFragment on the stored URL (state 1) or
 * closes this dialog. When the web dialog reports dismissal through DismissCallback, this dialog
 * closes too.
 */
package survey.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.callbacks.ReadyCallback;

import app.util.SessionUtils;
import app.util.AppUtils;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetSurveyByID;
import dortavel.randstad.com.dortavel.classes.cSetSurveyStateRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.R;

public class SurveyDialogFragment extends KupDialogFragment implements WebDialogFragment.DismissCallback {

  UIRSPTButton confirmButton;
  UIRSPTButton declineButton;

  /**
   * Filled from the loaded survey object, so tpId and tpUrl hold real values only after a
   * successful load.
   */
  int surveyState;
  int gwState;
  int tpLater;
  String tpId;
  String tpUrl;

  /**
   * The buttons have no listeners until this runs. A nonzero Code makes both buttons simply close
   * the dialog and shows the server's error text.
   */
  private void onSurveyLoaded(DefaultResponseObj responseObj) {
    if (responseObj.Code != 0) {
      confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      declineButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      AppUtils.showAlert(mContext, responseObj.ErrorText, getString(R.string.alert_title_notice), getString(R.string.button_ok), 0, true);
    }
    else {
      // Missing keys fall back to 0 or the empty string, so a survey without a state counts as
      // state 0 and confirming then does nothing.
      surveyState = AppUtils.optInt(responseObj.Obj, "state", 0);
      gwState = AppUtils.optInt(responseObj.Obj, "gwstate", 0);
      tpLater = AppUtils.optInt(responseObj.Obj, "tp_later", 0);

      tpId = AppUtils.optString(responseObj.Obj, "tp_id", "");
      tpUrl = AppUtils.optString(responseObj.Obj, "tp_url", "");

      confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Confirm acts only when the survey state is 1; for any other state the tap is ignored
          // and the dialog stays open.
          if (surveyState == 1) {
            final ThisApplication TA = (ThisApplication) mContext.getApplicationContext();
            // pendingSurvey is cleared before the request is sent, so the session stops reporting
            // this survey even if the request later fails.
            TA.sessionData.pendingSurvey = "";

            setSurveyState(1, tpId);
          }
        }
      });
      declineButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final ThisApplication TA = (ThisApplication) mContext.getApplicationContext();
          TA.sessionData.pendingSurvey = "";
          // Declining always reports state 3, whatever state the survey was loaded with.
          setSurveyState(3, tpId);
        }
      });

    }
  }

  /**
   * If the stored login cannot be restored, the user is told the session restarts, and tapping OK
   * relaunches the app process; if the relaunch throws, the process exits instead.
   */
  private void loadSurvey(String sSurveyID) {
    if (!SessionUtils.restoreLogin(mContext)) {
      AppUtils.showDialog(mContext, mContext.getString(R.string.session_restart_message), getString(R.string.alert_title_notice), getString(R.string.button_ok), "", 0, false, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

          try {
            ProcessPhoenix.triggerRebirth(SurveyDialogFragment.this.getActivity());
          } catch (Exception e) {
            System.exit(0);
          }
        }
      }, null);
    }
    else {
      // The progress dialog stays up until the callback below runs.
      showProgressDialog();

      final ThisApplication TA = (ThisApplication) mContext.getApplicationContext();

      cGetSurveyByID getSurveyByID = new cGetSurveyByID(mContext);
      getSurveyByID.SessionID = TA.sessionData.getToken();
      getSurveyByID.SurveyID = sSurveyID;
      String sPostData = SessionUtils.buildEncryptedParams(mContext, getSurveyByID);

      ReadyCallback readyCallback = new ReadyCallback() {
        @Override
        public void readyCallback(final DefaultResponseObj responseObj) {
          dismissProgressDialog();
          // Only Code -1 is alerted here, and only while the fragment is still attached, because
          // getString needs it. Every other code goes to onSurveyLoaded, which checks for nonzero
          // itself.
          if (responseObj.Code == -1) {
            if (!isAdded()) {
              return;
            }
            AppUtils.showAlert(mContext, responseObj.ErrorText, getString(R.string.alert_title_notice), getString(R.string.button_ok), 0, true);
          } else {
            onSurveyLoaded(responseObj);
          }
        }
      };
      SessionUtils.postForm(mContext, "/Api/WebClient/getSurveyByID?", sPostData, readyCallback);
    }
  }

  /**
   * A nonzero Code leaves this dialog open behind an alert, so the user can tap again.
   */
  private void handleStateResult(DefaultResponseObj responseObj, int state) {
    if (responseObj.Code != 0) {
      AppUtils.showAlert(mContext, responseObj.ErrorText, getString(R.string.alert_title_notice), getString(R.string.button_ok), 0, true);
    }
    else {
      if (state == 1) { // state 1 opens the survey page in a web dialog
        WebDialogFragment dlg = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sUrl", tpUrl);
        dlg.setArguments(bundle);
        // The web dialog is shown full screen and cannot be cancelled, so it closes only through
        // its own close paths, which call back onDismissed here.
        dlg.setStyle(0, R.style.KupFullScreenDialog);
        dlg.setCancelable(false);
        dlg.setTargetFragment(this, 0);
        dlg.show(getFragmentManager(), "");
      }
      else{
        dismiss();
      }
    }
  }

  @Override
  public void onDismissed() {
    dismiss();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_survey, container, false);
    setCancelable(false);

    confirmButton = (UIRSPTButton) v.findViewById(R.id.survey_confirm);
    declineButton = (UIRSPTButton) v.findViewById(R.id.survey_decline);

    final ThisApplication TA = (ThisApplication) mContext.getApplicationContext();
    String sSurveyID = "";

    // On first creation the arguments must exist. After recreation a saved id takes precedence and
    // the argument is the fallback, and any failure leaves the id empty.
    if (savedInstanceState == null) {
      Bundle args = getArguments();
      if (args == null) {
        throw new IllegalArgumentException("Bundle args required");
      }
      try {
        sSurveyID = args.getString("sSurveyID", "");
      } catch (Exception e) {
        // keep the empty survey id
      }
    } else {
      try {
        sSurveyID = savedInstanceState.getString("sSurveyID", getArguments().getString("sSurveyID", ""));
      } catch (Exception e) {
        // keep the empty survey id
      }
    }

    // The load runs every time the view is created, including after recreation.
    loadSurvey(sSurveyID);
    return v;
  }

  /**
   * Posts nState as a string (3 is sent as "3") for survey srvid. nState is final so the callback
   * can pass it on to handleStateResult.
   */
  public void setSurveyState(final int nState, String srvid) {
    showProgressDialog();

    final ThisApplication TA = (ThisApplication) mContext.getApplicationContext();

    cSetSurveyStateRequest setSurveyState = new cSetSurveyStateRequest(mContext);
    setSurveyState.SessionID = TA.sessionData.getToken();
    setSurveyState.srvid = srvid;
    setSurveyState.state = String.valueOf(nState);
    String sPostData = SessionUtils.buildEncryptedParams(mContext, setSurveyState);

    ReadyCallback readyCallback = new ReadyCallback() {
      @Override
      public void readyCallback(final DefaultResponseObj responseObj) {
        dismissProgressDialog();
        // As in loadSurvey, only Code -1 is alerted here; handleStateResult alerts any other
        // nonzero code.
        if (responseObj.Code == -1) {
          if (!isAdded()) {
            return;
          }
          AppUtils.showAlert(mContext, responseObj.ErrorText, getString(R.string.alert_title_notice), getString(R.string.button_ok), 0, true);
        } else {
          handleStateResult(responseObj, nState);
        }
      }
    };
    SessionUtils.postForm(mContext, "/Api/WebClient/setSurveyState?", sPostData, readyCallback);
  }

}
