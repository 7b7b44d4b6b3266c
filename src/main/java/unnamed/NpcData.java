/*
 * Holds NPC records parsed from a server data stream and picks among six frame tables by index.
 * loadNpcData reads a count and then that many records, and builds each record through the private
 * constructor, which parses a reward string for type 2. The list reaches LocationFactory.npcs only
 * after every record has been read. findNpc delegates to ResourceLoader.load.
 */
package unnamed;

import java.io.DataInputStream;

// NPC template data loaded from the server, plus the animation frame
// tables used for the different NPC kinds.
public final class NpcData {
    public short level;
    public int npcId;
    public int quantity;
    public short price;
    public String name;
    public String param;
    public String[] dialogLines;
    public String description;
    public String[] options;
    public byte faction;
    public byte type;

    /**
     * Indexes 1, 2, 4, 5 and 6 pick their own table; any other value, including 3, 0 and
     * negatives, gets animTable3.
     */
    public static byte[][] getAnimTable(byte animIndex) {
        byte[][] animTable = null;
        if (animIndex == 1) {
            animTable = animTable1;
        } else if (animIndex == 2) {
            animTable = animTable2;
        } else if (animIndex == 4) {
            animTable = animTable4;
        } else if (animIndex == 5) {
            animTable = animTable5;
        } else if (animIndex == 6) {
            animTable = animTable6;
        } else {
            animTable = animTable3;
        }
        return animTable;
    }

    private static byte animTable1[][];
    private static byte animTable2[][];
    private static byte animTable3[][];
    private static byte animTable4[][];
    private static byte animTable5[][];
    private static byte animTable6[][];
    public byte state;

    private NpcData(short npcId, String name, short level, byte faction, byte type, byte state, String param, String[] dialogLines, String description, String[] options) {
        // The -1 default is overwritten by the state argument below.
        this.state = -1;
        // The short id is widened to an int here.
        this.npcId = npcId;
        this.name = name;
        this.level = level;
        this.faction = faction;
        this.type = type;
        this.state = state;
        this.param = param;
        // Only type 2 parses param into price and quantity; for other types both stay 0.
        if (this.type == 2) {
            parseReward(this.param);
        }
        this.dialogLines = dialogLines;
        this.description = description;
        this.options = options;
    }

    // Parses the NPC list; when flag is set the data is also stored under "verdataNpc".
    public static void loadNpcData(DataInputStream datainputstream, boolean flag) {
        try {
            // With no stream the data is requested with code 5, and nothing else changes.
            if (datainputstream == null) {
                ServerCommands.getInstance().sendGetData((byte) 5);
                return;
            }
            VectorList npcs = new VectorList("LoadDataNPC");
            int i;
            // A count of 0 or less returns without touching LocationFactory.npcs, the loaded flag
            // or the saved version.
            if ((i = datainputstream.readShort()) <= 0) {
                return;
            }
            for (int j = 0; j < i; j++) {
                // Record layout: a short id, a UTF name, a short level, the bytes faction, type
                // and state, a UTF param, a byte count of UTF dialog lines, a UTF description,
                // then a byte count of UTF options.
                short id = datainputstream.readShort();
                String npcName = datainputstream.readUTF();
                short npcLevel = datainputstream.readShort();
                byte npcFaction = datainputstream.readByte();
                byte npcType = datainputstream.readByte();
                byte npcState = datainputstream.readByte();
                String npcParam = datainputstream.readUTF();
                // readByte is signed, so a count byte above 127 arrives negative; the array
                // allocation then throws, and the catch below abandons the whole load.
                String lines[] = new String[datainputstream.readByte()];
                for (int k = 0; k < lines.length; k++) {
                    lines[k] = datainputstream.readUTF();
                }

                String npcDescription = datainputstream.readUTF();
                String npcOptions[] = new String[datainputstream.readByte()];
                for (int l = 0; l < npcOptions.length; l++) {
                    npcOptions[l] = datainputstream.readUTF();
                }

                NpcData npc = new NpcData(id, npcName, npcLevel, npcFaction, npcType, npcState, npcParam, lines, npcDescription, npcOptions);
                npcs.add(npc);
            }

            // The list is published only after all records parsed; an exception partway through
            // leaves the previous list in place.
            LocationFactory.npcs = npcs;
            ServerCommands.getInstance().loadedFlags[5] = true;
            if (flag) {
                // When flag is set, dataVersion5 is stored under "verdataNpc".
                SettingsStore.saveShort(ServerCommands.dataVersion5, "verdataNpc");
            }
        } catch (Exception e) {
            // Any failure ends here, including a non-numeric part in a type 2 param, and is only
            // printed.
            e.printStackTrace();
        }
    }

    // "price,quantity"; quantity defaults to 1
    private void parseReward(String s) {
        // A null or empty param leaves price and quantity at 0.
        if (s == null || s.equals("")) {
            return;
        }
        String parts[] = GameUtils.splitString(s, ",", 0);
        int values[] = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // An empty part is skipped and stays 0.
            if (!parts[i].equals("")) {
                values[i] = Integer.parseInt(parts[i]);
            }
        }

        // With the parts "120" and "5", price is 120 and quantity is 5; any parts past the second
        // are ignored.
        if (values.length >= 2) {
            // The cast to short wraps values above 32767, e.g. 40000 becomes -25536.
            price = (short) values[0];
            quantity = values[1];
        } else {
            price = (short) values[0];
            quantity = 1;
        }
    }

    /**
     * Delegates to ResourceLoader.load with kind 7, the id and the shared cache.
     */
    public static StateTimer findNpc(short id) {
        return ResourceLoader.load((byte) 7, id, ResourceLoader.cache);
    }

    static {
        // Tables 1 to 5 share the same first two rows: row 0 has eight entries, 0 in the first
        // four and 1 in the last four, and row 1 is eight 1s followed by eight 2s.
        animTable1 = (new byte[][]{
                new byte[8], new byte[]{
                1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 
                2, 2, 2, 2, 2, 2
        }, new byte[]{
                3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 
                4, 4, 4, 4, 4, 4
        }
        });
        animTable1[0][4] = animTable1[0][5] = animTable1[0][6] = animTable1[0][7] = 1;
        // animTable2 differs from animTable1 only in its third row, which has four entries, so
        // indexes past 3 are out of range in that row.
        animTable2 = (new byte[][]{
                new byte[8], new byte[]{
                1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 
                2, 2, 2, 2, 2, 2
        }, new byte[]{
                3, 3, 3, 3
        }
        });
        animTable2[0][4] = animTable2[0][5] = animTable2[0][6] = animTable2[0][7] = 1;
        // The third row of animTable3 matches its first row: 0 in entries 0–3 and 1 in entries
        // 4–7.
        animTable3 = (new byte[][]{
                new byte[8], new byte[]{
                1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 
                2, 2, 2, 2, 2, 2
        }, new byte[8]
        });
        animTable3[0][4] = animTable3[0][5] = animTable3[0][6] = animTable3[0][7] = 1;
        animTable3[2][4] = animTable3[2][5] = animTable3[2][6] = animTable3[2][7] = 1;
        // animTable4 and animTable5 are built the same way as animTable1.
        animTable4 = (new byte[][]{
                new byte[8], new byte[]{
                1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 
                2, 2, 2, 2, 2, 2
        }, new byte[]{
                3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 
                4, 4, 4, 4, 4, 4
        }
        });
        animTable4[0][4] = animTable4[0][5] = animTable4[0][6] = animTable4[0][7] = 1;
        animTable5 = (new byte[][]{
                new byte[8], new byte[]{
                1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 
                2, 2, 2, 2, 2, 2
        }, new byte[]{
                3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 
                4, 4, 4, 4, 4, 4
        }
        });
        animTable5[0][4] = animTable5[0][5] = animTable5[0][6] = animTable5[0][7] = 1;
        // animTable6 has three identical 16-entry rows: four 0s, four 1s, four 3s and four 4s.
        animTable6 = (new byte[][]{
                new byte[16], new byte[16], new byte[16]
        });
        animTable6[0][4] = animTable6[0][5] = animTable6[0][6] = animTable6[0][7] = 1;
        animTable6[0][8] = animTable6[0][9] = animTable6[0][10] = animTable6[0][11] = 3;
        animTable6[0][12] = animTable6[0][13] = animTable6[0][14] = animTable6[0][15] = 4;
        animTable6[1][4] = animTable6[1][5] = animTable6[1][6] = animTable6[1][7] = 1;
        animTable6[1][8] = animTable6[1][9] = animTable6[1][10] = animTable6[1][11] = 3;
        animTable6[1][12] = animTable6[1][13] = animTable6[1][14] = animTable6[1][15] = 4;
        animTable6[2][4] = animTable6[2][5] = animTable6[2][6] = animTable6[2][7] = 1;
        animTable6[2][8] = animTable6[2][9] = animTable6[2][10] = animTable6[2][11] = 3;
        animTable6[2][12] = animTable6[2][13] = animTable6[2][14] = animTable6[2][15] = 4;
    }
}
