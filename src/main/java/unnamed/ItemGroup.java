package unnamed;

public final class ItemGroup {
    public short itemId, iconId;
    public String name;
    public String label;
    public byte slot = -1;
    public byte stackLimit = 1;
    public int power, order;
    public String tag = "";
    public VectorList entries = new VectorList();
    public int rank;
    public short sellPrice;
    public int size;
    public VectorList drops = new VectorList();
    public VectorList extras = new VectorList();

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

    public final void sortByCount() {
        int length= this.entries.size();
        for (int i = 0; i < length - 1; i++) {
            int x = i;
            for (int j = length - 1; j > i; j--) {
                ItemEntry x1 = (ItemEntry) this.entries.get(x);
                ItemEntry x2 = (ItemEntry) this.entries.get(j);
                if (x1 != null && x2 != null && (x2.count > x1.count)) {
                    x = j;
                }
            }
            if (x != i) {
                GameUtils.swapElements(this.entries, i, x);
            }
        }
    }

    public final void sortByOrder() {
        int length = this.entries.size();
        for (int i1 = 0; i1 < length; i1++) {
            for (int j = 1; j < length - i1; j++) {
                ItemEntry g1 = (ItemEntry) this.entries.get(j - 1);
                ItemEntry g2 = (ItemEntry) this.entries.get(j);
                if (g1 != null && g2 != null && g1.order > g2.order) {
                    GameUtils.swapElements(this.entries, j - 1, j);
                }
            }
        }
    }

    public static ItemEntry findById(int id) {
        if (Camera.gameWorld.mapItems == null) {
            return null;
        }
        for (int i = 0; i < Camera.gameWorld.mapItems.entries.size(); i++) {
            ItemEntry tx;
            if ((tx = (ItemEntry) Camera.gameWorld.mapItems.entries.get(i)).id == -1 || tx.id != id) {
                continue;
            }
            return tx;
        }
        return null;
    }

    public final ItemEntry findUnused() {
        for (int i = 0; i < this.entries.size(); ++i) {
            ItemEntry entry;
            if ((entry = (ItemEntry) this.entries.get(i)).order == 0) {
                return entry;
            }
        }
        return null;
    }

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
