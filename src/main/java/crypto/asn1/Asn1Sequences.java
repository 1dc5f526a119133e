package crypto.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

public final class Asn1Sequences {
    /**
     * Adds <code>entity</code> to <code>root</code> as a DER sequence.
     * @param entity Vector that is wrapped in a {@link DERSequence} and added to <code>root</code>.
     * @param root Vector that receives the sequence.
     * @return A new empty vector.
     */
    public static ASN1EncodableVector appendSequence(ASN1EncodableVector entity, ASN1EncodableVector root) {
        // Returns a fresh vector so the caller can start the next sequence. This method does not
        // clear entity.
        root.add(new DERSequence(entity));
        return new ASN1EncodableVector();
    }
}
