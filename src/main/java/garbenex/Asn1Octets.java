/*
 * Reads the octets of the OCTET STRING at a given position in a Bouncy Castle sequence.
 */
package garbenex;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

public final class Asn1Octets {

    public static byte[] getOctets2(ASN1Sequence seq, int idx) {
        return ASN1OctetString.getInstance(seq.getObjectAt(idx)).getOctets();
    }

}
