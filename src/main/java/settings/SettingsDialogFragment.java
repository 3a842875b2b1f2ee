/*
 * Shows a settings dialog whose rows depend on the stored login state, and opens a child dialog
 * for each row. refreshSettingsList builds the rows with numeric ids, and onSettingClicked maps
 * those ids to the show and confirm methods. Each child dialog gets this fragment as its target.
 * Every result callback here, and both confirm actions, rebuild the list so the login row follows
 * changes to the stored login data. The list can only be built after onCreateView has assigned
 * settingsList.
 */
package settings;

import app.adapters2.SettingsAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import app.util.AppUtils;
import app.util.PreferenceStore;
import app.util.SessionUtils;

import app.language.LanguageSelectionDialog;
import app.passwordreset.PasswordChangeDialog;
import app.pin.BiometricLoginDialog;
import app.pin.BiometricLoginDialog2;
import app.pin.PinEntryDialog;

import terms.ui.UsageTermsDialog;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.SettingsRow;
import dortavel.randstad.com.dortavel.classes.SpracheAuswahlItem;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

public class SettingsDialogFragment extends KupDialogFragment implements SettingsAdapter.SettingClickListener, BiometricLoginDialog.BiometricLoginListener, PinEntryDialog.PinResultListener, LanguageSelectionDialog.LanguageSelectedListener, PasswordChangeDialog.Callback {
    /**
     * Assigned in onCreateView; refreshSettingsList replaces its adapter on every rebuild.
     */
    ListView settingsList;
    SettingsAdapter settingsAdapter;


    private void showChoiceDialog() {
        LanguageSelectionDialog dialogFragment = new LanguageSelectionDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
        dialogFragment.setCancelable(false);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getParentFragmentManager(), "");

    }

    private void showPromptDialog() {
        PinEntryDialog dialogFragment = new PinEntryDialog();
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
        dialogFragment.setCancelable(false);
        // This dialog and the one in showSimpleDialog are shown through the activity's support
        // fragment manager, unlike the others, while still targeting this fragment.
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");

    }




    private void refreshSettingsList() {

        ArrayList<SettingsRow> rows = new ArrayList<SettingsRow>();

        // the row ids are dispatched in onSettingClicked
        switch (SessionUtils.getLoginState(mContext))
        {
            case 1:
            case 3:
            {
                rows.add(new SettingsRow(mContext.getString(R.string.text_abmelden_biometrie), 0));
                break;
            }

            case 2:
            {
                rows.add(new SettingsRow(mContext.getString(R.string.text_abmelden_simple), 1));
                break;
            }

            case 0:
            {
                // With biometrics available, row 3 opens BiometricLoginDialog2; otherwise row 2
                // opens PinEntryDialog.
                if (SessionUtils.isBiometricAvailable(this.getActivity()))
                {
                    rows.add(new SettingsRow(mContext.getString(R.string.text_biometrische_anmeldung), 3));
                }
                else
                {
                    rows.add(new SettingsRow(mContext.getString(R.string.text_anmelden_simple), 2));
                }
                break;
            }
        }

        // The password, language and usage terms rows are added for every state, always after the
        // login row.
        rows.add(new SettingsRow(mContext.getString(R.string.text_passwordreset_manual), 10));
        rows.add(new SettingsRow(mContext.getString(R.string.text_settings_language), 20));
        rows.add(new SettingsRow(mContext.getString(R.string.text_usage_terms_header), 30));

        // A new adapter is created and attached on each call instead of updating the rows of the
        // old one.
        settingsAdapter = new SettingsAdapter(mContext, this);
        settingsAdapter.setSettings(rows);
        settingsList.setAdapter(settingsAdapter);
        settingsAdapter.notifyDataSetChanged();
    }



    private void showInfoDialog() {
        UsageTermsDialog dialogFragment = new UsageTermsDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
        dialogFragment.setCancelable(false);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getParentFragmentManager(), "");

    }


    private void confirmResetSettings() {
        AppUtils.showDialog(mContext,
                mContext.getString(R.string.message_text_clear_datastore),
                getString(R.string.title_reset_data),
                getString(R.string.button_text_cancel),
                getString(R.string.button_text_back),
                0,
                true,

                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick (DialogInterface dialog,int which)
                            {
                                // The first listener calls clearBioEv2, clearBioEv3 and
                                // clearSessionId and then rebuilds the list; the second listener
                                // does nothing.
                                SessionUtils.clearBioEv2(mContext);
                                SessionUtils.clearBioEv3(mContext);
                                SessionUtils.clearSessionId(mContext);
                                refreshSettingsList();
                            }

                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick (DialogInterface dialog,int which)
                            {
                            }
                        });

    }


    private void confirmBiometricReset() {
        AppUtils.showDialog(mContext,
                mContext.getString(R.string.message_text_clear_biometric_datastore),
                getString(R.string.title_reset_data),
                getString(R.string.button_text_cancel),
                getString(R.string.button_text_back),
                0,
                true,

                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick (DialogInterface dialog,int which)
                    {
                        // Same pattern as confirmResetSettings, but the first listener clears the
                        // pin id and the session id.
                        SessionUtils.clearPinId(mContext);
                        SessionUtils.clearSessionId(mContext);
                        refreshSettingsList();
                    }

                },
                new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog,int which)
                    {
                    }
                });

    }

    private void showManualChangeDialog() {
        PasswordChangeDialog dialogFragment = new PasswordChangeDialog();

        Bundle b = new Bundle();
        b.putBoolean("bisManualChange", true);
        dialogFragment.setArguments(b);

        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
        dialogFragment.setCancelable(false);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getParentFragmentManager(), "");

    }
    private void showSimpleDialog() {
        BiometricLoginDialog2 dialogFragment = new BiometricLoginDialog2();

        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setCancelable(false);
        // isLoggedIn is set directly on the dialog before show, so it is already in place when the
        // dialog starts.
        dialogFragment.isLoggedIn = false;
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");

    }
    @Override
    public void onSettingClicked(int settingId) {

        // These ids match the ones set in refreshSettingsList; an id without a case is ignored.
        switch (settingId) {
            case 2:
            { showPromptDialog(); break; }
            case 30:
            { showInfoDialog(); break; }
            case 0:
            { confirmResetSettings(); break; }
            case 3:
            { showSimpleDialog(); break; }
            case 20:
            { showChoiceDialog(); break; }
            case 10:
            { showManualChangeDialog(); break;}

            case 1:
            { confirmBiometricReset(); break;}
        }
    }

    /**
     * Like onPinResult and onBiometricAnmeldungResult, this ignores its argument and just rebuilds
     * the list.
     */
    @Override
    public void onResult(boolean flag) {
        refreshSettingsList();
    }


    @Override
    public void onLanguageSelected(SpracheAuswahlItem sa) {

        // A null selection skips the locale change but still rebuilds the list.
        if (sa != null){

            ThisApplication global = (ThisApplication) mContext.getApplicationContext();
            // The culture code is stored first and then read back from PreferenceStore to build
            // the Locale, so the locale follows whatever the store holds.
            PreferenceStore.setCultureCode(mContext, sa.getCultureCode());
            Locale myLocale = Locale.forLanguageTag(PreferenceStore.getCultureCode(mContext));
            // The cast and updateLocale sit in a try block that swallows any exception, including
            // the case where the host is not a KupBaseAppCompatActivity.
            try
            {	((KupBaseAppCompatActivity)getActivity()).updateLocale(myLocale);
            } catch (Exception ex) {}
        }
        refreshSettingsList();

    }

    @Override
    public void onPinResult(boolean result) {
        refreshSettingsList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }




    @Override
    public void onBiometricAnmeldungResult(boolean result, boolean confirmed) {
        refreshSettingsList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);

        settingsList = (ListView)view.findViewById(R.id.settings_list);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // This is the first build of the rows, and it must follow the settingsList lookup above.
        refreshSettingsList();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // mContext is filled from the activity when null, before super.onResume runs.
        if (mContext == null) { mContext = getActivity(); }
        super.onResume();
    }
}
