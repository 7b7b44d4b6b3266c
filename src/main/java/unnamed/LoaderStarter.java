/*
 * Opens a network connection on a background thread for a Connection2 and wires up its streams and
 * worker threads. run marks the owner busy and running, opens the socket and starts the sender and
 * a PacketReader. It then stamps the activity time and sends an opening packet. On failure it
 * waits briefly and, unless closing was requested, disconnects the owner and notifies the shared
 * connection.
 */
package unnamed;

final class LoaderStarter implements Runnable {

    private final String label;
    private final int retries;
    final Connection2 owner;

    LoaderStarter(Connection2 owner, String label, int retries) {
        this.owner = owner;
        this.label = label;
        this.retries = retries;
    }

    public final void run() {
        Connection2.closing = false;
        (new Thread(new IdleTimeoutTask(this))).start();
        this.owner.busy = true;
        // Priority 1 is Thread.MIN_PRIORITY, so connecting yields to other threads.
        Thread.currentThread().setPriority(1);
        this.owner.running = true;

        try {
            String label = this.label;
            int retries = this.retries;
            this.owner.socket = new SocketHandle(label, retries);
            this.owner.output = this.owner.socket.openOutput();
            this.owner.input = this.owner.socket.openInput();
            (new Thread(this.owner.sender)).start();
            this.owner.reader = new Thread(new PacketReader(this.owner));
            this.owner.reader.start();
            this.owner.lastActivity = System.currentTimeMillis();
            this.owner.sendPacket(new DataStream((byte) -27));
            this.owner.busy = false;

        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }

            // Closing may be requested during the 500 ms wait, and then the failure is dropped
            // quietly.
            if (Connection2.closing) {
                return;
            }

            if (Connection2.shared != null) {
               this.owner.disconnect();
               Connection2.shared.sendChat();
            }

        }
    }
}
