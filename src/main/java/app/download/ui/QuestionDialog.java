/*
 * Runs a quiz over the questions of one module. loadQuestions fetches them; onQuestionsLoaded
 * stores the array and the quiz mode and resets the counters; loadQuestion then shows the question
 * at currentIndex with its answers in the list. Answer taps go to onQuestionClick, which reports
 * each pick to the server, counts it and marks answers by writing tempState into the shared JSON
 * objects before handing the list back to the adapter. The next button steps through the questions
 * through nextListener. After the last question it switches to a result view whose button calls
 * the callback's reloadModules and dismisses. questions, currentIndex, mode and feedbackShown are
 * shared by all these handlers, so taps and presses depend on a completed load.
 */
package app.download.ui;

import app.adapters2.QuestionListAdapter;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.getFragenForModulV1Request;
import dortavel.randstad.com.dortavel.classes.setStatistikForFrageV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDialog extends KupDialogFragment implements SwipeRefreshLayout.OnRefreshListener, QuestionListAdapter.QuestionClickListener {
    /**
     * Read from the arguments or saved state under sKursID, sModulID and sTitle. courseId and
     * moduleId are sent with every fetch and every answer report.
     */
    String courseId = "";
    String moduleId = "";
    String title = "";

    private ImageButton closeButton;
    private TextView titleView;
    private TextView nameView;
    private ListView answerList;
    private UIRSPTButton nextButton;
    private SwipeRefreshLayout refreshLayout;
    private ConstraintLayout resultLayout;
    private TextView correctView;
    private TextView wrongView;

    /**
     * Stays null until the first successful load; nextListener checks for this before it touches
     * the array.
     */
    private JSONArray questions;
    private QuestionListAdapter adapter;

    /**
     * Points at the question on screen. The correct and wrong counters below count reported picks
     * and are reset together with this index on each load.
     */
    int currentIndex = 0;
    int correctCount = 0;
    int wrongCount = 0;
    /**
     * Comes from the server field fragen_modus. Modes 0, 1 and 2 each get their own branch in
     * onQuestionClick, and any other value makes taps do nothing.
     */
    int mode = 0;
    /**
     * Only mode 2 sets this flag; while it is true, the next press reveals answers instead of
     * advancing.
     */
    boolean feedbackShown = false;




    /**
     * Shows the question at currentIndex and does nothing once the index is past the end.
     */
    private void loadQuestion() {
        if(currentIndex < questions.length()) {
            JSONObject oQuestion = null;
            try {
                oQuestion = questions.getJSONObject(currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(oQuestion != null) {
                try {
                    String name = AppUtils.optString(oQuestion, "Name", "");
                    nameView.setText(name);

                    // The adapter gets the same JSONArray object that is stored inside questions,
                    // so tempState values written later stay attached to this question.
                    JSONArray oList = oQuestion.getJSONArray("List");
                    // An empty answer list gets a placeholder with typ -2, so one row still shows.
                    if(oList.length() == 0) {
                        JSONObject oAnswer = new JSONObject();
                        oAnswer.put("typ", -2);
                        oList.put(0, oAnswer);
                    }
                    adapter.setItems(oList);
                    adapter.notifyDataSetInvalidated();
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles replies other than code -1, and only while the fragment is attached.
     */
    private void onQuestionsLoaded(DefaultResponseObj response) {
        if(!this.isAdded())
            return;

        switch(response.Code) {
        case 0:
            JSONObject oObj = response.Obj;
            try {
                questions = oObj.getJSONArray("List");
                // In mode 2 the flag starts as true, so the first next press on question 0 reveals
                // its answers.
                mode = AppUtils.optInt(oObj, "fragen_modus", 0);
                if(mode == 2)
                    feedbackShown = true;

                // With no questions the dialog closes at once without calling the callback.
                if (questions.length() == 0) {
                    dismiss();
                    return;
                }
                // The counters are reset only here, so every new load restarts the quiz at the
                // first question.
                currentIndex = 0;
                correctCount = 0;
                wrongCount = 0;
                loadQuestion();
            }
            catch(Exception e) {
            }
            // Code 0 falls through to the break of case 10. Only codes other than 0, 10 and -1,
            // which the callback handles, show the error alert.
            case 10:
            break;
        default:
            AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.error), getString(R.string.ok_cap), 0, true);
            break;
        }
    }

    /**
     * Follows the same asynchronous pattern as the module load. The progress dialog appears unless
     * the swipe spinner is already running, and the callback clears both indicators before it
     * checks attachment.
     */
    private void loadQuestions() {
        if(!refreshLayout.isRefreshing())
            this.showProgressDialog();

        ThisApplication oApp = (ThisApplication) ((Activity) mContext).getApplication();
        final getFragenForModulV1Request oReq = new getFragenForModulV1Request(mContext);
        oReq.SessionID = ThisApplication.sessionData.getToken();
        oReq.KursID = courseId;
        oReq.ModulID = moduleId;
        String sURI = SessionUtils.buildEncryptedParams(mContext, oReq);
        SessionUtils.postForm(mContext, "/Api/WebClient/getFragenForModulV1?", sURI, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                QuestionDialog.this.dismissProgressDialog();
                QuestionDialog.this.refreshLayout.setRefreshing(false);
                if (!QuestionDialog.this.isAdded())
                    return;
                if (response.Code == -1) {
                    AppUtils.showAlert(QuestionDialog.this.mContext, response.ErrorText, QuestionDialog.this.getString(R.string.error), getString(R.string.ok_cap), 0, true);
                }
                else {
                    onQuestionsLoaded(response);
                }
            }
        });
    }

    /**
     * Sends one statistics record per pick, made of the id of the question at currentIndex and
     * right set to 1 or 0. The reply is ignored, so a failed report does not change the quiz.
     */
    private void reportAnswer(boolean answerCorrect) {
        JSONObject oQuestion = null;
        try {
            oQuestion = questions.getJSONObject(currentIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String questionId = AppUtils.optString(oQuestion, "id", "");
        ThisApplication oApp = (ThisApplication) ((Activity) mContext).getApplication();
        final setStatistikForFrageV1Request oReq = new setStatistikForFrageV1Request(mContext);
        oReq.SessionID = ThisApplication.sessionData.getToken();
        oReq.KursID = courseId;
        oReq.ModulID = moduleId;
        oReq.FragenID = questionId;
        oReq.right = (answerCorrect == true) ? 1 : 0;
        String sURI = SessionUtils.buildEncryptedParams(mContext, oReq);
        SessionUtils.postForm(mContext, "/Api/WebClient/setStatistikForFrageV1?", sURI, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
            }
        });
    }

    /**
     * The close button looks up the QuestionCallback and, when one is present, asks it to reload
     * the modules and then dismisses. Without a callback the press does nothing.
     */
    private void setActionbar(View view, String title) {
        closeButton = (ImageButton)view.findViewById(R.id.close_ui);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionDialog.QuestionCallback oCallback = (QuestionDialog.QuestionCallback)getCallback();
                if(oCallback != null) {
                    oCallback.reloadModules();
                    dismiss();
                }
            }
        });
        titleView = (TextView) view.findViewById(R.id.questionsTitle);
        titleView.setText(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_questions, container, false);

        nameView = view.findViewById(R.id.Name);
        answerList = (ListView)view.findViewById(R.id.List);
        nextButton = (UIRSPTButton)view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);
        correctView = (TextView)view.findViewById(R.id.correctView);
        wrongView = (TextView)view.findViewById(R.id.wrongView);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.modulesRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light);
        resultLayout = (ConstraintLayout)view.findViewById(R.id.resultLayout);

        // A fresh creation needs arguments and throws without them; a recreated instance reads the
        // same keys from saved state.
        if(savedInstanceState == null) {
            Bundle oArgs = getArguments();
            if (oArgs != null) {
                try {
                    courseId = oArgs.getString("sKursID", "");
                    moduleId = oArgs.getString("sModulID", "");
                    title = oArgs.getString("sTitle", "");
                }
                catch(Exception e) {
                }
            }
            else
                throw new IllegalArgumentException("Bundle args required");
        }
        else {
            try {
                courseId = savedInstanceState.getString("sKursID", "");
                moduleId = savedInstanceState.getString("sModulID", "");
                title = savedInstanceState.getString("sTitle", "");
            }
            catch(Exception e) {
            }
        }

        adapter = new QuestionListAdapter(mContext, this);
        answerList.setAdapter(adapter);
        // Lets long question text scroll inside nameView.
        nameView.setMovementMethod(new ScrollingMovementMethod());

        setActionbar(view, title);
        // The fetch starts only after the adapter, the views and the ids are ready, because its
        // callback uses all of them.
        loadQuestions();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the arguments, so a recreated dialog reloads the same module.
        outState.putString("sKursID", courseId);
        outState.putString("sModulID", moduleId);
        outState.putString("sTitle", title);
    }

    @Override
    public void onResume() {
        // mContext is refilled from the hosting activity when it is null, before super.onResume
        // runs.
        if(mContext == null)
            mContext = getActivity();

        super.onResume();
    }

    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In mode 2 the first press reveals the right answers, the next one moves on
            if(feedbackShown) {
                if(mode == 2) {
                    try {
                        // Reveal step: right answers get tempState 2 and all others 0, which
                        // replaces any 1 left by a wrong pick; the list is then redrawn.
                        JSONArray oList = questions.getJSONObject(currentIndex).getJSONArray("List");
                        for(int i = 0; i < oList.length(); i++) {
                            JSONObject oAnswer = oList.getJSONObject(i);
                            if(oAnswer != null) {
                                int isright = AppUtils.optInt(oAnswer, "isright", 0);
                                if(isright == 1)
                                    oAnswer.put("tempState", 2);
                                else
                                    oAnswer.put("tempState", 0);
                                oList.put(i, oAnswer);
                            }
                        }
                        adapter.setItems(oList);
                        adapter.notifyDataSetInvalidated();
                    }
                    catch(Exception e) {
                    }
                }
                // The flag is cleared in every mode, so the following press advances.
                feedbackShown = false;
            } else {
                if (questions == null)
                    return;
                int len = questions.length();
                // On the last question the press shows the results instead of advancing. For
                // example, with 3 questions and currentIndex 2, 3 equals 2 + 1, so the list is
                // hidden, the counts are printed and the button is rewired to finishListener.
                if (len == currentIndex + 1) {
                    answerList.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.button_rating));
                    nextButton.setOnClickListener(finishListener);
                    nameView.setText(getString(R.string.correct_wrong));
                    correctView.setText(getString(R.string.correct_x) + " " + Integer.toString(correctCount));
                    wrongView.setText(getString(R.string.wrong_x) + " " + Integer.toString(wrongCount));
                } else {
                    // In mode 2 the flag is set before moving on, so the next press reveals the
                    // new question. With 3 questions this takes six presses: reveal q0, advance,
                    // reveal q1, advance, reveal q2, results.
                    if(mode == 2)
                        feedbackShown = true;
                    currentIndex++;
                    loadQuestion();
                }
            }
        }
    };

    /**
     * The results button behaves like the close button: reload modules through the callback, then
     * dismiss.
     */
    View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QuestionDialog.QuestionCallback oCallback = (QuestionDialog.QuestionCallback)getCallback();
            if(oCallback != null) {
                oCallback.reloadModules();
                dismiss();
            }
        }
    };

    @Override
    public void onRefresh() {
        // A swipe here only stops the spinner. Questions are not fetched again, so quiz progress
        // survives a pull.
        if(refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onQuestionClick(JSONObject model, int baseIndex) {
        try {
            JSONObject oSource = questions.getJSONObject(currentIndex);
            int typ = AppUtils.optInt(oSource, "typ", 0);
            JSONArray oList = oSource.getJSONArray("List");
            // An answer counts as right only when isright is 1; a missing key counts as wrong.
            boolean answerCorrect = (AppUtils.optInt(model, "isright", 0) == 1) ? true:false;

            // Mode 1 reveals all answers once the question is resolved; modes 0 and 2 mark only the chosen answer
            switch(mode) {
                case 1:
                    // Only questions of typ 0 or 1 accept a tap. Any other typ shows a hint and
                    // changes nothing.
                    if(typ != 0 && typ != 1) {
                        AppUtils.showAlert(mContext, getString(R.string.single_button_only), getString(R.string.hint), getString(R.string.ok_cap), 0, true);
                        return;
                    } else {
                        // Every pick that gets this far is reported and counted. A question with
                        // two right answers can therefore add 2 to correctCount.
                        reportAnswer(answerCorrect);
                        if(answerCorrect) {
                            correctCount++;
                            model.put("tempState", 2);
                            oList.put(baseIndex, model);
                            // Counts the right answers and how many of them already carry
                            // tempState 2. For example, with two right answers among four, the
                            // first right pick gives 2 against 1 and the second gives 2 against 2.
                            int isRightCount = 0;
                            int tempStateCount = 0;
                            for(int i = 0; i < oList.length(); i++) {
                                JSONObject oAnswer = oList.getJSONObject(i);
                                if(oAnswer != null) {
                                    int isright = AppUtils.optInt(oAnswer, "isright", 0);
                                    if(isright == 1) {
                                        isRightCount++;
                                        int tempState = AppUtils.optInt(oAnswer, "tempState", 0);
                                        if(tempState == 2)
                                            tempStateCount++;
                                    }
                                }
                            }
                            // Once every right answer has been picked, the whole question is
                            // resolved: right answers get 2 and the rest get 1.
                            if(isRightCount == tempStateCount) {
                                for(int i = 0; i < oList.length(); i++) {
                                    JSONObject oAnswer = oList.getJSONObject(i);
                                    if(oAnswer != null) {
                                        int isright = AppUtils.optInt(oAnswer, "isright", 0);
                                        if (isright == 1)
                                            oAnswer.put("tempState", 2);
                                        else
                                            oAnswer.put("tempState", 1);
                                        oList.put(i, oAnswer);
                                    }
                                }
                            }
                        } else {
                            // A wrong pick resolves the question at once: right answers get 2, the
                            // others get 1, and the picked answer's id is highlighted.
                            wrongCount++;
                            for(int i = 0; i < oList.length(); i++) {
                                JSONObject oAnswer = oList.getJSONObject(i);
                                if(oAnswer != null) {
                                    int isright = AppUtils.optInt(oAnswer, "isright", 0);
                                    if (isright == 1)
                                        oAnswer.put("tempState", 2);
                                    else
                                        oAnswer.put("tempState", 1);
                                    oList.put(i, oAnswer);
                                }
                            }
                            adapter.setHighlightId(AppUtils.optString(model, "id", ""));
                        }
                    }
                    break;
                case 0:
                case 2:
                    // Only the tapped answer changes here. In mode 2 the remaining answers are
                    // shown later by the reveal press in nextListener.
                    if(typ != 0 && typ != 1) {
                        AppUtils.showAlert(mContext, getString(R.string.single_button_only), getString(R.string.hint), getString(R.string.ok_cap), 0, true);
                        return;
                    } else {
                        reportAnswer(answerCorrect);
                        if (answerCorrect) {
                            correctCount++;
                            model.put("tempState", 2);
                        } else {
                            wrongCount++;
                            model.put("tempState", 1);
                            adapter.setHighlightId(AppUtils.optString(model, "id", ""));
                        }
                        oList.put(baseIndex, model);
                    }
                    break;
            default:
                // An unknown mode returns before the adapter update, so nothing is redrawn.
                return;
            }
            // The adapter receives the changed array and rebuilds all its rows.
            adapter.setItems(oList);
            adapter.notifyDataSetInvalidated();

        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by ModuleListDialog. It is called just before this dialog dismisses itself from
     * the close or finish button.
     */
    public interface QuestionCallback {
        void reloadModules();
    }
}
