import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
    private runner game;

    public HelpForm(runner game) {
        super("帮助");
        this.game = game;

        append("方向键上下控制逃犯左右移动，方向键右控制逃犯跳。\n星河工作室制作，蓝海传媒代理发行。\nEMail:\nsupport@studio.example\n客服电话：\n01000000000\n13800000000");

        addCommand(new Command("返回", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        // Every command calls navigate(-1), which falls to the default case and runs showMenu
        // with a new MenuCanvas.
        game.navigate(-1);
    }
}
