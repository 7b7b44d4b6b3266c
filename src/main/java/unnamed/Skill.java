/*
 * Builds Skill entries from binary records and keeps them in static catalogs: activeSkills and
 * passiveSkills. Each loader either reads a DataInputStream or, when the stream is null, asks
 * ServerCommands to fetch the data, and after reading it sets a loaded flag. getStatusName fills
 * the paint lists for one level value, swapping in the player's owned skills as selected, and only
 * then runs updateEnabled, which reads those lists. drawTooltip and drawDiff fill the Item info
 * lines, comparing a skill with the entry at the next effect value in its group. Branch skills
 * (type 5 and 6) take some stats and the slot from their parent in Player.activeSkills.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One level of one skill. Entries of the same skill share groupId and differ by effect, which
 * works as the step number within the group.
 */
public final class Skill extends Item
{
	/**
	 * Comes from the record's type byte. Values 5 and 6 mark left and right branch skills tied to
	 * a parent by parentId. Values 3 and 4 make drawTooltip look for the next level in
	 * passiveSkills.
	 */
	public byte type;

	/**
	 * Set in the constructor from type and groupId. isLinked may overwrite it with the parent's
	 * tier.
	 */
	public byte tier;

	/**
	 * Shared by every level of one skill. Owned skills are matched to catalog entries by this
	 * value, and branch skills point to it through parentId.
	 */
	public short groupId;

	public short iconId;

	/**
	 * groupId of the parent skill, used by branch skills to find the entry they depend on and fall
	 * back to.
	 */
	public short parentId;

	/**
	 * Stored from the constructor's requireLevel argument. The tooltip shows it only when above 1.
	 */
	private byte level2;

	/**
	 * Stored from the constructor's attMonster argument. The constructor parameters are shifted
	 * against the field names, so check the constructor before changing either.
	 */
	private short bonusA;

	/**
	 * Duration in tenths of a second. The tooltip writes 25 as "2,5s" and 30 as "3s".
	 */
	private short duration2;

	private short bonusC;

	private short bonusD;

	/**
	 * True when this entry is the player's owned one shown in a paint list. setSelected keeps the
	 * label in step with it.
	 */
	public boolean selected;

	/**
	 * Computed by updateEnabled. getSlots returns an empty list while it is false, and drawIcon
	 * overlays a corner sprite on base entries that are not enabled.
	 */
	public boolean enabled;

	/**
	 * ItemData records (id, quantity, slot) read per entry. drawDiff matches them by id.
	 */
	private VectorList effectList = new VectorList("vecEff");

	/**
	 * ItemEntry records read as an id byte and a value short. drawDiff matches them by col.
	 */
	private VectorList attList = new VectorList("vecAtt");

	/**
	 * Catalog filled by loadSkillData and loadDefaultSkills. Ids stay unique because the loaders
	 * replace or skip an entry whose id is already present.
	 */
	public static VectorList activeSkills;

	public static VectorList passiveSkills;

	/**
	 * Rebuilt by getStatusName: base entries of non-branch active skills, with owned skills put in
	 * their place.
	 */
	public static VectorList paintActive;

	/**
	 * Left-branch (type 5) entries whose parent group is in paintActive. Together with
	 * paintActiveRight it is read by updateEnabled to exclude the opposite side.
	 */
	public static VectorList paintActiveLeft;

	public static VectorList paintActiveRight;

	public static VectorList paintPassive;

	/**
	 * The effect value that getStatusName uses to pick each group's base entry. drawTooltip finds
	 * the following entry at effect + 1.
	 */
	private static final short PIERCE = 1;

	/**
	 * mapIconId indexes rows 1 to 4 by level and the five columns in order. The isSpecialGroup
	 * checks read single cells, so changing a value changes those results too.
	 */
	public static short[][] defaultIds = { { 101, 201, 301, 401, 101 }, { 101, 104, 107, 110, 113 },
			{ 201, 204, 207, 210, 213 }, { 301, 304, 307, 310, 313 }, { 401, 404, 407, 410, 413 } };

	/**
	 * Ten ids per row, read the same way as defaultIds by mapIconId and the isSpecialGroup checks.
	 */
	private static final short[][] extraIds = { { 102, 103, 105, 106, 108, 109, 111, 112, 114, 115 },
			{ 102, 103, 105, 106, 108, 109, 111, 112, 114, 115 },
			{ 202, 203, 205, 206, 208, 209, 211, 212, 214, 215 },
			{ 302, 303, 305, 306, 308, 309, 311, 312, 314, 315 },
			{ 402, 403, 405, 406, 408, 409, 411, 412, 414, 415 } };

	public static short[][] thresholds;

	/**
	 * Creates the shared lists once, when the class loads. Every loader and getStatusName works on
	 * these same instances.
	 */
	static
	{
		activeSkills = new VectorList("vec_Active_Skill");
		passiveSkills = new VectorList("vec_Passive_Skill");
		paintActive = new VectorList("vecPaint_Active_Sk");
		paintActiveLeft = new VectorList("vecPaint_Active_Sk_Left");
		paintActiveRight = new VectorList("vecPaint_Active_Sk_Right");
		paintPassive = new VectorList("vecPaint_Passive_Sk");
		Skill.thresholds = new short[][] { { 1000, 2000, 3000, 4000, 1000 }, { 1000, 1025, 1050, 1075, 1100 },
				{ 2000, 2025, 2050, 2075, 2100 }, { 3000, 3025, 3050, 3075, 3100 }, { 4000, 4025, 4050, 4075, 4100 } };
	}

	/**
	 * Arguments land in fields under other names: icon to target, cost to rank, priceUnit to
	 * effect, attMonster to bonusA, bonusA to duration2, bonusB to bonusC, requireLevel to level2,
	 * range to bonusD.
	 */
	private Skill(final short skillID, final short groupID, final String name, final String description,
			final short icon, final byte skillID2, final short cost, final byte level, final short iconId,
			final short priceUnit, final short attMonster, final short bonusA, final short bonusB, final byte modeLevel,
			final byte requireLevel, final short range, final short requireSkillID) {
		id = skillID;
		groupId = groupID;
		this.name = name;
		this.description = description;
		target = icon;
		type = skillID2;
		this.rank = cost;
		this.level = level;
		this.iconId = iconId;
		effect = priceUnit;
		this.bonusA = attMonster;
		duration2 = bonusA;
		bonusC = bonusB;
		level2 = requireLevel;
		bonusD = range;
		parentId = requireSkillID;
		selected = false;
		enabled = false;
		// Only a positive effect is shown. For name "Fire" with effect 3 the label is "Fire +3",
		// and with effect 0 it is just "Fire".
		label = String.valueOf(name) + ((priceUnit > 0) ? (" +" + priceUnit) : "");
		// Only type 2 entries get a nonzero tier. For example, group 210 with requireLevel 3 gives
		// 2, with requireLevel 1 gives 1, and groups 310 and 410 always give 3. Every other case
		// stays 0.
		byte skillType = 0;
		if (type == 2) {
			if (groupId == 110) {
				skillType = ((requireLevel > 1) ? (byte) 2 : 1);
			} else if (groupId == 210) {
				skillType = ((requireLevel > 1) ? (byte) 2 : 1);
			} else if (groupId == 310) {
				skillType = 3;
			} else if (groupId == 410) {
				skillType = 3;
			}
		}
		tier = skillType;
	}

	/**
	 * Unlike the constructor, which shows "+effect" whenever effect is positive, the suffix here
	 * depends only on selected, so getStatusName's reset also strips it.
	 */
	private void setSelected(final boolean value) {
		selected = value;
		label = String.valueOf(name) + (selected ? (" +" + effect) : "");
	}

	/**
	 * Types 4, 5 and 6 use their own icon maps from ResourceLoader, and any other type gets a new
	 * empty ValueMap. Returns null if loading throws, which the draw methods handle with a
	 * placeholder.
	 */
	public static StateTimer loadIcon(final byte type, final short id) {
		StateTimer icon = null;
		try {
			ValueMap iconMap = new ValueMap();
			if (type == 4) {
				iconMap = ResourceLoader.typeFourIcons;
			} else if (type == 5) {
				iconMap = ResourceLoader.typeFiveIcons;
			} else if (type == 6) {
				iconMap = ResourceLoader.typeSixIcons;
			}
			icon = ResourceLoader.load(type, id, iconMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}

	/**
	 * Reads one group record: a header shared by all its levels, then size entries. Each entry has
	 * fixed stats followed by its effect list and its attribute list. The reads must follow this
	 * exact order, or every later field in the stream shifts. An exception stops reading partway,
	 * and the caller continues from wherever the stream is.
	 */
	private static void loadSkillList(final DataInputStream in, final VectorList out) {
		Skill skill;
		Skill skillObj;
		try {
			final short group = in.readShort();
			final String name = in.readUTF();
			final String description = in.readUTF();
			final short icon = in.readShort();
			final byte skillID = in.readByte();
			final byte level = in.readByte();
			final byte modeLevel = in.readByte();
			final short requireSkillID = in.readShort();
			final byte size = in.readByte();
			int i = 0;
			while (i < size) {
				final short skillId = in.readShort();
				final short price = in.readShort();
				final short unit = in.readShort();
				final short attMonster = in.readShort();
				final short bonusA = in.readShort();
				final short bonusB = in.readShort();
				final byte requireLevel = in.readByte();
				final short range = in.readShort();
				// The icon comes from the header's group and level, so all entries of the record
				// share it.
				final short iconId = mapIconId(group, level);
				skillObj = (skill = new Skill(skillId, group, name, description, icon, skillID, price, level, iconId,
						unit, attMonster, bonusA, bonusB, modeLevel, requireLevel, range, requireSkillID));
				// Counts are single signed bytes, so each list holds at most 127 entries as read
				// here.
				final byte sizeEff = in.readByte();
				skillObj.effectList.clear();
				for (int j = 0; j < sizeEff; ++j) {
					final short idEff = in.readShort();
					final short qtyEff = in.readShort();
					final short slotEff = in.readShort();
					final ItemData data = new ItemData(idEff, qtyEff, slotEff);
					skillObj.effectList.add(data);
				}
				skillObj.attList.clear();
				final byte sizeAtt = in.readByte();
				for (int k = 0; k < sizeAtt; ++k) {
					final byte idAtt = in.readByte();
					final short valueAtt = in.readShort();
					final ItemEntry entry = new ItemEntry(idAtt, valueAtt);
					skillObj.attList.add(entry);
				}
				Skill is;
				// An entry with the same id is replaced rather than duplicated, and the new one
				// goes to the end of the list.
				if ((is = findById(skill.id, out)) != null) {
					out.remove(is);
				}
				out.add(skill);
				++i;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call with null to ask the server for the data for ServerCommands.lastSlot; the data is
	 * expected back through a later call with a stream. The stream holds a slot byte, a short
	 * count, then that many group records for activeSkills.
	 */
	public static void loadSkillData(final DataInputStream in, final boolean isSave) {
		if (in == null) {
			ServerCommands.getInstance().sendGetSkillData(ServerCommands.lastSlot);
			return;
		}
		try {
			final byte slot = in.readByte();
			final short size = in.readShort();
			for (int i = 0; i < size; ++i) {
				loadSkillList(in, Skill.activeSkills);
			}
			// loadSkillList catches its own errors, so this flag is set even when a record failed
			// partway.
			ServerCommands.getInstance().loadedFlags[3] = true;
			ServerCommands.lastSlot = slot;
			// The saved record is the slot byte followed by dataVersion3 as a short.
			if (isSave) {
				// stores the data version under the "MAIN_" record
				final String key = "verdataSkill";
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final DataOutputStream data = new DataOutputStream(bytes);
				try {
					data.writeByte(ServerCommands.lastSlot);
					data.writeShort(ServerCommands.dataVersion3);
					GameUtils.saveBytes("MAIN_" + key, bytes.toByteArray());
					data.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			final StringBuffer sb = new StringBuffer("Err LoadDataSkill:");
			sb.append(e.toString());
			sb.toString();
		}
	}

	/**
	 * Same flow as loadSkillData, but with no leading slot byte. It fills passiveSkills, sets
	 * loadedFlags[12] and saves dataVersion12 under its own key.
	 */
	public static void loadPassiveSkills(final DataInputStream in, final boolean isSave) {
		if (in == null) {
			ServerCommands.getInstance().sendGetData((byte) 12);
			return;
		}
		try {
			final short size = in.readShort();
			for (int i = 0; i < size; ++i) {
				loadSkillList(in, Skill.passiveSkills);
			}
			ServerCommands.getInstance().loadedFlags[12] = true;
			if (isSave) {
				SettingsStore.saveShort(ServerCommands.dataVersion12, "verdataSkill_passive");
			}
		} catch (Exception e) {
			final StringBuffer sb = new StringBuffer("Err LoadDataSkill_Passive:");
			sb.append(e.toString());
			sb.toString();
		}
	}

	/**
	 * Each record carries only group, icon, level, id and two stats. The rest is fixed: empty name
	 * and description, type 0, rank and effect 1, level2 1, bonusD 1, parentId 0, and bonusA drawn
	 * from GameUtils.randomInRange(5, 20).
	 */
	public static void loadDefaultSkills(final DataInputStream in, final boolean isSave) {
		if (in == null) {
			ServerCommands.getInstance().sendGetData((byte) 11);
			return;
		}
		try {
			final byte typeCount = in.readByte();
			for (int i = 0; i < typeCount; ++i) {
				// Each record has its own try, so a failure moves on to the next count from the
				// current stream position.
				try {
					final short group = in.readShort();
					final String name = "";
					final String description = "";
					final short icon = in.readShort();
					final byte level = in.readByte();
					// Runs exactly once, so each record yields one entry.
					for (int j = 0; j < 1; ++j) {
						final short skillId = in.readShort();
						final short attMonster = (short) GameUtils.randomInRange(5, 20);
						final short bonusA = in.readShort();
						final short bonusB = in.readShort();
						final byte skillID = 0;
						final short price = 1;
						final byte requireLevel = 1;
						final short range = 1;
						final short requireSkillID = 0;
						final short iconId = mapIconId(group, level);
						// price is passed as both cost and priceUnit, so rank and effect are 1.
						// requireLevel is passed twice, making level2 1.
						final Skill skill = new Skill(skillId, group, name, description, icon, skillID, price, level,
								iconId, price, attMonster, bonusA, bonusB, requireLevel, requireLevel, range,
								requireSkillID);
						// Ids already in the catalog are kept, so an entry loaded by loadSkillData
						// is not replaced by this default.
						if (findById(skill.id, Skill.activeSkills) == null) {
							Skill.activeSkills.add(skill);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ServerCommands.getInstance().loadedFlags[11] = true;
			if (isSave) {
				SettingsStore.saveShort(ServerCommands.dataVersion11, "verdataSkill_default");
			}
		} catch (Exception e) {
			final StringBuffer sb = new StringBuffer("Err LoadDataSkill_Default:");
			sb.append(e.toString());
			sb.toString();
		}
	}

	/**
	 * The icon is found by target and centred in the cell. For x 10 and cellSize 40, it is drawn
	 * at 30.
	 */
	public final void drawIcon(final ScaledGraphics g, final byte type, final int x, final int y, final int cellSize) {
		final StateTimer data = loadIcon(type, target);
		final short textId = -1;
		final int iconX = x + cellSize / 2;
		final int iconY = y + cellSize / 2;
		if (data != null && data.sprite != null) {
			g.drawImage(data.sprite, iconX, iconY, 3);
			// The corner overlay appears only on base entries (effect 1) that updateEnabled left
			// disabled.
			if (!enabled && effect == PIERCE) {
				g.drawRegion(WidgetRenderer.cornerSprite, 0, 0, 20, 20, 0, iconX, iconY, 3);
			}
		} else {
			// Falls back to the WidgetRenderer placeholder with id -1 when no sprite is loaded.
			WidgetRenderer.drawIcon(g, textId, iconX, iconY);
		}
	}

	/**
	 * Same as drawIcon but with an explicit icon id and no enabled overlay.
	 */
	public static void drawIconById(final ScaledGraphics g, final byte type, final int x, final int y,
			final int cellSize, final short idIcon) {
		final StateTimer data = loadIcon(type, idIcon);
		final short textId = -1;
		final int iconX = x + cellSize / 2;
		final int iconY = y + cellSize / 2;
		if (data != null && data.sprite != null) {
			g.drawImage(data.sprite, iconX, iconY, 3);
		} else {
			WidgetRenderer.drawIcon(g, textId, iconX, iconY);
		}
	}

	/**
	 * Clears and refills the inherited info lines: the wrapped description, a level line using
	 * style 6 instead of 0 when the current map level is below rank, attribute and effect lines,
	 * and each stat that is set.
	 */
	public final void drawTooltip(final int width) {
		final Item item = this;
		item.infoList.clear();
		final String[] desc = Font.normal.wrap(description, width - 2);
		for (int i = 0; i < desc.length; ++i) {
			item.addText(desc[i], (byte) 0, 0);
		}
		if (this != null) {
			item.addText(String.valueOf(Strings.levelLabel) + "." + rank,
					GameScreen2.currentMap.level < rank ? ((byte) 6) : 0, 0);
			for (int i = 0; i < attList.size(); ++i) {
				final ItemEntry rec = (ItemEntry) attList.get(i);
				item.addTypeLine(rec.col, rec.row, 3);
			}
			for (int i = 0; i < effectList.size(); ++i) {
				final ItemData rec2 = (ItemData) effectList.get(i);
				item.addEffectLine(rec2.id, rec2.slot, rec2.quantity, width, 0);
			}
			if (bonusA > 0) {
				item.addLine((short) bonusA, Strings.bonusALabel, "", (byte) 0, 3);
			}
			// Tenths are split with a comma only when nonzero. 25 gives "2,5s", while 30 keeps the
			// "3s" built here.
			String dat = String.valueOf(duration2 / 10) + "s";
			if (duration2 > 0) {
				if (duration2 % 10 > 0) {
					dat = String.valueOf(duration2 / 10) + "," + duration2 % 10 + "s";
				}
				item.addLine((short) -1, Strings.durationLabel, dat, (byte) 0, 3);
			}
			if (bonusC > 0) {
				item.addLine((short) bonusC, Strings.bonusCLabel, "", (byte) 0, 3);
			}
			// bonusD is listed only when positive and different from bonusC.
			if (bonusD > 0 && bonusC != bonusD) {
				item.addLine((short) bonusD, Strings.bonusDLabel, "", (byte) 0, 3);
			}
			if (level2 > 1) {
				item.addLine((short) level2, Strings.level2Label, "", (byte) 0, 3);
			}
		}
		// Only a selected (owned) entry shows the next step. The next step is the same group at
		// effect + 1, and if none exists nothing is added.
		if (selected) {
			final VectorList list = (type == 3 || type == 4) ? Skill.passiveSkills : Skill.activeSkills;
			final Skill skillUp = findByGroupAndParent(groupId, (short) (effect + 1), list);
			if (skillUp != null) {
				item.addText(" ", (byte) 4, 0);
				item.addText("[" + Strings.nextLevelLabel + "]", (byte) 4, 0);
				drawDiff(width, this, skillUp);
			}
		}
	}

	/**
	 * Appends to this item's info lines only what changes from skillRoot to skillUp. Attributes
	 * are matched by col with a new row, and effects by id with a new slot or quantity. Entries of
	 * skillUp with no matching key in skillRoot are not shown.
	 */
	private void drawDiff(final int width, final Skill skillRoot, final Skill skillUp) {
		if (skillUp == null) {
			return;
		}
		if (skillRoot.rank != skillUp.rank) {
			addText(String.valueOf(Strings.levelLabel) + "." + skillUp.rank,
					GameScreen2.currentMap.level < skillUp.rank ? ((byte) 6) : 0, 0);
		}
		for (int i = 0; i < skillRoot.attList.size(); ++i) {
			final ItemEntry rec1 = (ItemEntry) skillRoot.attList.get(i);
			if (rec1 != null) {
				for (int j = 0; j < skillUp.attList.size(); ++j) {
					final ItemEntry rec2 = (ItemEntry) skillUp.attList.get(j);
					if (rec1.col == rec2.col && rec1.row != rec2.row) {
						addTypeLine(rec2.col, rec2.row, 3);
					}
				}
			} else {
				for (int j = 0; j < skillUp.attList.size(); ++j) {
					final ItemEntry rec2 = (ItemEntry) skillUp.attList.get(j);
					addTypeLine(rec2.col, rec2.row, 3);
				}
			}
		}
		for (int i = 0; i < skillRoot.effectList.size(); ++i) {
			final ItemData rec3 = (ItemData) skillRoot.effectList.get(i);
			if (rec3 != null) {
				for (int j = 0; j < skillUp.effectList.size(); ++j) {
					final ItemData rec4 = (ItemData) skillUp.effectList.get(j);
					if (rec3.id == rec4.id && (rec3.slot != rec4.slot || rec3.quantity != rec4.quantity)) {
						addEffectLine(rec4.id, rec4.slot, rec4.quantity, width, 0);
					}
				}
			} else {
				for (int j = 0; j < skillUp.effectList.size(); ++j) {
					final ItemData rec4 = (ItemData) skillUp.effectList.get(j);
					addEffectLine(rec4.id, rec4.slot, rec4.quantity, width, 0);
				}
			}
		}
		// Numeric stats are compared only when the next entry is not type 3. Each one is shown
		// only if it changed and its new value is set.
		if (skillUp.type != 3) {
			if (skillRoot.bonusA != skillUp.bonusA && skillUp.bonusA > 0) {
				addLine((short) skillUp.bonusA, Strings.bonusALabel, "", (byte) 0, 3);
			}
			if (skillRoot.duration2 != skillUp.duration2 && skillUp.duration2 > 0) {
				String dat = String.valueOf(skillUp.duration2 / 10) + "s";
				if (skillUp.duration2 % 10 > 0) {
					dat = String.valueOf(skillUp.duration2 / 10) + "," + skillUp.duration2 % 10 + "s";
				}
				addLine((short) -1, Strings.durationLabel, dat, (byte) 0, 3);
			}
			if (skillRoot.bonusC != skillUp.bonusC && skillUp.bonusC > 0) {
				addLine((short) skillUp.bonusC, Strings.bonusCLabel, "", (byte) 0, 3);
			}
			if (skillRoot.bonusD != skillUp.bonusD && skillUp.bonusD > 0) {
				addLine((short) skillUp.bonusD, Strings.bonusDLabel, "", (byte) 0, 3);
			}
			if (skillRoot.level2 != skillUp.level2 && skillUp.level2 > 1) {
				addLine((short) skillUp.level2, Strings.level2Label, "", (byte) 0, 3);
			}
		}
	}

	/**
	 * Linear scan that returns the first entry with a matching id. It returns null when there is
	 * none, or when an element fails the cast to Skill.
	 */
	public static Skill findById(final short id, final VectorList list) {
		try {
			for (int i = 0; i < list.size(); ++i) {
				Skill is;
				if ((is = (Skill) list.get(i)).id == id) {
					return is;
				}
			}
		} catch (Exception e) {
			final StringBuffer sb = new StringBuffer("-getSkill_idParent err:");
			sb.append(e.toString());
			sb.toString();
		}
		return null;
	}

	/**
	 * Matches groupId and effect together. drawTooltip passes effect + 1 here to find the next
	 * step of a group.
	 */
	private static Skill findByGroupAndParent(final short groupId, final short priceUnit, final VectorList list) {
		try {
			for (int i = 0; i < list.size(); ++i) {
				Skill is;
				if ((is = (Skill) list.get(i)).groupId == groupId && is.effect == priceUnit) {
					return is;
				}
			}
		} catch (Exception e) {
			final StringBuffer sb = new StringBuffer("-getSkill_idParent err:");
			sb.append(e.toString());
			sb.toString();
		}
		return null;
	}

	/**
	 * Returns the first entry of the group in list order. Since a group has one entry per effect,
	 * which one is found depends on load or paint order.
	 */
	public static Skill findByGroup(final short id, final VectorList list) {
		try {
			for (int i = 0; i < list.size(); ++i) {
				Skill is;
				if ((is = (Skill) list.get(i)).groupId == id) {
					return is;
				}
			}
		} catch (Exception e) {
			final StringBuffer sb = new StringBuffer("-getSkill_idParent err:");
			sb.append(e.toString());
			sb.toString();
		}
		return null;
	}

	/**
	 * Order matters. First the base entries are collected and all selections reset. Then branch
	 * candidates are kept whose parent group is in paintActive. Next, owned skills from Player
	 * replace the catalog entry of their group. Only after that is enabled computed, since
	 * updateEnabled reads the final active lists. For example, an owned group 110 entry at effect
	 * 3 replaces the base group 110 entry and is marked selected.
	 */
	public static void getStatusName(final byte levelNeed) {
		Skill.paintActive.clear();
		for (int i = 0; i < Skill.activeSkills.size(); ++i) {
			Skill skThis;
			(skThis = (Skill) Skill.activeSkills.get(i)).setSelected(false);
			if (skThis.effect == PIERCE && (skThis.level == levelNeed || skThis.level == 0) && skThis.type != 5
					&& skThis.type != 6) {
				Skill.paintActive.add(skThis);
			}
		}
		// A branch entry is added once for each paintActive entry of its parent group, and it is
		// dropped when its parent group is absent.
		Skill.paintActiveLeft.clear();
		Skill.paintActiveRight.clear();
		for (int i = 0; i < Skill.activeSkills.size(); ++i) {
			Skill skThis;
			if ((skThis = (Skill) Skill.activeSkills.get(i)).effect == PIERCE
					&& (skThis.level == levelNeed || skThis.level == 0)
					&& (skThis.type == 5 || skThis.type == 6)) {
				for (int j = 0; j < Skill.paintActive.size(); ++j) {
					final Skill skThis2 = (Skill) Skill.paintActive.get(j);
					if (skThis2.groupId == skThis.parentId) {
						if (skThis.type == 5) {
							Skill.paintActiveLeft.add(skThis);
						} else if (skThis.type == 6) {
							Skill.paintActiveRight.add(skThis);
						}
					}
				}
			}
		}
		for (int i = 0; i < Player.activeSkills.size(); ++i) {
			Skill skThis;
			if ((skThis = (Skill) Player.activeSkills.get(i)).type == 5) {
				for (int j = 0; j < Skill.paintActiveLeft.size(); ++j) {
					final Skill skLeft = (Skill) Skill.paintActiveLeft.get(j);
					if (skThis.groupId == skLeft.groupId) {
						Skill.paintActiveLeft.remove(skLeft);
						skThis.setSelected(true);
						Skill.paintActiveLeft.add(skThis);
					}
				}
			} else if (skThis.type == 6) {
				for (int j = 0; j < Skill.paintActiveRight.size(); ++j) {
					final Skill skRight = (Skill) Skill.paintActiveRight.get(j);
					if (skThis.groupId == skRight.groupId) {
						Skill.paintActiveRight.remove(skRight);
						skThis.setSelected(true);
						Skill.paintActiveRight.add(skThis);
					}
				}
			} else {
				for (int j = 0; j < Skill.paintActive.size(); ++j) {
					final Skill skThis2 = (Skill) Skill.paintActive.get(j);
					if (skThis.groupId == skThis2.groupId) {
						Skill.paintActive.remove(skThis2);
						skThis.setSelected(true);
						Skill.paintActive.add(skThis);
					}
				}
			}
		}
		for (int i = 0; i < Skill.paintActive.size(); ++i) {
			Skill skThis;
			(skThis = (Skill) Skill.paintActive.get(i)).updateEnabled();
		}
		for (int i = 0; i < Skill.paintActiveLeft.size(); ++i) {
			Skill skThis;
			(skThis = (Skill) Skill.paintActiveLeft.get(i)).updateEnabled();
		}
		for (int i = 0; i < Skill.paintActiveRight.size(); ++i) {
			Skill skThis;
			(skThis = (Skill) Skill.paintActiveRight.get(i)).updateEnabled();
		}
		// Passive skills follow the same steps without branches and without the type filter.
		Skill.paintPassive.clear();
		for (int i = 0; i < Skill.passiveSkills.size(); ++i) {
			final Skill skThis3 = (Skill) Skill.passiveSkills.get(i);
			final Item item = skThis3;
			skThis3.setSelected(false);
			if (item.effect == PIERCE && (item.level == levelNeed || item.level == 0)) {
				Skill.paintPassive.add(item);
			}
		}
		for (int i = 0; i < Player.passiveSkills.size(); ++i) {
			final Skill skThis3 = (Skill) Player.passiveSkills.get(i);
			for (int j = 0; j < Skill.paintPassive.size(); ++j) {
				final Skill skNew = (Skill) Skill.paintPassive.get(j);
				if (skThis3.groupId == skNew.groupId) {
					Skill.paintPassive.remove(skNew);
					skThis3.setSelected(true);
					Skill.paintPassive.add(skThis3);
				}
			}
		}
		for (int i = 0; i < Skill.paintPassive.size(); ++i) {
			Skill skThis;
			(skThis = (Skill) Skill.paintPassive.get(i)).updateEnabled();
		}
		// Sorting comes last, and needsRefresh then tells the tab screen to redraw with the new
		// lists.
		Item.sortByWeight(Skill.paintActive);
		Item.sortByWeight(Skill.paintPassive);
		Item.sortByWeight(Skill.paintActiveLeft);
		Item.sortByWeight(Skill.paintActiveRight);
		TabScreen.needsRefresh = true;
	}

	/**
	 * Fixed table from id to icon number, written as a chain of cases. For example, id 4 gives 50.
	 * Ids outside 0 to 61 get 32.
	 */
	public static short typeIconId(final short id) {
		short result = 32;
		if (id == 0) {
			result = 24;
		} else if (id == 1) {
			result = 30;
		} else if (id == 2) {
			result = 110;
		} else if (id == 3) {
			result = 32;
		} else if (id == 4) {
			result = 50;
		} else if (id == 5) {
			result = 28;
		} else if (id == 6) {
			result = 34;
		} else if (id == 7) {
			result = 36;
		} else if (id == 8) {
			result = 25;
		} else if (id == 9) {
			result = 40;
		} else if (id == 10) {
			result = 37;
		} else if (id == 11) {
			result = 38;
		} else if (id == 12) {
			result = 26;
		} else if (id == 13) {
			result = 51;
		} else if (id == 14) {
			result = 39;
		} else if (id == 15) {
			result = 33;
		} else if (id == 16) {
			result = 45;
		} else if (id == 17) {
			result = 102;
		} else if (id == 18) {
			result = 103;
		} else if (id == 19) {
			result = 32;
		} else if (id == 20) {
			result = 94;
		} else if (id == 21) {
			result = 48;
		} else if (id == 22) {
			result = 109;
		} else if (id == 23) {
			result = 105;
		} else if (id == 24) {
			result = 27;
		} else if (id == 25) {
			result = 106;
		} else if (id == 26) {
			result = 49;
		} else if (id == 27) {
			result = 111;
		} else if (id == 28) {
			result = 29;
		} else if (id == 29) {
			result = 113;
		} else if (id == 30) {
			result = 33;
		} else if (id == 31) {
			result = 114;
		} else if (id == 32) {
			result = 115;
		} else if (id == 33) {
			result = 116;
		} else if (id == 34) {
			result = 124;
		} else if (id == 35) {
			result = 47;
		} else if (id == 36) {
			result = 117;
		} else if (id == 37) {
			result = 31;
		} else if (id == 38) {
			result = 39;
		} else if (id == 39) {
			result = 47;
		} else if (id == 40) {
			result = 118;
		} else if (id == 41) {
			result = 126;
		} else if (id == 42) {
			result = 51;
		} else if (id == 43) {
			result = 51;
		} else if (id == 44) {
			result = 110;
		} else if (id == 45) {
			result = 30;
		} else if (id == 46) {
			result = 45;
		} else if (id == 47) {
			result = 38;
		} else if (id == 48) {
			result = 39;
		} else if (id == 49) {
			result = 49;
		} else if (id == 50) {
			result = 42;
		} else if (id == 51) {
			result = 48;
		} else if (id == 52) {
			result = 27;
		} else if (id == 53) {
			result = 114;
		} else if (id == 54) {
			result = 43;
		} else if (id == 55) {
			result = 39;
		} else if (id == 56) {
			result = 105;
		} else if (id == 57) {
			result = 106;
		} else if (id == 58) {
			result = 36;
		} else if (id == 59) {
			result = 116;
		} else if (id == 60) {
			result = 29;
		} else if (id == 61) {
			result = 30;
		}
		return result;
	}

	/**
	 * level selects a row of defaultIds and extraIds, and id is compared with the five default and
	 * then the ten extra values; the first match wins. For example, id 205 at level 2 equals
	 * extraIds[2][2] and gives 56. With no match, level 1 gives 0 and levels 2, 3 and 4 give 1, 2
	 * and 3. Any other level gives 0.
	 */
	public static short mapIconId(final short id, final byte level) {
		if (level == 1) {
			if (id == Skill.defaultIds[level][0]) {
				return 0;
			}
			if (id == Skill.defaultIds[level][1]) {
				return 93;
			}
			if (id == Skill.defaultIds[level][2]) {
				return 11;
			}
			if (id == Skill.defaultIds[level][3]) {
				return 12;
			}
			if (id == Skill.defaultIds[level][4]) {
				return 13;
			}
			if (id == Skill.extraIds[level][0]) {
				return 83;
			}
			if (id == Skill.extraIds[level][1]) {
				return 84;
			}
			if (id == Skill.extraIds[level][2]) {
				return 87;
			}
			if (id == Skill.extraIds[level][3]) {
				return 88;
			}
			if (id == Skill.extraIds[level][4]) {
				return 85;
			}
			if (id == Skill.extraIds[level][5]) {
				return 86;
			}
			if (id == Skill.extraIds[level][6]) {
				return 89;
			}
			if (id == Skill.extraIds[level][7]) {
				return 90;
			}
			if (id == Skill.extraIds[level][8]) {
				return 91;
			}
			if (id == Skill.extraIds[level][9]) {
				return 92;
			}
		} else if (level == 2) {
			if (id == Skill.defaultIds[level][0]) {
				return 1;
			}
			if (id == Skill.defaultIds[level][1]) {
				return 8;
			}
			if (id == Skill.defaultIds[level][2]) {
				return 7;
			}
			if (id == Skill.defaultIds[level][3]) {
				return 9;
			}
			if (id == Skill.defaultIds[level][4]) {
				return 10;
			}
			if (id == Skill.extraIds[level][0]) {
				return 52;
			}
			if (id == Skill.extraIds[level][1]) {
				return 53;
			}
			if (id == Skill.extraIds[level][2]) {
				return 56;
			}
			if (id == Skill.extraIds[level][3]) {
				return 57;
			}
			if (id == Skill.extraIds[level][4]) {
				return 54;
			}
			if (id == Skill.extraIds[level][5]) {
				return 55;
			}
			if (id == Skill.extraIds[level][6]) {
				return 58;
			}
			if (id == Skill.extraIds[level][7]) {
				return 59;
			}
			if (id == Skill.extraIds[level][8]) {
				return 60;
			}
			if (id == Skill.extraIds[level][9]) {
				return 61;
			}
			return 1;
		} else if (level == 3) {
			if (id == Skill.defaultIds[level][0]) {
				return 2;
			}
			if (id == Skill.defaultIds[level][1]) {
				return 19;
			}
			if (id == Skill.defaultIds[level][2]) {
				return 18;
			}
			if (id == Skill.defaultIds[level][3]) {
				return 20;
			}
			if (id == Skill.defaultIds[level][4]) {
				return 21;
			}
			if (id == Skill.extraIds[level][0]) {
				return 62;
			}
			if (id == Skill.extraIds[level][1]) {
				return 63;
			}
			if (id == Skill.extraIds[level][2]) {
				return 66;
			}
			if (id == Skill.extraIds[level][3]) {
				return 67;
			}
			if (id == Skill.extraIds[level][4]) {
				return 64;
			}
			if (id == Skill.extraIds[level][5]) {
				return 65;
			}
			if (id == Skill.extraIds[level][6]) {
				return 68;
			}
			if (id == Skill.extraIds[level][7]) {
				return 69;
			}
			if (id == Skill.extraIds[level][8]) {
				return 70;
			}
			if (id == Skill.extraIds[level][9]) {
				return 72;
			}
			return 2;
		} else if (level == 4) {
			if (id == Skill.defaultIds[level][0]) {
				return 3;
			}
			if (id == Skill.defaultIds[level][1]) {
				return 15;
			}
			if (id == Skill.defaultIds[level][2]) {
				return 14;
			}
			if (id == Skill.defaultIds[level][3]) {
				return 16;
			}
			if (id == Skill.defaultIds[level][4]) {
				return 17;
			}
			if (id == Skill.extraIds[level][0]) {
				return 73;
			}
			if (id == Skill.extraIds[level][1]) {
				return 74;
			}
			if (id == Skill.extraIds[level][2]) {
				return 77;
			}
			if (id == Skill.extraIds[level][3]) {
				return 78;
			}
			if (id == Skill.extraIds[level][4]) {
				return 75;
			}
			if (id == Skill.extraIds[level][5]) {
				return 76;
			}
			if (id == Skill.extraIds[level][6]) {
				return 79;
			}
			if (id == Skill.extraIds[level][7]) {
				return 80;
			}
			if (id == Skill.extraIds[level][8]) {
				return 81;
			}
			if (id == Skill.extraIds[level][9]) {
				return 81;
			}
			return 3;
		}
		return 0;
	}

	/**
	 * With the current tables this is true for ids 101, 102, 301 and 302.
	 */
	public static boolean isSpecialGroupA(final short id) {
		return id == Skill.defaultIds[1][0] || id == Skill.extraIds[1][0] || id == Skill.defaultIds[3][0]
				|| id == Skill.extraIds[3][0];
	}

	/**
	 * True for ids 204, 205 and 206 with the current tables.
	 */
	public static boolean isSpecialGroupB(final short id) {
		return id == Skill.defaultIds[2][1] || id == Skill.extraIds[2][2] || id == Skill.extraIds[2][3];
	}

	/**
	 * True for ids 307, 308 and 309 with the current tables.
	 */
	public static boolean isSpecialGroupC(final short id) {
		return id == Skill.defaultIds[3][2] || id == Skill.extraIds[3][4] || id == Skill.extraIds[3][5];
	}

	/**
	 * True for ids 304 and 306 with the current tables.
	 */
	public static boolean isSpecialGroupD(final short id) {
		return id == Skill.defaultIds[3][1] || id == Skill.extraIds[3][3];
	}

	/**
	 * Returns a new list holding the submenu of the panel for tab 0 or 1 when enabled. Otherwise,
	 * or for any other tab, the list is empty.
	 */
	public final VectorList getSlots(final byte tab) {
		final VectorList texts = new VectorList("getActionInven");
		if (enabled) {
			if (tab == 0) {
				texts.add(GameCanvas.skillPanel.subMenu);
			} else if (tab == 1) {
				texts.add(GameCanvas.skillPanelAlt.subMenu);
			}
		}
		return texts;
	}

	// a left/right branch skill needs its parent at effect level 5 and excludes a chosen skill of the other side
	private void updateEnabled() {
		// The rank check comes first, and the branch rules below can only clear the flag. The
		// branch checks run once per entry in the opposite list, so an empty opposite list leaves
		// the result from rank alone. A parent not found in paintActive also clears it.
		if (rank <= GameScreen2.currentMap.level) {
			enabled = true;
		} else {
			enabled = false;
		}
		if (enabled) {
			if (type == 5) {
				for (int i = 0; i < Skill.paintActiveRight.size(); ++i) {
					Skill ma;
					if ((ma = (Skill) Skill.paintActiveRight.get(i)) != null) {
						Skill parent;
						if ((parent = findByGroup(parentId, Skill.paintActive)) != null) {
							if (parent.effect < 5) {
								enabled = false;
							}
							if (parentId != ma.parentId || !ma.selected) {
								continue;
							}
						}
						enabled = false;
					}
				}
			} else if (type == 6) {
				for (int i = 0; i < Skill.paintActiveLeft.size(); ++i) {
					Skill ma;
					if ((ma = (Skill) Skill.paintActiveLeft.get(i)) != null) {
						Skill parent;
						if ((parent = findByGroup(parentId, Skill.paintActive)) != null) {
							if (parent.effect < 5) {
								enabled = false;
							}
							if (parentId != ma.parentId || !ma.selected) {
								continue;
							}
						}
						enabled = false;
					}
				}
			}
		}
	}

	/**
	 * For non-branch skills, returns level2. A branch skill with level2 0 takes the value from its
	 * parent in Player.activeSkills, so the parent must be owned, because the lookup result is
	 * used without a null check.
	 */
	public final short updateHeight() {
		if (type != 5 && type != 6) {
			return level2;
		}
		if (level2 != 0) {
			return level2;
		}
		final Skill item = findByGroup(parentId, Player.activeSkills);
		return item.level2;
	}

	/**
	 * Same fallback as updateHeight, for bonusC: a branch skill's zero value is replaced by the
	 * owned parent's.
	 */
	public final short getBonusC() {
		if (type != 5 && type != 6) {
			return bonusC;
		}
		if (bonusC != 0) {
			return bonusC;
		}
		final Skill item = findByGroup(parentId, Player.activeSkills);
		return item.bonusC;
	}

	/**
	 * Same parent fallback for bonusD when a branch skill leaves it 0.
	 */
	public final short getBonusD() {
		if (type != 5 && type != 6) {
			return bonusD;
		}
		if (bonusD != 0) {
			return bonusD;
		}
		final Skill item = findByGroup(parentId, Player.activeSkills);
		return item.bonusD;
	}

	/**
	 * Same parent fallback, returning duration2 in tenths of a second.
	 */
	public final short getDuration() {
		if (type != 5 && type != 6) {
			return duration2;
		}
		if (duration2 != 0) {
			return duration2;
		}
		final Skill item = findByGroup(parentId, Player.activeSkills);
		return item.duration2;
	}

	/**
	 * Same parent fallback for bonusA when a branch skill leaves it 0.
	 */
	public final short getBonusA() {
		if (type != 5 && type != 6) {
			return bonusA;
		}
		if (bonusA != 0) {
			return bonusA;
		}
		final Skill item = findByGroup(parentId, Player.activeSkills);
		return item.bonusA;
	}

	/**
	 * Branch skills always use the owned parent's target, even if their own is set, so the parent
	 * must be in Player.activeSkills.
	 */
	public final short getSlot() {
		if (type != 5 && type != 6) {
			return target;
		}
		final Skill skillRoot = findByGroup(parentId, Player.activeSkills);
		return skillRoot.target;
	}

	/**
	 * True only for a branch skill whose owned parent is type 2. In that case it also copies the
	 * parent's tier, so a branch under a group 310 parent ends with tier 3.
	 */
	public final boolean isLinked() {
		boolean result = false;
		if (type == 5 || type == 6) {
			final Skill skillRoot;
			if ((skillRoot = findByGroup(parentId, Player.activeSkills)) != null && skillRoot.type == 2) {
				result = true;
				tier = skillRoot.tier;
			}
		}
		return result;
	}
}
