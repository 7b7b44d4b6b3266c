/*
 * Builds and sends the client's outgoing protocol messages, and tracks which startup data sets
 * have arrived. Each send method picks a command in one of two ways: a top-level code through
 * prepare, or a subcommand through mapCommand or globalCommand, whose result becomes the packet
 * field. It then writes its fields in a fixed order that the reader must consume in the same
 * order, and calls send. One shared instance from getInstance holds loadedFlags. updateProgress
 * re-requests missing sets through sendGetData and turns the loaded count into a loading
 * percentage, while loadData parses one of those sets and marks it loaded.
 */
package unnamed;

import com.team.supertictactoe.GameMidlet;

import java.io.DataInputStream;

public final class ServerCommands extends NetCommand
{

    /**
     * One entry per data-set type, indexed by the same byte that sendGetData sends. loadData sets
     * index 14, and updateProgress keeps re-requesting every index still false. The array length
     * of 15 is also the denominator of the loading percentage.
     */
    public boolean[] loadedFlags = new boolean[15];
    public static byte lastSlot = -1;
    public static short dataVersion0;
    public static short dataVersion1;
    public static short dataVersion2;
    public static short dataVersion3;
    public static short dataVersion4;
    public static short dataVersion5;
    public static short dataVersion6;
    public static short dataVersion7;
    public static short dataVersion8;
    public static short dataVersion9;
    public static short dataVersion10;
    public static short dataVersion11;
    public static short dataVersion12;
    public static short dataVersion13;
    /**
     * Version number written to the settings store under the key verdatamisc once loadData has
     * parsed the misc data with saveVersion true.
     */
    public static short miscDataVersion;
    /**
     * Created on the first getInstance call and shared afterwards; the static loadData reaches
     * loadedFlags only through it.
     */
    private static ServerCommands instance = null;

    /**
     * Reads the misc data set from dis, or, when dis is null, asks for set 14 and returns without
     * touching any state. The stream must hold four sections in this order, each a short count
     * followed by that many entries: UTF item names, int point costs, short scroll tile ids and
     * short alt tile ids. Each array is replaced as soon as its count is read, so a failure midway
     * leaves the earlier arrays new and the later ones untouched.
     */
    public static void loadData(DataInputStream dis, boolean saveVersion)
    {
        if(dis == null)
        {
            getInstance().sendGetData((byte)14);
            return;
        }
        try
        {
            int count;
            // The assignment inside the array size reuses count for each section; a negative count
            // throws when the array is created and lands in the catch below.
            TileMap.itemNames = new String[count = dis.readShort()];
            for(int j = 0; j < count; j++)
                TileMap.itemNames[j] = dis.readUTF();

            WorldMap.pointCosts = new int[count = dis.readShort()];
            for(int j = 0; j < count; j++)
                WorldMap.pointCosts[j] = dis.readInt();

            TileMap.scrollTileIds = new short[count = dis.readShort()];
            for(int j = 0; j < count; j++)
                TileMap.scrollTileIds[j] = dis.readShort();

            TileMap.altTileIds = new short[count = dis.readShort()];
            for(int j = 0; j < count; j++)
                TileMap.altTileIds[j] = dis.readShort();

            // Only reached when all four sections parsed; after a failure the flag stays false, so
            // updateProgress requests set 14 again on its next retry frame.
            getInstance().loadedFlags[14] = true;
            if(saveVersion)
                SettingsStore.saveShort(miscDataVersion, "verdatamisc");
        }
        catch(Exception exception)
        {
            // Errors, including a stream that ends early, are only printed; the flag and the
            // stored version are left unchanged.
            exception.printStackTrace();
        }
    }

    /**
     * Returns the one shared instance, creating it on first use; loadData and updateProgress both
     * go through it to reach loadedFlags and the send methods.
     */
    public static ServerCommands getInstance()
    {
        if(instance == null)
            instance = new ServerCommands();
        return instance;
    }

    /**
     * Re-requests missing data sets and sets LoadingScreen.progressTarget from how many are
     * loaded. The percentage uses integer division: with 15 sets and 3 missing it gives (12 * 100)
     * / 15 = 80, and with 1 missing it gives 1400 / 15 = 93, rounded down.
     */
    public final void updateProgress()
    {
        // Retries happen only when the frame counter is a multiple of 1000, including frame 0, so
        // a lost reply is asked for again after up to a thousand frames rather than on every call.
        if(GameCanvas.frameCounter % 1000 == 0)
        {
            // The loop index is the data-set type byte itself, so flag position i maps directly to
            // sendGetData(i).
            for(byte i = 0; i < loadedFlags.length; i++)
            {
                if(!loadedFlags[i])
                    getInstance().sendGetData(i);
            }
        }
        int missing = 0;
        for(byte idx = 0; idx < loadedFlags.length; idx++)
        {
            if(!loadedFlags[idx])
                missing++;
        }

        // The divisor below comes from the shared instance's array, while missing was counted on
        // this one, so both refer to the same flags when the method is called through
        // getInstance().
        if(missing == 0)
            LoadingScreen.progressTarget = 100;
        else
            LoadingScreen.progressTarget = ((loadedFlags.length - missing) * 100) / getInstance().loadedFlags.length;
    }

    /**
     * Sends command -116 describing the client. The fields are a login-type byte, a zero byte, the
     * build number as an int, then device model, device name and client info as UTF strings, in
     * that order.
     */
    public final void sendDeviceInfo()
    {
        prepare((byte)-116);
        try
        {
            // Demo mode always reports login type 1 in place of the type chosen on the login
            // screen.
            if(GameCanvas.isDemoMode())
                packet.getOutput().writeByte(1);
            else
                packet.getOutput().writeByte(LoginMenuScreen.loginType);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeInt(GameCanvas.buildNumber);
            packet.getOutput().writeUTF(GameCanvas.deviceModel);
            packet.getOutput().writeUTF(GameCanvas.deviceName);
            packet.getOutput().writeUTF(GameMidlet.clientInfo);
        }
        catch(Exception exception)
        {
            ("Err send cmd DEVICE_INFO -116:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Chooses the command from cmd: 0 sends -122, and any other value sends command 0. Both carry
     * the user name, then the password, as UTF strings.
     */
    public final void sendLogin(byte cmd, String user, String pass)
    {
        ("login user:" + user).toString();
        if(cmd == 0)
            prepare((byte)-122);
        else
            prepare((byte)0);
        try
        {
            packet.getOutput().writeUTF(user);
            packet.getOutput().writeUTF(pass);
        }
        catch(Exception exception)
        {
            ("Err send cmd Login:cmd " + cmd + "  :" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command 6 with the same user-then-password layout as sendLogin.
     */
    public final void sendRegister(String user, String pass)
    {
        prepare((byte)6);
        try
        {
            packet.getOutput().writeUTF(user);
            packet.getOutput().writeUTF(pass);
        }
        catch(Exception exception)
        {
            ("Err send cmd REGISTER 6:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -126 with leading byte 0, followed by the character name and the gender byte.
     */
    public final void sendCreateChar(String name, byte gender)
    {
        prepare((byte)-126);
        try
        {
            packet.getOutput().writeByte(0);
            packet.getOutput().writeUTF(name);
            packet.getOutput().writeByte(gender);
        }
        catch(Exception exception)
        {
            ("Err send cmd CREATE_CHAR -126:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Same command -126 as sendCreateChar, but with leading byte 1 and no further fields, so that
     * byte is the only thing that tells the two messages apart.
     */
    public final void sendCreateCharConfirm()
    {
        prepare((byte)-126);
        try
        {
            packet.getOutput().writeByte(1);
        }
        catch(Exception exception)
        {
            ("Err send cmd CREATE_CHAR -126:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Map subcommand 3 with the target x and y as shorts and a flag byte. The packet is built
     * inside the try, so if building it throws, send() still runs with whatever packet the field
     * held before.
     */
    public final void sendObjMove(short x, short y, byte flag)
    {
        try
        {
            packet = mapCommand((byte)3);
            packet.getOutput().writeShort(x);
            packet.getOutput().writeShort(y);
            packet.getOutput().writeByte(flag);
        }
        catch(Exception exception)
        {
            ("Err send cmd OBJ_MOVE 3:" + exception.toString()).toString();
        }
        send();
    }


    /**
     * Map subcommand 5 with an empty payload; the subcommand alone carries the acceptance.
     */
    public final void sendAcceptChangeMap()
    {
        try
        {
            packet = mapCommand((byte)5);
        }
        catch(Exception exception)
        {
            ("Err send cmd ACCEP_CHANGE_MAP 5:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -119 with an action byte, then an NPC id short. A write failure is ignored silently,
     * and the packet is still sent.
     */
    public final void sendNpcAction(byte action, short npcId)
    {
        prepare((byte)-119);
        try
        {
            packet.getOutput().writeByte(action);
            packet.getOutput().writeShort(npcId);
        }
        catch(Exception exception) { }
        send();
    }

    /**
     * Same command -119 as sendNpcAction, but the action byte is followed by UTF text instead of a
     * short id. The two layouts differ only in what follows the action byte.
     */
    public final void sendNpcActionText(byte action, String text)
    {
        prepare((byte)-119);
        try
        {
            packet.getOutput().writeByte(action);
            packet.getOutput().writeUTF(text);
        }
        catch(Exception exception) { }
        send();
    }

    /**
     * Map subcommand 6 carries the attack id and a one-byte count, then for each ListEntry its
     * kind byte and int id. An empty list returns from inside the try, which skips send()
     * entirely, so no packet goes out.
     */
    public final void sendPlayerAttack(short attackId, VectorList damages)
    {
        try
        {
            // The count is narrowed to a byte, so it matches the list size only for lists of up to
            // 127 entries.
            byte count = (byte)damages.size();
            ("-=---:" + attackId + ": " + count).toString();
            if(count == 0)
                return;
            packet = mapCommand((byte)6);
            packet.getOutput().writeShort(attackId);
            packet.getOutput().writeByte(count);
            for(int j = 0; j < count; j++)
            {
                ListEntry damage = (ListEntry)damages.get(j);
                packet.getOutput().writeByte(damage.kind);
                packet.getOutput().writeInt(damage.id);
            }
        }
        catch(Exception exception)
        {
            ("Err send cmd PLAYER_ATTACK:" + exception.toString()).toString();
        }
        send();
    }


    /**
     * Map subcommand 23 carrying a single flag byte.
     */
    public final void sendNotifyRespawn(byte flag)
    {
        try
        {
            packet = mapCommand((byte)23);
            packet.getOutput().writeByte(flag);
        }
        catch(Exception exception)
        {
            ("Err send cmd NOTIFY_RESPAWN:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 2 with action byte 0 and nothing after it. The same subcommand carries
     * action 2 for removal and action 3 for use or unequip below, so the first byte selects the
     * action.
     */
    public final void sendGlobalInventory()
    {
        try
        {
            packet = globalCommand((byte)2);
            packet.getOutput().writeByte(0);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_PLAYER_INVENTORY 2:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Uses global subcommand 29 when flag is 1, otherwise 2, followed by action byte 2, the mapped
     * item type and the item id. The payload layout is the same for both subcommands.
     */
    public final void sendInventoryRemove(byte flag, byte typeCode, short item_id)
    {
        try
        {
            if(flag == 1)
                packet = globalCommand((byte)29);
            else
                packet = globalCommand((byte)2);
            packet.getOutput().writeByte(2);
            // The raw type code is converted by Item.mapFromCode before writing, as in every
            // method here that takes a typeCode.
            byte mappedType = Item.mapFromCode(typeCode);
            packet.getOutput().writeByte(mappedType);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_PLAYER_INVENTORY 2 remove_Item:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 4 in request mode: category, mode byte 0, then a literal type byte 2 and
     * the item id. sendSellPotion uses the same layout with type 1 plus a quantity.
     */
    public final void sendSellItemRequest(byte cate, short item_id)
    {
        try
        {
            packet = globalCommand((byte)4);
            packet.getOutput().writeByte(cate);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(2);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_SELL_ITEM 4 request_sellItem:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendSellPotion(byte cate, short item_id, int quantity)
    {
        try
        {
            packet = globalCommand((byte)4);
            packet.getOutput().writeByte(cate);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeShort(item_id);
            // Only the potion request carries a quantity, written as a full int.
            packet.getOutput().writeInt(quantity);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_SELL_ITEM 4 request_sellPotion:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 4 in mode 1, the actual sale: category, mapped item type, item id, and an
     * int named locked that the request forms above do not send.
     */
    public final void sendSellItem(byte cate, byte typeCode, short item_id, int locked)
    {
        try
        {
            packet = globalCommand((byte)4);
            packet.getOutput().writeByte(cate);
            packet.getOutput().writeByte(1);
            byte mappedType = Item.mapFromCode(typeCode);
            packet.getOutput().writeByte(mappedType);
            packet.getOutput().writeShort(item_id);
            packet.getOutput().writeInt(locked);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_SELL_ITEM 4 sellItem:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Action 3 with sub-action 0, on subcommand 29 or 2 as chosen by flag, followed by the mapped
     * item type and id.
     */
    public final void sendUseItem(byte flag, byte typeCode, short item_id)
    {
        try
        {
            if(flag == 1)
                packet = globalCommand((byte)29);
            else
                packet = globalCommand((byte)2);
            packet.getOutput().writeByte(3);
            packet.getOutput().writeByte(0);
            byte mappedType = Item.mapFromCode(typeCode);
            packet.getOutput().writeByte(mappedType);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_PLAYER_INVENTORY 2 useItem:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Same layout as sendUseItem, but the type byte is the literal 1 instead of a mapped type
     * code, matching the type byte written by sendSellPotion.
     */
    public final void sendUsePotion(byte flag, short item_id)
    {
        try
        {
            if(flag == 1)
                packet = globalCommand((byte)29);
            else
                packet = globalCommand((byte)2);
            packet.getOutput().writeByte(3);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_PLAYER_INVENTORY 2 usePotion:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Action 3 with sub-action 1 carries only the slot byte; unlike use, it always goes on
     * subcommand 2.
     */
    public final void sendUnequipItem(byte id)
    {
        try
        {
            packet = globalCommand((byte)2);
            packet.getOutput().writeByte(3);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeByte(id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_PLAYER_INVENTORY 2 unEquipItem:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 21 sends the chosen index as an int. sendNpcDialogByte sends the same pair
     * on subcommand 20 with a byte index, so the subcommand code is what distinguishes the two
     * widths.
     */
    public final void sendNpcDialogInt(short npcId, int chosenIndex)
    {
        try
        {
            packet = globalCommand((byte)21);
            packet.getOutput().writeShort(npcId);
            packet.getOutput().writeInt(chosenIndex);
        }
        catch(Exception exception)
        {
            ("Err send cmd giaotiepNPC 21:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendNpcDialogByte(short npcId, byte chosenIndex)
    {
        try
        {
            packet = globalCommand((byte)20);
            packet.getOutput().writeShort(npcId);
            packet.getOutput().writeByte(chosenIndex);
        }
        catch(Exception exception)
        {
            ("Err send cmd giaotiepNPC 20:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Text that InGameHud.checkCheatCommand accepts is handled locally and never sent; any other
     * text goes out as map subcommand 7.
     */
    public final void sendChat(String text)
    {
        try
        {
            if(InGameHud.checkCheatCommand(text))
            {
                return;   // the admin popup opened: nothing to send (send() would repeat the previous packet)
            }
            packet = mapCommand((byte)7);
            packet.getOutput().writeUTF(text);
        }
        catch(Exception exception)
        {
            ("Err send cmd PLAYER_CHAT 7:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 11 with two shorts. The Byte and Int variants append a third field of 2 or
     * 4 bytes, so the three variants differ only in payload length: 4, 6 or 8 bytes.
     */
    public final void sendOpenShop(short specific_id, short item_id)
    {
        try
        {
            packet = globalCommand((byte)11);
            packet.getOutput().writeShort(specific_id);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_OPEN_SHOP 5:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendOpenShopByte(short specific_id, short item_id, byte colthe)
    {
        try
        {
            packet = globalCommand((byte)11);
            packet.getOutput().writeShort(specific_id);
            packet.getOutput().writeShort(item_id);
            // The byte argument is widened and written as a short, taking two bytes on the wire.
            packet.getOutput().writeShort(colthe);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_OPEN_SHOP 5:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendOpenShopInt(short specific_id, short item_id, int locked)
    {
        try
        {
            packet = globalCommand((byte)11);
            packet.getOutput().writeShort(specific_id);
            packet.getOutput().writeShort(item_id);
            packet.getOutput().writeInt(locked);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_OPEN_SHOP 5:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -10 with no payload.
     */
    public final void sendPing()
    {
        prepare((byte)-10);
        send();
    }

    /**
     * Command -11 with one type byte; updateProgress and loadData use this to request a data set
     * by its loadedFlags index.
     */
    public final void sendGetData(byte dataType)
    {
        prepare((byte)-11);
        try
        {
            packet.getOutput().writeByte(dataType);
        }
        catch(Exception exception)
        {
            ("Err send cmd GET_DATA -11:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -11 with data type 3, followed by the skill type clamped to at least 1: 0 or any
     * negative value sends 1, while 4 sends 4.
     */
    public final void sendGetSkillData(byte skillType)
    {
        prepare((byte)-11);
        try
        {
            packet.getOutput().writeByte(3);
            if(skillType <= 1)
            {
                packet.getOutput().writeByte(1);
            } else
            {
                packet.getOutput().writeByte(skillType);
            }
        }
        catch(Exception exception)
        {
            ("Err send cmd get_DATA_Skill -11:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -11 with data type 20, followed by the boss id as a short.
     */
    public final void sendGetBossData(short bossId)
    {
        prepare((byte)-11);
        try
        {
            packet.getOutput().writeByte(20);
            packet.getOutput().writeShort(bossId);
        }
        catch(Exception exception)
        {
            ("Err send cmd get_DATA_BOSS -11:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Map subcommand 12 with a zero byte, then the item id.
     */
    public final void sendDropItem(short itemId)
    {
        try
        {
            packet = mapCommand((byte)12);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeShort(itemId);
        }
        catch(Exception exception)
        {
            ("Err send cmd DROP_ITEM 12:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 8 with a category byte and the skill id.
     */
    public final void sendUpgradeSkill(byte cate, short skillId)
    {
        try
        {
            packet = globalCommand((byte)8);
            packet.getOutput().writeByte(cate);
            packet.getOutput().writeShort(skillId);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_UPGRADE_SKILL 8:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 17 with the pose byte and the quest id short.
     */
    public final void sendQuest(byte pose, short questId)
    {
        try
        {
            packet = globalCommand((byte)17);
            packet.getOutput().writeByte(pose);
            packet.getOutput().writeShort(questId);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_QUEST 17:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Map subcommand 25 with a leading zero byte, then the flag.
     */
    public final void sendPlayerFlag(byte flag)
    {
        try
        {
            packet = mapCommand((byte)25);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(flag);
        }
        catch(Exception exception)
        {
            ("Err send cmd PLAYER_FLAG 25:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -12 carrying one int character id.
     */
    public final void sendCharList(int character_id)
    {
        prepare((byte)-12);
        try
        {
            packet.getOutput().writeInt(character_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd CHAR_LIST -12:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 25 with group byte 0, then step 0 for a request, carrying the target's int
     * id and a short. The accept and cancel methods below use steps 1 and 2 and carry only the
     * short pkID.
     */
    public final void sendRequestPvp(int character_id, short id)
    {
        try
        {
            packet = globalCommand((byte)25);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeInt(character_id);
            packet.getOutput().writeShort(id);
        }
        catch(Exception exception)
        {
            ("Err send cmd request_pvp 25:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendAcceptPvp(short pkID)
    {
        try
        {
            packet = globalCommand((byte)25);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeShort(pkID);
        }
        catch(Exception exception)
        {
            ("Err send cmd accept_pvp 25:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendCancelPvp(short pkID)
    {
        try
        {
            packet = globalCommand((byte)25);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(2);
            packet.getOutput().writeShort(pkID);
        }
        catch(Exception exception)
        {
            ("Err send cmd cancel_pvp 25:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 13 with a map id short and an index byte.
     */
    public final void sendListMap(short map_id, byte index)
    {
        try
        {
            packet = globalCommand((byte)13);
            packet.getOutput().writeShort(map_id);
            packet.getOutput().writeByte(index);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_LIST_MAP 13:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -117 sends the event id short, the number of strings as a byte, then each string as
     * UTF in array order. The count comes first so the reader knows how many strings follow; two
     * inputs give the short, the byte 2, then two UTF strings.
     */
    public final void sendInputDialog(short inputEvent, String inputs[])
    {
        prepare((byte)-117);
        try
        {
            packet.getOutput().writeShort(inputEvent);
            packet.getOutput().writeByte(inputs.length);
            for(int idx = 0; idx < inputs.length; idx++)
                packet.getOutput().writeUTF(inputs[idx]);

        }
        catch(Exception exception)
        {
            ("Err send cmd INPUT_DIALOG -117:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Map subcommand 28 with the object type written through writeByte, though it is passed as an
     * int, and the id as an int.
     */
    public final void sendPickObject(int objType, int id)
    {
        try
        {
            packet = mapCommand((byte)28);
            packet.getOutput().writeByte(objType);
            packet.getOutput().writeInt(id);
        }
        catch(Exception exception)
        {
            ("Err send cmd PLAYER_PICK_OBJ 28:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Map subcommand 30 with an empty payload.
     */
    public final void sendRequestDeathInfo()
    {
        try
        {
            packet = mapCommand((byte)30);
        }
        catch(Exception exception)
        {
            ("Err send cmd request_infoDie 28:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command -9 with the event id and the chosen index byte.
     */
    public final void sendChoiceDialog(short event_id, byte choosen_index)
    {
        prepare((byte)-9);
        try
        {
            packet.getOutput().writeShort(event_id);
            packet.getOutput().writeByte(choosen_index);
        }
        catch(Exception exception)
        {
            ("Err send cmd Choice_Dialog_server -9:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 14 with a single answer byte.
     */
    public final void sendCaptcha(byte answer)
    {
        try
        {
            packet = globalCommand((byte)14);
            packet.getOutput().writeByte(answer);
        }
        catch(Exception exception)
        {
            ("Err send cmd send_Captcha -8:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 30 with no payload.
     */
    public final void sendActivateOverpower()
    {
        try
        {
            packet = globalCommand((byte)30);
        }
        catch(Exception exception)
        {
            ("Err send cmd activeOverpower 30:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 31 with category and item id, both as shorts.
     */
    public final void sendEnchantStone(short cate, short itemId)
    {
        try
        {
            packet = globalCommand((byte)31);
            packet.getOutput().writeShort(cate);
            packet.getOutput().writeShort(itemId);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_ENCHANT_STONE:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 33 with one int id.
     */
    public final void sendRequestInfo(int id)
    {
        try
        {
            packet = globalCommand((byte)33);
            packet.getOutput().writeInt(id);
        }
        catch(Exception exception)
        {
            ("Err send cmd request_info 33:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 34 groups the chat-sell messages by a leading byte, 3 here; the other
     * methods in this group use 1, 2 and 4 through 8. This one adds the mapped type and the item
     * id.
     */
    public final void sendChatSellRemove(byte typeCode, short item_id)
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(3);
            byte mappedType = Item.mapFromCode(typeCode);
            packet.getOutput().writeByte(mappedType);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd chatsell_removeItem 34:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Action 4 carries only the UTF text.
     */
    public final void sendChatSellStart(String text)
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(4);
            packet.getOutput().writeUTF(text);
        }
        catch(Exception exception)
        {
            ("Err send cmd chatsell_startsell 34:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendChatSellEnd()
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(5);
        }
        catch(Exception exception)
        {
            ("Err send cmd chatsell_endsell 34:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendChatSellGetMoney()
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(6);
        }
        catch(Exception exception)
        {
            ("Err send cmd chatsell_getMoney 34:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Action 1 writes the category as an int, then the mapped type and the item id.
     */
    public final void sendChatSellBuy(int cate, byte typeCode, short item_id)
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeInt(cate);
            byte mappedType = Item.mapFromCode(typeCode);
            packet.getOutput().writeByte(mappedType);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd chatsell_buyitem 34:" + exception.toString()).toString();
        }
        send();
    }


    /**
     * Action 7 with a short category and an int pledge.
     */
    public final void sendChatSellAdd(short cate, int pledge)
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(7);
            packet.getOutput().writeShort(cate);
            packet.getOutput().writeInt(pledge);
        }
        catch(Exception exception)
        {
            ("Err send cmd chatsell_additem 34:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendChatSellOpenShop(int cate)
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(2);
            packet.getOutput().writeInt(cate);
        }
        catch(Exception exception)
        {
            ("Err send cmd CHATSELL_OPENSHOP 34:" + exception.toString()).toString();
        }
        send();
    }

    public final void sendChatSellCheckMoney()
    {
        try
        {
            packet = globalCommand((byte)34);
            packet.getOutput().writeByte(8);
        }
        catch(Exception exception)
        {
            ("Err send cmd chatsell_checkmoney 34:" + exception.toString()).toString();
        }
        send();
    }


    /**
     * Global subcommand 32 with the category and the id narrowed to a byte. The int quantity
     * follows only when cate is not 2, so with cate 2 the payload is just two bytes.
     */
    public final void sendListPlayerDialog(byte cate, int specific_id, int quantity)
    {
        try
        {
            packet = globalCommand((byte)32);
            packet.getOutput().writeByte(cate);
            packet.getOutput().writeByte((byte)specific_id);
            if(cate != 2)
                packet.getOutput().writeInt(quantity);
        }
        catch(Exception exception)
        {
            ("Err send cmd list_player_dialog 32:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 28 with type 1, a 1 byte and the request id; sendCancelClan differs only
     * in its first byte, which is 2.
     */
    public final void sendAcceptClan(short requestId)
    {
        try
        {
            packet = globalCommand((byte)28);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeShort(requestId);
        }
        catch(Exception exception)
        {
            ("Err send cmd accept_clan 28 :" + exception.toString()).toString();
        }
        send();
    }

    /**
     * The caller supplies the global subcommand itself. The payload is always a request id short,
     * then an answer byte, and write errors are ignored.
     */
    public final void sendSkillRequest(byte type, short requestId, byte answer)
    {
        try
        {
            packet = globalCommand(type);
            packet.getOutput().writeShort(requestId);
            packet.getOutput().writeByte(answer);
        }
        catch(Exception exception)
        {
        }
        send();
    }

    public final void sendCancelClan(short requestId)
    {
        try
        {
            packet = globalCommand((byte)28);
            packet.getOutput().writeByte(2);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeShort(requestId);
        }
        catch(Exception exception)
        {
            ("Err send cmd cancel_clan 28:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 28 with a type byte whose value decides the fields that follow. Types 17
     * or 21 add UTF text; 22 adds the option byte and, only when option is 0, the int value; 14
     * adds value then option; 26 and 0 add only the value; 1 and 2 add option then value; any
     * other type sends the byte alone. For example, type 22 with option 3 yields two bytes, while
     * option 0 yields six.
     */
    public final void sendClanCommand(byte type, String text, int value, byte option)
    {
        try
        {
            packet = globalCommand((byte)28);
            packet.getOutput().writeByte(type);
            ("type clan cmd:" + type + ":" + text + ":" + value + ":" + option).toString();
            if(type == 17 || type == 21)
                packet.getOutput().writeUTF(text);
            if(type == 22)
            {
                packet.getOutput().writeByte(option);
                if(option == 0)
                    packet.getOutput().writeInt(value);
            }
            if(type == 14)
            {
                packet.getOutput().writeInt(value);
                packet.getOutput().writeByte(option);
            }
            if(type == 26 || type == 0)
                packet.getOutput().writeInt(value);
            if(type == 1 || type == 2)
            {
                packet.getOutput().writeByte(option);
                packet.getOutput().writeInt(value);
            }
        }
        catch(Exception exception)
        {
            ("Err send cmd Clan_CMD 28:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Map subcommand 2 with an operation byte and the player id as an int.
     */
    public final void sendOtherPlayerInfo(byte typeOp, int player_id)
    {
        try
        {
            packet = mapCommand((byte)2);
            packet.getOutput().writeByte(typeOp);
            packet.getOutput().writeInt(player_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd OTHER_PLAYER_INFO 2:" + exception.toString()).toString();
        }
        send();
    }


    /**
     * Map subcommand 34 with the id narrowed to a short, so 70000 is sent as 4464.
     */
    public final void sendMonsterInfo(int id)
    {
        try
        {
            packet = mapCommand((byte)34);
            packet.getOutput().writeShort((short)id);
        }
        catch(Exception exception)
        {
            ("Err send cmd MONSTER_INFO 34:" + exception.toString()).toString();
        }
        send();
    }


    /**
     * Global subcommand 32 with two bytes, the same shape sendListPlayerDialog produces when cate
     * is 2.
     */
    public final void sendGlobalListPlayerDialog(byte cate, byte specific_id)
    {
        try
        {
            packet = globalCommand((byte)32);
            packet.getOutput().writeByte(cate);
            packet.getOutput().writeByte(specific_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_LIST_PLAYER_DIALOG 32:" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Global subcommand 36 with the category byte, the mapped item type and the item id.
     */
    public final void sendPlayerChest(byte cate, byte typeCode, short item_id)
    {
        try
        {
            packet = globalCommand((byte)36);
            packet.getOutput().writeByte(cate);
            byte mappedType = Item.mapFromCode(typeCode);
            packet.getOutput().writeByte(mappedType);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd GLOBAL_PLAYER_CHEST 36  TYPE:" + cate + " :" + exception.toString()).toString();
        }
        send();
    }

    /**
     * Command 7 here is a top-level code from prepare, separate from map subcommand 7 used by
     * sendChat; it carries the mapped type and the item id.
     */
    public final void sendGetTemplate(byte typeCode, short item_id)
    {
        prepare((byte)7);
        try
        {
            byte mappedType = Item.mapFromCode(typeCode);
            packet.getOutput().writeByte(mappedType);
            packet.getOutput().writeShort(item_id);
        }
        catch(Exception exception)
        {
            ("Err send cmd CMD_GET_TEMPLATE 7  " + exception.toString()).toString();
        }
        send();
    }
}
