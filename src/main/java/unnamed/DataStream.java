/*
 * Pairs a byte type with either a write buffer or a read buffer over a byte array. The
 * one-argument constructor opens a DataOutputStream whose bytes toBytes returns as a new array, so
 * toBytes needs that mode; the two-argument constructor reads the given bytes through getInput.
 * The no-argument constructor opens neither, and each getter returns null for the mode not opened.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class DataStream {
    private ByteArrayOutputStream outBuffer = null;
    private DataOutputStream outStream = null;
    private ByteArrayInputStream inBuffer = null;
    private DataInputStream inStream = null;
    public byte type;

    public DataStream() {
    }

    public DataStream(byte type) {
        this.type = type;
        this.outBuffer = new ByteArrayOutputStream();
        this.outStream = new DataOutputStream(this.outBuffer);
    }

    public DataStream(byte type, byte[] bytes) {
        this.type = type;
        this.inBuffer = new ByteArrayInputStream(bytes);
        this.inStream = new DataInputStream(this.inBuffer);
    }

    public final byte[] toBytes() {
        return this.outBuffer.toByteArray();
    }

    public final DataInputStream getInput() {
        return this.inStream;
    }

    public final DataOutputStream getOutput() {
        return this.outStream;
    }
}
