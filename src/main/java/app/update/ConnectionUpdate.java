package app.update;

import app.channel.NotifyReceiver;

import net.obvalia.wearable.InfoActivity;
import net.dortevo.xctool.ConnectionInfo;
import net.dortevo.xctool.DeviceInfo;

/**
 * Posted to InfoActivity when a connection is bound: adds the client to its list.
 */
public final class ConnectionUpdate implements Runnable {
    public final NotifyReceiver receiver;
    public final ConnectionInfo connection;
    public final DeviceInfo session;

    public ConnectionUpdate(NotifyReceiver receiver, ConnectionInfo connection, DeviceInfo session) {
        this.receiver = receiver;
        this.connection = connection;
        this.session = session;
    }

    @Override
    public final void run() {
        ((InfoActivity) this.receiver.owner).addClient(this.connection, this.session);
    }
}
