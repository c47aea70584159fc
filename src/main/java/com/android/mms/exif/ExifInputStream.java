/*
 * Wraps an input stream and counts every byte that read and skip consume, so callers can ask for
 * the absolute offset and seek forward to one. Multi-byte ints and shorts are decoded through a
 * small reused buffer. setByteOrder sets the order of that buffer, which is big-endian until it is
 * called.
 */
package com.android.mms.exif;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * A decorator that maintains the current position.
 */
class ExifInputStream extends FilterInputStream {
    /**
     * Grows only by bytes actually read or skipped. An end-of-stream result of -1 adds nothing.
     */
    private int mPosition = 0;
    private final byte[] mByteArray = new byte[8];
    /**
     * Shares mByteArray. Each read fills the front bytes and rewinds, so the get call always
     * decodes from index 0.
     */
    private final ByteBuffer mByteBuffer = ByteBuffer.wrap(mByteArray);

    protected ExifInputStream(InputStream in) {
        super(in);
    }

    public void skipExactly(long n) throws IOException {
        // Takes a single skip call with no retry, so any short skip counts as end of stream.
        if (skip(n) != n) {
            throw new EOFException();
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public int readInt() throws IOException {
        readFully(mByteArray, 0, 4);
        ((Buffer) mByteBuffer).rewind();
        return mByteBuffer.getInt();
    }

    public short readShort() throws IOException {
        readFully(mByteArray, 0, 2);
        ((Buffer) mByteBuffer).rewind();
        return mByteBuffer.getShort();
    }

    public long readUnsignedInt() throws IOException {
        // Masking keeps the bits but drops the sign: bytes FF FF FF FF give readInt -1 and a
        // result of 4294967295.
        return readInt() & 0xffffffffL;
    }

    public int readUnsignedShort() throws IOException {
        // For example, 0xFFFF read as a short is -1 and becomes 65535.
        return readShort() & 0xffff;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Calls the wrapped stream directly. FilterInputStream's own read(byte[]) routes through
        // the overridden three-argument read, which would count the same bytes twice.
        int n = in.read(buffer);
        mPosition += n >= 0 ? n : 0;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        mPosition += skipped;
        return skipped;
    }

    public void readFully(byte[] buffer, int offset, int length)
            throws IOException {
        // A single read that returns fewer bytes than requested raises EOFException, even if more
        // data would follow.
        if (read(buffer, offset, length) != length) {
            throw new EOFException();
        }
    }

    public void seekTo(long position) throws IOException {
        // Moves relative to the counted position: seeking to 100 from 40 skips 60 bytes. A target
        // behind the current position gives a negative count.
        skipExactly(position - mPosition);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        mPosition += n >= 0 ? n : 0;
        return n;
    }

   public void readFully(byte[] buffer) throws IOException {
        readFully(buffer, 0, buffer.length);
    }

    public void setByteOrder(ByteOrder byteOrder) {
        mByteBuffer.order(byteOrder);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // read() returns -1 at end of stream, so only a real byte advances the count.
        mPosition += b >= 0 ? 1 : 0;
        return b;
    }

    public ByteOrder getByteOrder() {
        return mByteBuffer.order();
    }

    public String readString(int n, Charset charset) throws IOException {
        // A negative n fails at the array allocation.
        byte[] buf = new byte[n];
        readFully(buf);
        return new String(buf, charset);
    }
}
