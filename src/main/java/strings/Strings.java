package strings;

public final class Strings {

    /**
     * Plain concatenation: concat("n=", 5, "!") gives "n=5!".
     */
    public static String concat(String a, int b, String c) {
        return a + b + c;
    }

}
