/**
 * Looks up an int value by scanning {key, value} rows in order. The first matching key wins, and
 * no match returns -1.
 */
public final class KeyValueTable {
    private int[][] table;

    public KeyValueTable(int[][] t) {
        table = t;
    }

    public int valueFor(int key) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == key) {
                return table[i][1];
            }
        }

        return -1;
    }
}
