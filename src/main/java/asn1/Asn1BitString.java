/*
 * Models an ASN.1 BIT STRING. The decoder accepts two forms: a primitive value, which is one
 * unused-bits octet followed by data, or a constructed value, which is a run of nested segments
 * with the same tag. It turns either form into an Asn1BitString. The constructor keeps the data
 * octets as content and unpacks them into a boolean array, most significant bit first, with the
 * trailing padding dropped. The encoder writes the count octet and then the content, and reports
 * that size as the length.
 */
package asn1;

import util.Log2;

import asn1codec.Asn1Codec;
import asn1stream.Asn1Reader;
import asn1types.Asn1Value;
import asn1types.Encoding;
import asn1types.TagHeader;

import com.hierynomus.asn1.ASN1ParseException;
import com.hierynomus.asn1.a_2;
import com.hierynomus.asn1.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Extends Asn1Constructed so the data octets stay available in content for encoding, while bits
 * holds the unpacked view.
 */
public class Asn1BitString extends Asn1Constructed<boolean[]> {

    /**
     * The number of padded 0 bits added.
     */
    public int unusedBits;

    /**
     * Primitive format is 1 byte which is {@link #unusedBits} followed by the BitString <p> Constructed format can be
     * composed of multiple primitive bit strings.
     */
    public static class Asn1BitStringDecoder extends b_2 {

        public Asn1BitStringDecoder(Asn1Codec codec) {
            super(codec, null);
        }

        @Override
        public Asn1Value a(TagHeader header, byte[] bytes) {
            Asn1BitString asn1BitString = null;
            if (header.encoding == Encoding.CONSTRUCTED) {
                // store all segments
                try (Asn1Reader r = new Asn1Reader((Asn1Codec) a_5, bytes)) {
                    // chunks of the bitstring
                    ByteArrayOutputStream octetStream = new ByteArrayOutputStream();
                    byte unusedBits = 0b0;

                    while (r.available() > 0) {
                        TagHeader tagHeader = r.codec.readTag(r);
                        // Every nested segment must carry the same tag number as the outer header,
                        // otherwise the check fails.
                        Log2.check(tagHeader.tagNumber == header.tagNumber, "Expected an ASN.1 BIT STRING as Constructed object, got: %s", tagHeader);
                        int length = r.codec.readLength(r);

                        byte[] octets = r.codec.readValue(length, r);
                        Log2.check(octets.length > 0, "Expected an unused bits octet in ASN.1 BIT STRING segment, got: %s", tagHeader);
                        // Strips each segment's leading count octet and appends the rest, so
                        // segments of 3 and 2 octets contribute 2 + 1 = 3 data octets.
                        octetStream.write(octets, 1, octets.length - 1); // ignore unusedBits octet

                        // Only the final segment sets the padding count. The leading octets of
                        // earlier segments are discarded without being checked.
                        if (r.available() <= 0) {
                            unusedBits = octets[0];
                        }
                    }
                    byte[] bitstring = octetStream.toByteArray();
                    // Runs after all segments are joined, so the count is validated against the
                    // total data length rather than the last segment alone.
                    checkUnusedBits(unusedBits, bitstring.length);
                    asn1BitString = new Asn1BitString(header, bitstring, unusedBits);
                } catch (IOException ioe) {
                    throw new ASN1ParseException(ioe, "Unable to parse Constructed ASN.1 BIT STRING");
                }
            } else {
                Log2.check(bytes.length > 0, "Expected an unused bits octet in ASN.1 BIT STRING, got: %s", header);
                // The octet is signed, so a count octet above 127 reads as negative and is
                // rejected by checkUnusedBits.
                byte unusedBits = bytes[0];
                // Drops the count octet; a one-octet input yields empty data, which
                // checkUnusedBits accepts only with a count of 0.
                byte[] bitstring = Arrays.copyOfRange(bytes, 1, bytes.length);
                checkUnusedBits(unusedBits, bitstring.length);
                asn1BitString = new Asn1BitString(header, bitstring, unusedBits);
            }
            return asn1BitString;
        }

        private static void checkUnusedBits(int unusedBits, int octetCount) {
            // Accepts 0 to 7 padding bits, and empty data must have exactly 0: for example (3, 0
            // octets) fails while (3, 1 octet) passes.
            boolean valid = unusedBits >= 0 && unusedBits < Byte.SIZE && (octetCount > 0 || unusedBits == 0);
            Log2.check(valid, "Invalid number of unused bits in ASN.1 BIT STRING: %s", Integer.valueOf(unusedBits));
        }

    }

    public static class Asn1BitStringEncoder extends b_2 {

        public Asn1BitStringEncoder(Asn1Codec codec) {
            super(codec);
        }

        @Override
        public void b(Asn1Value value, a_2 w) throws IOException {
            Asn1BitString bs = (Asn1BitString) value;
            // Writes the count ahead of the data, the same layout the decoder's primitive branch
            // reads.
            w.write(bs.unusedBits);
            w.write(bs.content);
        }

        @Override
        public int c(Asn1Value value) throws IOException {
            Asn1BitString bs = (Asn1BitString) value;
            // The extra 1 is the unused-bits octet that b writes before the content.
            return bs.content.length + 1;
        }

    }

    public Asn1BitString(TagHeader header, byte[] octets, int unusedBits) {
        super(header, octets);
        int noOfBits = octets.length * Byte.SIZE;

        this.unusedBits = unusedBits;
        // For example, 2 octets with 3 unused bits give 16 - 3 = 13 bits.
        this.bits = new boolean[noOfBits - unusedBits];

        for (int bitIndex = 0; bitIndex < bits.length; bitIndex++) {
            int octetIndex = bitIndex / Byte.SIZE;
            byte currentOctet = octets[octetIndex];
            // Array index 0 is bit 7 of the first octet. For index 10 this reads octet 10 / 8 = 1
            // with mask 1 << (7 - 2) = 1 << 5.
            int currentBit = 7 - (bitIndex % Byte.SIZE);
            bits[bitIndex] = ((currentOctet & (0x1 << currentBit)) != 0);
        }
    }

    /**
     * The individual bits, most significant bit of each octet first, without the unused trailing bits.
     */
    public boolean[] bits;

    @Override
    public boolean[] getValue() {
        // Returns a copy, so changing the returned array does not alter bits.
        return Arrays.copyOf(bits, bits.length);
    }

    @Override
    public String toText() {
        return Arrays.toString(bits);
    }

}
