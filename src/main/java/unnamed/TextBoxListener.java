/*
 * Handles the commands of the native TextBox used to edit a TextEditor, then always puts the game
 * canvas back on the display in full-screen mode.
 */
package unnamed;

import com.team.supertictactoe.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextBoxListener implements CommandListener {
    private TextEditor owner;
    private final TextBox textBox;

    TextBoxListener(TextEditor owner, TextBox textBox) {
        this.owner = owner;
        this.textBox = textBox;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Clears both flags for every command, before the label is checked.
        TextEditor.active = false;
        owner.submitted = false;
        // Commands are told apart only by label text. On OK the typed string is copied back, the
        // editor is reattached to an open chat, and the battle screen's first page is activated
        // when its menu window holds text.
        if (command.getLabel().equals("OK")) {
            owner.setText(this.textBox.getString());
            if (ChatScreen.open) {
                TextEditor.attach(owner, ChatScreen.getInstance());
            }
            if (GameCanvas.currentScreen == GameCanvas.battleScreen && BattleScene.menuWindow.getText().length() > 0) {
                GameCanvas.battleScreen.pageOne.activate();
            }
        }
        // Cancel closes an open chat and switches the battle screen to its second page.
        if (command.getLabel().equals("Cancel")) {
            if (ChatScreen.open) {
                ChatScreen.open = false;
            }
            if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
                GameCanvas.battleScreen.pageTwo.activate();
            }
        }
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
    }
}
