/*
 * Lets the user choose how to log in, offering biometric login when SessionUtils reports it
 * available and PIN entry otherwise, with only one of the two buttons visible. The chosen dialog
 * is shown with this fragment as its target and this fragment then dismisses itself; the two
 * result callbacks dismiss it only on success.
 */
package app.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class LoginMethodDialog extends KupDialogFragment implements BiometricLoginDialog.BiometricLoginListener, PinEntryDialog.PinResultListener {
    private TextView titleText;
    
    private UIRSPTButton biometricLoginButton;
    private UIRSPTButton passwordLoginButton;
    
    private UIRSPTButton closeButton;
    
    /**
     * Dismisses only when the flag is true; a false result leaves the dialog as it is.
     */
    private void dismissIf(boolean bFinish){
    	if(bFinish == true){
    		dismiss();
    	}
    }
    
	@Override
	public void onPinResult(boolean success) {
		dismissIf(success);
	}

	/**
	 * Only success matters here: cancelPressed is ignored, so a cancel does not dismiss this
	 * dialog.
	 */
	@Override
	public void onBiometricAnmeldungResult(boolean cancelPressed, boolean success) {
		dismissIf(success);		
	}

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        View rootView = inflater.inflate(
                R.layout.dialog_login_method_selection, container, false);

        ThisApplication app = (ThisApplication)mContext.getApplicationContext();

        titleText = (TextView)rootView.findViewById(R.id.dialog_login_method_selection_title);
       	passwordLoginButton = (UIRSPTButton)rootView.findViewById(R.id.pw_button);
       	biometricLoginButton = (UIRSPTButton)rootView.findViewById(R.id.fp_button);
       	
       	closeButton = (UIRSPTButton)rootView.findViewById(R.id.dialog_abort);

        ImageView biometryIcon = (ImageView)rootView.findViewById(R.id.bio_icon);
        biometryIcon.setImageResource(AppUtils.getDrawableId("bio", mContext));

       	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
       	// The availability check runs once when the view is built, so the choice does not change
       	// while the dialog is open.
       	if(SessionUtils.isBiometricAvailable(mContext) == true) {
       		titleText.setText(mContext.getString(R.string.string_bio_login_title));
       		
       		passwordLoginButton.setVisibility(View.GONE);
       		biometricLoginButton.setVisibility(View.VISIBLE);
       		
       		biometricLoginButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					BiometricLoginDialog2 fragment = new BiometricLoginDialog2();
	    	        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.RSP_Dialog);
	    	        fragment.setCancelable(false);
                    // Not logged in, so the biometric dialog's logout button acts as a plain abort
                    // rather than offering to delete the stored login.
                    fragment.isLoggedIn = false;
	    	        fragment.setTargetFragment(LoginMethodDialog.this, 0);
	    	        fragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "");
	    	        
	    	        // This dialog closes as soon as the biometric dialog is shown, so only one
	    	        // login dialog is on screen.
	    	        dismiss();
				}
			});
       	} else {
       		titleText.setText(mContext.getString(R.string.string_pin_login_title));
        	
       		passwordLoginButton.setVisibility(View.VISIBLE);
       		biometricLoginButton.setVisibility(View.GONE);
       		
       		passwordLoginButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					PinEntryDialog fragment = new PinEntryDialog();
	    	        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.RSP_Dialog);
	    	        fragment.setCancelable(false);
	    	        fragment.setTargetFragment(LoginMethodDialog.this, 0);
	    	        fragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "");
	    	        		        
	    	        // As on the biometric path, the method dialog closes once the PIN entry dialog
	    	        // has been shown.
	    	        dismiss();
				}
			});
       	}

        return rootView;
    }
}
