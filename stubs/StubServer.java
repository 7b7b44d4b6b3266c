// This is a plain stand-in for the game's server, which cannot be had, speaking the client's own protocol.
// It answers from what it is sent and what it holds (all state is in memory and is lost when it stops).
// Run: java stubs/StubServer.java [port]   (default 25555, listens on 127.0.0.1 only)
// Frame, both ways: [type: 1 byte][body length: 4-byte big-endian int][body]; type -3 = map command, -2 = global
// command (first body byte = sub-code). Reply bodies follow the comment block at the top of
// src/main/java/unnamed/ServerMessageHandler.java; data bodies follow the client's own loaders.
import java.io.*;
import java.net.*;
import java.util.*;

public class StubServer {
    static final short VER = Short.parseShort(System.getProperty("stub.ver", "3")); // version of every data type 0..14 (java -Dstub.ver=N)
    static final Object W = new Object();              // one lock for the whole world
    static final List<Sess> sessions = new ArrayList<>();
    static final Map<String, Acct> accounts = new HashMap<>();
    static final Map<Integer, Chr> chars = new HashMap<>();
    static final List<Mob> mobs = new ArrayList<>();
    static final List<Drop> drops = new ArrayList<>();
    static int nextCharId = 1001, nextGuest = 1, nextDrop = 1, nextReq = 1;
    static final Map<Integer, int[]> pvpReqs = new HashMap<>();   // pkId -> {fromCharId, toCharId, stake}
    static final Map<Integer, int[]> clanReqs = new HashMap<>();  // reqId -> {fromCharId, toCharId}
    static boolean verbose = true;

    // ---------------------------------------------------------------- data set (template ids 0..9 only)
    // equipment: id, name, sprite, equip slot, attack, cost
    static final Object[][] EQUIP = {
        {0, "Wooden Sword", 0, 0, 5, 50}, {1, "Iron Sword", 1, 0, 12, 200}, {2, "Cloth Armor", 2, 1, 0, 80},
        {3, "Leather Cap", 3, 2, 0, 40}, {4, "Traveller Boots", 4, 3, 0, 40}, {5, "Copper Ring", 5, 4, 3, 120}};
    // potions: id, name, sprite, group (1/5 hp, 2/6 mp, 11..14 enchant stone), amount, cost
    static final Object[][] POTION = {
        {0, "Small HP Potion", 0, 1, 50, 5}, {1, "Small MP Potion", 1, 2, 50, 10}, {2, "Big HP Potion", 2, 5, 200, 40}, {3, "Enchant Stone", 3, 14, 1, 60}};
    static final Object[][] QITEM = {{0, "Slime Gel"}, {1, "Wolf Fang"}};
    // monsters: id, name, type code (Checks.typeCodes index), hp, xp reward, drop kind, drop id
    static final Object[][] MON = {
        {0, "Green Slime", 0, 50, 20, 4, 0}, {1, "Cave Bat", 1, 40, 25, 3, 3}, {2, "Grey Wolf", 0, 80, 40, 3, 1},
        // the templates the client itself places (loading screen 0..7 and 10, tutorial fight 9)
        {3, "Red Slime", 0, 60, 20, 4, 0}, {4, "Boar", 0, 90, 30, 4, 1}, {5, "Crow", 1, 40, 20, 4, 0}, {6, "Stone Golem", 0, 150, 60, 3, 2},
        {7, "Ghost", 1, 70, 35, 4, 1}, {8, "Scorpion", 0, 80, 35, 4, 0}, {9, "Training Dummy", 0, 30, 5, 4, 0}, {10, "Fire Drake", 1, 200, 80, 3, 5}};
    // NPC templates: the village elder and the guides the client places itself (login screen and tutorial 12, world map 36)
    static final Object[][] NPCS = {{0, "Elder Tam"}, {12, "Guide Lin"}, {36, "Traveller"}};
    static final String[] MAPNAME = {"Green Village", "Misty Forest", "Land 2", "Land 3", "Land 4", "Stone Harbour"};
    static final int GROUND = 13 * 16, MAPW = 40 * 16;
    static final int NPC_ID = 0, SHOP_ID = 0, QUEST_ID = 0, QUEST_KILLS = 3;
    static final String[] NPC_OPTIONS = {"Shop", "World map", "Talk", "Ask", "Letter", "Found a clan"};   // Ask: -9 choice, Letter and Found a clan: -117 form
    static final int OBJ_UID = 9001, NPC_X = 52, OBJ_X = 24;          // Elder Tam and the Old Chest (quest object 0) on map 0

    // ---------------------------------------------------------------- state
    static class It { byte kind; short id; short count; short slot = -1; short effect; int price; byte flags;   // flags: 0 tradeable, 1 bound
        It(int k, int i, int c) { kind = (byte) k; id = (short) i; count = (short) c; }
        It copy(int c) { It n = new It(kind, id, c); n.effect = effect; return n; } }
    static class Acct { String user, pass; boolean guest; List<Integer> chars = new ArrayList<>(); }
    static class Chr { int id; String name; byte gender, cls; short level = 1; int map = 0, x = 100, y = GROUND;
        int hp = 200, maxHp = 200, mp = 100, maxMp = 100, gold = 500, xp, pvp = 1000, premium = 5, energy; int[] points = {3, 1}; byte pk = -1;  // points: unspent active / passive skill points
        List<It> inv = new ArrayList<>(), chest = new ArrayList<>(), stall = new ArrayList<>();
        Map<Integer, Integer> quests = new HashMap<>();    // questId -> kills so far; -1 = finished
        Map<Integer, Integer> skills = new HashMap<>(); Clan clan; boolean selling, dead; int stallMoney; String stallText = "";
        Integer duel; int duelStake; int lastTalkNpc = -1; long lastTalkAt; int sellQty = 1; boolean chestOpened; }
    static class Mob { int uid, tpl, map, x, y, hp, maxHp; long respawnAt; }
    static class Drop { int uid, map, x, y; It item; long at; }

    // ---------------------------------------------------------------- message builder
    static class Msg { final byte type; final ByteArrayOutputStream bo = new ByteArrayOutputStream(); final DataOutputStream o = new DataOutputStream(bo);
        Msg(int t) { type = (byte) t; }
        static Msg map(int s) { return new Msg(-3).b(s); } static Msg glob(int s) { return new Msg(-2).b(s); }
        Msg b(int v) { try { o.writeByte(v); } catch (IOException e) {} return this; }
        Msg s(int v) { try { o.writeShort(v); } catch (IOException e) {} return this; }
        Msg i(int v) { try { o.writeInt(v); } catch (IOException e) {} return this; }
        Msg u(String v) { try { o.writeUTF(v == null ? "" : v); } catch (IOException e) {} return this; }
        Msg raw(byte[] v) { try { o.write(v); } catch (IOException e) {} return this; }
        byte[] body() { return bo.toByteArray(); } }

    // ---------------------------------------------------------------- session
    static class Sess implements Runnable {
        final Socket sock; DataOutputStream out; Acct acct; Chr chr; String pendName; byte pendCls = 1; final int no;
        static int count;
        Sess(Socket s) { sock = s; no = ++count; }
        void send(Msg m) {
            byte[] b = m.body();
            try { synchronized (this) { out.writeByte(m.type); out.writeInt(b.length); out.write(b); out.flush(); } }
            catch (IOException e) { close(); }
            if (verbose) log("  -> " + m.type + (b.length > 0 && (m.type == -2 || m.type == -3) ? "/" + b[0] : "") + " (" + b.length + " B)");
        }
        void log(String s) { System.out.println("[" + no + (chr != null ? " " + chr.name : "") + "] " + s); }
        void close() { try { sock.close(); } catch (IOException e) {} }
        public void run() {
            try {
                out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
                DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
                while (true) {
                    byte type = in.readByte(); int len = in.readInt();
                    if (len < 0 || len > 1 << 20) break;
                    byte[] body = new byte[len]; in.readFully(body);
                    DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
                    if (verbose) log("<-  " + type + (len > 0 && (type == -2 || type == -3) ? "/" + body[0] : "") + " (" + len + " B)");
                    synchronized (W) { try { handle(this, type, d); } catch (Exception e) { log("error handling " + type + ": " + e); } }
                }
            } catch (IOException e) { /* disconnected */ }
            synchronized (W) { leave(this); sessions.remove(this); }
            close(); log("closed");
        }
    }

    // java stubs/StubServer.java [port] [-q] [--level N] [--gold N]: level and gold of every new character (default 1, 500)
    static short startLevel = 1; static int startGold = 500;
    public static void main(String[] a) throws Exception {
        int port = 25555;
        for (int i = 0; i < a.length; i++) { String s = a[i]; if (s.equals("-q")) verbose = false; else if (s.equals("--level")) startLevel = Short.parseShort(a[++i]);
            else if (s.equals("--gold")) startGold = Integer.parseInt(a[++i]); else port = Integer.parseInt(s); }
        spawnMobs();
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("StubServer listening on 127.0.0.1:" + port);
        Thread tick = new Thread(StubServer::tickLoop); tick.setDaemon(true); tick.start();
        while (true) {
            Socket s = ss.accept(); s.setTcpNoDelay(true);
            Sess se = new Sess(s); synchronized (W) { sessions.add(se); }
            se.log("connected from " + s.getRemoteSocketAddress());
            new Thread(se).start();
        }
    }

    static void spawnMobs() {
        int[][] spawn = {{0, 0, 220}, {0, 0, 320}, {0, 2, 420}, {0, 1, 520}, {1, 2, 200}, {1, 1, 330}, {1, 2, 460}};
        int uid = 5001;
        for (int[] sp : spawn) { Mob m = new Mob(); m.uid = uid++; m.map = sp[0]; m.tpl = sp[1]; m.x = sp[2]; m.y = GROUND;
            m.maxHp = m.hp = (Integer) MON[m.tpl][3]; mobs.add(m); }
    }

    static void tickLoop() {
        while (true) {
            try { Thread.sleep(500); } catch (InterruptedException e) { return; }
            synchronized (W) {
                long now = System.currentTimeMillis();
                for (Mob m : mobs) if (m.hp <= 0 && now >= m.respawnAt) { m.hp = m.maxHp; toMap(m.map, null, mobMsg(m)); }
                for (Iterator<Drop> it = drops.iterator(); it.hasNext(); ) { Drop dr = it.next();
                    if (now - dr.at > 60000) { it.remove(); toMap(dr.map, null, Msg.map(4).i(dr.uid).b(dr.item.kind)); } }
            }
        }
    }

    // ---------------------------------------------------------------- helpers
    static Object[] row(Object[][] t, int id) { for (Object[] r : t) if ((Integer) r[0] == id) return r; return null; }
    static int n(Object o) { return (Integer) o; }
    static String itemName(It it) {
        Object[] r = it.kind == 3 ? row(EQUIP, it.id) : it.kind == 4 ? row(POTION, it.id) : row(QITEM, it.id);
        return r == null ? "Item " + it.id : (String) r[1];
    }
    static int itemCost(It it) { Object[] r = it.kind == 3 ? row(EQUIP, it.id) : it.kind == 4 ? row(POTION, it.id) : null; return r == null ? 1 : n(r[5]); }
    static byte kindOf(byte mapped) { return (byte) (mapped == 2 ? 3 : mapped == 1 ? 4 : mapped == 3 ? 6 : mapped == 0 ? 5 : mapped); } // Item.mapFromCode inverse
    static It find(List<It> l, int kind, int id) { for (It it : l) if (it.kind == kind && it.id == id && it.slot < 0) return it; return null; }
    static It findAny(List<It> l, int kind, int id) { It it = find(l, kind, id); if (it == null) for (It x : l) if (x.kind == kind && x.slot < 0) return x; return it; }
    static void add(List<It> l, It it) {
        if (it.kind != 3) { It have = find(l, it.kind, it.id); if (have != null) { have.count += it.count; return; } }
        l.add(it);
    }
    static void take(List<It> l, It it, int c) { it.count -= c; if (it.count <= 0 || it.kind == 3) l.remove(it); }
    static List<Sess> onMap(int map) { List<Sess> r = new ArrayList<>(); for (Sess s : sessions) if (s.chr != null && s.chr.map == map) r.add(s); return r; }
    static void toMap(int map, Sess except, Msg m) { for (Sess s : onMap(map)) if (s != except) s.send(m); }
    static Sess byChar(int id) { for (Sess s : sessions) if (s.chr != null && s.chr.id == id) return s; return null; }
    static String parts(Chr c) {
        int weapon = 1, body = 2, hat = 4, shoes = 5;
        for (It it : c.inv) if (it.slot >= 0) { if (it.slot == 0) weapon = 6 + it.id; if (it.slot == 1) body = 8; if (it.slot == 2) hat = 9; if (it.slot == 3) shoes = 10; }
        return "0," + weapon + "," + body + ",3," + hat + "," + shoes;
    }
    static Msg player(Msg m, Chr c) { return m.i(c.id).u(c.name).b(c.gender).b(c.cls).s(c.level).s(c.x).s(c.y).u(parts(c)); }
    static Msg pmsg(Chr c) { return player(Msg.map(1), c).b(c.pk).u(c.selling ? (c.stallText.isEmpty() ? "Shop" : c.stallText) : ""); }   // M(1): + stall advert ("" = not selling)
    static Msg mapRec(Msg m, Chr c) { return m.s(c.map).u(MAPNAME[c.map]).s(c.x).s(c.y); }
    static Msg items(Msg m, List<It> l) { return items(m, l, false); }
    static Msg stall(Chr o, String title) { return items(Msg.glob(34).i(o.id).u(title), o.stall, true); }   // G(34): each item after its price
    static Msg items(Msg m, List<It> l, boolean priced) { m.s(l.size()); for (It it : l) (priced ? m.i(it.price) : m).b(it.kind).s(it.id).s(it.count).s(it.slot).s(it.effect).s(it.effect).s(it.kind == 3 ? 10 : 0).b(it.flags); return m; }
    static Msg mobMsg(Mob m) { return Msg.map(34).i(m.uid).b(1).s(m.tpl).s(m.x).s(m.y).i(m.hp).i(m.maxHp); }
    static Msg versions(Msg m) { for (int t = 0; t < 15; t++) m.s(VER); return m; }
    static Msg text(int sub, String t) { return Msg.glob(sub).u(t); }
    static final int ENERGY_COST = 100;                 // overpower gauge: +25 per kill, G(30) spends it
    static final int TUTORIAL_HP = 1000;                // the tutorial fight's player (G 1 with -126): a new character's stats, the scene's HP
    static void stats(Sess s) { stats(s, s.chr); }
    static void stats(Sess s, Chr c) {
        s.send(Msg.glob(1).s(c.level).i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp).i(c.gold).i(c.xp).i(c.level * 100).i(c.pvp).i(c.premium).s(c.energy).i(ENERGY_COST).s(c.points[0]).s(c.points[1])); }
    static void inventory(Sess s) { s.send(items(Msg.glob(2).b(1), s.chr.inv)); }
    static void chest(Sess s) { s.send(items(Msg.glob(36).b(1), s.chr.chest)); }
    // attribute types (the client's Item.typeTable): 0..4 and the resistances 15..18 (InventoryScreen.keyCodes) are sent
    static final String[] ATTRIBUTES = {"Attack", "Defense", "HP", "MP", "Critical", "Accuracy", "Dodge", "Block", "Pierce", "Attack speed",
        "Move speed", "HP regen", "MP regen", "XP bonus", "Gold bonus", "Fire resist", "Ice resist", "Poison resist", "Lightning resist"};
    // G(5) the character's attributes: attack (damage() without its random part) and defense from the level and the worn
    // gear (armour, slots 1..3: 3 each and its enchant), HP and MP, critical and the resistances from the level; colour 1 = raised by gear
    static void attributes(Sess s) { Chr c = s.chr; int def = c.level * 2, gearDef = 0;
        for (It it : c.inv) if (it.slot >= 0 && it.kind == 3) { Object[] r = row(EQUIP, it.id);
            if (r != null && n(r[3]) >= 1 && n(r[3]) <= 3) gearDef += 3 + it.effect; }
        Msg m = Msg.glob(5).b(9).b(0).s(attackOf(c)).b(gearAttack(c) > 0 ? 1 : 0).b(1).s(def + gearDef).b(gearDef > 0 ? 1 : 0)
            .b(2).s(c.maxHp).b(0).b(3).s(c.maxMp).b(0).b(4).s(50 + c.level * 5).b(0);
        for (int t = 15; t <= 18; t++) m.b(t).s(c.level * 10).b(0);
        s.send(m); }
    static void hpmp(Chr c) { toMap(c.map, null, Msg.map(29).i(c.id).b(0).i(c.hp).i(c.mp)); }

    static void quests(Sess s) {
        Chr c = s.chr; Msg m = Msg.glob(17); Integer k = c.quests.get(QUEST_ID);
        int qt, st; String desc;
        if (k == null) { qt = 0; st = 0; desc = "1Monsters trouble the road east.>0How can I help?>1Defeat " + QUEST_KILLS + " of them."; }
        else if (k < 0) { qt = -1; st = 2; desc = "Done. Elder Tam thanks you."; }
        else if (k >= QUEST_KILLS) { qt = 2; st = 1; desc = "1You did it!>0The road is safe.>1Here is your reward."; }
        else { qt = 1; st = 1; desc = "Defeated " + k + "/" + QUEST_KILLS + " monsters."; }       // not spoken: no speaker digit
        m.s(1).s(QUEST_ID).b(st).b(qt).u("Monster trouble").u(desc).s(NPC_ID).u("Defeated " + (k == null ? 0 : k) + "/" + QUEST_KILLS + ". Keep going.");
        s.send(m);
    }

    // ---------------------------------------------------------------- data download (-11)
    static byte[] bytes(Msg m) { return m.body(); }
    static byte[] data(int t, int cls) {
        Msg m = new Msg(0);
        switch (t) {
            case 0: m.s(EQUIP.length);                       // EquipItem.loadItems
                for (Object[] r : EQUIP) m.s(n(r[0])).u((String) r[1]).s(n(r[2])).b(0).b(n(r[0]) % 3).s(0).b(0).u("A " + r[1] + ". Attack +" + r[4] + ".").s(n(r[5]));
                break;
            case 1: m.s(POTION.length);                      // PotionItem.loadPotions
                for (Object[] r : POTION) m.s(n(r[0])).u((String) r[1]).u("+" + r[4]).u("Restores " + r[4] + (n(r[3]) == 2 ? " MP." : " HP.")).s(n(r[2])).b(n(r[3])).i(1000).s(n(r[5])).i(n(r[4]));
                break;
            case 2: { String[] at = ATTRIBUTES;              // Item.readTypes: type, key, name (drawn), colour, format (1 = tenths of a percent)
                m.s(at.length); for (int i = 0; i < at.length; i++) m.b(i).u(at[i].toLowerCase()).u(at[i]).b(i == 4 ? 1 : 0).b(i == 4 || i >= 15 ? 1 : 0); break; }
            case 3: { int c = cls <= 1 ? 1 : Math.min(cls, 4);   // Skill.loadSkillData: byte class, short n, n x group
                int[] groups = new int[5];                           // Skill.defaultIds[class]; skill ids Skill.thresholds[class]
                for (int g = 0; g < 5; g++) groups[g] = c * 100 + 1 + g * 3;
                String[] names = {"Slash", "Power Strike", "Whirlwind", "Leap", "Fury"};
                m.b(c).s(groups.length);
                for (int g = 0; g < groups.length; g++) skillGroup(m, groups[g], c * 1000 + g * 25, names[g], "A fighting skill.", g % 3, 0, c, 1 + g * 3, 40 + g * 10);
                break; }
            case 4: m.s(MON.length);                         // Checks.loadAll
                for (Object[] r : MON) m.s(n(r[0])).u((String) r[1]).b(n(r[2])).u("1,0").b(24).b(24).i(n(r[3])).s(n(r[4])).b(1).b(0).b(0).b(0);
                break;
            case 5: m.s(NPCS.length);                        // NpcData.loadNpcData
                for (Object[] r : NPCS) {
                    m.s(n(r[0])).u((String) r[1]).s(30).b(0).b(1).b(0).u("")
                        .b(2).u("Welcome to Green Village.").u("Monsters roam to the east.").u(n(r[0]) == NPC_ID ? (String) r[1] : ""); // no menu, no title: G(21)
                    String[] opts = n(r[0]) == NPC_ID ? NPC_OPTIONS : new String[0];
                    m.b(opts.length); for (String o : opts) m.u(o);
                }
                break;
            case 6: m.s(QITEM.length);                       // QuestItem.loadQuestItems
                for (Object[] r : QITEM) m.s(n(r[0])).u((String) r[1]).u("quest item").u("Needed for a quest.").s(1).b(0);
                break;
            case 7: { Msg p = new Msg(0); p.s(324);          // CharPartData.loadParts: int size + parts (all of type 1 = 11 slots)
                for (int i = 0; i < 324; i++) { p.b(1); for (int sl = 0; sl < 11; sl++) p.s((i * 11 + sl) % 256).b(0).b(0); }
                byte[] b = p.body(); m.i(b.length).raw(b); break; }
            case 8: m.s(0); break;                           // TileMap.loadTableMap: no map objects
            case 9: m.s(1).s(0).u("Old Chest").s(1).b(0).b(2).u("0,1").b(1).u("A dusty old chest.").s(5); break; // QuestData.load: type 2 = object (icon 0, 1 frame), search 0.5 s
            case 10: { String[] ef = {"Burn", "Freeze", "Poison", "Stun"};  // Item.readEffects
                m.s(ef.length); for (int i = 0; i < ef.length; i++) m.s(i).u(ef[i]).b(1).b(0); break; }
            case 11: m.b(4); for (int k = 1; k <= 4; k++) m.s(k * 100 + 1).s(0).b(k).s(k * 100 + 1).s(10).s(60); break; // Skill.loadDefaultSkills (Skill.defaultIds[class][0])
            case 12: m.s(1); skillGroup(m, 150, 150, "Toughness", "More HP.", 5, 1, 0, 1, 0); break; // Skill.loadPassiveSkills (class 0: every class)
            case 13: { Msg f = new Msg(0); f.s(256);         // CharPartData.loadCharImages -> BigImageLoader.loadFrameData
                for (int k = 0; k < 256; k++) f.b(0).s((k % 16) * 16).s((k / 16) * 16).s(16).s(16);
                byte[] b = f.body(); m.i(b.length).raw(b); break; }
            default: { m.s(34);                              // ServerCommands.loadData: map names, world-map costs, scroll / alt tiles
                for (int i = 0; i < 34; i++) m.u(i < MAPNAME.length ? MAPNAME[i] : "Land " + i);
                m.s(33); for (int i = 0; i < 33; i++) m.i(i < 2 ? 0 : 100 * i);
                m.s(0).s(0); }
        }
        return m.body();
    }
    static void skillGroup(Msg m, int group, int id, String name, String desc, int icon, int type, int cls, int reqLevel, int range) {
        m.s(group).u(name).u(desc).s(icon).b(type).b(cls).b(0).s(0).b(1)
         .s(id).s(reqLevel).s(1).s(10).s(10).s(Math.max(range, 40)).b(reqLevel).s(Math.max(range, 40)).b(0).b(0);
    }   // one entry: id, price (level needed), rank 1, max targets, cooldown (0.1 s), range, ...

    // ---------------------------------------------------------------- dispatch
    static void handle(Sess s, byte type, DataInputStream d) throws IOException {
        switch (type) {
            case -27: s.send(new Msg(-27)); return;                     // handshake
            case -116: return;                                          // device info
            case -10: s.send(new Msg(-10)); return;                     // ping
            case -11: { int t = d.readByte();                           // data download
                if (t == 21) { s.send(versions(new Msg(-11).b(21))); return; }
                if (t == 20) return;                                    // boss data: none
                int cls = t == 3 && d.available() > 0 ? d.readByte() : 1;
                if (t < 0 || t > 14) return;
                s.send(new Msg(-11).b(t).s(VER).raw(data(t, cls))); return; }
            case 7: { byte mapped = d.readByte(); short id = d.readShort();                // Item.mapFromCode sends 1 for both equipment (0) and potions (1)
                if (mapped == 2 || mapped == 1) templ(s, (byte) 3, id); if (mapped != 2) templ(s, (byte) 4, id); return; }
            case -122: case 0: login(s, type, d.readUTF(), d.readUTF()); return;
            case 6: register(s, d); return;
            case -126: createChar(s, d); return;
            case -12: enterWorld(s, d.readInt()); return;
            case -9: { short ev = d.readShort(); byte idx = d.readByte();
                s.send(text(35, ev == 1 && idx == 0 ? "The village is calm." : ev == 1 && idx == 1 ? "Wolves on the east road." : "Choice " + idx + " for event " + ev + " noted.")); return; }
            case -117: { short ev = d.readShort(); int c = d.readByte(); StringBuilder b = new StringBuilder();
                String first = null; for (int i = 0; i < c; i++) { String v = d.readUTF(); if (i == 0) first = v; b.append(i > 0 ? ", " : "").append(v); }
                if (ev == 2 && (first == null || first.trim().isEmpty())) { s.send(text(35, "The name is required.")); return; }   // required field
                if (ev == 3) { foundClan(s, first == null ? "" : first.trim()); return; }                                        // Elder Tam's "Found a clan" form
                s.send(text(35, "Form " + ev + " received: " + b)); return; }
            case -119: return;
            case -3: if (s.chr != null) mapCmd(s, d.readByte(), d); return;
            case -2: { byte sub = d.readByte();
                if (sub == 2 && d.available() > 0) { d.mark(1); if (d.readByte() == 0) { s.send(versions(Msg.glob(2).b(0))); return; } d.reset(); }
                if (s.chr != null) globCmd(s, sub, d); return; }
            default: s.log("unhandled type " + type);
        }
    }

    static void templ(Sess s, byte kind, short id) {
        if (kind == 4) { Object[] r = row(POTION, id); if (r == null) r = new Object[]{(int) id, "Potion " + id, id % 10, 1, 10, 1};
            s.send(new Msg(7).b(4).s(id).u((String) r[1]).u("+" + r[4]).u("A potion.").s(n(r[2])).b(n(r[3])).i(1000).s(n(r[5])).i(n(r[4]))); }
        else { Object[] r = row(EQUIP, id); if (r == null) r = new Object[]{(int) id, "Item " + id, id % 10, 0, 0, 1};
            s.send(new Msg(7).b(3).s(id).u((String) r[1]).s(n(r[2])).b(0).b(0).s(0).b(0).u("An item.").s(n(r[5]))); }
    }

    // ---------------------------------------------------------------- accounts and characters
    static void loginOk(Sess s, int type) {
        Msg m = new Msg(type).b(1).u(s.acct.user).u(s.acct.pass).b(s.acct.chars.size());
        for (int id : s.acct.chars) player(m, chars.get(id));
        s.send(m);
    }
    static void login(Sess s, byte type, String user, String pass) {
        if (s.chr != null) leave(s);
        if (type == -122) {                                              // quick play / guest
            Acct a = user.isEmpty() ? null : accounts.get(user.toLowerCase());
            if (a == null) { a = new Acct(); a.guest = true;
                a.user = user.isEmpty() ? "guest" + (nextGuest++) : user; while (user.isEmpty() && accounts.containsKey(a.user)) a.user = "guest" + (nextGuest++);
                a.pass = pass.isEmpty() ? Integer.toString(100000 + new Random().nextInt(900000)) : pass; accounts.put(a.user.toLowerCase(), a); }
            else if (!a.pass.equals(pass)) { s.send(new Msg(-122).b(0).u("Wrong password for " + a.user + ".")); return; }
            s.acct = a; loginOk(s, -122); return;
        }
        Acct a = accounts.get(user.toLowerCase());
        if (a == null) { s.send(new Msg(0).b(0).u("No account named " + user + ". Use quick play, then register it.")); return; }
        if (!a.pass.equals(pass)) { s.send(new Msg(0).b(0).u("Wrong password.")); return; }
        s.acct = a; loginOk(s, 0);
    }
    static void register(Sess s, DataInputStream d) throws IOException {
        String user = d.readUTF();
        if (d.available() == 1) { s.pendName = user; s.pendCls = d.readByte(); s.send(new Msg(-126)); return; } // old create-char form
        String pass = d.readUTF(), key = user.toLowerCase();
        if (user.isEmpty() || pass.isEmpty()) { s.send(new Msg(6).b(0).u("Name and password are required.")); return; }
        if (accounts.containsKey(key) && (s.acct == null || accounts.get(key) != s.acct)) { s.send(new Msg(6).b(0).u("The name " + user + " is already taken.")); return; }
        Acct a = s.acct;
        if (a == null) { a = new Acct(); s.acct = a; }
        else if (!a.guest) { s.send(new Msg(6).b(0).u("This account is already registered.")); return; }
        accounts.remove(a.user == null ? "" : a.user.toLowerCase());
        a.user = user; a.pass = pass; a.guest = false; accounts.put(key, a);
        s.send(new Msg(6).b(1).u("Account " + user + " registered. Keep your password safe.").u(user).u(pass));
    }
    static void createChar(Sess s, DataInputStream d) throws IOException {
        byte step = d.readByte();
        if (step == 0) { s.pendName = d.readUTF(); s.pendCls = d.available() > 0 ? d.readByte() : 1; s.send(new Msg(-126));
            Chr p = new Chr(); p.level = startLevel; p.gold = startGold; p.hp = p.maxHp = TUTORIAL_HP; stats(s, p); return; }
        if (s.acct == null) { s.send(new Msg(-115).u("Please log in first.").b(0)); return; }
        Chr c = new Chr(); c.id = nextCharId++;
        String base = s.pendName == null || s.pendName.isEmpty() ? "hero" : s.pendName; c.name = base;
        for (int k = 2; nameTaken(c.name); k++) c.name = base + k;
        c.cls = s.pendCls; c.gender = s.pendCls;            // the tutorial sends the fighter's group (1..4)
        c.inv.add(new It(3, 0, 1)); c.inv.add(new It(4, 0, 5)); c.inv.add(new It(4, 1, 3)); c.inv.add(new It(4, 3, 2));
        c.inv.get(0).slot = 0; c.inv.get(0).flags = 1;                     // wooden sword equipped; starter gear is bound
        c.level = startLevel; c.gold = startGold;                         // --level / --gold
        c.chest.add(new It(4, 2, 2));
        chars.put(c.id, c); s.acct.chars.add(c.id);
        enterWorld(s, c.id);
    }
    static boolean nameTaken(String n) { for (Chr c : chars.values()) if (c.name.equalsIgnoreCase(n)) return true; return false; }

    static void enterWorld(Sess s, int id) {
        Chr c = chars.get(id);
        if (s.acct == null || c == null || !s.acct.chars.contains(id)) { s.send(new Msg(-115).u("No such character.").b(0)); return; }
        Sess other = byChar(id); if (other != null && other != s) { leave(other); other.chr = null; other.close(); }
        if (s.chr != null && s.chr != c) leave(s);
        s.chr = c; c.dead = false; if (c.hp <= 0) c.hp = c.maxHp;
        s.send(mapRec(player(new Msg(-12), c).i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp), c));
        stats(s); inventory(s); chest(s); quests(s);
        attributes(s);
        arrive(s); if (c.clan != null) clanInfo(c.clan);
    }
    // the map's content to the newcomer, the newcomer to the map
    static void arrive(Sess s) {
        Chr c = s.chr;
        for (Mob m : mobs) if (m.map == c.map && m.hp > 0) s.send(mobMsg(m));
        for (Drop dr : drops) if (dr.map == c.map) s.send(dropMsg(dr));
        if (c.map == 0) s.send(Msg.map(34).i(NPC_ID).b(2).s(NPC_ID).s(NPC_X).s(GROUND).i(0).i(0));           // M(34) type 2: NPC
        if (c.map == 0) s.send(Msg.map(34).i(12).b(2).s(12).s(580).s(GROUND).i(0).i(0));                   // Guide Lin (no menu)
        if (c.map == 0 && !c.chestOpened) s.send(Msg.map(34).i(OBJ_UID).b(7).s(0).s(OBJ_X).s(GROUND).i(0).i(0)); // type 7: quest object
        for (Sess o : onMap(c.map)) if (o != s) {
            s.send(pmsg(o.chr));
            if (o.chr.selling) s.send(Msg.map(7).i(o.chr.id).b(0).u("[Shop] " + o.chr.stallText));
            o.send(pmsg(c));
            if (o.chr.clan != null) s.send(mark(o.chr));
            if (c.clan != null) o.send(mark(c));
        }
    }
    static void leave(Sess s) {
        Chr c = s.chr; if (c == null) return;
        toMap(c.map, s, Msg.map(4).i(c.id).b(0));
        if (c.duel != null && chars.get(c.duel) != null) endDuel(chars.get(c.duel), c);
        c.selling = false;
    }
    // walking through a portal (map edge): the teleport effect M(26) (kind 0: leaving) to the map, then the change
    static void warp(Sess s, int map, int x, int side) { toMap(s.chr.map, null, Msg.map(26).i(s.chr.id).b(side).b(0)); changeMap(s, map, x); }
    static void changeMap(Sess s, int map, int x) {
        Chr c = s.chr; leave(s); s.chr = c;
        c.map = map; c.x = x; c.y = GROUND;
        s.send(mapRec(Msg.map(5), c));
        arrive(s);
    }

    // ---------------------------------------------------------------- map commands (-3)
    static void mapCmd(Sess s, byte sub, DataInputStream d) throws IOException {
        Chr c = s.chr;
        switch (sub) {
            case 3: { c.x = d.readShort(); c.y = d.readShort(); byte dir = d.readByte();      // move
                toMap(c.map, s, Msg.map(3).i(c.id).b(0).s(c.x).s(c.y).b(dir));
                if (c.map == 0 && c.x >= MAPW - 8) warp(s, 1, 48, 1);                     // east edge of map 0 -> map 1 (past the drops resting at the wall)
                else if (c.map == 1 && c.x <= 20) warp(s, 0, MAPW - 64, 0);              // west edge of map 1 -> map 0
                return; }
            case 5: return;                                                               // map change accepted
            case 6: attack(s, d); return;
            case 7: { String t = d.readUTF(); if (t.equals("/die") && !c.dead) { die(s, "yourself"); return; } // test hook: chat "/die"
                toMap(c.map, s, Msg.map(7).i(c.id).b(0).u(t)); return; }
            case 12: { d.readByte(); pickUp(s, d.readShort(), false); return; }
            case 23: respawn(s, d.available() > 0 ? d.readByte() : 0); return;
            case 25: { d.readByte(); c.pk = d.readByte(); toMap(c.map, null, Msg.map(25).i(c.id).b(c.pk)); return; }
            case 28: { byte st = d.readByte(); int id = d.readInt(); if (st != 1) return;      // 0: search started, 1: done
                if (id == OBJ_UID) c.chestOpened = true; s.send(Msg.map(28).i(id).b(1));
                s.send(text(22, "You searched the Old Chest: 30 gold.")); c.gold += 30; stats(s); return; }
            case 30: s.send(Msg.map(30).u(c.dead ? "You were defeated. Return home or revive here." : "You are alive and well.")); return;
            case 2: { d.readByte(); Sess o = byChar(d.readInt()); if (o != null) s.send(Msg.map(2).i(o.chr.id).u(parts(o.chr))); return; }
            case 34: { short uid = d.readShort(); for (Mob m : mobs) if ((short) m.uid == uid && m.hp > 0 && m.map == c.map) s.send(mobMsg(m)); return; }
            default: s.log("unhandled map sub " + sub);
        }
    }

    static int gearAttack(Chr c) {                       // the worn gear's attack: each item's, 2 more an enchant
        int atk = 0;
        for (It it : c.inv) if (it.slot >= 0 && it.kind == 3) { Object[] r = row(EQUIP, it.id); if (r != null) atk += n(r[4]) + it.effect * 2; }
        return atk;
    }
    static int attackOf(Chr c) { return 10 + c.level * 2 + gearAttack(c); }   // as the attributes show it; a hit adds 0..5
    static int damage(Chr c) { return attackOf(c) + new Random().nextInt(6); }
    static void attack(Sess s, DataInputStream d) throws IOException {
        Chr c = s.chr; if (c.dead) return;
        short skill = d.readShort(); int cnt = d.readByte();
        Msg m = Msg.map(6).i(c.id).b(0).s(skill).b(cnt);
        List<Mob> hitMobs = new ArrayList<>(); List<Mob> killed = new ArrayList<>(); Chr killedPlayer = null;
        for (int i = 0; i < cnt; i++) {
            byte kind = d.readByte(); int id = d.readInt(); int hp = 0, dmg = 0;
            if (kind == 1) { Mob mob = null; for (Mob x : mobs) if (x.uid == id && x.map == c.map) mob = x;
                if (mob != null) { if (mob.hp > 0) { mob.hp = Math.max(0, mob.hp - (dmg = damage(c))); hitMobs.add(mob); if (mob.hp == 0) killed.add(mob); } hp = mob.hp; } }
            else if (kind == 0) { Chr t = chars.get(id);
                if (t != null) { if (c.duel != null && c.duel == t.id && t.hp > 0) { t.hp = Math.max(0, t.hp - (dmg = damage(c))); if (t.hp == 0) killedPlayer = t; } hp = t.hp; } }
            m.b(kind).i(id).i(dmg).i(hp);
        }
        toMap(c.map, null, m);
        for (Mob mob : killed) mobDied(s, mob);
        if (killedPlayer != null) endDuel(c, killedPlayer);
        for (Mob mob : hitMobs) if (mob.hp > 0 && new Random().nextInt(3) == 0) mobHits(mob, s);
    }
    static void mobHits(Mob mob, Sess s) {
        Chr c = s.chr; if (c.dead) return;
        int dmg = 5 + n(MON[mob.tpl][0]) * 3; c.hp = Math.max(0, c.hp - dmg);
        toMap(c.map, null, Msg.map(6).i(mob.uid).b(1).s(0).b(1).b(0).i(c.id).i(dmg).i(c.hp));
        if (c.hp == 0) die(s, MON[mob.tpl][1]);
    }
    static void die(Sess s, Object killer) {        // M(8) to the map, then the death info M(30) that opens the respawn dialog
        Chr c = s.chr; c.hp = 0; c.dead = true; toMap(c.map, null, Msg.map(8).i(c.id).b(0));
        s.send(Msg.map(30).u("You were defeated by " + killer + ". Return home or revive here."));
    }
    static void mobDied(Sess s, Mob mob) {
        Chr c = s.chr; mob.respawnAt = System.currentTimeMillis() + 8000;
        toMap(mob.map, null, Msg.map(8).i(mob.uid).b(1));
        Object[] t = MON[mob.tpl];
        Drop dr = new Drop(); dr.uid = nextDrop++ & 0x7fff; dr.map = mob.map; dr.x = mob.x; dr.y = mob.y; dr.at = System.currentTimeMillis();
        dr.item = new It(n(t[5]), n(t[6]), n(t[5]) == 4 ? 2 : 1); drops.add(dr);
        toMap(mob.map, null, dropMsg(dr));
        Integer k = c.quests.get(QUEST_ID);
        if (k != null && k >= 0 && k < QUEST_KILLS) { c.quests.put(QUEST_ID, k + 1); quests(s); }
        c.xp += n(t[4]); c.gold += 5; c.energy = Math.min(ENERGY_COST, c.energy + 25);
        if (c.xp >= c.level * 100) { c.xp -= c.level * 100; c.level++; c.points[0]++; c.maxHp += 20; c.hp = c.maxHp; c.maxMp += 10; c.mp = c.maxMp;
            attributes(s);
            toMap(c.map, null, Msg.map(22).i(c.id).b(0).s(c.level)); s.send(text(22, "Level up! You are now level " + c.level + ".")); }
        stats(s);
    }
    static Msg dropMsg(Drop dr) {
        return Msg.map(12).b(dr.item.kind).s(dr.uid).u(itemName(dr.item)).s(dr.x).s(dr.y).s(dr.item.id).b(1).b(dr.item.kind).b(0).b(-1);
    }
    static void pickUp(Sess s, int uid, boolean pet) {
        Drop dr = null; for (Drop x : drops) if ((pet ? (byte) x.uid == (byte) uid : (short) x.uid == (short) uid) && x.map == s.chr.map) dr = x;
        if (dr == null) return;
        drops.remove(dr); add(s.chr.inv, dr.item);
        toMap(dr.map, null, Msg.map(4).i(dr.uid).b(dr.item.kind));
        inventory(s);
        s.send(pet ? text(14, "Your pet picked up " + itemName(dr.item) + ".") : text(22, "Picked up " + itemName(dr.item) + " x" + dr.item.count + "."));
    }
    static void respawn(Sess s, int how) {
        Chr c = s.chr; c.dead = false;
        c.hp = how == 2 ? c.maxHp : how == 1 ? c.maxHp / 2 : c.maxHp; c.mp = c.maxMp;
        if (how == 2 && c.premium > 0) c.premium--;
        boolean moved = how == 0 && c.map != 0;
        if (moved) changeMap(s, 0, 100); else if (how == 0) { c.x = 100; c.y = GROUND; }
        s.send(Msg.map(23).s(c.x).s(c.y).i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp));
        if (!moved) toMap(c.map, s, pmsg(c));
        hpmp(c); stats(s);
    }

    // ---------------------------------------------------------------- global commands (-2)
    static void globCmd(Sess s, byte sub, DataInputStream d) throws IOException {
        Chr c = s.chr;
        switch (sub) {
            case 2: case 29: invCmd(s, sub == 29, d); return;
            case 4: sell(s, d); return;
            case 8: { byte cate = d.readByte(); short id = d.readShort(); int lv = c.skills.getOrDefault((int) id, 1) + 1;
                if (c.points[cate & 1] <= 0) { s.send(text(35, "You have no skill points left.")); return; }
                c.points[cate & 1]--; c.skills.put((int) id, lv); s.send(Msg.glob(7).b(cate).s(id).b(lv)); stats(s); return; }
            case 11: buy(s, d); return;
            case 13: { short map = d.readShort(); d.readByte();
                if (map == c.map) { s.send(text(35, "You are already in " + MAPNAME[map] + ".")); return; }
                if (map < 0 || map >= MAPNAME.length) { s.send(text(35, "That place cannot be reached yet.")); return; }
                int cost = map < 2 ? 0 : 100 * map;                                       // as listed in G(13)
                if (c.gold < cost) { s.send(text(35, "You need " + cost + " gold.")); return; }
                c.gold -= cost; s.send(Msg.glob(3).i(c.gold));
                changeMap(s, map, 100); return; }
            case 14: pickUp(s, d.readByte(), true); return;
            case 17: questCmd(s, d.readByte(), d.available() >= 2 ? d.readShort() : 0); return;
            case 20: { short npc = d.readShort(); byte idx = d.readByte(); int third = d.available() > 0 ? d.readByte() : -1; npcTalk(s, npc, idx, third); return; }
            case 21: { short npc = d.readShort(); npcTalk(s, npc, 2, 0); return; }
            case 25: pvp(s, d); return;
            case 6: { short id = d.readShort(); byte no = d.readByte();                      // answer to a type-3 request (RequestDialog btn 11/12)
                s.send(text(35, "Request " + id + (no == 0 ? " accepted." : " declined."))); return; }
            case 28: clan(s, d); return;
            case 30: { boolean ok = c.energy >= ENERGY_COST; if (ok) c.energy = 0;
                s.send(text(30, ok ? "Overpower! Your strength surges." : "Not enough energy.")); stats(s); return; }
            case 31: { short a = d.readShort(), b = d.readShort(); It it = null; for (It x : c.inv) if (x.kind == 3 && x.id == b) it = x;
                It stone = find(c.inv, 4, a);                                          // ItemListPanel sends stone, then item
                if (it == null || stone == null) { s.send(text(35, "No such item.")); return; }
                take(c.inv, stone, 1); it.effect++; s.send(Msg.glob(31).s(it.id).s(it.effect).u(itemName(it) + " is now +" + it.effect + "."));
                attributes(s);
                inventory(s); return; }
            case 32: { List<String> l = new ArrayList<>(); for (Sess o : sessions) if (o.chr != null) l.add(o.chr.name + " (lv " + o.chr.level + ", " + MAPNAME[o.chr.map] + ")");
                Msg m = Msg.glob(32).u("Players online: " + l.size()).b(l.size()); for (String x : l) m.u(x); s.send(m); return; }
            case 33: { int id = d.readInt(); Chr t = chars.get(id); if (t == null) { s.send(text(35, "Player not found.")); return; }
                List<It> eq = new ArrayList<>(); for (It it : t.inv) if (it.slot >= 0) eq.add(it);
                s.send(items(Msg.glob(33).i(t.id).u(t.name), eq)); return; }
            case 34: stallCmd(s, d); return;
            case 36: { byte dir = d.readByte(); byte k = kindOf(d.readByte()); short id = d.readShort();
                List<It> from = dir == 0 ? c.inv : c.chest, to = dir == 0 ? c.chest : c.inv; It it = find(from, k, id);
                if (it != null) { from.remove(it); add(to, it); }
                chest(s); inventory(s); return; }
            default: s.log("unhandled global sub " + sub);
        }
    }

    static void invCmd(Sess s, boolean clan, DataInputStream d) throws IOException {
        Chr c = s.chr; byte act = d.readByte();
        if (clan) { s.send(items(Msg.glob(29).b(1), new ArrayList<>())); s.send(text(35, "Your clan storage is empty.")); return; }
        if (act == 2) { byte k = kindOf(d.readByte()); It it = find(c.inv, k, d.readShort()); if (it != null) c.inv.remove(it); inventory(s); return; }
        if (act != 3) { inventory(s); return; }
        byte mode = d.readByte();
        if (mode == 1) { byte id = d.readByte(); for (It it : c.inv) if (it.kind == 3 && it.id == id) it.slot = -1; }   // unequip (InventoryScreen sends the item id)
        else { byte k = kindOf(d.readByte()); short id = d.readShort();
            if (k == 4) { It it = findAny(c.inv, 4, id); if (it != null) { Object[] r = row(POTION, it.id);
                    int amt = r == null ? 50 : n(r[4]); if (r != null && (n(r[3]) == 2 || n(r[3]) == 6)) c.mp = Math.min(c.maxMp, c.mp + amt); else c.hp = Math.min(c.maxHp, c.hp + amt);
                    take(c.inv, it, 1); hpmp(c); } }
            else if (k == 3) { It it = find(c.inv, 3, id); Object[] r = row(EQUIP, id);
                if (it != null && r != null) { for (It x : c.inv) if (x.slot == n(r[3])) x.slot = -1; it.slot = (short) n(r[3]); } }
        }
        inventory(s); stats(s);
        attributes(s);
        toMap(c.map, null, Msg.map(2).i(c.id).u(parts(c)));
    }

    static void sell(Sess s, DataInputStream d) throws IOException {
        Chr c = s.chr; byte cate = d.readByte(), act = d.readByte(), mapped = d.readByte(); byte k = kindOf(mapped); short id = d.readShort();
        int qty = d.available() >= 4 ? d.readInt() : 1; It it = find(c.inv, k, id);
        if (act == 1) qty = c.sellQty;                       // the sale carries the quoted price; sell the quoted amount
        if (it == null) { s.send(text(35, "You do not have that item.")); return; }
        if (k != 4) qty = 1; qty = Math.max(1, Math.min(qty, it.count));
        int price = Math.max(1, itemCost(it) / 2) * qty;
        if (act == 0) { c.sellQty = qty; s.send(Msg.glob(4).b(0).b(cate).b(k).s(id).i(price).u("Sell " + itemName(it) + (qty > 1 ? " x" + qty : "") + " for " + price + " gold?")); return; }
        take(c.inv, it, qty); c.gold += price;
        s.send(Msg.glob(4).b(1).i(c.gold)); inventory(s);
    }

    static void shop(Sess s) {
        List<It> l = new ArrayList<>();
        for (Object[] r : EQUIP) l.add(new It(3, n(r[0]), 1)); for (Object[] r : POTION) l.add(new It(4, n(r[0]), 1));
        s.send(items(Msg.glob(11).s(SHOP_ID).u("Elder Tam's goods"), l));
    }
    static void buy(Sess s, DataInputStream d) throws IOException {
        Chr c = s.chr; d.readShort(); short id = d.readShort(); int rest = d.available(); int qty = rest >= 4 ? d.readInt() : 1;
        if (rest == 2) { short act = d.readShort(); if (act == 11 || act == 12) { s.send(text(35, "Sell items from your bag (Sell button).")); return; } }
        It want = qty > 1 || (rest >= 4) ? new It(4, id, Math.max(1, qty)) : new It(row(EQUIP, id) != null ? 3 : 4, id, 1);
        if (rest >= 4 && row(POTION, id) == null) want = new It(3, id, 1);
        int cost = itemCost(want) * want.count;
        if (c.gold < cost) { s.send(text(35, "Not enough gold (" + cost + " needed).")); return; }
        c.gold -= cost; add(c.inv, want);
        s.send(Msg.glob(3).i(c.gold)); inventory(s); s.send(text(22, "Bought " + itemName(want) + (want.count > 1 ? " x" + want.count : "") + "."));
    }

    static void npcTalk(Sess s, short npc, int idx, int third) {
        Chr c = s.chr;
        if (npc != NPC_ID) { s.send(Msg.glob(20).s(npc).u(npc == 12 ? "Lovely day in Green Village." : "...").b(0)); return; }
        boolean answer = third == 1 || (third < 0 && c.lastTalkNpc == npc && System.currentTimeMillis() - c.lastTalkAt < 60000);
        c.lastTalkNpc = -1;
        if (answer) {                                        // answer to the talk popup
            Integer k = c.quests.get(QUEST_ID);
            if (idx == 0 && k == null) questCmd(s, 3, QUEST_ID);
            else if (idx == 0 && k != null && k >= QUEST_KILLS) questCmd(s, 5, QUEST_ID);
            else s.send(Msg.glob(20).s(npc).u("Safe travels.").b(0));
            return;
        }
        if (idx == 0) { shop(s); return; }
        if (idx == 3) { s.send(new Msg(-9).s(1).u("What news?").b(2).u("Village").u("Roads")); return; }
        if (idx == 5) { s.send(new Msg(-117).s(3).u("Found a clan").u("Name your clan. You will be its leader.").b(1).u("Name").s(16).b(0)); return; }
        if (idx == 4) { s.send(new Msg(-117).s(2).u("Letter").u("Write to the Elder. Name is required.").b(2).u("Name").s(12).b(0).u("Text").s(40).b(0)); return; }
        if (idx == 1) { Msg m = Msg.glob(13).b(0).s(33); for (int i = 0; i < 33; i++) m.i(i < 2 ? 0 : 100 * i); s.send(m); return; }
        Integer k = c.quests.get(QUEST_ID); String t; String[] opts;
        if (k == null) { t = "Monsters trouble the road east. Defeat " + QUEST_KILLS + " of them?"; opts = new String[]{"Accept", "Not now"}; }
        else if (k < 0) { t = "Thank you again, " + c.name + "."; opts = new String[0]; }
        else if (k >= QUEST_KILLS) { t = "You did it! Here is your reward."; opts = new String[]{"Claim reward", "Later"}; }
        else { t = "Defeated " + k + "/" + QUEST_KILLS + ". Keep going."; opts = new String[0]; }
        Msg m = Msg.glob(20).s(npc).u(t).b(opts.length); for (String o : opts) m.u(o);
        if (opts.length > 0) { c.lastTalkNpc = npc; c.lastTalkAt = System.currentTimeMillis(); }
        s.send(m);
    }
    static void questCmd(Sess s, int act, int id) {
        Chr c = s.chr; Integer k = c.quests.get(QUEST_ID);
        if (id == QUEST_ID) {
            if (act == 3 && k == null) { c.quests.put(QUEST_ID, 0); s.send(text(22, "Quest accepted: Monster trouble.")); }
            else if (act == 4 && k != null && k >= 0) { c.quests.remove(QUEST_ID); s.send(text(22, "Quest abandoned.")); }
            else if (act == 5 && k != null && k >= QUEST_KILLS) { c.quests.put(QUEST_ID, -1); c.gold += 200; c.xp += 50; add(c.inv, new It(4, 2, 3));
                s.send(text(22, "Quest complete: +200 gold, +50 xp, 3 Big HP Potions.")); stats(s); inventory(s); }
        }
        quests(s);
    }

    static void pvp(Sess s, DataInputStream d) throws IOException {
        Chr c = s.chr; d.readByte(); byte act = d.readByte();
        if (act == 0) { int target = d.readInt(); short stake = d.readShort(); Sess o = byChar(target);
            if (o == null || o.chr.map != c.map) { s.send(text(35, "That player is not here.")); return; }
            if (c.pvp < stake) { s.send(text(35, "Not enough PvP points.")); return; }
            int pk = nextReq++ & 0x7fff; pvpReqs.put(pk, new int[]{c.id, o.chr.id, stake});
            o.send(Msg.glob(25).b(0).s(pk).u(c.name + " challenges you to a duel for " + stake + " points."));
            s.send(text(22, "Challenge sent to " + o.chr.name + ".")); return; }
        int[] r = pvpReqs.remove((int) d.readShort()); if (r == null) return;
        Sess a = byChar(r[0]), b = byChar(r[1]); if (a == null || b == null) return;
        if (act == 2) { a.send(text(35, b.chr.name + " declined the duel.")); return; }
        a.chr.duel = b.chr.id; b.chr.duel = a.chr.id; a.chr.duelStake = b.chr.duelStake = r[2];
        a.send(Msg.glob(25).b(1).i(b.chr.id)); b.send(Msg.glob(25).b(1).i(a.chr.id));
    }
    static void endDuel(Chr winner, Chr loser) {
        if (loser == null) { Sess w = byChar(winner.id); winner.duel = null; if (w != null) w.send(Msg.glob(25).b(2).i(0)); return; }
        int stake = winner.duelStake; winner.duel = null; loser.duel = null;
        Sess w = byChar(winner.id), l = byChar(loser.id);
        winner.pvp += stake; loser.pvp = Math.max(0, loser.pvp - stake);
        if (loser.hp <= 0) loser.hp = 1;
        for (Sess x : new Sess[]{w, l}) if (x != null) { x.send(Msg.glob(25).b(2).i(x == w ? loser.id : winner.id)); x.send(Msg.glob(26).i(x.chr.pvp));
            x.send(text(24, winner.name + " won the duel.")); }
        hpmp(loser);
    }

    static class Clan { int id, level = 1, score; String name, tag, notice = "Welcome to the clan!";
        List<Integer> ids = new ArrayList<>(); Map<Integer, Integer> role = new HashMap<>(); List<Object[]> hist = new ArrayList<>(); }
    static final Map<Integer, Clan> clans = new HashMap<>(); static int nextClan = 1;
    static final String[] ROLE = {"leader", "vice leader", "elder", "member"};
    static Msg note(String t) { return Msg.glob(28).b(1).u(t); }
    static void hist(Clan k, String t) { k.hist.add(new Object[]{System.currentTimeMillis(), t}); }
    // G(28)/2 own clan (see EffectLayer.readClan) to every online member; G(28)/4 clan mark of a player to its map
    static void clanInfo(Clan k) { for (int m : k.ids) { Sess x = byChar(m); if (x != null) x.send(clanMsg(k, m)); } }
    static Msg clanMsg(Clan k, int me) {
        Msg m = Msg.glob(28).b(2).s(k.id).u(k.name).u(k.tag).u(k.notice).i(k.level).i(k.score).i(k.level * 1000).b(10).b(k.role.get(me)).s(k.ids.size());
        for (int id : k.ids) { Sess x = byChar(id); m.i(id).u(chars.get(id).name).b(k.role.get(id)).i(1).b(x == null ? 1 : 0).i(0); }
        m.s(k.hist.size()); for (Object[] h : k.hist) m.i((int) ((System.currentTimeMillis() - (Long) h[0]) / 1000)).u((String) h[1]);
        return m; }
    static Msg mark(Chr c) { return Msg.glob(28).b(4).i(c.id).s(c.clan == null ? -1 : c.clan.id).u(c.clan == null ? "" : c.clan.tag).b(c.clan == null ? 3 : c.clan.role.get(c.id)); }
    // the answer to Elder Tam's "Found a clan" form (-117 event 3): a new clan with this player as its leader
    static void foundClan(Sess s, String name) {
        Chr c = s.chr; if (c == null) return;
        if (c.clan != null) { s.send(note("You are already in " + c.clan.name + ".")); return; }
        if (name.isEmpty()) { s.send(note("The clan needs a name.")); return; }
        for (Clan x : clans.values()) if (x.name.equalsIgnoreCase(name)) { s.send(note("The name " + name + " is taken.")); return; }
        clanInfo(newClan(c, name, name)); toMap(c.map, s, mark(c)); s.send(note("You founded " + name + "."));
    }
    // a new clan named name, its tag the first three letters of tagOf, with owner as its leader
    static Clan newClan(Chr owner, String name, String tagOf) {
        Clan k = owner.clan = new Clan(); k.id = nextClan++; k.name = name; k.tag = tagOf.substring(0, Math.min(3, tagOf.length())).toUpperCase();
        k.ids.add(owner.id); k.role.put(owner.id, 0); clans.put(k.id, k); hist(k, owner.name + " founded the clan."); return k;
    }
    static void clan(Sess s, DataInputStream d) throws IOException {
        Chr c = s.chr; byte t = d.readByte(); Clan k = c.clan; int my = k == null ? 9 : k.role.get(c.id);
        switch (t) {
            case 0: case 26: { int target = d.readInt(); Sess o = null;   // 0: invite a player (char id); 26: ask to join (clan id: its leader or vice answers)
                if (t == 0) o = byChar(target);
                else if (clans.containsKey(target)) for (int m : clans.get(target).ids) if (clans.get(target).role.get(m) <= 1 && byChar(m) != null) { o = byChar(m); break; }
                if (o == null) { s.send(note("That player is not online.")); return; }
                if (t == 0 && o.chr.clan != null) { s.send(note(o.chr.name + " is already in a clan.")); return; }
                int id = nextReq++ & 0x7fff; clanReqs.put(id, new int[]{c.id, o.chr.id, t});
                String clanName = t == 0 ? (k != null ? k.name : c.name + "'s clan") : o.chr.clan.name;
                o.send(Msg.glob(28).b(0).s(id).u(t == 0 ? c.name + " invites you to join " + clanName + "." : c.name + " asks to join " + clanName + "."));
                s.send(note("Request sent to " + o.chr.name + ".")); return; }
            case 1: case 2: { d.readByte(); int id = d.available() >= 4 ? d.readInt() : d.readShort(); int[] r = clanReqs.remove(id);
                if (r == null) { s.send(note("That request has expired.")); return; }
                Chr from = chars.get(r[0]), to = chars.get(r[1]); Sess fs = byChar(r[0]);
                if (t == 2) { if (fs != null) fs.send(note(to.name + " declined.")); return; }
                Chr owner = r[2] == 0 ? from : to, joiner = r[2] == 0 ? to : from;
                if (joiner.clan != null) { s.send(note(joiner.name + " is already in a clan.")); return; }
                if (owner.clan == null) newClan(owner, owner.name + "'s clan", owner.name);
                k = joiner.clan = owner.clan; k.ids.add(joiner.id); k.role.put(joiner.id, 3); hist(k, joiner.name + " joined the clan.");
                clanInfo(k); for (Chr x : new Chr[]{owner, joiner}) toMap(x.map, byChar(x.id), mark(x));
                for (int m : k.ids) if (byChar(m) != null) byChar(m).send(note(joiner.name + " joined " + k.name + "."));
                return; }
            case 17: { String txt = d.readUTF(); if (k == null) { s.send(note("You are not in a clan.")); return; }
                for (int m : k.ids) if (byChar(m) != null) byChar(m).send(Msg.glob(28).b(3).i(c.id).u(c.name).u(txt).b(my)); return; }
            case 21: { String txt = d.readUTF(); if (k == null || my > 1) { s.send(note("Only the leader can set the notice.")); return; }
                k.notice = txt; hist(k, c.name + " changed the notice."); clanInfo(k); s.send(note("Clan notice set.")); return; }
            case 22: { byte opt = d.readByte(); int amt = opt == 0 ? d.readInt() : 0;
                if (k == null) { s.send(note("You are not in a clan.")); return; }
                if (opt == 0 && amt > 0 && amt <= c.gold) { c.gold -= amt; k.score += amt; hist(k, c.name + " donated " + amt + " gold."); }
                else if (opt == 2 && c.premium > 0) { c.premium--; k.score += 100; hist(k, c.name + " donated a premium coin."); }
                else { s.send(note("You cannot donate that.")); return; }
                while (k.score >= k.level * 1000) { k.score -= k.level * 1000; k.level++; }
                stats(s); clanInfo(k); s.send(note("Thank you for your donation.")); return; }
            case 14: { int id = d.readInt(); byte opt = d.readByte(); Chr t2 = chars.get(id);   // opt -1 kick, 0 hand over, 1..3 new role
                if (k == null || t2 == null || t2.clan != k || my >= k.role.get(id) || opt > 3 || opt > 0 && opt <= my || opt == 0 && my != 0) { s.send(note("You cannot do that.")); return; }
                Sess ts = byChar(id);
                if (opt == -1) { k.ids.remove((Integer) id); k.role.remove(id); t2.clan = null; hist(k, c.name + " removed " + t2.name + ".");
                    if (ts != null) { ts.send(Msg.glob(28).b(2).s(-1)); ts.send(note("You were removed from " + k.name + ".")); } toMap(t2.map, ts, mark(t2)); }
                else if (opt == 0) { k.role.put(id, 0); k.role.put(c.id, 1); hist(k, c.name + " handed the clan over to " + t2.name + "."); }
                else { k.role.put(id, (int) opt); hist(k, t2.name + " is now " + ROLE[opt] + "."); }
                clanInfo(k); s.send(note(opt == -1 ? "Member removed." : "Member role changed.")); return; }
            default: s.send(note("Done."));
        }
    }

    static void stallCmd(Sess s, DataInputStream d) throws IOException {
        Chr c = s.chr; byte act = d.readByte();
        switch (act) {
            case 2: { Sess o = byChar(d.readInt()); if (o == null) { s.send(text(35, "That shop is closed.")); return; }
                s.send(stall(o.chr, o.chr.name + "'s shop")); return; }
            case 1: { int owner = d.readInt(); byte k = kindOf(d.readByte()); short id = d.readShort(); Sess o = byChar(owner);
                if (o == null || !o.chr.selling) { s.send(text(35, "That shop is closed.")); return; }
                It it = find(o.chr.stall, k, id); if (it == null) { s.send(text(35, "Already sold.")); return; }
                if (c.gold < it.price) { s.send(text(35, "Not enough gold.")); return; }
                c.gold -= it.price; o.chr.stallMoney += it.price; o.chr.stall.remove(it); add(c.inv, it.copy(it.count));
                s.send(Msg.glob(3).i(c.gold)); inventory(s);
                s.send(stall(o.chr, o.chr.name + "'s shop"));
                o.send(text(22, c.name + " bought " + itemName(it) + " for " + it.price + " gold.")); o.send(stall(o.chr, "My shop")); return; }
            case 7: { short id = d.readShort(); int price = d.readInt(); It it = findAnyKind(c.inv, id);
                if (it == null) { s.send(text(35, "You do not have that item.")); return; }
                c.inv.remove(it); it.slot = -1; it.price = Math.max(1, price); c.stall.add(it); break; }
            case 3: { byte k = kindOf(d.readByte()); It it = find(c.stall, k, d.readShort()); if (it != null) { c.stall.remove(it); add(c.inv, it); } break; }
            case 4: c.stallText = d.readUTF(); c.selling = true; toMap(c.map, s, Msg.map(7).i(c.id).b(0).u("[Shop] " + c.stallText)); toMap(c.map, null, pmsg(c)); break;
            case 5: c.selling = false; for (It it : c.stall) add(c.inv, it); c.stall.clear(); toMap(c.map, null, pmsg(c)); break;
            case 6: case 8: if (c.stallMoney > 0) { c.gold += c.stallMoney; s.send(text(22, "Collected " + c.stallMoney + " gold from your shop.")); c.stallMoney = 0; s.send(Msg.glob(3).i(c.gold)); } return;
            default: return;
        }
        inventory(s); s.send(stall(c, "My shop"));
    }
    static It findAnyKind(List<It> l, short id) { for (It it : l) if (it.id == id && it.slot < 0 && it.kind == 3) return it; for (It it : l) if (it.id == id && it.slot < 0) return it; return null; }
}
