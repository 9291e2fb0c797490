/*
 * An empty final class with no members.
 */
package tw.evderen.tools.appversionmanager;

public final class Constants {
}
