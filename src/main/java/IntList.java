/** A growing list of int. */
public final class IntList {
    private int[] items = new int[16];
    private int count;

    public void add(int item) {
        // A full array is replaced by one twice as long, so the capacity goes 16, 32, 64 and so
        // on.
        if (count == items.length) {
            int[] grown = new int[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
    }

    public int get(int index) {
        return items[index];
    }

    public int size() {
        return count;
    }

    /**
     * The array is kept, and old values stay until add overwrites them.
     */
    public void clear() {
        count = 0;
    }
}
