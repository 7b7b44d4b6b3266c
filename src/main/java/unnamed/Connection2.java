package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The client's single server session: a connect thread (LoaderStarter), a 20 s connect watchdog
 * (IdleTimeoutTask), a sender thread (MessageSender) and a reader thread (PacketReader).
 *
 * Wire frame, both directions:
 *   [type: 1 byte][body length: 4-byte big-endian int][body bytes]
 * Bodies are written with DataOutputStream primitives (big-endian, strings as writeUTF).
 * Handshake: right after the socket opens the client writes type -27 with an empty body directly;
 * the server answers type -27 with an empty body (PacketReader sets ready); only then the send
 * queue is released.
 */
public final class Connection2 {

    private static Connection2 instance;

    // Set by the connect watchdog: the failure was a time-out that it already reported
    static boolean closing;

    // Connection-failed (sendChat) and disconnected (closeSession) callbacks
    static MessageDispatcher shared;

    SocketHandle socket;
    DataOutputStream output;
    DataInputStream input;
    MessageSender sender;
    Thread reader;
    long lastActivity;

    // Connecting (the watchdog acts only while it is set)
    boolean busy;
    // Session alive
    public boolean running;
    // Handshake answered
    boolean ready;

    public static Connection2 getInstance() {
        if (instance == null) {
            instance = new Connection2();
        }
        return instance;
    }

    private Connection2() {
        this.sender = new MessageSender(this);
    }

    public final void connect(String host, int port) {
        if (this.running || this.busy) {
            return;
        }
        shared = MessageDispatcher.getInstance();
        (new Thread(new LoaderStarter(this, host, port))).start();
    }

    public final boolean isConnected() {
        return this.running;
    }

    // Queued send: MessageSender writes it once the handshake is answered
    public final void send(DataStream packet) {
        this.sender.queue.addElement(packet);
    }

    // Direct write of one frame
    final synchronized void sendPacket(DataStream packet) throws IOException {
        byte[] body = packet.toBytes();
        this.output.writeByte(packet.type);
        this.output.writeInt(body.length);
        this.output.write(body);
        this.output.flush();
    }

    public final void disconnect() {
        this.running = false;
        this.ready = false;
        this.busy = false;
        try {
            if (this.socket != null) {
                this.socket.close2();
            }
            if (this.output != null) {
                this.output.close();
            }
            if (this.input != null) {
                this.input.close();
            }
        } catch (IOException e) {
        }
        this.socket = null;
        this.output = null;
        this.input = null;
        this.sender.queue.removeAllElements();
    }
}
