package buffer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last capacity entries added; older ones drop out.
 */
public class FixedBuffer {
    private final int capacity;
    private final LinkedList<String> entries = new LinkedList<>();

    public FixedBuffer(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(String entry) {
        entries.addLast(entry);
        while (entries.size() > capacity) {
            entries.removeFirst();
        }
    }

    public synchronized List<String> entries() {
        return new ArrayList<>(entries);
    }
}
