/*
 * A follower creature that trails the current map's player, chases and collects resting
 * FloatingItems held in effects2, and can make one attack run. Each update first gates the HUD
 * buttons on a two-second timer, then branches on isDead and isAttacking. An attack run moves
 * toward followTarget and spawns an attack when close, and an idle Npc walks to items or stays
 * beside the player. A dead Npc flies to a view corner and detaches itself from the player.
 * onAttack starts a run, onDeath ends everything, and reset clears shared summon state.
 */
package unnamed;

public final class Npc extends Monster
{
	public GameImage target;
	int pendingLevel = 0;
	int savedFrame;
	VectorList effects2 = new VectorList();
	public static long deadline2;

	public Npc(int posX, int posY, int type, GameImage gameImage)
	{
		super(posX, posY, type);

		this.target = gameImage;

		// classId is already 21 here, because field initialisers run after super() and before the
		// rest of this body.
		Checks data = Monster.findTemplate(this.classId);

		this.subKind = 2;
		this.jobType = data.type;
		this.hpTarget = (short) data.hitPoints;
		this.pickRange = data.sizeX;
		this.isSelected = false;

		this.frameScale = Checks.typeCodes[this.jobType];
		this.frameTable = Checks.tableFor(this.jobType);

		setState(0);
		this.height = -1;
		this.width = -1;
		this.moveSpeed = getCategory();

		this.moveSpeed = data.sizeY;
		this.moveRange = 10;
		this.isDead = false;
		this.isFalling = false;
		this.inWater = false;
		this.isJumping = false;
		this.isAttacking = false;
		this.attackAnimMode = -1;
		if (this.target != null)
		{
			showBubble(Strings.npcTalkText, this.target, 5);
		}

		reset();

		// The deadline is static, so the buttons stay off until 2000 ms after the newest Npc was
		// built: built at tick 10000, they are off through 12000 and on from 12001.
		deadline2 = GameCanvas.lastTickTime + 2000L;
	}

	public final void update ()
	{
        if (GameCanvas.lastTickTime - deadline2 > 0) {
            InGameHud.buttonsEnabled = true;
        } else {
            InGameHud.buttonsEnabled = false;
        }

		if (GameScreen2.currentMap != null)
		{
			followTarget = GameScreen2.currentMap;
		}

		if ((this.speechBubble == null) && (target != null))
		{
			showBubble(Strings.npcTalkText, this.target,
					3);
			// showBubble may leave no bubble, so the line index is set only when one exists.
			if (speechBubble != null)
			{
				speechBubble.setLineIndex(this.pendingLevel);
			}
		}
		super.update();

		// Follow target update
		if (!isDead)
		{
			if (isAttacking)
			{
				Npc monster = this;
				if (monster.engaged)
				{
					if (monster.animState != 2)
						monster.setState(2);

					int dx = 0;
					int dy = 0;

					// With no followTarget, dx and dy stay 0, so the attack below fires on the
					// first engaged frame.
					if (monster.followTarget != null)
					{
						dx = monster.followTarget.posX - monster.posX;
						dy = monster.followTarget.posY - monster.posY;

						monster.moveIfClear(monster.followTarget.posX,
								monster.followTarget.posY,
								monster.followTarget.width,
								monster.followTarget.height, 50, 50,
								monster.followTarget.moveSpeed + 3, 5, false);
					}

					// Close enough to the follow target: release the attack
					if ((GameUtils.abs(dx) < 20) && (GameUtils.abs(dy) < 20))
					{
						// The attack fires once, because engaged is cleared and later frames take
						// the branch that sets state 1.
						monster.skillInfo.level = 48;
						GameScreen2.spawnAttack(
										monster.skillInfo, monster,
										monster.attackSprite
						);
						monster.engaged = false;
					}
				}
				else
				{
					monster.setState(1);
					monster.resetMotion();
				}
			}

			else if (!isAttacking)
			{
				if (effects2.size() != 0)
				{
					this.moveSpeed = 5;

					// Every resting item (zero velocity) overwrites the move target and velocity
					// in turn, so the last resting item in the list is the one steered toward.
					for (int j = 0; j < effects2.size(); j++)
					{
						FloatingItem effect = (FloatingItem)
										effects2.get(j);

						if ((effect.velocityX != 0) || (effect.velocityY != 0))
						{
							continue;
						}

						moveTargetX = effect.posX;
						moveTargetY = effect.posY;

						int dx = moveTargetX - posX;
						int dy = moveTargetY - posY;
						this.setVelocityToward(dx, dy, this.moveSpeed);

						MapObject.faceTarget(effect, this);

						// Only x distance is checked; an item already homing is skipped, so each
						// item is collected and reported to the server once.
						if (GameUtils.abs(dx) < 5
										&& !effect.homing)
						{
							this.setState(2);
							moveTargetX = posX;
							moveTargetY = posY;

							velocityX = 0;
							velocityY = 0;

							effect.followTarget = this;
							effect.velocityY = -10;
							effect.homing = true;
							ServerCommands.getInstance().sendCaptcha(
											(byte) effect.id
							);
						}
					}
				}

				else
				{
					// No effect: move to main character location
					MapObject.faceTarget(GameScreen2.currentMap, this);
					// The home point is 20 pixels to one side, chosen by facingDir, and one player
					// height above; within 30 pixels horizontally the Npc walks there at speed 2,
					// otherwise it flies after the player slightly faster than the player moves.
					homeX = GameScreen2.currentMap.posX +
									(facingDir == 0 ? -20 : 20);
					homeY = GameScreen2.currentMap.posY -
									GameScreen2.currentMap.height;
					if (GameUtils.abs(posX - GameScreen2.currentMap.posX) < 30)
					{
						this.moveSpeed = 2;
						this.moveToPoint(homeX, homeY, moveRange);
					}
					else
					{
						this.flyToward(GameScreen2.currentMap,
										30, GameScreen2.currentMap.moveSpeed + 1
						);
					}
				}
			}
		}

		// Go back
		else
		{
			this.moveSpeed = 7;

			moveTargetX = 10 + MainScreen.fontNormal.position;
			moveTargetY = 10 + MainScreen.fontNormal.offset;
			int dx = moveTargetX - posX;
			int dy = moveTargetY - posY;
			setState(2);
			// Clearing target makes the release bubble and the reset happen only on the first dead
			// frame.
			if (target != null)
			{
				target = null;
				showBubble(Strings.npcReleaseText, (GameImage) null,
						0);
				reset();
			}

			// Target reached
			if ((dx == 0) && (dy == 0))
			{
				// Arrival needs an exact match on both axes; until then the velocity keeps
				// steering toward the corner.
				InGameHud.buttonsEnabled = true;
				GameScreen2.currentMap.pet = null;
			} // Target not reached yet
			else
			{
				this.setVelocityToward(dx, dy, this.moveSpeed);
			}
		}

		// Update effect
		for (int i = 0; i < effects2.size(); i++)
		{
			FloatingItem effect = (FloatingItem) effects2.get(i);

			// i is stepped back after a removal so the element shifted into this slot is not
			// skipped.
			if (effect.removed)
			{
				effects2.remove(effect);
				i--;
				continue;
			}

			effect.update();

			if (this.isDead)
			{
				// While dead, items at rest are marked homing, so they are no longer chased or
				// collected.
				if ((effect.velocityX == 0) && (effect.velocityY == 0))
				{
					effect.homing = true;
				}
			}
		}
	}

	// Render: NPC monster
	public final void render(ScaledGraphics g)
	{
		// ------------------------------------------------------------
		// Render: message box
		//

		if ((speechBubble != null)
						&& (speechBubble.lines != null))
		{
			speechBubble.render(g);
		}
		// The bubble is drawn before the body and the items after it, so the items appear on top.
		super.render(g);

		// ------------------------------------------------------------
		// Render: effect list
		//

		for (int i = 0; i < effects2.size(); i++)
		{
			FloatingItem effect = (FloatingItem) effects2.get(i);
			effect.render(g);
		}
	}

	// ------------------------------------------------------------
	// Change Status: NPC monster (attack, follow mode)
	//

	public final void onAttack(SkillInfo skillInfo,
							 VectorList targetList)
	{
		Npc monster = this;
		// Without a complete slotBinding the call does nothing; a used binding is nulled below, so
		// each binding drives one run.
		if ((monster.slotBinding == null) ||
						(monster.slotBinding.handler == null) ||
						(monster.slotBinding.slots == null))
		{
			return;
		}

		monster.setState(2);
		monster.attackSprite = monster.slotBinding.slots;
		monster.attackAnimMode = 0;
		monster.slotBinding = null;
		monster.isAttacking = true;
		monster.engaged = true;

		// NPC monster move between 10-20 of follow Target
		monster.moveTargetX = monster.followTarget.posX +
						GameUtils.randomSigned(10, 20);
		monster.moveTargetY = monster.followTarget.posY +
						GameUtils.randomSigned(10, 20);

		Player.summonedMonsters.clear();
		showBubble(Strings.npcAttackText, (GameImage) null, 0);
	}

	public final void onDeath(Player killer, int yOffset)
	{

		InGameHud.buttonsEnabled = false;

		effects2.clear();

		if (killer == null)
		{
			return;
		}

		// Create effect: gathering effect
		VectorList targets = new VectorList();
		byte killerType = killer.type;
		int keyName = killer.id;
		ListEntry effect = new ListEntry(keyName, killerType);
		killer.lastActionTime = GameCanvas.lastTickTime;
		// Example: yOffset 30 and hpTarget 100 give the position (30, 70).
		effect.setPosition(yOffset, killer.hpTarget - yOffset);
		targets.add(effect);

		// Fake attack effect
		SkillInfo skillInfo = new SkillInfo((short) 0);
		// A synthetic level-48 skill passes the entry through onSkillResult like a real hit.
		skillInfo.level = 48;
		onSkillResult(skillInfo, targets);
	}

	public final void reset ()
	{
		effects2.clear();
		Player.summonedMonsters.clear();
	}

	private short classId = 21;
}
