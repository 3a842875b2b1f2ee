/*
 * Dialog provider whose createCallback returns a new DefaultResponseCallback on every call.
 */
package app.factory;

import app.base.BaseDialogProvider;
import app.response.ResponseCallback;
import app.response.impl.DefaultResponseCallback;

public class SettingsCallbackFactory extends BaseDialogProvider {

    @Override
    public ResponseCallback createCallback() {
        return new DefaultResponseCallback();
    }
}
