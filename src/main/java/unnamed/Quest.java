/*
 * Holds one quest's data and runs its dialogue with an NPC, through buttons that call back into
 * this object. onSelect resets the dialogue. It then either opens the talk or sets the NPC's
 * pendingSpeech to boardKey. showNextLine lazily splits the talk text at ">" and shows one line
 * per call through popupMenu.openNotice. Each notice carries a Button whose action code comes back
 * to onPointerPress: code 0 shows the next line, and on the last line code 2 or 4 sends quest
 * command 3 or 5 to the server. lines and lineIndex are the shared cursor between these calls. The
 * class also lays out the log text and the height of its item grids.
 */
package unnamed;

import com.team.supertictactoe.GameMidlet;

public final class Quest extends WidgetRenderer {

    public short questId;

    public byte stateType;
    public byte questType;
    public byte stepMode;

    public int boardId;
    /**
     * In onSelect, a questType 2 quest also reacts when the selected id equals this value rather
     * than boardId.
     */
    public int minLevel = -32000;

    public short rewardId;

    public String title;
    public String description;
    public String textKeyA;
    public String textKeyB;
    public String boardKey;

    public String[] optionsA;
    public String[] optionsB;

    public String[] lines;

    // Created and discarded on construction.
    {
        new VectorList("vecTypeQuest");
    }

    public VectorList vecItem = new VectorList("vecItem");
    public VectorList vecMaybeItem = new VectorList("vecMaybeItem");

    public boolean active = true;

    /**
     * Index of the next entry of lines that showNextLine will show; it is reset to 0 by onSelect
     * and by action 3.
     */
    private int lineIndex = 0;

    public Quest(short questId) {
        this.questId = questId;
    }

    /**
     * Linear scan of Player.quests that returns the first quest whose short questId equals id, or
     * null when none matches.
     */
    public static Quest findById(int id) {
        for (int i = 0; i < Player.quests.size(); ++i) {
            Quest q = (Quest) Player.quests.get(i);
            if (q.questId == id) {
                return q;
            }
        }

        return null;
    }

    /**
     * stateType 0 gives 0, 2 gives 2, 3 or 4 give 3, and every other value, including 1 and
     * negatives, gives 1.
     */
    public final int resetTimer() {
        if (this.stateType == 0) {
            return 0;
        } else if (this.stateType == 2) {
            return 2;
        } else if (this.isBossState()) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * stateType 1 gives stepMode 5, 0 gives 1, and any other value gives 0.
     */
    public final void updateStepMode() {
        if (this.stateType == 1) {
            this.stepMode = 5;
        } else if (this.stateType == 0) {
            this.stepMode = 1;
        } else {
            this.stepMode = 0;
        }

    }

    public final boolean isBossState() {
        return this.stateType == 3 || this.stateType == 4;
    }

    /**
     * The action codes are those given to the Buttons built here: 0 for the next line, 2 for
     * accept, 4 for finish, and 3 to restart the talk from its first line. Actions 0 and 1 do
     * nothing unless popupMenu.scrollSteps is 0.
     */
    public final void onPointerPress(int action, int param) {
        switch (action) {
            case 0:
                if (GameCanvas.popupMenu.scrollSteps == 0) {
                    this.showNextLine();
                }
                break;
            case 1:
                if (GameCanvas.popupMenu.scrollSteps == 0) {
                    MapObject npcObj = this.currentBoard();
                    if (npcObj != null) {
                        npcObj.speechBubble = null;
                    }

                    GameScreen2.currentMap.speechBubble = null;

                    // Case 1 clears both speech bubbles, then activates a button with action 3:
                    // the accept label for questType 0 and the finish label for questType 2.
                    Button btn = null;
                    if (this.questType == 0) {
                        btn = new Button(Strings.acceptLabel, 3, this);
                    } else if (this.questType == 2) {
                        btn = new Button(Strings.finishLabel, 3, this);
                    }

                    // Key and click states are cleared before activate, so the press that led here
                    // is not handled a second time.
                    GameCanvas.clearKeyDownStates();
                    GameCanvas.pointerClickedState[0] = false;
                    GameCanvas.popupMenu.active = false;
                    btn.activate();
                }
                break;
            case 2:
                // Accept and finish share one sequence: dismiss the popup, show a waiting dialog,
                // send the quest command with questId, then close that dialog within the same
                // call.
                GameCanvas.popupMenu.dismiss();
                GameCanvas.showTextDialog(Strings.waitingText, false);
                ServerCommands.getInstance().sendQuest((byte) 3, this.questId);
                GameCanvas.closeDialog("MainQuest commandPointer 2");
                break;
            case 3:
                GameCanvas.closeDialog("MainQuest commandPointer 3");
                GameCanvas.popupMenu.dismiss();
                this.lineIndex = 0;
                this.showNextLine();
                break;
            case 4:
                GameCanvas.popupMenu.dismiss();
                GameCanvas.showTextDialog(Strings.waitingText, false);
                ServerCommands.getInstance().sendQuest((byte) 5, this.questId);
                GameCanvas.closeDialog("MainQuest commandPointer 4");
        }

    }

    /**
     * param is compared with boardId first. On a match, types 0 and 2 open the talk through action
     * 0, and type 1 only queues boardKey as the NPC's pendingSpeech. Otherwise a type 2 quest
     * whose minLevel equals param queues the same speech, but only while active.
     */
    public final void onSelect(int param) {
        this.lineIndex = 0;
        this.lines = null;   // showNextLine splits the talk anew: the quest log (logLines) keeps its own lines here
        MapObject npcObj = this.currentBoard();
        if (this.boardId == param) {
            if (this.questType == 2 || this.questType == 0) {
                this.onPointerPress(0, 0);
            } else if (this.questType == 1) {
                GameCanvas.popupMenu.dismiss();
                if (npcObj != null) {
                    npcObj.pendingSpeech = this.boardKey;
                }
            }
        } else if (this.questType == 2 && this.minLevel == param) {
            GameCanvas.popupMenu.dismiss();
            if (this.active && npcObj != null) {
                npcObj.pendingSpeech = this.boardKey;
            }
        }

    }

    /**
     * Active quests look for the NPC with kind 2 and use dialog type 2; inactive ones use kind 0
     * and type 0. When no NPC is found, nothing is shown and lineIndex does not advance.
     */
    private void showNextLine() {
        int dialogType = 2;
        MapObject npc = null;
        if (this.active) {
            npc = MapObject.findObject(this.boardId, (byte) 2);
        } else {
            npc = MapObject.findObject(this.boardId, (byte) 0);
            dialogType = 0;
        }

        if (npc != null) {
            // Finish-type quests (questType 2) talk from textKeyB and all others from textKeyA;
            // the split is cached until onSelect clears lines.
            if (this.lines == null) {
                if (this.questType == 2) {
                    this.lines = Font.splitLines(this.textKeyB, ">");
                } else {
                    this.lines = Font.splitLines(this.textKeyA, ">");
                }
            }

            if (this.lines != null) {
                // The first character is the speaker digit and is dropped from the shown text.
                String lineText = GameMidlet.substring(this.lines[this.lineIndex], 1, this.lines[this.lineIndex].length());
                // Lines starting with "0" are spoken by the player, others by the NPC.
                if (this.lines[this.lineIndex].trim().startsWith("0")) {
                    npc.speechBubble = null;
                    VectorList btnList = new VectorList("mainquest 1");
                    btnList.add(this.buildNextOption());
                    GameCanvas.popupMenu.openNotice(btnList, lineText, GameScreen2.currentMap.id, (byte) 0, true, 0);
                } else {
                    GameScreen2.currentMap.speechBubble = null;
                    VectorList btnList = new VectorList("mainquest 2");
                    btnList.add(this.buildNextOption());
                    GameCanvas.popupMenu.openNotice(btnList, lineText, npc.id, (byte) dialogType, true, 0);
                }

                // This runs after buildNextOption has read the old index. With three lines,
                // indices 0 and 1 get Next and index 2 gets accept or finish, so action 0 never
                // reads past the last line.
                ++this.lineIndex;
            }
        }
    }

    // the quest log's lines (QuestScreen): each line of the text without its speaker digit, wrapped to the log's box
    public final String[] logLines() {
        // Unlike showNextLine, this reads description and drops only one leading digit per trimmed
        // line. Lines "0Hi" and "1Go" become "Hi\nGo" before wrapping; empty lines are kept as
        // empty rows.
        StringBuffer text = new StringBuffer();
        String[] talk = Font.splitLines(this.description, ">");
        for (int i = 0; i < talk.length; ++i) {
            String line = talk[i].trim();
            text.append(i > 0 ? "\n" : "").append(line.length() > 0 && Character.isDigit(line.charAt(0)) ? line.substring(1) : line);
        }
        return getFont(0, 0).wrap(text.toString(), ListMenu.innerWidth - 4);
    }

    /**
     * Next (action 0) is offered while more lines remain; on the last line questType 2 gets finish
     * (action 4) and every other type gets accept (action 2).
     */
    private Button buildNextOption() {
        Button btn = null;
        if (this.lineIndex < this.lines.length - 1) {
            btn = new Button(Strings.nextLabel + " >>", 0, this);
        } else if (this.questType == 2) {
            btn = new Button(Strings.finishLabel + " >>", 4, this);
        } else {
            btn = new Button(Strings.acceptLabel + " >>", 2, this);
        }

        return btn;
    }

    /**
     * Uses the same kind-2 or kind-0 lookup as showNextLine, so both find the same NPC for a given
     * active state.
     */
    private MapObject currentBoard() {
        MapObject npc = null;
        if (this.active) {
            npc = MapObject.findObject(this.boardId, (byte) 2);
        } else {
            npc = MapObject.findObject(this.boardId, (byte) 0);
        }

        return npc;
    }

    /**
     * Lays items out as a grid of sprites[4]-sized cells plus a 5-pixel gap, with at least one
     * column and rows rounded up. With width 100 and a sprite width of 15, cols is 5, so 7 items
     * take 2 rows, or 2 * (sprite height + 5). An empty list adds nothing.
     */
    public final int calcListHeight(int width, boolean includeHeader) {
        int height = 0;
        if (this.vecItem.size() > 0) {
            int cols = width / (sprites[4].getScaledWidth() + 5);
            if (cols <= 0) {
                cols = 1;
            }

            int rows = this.vecItem.size() / cols + (this.vecItem.size() % cols > 0 ? 1 : 0);
            if (rows <= 0) {
                rows = 1;
            }

            height += rows * (sprites[4].getScaledHeight() + 5);
        }

        if (includeHeader) {
            int extra = 0;
            if (this.vecMaybeItem.size() > 0) {
                int cols = width / (sprites[4].getScaledWidth() + 5);
                if (cols <= 0) {
                    cols = 1;
                }

                int rows = this.vecMaybeItem.size() / cols + (this.vecMaybeItem.size() % cols > 0 ? 1 : 0);
                if (rows <= 0) {
                    rows = 1;
                }

                // The second grid also adds one text line of lineHeight + 5, but only when
                // vecMaybeItem is not empty.
                extra = rows * (sprites[4].getScaledHeight() + 5) + (GameCanvas.lineHeight + 5);
            }

            height += extra;
        }

        return height;
    }
}
