/*
 * Exposes the update dialog layout resource ID as a static constant.
 */
package tw.evderen.tools.appversionmanager;

public final class LayoutIds {
	public static final int dialog_update = R.layout.dialog_update;
}
