package callback;

import net.schmizz.sshj.common.f_2;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.transport.TransportException;

/**
 * Generic connection-level packet handler.
 */
public interface ConnectionHandler {

    /**
     * Methods for handling a connection packet.
     *
     * @param packet packet to handle
     *
     * @throws ConnectionException on connection-level exception
     * @throws TransportException  on transport-level exception
     */
    void handle(f_2 packet)
    throws ConnectionException, TransportException;

}
