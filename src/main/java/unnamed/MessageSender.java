/*
 * MessageSender is a background loop that sends queued DataStream packets through a Connection2
 * while its running flag stays set. Other code appends to the public queue, and this loop sends
 * packets in insertion order whenever the connection is ready, polling every 10 ms.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

final class MessageSender implements Runnable {

    private Connection2 connection;
    public final Vector queue;

    public MessageSender(Connection2 connection) {
        this.connection = connection;
        this.queue = new Vector();
    }

    @Override
    public final void run() {
        try {
            // Never taken; keeps the IOException handler valid for the compiler.
            if (false) {
                throw (IOException) null;
            }
            // While ready is false, packets stay queued and are sent once it turns true.
            while (this.connection.running) {
                if (this.connection.ready) {
                    while (this.queue.size() > 0) {
                        // Takes from the head so packets leave in the order they were added.
                        DataStream packet = (DataStream) this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                        this.connection.sendPacket(packet);
                    }
                }

                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
        } catch (IOException e) {
            // An IOException from sendPacket ends the loop, so later queued packets are not sent.
            e.printStackTrace();
        }
    }
}
