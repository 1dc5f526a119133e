/*
 * Holds three attribute resource ids in one public shared array.
 */
package app.attributes;

public final class ThemeAttributes {
    public static final int[] attributeIds = {2130968991, 2130968992, 2130968993};
}
