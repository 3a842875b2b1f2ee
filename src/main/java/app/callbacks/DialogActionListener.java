/*
 * Receives a dialog's cancel, confirm and reset actions and its coded messages.
 */
package app.callbacks;

public interface DialogActionListener {
    void onCancel();

    void onConfirm();

    void onReset();

    void onMessage(int code, CharSequence message);
}
