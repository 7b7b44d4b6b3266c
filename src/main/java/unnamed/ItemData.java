/*
 * Plain holder for an item id together with either its name, level and rank or its quantity and
 * slot; each constructor fills only its own group, leaving the others zero or null.
 */
package unnamed;

public final class ItemData {
   public short id;
   public short slot;
   public short quantity;
   public String name;
   public byte level;
   public byte rank;

   public ItemData(short id, String name, byte level, byte rank) {
      this.id = id;
      this.name = name;
      this.level = level;
      this.rank = rank;
   }

   public ItemData(short id, short quantity, short slot) {
      this.id = id;
      this.quantity = quantity;
      this.slot = slot;
   }
}
