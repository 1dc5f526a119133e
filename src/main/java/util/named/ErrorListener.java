package util.named;

import net.schmizz.sshj.common.SSHException;

/**
 * Receives an {@link SSHException} that occurred.
 */
public interface ErrorListener {
    /**
     * Implementations receive the exception object itself, not only its message.
     */
    void onError(SSHException err);
}
