/*
 * Value snapshot of one Skill, built by fromSkill, which copies its ids, group, slot, bonuses and
 * duration. For skill types 5 and 6, the parent found by group id in Player.activeSkills supplies
 * mainSkillId and mainSkillLabel; every other type stores -1 in both.
 */
package unnamed;

public final class SkillInfo {
	
	public short skillId;
	public short label;
	public int x = 0;
	public int y = 0;
	public short mainSkillId;
	public short mainSkillLabel;
	public short level;
	public short duration;
	public short slot;
	public int posX;
	public int posY;
	public int bonusA;
	public boolean readyResult = false;
	
	public SkillInfo(short skillId) {
		new VectorList("MainSkill vecpos");
		this.skillId = skillId;
		level = Skill.typeIconId(skillId);
	}
	
	public SkillInfo(short skillId, short skillLabel) {
		new VectorList("MainSkill vecpos");
		this.skillId = skillId;
		// fromSkill passes the skill's iconId as this argument, so that value ends up in level.
		this.level = skillLabel;
	}
	
	public SkillInfo(short level, int x) {
		new VectorList("MainSkill vecpos");
		this.level = level;
		this.x = x;
	}
	
	public static SkillInfo fromSkill(Skill ssj) {
		SkillInfo si;
		if (ssj == null) {
			return null;
		}
		(si= new SkillInfo(ssj.id, ssj.iconId)).label = ssj.groupId;
		si.slot = ssj.getSlot();
		si.x = ssj.getBonusC();
		si.y = ssj.getBonusD();
		si.duration = ssj.getDuration();
		si.bonusA = ssj.getBonusA();
		
		if (ssj.type == 5 || ssj.type == 6) {
			Skill mainSkill = Skill.findByGroup(ssj.parentId, Player.activeSkills);
			si.mainSkillId = mainSkill.id;
			si.mainSkillLabel = mainSkill.groupId;
		} else {
			si.mainSkillId = -1;
			si.mainSkillLabel = -1;
		}
		return si;
	}
	/**
	 * Sets readyResult to true for type 2, or for type 5 or 6 whose parent in Player.activeSkills
	 * is type 2; a parent that is not found gives false.
	 */
	public final void refreshReadyState(Skill skill){
		boolean bl = false;
		if(skill.type == 2)
			bl = true;
		else
			if(skill.type == 5 || skill.type == 6){
				Skill s = Skill.findByGroup(skill.parentId, Player.activeSkills);
				if(s != null && s.type == 2)
					bl = true;
			}
		readyResult = bl;
	}
}
