/*
 * Provides the name "ext-info-c", while get always returns null instead of an object.
 */
package kex;

import util.named.Supplier;

public class ExtInfoFactory implements Supplier.NamedSupplier {

    @Override
    public Object get() {
        return null;
    }

    @Override
    public String getName() {
        return "ext-info-c";
    }
}
