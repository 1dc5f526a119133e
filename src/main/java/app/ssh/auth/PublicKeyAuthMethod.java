/*
 * Performs SSH public key authentication in two rounds. buildRequest first sends the public key
 * with a zero flag byte and no signature; when the server answers with USERAUTH_60, handle
 * rebuilds the request with flag 1, signs data made from the session ID and that request with the
 * private key, appends the algorithm name and signature, and sends it. Any other message goes to
 * the base handler, and key or algorithm lookup failures surface as UserAuthException.
 */
package app.ssh.auth;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import app.ssh.common.TextEncoding;
import app.ssh.signature.SshSignature;
import app.ssh.transport.Connection;
import app.ssh.userauth.AuthService;
import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;

/**
 * Public key authentication.
 */
public class PublicKeyAuthMethod
        extends KeyBasedAuthMethod
{

    public PublicKeyAuthMethod(net.schmizz.sshj.userauth.keyprovider.c_2 keyProvider)
    {
        super("publickey", keyProvider);
    }

    @Override
    public void handle(net.schmizz.sshj.common.e_2 cmd, net.schmizz.sshj.common.f_2 buf)
            throws UserAuthException, TransportException
    {
        if (cmd == net.schmizz.sshj.common.e_2.USERAUTH_60)
        {
            logger.write("Key acceptable, sending signed request");

            final Connection cmgr = ((AuthService) params).client.connection;

            // Built with haveSig true so the flag byte is 1, telling the server a signature
            // follows.
            final net.schmizz.sshj.common.f_2 req = createAuthRequest(true);
            final PrivateKey key;
            try
            {
                key = keyProvider.getPrivate();
            }
            catch (final IOException ioe)
            {
                throw new UserAuthException("Problem getting private key from " + keyProvider, ioe);
            }
            final net.schmizz.sshj.common.d_2 keyAlgo = net.schmizz.sshj.common.d_2.a(key);

            final SshSignature sig;
            try
            {
                sig = ((net.schmizz.sshj.transport.e_2) cmgr).l(keyAlgo).b();
            }
            catch (final TransportException e)
            {
                // The TransportException is dropped here; only the key type appears in the
                // message.
                throw new UserAuthException("No KeyAlgorithm configured for key " + keyAlgo);
            }
            sig.initSign(key);

            final Buffer.a_2 sigbuf = new Buffer.a_2();
            final byte[] sessionID = ((net.schmizz.sshj.transport.e_2) cmgr).e.h;
            // The session ID comes first in the signed data, followed by the request built above;
            // the array is copied before being written.
            sigbuf.j(Arrays.copyOf(sessionID, sessionID.length));
            sigbuf.h(req);

            sig.update(sigbuf.e());
                        final String algo = sig.getAlgorithmName();
                        final byte[] sigbytes = sig.encode(sig.sign());
                        final Buffer.a_2 sigbuffy = new Buffer.a_2();
                        sigbuffy.p(algo, TextEncoding.CHARSET);
                        sigbuffy.j(sigbytes);
                        // The signature part, algorithm name then encoded signature, goes last in
                        // the request before it is sent.
                        req.j(sigbuffy.e());
                        ((net.schmizz.sshj.transport.e_2) cmgr).t(req);
        }
        else
        {
            super.handle(cmd, buf);
        }
    }

    @Override
    public net.schmizz.sshj.common.f_2 buildRequest()
            throws UserAuthException
    {
        return createAuthRequest(false);
    }

    public final net.schmizz.sshj.common.f_2 createAuthRequest(final boolean haveSig)
            throws UserAuthException
    {
        logger.writeFormat("Attempting authentication using {}", keyProvider);
        final net.schmizz.sshj.common.f_2 req = super.buildRequest();
        // Flag byte: 0 for the first query asking whether the key is acceptable, 1 when a
        // signature will be appended.
        req.i(haveSig ? (byte) 1 : (byte) 0);

        final PublicKey key;
        try
        {
            key = keyProvider.getPublic();
        }
        catch (final IOException ioe)
        {
            throw new UserAuthException("Problem getting public key from " + keyProvider, ioe);
        }
        final net.schmizz.sshj.common.d_2 algo = net.schmizz.sshj.common.d_2.a(key);
        try
        {
            req.p(((net.schmizz.sshj.transport.e_2) ((AuthService) params).client.connection).l(algo).a(), TextEncoding.CHARSET);

            final Buffer.a_2 keyBlob = new Buffer.a_2();
            keyBlob.l(key);
            req.j(keyBlob.e());

            return req;
        }
        catch (final IOException ioe)
        {
            // Any IOException while writing the algorithm name or key blob is also reported as a
            // missing key algorithm.
            throw new UserAuthException("No KeyAlgorithm configured for key " + algo);
        }
    }
}
