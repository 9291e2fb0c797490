/*
 * Callback that AppUpdater fires whenever its update dialog is cancelled.
 */
package tw.evderen.tools.appversionmanager;

public interface DialogCancelListener {
    public void onDialogCancel();
}
