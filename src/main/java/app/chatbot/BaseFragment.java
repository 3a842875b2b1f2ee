package app.chatbot;

import androidx.fragment.app.d_2;

public abstract class BaseFragment extends d_2 {

    /**
     * Public, static and non-final: one shared value any code may reassign.
     */
    public static int defaultValue = 999;

}
