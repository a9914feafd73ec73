/*
 * Shows runner's shared soundOn flag as the only item of an implicit List and lets the user flip
 * it. Selecting the item inverts the flag and rewrites the label to match. The back command hands
 * control to runner.showGameMenu.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SoundSettingsMenu extends List implements CommandListener {
    private runner game = null;
    private Command selectCommand; //选择命令
    private Command backCommand;   //返回命令

    public SoundSettingsMenu(runner game) {
        super("声音",Choice.IMPLICIT);  //创建一个List菜单
        this.game = game;               //菜单项 1
        if(this.game.soundOn){
            this.insert(0,"声音设置: 开", null);
        }else {
            this.insert(0,"声音设置: 关", null);
        }

        this.setCommandListener(this); //监听器
        selectCommand = new Command("选择", Command.OK, 0);
        backCommand = new Command("返回", Command.EXIT, 1);
        this.addCommand(selectCommand);
        this.addCommand(backCommand);
    }

    public void commandAction(Command com, Displayable dis) {
        // The list always holds exactly one item, so the selected index is 0. The label text, not
        // game.soundOn, decides which branch runs, which is why the label must stay in step with
        // the flag.
        String actionStr = this.getString(this.getSelectedIndex());
        // select command
        if ((com == selectCommand || com == List.SELECT_COMMAND) && dis == this) {
            if (actionStr.equals("声音设置: 开")) {
                game.soundOn = false;
                // Deleting before inserting keeps the list at one item. For example, selecting
                // "声音设置: 开" sets soundOn to false and leaves only "声音设置: 关" at index 0.
                this.delete(0);
                this.insert(0, "声音设置: 关", null);
            } else if (actionStr.equals("声音设置: 关")) {
                game.soundOn = true;
                this.delete(0);
                this.insert(0,"声音设置: 开", null);
            }
        }
        // back command
        if ((com == backCommand) && dis == this) {
            game.showGameMenu();
        }
    }
}
