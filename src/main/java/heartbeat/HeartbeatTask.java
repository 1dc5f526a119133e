/*
 * Keeps an SSH connection active under the task name heartbeater. Each sendHeartbeat call builds
 * an SSH IGNORE message, which the peer discards by protocol, and sends it through the
 * connection's transport.
 */
package heartbeat;

import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHPacket;
import net.schmizz.sshj.connection.a_2;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.e_2;

import ssh.Connection;

public final class HeartbeatTask extends ConnectionTask {

    public HeartbeatTask(a_2 connection) {
        super(connection, "heartbeater");
    }

    @Override
    public void sendHeartbeat()
            throws TransportException {
        Connection transport = connection.c;
        // IGNORE carries no payload here, so the packet is just the message type.
        SSHPacket packet = new SSHPacket(Message.IGNORE);
        ((e_2) transport).t(packet);
    }
}
