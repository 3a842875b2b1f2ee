/*
 * Renders a JSON array of job entries as list rows, each with text fields and up to three buttons
 * that pass the chosen documents or details back through three callback interfaces given by the
 * host. getView reads the entry at a position and fills text fields from its keys, falling back to
 * defaults. It inflates either a job row or an empty-text row. A document button with one document
 * calls its listener directly. With several documents it shows a chooser dialog whose item index
 * maps back to the matching document.
 */
package app.jobs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class DocumentListAdapter extends BaseAdapter {

	/**
	 * Used for inflation, strings and dialogs, and it must be an Activity because of the cast in
	 * the constructor.
	 */
	Context context = null;
	ThisApplication app;
    /**
     * Stays null until setItems is called, and while it is null getCount is 0 and getView shows
     * the empty-text row.
     */
    JSONArray items = null;
    
    DetailsClickListener detailsListener = null;
    DocumentOpenListener openListener = null;
    /**
     * Only pickListener is checked for null before it is called.
     */
    DocumentPickListener pickListener  = null;


    public DocumentListAdapter(Context context, DetailsClickListener detailListener, DocumentOpenListener openListener, DocumentPickListener pickListener) {
        this.context  = context;
        this.detailsListener = detailListener;
        this.openListener = openListener;
        this.pickListener = pickListener;
        // Any Context that is not an Activity throws ClassCastException here.
        app = (ThisApplication)((Activity)context).getApplication();
    }

    

    public void setItems(JSONArray items) {
        // Stores the array reference itself, so later changes to that array show up on the next
        // getView.
        this.items = items;
    }


    
    @Override
    public int getCount() {
        return items != null ? items.length() : 0;
    }

    /**
     * Returns null and 0 for every position, and a row's position is kept only in its view tag.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    

    /**
     * Each call inflates a fresh view, and convertView is never reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		if (items != null) {
			
			// Starts as an empty object, so a failed read at this position leaves Typ at -2 and
			// produces the empty-text row.
			JSONObject thisJASON = new JSONObject();
			
			try {
				thisJASON = (JSONObject) items.get(position);
			} catch (JSONException e) {}
			
			// -2 marks a missing Typ. All eight keys are read in one try block, so the first
			// missing key stops the rest. For example, with "Von" absent, Bis, EinsDokList,
			// Arbeitszeit and TelNrNL all keep their defaults.
			int Typ = -2;
			String Caption = "";
			String Position = "";
			String Von = "";
			String Bis = "";
			String TelNr = "";
			JSONArray nav_docs = new JSONArray();
			JSONArray nav_onboard_docs = new JSONArray();
			JSONArray nav_video_docs = new JSONArray();
			String WorkingTime = "";
			
			try {
				Typ = thisJASON.getInt("Typ");
				Caption = thisJASON.getString("Caption");
				Position = thisJASON.getString("Position");
				Von = thisJASON.getString("Von");
				Bis = thisJASON.getString("Bis");
				nav_docs = thisJASON.getJSONArray("EinsDokList");
				WorkingTime = thisJASON.getString("Arbeitszeit");
				TelNr = thisJASON.getString("TelNrNL");
			} catch (JSONException e) {}
			// Each of these two lists has its own try block, so either one can be absent without
			// affecting the other.
			try {
				nav_onboard_docs = thisJASON.getJSONArray("EinsOnBoardList");
			} catch (JSONException e) {}
			try {
				nav_video_docs = thisJASON.getJSONArray("EinsVidList");
			} catch (JSONException e) {}

			
			// Any readable Typ other than -2, including 0, shows the full job row.
			if (Typ != -2) {
			
				String nav_docs_btn_label = "";
				try {
					nav_docs_btn_label = thisJASON.getString("EinsDokBtnTxt");
				} catch (JSONException e) {}

				View myView = LayoutInflater.from(context).inflate(
						R.layout.jobs_list_view, null);
	
				UIRSPTButton myInternetButton = (UIRSPTButton) myView.findViewById(R.id.myInternetButton);
				UIRSPTButton myEinzeldatenButton = (UIRSPTButton) myView.findViewById(R.id.btn_details);
				UIRSPTButton myOnBoardButton = (UIRSPTButton) myView.findViewById(R.id.myOnBoardButton);
				
				TextView tvCaption = (TextView) myView.findViewById(R.id.tv_Caption);
				TextView tvPosition = (TextView) myView.findViewById(R.id.tv_Position);
				TextView tvVon = (TextView) myView.findViewById(R.id.tv_Von);
				TextView tvBis = (TextView) myView.findViewById(R.id.tv_Bis);
				TextView tvWorkingTime = (TextView) myView.findViewById(R.id.tv_WorkingTime);
				TextView tvTelNr = (TextView) myView.findViewById(R.id.tv_TelNr);
				
				tvCaption.setText(Caption);
				tvPosition.setText(Position);
				tvVon.setText(Von);
				tvBis.setText(Bis);
				tvWorkingTime.setText(WorkingTime);
				tvTelNr.setText(TelNr);
				
				
				// The button is hidden whenever the onboard list is empty, so video documents are
				// then never offered.
				if (nav_onboard_docs.length()==0) {
					myOnBoardButton.setVisibility(View.GONE);
				} else {
					// Final copies let the anonymous listener capture the arrays.
					final JSONArray onboardDocs = nav_onboard_docs;
					final JSONArray videoDocs = nav_video_docs;
					myOnBoardButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Exactly one document in total is handed to pickListener without a
							// dialog.
							if (onboardDocs.length() + videoDocs.length() == 1) {

								JSONObject onboard_doc = new JSONObject();
								String pickedDokID = "";
								String pickedDokName = "";
								String pickedDokURL = "";
								
								// If an entry cannot be read, the empty-string defaults are passed
								// to the listener.
								if (onboardDocs.length()>0) {
									
									try {
										onboard_doc = onboardDocs.getJSONObject(0);
										pickedDokID = AppUtils.optString(onboard_doc, "DokID", "");
										pickedDokName = AppUtils.optString(onboard_doc, "DokName", "");
										pickedDokURL = AppUtils.optString(onboard_doc, "DokURL", "");
									} catch (JSONException e) {}
									
								}	// onboard
									
								if (videoDocs.length()>0) {
									
									try {
										onboard_doc = videoDocs.getJSONObject(0);
										pickedDokID = AppUtils.optString(onboard_doc, "DokID", "");
										pickedDokName = AppUtils.optString(onboard_doc, "DokName", "");
										pickedDokURL = AppUtils.optString(onboard_doc, "DokURL", "");
									} catch (JSONException e) {}

								}	// video

								if (pickListener != null) {
									pickListener.onDocumentPicked(pickedDokURL, pickedDokName, pickedDokID);
								}

							} else {
							
								// Onboard entries go first, then videos, and only objects that
								// were read are added. This keeps the dialog names index-aligned
								// with AllDocs: with 2 onboard and 1 video, tapping the third name
								// picks the video.
								JSONArray AllDocs = new JSONArray();
									
								for(int i=0;i<onboardDocs.length();i++) {
									
									try {
										AllDocs.put(onboardDocs.getJSONObject(i));
									} catch (JSONException e) {}

								}	// onboard
								
								for(int i=0;i<videoDocs.length();i++) {
									
									try {
										AllDocs.put(videoDocs.getJSONObject(i));
									} catch (JSONException e) {}

								}	// video
									
									
								ArrayList<CharSequence> thisList = new ArrayList<CharSequence>();
									
								for(int i=0;i<AllDocs.length();i++) {
									
									try {
										String xname = AppUtils.optString(AllDocs.getJSONObject(i), "DokName", "");
										thisList.add(xname);
									} catch (JSONException e) {}
								
								}
									
									
								// Uses the themed wrapper, while the internet-document dialog
								// below uses the plain context.
								AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
									R.style.AlertDialogThemed));
								builder.setTitle(context.getString(R.string.title_choose_document));
								
								builder.setItems(thisList.toArray(new CharSequence[thisList.size()]), new DialogInterface.OnClickListener() {
										
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
	
										try {
											JSONObject adoc = AllDocs.getJSONObject(arg1);
											
											String pickedDokID = AppUtils.optString(adoc, "DokID", "");
											String pickedDokName = AppUtils.optString(adoc, "DokName", "");
											String pickedDokURL = AppUtils.optString(adoc, "DokURL", "");
											
											if (pickListener != null) {
												pickListener.onDocumentPicked(pickedDokURL, pickedDokName, pickedDokID);
											}
										
										} catch (JSONException e) {}
									}
									
								});
				
								AlertDialog alert = builder.create();
								alert.show();
							
							}
	
						}// onclick
	
					});

				}
				
				
				// With userRole 1 the details button is hidden, but a listener is still attached
				// to it below.
				if (ThisApplication.sessionData.userRole==1) {
					myEinzeldatenButton.setVisibility(View.GONE);
				}
				
				// This list is also empty when an earlier key was missing in the shared try block,
				// which hides the button.
				if (nav_docs.length()==0) {
					myInternetButton.setVisibility(View.GONE);
				} else {
					final JSONArray internetDocs = nav_docs;
					myInternetButton.setText(context.getString(R.string.dokumente));
					myInternetButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// nur 1 dokument. keine weitere auswahl dann
							if (internetDocs.length() == 1) {

								try {
									JSONObject internetDocuments = internetDocs.getJSONObject(0);
									String DokumentID = internetDocuments.getString("DokID");
									
									openListener.onDocumentOpen(DokumentID);
									
								} catch (Exception e) {
									
								}

							} else {
								
								ArrayList<String> nav_onboard_docs_names = new ArrayList<String>();
								ArrayList<String> nav_onboard_docs_ids = new ArrayList<String>();
								
								// A name and its id are added together only after both reads
								// succeed, so the two lists stay aligned and an entry missing
								// either key is left out.
								for(int ino=0; ino<internetDocs.length(); ino++) {
									
									try {
										JSONObject onboardDoc = internetDocs.getJSONObject(ino);
										String Dokument_Name = onboardDoc.getString("DokName");
										String Dokument_ID = onboardDoc.getString("DokID");
										nav_onboard_docs_names.add(Dokument_Name);
										nav_onboard_docs_ids.add(Dokument_ID);
									} catch (Exception e) {
										
									}
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(context.getString(R.string.auswahl));
								
								
								builder.setItems(nav_onboard_docs_names.toArray(new CharSequence[nav_onboard_docs_names.size()]), new DialogInterface.OnClickListener() {
										
									public void onClick(DialogInterface dialog, int which) {									

										
										String DokID = "";
										try {
											
											// which is the tapped row, and it indexes the id list,
											// which is parallel to the shown names.
											DokID = nav_onboard_docs_ids.get(which);
											
											openListener.onDocumentOpen(DokID);
											
										} catch (Exception e) {}
										
										
									}
									
								});
				
								AlertDialog alert3 = builder.create();
								alert3.show();
								
							
							}// mehere dokumente
							
						}// onclick
	
					});
				}
				
				// Without a "Details" array the details button gets no click listener.
				try {
					final JSONArray Details = thisJASON.getJSONArray("Details");
					myEinzeldatenButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							detailsListener.showDetails(Details);
						}// click

					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
					
	
				
				// The tag carries the position, since getItem and getItemId give no identity.
				myView.setTag(position);
				return myView;
			}
			
				
			else {
				
				// Reached when Typ could not be read from the entry.
				View myView = LayoutInflater.from(context).inflate(
						R.layout.jobs_list_empty_text, null);
	
				TextView tvNoItems = (TextView) myView.findViewById(R.id.tv_emptyText);
				tvNoItems.setText(context.getString(R.string.no_saved_data));
				
					return myView;
			}		

		
		} else {

			// getCount is 0 while items is null, so this runs only if a view is requested anyway.
			View myView = LayoutInflater.from(context).inflate(
					R.layout.jobs_list_empty_text, null);

			TextView tvNoItems = (TextView) myView.findViewById(R.id.tv_emptyText);
			tvNoItems.setText(context.getString(R.string.no_saved_data));
			
				return myView;
		}
		
    }
    
    /**
     * Implemented by the host to show the "Details" array of the tapped entry.
     */
    public interface DetailsClickListener {
    	public void showDetails(JSONArray DetailsList);
    }
    
    public interface DocumentOpenListener 	{
    	public void onDocumentOpen(String DokID);
    }
    
    /**
     * The arguments arrive in the order URL, name, ID.
     */
    public interface DocumentPickListener 	{
    	public void onDocumentPicked(String DokURL, String DokName, String DokID);
    }
    
}
