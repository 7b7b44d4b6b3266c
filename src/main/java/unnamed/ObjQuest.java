/*
 * Represents a quest object on a map, built from a QuestData template that is looked up by questId
 * in the static catalog. Mode 1 objects repeat their template text as speech and are drawn by the
 * parent. Mode 2 objects run ground, wall and fall checks on each update and draw one frame of a
 * vertical sprite strip, choosing it from an animation table picked by the template category.
 * Entering or acting on the object starts a cast bar when the current player is close, and onTimer
 * reports the pick state to the server.
 */
package unnamed;

public final class ObjQuest extends MapObject {
	/**
	 * Holds the QuestData templates. findTemplate scans it linearly, so create and the mode-2
	 * constructor path both need the id to be present here.
	 */
	public static VectorList catalog;
	public byte mode;
	private byte[][] animTable;

	/**
	 * Fixes HP and MP at 100 and the move speed at 5. Mode 1 queues speechText with a speech timer
	 * of 10. Any other mode uses a 30 by 30 box and fetches the animation table for the template
	 * category; that lookup dereferences findTemplate(id), so the template must already be in
	 * catalog.
	 */
	private ObjQuest(int id, int mapId, byte mode, byte sub, String params, byte
			flag, String speechText, int initX, int initY) {
		super(mapId, (byte) 7, params, (byte) 0, (byte) 0, initX, initY, 3, 16);
		this.npcId = id;
		this.mode = mode;
		this.subType = sub;
		this.setState(0);
		this.velocityX = 0;
		this.velocityY = 0;
		this.isFalling = false;
		this.inWater = false;
		this.isJumping = false;
		this.isAttacking = false;
		this.animState = 0;
		this.hpTarget = 100;
		this.hpMax = 100;
		this.mpTarget = 100;
		this.mpMax = 100;
		this.level = 0;
		this.moveSpeed = 5;
		if (mode == 1) {
			this.setPendingChat(speechText);
			this.setSpeechTimer(10);
		} else {
			this.height = 30;
			this.width = 30;
			this.animTable = NpcData.getAnimTable(ObjQuest.findTemplate(id).category);
			this.setSpeechTimer(0);
		}

		this.drawMode = 0;
		this.canPick = true;
	}

	/**
	 * Returns the first template whose questId equals id, or null when no entry matches.
	 */
	private static QuestData findTemplate(int id) {
		for (int i = 0; i < catalog.size(); ++i) {
			QuestData data;
			if ((data = (QuestData) catalog.get(i)).questId == id) {
				return data;
			}
		}

		return null;
	}

	/**
	 * Returns null when templateId has no template. Otherwise the template's type becomes the mode
	 * and its category the sub type, its title is passed as the parent's params string, and its
	 * params become the speech text.
	 */
	public static ObjQuest create(int mapId, int templateId, int x, int y) {
		QuestData data;
		if ((data = findTemplate(templateId)) == null) {
			// Log text is built but never printed
			(new StringBuffer("err: createObjquest null:")).append(templateId).toString();
			return null;
		} else {
			return new ObjQuest(data.questId, mapId, data.type, data.category, data.title,
					(byte) 0, data.params, x, y);
		}
	}

	public final byte getCategory() {
		return 5;
	}

	public final void update() {
		super.update();
		if (this.mode == 1) {
			this.updateAnimation();
		} else if (this.mode == 2) {
			// The frame advances on every update; render wraps it back to 0 once it passes the end
			// of its table row.
			this.animFrame++;

			this.checkGround();
			this.checkWalls(this.posX, this.posY, this.width, this.height);
			// Fall handling runs only while animState is 6, and it runs before moveBy applies the
			// velocity.
			if (this.animState == 6) {
				this.updateFall();
			}

			this.moveBy(this.velocityX, this.velocityY);
		}

		// Speech repeats. Once lastTickTime passes nextSpeechTime, the next time is set 10000 to
		// 15000 units later. The text is queued only when no bubble is showing, so a busy bubble
		// skips that turn.
		if (!pendingChat.equals("") && GameCanvas.lastTickTime - nextSpeechTime > 0L) {
			this.nextSpeechTime = GameCanvas.lastTickTime
					+ (long) GameUtils.randomInRange(10000, 15000);
			if (this.speechBubble == null) {
				this.pendingSpeech = this.pendingChat;
			}
		}

	}

	public final void render(ScaledGraphics g) {
		if (this.mode == 1) {
			this.paintMain(g, this.drawMode);
		} else {
			if (this.mode == 2) {
				try {
					QuestData data;
					StateTimer timer = QuestData.loadIcon((data = findTemplate(this.npcId)).killType);
					int row;
					// An animState past the end of the table falls back to row 0 and restarts the
					// frame, and a frame past the end of its row also restarts at 0.
					if ((row = this.animState) > this.animTable.length - 1) {
						row = 0;
						this.animFrame = 0;
					}

					if (this.animFrame > this.animTable[row].length - 1) {
						this.animFrame = 0;
					}

					// killCount is the number of frames stacked vertically in the icon sprite, so
					// a count below 2 holds frame 0.
					if (data.killCount < 2) {
						this.animFrame = 0;
					}

					if (timer.sprite != null) {
						if (this.width != GameImage.getScaledWidth(timer.sprite.image)) {
							this.width = GameImage.getScaledWidth(timer.sprite.image);
						}

						// The frame height is the sprite height divided by killCount. For example,
						// a 120-pixel sprite with killCount 4 gives a height of 30, and frame 2 is
						// then read from source y 60.
						if (this.height != GameImage.getScaledHeight(timer.sprite.image)
								/ data.killCount) {
							this.height = GameImage.getScaledHeight(timer.sprite.image)
									/ data.killCount;
						}

						if (GameScreen2.isOnScreen(this.posX - this.width / 2, this.posY
								- this.height, this.width, this.height) || this.alwaysVisible) {
							int frame = this.animTable[row][this.animFrame];
							// Sub type 6 ignores the table and cycles through every strip frame,
							// moving on one frame every 4 counter ticks.
							if (this.subType == 6) {
								frame = GameCanvas.frameCounter / 4 % data.killCount;
							}

							g.drawRegion(timer.sprite, 0, frame * this.height, this.width,
									this.height, this.facingDir == 2 ? 2
											: 0, this.posX + this.drawOffsetX, this.posY
											+ this.drawOffsetY, 33);
							this.paintNameplate(g, this.drawMode);
						}

						// Marker sprites while the active battle targets the current quest
						if (data.killType == 1 && InGameHud.activeBattle != null
								&& data.questId == InGameHud.activeBattle.id) {
							TileSprite counter = new TileSprite(200);
							if (InGameHud.activeBattle.seconds > 0) {
								// The countdown digit blinks: it shows for 10 of every 16 counter
								// ticks. A value of 1 second draws frame 0.
								if (GameCanvas.frameCounter % 16 < 10) {
									counter.drawFrameSimple(InGameHud.activeBattle.seconds - 1, this.posX
											- 9, this.posY - 78, 0, g);
								}

								// Two effect sprites animate at different rates, one on each side
								// of the object, 37 pixels left and 26 pixels right of it.
								TileSprite effect = new TileSprite(199);
								effect.drawFrameSimple(GameCanvas.frameCounter / 3
										% effect.frameCount, this.posX - 37, this.posY - 63, 0,
										g);
								effect.drawFrameSimple((GameCanvas.frameCounter + 3) / 2
										% effect.frameCount, this.posX + 26, this.posY - 63, 0,
										g);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Log text is built but never printed
					(new StringBuffer("err paint objQuest:")).append(this.animFrame).append(":")
							.append(this.animState).append(":").toString();
				}

				// This sits after the try block, so the parent drawing still runs when the body
				// above throws.
				super.render(g);
			}
		}
	}

	public final void paintOverlay(ScaledGraphics g, int x, int y) {
		super.paintOverlay(g, x, y);
		findTemplate(this.npcId);
		StateTimer timer;
		// Draws the icon chosen by the template's level field after the parent overlay.
		if ((timer = QuestData.loadIcon(findTemplate(this.npcId).level)).sprite != null) {
			g.drawImage(timer.sprite, x, y, 36);
		}

	}

	/**
	 * Entering is treated like any action; afterwards the click flag for pointer 0 is cleared.
	 */
	public final void onEnter() {
		this.onAction(0);
		GameCanvas.pointerClickedState[0] = false;
	}

	/**
	 * actionId is ignored, and every action goes through onDestroy.
	 */
	public final void onAction(int actionId) {
		this.onDestroy();
	}

	/**
	 * Acts only when the current player is within distance 40 and neither side is locked. The cast
	 * bar length is questParam * 100 + 20, so questParam 3 gives 320. State 0 is then reported
	 * through onTimer.
	 */
	public final void onDestroy() {
		if (MapObject.distanceBetween(this.posX, this.posY, GameScreen2.currentMap.posX,
				GameScreen2.currentMap.posY) < 40 && !this.isLocked
				&& !GameScreen2.currentMap.isLocked) {
			findTemplate(this.npcId);
			GameScreen2.currentMap.setCastBar(true, findTemplate(this.npcId).questParam * 100 + 20,
					this);
			this.onTimer((byte) 0);
		}

	}

	/**
	 * Sends the pick request with the state and this object's id; state 1 also clears the screen
	 * focus.
	 */
	public final void onTimer(byte state) {
		super.onTimer((byte) state);
		ServerCommands.getInstance().sendPickObject(state, this.id);
		if (state == 1) {
			GameScreen2.setFocus((MapObject) null);
		}

	}

	static {
		catalog = new VectorList("MainMonster VecCatalogyObjQuest");
	}
}
