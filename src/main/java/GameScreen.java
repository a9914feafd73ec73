/*
 * Runs a 128x128 side-scrolling game on a full-screen canvas. restart builds a fresh Player and
 * Paddle, clears the obstacle slots and schedules a GameTimerTask every 100 ms. On the timer
 * thread, that task calls steerPlayer, slidePaddle, trySpawnObstacle, moveObstacles and
 * checkCollisions, then repaint. paint draws the scene into an off-screen buffer and ends the run,
 * cancelling the timer and setting resultShown, when the player falls back near the paddle or
 * distance reaches 1500. The key handlers set the held-direction flags that the timer thread
 * reads, and the sprite-sheet fields must be assigned before restart, which hands them to the new
 * Player and Paddle.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends  FullCanvas {

    private final int BLACK          = 0x000000;
    private final int WHITE          = 0xFFFFFF;
    private final int RED            = 0xFF0000;
    private final int GREEN          = 0x00FF00;
    private final int BLUE           = 0x0000FF;
    private final int GRAY           = 0x888888;
    private final int LIGHT_GRAY     = 0xCCCCCC;
    private final int YELLOW         = 0xFFFF00;
    private final int MAGENTA        = 0xFF00FF;
    private final int CYAN           = 0x00FFFF;
    /**
     * Size of the off-screen buffer and the bounds for clipping and obstacle spawning. Player,
     * Paddle and Obstacle hard-code 128 themselves, so changing these alone does not move their
     * limits.
     */
    private final int WIDTH          = 128;
    private final int HEIGHT         = 128;
    private Image buffer;
    private Font smallFont;
    private Font largeFont;
    private Graphics bufferGraphics;
    private Random random;
    private runner midlet;

    private static Sound spareSound1=null;
    private static Sound spareSound2=null;
    /**
     * hitSound and throwSound are rebuilt by loadSounds on every restart. playingSound holds the
     * sound last started, so stopSound can cut it before another plays. All are static, so every
     * GameScreen instance shares them.
     */
    private static Sound hitSound=null;
    private static Sound throwSound=null;
    private static Sound playingSound=null;

    /**
     * Fixed number of obstacle slots. A null slot is free, and trySpawnObstacle fills the first
     * free one.
     */
    private final int MAX_OBSTACLES = 5;
    /**
     * Obstacles move this many pixels per timer tick, while the background moves this many per
     * paint call, so the two move at different rates when paint calls do not match ticks one to
     * one.
     */
    private final int SCROLL_SPEED = 7;

    /**
     * Loaded on demand by drawBackground. drawFail and drawSuccess set it to null, so the next
     * background draw reloads it.
     */
    public Image bgImage;
    public Image charStandSheet;
    public Image charJumpSheet;
    public Image charKickSheet;
    public Image charSpinSheet;
    public Image charStrikeSheet;
    public Image padSheet;

    public Image crateSheet;

    public Image pillarSheet;
    public Image swingSheet;
    public Image successImage=null;
    public Image failImage=null;

    /**
     * Null whenever no timer runs: pause, stopTimer and cancelTimer each cancel it and set it
     * null. A cancelled Timer cannot be rescheduled, so restart and resume create a new one.
     */
    private  Timer gameTimer;
    Player player;  // 玩家
    Paddle paddle;  // 小男孩
    Obstacle[] obstacles; // 石板和箱子障碍物

    /**
     * leftHeld and rightHeld are written by the key handlers on the UI thread and read by
     * steerPlayer on the timer thread. paused gates resume, and resultShown switches the digit
     * keys to the result actions.
     */
    private boolean leftHeld, rightHeld, paused, resultShown;

    /**
     * Horizontal background shift, advanced by SCROLL_SPEED on every paint and wrapped to 0 once
     * it reaches 200 or more.
     */
    private int scrollOffset ;
    /**
     * Incremented once per timer tick, so the 1500 goal takes about 150 seconds of unpaused play
     * at the 100 ms period.
     */
    int distance;

    /**
     * Constructor
     */
    public  GameScreen(runner midlet) {
        successImage=null;
        failImage=null;
        this.midlet = midlet;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        random = new Random();
        obstacles = new Obstacle[MAX_OBSTACLES];
        // The buffer is always 128x128, and paint copies it to the canvas's top-left corner
        // whatever the canvas size.
        buffer =  Image.createImage(WIDTH, HEIGHT);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * Starts a new run. Player and Paddle take the sprite sheets held at this moment, so images
     * assigned later reach them only on the next restart.
     */
    public void restart(){
        player = new Player(this,charStandSheet,charJumpSheet,charKickSheet,charSpinSheet,charStrikeSheet);
        paddle = new Paddle(this,padSheet);
        failImage=null;
        successImage=null;


        scrollOffset = 0;
        distance = 0;
        // With every slot cleared, no obstacle lies beyond x 60, so trySpawnObstacle may place one
        // on the very first tick.
        for (int i = 0; i < MAX_OBSTACLES; i++) obstacles[i] = null;
        leftHeld = false; rightHeld = false; resultShown = false; paused = false;
        loadSounds();

        // Delay 0 runs the first tick at once, then one tick every 100 ms at a fixed rate.
        gameTimer =  new Timer();
        gameTimer.scheduleAtFixedRate(new GameTimerTask(this), 0, 100);
    }


    /**
     * Draws back to front so later layers cover earlier ones, then checks the end conditions and
     * copies the buffer to the screen.
     */
    public void paint(final Graphics canvasGfx) {
        // Double buffer
        final Graphics g = bufferGraphics;
        // Each draw helper narrows the clip with clipRect, so the full area is restored before the
        // frame starts.
        g.setClip(0, 0, WIDTH, HEIGHT);

        // 背景
        drawBackground(g);

        // 石板和箱子
        drawObstacles(g);

        // 主角
        drawPlayer(g);
        //小男孩
        drawPaddle(g);

        // 分数
        drawDistance(g);

          // The end checks run here rather than on the timer thread, so a run ends on the next
          // paint after its condition holds. If both conditions hold in one frame, the success
          // image is drawn over the fail image.
          if(isPlayerNearPaddle()) {
              resultShown = true;
              cancelTimer();
              drawFail(g);
          }

          if(distance  >= 1500){
              resultShown = true;
              cancelTimer();
              drawSuccess(g);
          }

        // Copy buffer to screen in one blit
        if (canvasGfx != g) {
            canvasGfx.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Hint GC that it can free memory
        System.gc();
    }

    private void drawBackground(Graphics g) {

        // 地图
        if(bgImage==null) {
            try {
                this.bgImage = Image.createImage("/bg.png");
            } catch (Exception e) {
                System.out.println("Error;" + e);
            }
        }
        g.setColor(GREEN);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        scrollOffset += SCROLL_SPEED;

        // Up to offset 72, one copy of the image still spans the 128 px width. Beyond that, the
        // first copy is clipped to x below 200 - scrollOffset and a second copy starts exactly
        // there, since 128 - (scrollOffset - 72) equals 200 - scrollOffset. Example: at 100 the
        // first copy fills x 0 to 99, and the second starts at x 100 with a 28 px clip.
        if(200-scrollOffset>=WIDTH) {
            g.setClip(0, 0, WIDTH, HEIGHT);
            g.clipRect(0, 0,  WIDTH, HEIGHT);
            g.drawImage(bgImage, 0-scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
        }else if (200-scrollOffset<WIDTH){
            g.setClip(0, 0, WIDTH, HEIGHT);
            g.clipRect(0, 0,  200-scrollOffset, HEIGHT);
            g.drawImage(bgImage, 0-scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, WIDTH, HEIGHT);
            g.clipRect(WIDTH-(scrollOffset-72), 0,  scrollOffset-72, HEIGHT);
            g.drawImage(bgImage, WIDTH-(scrollOffset-72), 0, Graphics.TOP | Graphics.LEFT);
        }

        // Wraps once the offset reaches 200, when the second copy alone covers the screen. With
        // steps of 7, the drawn offsets run 196, 203, then 7.
        if(scrollOffset-72>=WIDTH){
            scrollOffset =0;

        }


    }

    /**
     * Loads /fail.png again on each call and drops the background image, so the next background
     * draw reloads it.
     */
    private void drawFail(Graphics g) {
        bgImage=null;
        successImage=null;
        try {
            failImage = Image.createImage("/fail.png");
        } catch (Exception e) {
            System.out.println("Error;"+e);
        }

        g.setClip(0, 0, WIDTH, HEIGHT);
        // fillRect uses the current colour, which is the white set by drawDistance just before in
        // paint.
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.drawImage(failImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawSuccess(Graphics g) {
        bgImage=null;
        failImage=null;
        /*通关*/
        try {
            successImage = Image.createImage("/success.png");
        } catch (Exception e) {
            System.out.println("Error;"+e);
        }

        g.setClip(0, 0, WIDTH, HEIGHT);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.drawImage(successImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawDistance(Graphics g) {
        g.setClip(0, 0, WIDTH, HEIGHT);
        g.setFont(smallFont);
        g.setColor(WHITE);
        // Prints the tick count with a unit suffix in the top-left corner, above the rest of the
        // scene.
        g.drawString(distance+"米", 1, 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The duration is in ms. The running vibration is stopped first, so a new hit restarts it.
     */
    private void vibrate(int frequency, int duration)
    {
        // Does nothing unless the midlet's vibrateOn flag is set. An exception from startVibra is
        // printed, not passed on.
        if (midlet.vibrateOn) {
            DeviceControl.stopVibra();
            try {
                DeviceControl.startVibra(frequency,duration);
            }catch(Exception e){
                System.out.println("Error;"+e);
            }
        }
    }

    /**
     * Reads at most size bytes of a resource found through the runner class. Any exception,
     * including a missing resource, yields null instead of a throw.
     */
    private static byte[] loadBytes(String soundFile, int size) {
        byte[] data = new byte[size];
        try {
            Class cls = Class.forName("runner");
            DataInputStream in = new DataInputStream(cls.getResourceAsStream("/"+soundFile));
            in.read(data);
            in.close();
            return data;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Called by restart on every run, reading 44 bytes per tune. An exception stops the remaining
     * loading and leaves any field not yet assigned as it was.
     */
    public static void loadSounds() {
        try {
            hitSound = new Sound(loadBytes("hit.ott", 44), 1); //击中
            throwSound = new Sound(loadBytes("throw.ott", 44), 1);//抛掷
        } catch(Exception e) {}
    }

    /**
     * Only one sound plays at a time, because the current one is stopped first. A failing play is
     * ignored, and playingSound is then not updated.
     */
    private void playSound(Sound snd) {
        if (midlet.soundOn) {
            stopSound();
            try {
                snd.play(1);
                playingSound = snd;
            } catch(Exception e) {}
        }
    }

    private void stopSound() {
        try {
            if (playingSound != null) {
                playingSound.stop();
                playingSound = null;
            }
        } catch(Exception e) {}
    }


    private void drawPlayer(Graphics g) {

        player.draw(g);
    }

    /**
     * Runs each tick but steers only from the idle state. UP moves the player 6 px up per tick and
     * DOWN 6 px down, within Player.shiftY's limits. keyPressed clears the opposite flag, so at
     * most one direction is held.
     */
    void steerPlayer() {
        if(player.state!=0) return;
        if (leftHeld) {
            player.setLastState(0); player.shiftY(-1);
        } else if (rightHeld) {
            player.setLastState(1); player.shiftY(1);
        }
    }

    private void drawPaddle(Graphics g) {

        paddle.drawFrame(g);
    }
    /**
     * Moves the paddle 3 px per tick toward the player's row without overshooting. Example: with
     * the paddle at 60 and the player at 62, it steps to 63 and is pulled back to 62.
     */
    void slidePaddle(){
        if(paddle.posY > player.posY) {
            paddle.shift(-1);
            if(paddle.posY < player.posY) paddle.posY = player.posY;
        }else if(paddle.posY < player.posY){
            paddle.shift(1);
            if(paddle.posY > player.posY) paddle.posY = player.posY;
        }
    }
    /**
     * Compares only x positions. paddle.posX stays at -1, so this holds once player.posX is 22 or
     * less.
     */
    private boolean isPlayerNearPaddle(){
        if((player.posX - paddle.posX)<24){
            return true;
        }else{
            return false;
        }
    }




    private void drawObstacles(Graphics g) {
        for (int i = 0; i < MAX_OBSTACLES; i++) {
            // The timer thread may free the slot meanwhile, so it is read once.
            Obstacle obstacle = obstacles[i];
            if (obstacle != null) {
                obstacle.draw(g);
            }
        }
    }

    /**
     * Spawns only when every live obstacle has scrolled to x 60 or less. Starting at 128 and
     * moving 7 px per tick, an obstacle needs 10 ticks to get there and is removed after 28 moves,
     * so no more than three are alive at once.
     */
    void trySpawnObstacle() {
        for (int i = 0; i < MAX_OBSTACLES; i++) {
            if (obstacles[i] != null && obstacles[i].currentX() > 60) return;
        }
        for (int i = 0; i < MAX_OBSTACLES; i++) {
            if (obstacles[i] == null) {
                // Each tick tries one free slot with one random row and type. If the row falls
                // outside the range allowed for that type, nothing is spawned and the next tick
                // tries again.
                int y = Math.abs(random.nextInt()) % HEIGHT;
                int type = (Math.abs(random.nextInt())%4) + 1;

                switch (type) {
                    case 1:
                        if(y>=14 && y<=84) {
                            obstacles[i] = new Obstacle(this, pillarSheet,crateSheet,swingSheet, WIDTH, y,SCROLL_SPEED,type);
                        }
                        break;
                    case 2:
                        if(y>=44 && y<=114) {
                            obstacles[i] = new Obstacle(this, pillarSheet,crateSheet,swingSheet, WIDTH, y,SCROLL_SPEED,type);
                        }
                        break;
                    case 3:
                        if(y>=14 && y<=77) {
                            obstacles[i] = new Obstacle(this, pillarSheet,crateSheet,swingSheet, WIDTH, y,SCROLL_SPEED,type);
                        }
                        break;
                    case 4:
                        if(y>=14 && y<=70) {
                            obstacles[i] = new Obstacle(this, pillarSheet,crateSheet,swingSheet, WIDTH, y,SCROLL_SPEED,type);
                        }
                        break;
                }
                return;
            }
        }
    }

    void moveObstacles() {
        for (int i = 0; i < MAX_OBSTACLES; i++) {
            if (obstacles[i] != null) {
                obstacles[i].moveLeft();
                // The widest clip in Obstacle.draw is 62 px, so at x -62 the obstacle is fully
                // off-screen and its slot is freed for reuse.
                if (obstacles[i].posX <= -62) obstacles[i] = null;
            }
        }
    }

    /**
     * The hit flag lets each obstacle act at most once, and every contact pushes the player's x
     * back toward the paddle, which drives the fail check in paint. Pillars (types 1 and 2) are
     * ignored while the player jumps; since they are not flagged then, they can still hit once the
     * jump ends. Crates and swinging blocks also hit a jumping player.
     */
    void checkCollisions() {
        for (int i = 0; i < MAX_OBSTACLES; i++) {
            if (obstacles[i] != null && !obstacles[i].hit) {
                // 位置判断
                switch (obstacles[i].type){
                    case 1:
                        // A rising pillar counts as tall when posY is 18 or less, since 114 - posY
                        // is then at least 96. A tall one covers rows posY - 5 to posY + 86;
                        // otherwise the range is posY - 5 to 114, so posY 30 covers rows 25 to
                        // 114. In both cases x must lie from posX - 20 to posX.
                        if((114-obstacles[i].posY)>=(20+16+60)){//长石柱
                            if( player.posX  >= obstacles[i].posX -20
                                    && player.posX  <= (obstacles[i].posX )
                                    && player.posY  >= obstacles[i].posY -0-5
                                    && player.posY  <= obstacles[i].posY +86  )
                            {
                                if(player.state!=1) {
                                    player.posX --;
                                    obstacles[i].setHit(true);
                                    player.state = 2;
                                    player.resetFrame();
                                    playSound(hitSound);
                                }
                            }
                        }else {//短石柱
                            if( player.posX  >= obstacles[i].posX -20
                                    && player.posX  <= (obstacles[i].posX )
                                    && player.posY  >= obstacles[i].posY -0-5
                                    && player.posY  <= obstacles[i].posY +(114-obstacles[i].posY)  )
                            {
                                if(player.state!=1) {
                                    player.posX --;
                                    obstacles[i].setHit(true);
                                    player.state = 2;
                                    player.resetFrame();
                                    playSound(hitSound);
                                }
                            }
                        }
                        break;
                    case 2:
                        // A hanging pillar with posY 96 or more covers rows -5 to 86. A shorter
                        // one covers rows 5 to posY, so posY 60 covers rows 5 to 60.
                        if(obstacles[i].posY>=20+16+60){//向下的石柱
                            if( player.posX  >= obstacles[i].posX -20
                                    && player.posX  <= (obstacles[i].posX )
                                    && player.posY  >= -5
                                    && player.posY  <= 86  )
                            {
                                if(player.state!=1) {
                                    player.posX--;
                                    obstacles[i].setHit(true);
                                    player.state = 2;
                                    player.resetFrame();
                                    playSound(hitSound);
                                }
                            }
                        }else {//向下的石柱
                            if( player.posX  >= obstacles[i].posX -20
                                    && player.posX  <= (obstacles[i].posX )
                                    && player.posY  >= 5
                                    && player.posY  <= obstacles[i].posY  )
                            {
                                if(player.state!=1) {
                                    player.posX--;
                                    obstacles[i].setHit(true);
                                    player.state = 2;
                                    player.resetFrame();
                                    playSound(hitSound);
                                }
                            }
                        }
                        break;

                    case 3: //箱子
                        // Crate box: x from posX - 11 to posX + 20 and rows from posY - 5 to posY
                        // + 27. A hit pushes the player back 3 px and vibrates.
                        if(player.posX  >= (obstacles[i].posX-48+37)
                                 && player.posX  <= (obstacles[i].posX+34-14)
                                 && player.posY  >= obstacles[i].posY-3-2
                                 && player.posY  <= obstacles[i].posY+34-7  )
                        {
                            player.posX-=3;
                            obstacles[i].setHit(true);
                            player.state=3;
                            player.resetFrame();
                            vibrate(50,800);
                        }
                        break;
                    case 4://乱摆的块
                        // Swinging block box: x from posX to posX + 30 and rows from posY - 5 to
                        // posY + 24. A hit pushes the player back 2 px.
                        if(player.posX  >= obstacles[i].posX
                             && player.posX  <= obstacles[i].posX+30
                             && player.posY  >= obstacles[i].posY -0-5
                             && player.posY  <= obstacles[i].posY +20+4  )
                        {
                            player.posX-=2;
                            obstacles[i].setHit(true);
                            player.state=4;
                            player.resetFrame();
                            playSound(throwSound);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sets paused so resume knows to start a new timer. stopTimer and cancelTimer cancel the same
     * way but leave paused untouched, so resume after them does nothing.
     */
    public void pause() {
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }
        paused = true;
    }

    public void stopTimer(){
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }
    }

    public void resume() {
        if (paused) {
            gameTimer =  new Timer();
            gameTimer.scheduleAtFixedRate(new GameTimerTask(this), 0, 100);

            paused = false;
        }
    }
    public void cancelTimer(){
        if(gameTimer!=null){
            gameTimer.cancel();
            gameTimer = null;
        }
    }


    /**
     * Key -6 pauses and opens the game menu, and the key is then still checked by the code below.
     */
    public void keyPressed(int keyCode) {
        if (keyCode==-6) { pause(); midlet.showGameMenu();}

        // Digit keys map to 0..9.
        int kc = (keyCode-KEY_NUM0);

        // After a result, digit key 1 calls midlet.navigate(3), 3 starts a new run and the other
        // digits are consumed. Non-digit keys still reach the game actions.
        if (kc>=0 && kc<10 && resultShown) {
            if (kc==1) midlet.navigate(3);
            if (kc==3) restart();
            return;
        }
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            // UP maps to leftHeld and DOWN to rightHeld, and each press clears the other flag.
            // RIGHT starts a jump only from the idle state.
            case Canvas.UP:    leftHeld = true; rightHeld = false; break;
            case Canvas.DOWN:  rightHeld = true; leftHeld = false; break;
            case Canvas.RIGHT: if (player.state==0) player.state = 1; break;
        }
    }

    /**
     * Each release clears only its own flag, so releasing a key that a newer press already
     * overrode leaves the newer direction held.
     */
    public void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.UP:   leftHeld = false; break;
            case Canvas.DOWN: rightHeld = false; break;
        }
    }
}
