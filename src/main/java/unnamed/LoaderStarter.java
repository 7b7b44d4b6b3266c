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
        Thread.currentThread().setPriority(1);
        this.owner.threadActive = true;

        try {
            String label = this.label;
            int retries = this.retries;
            Connection2.attachSocket(this.owner, new SocketHandle(label, retries));
            Connection2.setOutput(this.owner, Connection2.socketOf(this.owner).openOutput());
            this.owner.input = Connection2.socketOf(this.owner).openInput();
            (new Thread(Connection2.writerOf(this.owner))).start();
            this.owner.reader = new Thread(new PacketReader(this.owner));
            this.owner.reader.start();
            this.owner.lastActivity = System.currentTimeMillis();
            Connection2.send(this.owner, new DataStream((byte) -27));
            this.owner.busy = false;

        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }

            if (Connection2.closing) {
                return;
            }

            if (Connection2.shared != null) {
               this.owner.shutdown();
               Connection2.shared.close();
            }

        }
    }
}
