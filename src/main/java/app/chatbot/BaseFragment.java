/*
 * Abstract DialogFragment base exposing a public, non-final static default value of 999.
 */
package app.chatbot;

import androidx.fragment.app.DialogFragment;

public abstract class BaseFragment extends DialogFragment {

    public static int defaultValue = 999;

}
