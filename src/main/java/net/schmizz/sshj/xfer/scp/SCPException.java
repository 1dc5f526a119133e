/*
 * SCP-specific SSH exception type whose protected constructor passes a null message.
 */
package net.schmizz.sshj.xfer.scp;

import net.schmizz.sshj.common.SSHException;

public class SCPException extends SSHException {
    protected SCPException() {
        super((String) null);
    }
}
