/*
 * Builds the task attached to a connection. DEFAULT creates a HeartbeatTask for each connection it
 * receives.
 */
package heartbeat;

import net.schmizz.sshj.connection.a_2;

public abstract class TaskFactory {
    public abstract ConnectionTask create(a_2 connection);

    public static final TaskFactory DEFAULT = new TaskFactory() {

        @Override
        public ConnectionTask create(a_2 connection) {
            return new HeartbeatTask(connection);
        }

    };
}
