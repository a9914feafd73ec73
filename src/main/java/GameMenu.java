/*
 * Presents an implicit options list whose choices are routed to the shared runner object, with the
 * meaning of each index depending on the runner's paused flag. Normally the list holds sound,
 * vibration and quit. addResumeItems sets paused and inserts continue and restart at the top, so
 * every original item shifts down by two. The back command resumes the game when paused and shows
 * the main menu otherwise.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class GameMenu extends List implements CommandListener {

    private Command selectCommand;
    private Command backCommand;
    /**
     * Shared with the rest of the game; its paused field is read here to map indices and is set by
     * addResumeItems.
     */
    private runner game = null;

    public GameMenu(runner game) {
        // IMPLICIT means choosing an item fires List.SELECT_COMMAND, which is why commandAction
        // accepts it alongside selectCommand.
        super("选项", List.IMPLICIT);
        this.game = game;
        append("声音设置", null);
        append("振动设置", null);
        append("退出游戏", null);
        setCommandListener(this);
        selectCommand = new Command("选择", Command.OK, 1);
        backCommand = new Command("返回", Command.EXIT, 1);
        addCommand(selectCommand);
        addCommand(backCommand);
    }

    public void commandAction(Command c, Displayable s) {
        if ((c == selectCommand || c == List.SELECT_COMMAND) && s == this) {
            // while paused, two extra items sit at the top of the list
            switch (getSelectedIndex()) {
                // Index 0 is "continue" in the paused five-item list and the sound entry in the
                // normal three-item list.
                case 0:
                    if (game.paused) {
                        game.resumeGame();
                    } else {
                        game.showSoundSettings();
                    }
                    break;
                case 1:
                    if (game.paused) {
                        game.startLevel();
                    } else {
                        game.showVibrateSettings();
                    }
                    break;
                // Quit sits at index 2 normally and at index 4 when paused, and both paths call
                // navigate(3).
                case 2:
                    if (game.paused) {
                        game.showSoundSettings();
                    } else {
                        game.navigate(3);
                    }
                    break;
                // Indices 3 and 4 exist only in the paused list, so unpaused they cannot be
                // selected.
                case 3:
                    if (game.paused) {
                        game.showVibrateSettings();
                    }
                    break;
                case 4:
                    if (game.paused) {
                        game.navigate(3);
                    }
                    break;
            }
        }
        if (c == backCommand && s == this) {
            if (game.paused) {
                game.resumeGame();
            } else {
                game.showMenu();
            }
        }
    }

    /**
     * Inserting restart then continue at index 0 leaves continue first and restart second; the
     * paused guard keeps repeated calls from adding duplicates.
     */
    public void addResumeItems() {
        if (!game.paused) {
            insert(0, "重新开始", null);
            insert(0, "继续游戏", null);
            game.paused = true;
        }
    }
}
