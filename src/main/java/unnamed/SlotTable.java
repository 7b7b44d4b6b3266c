/*
 * Sizes a slot array by table type and maps a gender, ability and passive index to a slot id.
 */
package unnamed;

public final class SlotTable {
    public Slot[] slots;

    /**
     * Types 0 to 5 get 7, 11, 4, 7, 3 and 3 slots; other values leave slots null.
     */
    public SlotTable(int i) {
        if (i == 0) {
            this.slots = new Slot[7];
        }
        if (i == 1) {
            this.slots = new Slot[11];
        }
        if (i == 2) {
            this.slots = new Slot[4];
        }
        if (i == 3) {
            this.slots = new Slot[7];
        }
        if (i == 4) {
            this.slots = new Slot[3];
        }
        if (i == 5) {
            this.slots = new Slot[3];
        }
    }

    /**
     * Gives -1 when gender has no table.
     */
    public static int lookupSlotId(int gender, int abilityId, int passive) {
        SlotTable table;
        int id;
        if ((table = CharPartData.parts[gender]) != null) {
            id = table.slots[MapObject.frameTable[abilityId][passive][0]].id;
        } else {
            id = -1;
        }
        return id;
    }
}
