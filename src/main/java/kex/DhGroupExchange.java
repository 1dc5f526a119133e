/*
 * Runs a Diffie-Hellman key exchange over one fixed group, given as a prime and a generator. It
 * reuses the shared DhKeyExchange flow with a DiffieHellman engine and the supplied random source,
 * and only changes how the engine is initialised.
 */
package kex;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.spec.DHParameterSpec;

import keyexchange.DhKeyExchange;
import keyexchange.DiffieHellman;
import keyexchange.DiffieHellmanBase;
import net.schmizz.sshj.transport.e_2;
import random.RandomSource;

public class DhGroupExchange extends DhKeyExchange {
    public BigInteger prime;
    public BigInteger generator;

    /**
     * Constructor.
     *
     * @param prime     prime number for group parameters
     * @param generator generator for group parameters
     */
    public DhGroupExchange(BigInteger prime, BigInteger generator, RandomSource random) {
        super(new DiffieHellman(), random);
        this.prime = prime;
        this.generator = generator;
    }

    @Override
    public void applyParams(DiffieHellmanBase params) throws GeneralSecurityException {
        // Besides the group parameters, the engine receives a value read through the transport's d
        // field. The transport must therefore already be set and be an e_2, or the cast fails.
        params.init(new DHParameterSpec(prime, generator),
                ((e_2) transport).d.i());
    }
}
