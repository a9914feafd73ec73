/*
 * Plays a splash sequence on a white screen: a centered five-frame run animation cut from one
 * strip image, then a centered logo, then a hand-off to the runner's showMenu and clearSplash.
 * After a one-second delay, a timer increments tickCount and frameIndex and repaints every 150 ms.
 * paint picks the phase from tickCount: below 10 is the animation, 10 to 14 is the logo, and 15 or
 * more stops the timer and hands off. Key presses jump ahead through the same phases.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {

    private Image runImage;
    private Image logoImage;
    private runner game;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int logoWidth = 0;
    private int logoHeight = 0;
    /**
     * Number of frames laid side by side in run.png; frameWidth is the image width divided by
     * this.
     */
    private int frameCount = 5;
    private int frameIndex = 0;
    private int tickCount = 0;
    private Timer timer;

    public SplashCanvas(runner game) {
        this.game = game;

        runImage = null;
        try {
            runImage = Image.createImage("/run.png");
            logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            System.out.println(e);
        }

        // If a load failed, the matching sizes stay 0.
        if (runImage != null) {
            frameHeight = runImage.getHeight();
            frameWidth = runImage.getWidth() / frameCount;
        }
        if (logoImage != null) {
            logoHeight = logoImage.getHeight();
            logoWidth = logoImage.getWidth();
        }

        // The first tick comes after 1000 ms, so the animation phase ends about 1.35 s after that,
        // at tick 10.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                tickCount++;
                advanceFrame();
                repaint();
            }
        }, 1000, 150);
    }

    private void advanceFrame() {
        // Grows without bound; paint draws only while it is below frameCount. The first tick makes
        // it 1, so frame 0 shows only before ticks start, frames 1..4 show on ticks 1..4, and
        // ticks 5..9 show plain white.
        frameIndex++;
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void paint(Graphics g) {
        if (tickCount < 10) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());

            if (frameIndex < frameCount) {
                // A window one frame wide is centered, and the strip is shifted left by frameIndex
                // frames so that only the current frame shows inside it.
                g.clipRect((getWidth() - frameWidth) / 2, (getHeight() - frameHeight) / 2, frameWidth, frameHeight);
                g.drawImage(runImage, (getWidth() - frameWidth) / 2 - frameIndex * frameWidth,
                        (getHeight() - frameHeight) / 2, Graphics.LEFT | Graphics.TOP);
            }
        } else if (tickCount >= 10 && tickCount < 15) {
            // Logo phase covers ticks 10 to 14, about 750 ms.
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.clipRect((getWidth() - logoWidth) / 2, (getHeight() - logoHeight) / 2, logoWidth, logoHeight);
            g.drawImage(logoImage, (getWidth() - logoWidth) / 2, (getHeight() - logoHeight) / 2,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            // The timer is stopped before handing off, so no further ticks repaint this canvas,
            // and both images are released.
            stopTimer();
            runImage = null;
            logoImage = null;
            game.showMenu();
            game.clearSplash();
        }
    }

    public void keyPressed(int k) {
        // first key press skips the animation, the next one skips the logo
        if (tickCount < 10) {
            // No repaint is requested; the logo appears at the next timer tick.
            tickCount = 10;
        } else if (tickCount >= 10) {
            stopTimer();
            runImage = null;
            logoImage = null;
            game.showMenu();
            game.clearSplash();
        }
    }

    public void keyReleased(int k) {
    }

    public void keyRepeated(int k) {
    }

    /**
     * Pointer events do nothing, so only keys can skip the splash.
     */
    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }
}
