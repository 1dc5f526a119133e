/*
 * Builds a new DhGroupExchange for one fixed group on every get call, pairing the stored prime and
 * generator with a random source taken from the nested factory. getName returns the stored name
 * unchanged.
 */
package kex;

import java.math.BigInteger;

import random.RandomSource;
import util.named.Supplier;

public class DhGroupFactory implements Supplier.NamedSupplier {

    public String name;
    public BigInteger prime;
    public BigInteger generator;
    public Supplier.NamedSupplier<RandomSource> factory;

    public DhGroupFactory(String name, BigInteger prime, BigInteger generator, Supplier.NamedSupplier<RandomSource> factory) {
        this.name = name;
        this.prime = prime;
        this.generator = generator;
        this.factory = factory;
    }

    @Override
    public Object get() {
        return new DhGroupExchange(prime, generator, factory.get());
    }

    @Override
    public String getName() {
        return name;
    }

}
