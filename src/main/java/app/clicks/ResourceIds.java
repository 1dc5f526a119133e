/*
 * Holds a fixed array of three integer resource identifiers.
 */
package app.clicks;

public final class ResourceIds {
	public static final int[] ids = {2130968853, 2130968994, 2130969190};
}
