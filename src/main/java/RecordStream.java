/**
 * Big-endian byte buffer over a stored record.
 *
 * Reads and writes ints, shorts, bytes, booleans, strings and arrays of them,
 * tracking a cursor; the write buffer grows by half when full.
 */
public final class RecordStream extends Strings {

    /** 0 = read mode, 1 = write mode. */
    private int type;

    /** Record index the stream was loaded from or is saved to (-1 for wrapped arrays). */
    private int recordId;

    private byte[] buffer;
    private int capacity;   // current allocated length in bytes
    private int position;   // read/write cursor

    /**
     * Creates a stream.
     *  - 0: loads the record at {@code id} for reading
     *  - 1: allocates an 8192-byte buffer for writing
     *
     * @param type stream mode
     * @param id   record index
     */
    RecordStream(int type, int id) {
        // Any other type leaves the buffer null and capacity 0.
        this.type = type;
        this.recordId = id;

        switch (this.type) {
            case 0: {
                this.loadRecord();
                break;
            }
            case 1: {
                this.allocate(8192);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Wraps an existing byte array as a read-mode stream (positioned at 0).
     */
    RecordStream(byte[] data) {
        this.type = 0;
        this.recordId = -1;
        this.buffer = data;
        this.position = 0;
    }

    /**
     * Loads the record at recordId into the buffer; capacity matches the
     * record length and the cursor resets to 0. A missing record leaves the
     * buffer null.
     */
    private void loadRecord() {
        buffer = readRecord(recordId);
        // A missing record gives capacity 0, and any read then throws.
        capacity = buffer != null ? buffer.length : 0;
        position = 0;
    }

    /**
     * Allocates a fresh buffer of the given size and resets the cursor to 0.
     */
    private void allocate(int size) {
        capacity = size;
        buffer = new byte[capacity];
        position = 0;
    }

    /**
     * Trims the buffer to the bytes written so far, then stores it under
     * recordId.
     *
     * @return true if the write succeeded.
     */
    final boolean save() {
        // Trims to the written length, so the stored record has no unused tail.
        resize(position);
        return Strings.writeRecord(recordId, buffer);
    }

    /**
     * Replaces the buffer with one of exactly {@code newLen} bytes, copying
     * the bytes written so far.
     */
    private void resize(int newLen) {
        byte[] data = new byte[newLen];

        // Only the first position bytes are copied, so newLen must be at least position.
        for (int i = 0; (i < position); ++i) {
            data[i] = this.buffer[i];
        }

        this.buffer = data;
        this.capacity = newLen;
    }

    /**
     * Reads one byte at buffer[position] and advances position by 1.
     */
    private int readUnsignedByte() {
        // Nothing checks the end of the data. Reading past the array throws
        // ArrayIndexOutOfBoundsException.
        return this.buffer[position++] & 255;
    }

    /**
     * Writes a single byte at buffer[position], growing the buffer by half
     * if full, then advances position by 1.
     */
    private void writeByte(byte val) {
        if ((this.position >= this.capacity)) {
            // Grows by half, so 8192 becomes 12288.
            this.resize(this.capacity * 3 / 2);
        }
        this.buffer[this.position++] = val;
    }

    /**
     * Current cursor offset.
     */
    final int getPosition() {
        return this.position;
    }

    /**
     * Reads a string stored as a 32-bit length followed by 16-bit characters.
     */
    final String readString() {
        // Starts with a 32-bit count prefix. A negative count throws NegativeArraySizeException.
        char[] chars = new char[this.readInt()];

        for (int i = 0; (i < chars.length); ++i) {
            chars[i] = (char) this.readShort();
        }

        return new String(chars);
    }

    /**
     * Reads a 32-bit big-endian signed integer.
     */
    final int readInt() {
        // Java evaluates operands left to right, so the first byte read lands in the top bits.
        // Bytes 00 00 01 02 give 258.
        return ((((this.readUnsignedByte() << 24) | (this.readUnsignedByte() << 16)) | (this.readUnsignedByte() << 8)) | this.readUnsignedByte());
    }

    /**
     * Reads a 16-bit big-endian signed integer.
     */
    final short readShort() {
        return (short) ((this.readUnsignedByte() << 8) | this.readUnsignedByte());
    }

    /**
     * Reads a single signed byte.
     */
    final byte readByte() {
        return (byte) this.readUnsignedByte();
    }

    /**
     * Reads itemCount big-endian 32-bit integers into {@code dst}
     * starting at {@code startIndex}.
     */
    final void readInts(int dst[], int startIndex, int itemCount) {
        for (int i = 0; (i < itemCount); ++i) {
            dst[startIndex + i] = this.readInt();
        }
    }

    /**
     * Reads a single boolean encoded as one byte.
     * Zero = false; any non-zero = true.
     */
    final boolean readBoolean() {
        // Matches writeBoolean's 1 and 0, but any non-zero byte reads as true.
        if (this.readUnsignedByte() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads itemCount booleans into {@code dst} starting at
     * {@code startIndex}. Each boolean occupies one byte.
     */
    final void readBooleans(boolean[] dst, int startIndex, int itemCount) {
        for (int i = 0; (i < itemCount); ++i) {
            dst[startIndex + i] = this.readBoolean();
        }
    }

    /**
     * Writes a String as a 32-bit big-endian length prefix followed by each
     * character as a 16-bit big-endian value.
     */
    final void writeString(String str) {
        // Mirror of readString: a length prefix, then each character's 16 bits big-endian. A null
        // string throws NullPointerException.
        char[] chars = str.toCharArray();
        int length = chars.length;
        this.writeInt(length);

        for (int i = 0; (i < length); ++i) {
            this.writeShort((short) chars[i]);
        }
    }

    /**
     * Writes a 32-bit big-endian signed integer (4 bytes).
     */
    final void writeInt(int val) {
        this.writeRawByte((val >> 24) & 255);
        this.writeRawByte((val >> 16) & 255);
        this.writeRawByte((val >> 8) & 255);
        this.writeRawByte(val & 255);
    }

    /**
     * Writes itemCount integers from {@code src} starting at
     * {@code startIndex}, each as a 32-bit big-endian integer (4 bytes).
     */
    final void writeInts(int[] src, int startIndex, int itemCount) {
        for (int i = 0; (i < itemCount); ++i) {
            this.writeInt(src[startIndex + i]);
        }
    }

    /** Writes a 16-bit big-endian value. */
    private void writeShort(short val) {
        this.writeRawByte((val >> 8) & 255);
        this.writeRawByte(val & 255);
    }

    /**
     * Writes a single boolean as one byte: 1 = true, 0 = false.
     */
    final void writeBoolean(boolean b) {
        int v = 0;
        if (b) {
            v = 1;
        }
        this.writeByte((byte) v);
    }

    /** Writes the low byte of val. */
    private void writeRawByte(int val) {
        this.writeByte((byte) val);
    }

    /**
     * Writes itemCount booleans from {@code src} starting at
     * {@code startIndex}, each as one byte (1 = true, 0 = false).
     */
    final void writeBooleans(boolean[] src, int startIndex, int itemCount) {
        for (int i = 0; (i < itemCount); ++i) {
            this.writeBoolean(src[startIndex + i]);
        }
    }
}
