/*
 * Contract for an SSH authentication method: it takes a response handler and auth listener,
 * reports its name and whether it succeeded, and its authenticate call may throw auth or transport
 * errors.
 */
package app.ssh.auth;

import app.ssh.common.ResponseHandler;
import app.ssh.userauth.AuthListener;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;

public interface AuthMethodCallbacks extends net.schmizz.sshj.common.g_2 {

    public void setResponseHandler(ResponseHandler responseHandler);

    public void setAuthListener(AuthListener newAuthListener);

    public boolean isAuthenticated();

    public String getName();

    public void authenticate()
        throws UserAuthException,
            TransportException;

}
