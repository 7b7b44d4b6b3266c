/*
 * Builds outgoing packets and passes them to the shared Connection2 instance. An instance needs
 * prepare(type) before send(), which sends the current packet. The static mapCommand and
 * globalCommand instead return a new stream of type -3 or -2 whose first written byte is the inner
 * command type.
 */
package unnamed;

import java.io.IOException;

public class NetCommand {
	private Connection2 client;
	protected DataStream packet;

	public NetCommand() {
		this.client = Connection2.getInstance();
	}

	/**
	 * Returns false for exactly five types (3, -3, -2, -119 and 23) and true for every other type.
	 * Only the log text built by the methods below depends on it.
	 */
	public static boolean isLoggedCommand(byte type) {
		boolean logged = true;
		if (type == 3 || type == -3 || type == -2 || type == -119 || type == 23) {
			logged = false;
		}

		return logged;
	}

	public final void send() {
		this.client.send(this.packet);
		if (isLoggedCommand(this.packet.type)) {
			// Log text is built but never printed
			new StringBuffer("    cmd ---> ").append(this.packet.type).toString();
		}

	}

	public final void prepare(byte type) {
		this.packet = new DataStream(type);
	}

	/**
	 * The stream's own type is -3, and the requested type goes in as its first data byte; the
	 * caller writes any further fields after it and sends the stream.
	 */
	public static DataStream mapCommand(byte type) throws IOException {
		DataStream stream;
		(stream = new DataStream((byte) -3)).getOutput().writeByte(type);
		if (isLoggedCommand(type)) {
			new StringBuffer("    cmd ---> ").append(type).append("  (map)").toString();
		}

		return stream;
	}

	/**
	 * Same layout as mapCommand, but the outer type is -2.
	 */
	public static DataStream globalCommand(byte type) throws IOException {
		DataStream stream;
		(stream = new DataStream((byte) -2)).getOutput().writeByte(type);
		if (isLoggedCommand(type)) {
			new StringBuffer("    cmd ---> ").append(type).append("  (global)").toString();
		}

		return stream;
	}
}
