package normalizer;

import java.text.Normalizer;

import org.jasypt.exceptions.EncryptionInitializationException;

/**
 * <p>
 * Utility class for Unicode normalization tasks.
 * </p>
 */
public final class UnicodeNormalizer {

    /**
     * Null until the first successful probe, then TRUE for ICU4J and FALSE for
     * java.text.Normalizer.
     */
    public static Boolean normalizerAvailable = null;

    /**
     * <p>
     * Normalizes the input text to the C variant of normalization
     * (Canonical Decomposition, followed by canonical composition),
     * using ICU4J when it is on the classpath and java.text.Normalizer otherwise.
     * </p>
     * 
     * @param text the text to be normalized
     * @return the normalized text
     */
    public static char[] normalize(final char[] text) {
        
        // java.text.Normalizer is JDK 1.6+

        if (normalizerAvailable == null) {
            try {
                // Probes through the calling thread's context class loader; ICU4J wins when both
                // are loadable.
                Thread.currentThread().getContextClassLoader()
                        .loadClass("com.ibm.icu.text.Normalizer");
                normalizerAvailable = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                try {
                    Thread.currentThread().getContextClassLoader()
                            .loadClass("java.text.Normalizer");
                } catch (ClassNotFoundException e1) {
                    // The flag stays null here, so the next call probes again.
                    throw new EncryptionInitializationException("Cannot find a " +
                            "valid UNICODE normalizer: neither java.text.Normalizer nor " +
                            "com.ibm.icu.text.Normalizer have been found at the classpath. If you are " +
                            "using a version of the JDK older than JavaSE 6, you " +
                            "should include the icu4j library in your classpath.");
                }
                normalizerAvailable = Boolean.FALSE;
            }
        }

        if (normalizerAvailable.booleanValue()) {
            return normalizeIcu(text);
        }

        final String original = new String(text);
        // The input array is not modified; a new array is returned.
        final String normalized = Normalizer.normalize(original, Normalizer.Form.NFC);
        return normalized.toCharArray();

    }
    
    
    /**
     * Normalizes to NFC with ICU4J in a scratch buffer that is zeroed before return, so only the
     * returned array holds the result.
     */
    public static char[] normalizeIcu(final char[] message) {
        // Starts with twice the input length; for example, 10 chars gives a 20-char buffer, and
        // longer output triggers a retry.
        char[] output = new char[message.length*2];
        int resultLength;
        while (true) {
            boolean outputIsUnusable;
            resultLength = com.ibm.icu.text.Normalizer.normalize(message, output, com.ibm.icu.text.Normalizer.NFC, 0);
            outputIsUnusable = false;
            if (resultLength > output.length) {
              // buffer too small: wipe it and retry with the reported size
              outputIsUnusable = true;
              for (int wipePos = 0;  wipePos < output.length; wipePos++) {
                  output[wipePos] = (char)0;
              }
              // The next pass uses exactly the reported length.
              output = new char[resultLength];
            }

            if (!outputIsUnusable) {
               break;
            }
        }
        // Copies out only the resultLength chars written, then zeroes the larger working buffer.
        char[] shrinkedOutput = new char[resultLength];
        System.arraycopy(output, 0, shrinkedOutput, 0, resultLength);
        for (int wipePos = 0;  wipePos < output.length; wipePos++) {
            output[wipePos] = (char)0;
        }
        return shrinkedOutput;
    }

}
