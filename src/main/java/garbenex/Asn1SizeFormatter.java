package garbenex;

import org.bouncycastle.asn1.ASN1Sequence;

public final class Asn1SizeFormatter {

    /**
     * Appends the sequence's element count and returns the builder's whole text.
     */
    public static String appendSize(ASN1Sequence seq, StringBuilder sb) {
        sb.append(seq.size());
        return sb.toString();
    }

}
