/*
 * Exposes the launcher drawable resource ID as a static constant.
 */
package tw.evderen.tools.appversionmanager;

public final class DrawableIds {
	public static final int ic_launcher = R.drawable.ic_launcher;
}
