/*
 * Holds one scrolling obstacle, whose type selects which sheet is drawn and how it is clipped.
 * GameScreen creates it at the right edge and shifts it left by speed each tick through moveLeft.
 * It also reads posX, posY, type and hit in its collision test.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Obstacle {

    private final GameScreen screen;
    int posX;
    int posY;
    private int speed;
    private Image pillarImage;
    private Image crateImage;
    private Image swingImage;
    int type;  // 1、2 石柱，3 箱子，4 乱摆的块
    /**
     * Set by checkCollisions so that an obstacle affects the player only once. Nothing shown
     * clears it.
     */
    boolean hit;

    void moveLeft() {
        posX -= speed;
    }

    int currentX() { return posX; }

    void draw(Graphics g) {

        switch(type){
            case 1://从下方立起
                g.setClip(0, 0, 128, 128);
                // A rising pillar is clipped 9 px wide down to row 110, so its visible height is
                // 110 - posY; for example, posY 30 gives 80 px.
                g.clipRect(posX, posY , 9, 110-posY);
                g.drawImage(pillarImage, posX, posY, Graphics.TOP | Graphics.LEFT);  //石柱
                break;
            case 2://从上方垂下
                g.setClip(0, 0, 128, 128);
                // A hanging pillar is drawn from row 14 with height posY, so it ends at row 14 +
                // posY.
                g.clipRect(posX, 14 , 9, posY);
                g.drawImage(pillarImage, posX, 14, Graphics.TOP | Graphics.LEFT);  //石柱

                break;
            case 3://箱子
                g.setClip(0, 0, 128, 128);
                g.clipRect(posX , posY , 34,37);
                g.drawImage(crateImage, posX, posY, Graphics.TOP | Graphics.LEFT); //箱子
                break;
            case 4://乱摆的块
                g.setClip(0, 0, 128, 128);
                g.clipRect(posX, posY , 62, 44);
                g.drawImage(swingImage, posX, posY, Graphics.TOP | Graphics.LEFT); //乱摆的块
                break;
            default:
                break;
        }
    }

    Obstacle(GameScreen screen,Image pillar,Image crate,Image swing,int x, int y, int speed,int type) {
        this.screen = screen;
        posX = x;
        posY = y;
        this.pillarImage=pillar;
        this.crateImage=crate;
        this.swingImage=swing;
        this.speed = speed;
        this.type = type;
    }

    void setHit(boolean hit) {
        this.hit = hit;
    }
}
