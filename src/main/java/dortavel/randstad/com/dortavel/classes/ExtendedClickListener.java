/*
 * Click listener holding one string parameter, set by constructor or setParam, whose onClick does
 * nothing; a subclass can override onClick and read the value through getParam.
 */
package dortavel.randstad.com.dortavel.classes;

import android.view.View;

public class ExtendedClickListener implements View.OnClickListener {
    String sParam = "";

    public ExtendedClickListener() {
    }

    public String getParam() {
        return sParam;
    }

    public void setParam(String sParam) {
        this.sParam = sParam;
    }

    public ExtendedClickListener(String p) {
        sParam = p;
    }

    @Override
    public void onClick(View v) {
    }

}
