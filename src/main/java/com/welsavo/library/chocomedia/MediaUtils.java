/*
 * Declares an empty final class with no members.
 */
package com.welsavo.library.chocomedia;

public final class MediaUtils {
}
