/*
 * Saves and loads small settings as byte records through GameUtils, encoded with DataOutputStream
 * and decoded with DataInputStream. Most keys get a "MAIN_" prefix, but the hotkey potion record
 * does not. Records hold a server index byte, credentials, single shorts, a byte plus short, the
 * game version, and two hotkey potion ids. checkGameVersion wipes stored data through
 * GameMidlet.resetStoredData when the saved version is missing or differs, then writes the current
 * version. Read failures are printed and leave the targets unchanged.
 */
package unnamed;

import com.team.supertictactoe.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore {
    public static void loadServerIndex() {
        try {
            byte[] data;
            // A missing record leaves serverIndex unchanged; only the first byte of the record is
            // used.
            if ((data = GameUtils.loadBytes("MAIN_IndexServer")) == null) {
                return;
            }
            GameCanvas.serverIndex = data[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record layout is UTF user, UTF password, then one login-type byte, the same order
     * loadCredentials reads back. An empty user skips saving.
     */
    public static void saveCredentials(String user, String password, byte loginType) {
        if (user.equals("")) {
            return;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeUTF(user);
            out.writeUTF(password);
            out.writeByte(loginType);
            GameUtils.saveBytes("MAIN_user_pass", buffer.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCredentials() {
        byte[] data;
        if ((data = GameUtils.loadBytes("MAIN_user_pass")) == null) {
            return;
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream dis;
            // Fields are assigned one by one, so a truncated record can leave savedUser set while
            // the later fields are unchanged.
            LoginMenuScreen.savedUser = (dis = new DataInputStream(in)).readUTF();
            LoginMenuScreen.savedPassword = dis.readUTF();
            LoginMenuScreen.loginType = dis.readByte();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveShort(short value, String key) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeShort(value);
            GameUtils.saveBytes(new StringBuffer("MAIN_").append(key).toString(), buffer.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveGameVersion() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeUTF(GameMidlet.version);
            GameUtils.saveBytes("MAIN_gameversion", buffer.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no saved version, or one that compareTo finds different from GameMidlet.version, stored
     * data is reset and the current version is written, so the reset runs once per version change.
     */
    public final void checkGameVersion() {
        byte[] data;
        if ((data = GameUtils.loadBytes("MAIN_gameversion")) == null) {
            GameMidlet.resetStoredData();
            SettingsStore.saveGameVersion();
            return;
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream dis;
            String savedVersion;
            if ((savedVersion = (dis = new DataInputStream(in)).readUTF()).compareTo(GameMidlet.version) != 0) {
                GameMidlet.resetStoredData();
                SettingsStore.saveGameVersion();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the record is missing or unreadable, so a stored -1 cannot be told apart
     * from a missing value.
     */
    public static short loadShort(String key) {
        short result;
        byte[] data = GameUtils.loadBytes(new StringBuffer("MAIN_").append(key).toString());
        result = -1;
        try {
            if (data != null) {
                DataInputStream dis;
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                result = (dis = new DataInputStream(in)).readShort();
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a byte followed by a short; the byte goes into ServerCommands.lastSlot as a side
     * effect, and -1 is returned when the record is missing.
     */
    public static short loadShortAndByte(String key) {
        short result;
        byte[] data = GameUtils.loadBytes(new StringBuffer("MAIN_").append(key).toString());
        result = -1;
        try {
            if (data != null) {
                DataInputStream dis;
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                ServerCommands.lastSlot = (dis = new DataInputStream(in)).readByte();
                result = dis.readShort();
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveBytes(byte[] data, String key) {
        try {
            GameUtils.saveBytes(new StringBuffer("MAIN_").append(key).toString(), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing record; otherwise the caller reads from and closes the returned
     * stream.
     */
    public static DataInputStream openStream(String key) {
        byte[] rms = GameUtils.loadBytes(new StringBuffer("MAIN_").append(key).toString());
        DataInputStream stream = null;
        if (rms == null) {
            return null;
        }
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(rms);
            stream = new DataInputStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Stores the item ids of filled hotbar slots in slot order, with -1 left in unused positions;
     * e.g. only slot 1 filled with id 7 saves {7, -1}.
     */
    public static void saveHotkeyPotions() {
        short[] ids = new short[]{-1, -1};
        int ctr = 0;
        int h = 0;
        while (h < Player.hotbarSlots.length) {
            if (Player.hotbarSlots[h].item != null) {
                ids[ctr] = Player.hotbarSlots[h].item.id;
                ++ctr;
            }
            ++h;
        }
        // Uses the key without the "MAIN_" prefix, unlike the other records in this class.
        GameUtils.saveShorts("PLAYER_HOTKEY_POTION", ids);
    }

    public static void loadHotkeyPotions() {
        PotionItem p;
        byte[] data = GameUtils.loadBytes("PLAYER_HOTKEY_POTION");
        short[] ids = new short[2];
        if (data != null) {
            try {
                DataInputStream dis;
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                dis = new DataInputStream(in);
                ids[0] = dis.readShort();
                ids[1] = dis.readShort();
                int i = 0;
                while (i < ids.length) {
                    // Ids of -1 or below mean an empty slot and are skipped.
                    if (ids[i] > -1) {
                        // A potion missing from the inventory is rebuilt from its template: locked
                        // templates get a new potion with their details copied, and other potions
                        // are created and added to potionList.
                        if ((p = (PotionItem)Item.findItem((byte)4, ids[i], Player.inventory)) == null) {
                            Item template = PotionItem.getPotion(ids[i]);
                            if (template.locked) {
                                PotionItem p2 = p = new PotionItem((byte)4, ids[i], (short)0);
                                p2.setDetails(template.target, template.name, template.effect, template.detail, template.description, template.group, template.turns, template.rank, template.extra);
                            } else {
                                PotionItem p2 = p = new PotionItem((byte)4, ids[i], (short)0, false);
                                PotionItem.potionList.add(p2);
                            }
                        }
                        // The found or rebuilt potion is put into a hotkey slot in any case.
                        ItemSlotManager.addItem(p);
                    }
                    ++i;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
