/*
 * Opens a socket connection to host and port through Connector and hands out data streams on it.
 * IOExceptions are printed and swallowed: a failed connect leaves socket null, and a failed stream
 * open returns null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public final class SocketHandle {
    private SocketConnection socket;

    public SocketHandle(String host, int port) {
        try {
            socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void close2() {
        try {
            if (socket == null) return;
            socket.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a connected socket; with a null socket this call throws NullPointerException, which
     * the IOException handler does not catch.
     */
    public final DataOutputStream openOutput() {
        try {
            return ((OutputConnection) socket).openDataOutputStream();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final DataInputStream openInput() {
        try {
            return ((InputConnection) socket).openDataInputStream();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
