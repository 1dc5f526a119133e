/*
 * Holds the raw content octets of an ASN.1 value and makes the value iterable. A constructed value
 * is parsed into its nested values with a fresh codec on each iterator() call. A primitive value
 * yields itself as its only element.
 */
package asn1;

import asn1codec.Asn1Codec;
import asn1stream.Asn1Reader;
import asn1tags.UniversalTag;
import asn1types.Asn1Value;
import asn1types.Encoding;
import asn1types.TagHeader;

import com.hierynomus.asn1.ASN1ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An ASN.1 value backed by raw content octets; a constructed value iterates over its nested values.
 */
public abstract class Asn1Constructed<T> extends Asn1Value<T> implements Iterable<Asn1Value> {

    public Asn1Constructed(TagHeader tagHeader, byte[] content) {
        super(tagHeader);
        this.content = content;
    }

    public byte[] content;

    @Override
    public Iterator<Asn1Value> iterator() {

        if (tag.encoding == Encoding.CONSTRUCTED) {

            TagHeader<UniversalTag> tagHeader = TagHeader.SEQUENCE;
            Asn1Codec codec = new Asn1Codec(0);

            List<Asn1Value> derValues = new ArrayList<>();
            try (Asn1Reader r = new Asn1Reader(codec, content)) {
                while (true) {
                    // a failing availability check ends the iteration
                    boolean hasNext;
                    try {
                        hasNext = r.available() > 0;
                    } catch (IOException ioe) {
                        hasNext = false;
                    }
                    if (!hasNext) {
                        break;
                    }
                    Asn1Value derValue;
                    try {
                        derValue = r.readObject();
                    } catch (Exception e) {
                        // A malformed nested value is reported by iterator() itself, not by
                        // next(), and only the cause's message is carried over.
                        throw new NoSuchElementException(e.getMessage());
                    }
                    derValues.add(derValue);
                }
            } catch (IOException ioe) {
                throw new ASN1ParseException(ioe, "Unable to parse the ASN.1 SEQUENCE contents.");
            }
            // All nested values are read before the iterator is returned, so empty constructed
            // content gives an empty iterator.
            return new ArrayList<Asn1Value>(derValues).iterator();
        } else {
            // A primitive value has no nested parts, so iteration visits just this value.
            return Collections.<Asn1Value>singletonList(this).iterator();
        }
    }
}
