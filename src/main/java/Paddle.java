/*
 * Models the chasing figure at the left edge. GameScreen.slidePaddle moves it vertically through
 * shift, and drawFrame draws it on each paint with a small horizontal jitter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Paddle {

    private final GameScreen screen;
    int posX;
    int posY;
    public  Image image;
    private int frame;

    void shift(int direction){
        // Moves three pixels per step, clamped to rows 0 through 100.
        posY += (3*direction);
        if (posY<0) posY = 0;
        if (posY>128-28) posY = 128-28;
    }

    void drawFrame(Graphics g) {
        frame++;
        // frame cycles 1 to 6, then 0. On frames 0 to 2 the sheet is drawn at posX; otherwise it
        // is drawn 1 px to the left.
        if (frame > 6) frame = 0;
        if(frame!=0 && frame!=1 && frame!=2) {
            g.setClip(0, 0, 128, 128);
            g.clipRect(posX - 1, posY-4 , 47, 49);
            g.drawImage(image, posX - 1, posY-4, Graphics.TOP | Graphics.LEFT);
        }else{
            g.setClip(0, 0, 128, 128);
            g.clipRect(posX , posY-4 , 47, 49);
            g.drawImage(image, posX, posY-4, Graphics.TOP | Graphics.LEFT);
        }


    }

    Paddle(GameScreen screen,Image img) {
        this.screen = screen;
        // posX is never changed afterwards, and GameScreen.isPlayerNearPaddle measures the
        // player's distance from it.
        posX = 0-1;
        posY = 64-4;
        this.image=img;
        frame = 0;
    }
}
