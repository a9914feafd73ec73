/*
 * Holds the runner's position and animation. GameScreen moves it with shiftY and by changing posX
 * directly, and on a collision it sets state and calls resetFrame. draw advances frame once per
 * paint, so animation speed follows paint calls rather than timer ticks. Sheet frames are chosen
 * by drawing the image shifted left under a fixed clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state 0 is idle, 1 is the jump started by RIGHT, 2 is a pillar hit, 3 is a crate hit and 4 is
 * a kick. Each animation returns to state 0 on its own.
 */
public class Player {

    private final GameScreen screen;
    int posX;
    int posY;
    int state;
    private int frame;
    private int lastState;
    public Image idleImage;
    public Image jumpImage;
    public Image kickImage;
    public Image spinImage;
    public Image strikeImage;

    void setLastState(int lastState) {
        this.lastState = lastState;
    }

    void resetFrame() {
        frame = 0;
    }

    /**
     * Moves six pixels per step, kept between rows 12 and 90.
     */
    void shiftY(int direction) {
        posY += 6*direction;
        if (posY<12 ) posY = 12;

        if (posY>128-38) posY = 128-38;
    }

    void draw(Graphics g) {
        switch (state) {
            case 1:  // jump
                frame++;
                // Frame 1 shows the first 35 px column, frames 2 to 5 the second and frame 6 the
                // third. Frame 7 ends the jump.
                if (frame==1) {
                    g.setClip(0, 0, 128, 128);
                    g.clipRect(posX,posY,35,27);
                    g.drawImage(jumpImage, posX, posY, Graphics.TOP | Graphics.LEFT);
                } else if (frame>1 && frame<=5){
                    g.setClip(0, 0, 128, 128);
                    g.clipRect(posX,posY,35,27);
                    g.drawImage(jumpImage, posX-35, posY, Graphics.TOP | Graphics.LEFT);
                } else if( frame==6) {
                    g.setClip(0, 0, 128, 128);
                    g.clipRect(posX,posY,35,27);
                    g.drawImage(jumpImage, posX-70, posY, Graphics.TOP | Graphics.LEFT);
                }else{
                    // Switching to idle here lets the idle block below draw in the same call, so
                    // the player is not left undrawn for a frame.
                    state = 0;
                    frame = 0;
                }
                break;
            case 2:  // HIT
                frame++;
                if (frame<=3) {
                    g.setClip(0, 0, 128, 128);
                    g.clipRect(posX,posY,28,23);
                    g.drawImage(strikeImage, posX, posY, Graphics.TOP | Graphics.LEFT); }
                else { state = 0; frame = 0; }
                break;
            case 3:  // crate hit
                frame++;
                // (frame - 1) % 4 picks columns 0, 1, 2, 3 and then 0 again for frames 1 to 5,
                // each column 29 px wide.
                if (frame<=5) { g.setClip(0, 0, 128, 128); g.clipRect(posX,posY,29,28); g.drawImage(spinImage, posX-( 29*((frame-1)%4)), posY, Graphics.TOP | Graphics.LEFT); }
                else { state = 0; frame = 0; }
                break;
            case 4://踢
                frame++;
                if (frame<=4) {
                    g.setClip(0, 0, 128, 128);
                    g.clipRect(posX,posY,35,17);
                    g.drawImage(kickImage, posX, posY, Graphics.TOP | Graphics.LEFT); }
                else { state = 0; frame = 0; }
                break;
        }
        // Idle alternates between the second and the first 31 px column as frame goes 1, 0, 1, and
        // so on.
        if (state==0) {
            frame++;
            if (frame>=2) frame = 0;
            g.setClip(0, 0, 128, 128);
            g.clipRect(posX,posY,31,23);
            g.drawImage(idleImage, posX-(31*frame), posY, Graphics.TOP | Graphics.LEFT);

        }
    }

    Player(GameScreen screen,Image idle,Image jump,Image kick,Image spin,Image strike) {
        this.screen = screen;
        // Starts at x 46. With the paddle at x -1, the run fails once net pushbacks bring x down
        // to 22.
        posX =45+1;
        posY = 45+15;
        this.idleImage=idle;
        this.jumpImage=jump;
        this.kickImage=kick;
        this.spinImage=spin;
        this.strikeImage=strike;
        state = 0;
        lastState = 0;
        frame = 0;
    }
}
