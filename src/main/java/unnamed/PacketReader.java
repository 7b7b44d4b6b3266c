package unnamed;

import java.io.DataInputStream;

/**
 * Reader thread of a Connection2: reads frames [type: 1 byte][length: int][body], answers the
 * -27 handshake itself and queues every other message as a DataStream; the game thread
 * (ServerMessageHandler.resetTimer, once per frame) hands them to MessageDispatcher.
 */
final class PacketReader implements Runnable {

    private static final VectorList queue = new VectorList("vecReceive");
    // Lost connection to report on the game thread: 0 none, 1 connect failed, 2 disconnected
    private static int lost = 0;

    private final Connection2 owner;

    PacketReader(Connection2 owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            DataInputStream input = this.owner.input;
            while (this.owner.running) {
                byte type = input.readByte();
                byte[] body = new byte[input.readInt()];
                input.readFully(body);
                if (type == -27) {
                    this.owner.ready = true;
                    continue;
                }
                synchronized (queue) {
                    queue.add(new DataStream(type, body));
                }
            }
        } catch (Exception e) {
        }
        if (this.owner.running) {
            int reason = this.owner.ready ? 2 : 1;
            this.owner.disconnect();
            synchronized (queue) {
                lost = reason;
            }
        }
    }

    // Game thread: dispatch the received messages, then report a lost connection
    static void dispatchQueued() {
        while (true) {
            DataStream stream;
            synchronized (queue) {
                if (queue.size() == 0) {
                    break;
                }
                stream = (DataStream) queue.first();
                queue.removeAt(0);
            }
            MessageDispatcher.getInstance().dispatch(stream);
        }
        int reason;
        synchronized (queue) {
            reason = lost;
            lost = 0;
        }
        if (reason == 1) {
            Connection2.shared.sendChat();
        } else if (reason == 2) {
            Connection2.shared.closeSession();
        }
    }
}
