/*
 * Holds one group's identity, price and rank data plus lists of members, messages and history, and
 * offers in-place sorts and lookups over Icon members. Both sorts reorder members through
 * GameUtils.swapElements. findById searches the current map's clan members rather than this
 * group's.
 */
package unnamed;

public final class ItemGroup {
    public short itemId, iconId;
    public String name;
    public String label;
    public byte slot = -1;
    public byte stackLimit = 1;
    public int power, order;
    public String tag = "";
    public VectorList members = new VectorList();
    public int rank;
    public short sellPrice;
    public int size;
    public VectorList messages = new VectorList();
    public VectorList history = new VectorList();

    public ItemGroup(short itemId, String name, String label, byte stackLimit) {
        new VectorList();
        this.itemId = itemId;
        this.name = name;
        this.label = label;
        this.stackLimit = stackLimit;
    }

    public ItemGroup() {
        new VectorList();
    }

    /**
     * Selection sort into descending count: for each position i it scans from the end for a
     * strictly larger count and swaps that entry into i. Example counts 2, 5, 3: pass 0 picks 5,
     * giving 5, 2, 3; pass 1 picks 3, giving 5, 3, 2. A null entry never wins a comparison.
     */
    public final void sortByCount() {
        int length= this.members.size();
        for (int i = 0; i < length - 1; i++) {
            int x = i;
            for (int j = length - 1; j > i; j--) {
                Icon x1 = (Icon) this.members.get(x);
                Icon x2 = (Icon) this.members.get(j);
                if (x1 != null && x2 != null && (x2.count > x1.count)) {
                    x = j;
                }
            }
            if (x != i) {
                GameUtils.swapElements(this.members, i, x);
            }
        }
    }

    /**
     * Bubble sort into ascending rank; each pass carries the largest remaining rank to the end of
     * the unsorted part. Any pair containing a null is never swapped, so null entries keep their
     * index.
     */
    public final void sortByOrder() {
        int length = this.members.size();
        for (int i1 = 0; i1 < length; i1++) {
            for (int j = 1; j < length - i1; j++) {
                Icon g1 = (Icon) this.members.get(j - 1);
                Icon g2 = (Icon) this.members.get(j);
                if (g1 != null && g2 != null && g1.rank > g2.rank) {
                    GameUtils.swapElements(this.members, j - 1, j);
                }
            }
        }
    }

    public static Icon findById(int id) {
        // Returns null when the current map has no clan. Entries whose id is -1 are skipped, so a
        // request for id -1 never matches.
        if (GameScreen2.currentMap.clan == null) {
            return null;
        }
        for (int i = 0; i < GameScreen2.currentMap.clan.members.size(); i++) {
            Icon tx;
            if ((tx = (Icon) GameScreen2.currentMap.clan.members.get(i)).id == -1 || tx.id != id) {
                continue;
            }
            return tx;
        }
        return null;
    }

    public final Icon findUnused() {
        for (int i = 0; i < this.members.size(); ++i) {
            Icon entry;
            // The first member with rank 0 is returned; null means every member has a non-zero
            // rank.
            if ((entry = (Icon) this.members.get(i)).rank == 0) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Maps categories 0, 1, 2, -1 and 3 to their display strings; any other value yields the empty
     * string.
     */
    public static String nameForType(byte category) {
        if (category == 0) {
            return Strings.typeNone;
        }
        if (category == 1) {
            return Strings.typeHead;
        }
        if (category == 2) {
            return Strings.typeBody;
        }
        if (category == -1) {
            return Strings.typeUnknown;
        }
        if (category == 3) {
            return Strings.typeOther;
        }
        return "";
    }
}
