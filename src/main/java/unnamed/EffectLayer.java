/*
 * Decodes the bodies of server messages, each read from DataStream.getInput(), and applies them to
 * the shared static game state in GameScreen2, Player, GameCanvas and ServerCommands. Items arrive
 * as a short count followed by that many records; in stall lists an int price comes before each
 * record. For cached game data, a version table is compared with the ServerCommands version fields
 * to choose between stored bytes and a fresh download, and a type -11 message stores new bytes and
 * runs their loader. The other handlers find sprites by id and type and update stats, inventory
 * lists, skills, quests, clan data, shops and stalls. Each handler reads its fields in wire order,
 * so a field is still read when the object it would update is not found.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// GameCanvas.effectManager: the instance half of the server-message handlers.
// The body of each message is documented at the top of ServerMessageHandler.
public final class EffectLayer {

    public EffectLayer() {
    }

    // Floating hint above an object (or a HUD notice without one)
    public final void showMessage(String text, MapObject target, boolean flag) {
        if (target != null) {
            // The hint sits at the top edge of the object: posY 120 with height 40 places it at y
            // 80.
            GameScreen2.showMessage(text, target.posX, target.posY - target.height, (byte) 0);
        } else {
            GameScreen2.effects.showNotice(text);
        }
    }

    // item = {byte kind, short id, short count, short slot, short effect, short progress, short maxProgress, byte flags};
    // the template is taken from the cache; the flags go to setStats (0 = can be traded: Item.hidden), and so does
    // bonus, the price of an item in a stall (ShopPanel draws it)
    static Item readItem(DataInputStream in, int bonus) throws Exception {
        // All eight fields are read before any branching, so every item kind uses the same number
        // of bytes in the stream.
        byte kind = in.readByte();
        short id = in.readShort();
        short count = in.readShort();
        short slot = in.readShort();
        short effect = in.readShort();
        short progress = in.readShort();
        short maxProgress = in.readShort();
        byte flags = in.readByte();
        Item item;
        // Kind 3 is equipment and kind 4 is a potion. A locked template supplies the name,
        // description and other base data, with the effect from the wire. Without one, the new
        // object is added to the shared list instead.
        if (kind == 3) {
            EquipItem template = EquipItem.getItem(id);
            EquipItem equip = new EquipItem(kind, id, id);
            if (template.locked) {
                equip.setBaseInfo(template.target, template.name, template.description, template.rank, effect,
                        template.level, template.icon, template.duration, template.variant);
            } else {
                EquipItem.itemList.add(equip);
            }
            // For equipment, bonus is passed as setStats' third argument with the flags last. For
            // potions, the flags are set directly and the count comes first.
            equip.setStats(0, 0, bonus, (byte) 0, progress, maxProgress, flags);
            item = equip;
        } else if (kind == 4) {
            PotionItem template = PotionItem.getPotion(id);
            PotionItem potion = new PotionItem(kind, id, id);
            if (template.locked) {
                potion.setDetails(template.target, template.name, template.effect, template.detail, template.description,
                        template.group, template.turns, template.rank, template.extra);
            } else {
                PotionItem.potionList.add(potion);
            }
            potion.flags = flags;
            potion.setStats(count, 0, 0, bonus);
            item = potion;
        } else {
            // Any other kind becomes a plain Item with no template data.
            item = new Item(kind, id, id);
        }
        // These are set after the subclass setup, so they override whatever setStats stored. The
        // wire slot goes into duration, and handleGlobalCommand uses duration >= 0 to move an item
        // into equipment.
        item.count = count;
        item.duration = slot;
        item.progress = progress;
        item.maxProgress = maxProgress;
        // The template is looked up again here so that only template-backed items get their detail
        // text added.
        if (kind == 3 && EquipItem.getItem(id).locked) {
            item.addPlainDetails(item.iTypes, item.iEffects, item.extraTypes);   // as EquipItem.updateHeight does
        } else if (kind == 4 && PotionItem.getPotion(id).locked) {
            item.addDescription(item.description, true);
        }
        return item;
    }

    static VectorList readItems(DataInputStream in) throws Exception {
        return readItems(in, false);
    }

    // priced (a stall): each item comes after its int price
    static VectorList readItems(DataInputStream in, boolean priced) throws Exception {
        VectorList items = new VectorList("vecItem");
        // A count of zero or less gives an empty list.
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            // Java evaluates the price argument before readItem runs, so a priced list with count
            // 2 reads int, item, int, item.
            items.add(readItem(in, priced ? in.readInt() : 0));
        }
        return items;
    }

    /**
     * Types 0 to 13 each have their own field. Any other type, including type 14 of the 15-entry
     * table, shares miscDataVersion.
     */
    private static short dataVersion(int type) {
        switch (type) {
            case 0: return ServerCommands.dataVersion0;
            case 1: return ServerCommands.dataVersion1;
            case 2: return ServerCommands.dataVersion2;
            case 3: return ServerCommands.dataVersion3;
            case 4: return ServerCommands.dataVersion4;
            case 5: return ServerCommands.dataVersion5;
            case 6: return ServerCommands.dataVersion6;
            case 7: return ServerCommands.dataVersion7;
            case 8: return ServerCommands.dataVersion8;
            case 9: return ServerCommands.dataVersion9;
            case 10: return ServerCommands.dataVersion10;
            case 11: return ServerCommands.dataVersion11;
            case 12: return ServerCommands.dataVersion12;
            case 13: return ServerCommands.dataVersion13;
            default: return ServerCommands.miscDataVersion;
        }
    }

    /**
     * This switch mirrors dataVersion and must list the same cases, or a stored version would
     * never match the one that is read back.
     */
    private static void setDataVersion(int type, short version) {
        switch (type) {
            case 0: ServerCommands.dataVersion0 = version; break;
            case 1: ServerCommands.dataVersion1 = version; break;
            case 2: ServerCommands.dataVersion2 = version; break;
            case 3: ServerCommands.dataVersion3 = version; break;
            case 4: ServerCommands.dataVersion4 = version; break;
            case 5: ServerCommands.dataVersion5 = version; break;
            case 6: ServerCommands.dataVersion6 = version; break;
            case 7: ServerCommands.dataVersion7 = version; break;
            case 8: ServerCommands.dataVersion8 = version; break;
            case 9: ServerCommands.dataVersion9 = version; break;
            case 10: ServerCommands.dataVersion10 = version; break;
            case 11: ServerCommands.dataVersion11 = version; break;
            case 12: ServerCommands.dataVersion12 = version; break;
            case 13: ServerCommands.dataVersion13 = version; break;
            default: ServerCommands.miscDataVersion = version; break;
        }
    }

    // Runs the loader of a data type; a null stream makes the loader request its data
    private static void loadData(int type, DataInputStream in, boolean save) {
        // Type 14 and any unknown type go to ServerCommands.loadData.
        switch (type) {
            case 0: EquipItem.loadItems(in, save); break;
            case 1: PotionItem.loadPotions(in, save); break;
            case 2: Item.readTypes(in, save); break;
            case 3: Skill.loadSkillData(in, save); break;
            case 4: Checks.loadAll(in, save); break;
            case 5: NpcData.loadNpcData(in, save); break;
            case 6: QuestItem.loadQuestItems(in, save); break;
            case 7: CharPartData.loadParts(in, save); break;
            case 8: TileMap.loadTableMap(in, save); break;
            case 9: QuestData.load(in, save); break;
            case 10: Item.readEffects(in, save); break;
            case 11: Skill.loadDefaultSkills(in, save); break;
            case 12: Skill.loadPassiveSkills(in, save); break;
            case 13: CharPartData.loadCharImages(in, save); break;
            default: ServerCommands.loadData(in, save); break;
        }
    }

    // Version table (15 x short): cached data (RMS "data<type>") is used when its version matches,
    // otherwise the loader requests it; then the download progress starts
    static void loadVersions(DataInputStream in) throws Exception {
        // Each of the 15 shorts is compared with the stored version. If the server sends 7 for
        // type 3 and dataVersion3 is 7, "data3" is opened and passed to the loader. On a mismatch
        // the loader gets null.
        for (int type = 0; type < 15; type++) {
            short version = in.readShort();
            DataInputStream cached = null;
            if (version == dataVersion(type)) {
                cached = SettingsStore.openStream("data" + type);
            }
            loadData(type, cached, false);
        }
        // These two flags are set only after every loader has run.
        LoginMenuScreen.connected = true;
        LoadingScreen.musicActive = true;
    }

    public final void handleCommandMinus119(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Type 2 is the kind that LocationFactory.create gives to NPC characters. The text is read
        // even when no such NPC is on the map.
        MapObject npc = GameScreen2.findSpriteByIdAndType(in.readShort(), 2);
        String text = in.readUTF();
        if (npc != null) {
            npc.showBubble(text, null, 100);
        }
    }

    public final void handleCommandMinus11(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        byte type = in.readByte();
        // 21 is the version table and 20 is boss data. Any other type is a version short followed
        // by the loader's raw bytes.
        if (type == 21) {
            loadVersions(in);
        } else if (type == 20) {
            BossMonster.loadBoss(in, true);
        } else {
            // The new version is stored before the bytes are saved, so a later version table will
            // accept the cache "data<type>".
            setDataVersion(type, in.readShort());
            // The rest of the body, sized with available(), is saved under "data<type>" and then
            // replayed to the loader from a new stream with save set to true.
            byte[] data = new byte[in.available()];
            in.readFully(data);
            SettingsStore.saveBytes(data, "data" + type);
            loadData(type, new DataInputStream(new ByteArrayInputStream(data)), true);
        }
    }

    public final void handleCommandMinus9(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        short eventId = in.readShort();
        String title = in.readUTF();
        byte count = in.readByte();
        VectorList options = new VectorList("menu server");
        for (int i = 0; i < count; i++) {
            // Each option is a Button with command 100 and its index as the parameter, so the
            // popup can report which entry was chosen.
            options.add(new Button(in.readUTF(), 100, i, GameCanvas.popupMenu));
        }
        // The popup carries the server's event id and the current map id.
        GameCanvas.popupMenu.open(options, title, eventId, GameScreen2.currentMap.id, (byte) 0, 0, false, false);
    }

    public final void handleMapCommand1(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        Player read = ServerMessageHandler.readPlayer(in);
        // another player is a GameScreen (its onEnter/onAction open the player popup)
        GameScreen player = new GameScreen(read.id, read.name, read.group, read.subType, read.posX, read.posY);
        player.level = read.level;
        player.setParts(read.headId, read.weaponId, read.bodyId, read.backId, read.hatId, read.shoesId);
        player.setPkType(in.readByte());
        String stall = in.readUTF();
        MapObject old = GameScreen2.findSpriteByIdAndType(player.id, player.type);
        // A sprite found under the same id and type is replaced unless it is the local player,
        // which is kept and only has autoSpeech updated. When nothing is found, the new player is
        // simply added.
        if (old != GameScreen2.currentMap || old == null) {
            if (old != null) {
                GameScreen2.removeSprite(old);
            }
            GameScreen2.addSprite(player);
            player.setPendingChat(stall);
            old = player;
        }
        // autoSpeech follows whether the stall text is empty: "" turns it off.
        old.autoSpeech = stall.length() > 0;
    }

    public final void handleMapCommand2(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Type 0 finds player sprites. The parts string is read even when the player is absent.
        MapObject player = GameScreen2.findSpriteByIdAndType(in.readInt(), 0);
        String parts = in.readUTF();
        if (player != null) {
            player.loadStatsFromString(parts);
        }
    }

    public final void handleMapCommand29(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Java evaluates arguments left to right, so the int id is read before the byte type.
        MapObject obj = GameScreen2.findSpriteByIdAndType(in.readInt(), in.readByte());
        int hp = in.readInt();
        int mp = in.readInt();
        if (obj != null) {
            // Timer 0 takes the HP value and timer 1 takes the MP value.
            obj.setStatTimer((byte) 0, hp);
            obj.setStatTimer((byte) 1, mp);
        }
    }

    public final void handleGlobalCommand1(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        Player me = GameScreen2.currentMap;
        me.level = in.readShort();
        int hp = in.readInt();
        int maxHp = in.readInt();
        int mp = in.readInt();
        // Body order: level short, then hp, maxHp, mp and a fourth int, all passed to
        // setHpMpValues.
        me.setHpMpValues(hp, maxHp, mp, in.readInt());
        // the tab screens' panel eases Player.xpGoal2 / xpTarget: the gold and the premium coins
        Player.xpGoal2 = GameScreen2.currentMap.gold = in.readInt();
        int xp = in.readInt();
        // the HUD's experience: hundredths of a percent of the level's goal
        me.statExp = (int) ((long) xp * 10000 / in.readInt());
        Player.pvpPoints = in.readInt();
        // The same int goes into both fields.
        Player.xpTarget = Player.premiumCurrency = in.readInt();
        me.energy = in.readShort();
        me.energyCost = in.readInt();
        Player.hpCount = in.readShort();
        Player.mpCount = in.readShort();
    }

    /**
     * Hotbar entries are matched on kind and id only, not on subId.
     */
    private static boolean onHotbar(Item item) {
        for (int k = 0; k < Player.hotbarSlots.length; k++) {
            Item old = Player.hotbarSlots[k].item;
            if (old != null && old.kind == item.kind && old.id == item.id) {
                return true;
            }
        }
        return false;
    }

    // Global 2 (mode 0 inventory), 29 (mode 1 clan storage), 36 (mode 4 chest)
    public final void handleGlobalCommand(DataStream s, byte mode) throws Exception {
        DataInputStream in = s.getInput();
        // A leading 0 byte means the body is a version table rather than an item list.
        if (in.readByte() == 0) {
            loadVersions(in);
            return;
        }
        VectorList items = readItems(in);
        // Mode 1 picks the clan storage, mode 4 the chest, and any other mode the inventory.
        VectorList list = mode == 1 ? Player.clanInventory : (mode == 4 ? Player.chest : Player.inventory);
        // This loop runs only for the inventory. i advances only while the old item is still in
        // the new list, so after removeMatching the same index is checked again.
        for (int i = 0; mode == 0 && i < list.size(); ) {
            Item old = (Item) list.get(i);
            if (Item.findItem(old.kind, old.id, items) == null) {
                Item.removeMatching(old.kind, old.subId, list, (byte) 0);   // gone: its hotbar slot and auto-potion are zeroed
            } else {
                i++;
            }
        }
        // The target list and, in mode 0, the equipment are emptied and then refilled from the
        // received items.
        list.clear();
        if (mode == 0) {
            Player.equipment.clear();
        }
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            // In the inventory, an item with slot 0 or more goes to equipment. The rest go to the
            // list, and the auto potion and hotbar are updated to point at the new objects.
            if (mode == 0 && item.duration >= 0) {
                Player.equipment.add(item);
            } else {
                list.add(item);
                if (mode == 0) {
                    Player.replaceAutoPotion(item);
                    if (onHotbar(item)) {
                        ItemSlotManager.addItem(item);   // the hotbar's slot of this potion takes the new object (its count)
                    }
                }
            }
        }
        // Tells the tab screens to rebuild from the new lists.
        TabScreen.needsRefresh = true;
    }

    public final void handleGlobalCommand4(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        if (in.readByte() == 0) {
            // Body for 0: category, item kind byte, item id short, price int, then dialog text.
            // Any other first byte carries only a new gold total.
            byte cate = in.readByte();
            Item item = GameScreen2.findItem(in.readByte(), in.readShort());
            int price = in.readInt();
            GameCanvas.showOptionDialog(in.readUTF(), item, price, cate);
        } else {
            Player.xpGoal2 = GameScreen2.currentMap.gold = in.readInt();
        }
    }

    public final void handleGlobalCommand7(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        byte cate = in.readByte();
        // Category 0 selects the active skills and any other value the passive ones.
        VectorList skills = cate == 0 ? Player.activeSkills : Player.passiveSkills;
        short skillId = in.readShort();
        byte level = in.readByte();
        Skill skill = Skill.findById(skillId, skills);
        if (skill == null) {
            // not learnt yet: the skill data's entry joins the player's skills
            skill = Skill.findById(skillId, cate == 0 ? Skill.activeSkills : Skill.passiveSkills);
            skills.add(skill);
        }
        skill.level = level;
    }

    public final void handleGlobalCommand11(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        short shopId = in.readShort();
        String title = in.readUTF();
        VectorList tabs = new VectorList("shop tabs");
        // The shop tab comes first. The inventory tab follows it in mode 5.
        tabs.add(new ShopTab(title, readItems(in), (byte) 0, (byte) 0, shopId));
        GameCanvas.tabInventory.mode = 5;
        tabs.add(GameCanvas.tabInventory);
        GameCanvas.tabScreenB.setTabs(tabs);
        GameCanvas.tabScreenB.enter(GameCanvas.gameWorld);
    }

    public final void handleGlobalCommand14(DataStream s) throws Exception {
        GameScreen2.effects.showNotice(s.getInput().readUTF());
    }

    public final void handleGlobalCommand17(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        Player.quests.clear();
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            Quest quest = new Quest(in.readShort());
            quest.stateType = in.readByte();
            quest.questType = in.readByte();
            quest.title = in.readUTF();
            quest.description = in.readUTF();
            // Both talk keys take the description text.
            quest.textKeyA = quest.textKeyB = quest.description;    // the talk (Quest.showNextLine); the log wraps its own
            quest.boardId = in.readShort();
            quest.boardKey = in.readUTF();
            Player.quests.add(quest);
        }
        // The quest dialog is closed and the quest screen's timer is reset after the list is
        // rebuilt.
        GameCanvas.closeDialog("quests");
        GameCanvas.questScreen.resetTimer();
    }

    public final void handleGlobalCommand28(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        byte action = in.readByte();
        // Actions: 0 is a message with an id, 2 is the own clan record, 3 is a clan chat line, 4
        // is another player's clan tag, and anything else is a simple dialog.
        if (action == 0) {
            short id = in.readShort();
            GameCanvas.showMessage(id, (byte) 1, in.readUTF());
        } else if (action == 2) {
            readClan(in);
        } else if (action == 3) {
            int senderId = in.readInt();
            String senderName = in.readUTF();
            String text = in.readUTF();
            ChatLine.addTimedMessage((short) 0, senderId, senderName, text, in.readByte(), GameCanvas.lastTickTime, ListMenu.contentWidth);
            // The clan chat dialog is told to update after each added line.
            GameCanvas.clanChatDialog.onMessagesChanged();
        } else if (action == 4) {
            MapObject sprite = GameScreen2.findSpriteByIdAndType(in.readInt(), 0);
            short clanId = in.readShort();
            String tag = in.readUTF();
            byte role = in.readByte();
            // The local player is skipped here, because its clan comes from readClan. A negative
            // clan id clears the tag.
            if (sprite != null && sprite != GameScreen2.currentMap) {
                sprite.clan = clanId < 0 ? null : new ItemGroup(clanId, tag, null, (byte) 0);
                if (sprite.clan != null) {
                    sprite.clan.tag = tag;
                    sprite.clan.rank = role;
                }
            }
        } else {
            GameCanvas.showSimpleDialog(in.readUTF(), false);
        }
    }

    // own clan: short id (-1 = none), UTF name, UTF tag, UTF notice, int level, int score, int scoreGoal, byte maxMembers,
    // byte own role, short n, n x {int id, UTF name, byte role, int channel, boolean offline, int contribution},
    // short n, n x {int secondsAgo, UTF line} history
    private static void readClan(DataInputStream in) throws Exception {
        // A negative id clears the clan and returns before anything else in the record is read.
        short clanId = in.readShort();
        ItemGroup old = GameScreen2.currentMap.clan;
        if (clanId < 0) {
            GameScreen2.currentMap.clan = null;
            return;
        }
        ItemGroup clan = new ItemGroup(clanId, in.readUTF(), null, (byte) 0);
        clan.tag = in.readUTF();
        clan.label = in.readUTF();
        clan.rank = in.readInt();
        clan.size = in.readInt();
        clan.power = in.readInt();
        clan.stackLimit = in.readByte();
        // The player's own role in the clan is stored in Player.facingDir2.
        Player.facingDir2 = in.readByte();
        short n = in.readShort();
        for (int i = 0; i < n; i++) {
            Icon member = new Icon();
            member.id = in.readInt();
            member.name = in.readUTF();
            member.rank = in.readByte();
            member.channel = in.readInt();
            member.offline = in.readBoolean();
            member.count = in.readInt();
            member.sprite = GameScreen2.findSpriteByIdAndType(member.id, 0);
            if (member.sprite == null) {
                // A member who is not on the map gets a placeholder Player at (0, 0) to act as the
                // avatar.
                member.sprite = new Player(member.id, member.name, (byte) 0, (byte) 0, 0, 0);
            }
            clan.members.add(member);
        }
        // iconId holds the member count n.
        clan.iconId = n;
        clan.sortByOrder();
        // Chat messages carry over only when the clan id is unchanged, so joining a different clan
        // starts with an empty chat.
        if (old != null && old.itemId == clanId) {
            clan.messages = old.messages;
        }
        GameScreen2.currentMap.clan = clan;
        n = in.readShort();
        for (int i = 0; i < n; i++) {
            // secondsAgo 30 gives lastTickTime - 30000 ms. The 1000L keeps the multiplication in
            // long.
            long time = GameCanvas.lastTickTime - in.readInt() * 1000L;
            ChatLine.addMessage((short) i, clan.history, (byte) 0, -1, "", in.readUTF(), time, ListMenu.contentWidth, 0, 0, -1);
        }
        // addClanTabs rebuilds the tabs, so the selected index is saved before it and restored
        // after it.
        int tab = GameCanvas.tabScreenC.selectedIndex;
        GameCanvas.addClanTabs();
        GameCanvas.tabScreenC.selectedIndex = tab;
    }

    public final void handleGlobalCommand33(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        int id = in.readInt();
        MapObject owner = GameScreen2.findSpriteByIdAndType(id, 0);
        String name = in.readUTF();
        if (owner == null) {
            // An owner who is not on the map is stood in for by a bare Player with the received id
            // and name.
            owner = new Player(id, name, (byte) 0, (byte) 0, 0, 0);
        }
        GameCanvas.setOverlay(new EquipmentPanel(owner, readItems(in)));
    }

    public final void handleGlobalCommand34(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        int ownerId = in.readInt();
        String title = in.readUTF();
        MapObject owner = GameScreen2.findSpriteByIdAndType(ownerId, 0);
        VectorList items = readItems(in, true);
        if (owner != null) {    // in place: the shop tab's ShopPanel lists this VectorList (an emptied stall builds no new tab)
            owner.chatSells.clear();
            for (int i = 0; i < items.size(); i++) {
                owner.chatSells.add(items.get(i));   // not addAll: it takes Buttons
            }
        }
        GameCanvas.closeDialog("stall");
        // For the player's own stall, only the shop tab is added. Other stalls open a new
        // ShopPanel screen keyed by the owner's id.
        if (owner == GameScreen2.currentMap) {
            GameCanvas.addShopTab();
            return;
        }
        ShopPanel panel = new ShopPanel(title, ownerId);
        panel.initButtons();
        VectorList tabs = new VectorList("stall tabs");
        tabs.add(panel);
        GameCanvas.tabScreenB.setTabs(tabs);
        GameCanvas.tabScreenB.enter(GameCanvas.gameWorld);
    }
}
