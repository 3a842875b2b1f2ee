/*
 * Edits the user's pelneFen record: whether it applies, a grade, and a comma-separated set of
 * marks. onCreateView wires the toggle group, two read-only inputs that open pickers, a save
 * button and a region contact line. It then calls loadPelneFen, which posts to getPelneFen and
 * fills the fields and both option lists from the response. Picker results and toggle changes
 * update the pelneFen, grade and merkzeichen fields and then call updateToggleViews, which puts
 * them back into the views. savePelneFen checks the grade and posts to setPelneFen; after success
 * the ResultCallback runs and the dialog closes, with a confirmation first only when bShowInfo is
 * set.
 */
package app.pelnefen;

import json.JsonSerializer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import app.picker.InputType;

import app.util.AppUtils;
import app.util.SessionUtils;

import app.callbacks.ReadyCallback;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGeneralSessionRequest;
import dortavel.randstad.com.dortavel.classes.csetPelneFen;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.StringPicker;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.StringPickerV2;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelneFenDialog extends KupDialogFragment implements StringPicker.StringPickCallback, StringPickerV2.StringPickCallback{
    /**
     * onPelneFenSaved calls onFinished on a successful save, just before this dialog dismisses
     * itself.
     */
    public interface ResultCallback{
        public void onFinished();
    }

    private MaterialButtonToggleGroup toggleGroup;
    private UIRSPTInput gradInput;
    private UIRSPTInput merkmaleInput;
    private UIRSPTButton saveButton;
    private TextView regionText;
    private TextView emailText;

    /**
     * Decides in onPelneFenSaved whether a confirmation comes before the callback. onCreateView
     * reads it from the bShowInfo argument or from saved state.
     */
    boolean showInfo = false;

    /**
     * Holds "1" or "0". It is set by the load, the pickers, the toggle listener and savePelneFen,
     * and updateToggleViews maps it to a toggle button.
     */
    String pelneFen = "0";//1 = behindert
    /**
     * grade holds the Value of the picked grade entry, and merkzeichen holds picked mark Values
     * joined by commas, e.g. "A,B". updateToggleViews clears both whenever pelneFen is not "1".
     */
    String grade = "";
    String merkzeichen = "";

    /**
     * Option lists from the getPelneFen response. They start empty, so a picker opened before a
     * successful load lists nothing.
     */
    JSONArray gradeList = new JSONArray();
    JSONArray merkmaleList = new JSONArray();

    private String getRegionName(){
        ThisApplication Appl = (ThisApplication) mContext.getApplicationContext();
        String str = "";
        // Matching ignores case through toLowerCase. Any region other than nord, ost or süd
        // returns an empty string.
        switch (ThisApplication.sessionData.region.toLowerCase()){
            case "nord":
                str = getString(R.string.nord);
                break;
            case "ost":
                str = getString(R.string.ost);
                break;
            case "süd":
                str = getString(R.string.sueden);
                break;
        }
        return str;
    }

    private String getRegionEmail(){
        ThisApplication Appl = (ThisApplication) mContext.getApplicationContext();
        String str = "";
        // Uses the same matching as getRegionName. The result also builds the mailto address, so
        // an unknown region gives an empty address.
        switch (ThisApplication.sessionData.region.toLowerCase()){
            case "nord":
                str = getString(R.string.nord_geschaeftsstelle);
                break;
            case "ost":
                str = getString(R.string.ost_geschaeftsstelle);
                break;
            case "süd":
                str = getString(R.string.sueden_geschaeftsstelle);
                break;
        }
        return str;
    }

    /**
     * Behinderungsstatus wurde geladen
     */
    private void onPelneFenLoaded(DefaultResponseObj response){
        if(!isAdded()){
            return;
        }

        if(response.Code!=0){
            AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.app_name), getString(R.string.some_error), 0, true);
            return;
        }
        JSONObject obj = response.Obj;
        // The third arguments are the fallbacks passed for absent keys. Grad falls back to "0",
        // but updateToggleViews clears grade and marks unless isBeh is "1".
        pelneFen = AppUtils.optString(obj, "isBeh", "0");
        grade = AppUtils.optString(obj, "Grad", "0");
        merkzeichen = AppUtils.optString(obj, "Merkzeichen", "0");

        // Both arrays are read in one try. If ListGrade is absent, getJSONArray throws before
        // ListMerkmale is read, and both lists keep their previous contents.
        try{
            gradeList = obj.getJSONArray("ListGrade");
            merkmaleList = obj.getJSONArray("ListMerkmale");
        }catch (JSONException e1){
        }

        updateToggleViews();
    }

    /**
     * Behinderungsstatus wurde gespeichert
     */
    private void onPelneFenSaved(DefaultResponseObj response){
        if(!isAdded()){
            return;
        }

        if(response.Code!=0){
            AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.app_name), getString(R.string.some_error), 0, true);
        }else{
            // Without bShowInfo the callback runs and the dialog closes at once, leaving any
            // message to the caller. With it, both wait for OK on the confirmation.
            if(!showInfo){
                // callback und BehindDialog schließen
                ResultCallback callback = (ResultCallback)getCallback();
                // With no callback available, the dialog still closes.
                if(callback!=null){
                    callback.onFinished();
                }
                PelneFenDialog.this.dismiss();
            }else{
                AppUtils.showConfirmDialog(mContext, mContext.getString(R.string.behind_saved_and_sent), mContext.getString(R.string.global_ok), mContext.getString(R.string.some_error), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback und BehindDialog schließen
                        ResultCallback callback = (ResultCallback)getCallback();
                        if(callback!=null){
                            callback.onFinished();
                        }
                        PelneFenDialog.this.dismiss();
                    }
                });
            }
        }
    }
    /**
     * Behinderungsstatus vom Server anfordern
     */
    private void loadPelneFen() {

        try{
            // Exceptions from the progress indicator are ignored, so the load still starts.
            showProgressDialog();
        }catch (Exception e){

        }
        ThisApplication Appl = (ThisApplication) ((Activity)mContext).getApplication();
        cGeneralSessionRequest generalSessionRequest = new cGeneralSessionRequest(mContext);
        // The load request carries only the session token from the shared session data.
        generalSessionRequest.SessionID = ThisApplication.sessionData.getToken();
        String POST = SessionUtils.buildEncryptedParams(mContext, generalSessionRequest);
        SessionUtils.postForm(mContext, "/Api/WebClient/getPelneFen?", POST, new ReadyCallback() {
            @Override
            public void readyCallback(final DefaultResponseObj response) {

                try{
                    // The indicator is dismissed before any isAdded check, so it does not stay
                    // after a detach.
                    dismissProgressDialog();
                }catch (Exception e){

                }

                // Code -1 is handled here. Any other non-zero code reaches onPelneFenLoaded,
                // which shows the same alert.
                if (response.Code == -1) {
                    if(!isAdded()){
                        return;
                    }
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.app_name), getString(R.string.some_error), 0, true);
                }else{
                    onPelneFenLoaded(response);
                }
            }
        });
    }

    /**
     * Behinderungsstatus auf dem Server ändern
     */
    private void savePelneFen(){

        // pelneFen is set to "1" before the grade check. If the check fails, nothing is sent,
        // and the flag keeps that value.
        if(toggleGroup.getCheckedButtonId()==R.id.btn_behind_true){
            pelneFen = "1";
            // Only the grade is required; an empty marks string is sent as it is. Example: Yes
            // checked and grade "" gives the missing-grade alert and no request.
            if(grade.length()==0){
                AppUtils.showAlert(mContext, mContext.getString(R.string.behind_grade_missing), mContext.getString(R.string.app_name), mContext.getString(R.string.some_error), 0, false);
                return;
            }
        }else{
            // With No checked, the server receives isBeh "0" with empty Grad and Merkzeichen.
            pelneFen = "0";
            grade = "";
            merkzeichen = "";
        }

        try{
            showProgressDialog();
        }catch (Exception e){

        }
        ThisApplication Appl = (ThisApplication) ((Activity)mContext).getApplication();
        csetPelneFen setPelneFen = new csetPelneFen(mContext);
        setPelneFen.SessionID = ThisApplication.sessionData.getToken();
        // The request sends the field values as they stand after the branch above.
        setPelneFen.isBeh = pelneFen;
        setPelneFen.Merkzeichen = merkzeichen;
        setPelneFen.Grad = grade;
        String POST = SessionUtils.buildEncryptedParams(mContext, setPelneFen);
        SessionUtils.postForm(mContext, "/Api/WebClient/setPelneFen?", POST, new ReadyCallback() {
            @Override
            public void readyCallback(final DefaultResponseObj response) {

                try{
                    dismissProgressDialog();
                }catch (Exception e){

                }

                // Other non-zero codes are alerted in onPelneFenSaved, which then leaves the
                // dialog open for another try.
                if (response.Code == -1) {
                    if(!isAdded()){
                        return;
                    }
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.app_name), getString(R.string.some_error), 0, true);
                }else{
                    onPelneFenSaved(response);
                }
            }
        });
    }

    /**
     * Views anpassen gemäß pelneFen
     */
    private void updateToggleViews(){
        // Any value other than "1" selects No and wipes grade and marks, so marks never stay set
        // while the state is "0".
        if(pelneFen.equals("1")){
            toggleGroup.check(R.id.btn_behind_true);
        }else{
            toggleGroup.check(R.id.btn_behind_false);
            grade = "";
            merkzeichen = "";
        }
        // The inputs mirror the fields, and the picker methods read the current selection back
        // from this text.
        gradInput.getEtField().setText(grade);
        merkmaleInput.getEtField().setText(merkzeichen);
    }

    /**
     * Grad picker anzeigen
     */
    public void showGradPicker(){
        ArrayList<StringPickerItem> arraylist = new ArrayList<>();
        boolean isSelected = false;
        // The current selection comes from the input text, which updateToggleViews keeps equal to
        // grade.
        String gradValue = gradInput.getEtField().getText().toString();
        // Für jeden Eintrag in der Liste *gradeList* erstellen wir ein einzelnes Picker Listenelement (im StringPicker kann man unter den Elementen auswählen)
        for(int i=0; i<gradeList.length(); i++){
            try {
                isSelected = true;
                JSONObject obj = gradeList.getJSONObject(i);
                String text = AppUtils.optString(obj, "Text", ""); //Anzeigetext des Listeneintrags
                String value = AppUtils.optString(obj, "Value", ""); //hinterlegt als Value des Picker Listeneintrags wird der Wert "Value" aus dem json Objekt
                // Each item keeps its array index i and the entry's raw JSON, which
                // onSinglePickResult parses again to get Value. An entry that fails to parse is
                // skipped.
                isSelected = gradValue.equals(value) ? true : false; // falls der String abgelegt bei "Value" mit der Auswahl (*gradValue*) übereinstimmt, markieren wird dieses Element als ausgewählt
                StringPickerItem item = new StringPickerItem(text, "", isSelected, i, obj.toString()); //jsontext ist der String 1:1 abgelegt aus der JSONArray (gradeList)
                arraylist.add(item);
            } catch (JSONException e1) {
            }
        }

        // The items are serialized and passed as oData. The sTag lets the shared result callbacks
        // tell the two pickers apart.
        String listString = new JsonSerializer().toJson(arraylist);

        Bundle args = new Bundle();
        args.putString("sTag", "gradPicker");  //um Picker anhand des Tags unterscheiden zu können
        args.putBoolean("bSingleChoice", true); //Einzelauswahl
        args.putBoolean("bSearchEnabled", false); //kein Suchfeld
        args.putString("oData", listString); //Liste als JSON-String
        args.putString("sHeader", mContext.getString(R.string.pelnefen_dialog_gradLabel)); //Anzeigetext
        StringPicker dialogFragment = new StringPicker();
        dialogFragment.setArguments(args);
        dialogFragment.setCallbackObject(this);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.PickerDialog);
        dialogFragment.setCancelable(false);
        // The picker is shown on the activity's fragment manager, with this dialog as its callback
        // object.
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");


    }
    /**
     * Merkmale picker anzeigen
     */
    public void showMerkmalePicker(){
        //Für jeden Eintrag in der Liste *merkmaleList* erstellen wir ein einzelnes Picker Listenelement (im StringPicker kann man unter den Elementen auswählen)
        ArrayList<StringPickerItem> arraylist = new ArrayList<>();
        boolean isSelected = false;
        String merkmaleValue = merkmaleInput.getEtField().getText().toString();
        // Example: "A,B" splits into A and B, and every entry whose Value equals one of them
        // starts checked. An empty input splits into one empty string.
        String[] merkmale = merkmaleValue.split(",");
        for(int i=0; i<merkmaleList.length(); i++){
            try {
                isSelected = false;
                JSONObject obj = merkmaleList.getJSONObject(i);
                String text = AppUtils.optString(obj, "Text", ""); //Anzeigetext des Listeneintrags
                String value = AppUtils.optString(obj, "Value", ""); //hinterlegt als Value des Picker Listeneintrags wird der Wert "Value" aus dem json Objekt
                //passende Merkmale finden und listenElement markieren
                for(int k=0;k<merkmale.length;k++){
                    if(merkmale[k].equals(value)) isSelected = true;
                }
                StringPickerItem item = new StringPickerItem(text, "", isSelected, i, obj.toString()); //jsontext ist der String 1:1 abgelegt aus der JSONArray (merkmaleList)
                arraylist.add(item);
            } catch (JSONException e1) {
            }
        }
        String listString = new JsonSerializer().toJson(arraylist);
        Bundle args = new Bundle();
        args.putString("sTag", "merkmalePicker");  //um Picker anhand des Tags unterscheiden zu können
        args.putBoolean("bSingleChoice", false); //Mehrfachauswahl
        args.putBoolean("bSearchEnabled", false); //kein Suchfeld
        args.putString("oData", listString); //Liste als JSON-String
        args.putString("sHeader", mContext.getString(R.string.pelnefen_dialog_merkmaleLabel)); //Anzeigetext
        StringPickerV2 dialogFragment = new StringPickerV2();
        dialogFragment.setArguments(args);
        // The multi-choice picker's result comes back under the tag merkmalePicker.
        dialogFragment.setCallbackObject(this);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.PickerDialog);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.behind_dialog, container, false);

        toggleGroup = (MaterialButtonToggleGroup) view.findViewById(R.id.toggle_group_behind);
        // Yes is checked before the listener is added, so this first check does not run
        // toggleListener. loadPelneFen sets the real state later.
        toggleGroup.check(R.id.btn_behind_true);
        toggleGroup.addOnButtonCheckedListener(toggleListener);


        gradInput = view.findViewById(R.id.inp_grad);
        gradInput.initialize(mContext, mContext.getString(R.string.pelnefen_dialog_gradLabel), false, false, InputType.SINGLECHOICE);
        // The input is not focusable and has no input type, so its text changes only through the
        // picker opened by a click.
        gradInput.getEtField().setFocusable(false);
        gradInput.getEtField().setInputType(android.text.InputType.TYPE_NULL);
        gradInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradPicker();
            }
        });

        merkmaleInput = view.findViewById(R.id.inp_merkmale);
        merkmaleInput.initialize(mContext, mContext.getString(R.string.pelnefen_dialog_merkmaleLabel), false, false, InputType.SINGLECHOICE);
        merkmaleInput.getEtField().setFocusable(false);
        merkmaleInput.getEtField().setInputType(android.text.InputType.TYPE_NULL);
        merkmaleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMerkmalePicker();
            }
        });

        saveButton = view.findViewById(R.id.btn_save_behind);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePelneFen();
            }
        });

        regionText = view.findViewById(R.id.txtRegion);
        emailText = view.findViewById(R.id.txtRegionEmail);

        ThisApplication Appl = (ThisApplication) mContext.getApplicationContext();
        // Only an empty region hides the contact lines. A non-empty but unknown region leaves them
        // visible with empty text.
        if(ThisApplication.sessionData.region.length()> 0){
            regionText.setText(getRegionName());
            emailText.setText(getRegionEmail());
            emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens a mailto link to the same address shown in emailText.
                    emailIntent.setData(Uri.parse("mailto:" + getRegionEmail()));
                    startActivity(emailIntent);
                }
            });
        }else{
            regionText.setVisibility(View.INVISIBLE);
            emailText.setVisibility(View.INVISIBLE);
        }


        showInfo = false;
        // On first creation the value comes from the arguments. After recreation it comes from
        // what onSaveInstanceState stored.
        if(savedInstanceState==null){
            Bundle extras = getArguments();
            if (extras != null) {
                try{
                    showInfo = extras.getBoolean("bShowInfo", false);
                }catch (Exception e){

                }
            }
        }else{
            try{
                showInfo = savedInstanceState.getBoolean("bShowInfo", false);
            }catch (Exception e){

            }
        }

        // Loading runs on every onCreateView, so a recreated view reloads from the server and
        // overwrites picks that were not saved.
        loadPelneFen();

        return view;
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        try
        {
            // The listener instance is a field that outlives the view, so it is detached from the
            // old toggle group here.
            if(toggleGroup!=null)
                toggleGroup.removeOnButtonCheckedListener(toggleListener);
        }
        catch (Exception e) {}
    }
    @Override
    public void onPause()
    {

        super.onPause();

    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState branch in onCreateView.
        outState.putBoolean("bShowInfo", showInfo);
    }

    @Override
    public void onSinglePickListResult(String sTag, ArrayList<StringPickerItem> oSelectedPickerItems) {
        // Only the marks picker is handled; other tags are ignored.
        if(sTag.equals("merkmalePicker")){
            String listStr = "";
            try {
                // Für jedes ausgewählte Element den Value kommagetrennt anhängen
                for(int i=0; i<oSelectedPickerItems.size(); i++){
                    //im json-string (hinterlegt im Picker Item) auf Value zugreifen
                    StringPickerItem pickerItem = oSelectedPickerItems.get(i);
                    JSONObject obj = new JSONObject(pickerItem.getJSONsource());
                    String merkmalValue = AppUtils.optString(obj, "Value", "");
                    // Values are joined by commas with no trailing comma: picks with Values A and
                    // B give "A,B".
                    if(i==oSelectedPickerItems.size()-1){
                        listStr += merkmalValue;
                    }else{
                        listStr += merkmalValue + ",";
                    }
                }
                merkzeichen = listStr;
                // An empty selection sets pelneFen to "0", and updateToggleViews then clears the
                // grade too. Any pick switches the state to "1".
                if(listStr.equals("")){
                    pelneFen = "0";
                }else{
                    pelneFen = "1";
                }
                updateToggleViews();
            } catch (JSONException e1) {
            }
        }
    }

    @Override
    public void onSinglePickResult(String sTag, StringPickerItem oSelectedPickerItem) {
        if(sTag.equals("gradPicker")){
            String jsonTExt = oSelectedPickerItem.getJSONsource();
            try {
                JSONObject obj = new JSONObject(jsonTExt);
                grade = AppUtils.optString(obj, "Value", "");
                // A picked entry with an empty Value turns the state to "0", and updateToggleViews
                // then also clears the marks.
                if(grade.equals("")){
                    pelneFen = "0";
                }else{
                    pelneFen = "1";
                }
                updateToggleViews();
            } catch (JSONException e1) {
            }
        }
    }

    // TOGGLE GROUP

    private MaterialButtonToggleGroup.OnButtonCheckedListener toggleListener  = new MaterialButtonToggleGroup.OnButtonCheckedListener() {
        @Override
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
            // Only the checking event is used; the uncheck event for the other button is ignored.
            // Switching to No clears grade and marks, so switching back to Yes shows them empty.
            if(checkedId==R.id.btn_behind_true && isChecked){
                pelneFen = "1";
            }
            if(checkedId==R.id.btn_behind_false && isChecked){
                pelneFen = "0";
            }
            updateToggleViews();
        }
    };
}
