/*
 * Drives the title screen: a welcome picture with a four-option menu strip, a dirt overlay shown
 * while the selection changes, and two moving glitter sprites. start must be called first, because
 * it creates the 150 ms timer that repaints the screen; the constructor creates none. Arrow keys
 * wrap menuIndex, and fire sets started and passes the index to the runner. When index 0 is fired
 * the timer keeps running. Each tick asks the runner to load one more image and repaint a progress
 * bar until the loaded count reaches the total. Then control is handed back to the runner. The
 * started and menuIndex fields are shared between the key handler and the timer thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {

    private runner game;
    private int canvasWidth;
    /**
     * Every draw first resets the clip to this 145-pixel-high band, so nothing is painted below
     * it.
     */
    private int imageAreaHeight;
    private Timer timer;
    private boolean started;
    /**
     * menuIndex wraps within 0..optionCount-1 in keyPressed.
     */
    private int optionCount = 4;
    private int menuIndex;
    /**
     * Loaded in order in the constructor; if one load throws, the exception is printed and that
     * image and any later ones stay null.
     */
    private Image menuImage, glitterImage, dirtImage, welcomeImage;
    private int glitterWidth, glitterHeight, glitterLeftX, glitterRightX;
    private int menuItemWidth, menuItemHeight;
    /**
     * Set by each navigation key and consumed by the next paint, which then draws the dirt image
     * instead of the menu strip for exactly one frame.
     */
    private boolean dirtPending;
    private int centerX, startY;
    /**
     * Common top edge for the menu strip, the dirt overlay and both glitter windows.
     */
    private int menuY = 102;
    public final int colorCream = 0xffffee;
    public final int colorBlack = 0x000000;
    public final int colorRed = 0xff0000;
    public final int colorGreen = 0x00ff00;
    public final int colorBlue = 0x0000ff;
    public final int colorDarkGray = 0x666666;
    public final int colorLightGray = 0xcccccc;
    public final int colorYellow = 0xffff00;
    public final int colorMagenta = 0xff00ff;
    public final int colorCyan = 0x00ffff;

    public MenuCanvas(runner game) {
        this.game = game;

        canvasWidth = getWidth();
        imageAreaHeight = 145;
        menuIndex = 0;
        centerX = canvasWidth / 2;
        startY = menuY;

        try {
            menuImage = Image.createImage("/menu.png");
            glitterImage = Image.createImage("/glitter.png");
            dirtImage = Image.createImage("/dirt.png");
            welcomeImage = Image.createImage("/welcome.png");
        } catch (Exception e) {
            System.out.println(e);
        }

        glitterWidth = 17;
        glitterHeight = 12;
        glitterLeftX = 18;
        glitterRightX = 96;
        menuItemWidth = 35;
        menuItemHeight = 13;
        dirtPending = false;
    }

    /**
     * Resets selection and the started flag, then repaints every 150 ms starting at once; the
     * loading step in the task only runs after option 0 is fired.
     */
    public void start() {
        menuIndex = 0;
        started = false;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // once the first option is chosen, load one resource per tick
                if (started && menuIndex == 0) {
                    game.loadNextImage();
                }
                repaint();
            }
        }, 0, 150);
    }

    /**
     * The null check lets both the fire key and the end of loading call this without caring
     * whether the other already did.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The menu image holds items side by side, each 35 px wide; a 35x13 window at x=46 shows one
     * of them by sliding the image left. For menuIndex 2 the image is drawn at 46-70=-24, so the
     * window shows image columns 70..105, the third item.
     */
    private void drawMenu(Graphics g) {
        g.setClip(0, 0, canvasWidth, imageAreaHeight);
        g.clipRect(menuItemWidth * 1 + 11, menuY, menuItemWidth, menuItemHeight);
        g.drawImage(menuImage, menuItemWidth * 1 + 11 - menuIndex * menuItemWidth, menuY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Drawn at x=36, with no clip beyond the image band.
     */
    private void drawDirt(Graphics g) {
        g.setClip(0, 0, canvasWidth, imageAreaHeight);
        g.drawImage(dirtImage, menuItemWidth * 1 + 1, menuY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The left window shows the image's first 17 columns. The right one draws the image 17 px to
     * the left of its window, so it shows columns 17..33.
     */
    private void drawGlitter(Graphics g) {
        g.setClip(0, 0, canvasWidth, imageAreaHeight);
        g.clipRect(glitterLeftX, menuY, glitterWidth, glitterHeight);
        g.drawImage(glitterImage, glitterLeftX, menuY, Graphics.LEFT | Graphics.TOP);

        g.setClip(0, 0, canvasWidth, imageAreaHeight);
        g.clipRect(glitterRightX, menuY, glitterWidth, glitterHeight);
        g.drawImage(glitterImage, glitterRightX - glitterWidth, menuY, Graphics.LEFT | Graphics.TOP);

        // Each paint moves the sprites apart by 2 px: left cycles 18,16,14,12,10 then back to 18,
        // and right cycles 96..104 then back to 96.
        glitterLeftX = glitterLeftX - 2;
        if (glitterLeftX < 10) {
            glitterLeftX = 18;
        }
        glitterRightX = glitterRightX + 2;
        if (glitterRightX > 104) {
            glitterRightX = 96;
        }
    }

    private void drawLoading(Graphics g) {
        g.setClip(0, 0, canvasWidth, imageAreaHeight);
        g.setColor(colorYellow);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("载入中...", 14, 100, Graphics.LEFT | Graphics.TOP);

        int loadedCount = game.getLoadedCount();
        int totalImages = game.getTotalImages();
        // Bar width is the loaded share out of 100 px; for example 3 of 12 loaded gives 300/12 =
        // 25 px, and completion gives 100 px.
        int barWidth = (loadedCount * 100) / totalImages;
        g.fillRect(14, 110, barWidth, 4);

        // Stopping the timer first ends further loadNextImage calls before the runner's
        // addResumeItems, startLevel and clearMenuScreen are called in that order.
        if (loadedCount == totalImages) {
            stopTimer();
            game.addResumeItems();
            game.startLevel();
            game.clearMenuScreen();
        }
    }

    /**
     * Before started it draws the title screen, and once option 0 is fired it draws loading
     * progress. After any other option is fired it draws nothing.
     */
    public void paint(Graphics g) {
        if (!started) {
            g.setClip(0, 0, canvasWidth, imageAreaHeight);
            g.drawImage(welcomeImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (dirtPending) {
                drawDirt(g);
                dirtPending = false;
            } else {
                drawMenu(g);
            }
            drawGlitter(g);
        }
        if (started && menuIndex == 0) {
            drawLoading(g);
        }
    }

    public void keyPressed(int k) {
        // Keys are ignored while loading, so the selection cannot change under the timer.
        if (started && menuIndex == 0) {
            return;
        }
        int action = getGameAction(k);
        // left soft key selects, right soft key is ignored
        if (k == -6) {
            action = FIRE;
        }
        if (k == -7) {
            return;
        }

        switch (action) {
            case UP:
            case LEFT:
                menuIndex--;
                if (menuIndex < 0) {
                    // Moving up from index 0 wraps to 3, and moving down from 3 wraps to 0 below.
                    menuIndex = optionCount - 1;
                }
                dirtPending = true;
                repaint();
                break;
            case DOWN:
            case RIGHT:
                menuIndex++;
                if (menuIndex >= optionCount) {
                    menuIndex = 0;
                }
                dirtPending = true;
                repaint();
                break;
            case FIRE:
                // Setting started stops title drawing, so the welcome image is released. Only
                // option 0 keeps the timer running, since it drives the loading ticks.
                started = true;
                welcomeImage = null;
                if (menuIndex != 0) {
                    stopTimer();
                }
                game.navigate(menuIndex);
                break;
        }
    }

    public void keyReleased(int k) {
    }

    public void keyRepeated(int k) {
    }
}
