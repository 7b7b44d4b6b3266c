package unnamed;

import java.io.DataInputStream;

/*
 * Server -> client message bodies (all big-endian DataOutputStream primitives; UTF = writeUTF).
 * Frame: [type: 1 byte][body length: 4-byte int][body]; see Connection2. For type -3 (map) and -2 (global)
 * the first body byte is the sub-code; the fields below follow it.
 * "player" = {int id, UTF name, byte gender, byte class, short level, short x, short y,
 *             UTF parts "head,weapon,body,back,hat,shoes"}
 * "item"   = {byte kind (3 equipment, 4 potion, 5 material, 6 quest item), short id, short count,
 *             short slot (equipment slot when worn, else -1), short effect (enchant +N),
 *             short progress, short maxProgress (enchant steps; 0 = cannot be enchanted),
 *             byte flags (EquipItem/PotionItem.setStats: 0 = can be traded, the bag's shop button; else bound)}
 * "map"    = {short mapId, UTF mapName, short x, short y}
 *
 * Top level (ServerMessageHandler = S, GameCanvas.effectManager = E):
 *  -127 S reason text:       UTF text   (shown by the next connection-lost dialog)
 *  -126 S create accepted:   (empty)    (reply to create-character -126/0; the tutorial fight starts, its player
 *                            then gets G 1: a new character's stats with the fight's 1000 HP;
 *                            the tutorial's end -126/1 is answered with -12)
 *  -27  handshake answer:    (empty)    (handled by PacketReader)
 *  -124 S notice:            UTF text
 *  -123 S scrolling text:    UTF text
 *  -122 S login reply:       byte ok; ok==0: UTF message; ok==1: UTF user, UTF pass, byte n, n x player
 *                            (n==0 opens character creation)
 *  -120 S notification:      UTF text, byte style
 *  -119 E NPC speech:        short npcId, UTF text
 *  -117 S input form:        short eventId, UTF title, UTF text, byte n, n x {UTF label, short maxLength, byte mode}
 *  -115 S alert:             UTF text, byte mode
 *  -12  S enter world:       player, int hp, int maxHp, int mp, int maxMp, map
 *  -11  E data:              byte type; 0..14: short version, the loader's own data;
 *                            20: the boss data (BossMonster.loadBoss); 21: 15 x short version (types 0..14)
 *  -10  S ping answer:       (empty)
 *  -9   E choice menu:       short eventId, UTF title, byte n, n x UTF option
 *   0   S login reply (account login): as -122
 *   6   S register reply:    byte ok, UTF message; ok==1: UTF user, UTF pass
 *   7   S template:          byte kind (3: EquipItem.loadItem data, 4: PotionItem.loadPotion data)
 * Map (-3):
 *   1  E player appears:     player, byte pkType, UTF stall advert ("" = not selling; also resent on start/stop)
 *   2  E player look:        int id, UTF parts
 *   3  S object moves:       int id, byte type, short x, short y, byte moveMode
 *   4  S object leaves:      int id, byte type
 *   5  S change map:         map
 *   6  S attack:             int casterId, byte casterType, short skillId, byte n, n x {byte type, int id, int damage,
 *                            int hp} (the caster's own skill id for the player's attack)
 *   7  S chat:               int id, byte type, UTF text
 *   8  S object died:        int id, byte type
 *  12  S item dropped:       byte event, short id, UTF name, short x, short y, short itemId, byte level,
 *                            byte kind, byte variant, byte direction
 *  21  S status icons:       int id, byte type, byte flags (bit 0..3 = flag A..D)
 *  22  S level up:           int id, byte type, short level
 *  23  S respawn:            short x, short y, int hp, int maxHp, int mp, int maxMp
 *  25  S pk flag:            int id, byte pkType
 *  26  S teleport effect:    int playerId, byte side (0 left, 1 right), byte kind (Teleport kind)
 *  27  S teleport effect:    as 26
 *  28  S quest object state: int id, byte state (non-zero: used up, removed from the map)
 *  29  E hp/mp:              int id, byte type, int hp, int mp
 *  30  S death info:         UTF text (also sent on death: while dead it opens the respawn dialog)
 *  31  S battle bar start:   short mapId, UTF leftName, UTF rightName, short maxScore
 *  32  S battle bar score:   short leftScore, short rightScore, byte minutes, byte seconds
 *  33  S battle bar end:     (empty)
 *  34  S object appears:     int uid, byte type (1 monster: Monster.create; 2 NPC: LocationFactory.create, npcId =
 *                            templateId; 7 quest object: ObjQuest.create), short templateId, short x, short y,
 *                            int hp, int maxHp   (readNearbyObject(s, true), unused: byte n, then n of these)
 * Global (-2):
 *   1  E own stats:          short level, int hp, int maxHp, int mp, int maxMp, int gold, int xp, int xpGoal,
 *                            int pvpPoints, int premium,
 *                            short energy, int energyCost (overpower gauge),
 *                            short activePoints, short passivePoints (unspent skill points, SkillListPanel)
 *   2  E inventory:          byte action; 0 = answer to the pre-login hello (15 x short version, as -11/21);
 *                            1 = list: short n, n x item   (29 clan storage, 36 chest: list only)
 *   3  S gold:               int gold
 *   4  E sell:               byte action; 0 quote: byte cate, byte kind, short id, int price, UTF text;
 *                            1 sold: int gold
 *   5  S attributes:         byte n, n x {byte type (Item.typeTable index), short value (Item.formatValue by the
 *                            type's format), byte colour}; the types of InventoryScreen.keyCodes (resistances) go to
 *                            MapObject.allInfoResistList, the others to allInfoList (the InventoryScreen tab)
 *   7  E skill level:        byte cate (0 active, 1 passive), short skillId, byte level (reply to G(8) upgrade;
 *                            a skill not yet learnt joins Player.activeSkills/passiveSkills)
 *  11  E NPC shop:           short shopId, UTF title, short n, n x item
 *  13  S world map:          byte mode, short n, n x int cost
 *  14  E pet pick-up:        UTF text
 *  17  E quests:             short n, n x {short id, byte stateType, byte questType, UTF title, UTF description
 *                            (the NPC talk and the log text: lines split at '>', a leading '0' = the player speaks),
 *                            short boardId (npcId of the quest giver), UTF boardKey (its line while the quest runs)}
 *  20  S NPC talk:           short npcId, UTF text, byte n, n x UTF option
 *  22, 23, 24 S text:        UTF text (22 notice, 23 scroll, 24 alert)
 *  25  S pvp:                byte action; 0 request: short pkId, UTF text; 1 start: int id; 2 end: int id
 *  26  S pvp points:         int pvpPoints
 *  27  S premium:            int premium
 *  28  E clan:               byte action; 0 invite: short id, UTF text; 1 message: UTF text;
 *                            2 own clan (EffectLayer.readClan; short id -1 = none); 3 chat: int id, UTF name, UTF text, byte role;
 *                            4 a player's clan: int id, short clanId (-1 none), UTF tag, byte role
 *  30  S overpower:          UTF text
 *  31  S enchant result:     short itemId, short effect, UTF text
 *  32  S player list:        UTF title, byte n, n x UTF line (shown as one dialog text)
 *  33  E player equipment:   int id, UTF name, short n, n x item
 *  34  E stall:              int ownerId, UTF title, short n, n x {int price, item}
 *  35  S dialog text:        UTF text
 */
public final class ServerMessageHandler {

    public ServerMessageHandler() {
    }

    // Once per frame on the game thread
    public final void resetTimer() {
        // Messages queued by PacketReader are handled here, on the game thread, while dispatch is
        // not paused.
        PacketReader.dispatchQueued();
    }

    /**
     * The fields are read in the order of the header's "player" record. Level is not a constructor
     * parameter, so it is set afterwards, and the parts string comes last.
     */
    static Player readPlayer(DataInputStream in) throws Exception {
        int id = in.readInt();
        String name = in.readUTF();
        byte gender = in.readByte();
        byte playerClass = in.readByte();
        short level = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        Player player = new Player(id, name, gender, playerClass, x, y);
        player.level = level;
        player.loadStatsFromString(in.readUTF());
        return player;
    }

    private static void changeMap(DataInputStream in) throws Exception {
        short mapId = in.readShort();
        String mapName = in.readUTF();
        short x = in.readShort();
        short y = in.readShort();
        // The old map is unloaded before the new one loads. previousMapId must take mapId before
        // mapId is overwritten.
        GameScreen2.unloadMap();
        GameCanvas.tileMap.previousMapId = GameCanvas.tileMap.mapId;
        GameCanvas.tileMap.mapId = mapId;
        GameCanvas.tileMap.label = mapName;
        GameCanvas.tileMap.loadMap(mapId, -1);
        // The position is applied after loadMap, on the player that is currentMap.
        GameScreen2.currentMap.posX = x;
        GameScreen2.currentMap.posY = y;
        GameCanvas.loadingScreen.enter(GameScreen2.resetTimer());
        LoadingScreen.autoAdvance = true;   // the map is in hand; a hidden (teleporting) player's enter() waits for this
    }

    public static void handleCommandMinus127(DataStream s) throws Exception {
        // The text is only stored here and is shown by the next connection-lost dialog.
        GameCanvas.pendingDialogText = s.getInput().readUTF();
    }

    public static void refreshCharInfo() {
        GameCanvas.closeDialog("create char");
        GameCanvas.battleScreen.resetTimer();
    }

    public static void handleCommandMinus124(DataStream s) throws Exception {
        GameScreen2.effects.showNotice(s.getInput().readUTF());
    }

    public static void handleCommandMinus123(DataStream s) throws Exception {
        GameScreen2.effects.showScroll(s.getInput().readUTF());
    }

    public static void handleCommandMinus122(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        GameCanvas.closeDialog("login");
        // Only 0 is a failure. Any other value reads the credentials and the character list.
        if (in.readByte() == 0) {
            GameCanvas.showSimpleDialog(in.readUTF(), false);
            return;
        }
        LoginMenuScreen.savedUser = in.readUTF();
        LoginMenuScreen.savedPassword = in.readUTF();
        // The returned credentials replace the stored ones together with the current loginType.
        SettingsStore.saveCredentials(LoginMenuScreen.savedUser, LoginMenuScreen.savedPassword, LoginMenuScreen.loginType);
        // The list is emptied first so a repeated login reply doesn't append the same characters
        // twice.
        CharSelectScreen.charList.clear();
        byte count = in.readByte();
        for (int i = 0; i < count; i++) {
            CharSelectScreen.charList.add(readPlayer(in));
        }
        // No characters opens character creation, and otherwise the character list is shown.
        if (count == 0) {
            GameCanvas.battleScreen.onShow();
        } else {
            GameCanvas.shopScreen.onShow();
        }
    }

    public static void handleCommandMinus120(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // The text is read before the style byte, matching the body order, because arguments are
        // evaluated left to right.
        GameScreen2.effects.showNotify(in.readUTF(), in.readByte());
    }

    public static void handleCommandMinus117(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        short eventId = in.readShort();
        String title = in.readUTF();
        String text = in.readUTF();
        byte count = in.readByte();
        // The three arrays run in parallel, one entry per input field. A count of 0 gives a form
        // with no fields.
        String[] labels = new String[count];
        short[] maxLengths = new short[count];
        byte[] modes = new byte[count];
        for (int i = 0; i < count; i++) {
            labels[i] = in.readUTF();
            maxLengths[i] = in.readShort();
            modes[i] = in.readByte();
        }
        GameCanvas.overlayDialog = GameCanvas.createDialogFromData(labels, maxLengths, modes, title, eventId, text);
    }

    public static void handleCommandMinus115(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        GameScreen2.effects.showAlert(in.readUTF(), in.readByte());
    }

    public static void handleCommandMinus12(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        GameCanvas.closeDialog("enter world");
        Player player = readPlayer(in);
        int hp = in.readInt();
        int maxHp = in.readInt();
        int mp = in.readInt();
        // The inline readInt is the fourth int, maxMp. Argument evaluation is left to right, so it
        // is read after mp.
        player.setHpMpValues(hp, maxHp, mp, in.readInt());
        // The old world is cleared before the new player becomes currentMap and is added, so the
        // previous session's sprites don't survive into the new one.
        GameScreen2.resetGame();
        GameScreen2.currentMap = player;
        player.refreshSkillSlots();
        Skill.getStatusName(player.group);
        GameScreen2.addSprite(player);
        // This goes last because the map fields trail the HP/MP ints in the body, and changeMap
        // needs the new currentMap to place.
        changeMap(in);
    }

    public static void handleCommandMinus10(DataStream s) {
    }

    public static void handleCommand0(DataStream s) throws Exception {
        // Account login answers with the same body as -122.
        handleCommandMinus122(s);
    }

    public static void handleCommand6(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        GameCanvas.closeDialog("register");
        byte ok = in.readByte();
        // The message is shown on both outcomes. Only a success carries credentials, which are
        // saved with loginType 1.
        GameCanvas.showSimpleDialog(in.readUTF(), false);
        if (ok == 1) {
            LoginMenuScreen.savedUser = in.readUTF();
            LoginMenuScreen.savedPassword = in.readUTF();
            LoginMenuScreen.loginType = 1;
            SettingsStore.saveCredentials(LoginMenuScreen.savedUser, LoginMenuScreen.savedPassword, LoginMenuScreen.loginType);
        }
    }

    public static void handleCommand7(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Kind 3 is equipment. Any other kind is read as potion data.
        if (in.readByte() == 3) {
            EquipItem.loadItem(in);
            EquipItem.updateHeight();
        } else {
            PotionItem.loadPotion(in);
            PotionItem.updatePotions();
        }
    }

    public static void handleMapCommand3(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        MapObject obj = MapObject.findObject(in.readInt(), in.readByte());
        MoveStep step = new MoveStep();
        step.x = in.readShort();
        step.y = in.readShort();
        step.dir = in.readByte();
        // The local player's own movement echoes are dropped, so its locally driven position isn't
        // overridden by queued steps.
        if (obj != null && obj != GameScreen2.currentMap) {
            obj.moveQueue.add(step);
        }
    }

    public static void handleMapCommand4(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        MapObject obj = MapObject.findObject(in.readInt(), in.readByte());
        // The local player is never removed from its own map by this message.
        if (obj != null && obj != GameScreen2.currentMap) {
            GameScreen2.removeSprite(obj);
        }
    }

    public static void handleMapCommand5(DataStream s) throws Exception {
        changeMap(s.getInput());
    }

    public static void handleMapCommand6(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        MapObject caster = GameScreen2.findSpriteByIdAndType(in.readInt(), in.readByte());
        short skillId = in.readShort();
        byte count = in.readByte();
        VectorList targets = new VectorList("vecTarget");
        for (int i = 0; i < count; i++) {
            byte type = in.readByte();
            // The body sends the type byte before the id, but ListEntry takes the id first, so the
            // type has to be read into a local before the constructor call.
            ListEntry target = new ListEntry(in.readInt(), type);
            target.setPosition(in.readInt(), in.readInt());   // the result, as MapObject.attackTarget makes it: damage, HP left
            targets.add(target);
        }
        // another's attack: the projectile it spawns brings the result (SkillEffect.damageTarget: the number, the HP
        // bar's flash, the HP, the chase). The own attack's projectile, already in flight, gets it (Player.applyItem) but
        // applies none in the world (SkillEffect.damageDone): its numbers, flashes and hit effects, then the HP, here
        if (caster != null && caster != GameScreen2.currentMap) {
            // Another caster's attack only spawns its projectile here, and the result travels with
            // it.
            GameScreen2.spawnAttack(new SkillInfo(skillId), caster, targets);
            return;
        }
        // The local player's skill is looked up among its active skills to build the skill info.
        SkillInfo info = SkillInfo.fromSkill(Skill.findById(skillId, Skill.activeSkills));
        // The result is handed to an own projectile only while one is still in flight. The loop
        // below then applies the numbers, flashes, HP and chase here either way.
        if (caster != null && awaitsResult(info.level)) {
            GameScreen2.currentMap.applyItem(info, targets);
        }
        SkillEffect.applyAllTargets(targets, caster, true);
        for (int i = 0; i < targets.size(); i++) {
            ListEntry result = (ListEntry) targets.get(i);
            MapObject target = ListEntry.createEntry(targets, i);
            // posY is the HP left after the hit, as set above.
            target.setStatTimer((byte) 0, result.posY);
            // posX is the damage. Only a hit that did damage turns the target on the caster.
            if (result.posX > 0) {
                target.setChaseMode((byte) 1, caster);   // as SkillEffect.damageTarget: the hit one turns on its attacker
            }
        }
    }

    // An own projectile still in flight for this skill, as Player.applyItem looks for it: when the answer comes after the
    // projectile has landed, applyItem would cast the attack anew and send it again, and each answer would bring another
    private static boolean awaitsResult(int level) {
        // The player's and enemies' entity lists and the local player's own effects are all
        // searched for the projectile.
        VectorList[] lists = {EntityList.playerEntities, EntityList.enemyEntities, GameScreen2.currentMap.effects};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                Projectile p = (Projectile) lists[l].get(i);
                // frameCount is compared against the skill's level, and only projectiles owned by
                // the local player count.
                if (p != null && !p.homing && !p.active && p.frameCount == level && p.owner == GameScreen2.currentMap) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void handleMapCommand7(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        MapObject obj = GameScreen2.findSpriteByIdAndType(in.readInt(), in.readByte());
        String text = in.readUTF();
        if (obj != null) {
            obj.showBubble(text, null, 100);
        }
    }

    public static void handleMapCommand8(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        MapObject obj = GameScreen2.findSpriteByIdAndType(in.readInt(), in.readByte());
        if (obj != null) {
            // HP is set to 0 with the same timer call as the attack results, and the object is
            // then marked dead.
            obj.setStatTimer((byte) 0, 0);
            obj.isDead = true;
        }
    }

    public static void handleMapCommand12(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Java evaluates arguments left to right, so these reads follow the body order: byte
        // event, short id, UTF name, short x, short y, short itemId, then the four bytes level,
        // kind, variant and direction. Reordering the parameters would misread the body.
        FloatingItem item = new FloatingItem(in.readByte(), in.readShort(), in.readUTF(), in.readShort(), in.readShort(),
                in.readShort(), in.readByte(), in.readByte(), in.readByte(), in.readByte());
        GameScreen2.addSprite(item);
        // In pet mode the pet's list gets the drop too, alongside the map sprite.
        if (GameScreen2.currentMap.inPetMode) {
            GameScreen2.currentMap.pet.effects2.add(item);
        }
    }

    public static void handleMapCommand21(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        MapObject obj = GameScreen2.findSpriteByIdAndType(in.readInt(), in.readByte());
        byte flags = in.readByte();
        if (obj != null) {
            // Each bit sets one flag. For example, flags 5 (binary 0101) sets A and C and clears B
            // and D.
            obj.hasFlagA = (flags & 1) != 0;
            obj.hasFlagB = (flags & 2) != 0;
            obj.hasFlagC = (flags & 4) != 0;
            obj.hasFlagD = (flags & 8) != 0;
            obj.updateStatusIcons();
        }
    }

    public static void handleMapCommand22(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        MapObject obj = GameScreen2.findSpriteByIdAndType(in.readInt(), in.readByte());
        short level = in.readShort();
        if (obj != null) {
            obj.level = level;
        }
    }

    public static void handleMapCommand23(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // The respawn is applied to the local player directly, with no move queue, and any open
        // respawn dialog is closed first.
        Player me = GameScreen2.currentMap;
        GameCanvas.closeDialog("respawn");
        me.posX = in.readShort();
        me.posY = in.readShort();
        int hp = in.readInt();
        int maxHp = in.readInt();
        int mp = in.readInt();
        me.setHpMpValues(hp, maxHp, mp, in.readInt());
        me.isDead = false;
        InGameHud.showControls(true);   // InGameHud.update turned the touch controls off while dead
    }

    public static void handleMapCommand25(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Type 0 is looked up, so only players take a pk flag.
        MapObject obj = GameScreen2.findSpriteByIdAndType(in.readInt(), 0);
        byte pkType = in.readByte();
        if (obj != null) {
            obj.setPkType(pkType);
        }
    }

    public static void handleMapCommand26(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        applyObjectEffect(in.readInt(), in.readByte(), in.readByte());
    }

    public static void handleMapCommand27(DataStream s) throws Exception {
        // 27 has the same body and handling as 26.
        handleMapCommand26(s);
    }

    public static void handleMapCommand28(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        int id = in.readInt();
        byte state = in.readByte();
        for (int i = 0; i < GameScreen2.playerList.size(); i++) {
            MapObject obj = (MapObject) GameScreen2.playerList.get(i);
            // A state of 0 leaves the quest object in place. Only a non-zero state removes it.
            if (obj instanceof ObjQuest && obj.id == id && state != 0) {
                GameScreen2.removeSprite(obj);
            }
        }
    }

    // Death info; while the player is dead it is the death dialog with the three respawn choices (InGameHud 4/5/12)
    public static void handleMapCommand30(DataStream s) throws Exception {
        String text = s.getInput().readUTF();
        // The null check covers death info arriving before a player has entered the world.
        if (GameScreen2.currentMap != null && GameScreen2.currentMap.isDead) {
            VectorList choices = new VectorList("respawn");
            choices.add(InGameHud.expBarButton);
            choices.add(InGameHud.hpBarButton);
            choices.add(InGameHud.mpBarButton);
            GameCanvas.showDialog(text, choices, false, false);
        } else {
            GameCanvas.showSimpleDialog(text, false);
        }
    }

    public static void handleMapCommand31(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // A fresh record replaces any running bar, so scores from an earlier battle are dropped.
        // The constructor values are placeholders overwritten below.
        TimedRecord battle = new TimedRecord(0, (short) 0, "", "", (short) 0, (short) 0);
        battle.mapId = in.readShort();
        battle.leftName = in.readUTF();
        battle.rightName = in.readUTF();
        battle.maxScore = in.readShort();
        battle.state = 1;
        InGameHud.activeBattle = battle;
    }

    public static void handleMapCommand32(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        TimedRecord battle = InGameHud.activeBattle;
        // Scores without a started bar are ignored.
        if (battle != null) {
            battle.leftScore = in.readShort();
            battle.rightScore = in.readShort();
            battle.minutes = in.readByte();
            battle.seconds = in.readByte();
        }
    }

    public static void handleMapCommand33(DataStream s) {
        InGameHud.activeBattle = null;
    }

    public static void readNearbyObject(DataStream s, boolean bulk) throws Exception {
        DataInputStream in = s.getInput();
        // Only the bulk form carries a leading count byte. The single form is exactly one record.
        int count = bulk ? in.readByte() : 1;
        for (int i = 0; i < count; i++) {
            int uid = in.readInt();
            byte type = in.readByte();
            short templateId = in.readShort();
            short x = in.readShort();
            short y = in.readShort();
            int hp = in.readInt();
            int maxHp = in.readInt();
            // An object sent again with the same uid and type replaces the old sprite instead of
            // adding a duplicate.
            MapObject old = GameScreen2.findSpriteByIdAndType(uid, type);
            if (old != null) {
                GameScreen2.removeSprite(old);
            }
            // Type 2 makes an NPC and type 7 a quest object. Every other type, including 1, is
            // built as a monster.
            if (type == 2) {
                GameScreen2.addSprite(LocationFactory.create(uid, templateId, x, y, false));
            } else if (type == 7) {
                GameScreen2.addSprite(ObjQuest.create(uid, templateId, x, y));
            } else {
                GameScreen2.addSprite(Monster.create(uid, templateId, x, y, hp, maxHp));
            }
        }
    }

    public static void handleGlobalCommand3(DataStream s) throws Exception {
        // Both fields take the same gold amount.
        Player.xpGoal2 = GameScreen2.currentMap.gold = s.getInput().readInt();
    }

    public static void handleGlobalCommand5(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Both the general list and the resistance slots are emptied before the refill, so
        // attributes missing from this message disappear.
        MapObject.allInfoList.clear();
        InventoryScreen.resetInventory();
        byte count = in.readByte();
        for (int i = 0; i < count; i++) {
            ItemEntry entry = new ItemEntry(in.readByte(), in.readShort());
            entry.rank = in.readByte();
            // Resistance types go to their inventory slots, and every other type goes to
            // allInfoList.
            if (InventoryScreen.isValidKey(entry.col)) {
                InventoryScreen.replaceSlot(entry);
            } else {
                MapObject.allInfoList.add(entry);
            }
        }
        // The slots are sorted once, after every entry is in.
        InventoryScreen.sortSlotEntries();
    }

    public static void handleGlobalCommand13(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        GameCanvas.worldMap.mode4 = in.readByte();
        // The cost array is rebuilt at the sent length each time. A count of 0 leaves it empty.
        WorldMap.pointCosts = new int[in.readShort()];
        for (int i = 0; i < WorldMap.pointCosts.length; i++) {
            WorldMap.pointCosts[i] = in.readInt();
        }
        GameCanvas.worldMap.onShow();
    }

    public static void handleGlobalCommand20(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        short npcId = in.readShort();
        String text = in.readUTF();
        byte count = in.readByte();
        VectorList options = new VectorList("npc menu");
        for (int i = 0; i < count; i++) {
            // Each button carries its option index i, in the order the options were sent.
            options.add(new Button(in.readUTF(), 3, i));
        }
        MapObject npc = GameScreen2.findSpriteByIdAndType(npcId, 2);
        // Options open the popup menu. Without options the text is a speech bubble, and only if
        // that NPC is on the map, so otherwise nothing is shown.
        if (count > 0) {
            GameCanvas.popupMenu.open(options, text, npcId, npcId, (byte) 2, 0, true, false);
        } else if (npc != null) {
            npc.showBubble(text, null, 100);
        }
    }

    public static void handleGlobalCommand22(DataStream s) throws Exception {
        GameScreen2.effects.showNotice(s.getInput().readUTF());
    }

    public static void handleGlobalCommand23(DataStream s) throws Exception {
        GameScreen2.effects.showScroll(s.getInput().readUTF());
    }

    public static void handleGlobalCommand24(DataStream s) throws Exception {
        GameScreen2.effects.showAlert(s.getInput().readUTF(), 0);
    }

    public static void handleGlobalCommand25(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        byte action = in.readByte();
        if (action == 0) {
            short pkId = in.readShort();
            GameCanvas.showMessage(pkId, (byte) 0, in.readUTF());
        } else {
            MapObject rival = GameScreen2.findSpriteByIdAndType(in.readInt(), 0);
            // Action 1 sets the duel target, and any other non-zero action clears it. The rival is
            // null when that player is not on this map.
            GameScreen2.currentMap.duelTarget = action == 1 ? rival : null;
        }
    }

    public static void handleGlobalCommand26(DataStream s) throws Exception {
        Player.pvpPoints = s.getInput().readInt();
    }

    public static void handleGlobalCommand27(DataStream s) throws Exception {
        // Both fields take the same premium amount.
        Player.xpTarget = Player.premiumCurrency = s.getInput().readInt();
    }

    public static void handleGlobalCommand30(DataStream s) throws Exception {
        GameScreen2.effects.showNotice(s.getInput().readUTF());
    }

    public static void handleGlobalCommand31(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // Kind 3 is equipment, and effect is its enchant +N. The result dialog is shown even when
        // the item isn't found.
        Item item = GameScreen2.findItem((byte) 3, in.readShort());
        short effect = in.readShort();
        if (item != null) {
            item.effect = effect;
        }
        GameCanvas.showSimpleDialog(in.readUTF(), false);
    }

    public static void handleGlobalCommand32(DataStream s) throws Exception {
        DataInputStream in = s.getInput();
        // The lines are joined with newlines into one text. For example, title "A" with lines "B"
        // and "C" gives "A\nB\nC".
        StringBuffer text = new StringBuffer(in.readUTF());
        byte count = in.readByte();
        for (int i = 0; i < count; i++) {
            text.append("\n").append(in.readUTF());
        }
        GameCanvas.showSimpleDialog(text.toString(), false);
    }

    public static void handleGlobalCommand35(DataStream s) throws Exception {
        GameCanvas.showSimpleDialog(s.getInput().readUTF(), false);
    }

    // Teleport effect on an object; while the local player's one runs, messages wait (Teleport clears paused)
    public static void applyObjectEffect(int objId, byte side, byte kind) {
        // Only type 0 objects are looked up, the same as the pk flag.
        MapObject obj = GameScreen2.findSpriteByIdAndType(objId, 0);
        if (obj != null) {
            if (obj == GameScreen2.currentMap && kind == 0) {   // only the leaving effect (kind 0) clears paused when it ends
                // Dispatch stays paused until the local player's leaving effect ends, so later
                // messages aren't applied mid-teleport.
                MessageDispatcher.paused = true;
            }
            Teleport.add(new Teleport(side, obj, kind));
        }
    }
}
