/*
 * Static aliases for the module's string resource IDs, letting code reference them through this
 * class instead of R.
 */
package tw.evderen.tools.appversionmanager;

public final class StringIds {
	public static final int app_name = R.string.app_name;
	public static final int no_thanks = R.string.no_thanks;
	public static final int sorry_can_not_update = R.string.sorry_can_not_update;
	public static final int start_download = R.string.start_download;
	public static final int update = R.string.update;
	public static final int update_now = R.string.update_now;
}
