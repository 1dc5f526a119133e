/*
 * Represents an ASN.1 OCTET STRING whose value is exactly its content octets. The decoder wraps
 * the received array without copying or checking it. The encoder writes the content back unchanged
 * and reports its size as the length.
 */
package asn1;

import asn1codec.Asn1Codec;
import asn1types.Asn1Value;
import asn1types.TagHeader;

import com.hierynomus.asn1.a_2;
import com.hierynomus.asn1.b_2;

import java.io.IOException;
import java.util.Arrays;

/**
 * An ASN.1 octet string value.
 */
public class Asn1OctetString extends Asn1Constructed<byte []> {

    public Asn1OctetString(TagHeader tagHeader, byte[] bytes) {
        super(tagHeader, bytes);
    }

    /**
     * @return a copy of the content octets
     */
    @Override
    public byte[] getValue() {
        // Callers get a copy, but the public content field still refers to the array the decoder
        // received.
        return Arrays.copyOf(content, content.length);
    }
    
    @Override
    public String toText() {
        return Arrays.toString(content);
    }

    public static class Asn1OctetStringEncoder extends b_2 {

        public Asn1OctetStringEncoder(Asn1Codec codec) {
            super(codec);
        }

        @Override
        public void b(Asn1Value value, a_2 w) throws IOException {
            Asn1OctetString os = (Asn1OctetString) value;
            w.write(os.content);
        }

        @Override
        public int c(Asn1Value value) throws IOException {
            Asn1OctetString os = (Asn1OctetString) value;
            // The length is the plain content size with no prefix octet, unlike a bit string,
            // which adds one for its count octet.
            return os.content.length;
        }

    }

    public static class Asn1OctetStringDecoder extends b_2 {

        public Asn1OctetStringDecoder(Asn1Codec codec) {
            super(codec, null);
        }

        @Override
        public Asn1Value a(TagHeader header, byte[] bytes) {
            return new Asn1OctetString(header, bytes);
        }

    }

}
