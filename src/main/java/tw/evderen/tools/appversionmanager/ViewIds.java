/*
 * Static aliases for the view IDs that AppUpdater looks up inside the update dialog layout.
 */
package tw.evderen.tools.appversionmanager;

public final class ViewIds {
	public static final int dialog_update_cancel = R.id.dialog_update_cancel;
	public static final int dialog_update_content = R.id.dialog_update_content;
	public static final int dialog_update_enter = R.id.dialog_update_enter;
}
