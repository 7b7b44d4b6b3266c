package unnamed;

public final class ObjQuest extends MapObject {
	public static VectorList catalog;

	private ObjQuest(int id, int mapId, byte mode, byte sub, String params, byte
			flag, String speechText, int initX, int initY) {
		super(mapId, (byte) 7, params, (byte) 0, (byte) 0, initX, initY, 3, 16);
		this.objId = id;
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
		this.hp = 100;
		this.hpMax = 100;
		this.mp = 100;
		this.mpMax = 100;
		this.level = 0;
		this.speed = 5;
		if (mode == 1) {
			this.setSpeech(speechText);
			this.delayTicks = 10;
		} else {
			this.height = 30;
			this.width = 30;
			this.animTable = NpcData.getAnimTable(ObjQuest.findTemplate(id).category);
			this.delayTicks = 0;
		}

		this.paintAlpha = 0;
		this.active = true;
	}

	private static QuestData findTemplate(int id) {
		for (int i = 0; i < catalog.size(); ++i) {
			QuestData data;
			if ((data = (QuestData) catalog.get(i)).questId == id) {
				return data;
			}
		}

		return null;
	}

	public static ObjQuest create(int mapId, int templateId, int x, int y) {
		QuestData data;
		if ((data = findTemplate(templateId)) == null) {
			// Log text is built but never printed
			(new StringBuffer("err: createObjquest null:")).append(templateId).toString();
			return null;
		} else {
			return new ObjQuest(data.questId, mapId, data.mode, data.category, data.title,
					(byte) 0, data.params, x, y);
		}
	}

	public final byte getObjectType() {
		return 5;
	}

	public final void update() {
		super.update();
		if (this.mode == 1) {
			this.updateLogic();
		} else if (this.mode == 2) {
			this.animFrame++;

			this.checkTerrain();
			this.setBounds(this.posX, this.posY, this.width, this.height);
			if (this.animState == 6) {
				this.updateWalk();
			}

			this.moveBy(this.velocityX, this.velocityY);
		}

		if (!chatLine.equals("") && GameCanvas.lastTickTime - nextChatTime > 0L) {
			this.nextChatTime = GameCanvas.lastTickTime
					+ (long) GameUtils.randomInRange(10000, 15000);
			if (this.speechBubble == null) {
				this.speech = this.chatLine;
			}
		}

	}

	public final void render(ScaledGraphics g) {
		if (this.mode == 1) {
			this.drawSpeech(g, this.paintAlpha);
		} else {
			if (this.mode == 2) {
				try {
					QuestData data;
					StateTimer timer = QuestData.loadIcon((data = findTemplate(this.objId)).targetId);
					int row;
					if ((row = this.animState) > this.animTable.length - 1) {
						row = 0;
						this.animFrame = 0;
					}

					if (this.animFrame > this.animTable[row].length - 1) {
						this.animFrame = 0;
					}

					if (data.targetCount < 2) {
						this.animFrame = 0;
					}

					if (timer.sprite != null) {
						if (this.width != GameImage.getScaledWidth(timer.sprite.image)) {
							this.width = GameImage.getScaledWidth(timer.sprite.image);
						}

						if (this.height != GameImage.getScaledHeight(timer.sprite.image)
								/ data.targetCount) {
							this.height = GameImage.getScaledHeight(timer.sprite.image)
									/ data.targetCount;
						}

						if (GameScreen2.isOnScreen(this.posX - this.width / 2, this.posY
								- this.height, this.width, this.height) || this.inViewFlag) {
							int frame = this.animTable[row][this.animFrame];
							if (this.subType == 6) {
								frame = GameCanvas.frameCounter / 4 % data.targetCount;
							}

							g.drawRegion(timer.sprite, 0, frame * this.height, this.width,
									this.height, this.facingDir == 2 ? 2
											: 0, this.posX + this.drawOffsetX, this.posY
											+ this.drawOffsetY, 33);
							this.paintOverlay(g, this.paintAlpha);
						}

						// Marker sprites while the active battle targets the current quest
						if (data.targetId == 1 && InGameHud.activeBattle != null
								&& GameCanvas.currentQuest.questId == InGameHud.activeBattle.targetQuestId) {
							TileSprite counter = new TileSprite(200);
							if (InGameHud.activeBattle.count > 0) {
								if (GameCanvas.frameCounter % 16 < 10) {
									counter.drawFrameSimple(InGameHud.activeBattle.count - 1, this.posX
											- 9, this.posY - 78, 0, g);
								}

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

				super.render(g);
			}
		}
	}

	public final void paintAt(ScaledGraphics g, int x, int y) {
		super.paintAt(g, x, y);
		findTemplate(this.objId);
		StateTimer timer;
		if ((timer = QuestData.loadIcon(findTemplate(this.objId).level)).sprite != null) {
			g.drawImage(timer.sprite, x, y, 36);
		}

	}

	public final void onEnter() {
		this.onAction(0);
		GameCanvas.pointerClickedState[0] = false;
	}

	public final void onAction(int actionId) {
		this.onDestroy();
	}

	public final void onDestroy() {
		if (MapObject.distance(this.posX, this.posY, GameScreen2.currentMap.posX,
				GameScreen2.currentMap.posY) < 40 && !this.occupied
				&& !GameScreen2.currentMap.occupied) {
			findTemplate(this.objId);
			GameScreen2.currentMap.startQuest(true, findTemplate(this.objId).flags * 100 + 20,
					this);
			this.changeState((byte) 0);
		}

	}

	public final void changeState(byte state) {
		super.changeState((byte) state);
		ServerCommands.getInstance().sendPickObject(state, this.id);
		if (state == 1) {
			GameScreen2.setFocus((MapObject) null);
		}

	}

	static {
		catalog = new VectorList("MainMonster VecCatalogyObjQuest");
	}
}
