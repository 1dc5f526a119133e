package strings;

public final class Strings {

    /**
     * For example, ("id", 7, "x") gives "id7x", with the number in decimal.
     */
    public static String concat(String prefix, int number, String suffix) {
        return prefix + number + suffix;
    }

}
