/*
 * Runs a scrollable settings dialog of six rows: rows 0, 3, 4 and 5 are on/off toggles, and rows 1
 * and 2 are percent fields kept between 10 and 99. Key input moves pendingCount, the selected row,
 * and gives focus to the matching field, while taps on a row's box call toggleOption. Values live
 * in static fields and are read back from the text fields on each update. They are written as a
 * six-byte MAIN_CONFIG record when a button with action 1 is pressed, and loadSettings reads the
 * same layout back.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class SettingsScreen extends MsgDialog {

  private int optionCount = 6;

  private boolean musicStarted = false;

  private static boolean musicEnabled = true;

  /**
   * Both percents are stored as signed bytes; applyValues limits them to 10 to 99.
   */
  public static byte firstPercent = 70;

  public static byte secondPercent = 40;

  private Button subPanel;

  private TextEditor firstPercentField;

  private TextEditor secondPercentField;

  private int[][] itemRows = new int[0][];

  /**
   * Per-row snapshot used by render: 0 or 1 for toggles, and the raw percent for rows 1 and 2,
   * whose values of 10 or more suppress the checkbox.
   */
  private int[] optionStates = new int[6];

  public final void resetTimer() {
    font = Font.defaultFont;
    reset();
    menuItems = new VectorList();
    Button backButton = new Button(Strings.arrowBack, 1, this);
    menuItems.add(backButton);

    width = 120;
    height = 130;

    left = Config.halfWidth - width / 2;
    top = Config.halfHeight - height / 2 - 5;

    int colX = left + width - 12;
    int startY = top + 2;
    // Row positions as {checkbox x, row y}; the y offsets from startY are 15, 35, 59, 93, 108 and
    // 138, and both render and updatePanels index rows by pendingCount.
    this.itemRows =
      new int[][]{{colX, startY + 15}, {colX, startY + 30 + 5}, {colX, startY + 50 + 5 + 4}, {colX, startY + 85 + 8}, {colX, startY + 100 + 8}, {colX, startY + 130 + 8}};

    closeButton2 = new Button(Strings.closeBtn, 1, this);
    int cursorX = left + width - ListMenu.cursor.frameWidth;
    int cursorY = top - ListMenu.cursor.frameHeight - 1 - 5;

    // Without pointer input and with no network ready, close and a second text button sit along
    // the bottom edge; otherwise a single icon button sits above the dialog's right corner.
    if (!GameCanvas.hasPointerEvents && !GameCanvas.isNetworkReady()) {
      closeButton2.setTextButton(Config.screenWidth - Button.defaultWidth - 1, Config.screenHeight - Button.defaultHeight - 1, Button.defaultWidth, Button.defaultHeight, Strings.closeBtn);
      subPanel = new Button(Strings.closeBtn, 1, this);
      subPanel
        .setTextButton(
          Config.halfWidth - Button.defaultWidth / 2, Config.screenHeight - Button.defaultHeight - 1, Button.defaultWidth, Button.defaultHeight, Strings.chapDone);
    } else {
      closeButton2.setIconLabel(cursorX, cursorY, Strings.closeBtn, ListMenu.cursor, 2, 0);
    }

    // Content is 160 high against a 130-high view, so the pane scrolls over 30.
    int scrollHeight = 160 - height;
    scrollBar = new ScrollPane(left + 10, top, width - 20, height, 0, 0, scrollHeight, true);
    // Clamps whatever loadSettings stored before the fields below are filled with it.
    applyValues(false);
    int percentX = left + width - 30;

    firstPercentField = new TextEditor("", percentX, this.itemRows[1][1] - 3, 30);
    firstPercentField.setInputMode(1);
    firstPercentField.setText(new StringBuffer(String.valueOf(firstPercent)).toString());
    firstPercentField.setAlignment(2);

    secondPercentField = new TextEditor("", percentX, this.itemRows[2][1] - 3, 30);
    secondPercentField.setInputMode(1);
    secondPercentField.setText(new StringBuffer(String.valueOf(secondPercent)).toString());
    secondPercentField.setAlignment(2);

    pendingCount = 0;

    optionStates =
      new int[]{GameScreen2.loaded ? 1: 0, firstPercent, secondPercent, Settings.sfxEnabled ? 1: 0, Settings.vibrateEnabled ? 1: 0, SettingsScreen.musicEnabled ? 1: 0};
  }

  public final void onStep(int key) {
    // Only the focused percent field sees the key, and it sees it before the base dialog does.
    if (firstPercentField.isFocused()) {
      firstPercentField.handleKey(key);
    } else if (secondPercentField.isFocused()) {
      secondPercentField.handleKey(key);
    }
    super.onStep(key);
  }

  public final void processInput() {
    if (this.optionCount > 0) {
      int moved = 0;
      if (GameCanvas.isDirectionPressed(1)) {
        pendingCount--;
        GameCanvas.clearDirectionKey(1);
        moved = 1;
      } else if (GameCanvas.isDirectionPressed(3)) {
        pendingCount++;
        GameCanvas.clearDirectionKey(3);
        moved = 1;
      }
      pendingCount = WidgetRenderer.clamp(pendingCount, this.optionCount - 1, false);
      if (moved != 0) {
        scrollBar.setPosition(this.itemRows[pendingCount][1] - height);
      }
      // In key mode, leaving rows 1 and 2 drops field focus, and rows 1 and 2 each take focus for
      // their own field alone.
      if (!GameCanvas.hasPointerEvents && pendingCount != 1 && pendingCount != 2) {
        firstPercentField.setFocused(false);
        secondPercentField.setFocused(false);
      }
      if (pendingCount == 1) {
        if (!firstPercentField.isFocused()) {
          firstPercentField.setFocused(true);
          secondPercentField.setFocused(false);
        }
      } else if (pendingCount == 2) {
        if (!secondPercentField.isFocused()) {
          firstPercentField.setFocused(false);
          secondPercentField.setFocused(true);
        }
      }
      // Runs on every update, so typed text takes effect at once; text that parseByte rejects,
      // such as an empty field or 150, resets both percents to 70 and 40.
      applyValues(true);
      if (GameCanvas.isSelectPressed()) {
        toggleOption();
        GameCanvas.clearSelectKey();
        GameCanvas.clearMenuKey();
      }
      if (closeButton2 != null && GameCanvas.keyDownState[13]) {
        closeButton2.activate();
        GameCanvas.clearKeyDown(13);
      }
    }
  }

  public static void loadSettings() {
    try {
      byte[] data;
      // With no stored record the defaults stay; a shorter record throws inside the try after the
      // earlier bytes have been applied. Values are clamped later, by applyValues.
      if ((data = GameUtils.loadBytes("MAIN_CONFIG")) == null) return;
      GameScreen2.loaded = data[0] == 1;
      firstPercent = data[1];
      secondPercent = data[2];
      Settings.sfxEnabled = data[3] == 1;
      Settings.vibrateEnabled = data[4] == 1;
      musicEnabled = data[5] == 1;
      if (GameScreen2.currentMap == null) return;
      GameScreen2.currentMap.musicEnabled = musicEnabled;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void onPointerPress(int action, int arg) {
    switch (action) {
      // Action 1 is the one the back, close and second text buttons are all built with, so each of
      // them saves and closes.
      case 1:
        {
          applyValues(true);
          byte[] data;
          (data = new byte[6])[0] = (byte) (GameScreen2.loaded ? 1: 0);
          data[1] = firstPercent;
          data[2] = secondPercent;
          data[3] = (byte) (Settings.sfxEnabled ? 1: 0);
          data[4] = (byte) (Settings.vibrateEnabled ? 1: 0);
          data[5] = (byte) (musicEnabled ? 1: 0);
          GameUtils.saveBytes("MAIN_CONFIG", data);
          syncAudio();
          MsgDialog.clearCurrent();
          break;
        }
    }
  }

  private void syncAudio() {
    // Turning sound effects off clears musicStarted, so TileMap.sleepBriefly runs once more the
    // next time this is called with them on.
    if (!Settings.sfxEnabled) {
      this.musicStarted = false;
      return;
    }
    if (!this.musicStarted) {
      TileMap.sleepBriefly();
      this.musicStarted = true;
    }
  }

  private  void toggleOption() {
    // Rows 1 and 2 change nothing here; their values come from the fields.
    if (pendingCount == 0) {
      GameScreen2.loaded = !GameScreen2.loaded;
    } else if (pendingCount == 3) {
      Settings.sfxEnabled = !Settings.sfxEnabled;
    } else if (pendingCount == 4) {
      Settings.vibrateEnabled = !Settings.vibrateEnabled;
    } else if (pendingCount == 5) {
      musicEnabled = !musicEnabled;
      if (GameScreen2.currentMap != null) {
        GameScreen2.currentMap.musicEnabled = musicEnabled;
      }
    }
    // Rebuilt after each toggle so render shows the new checkbox states.
    optionStates =
      new int[]{GameScreen2.loaded ? 1: 0, firstPercent, secondPercent, Settings.sfxEnabled ? 1: 0, Settings.vibrateEnabled ? 1: 0, musicEnabled ? 1: 0};
    syncAudio();
  }

  private void applyValues(boolean fromFields) {
    try {
      if (fromFields) {
        firstPercent = Byte.parseByte(firstPercentField.getText());
        secondPercent = Byte.parseByte(secondPercentField.getText());
      }
      if (firstPercent < 10) firstPercent = 10;
      if (firstPercent > 99) firstPercent = 99;
      if (secondPercent < 10) secondPercent = 10;
      if (secondPercent > 99) secondPercent = 99;
    } catch (Exception ex) {
      firstPercent = 70;
      secondPercent = 40;
    }

    // Field text is rewritten only when values did not come from the fields, so a typed 5 keeps
    // showing 5 while the stored value is 10.
    if (!fromFields) {
      if (firstPercentField != null) {
        firstPercentField.setText(new StringBuffer(String.valueOf(firstPercent)).toString());
      }
      if (secondPercentField != null) {
        secondPercentField.setText(new StringBuffer(String.valueOf(secondPercent)).toString());
      }
    }
  }

  public final void update() {
    super.update();
    scrollBar.stepPhysics();
    processInput();
    firstPercentField.update();
    secondPercentField.update();
  }

  public final void render(ScaledGraphics g) {
    WidgetRenderer.drawScrollFrame(g, left, top, width, height, (byte) 0, 6, 19, true);
    WidgetRenderer.drawTitledBar(g, left, top - 5, width, Strings.bmpSettings, 0);
    if (!GameCanvas.hasPointerEvents && !GameCanvas.isNetworkReady()) {
      closeButton2.paint(g, closeButton2.posX, closeButton2.posY);
      subPanel.paint(g, subPanel.posX, subPanel.posY);
    } else {
      closeButton2.drawIconState(g, closeButton2.posX, closeButton2.posY, 1);
    }
    g.setClip(left, top, width, height);
    // Rows are drawn shifted up by the scroll position inside the clip, which is why updatePanels
    // subtracts curPos when hit-testing.
    g.translate(0, -scrollBar.curPos);
    // In key mode a 15-high bar marks the selected row.
    if (!GameCanvas.hasPointerEvents && !GameCanvas.isNetworkReady()) {
      g.setColor(-8948105);
      g.fillRect(left, this.itemRows[pendingCount][1], width, 15);
    }
    Font.fontBold.drawShadowText(g, Strings.bmpMusicLabel, left + width / 2, this.itemRows[0][1] - 13, 2);
    Font.fontBold.drawShadowText(g, Strings.bmpSoundLabel, left + width / 2, this.itemRows[3][1] - 13, 2);
    Font.fontBold.drawShadowText(g, Strings.bmpVibrateLabel, left + width / 2, this.itemRows[5][1] - 13, 2);
    for (int index = 0; index < this.itemRows.length; index++) {
      Font.fontShadow.drawShadowText(g, Strings.optionIcons[index], left + 2, this.itemRows[index][1], 0);
      // rows holding an on/off state (0 or 1) get a checkbox
      if (this.optionStates[index] < 2) {
        g.setColor(-5281755);
        g.fillRect(this.itemRows[index][0], this.itemRows[index][1] + 3, 10, 10);
        if (this.optionStates[index] == 1) {
          g.setColor(-2436002);
          g.fillRect(this.itemRows[index][0] + 2, this.itemRows[index][1] + 5, 6, 6);
        }
      }
    }
    if (firstPercentField != null) {
      firstPercentField.render(g, true);
      Font.fontNormal.drawShadowText(g, "%", firstPercentField.x + firstPercentField.width - 15, firstPercentField.y + 5, 0);
    }
    if (secondPercentField != null) {
      secondPercentField.render(g, true);
      Font.fontNormal.drawShadowText(g, "%", secondPercentField.x + secondPercentField.width - 15, secondPercentField.y + 5, 0);
    }
    GameCanvas.resetGraphics(g);
  }

  public final void updatePanels() {
    closeButton2.update();
    scrollBar.updateTouch();
    for (int index = 0; index < this.itemRows.length; index++) {
      // Clearing the press stops later rows from toggling on the same tap; tapping row 1 or 2 only
      // selects it, and processInput then focuses its field.
      if (GameCanvas.isPointerIn(this.itemRows[index][0], this.itemRows[index][1] - scrollBar.curPos, 10, 10, 0) && GameCanvas.pointerPressedState[0]) {
        pendingCount = index;
        toggleOption();
        GameCanvas.pointerPressedState[0] = false;
      }
    }
    firstPercentField.update();
    secondPercentField.update();
    super.updatePanels();
  }
}
