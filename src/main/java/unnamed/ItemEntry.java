/*
 * Plain holder for an item's grid column and row plus optional kind, name, rank and count. Each
 * constructor fills only some fields and leaves the rest at Java defaults, 0 or null.
 */
package unnamed;

public final class ItemEntry {
   public short col;
   public short row;
   public String name;
   public byte rank;
   public byte count;
   public byte kind;

   public ItemEntry(byte kind, short col, short row) {
      this.kind = kind;
      this.col = col;
      this.row = row;
   }

   public ItemEntry(short col, short row) {
      this.col = col;
      this.row = row;
   }

   public ItemEntry(short col, short row, short col2, short row2) {
      this.col = col;
      this.row = row;
   }

   public ItemEntry(byte col, String title, String name, byte rank, byte count) {
      this.col = col;
      this.name = name;
      this.rank = rank;
      this.count = count;
   }
}
