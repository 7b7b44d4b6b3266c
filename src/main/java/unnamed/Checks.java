/*
 * Builds a catalog of entries from a binary stream and offers static lookups keyed by a type byte.
 * loadAll reads a record count and then one fixed-layout record per entry. For each record it
 * turns four flag bytes into Particle items and builds a Checks through the private constructor,
 * which also parses the first comma-separated number of spawnParams into firstValue. The finished
 * list replaces MapObject.mainMonsterCatalog and sets ServerCommands loadedFlags[4]. When no
 * stream is given, loadAll asks the server for data code 4 instead.
 */
package unnamed;

import java.io.DataInputStream;

public final class Checks {

    public static final int[] typeCodes = new int[]{4, 4, 4, 6, 3, 7, 5, 8};

    public byte sizeX;
    public byte sizeY;
    public short firstValue;
    public short rewardValue;

    public int id = 0;
    public int hitPoints = 0;

    public String name;
    private String spawnParams;
    public byte type;
    public byte faction;

    public VectorList itemList = new VectorList();

    public GameImage[] frameParts;
    public RangeInfo[] partList;
    public PackedTable[] attackList;

    /**
     * Each of these six tables has eight rows of small indices, with rows of length 2, 4, 5, 6 or
     * 8; callers reach them only through tableFor, never by name.
     */
    private static byte[][] tableType4 = new byte[][]{new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{2, 2, 2, 2}, new byte[]{2, 2}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 1}};
    private static byte[][] tableDefault = new byte[][]{new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 2, 2, 2, 2}, new byte[]{3, 3, 3, 3}, new byte[]{3, 3}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 1}};
    private static byte[][] tableType6 = new byte[][]{new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{2, 2, 2, 1, 1, 1}, new byte[]{0, 0, 3, 3, 3, 3}, new byte[]{4, 4, 4, 4}, new byte[]{4, 4}, new byte[]{2, 2, 2, 1, 1, 1}, new byte[]{2, 2, 2, 1, 1, 1}, new byte[]{2, 1}};
    private static byte[][] tableType3 = new byte[][]{new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{2, 2, 1, 1, 3, 3}, new byte[]{2, 2, 4, 4, 3, 3}, new byte[]{5, 5, 5, 5}, new byte[]{5, 5}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 1}};
    private static byte[][] tableType5 = new byte[][]{new byte[]{1, 1, 1, 3, 3, 3}, new byte[]{0, 0, 1, 1, 2, 2, 3, 3}, new byte[]{4, 4, 5, 5, 5}, new byte[]{6, 6, 6, 6}, new byte[]{6, 6}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{0, 1}};
    private static byte[][] tableType7 = new byte[][]{new byte[]{0, 0, 0, 1, 1, 1}, new byte[]{1, 1, 2, 2, 3, 3, 4, 4}, new byte[]{5, 5, 6, 6, 6}, new byte[]{7, 7, 7, 7}, new byte[]{7, 7}, new byte[]{2, 2, 2, 4, 4, 4}, new byte[]{2, 2, 2, 4, 4, 4}, new byte[]{2, 4}};

    /**
     * Type 4 gives tableType4; types 0, 1 and 2 give tableDefault; 3, 5, 6 and 7 give their own
     * tables; any other value, such as 8 or -1, falls through to tableDefault.
     */
    public static byte[][] tableFor(byte type) {
        return type == 4 ? tableType4 : (type != 0 && type != 1 && type != 2 ? (type == 3 ? tableType3 : (type == 5 ? tableType5 : (type == 7 ? tableType7 : (type == 6 ? tableType6 : tableDefault)))) : tableDefault);
    }

    /**
     * The index is not range-checked, so a negative byte or one past partList's end throws
     * ArrayIndexOutOfBoundsException.
     */
    public final RangeInfo getPart(byte index) {
        return this.partList[index];
    }

    /**
     * Across codes 0 to 7, each code matches exactly one of isSolidType (2, 4), isFlyingType (1,
     * 3, 5, 6, 7) and isZeroType (0); codes outside that range match none.
     */
    public static boolean isSolidType(byte type) {
        return type == 2 || type == 4;
    }

    public static boolean isFlyingType(byte type) {
        return type == 1 || type == 3 || type == 5 || type == 6 || type == 7;
    }

    public static boolean isZeroType(byte type) {
        return type == 0;
    }

    /**
     * Only loadAll builds entries. firstValue stays 0 when spawnParams is null or empty, and a
     * parse failure in parseFirstValue escapes to loadAll's catch.
     */
    private Checks(short id, String name, byte typeCode, String spawnParams, byte sizeX, byte sizeY, int hitPoints, short rewardValue, VectorList itemList) {
        this.id = id;
        this.name = name;
        this.spawnParams = spawnParams;
        this.type = typeCode;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.hitPoints = hitPoints;
        this.rewardValue = rewardValue;
        this.itemList = itemList;

        this.parseFirstValue(this.spawnParams);
    }

    /**
     * Record layout: short id, UTF name, type byte, UTF spawnParams, sizeX and sizeY bytes, int
     * hit points, short reward, then four flag bytes. An EOF or malformed record is caught and
     * printed, and the catalog and loaded flag are then left as they were.
     */
    public static void loadAll(DataInputStream stream, boolean saveCache) {
        try {
            if (stream == null) {
                ServerCommands.getInstance().sendGetData((byte) 4);
            } else {
                VectorList vec = new VectorList("LoadDataMon");

                // The count is a signed short, so a negative value reads no records but still
                // publishes an empty catalog.
                short count = stream.readShort();
                for (int i = 0; i < count; ++i) {
                    short id = stream.readShort();

                    String name = stream.readUTF();

                    byte typeCode = stream.readByte();

                    String spawnParams = stream.readUTF();

                    byte sizeX = stream.readByte();
                    byte sizeY = stream.readByte();

                    int hp = stream.readInt();

                    short rewardValue = stream.readShort();

                    VectorList itemList = new VectorList();

                    // A flag adds one Particle only when it is positive, in kind order 0 to 3;
                    // flags 1, 0, 2, 0 give kinds 0 and 2, and a flag of 5 still adds just one
                    // item.
                    byte b0 = stream.readByte();
                    byte b1 = stream.readByte();
                    byte b2 = stream.readByte();
                    byte b3 = stream.readByte();

                    Particle particle;
                    if (b0 > 0) {
                        particle = new Particle();
                        particle.kind = 0;
                        itemList.add(particle);
                    }

                    if (b1 > 0) {
                        particle = new Particle();
                        particle.kind = 1;
                        itemList.add(particle);
                    }

                    if (b2 > 0) {
                        particle = new Particle();
                        particle.kind = 2;
                        itemList.add(particle);
                    }

                    if (b3 > 0) {
                        particle = new Particle();
                        particle.kind = 3;
                        itemList.add(particle);
                    }

                    vec.add(new Checks(id, name, typeCode, spawnParams, sizeX, sizeY, hp, rewardValue, itemList));
                }

                // The catalog is replaced only after every record has been read, so a failure
                // partway leaves the previous catalog in place.
                MapObject.mainMonsterCatalog = vec;
                ServerCommands.getInstance().loadedFlags[4] = true;
                // The cached version number is written only when requested and only after a
                // successful load.
                if (saveCache) {
                    SettingsStore.saveShort(ServerCommands.dataVersion4, "verdataMon");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every part is parsed even though only the first is kept, so a non-numeric later part still
     * throws NumberFormatException. Empty parts stay 0; parts "12", "" and "5" give values 12, 0,
     * 5 and firstValue 12.
     */
    private void parseFirstValue(String spawnParams) {
        if (spawnParams != null && !spawnParams.equals("")) {
            String[] parts = GameUtils.splitString(spawnParams, ",", 0);
            int[] values = new int[parts.length];

            for (int i = 0; i < parts.length; ++i) {
                if (!parts[i].equals("")) {
                    values[i] = Integer.parseInt(parts[i]);
                }
            }

            // The cast keeps the low 16 bits, so 70000 becomes 4464.
            this.firstValue = (short) values[0];
        }

    }
}
