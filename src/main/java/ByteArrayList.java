/** A growing list of byte[]. */
public final class ByteArrayList {
    private byte[][] items = new byte[16][];
    private int count;

    public void add(byte[] item) {
        // When full, the backing array doubles (16, 32, 64 and so on), and the references already
        // stored are copied over.
        if (count == items.length) {
            byte[][] grown = new byte[count * 2][];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
    }

    public byte[] get(int index) {
        return items[index];
    }

    public int size() {
        return count;
    }

    public void clear() {
        // Only the count resets. The array keeps its size, and later adds overwrite the old slots.
        count = 0;
    }
}
