/*
 * Drives the real runner MIDlet end to end inside MicroEmulator. Before each test, start boots it
 * through the Headless entry point and waits for the splash canvas. Tests then send key codes
 * through DisplayAccess and fire soft-button commands by their label. They follow progress by
 * polling the current Displayable and the public fields of GameScreen, its player and its
 * obstacles; waitUntil gives each condition up to 8 seconds. Everything written to System.out is
 * copied into a shared buffer, so hit can read exactly what one collision check printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Starts the real MIDlet headless in MicroEmulator for each test and plays it with the phone's
 * key codes and soft-button commands.
 */
public class RunnerTest {
    /**
     * Phone key codes passed straight to keyPressed; digit keys are sent as their character values
     * instead, such as '3'.
     */
    private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Static so the stream installed once in captureOutput keeps appending across every test;
     * readers take the substring after a saved length and never clear it. StringBuffer is
     * synchronized, so appends from the game's timer thread and reads from the test thread do not
     * interleave mid-call.
     */
    private static final StringBuffer printed = new StringBuffer();

    /**
     * The MIDlet instance of the current test; start replaces it, including the second launch
     * inside exitFromOptionsListSitsTwoLowerWhilePaused.
     */
    private runner game;
    private DisplayAccess keys;

    @BeforeClass
    public static void captureOutput() {
        // Set before any emulator code runs.
        System.setProperty("java.awt.headless", "true");
        final PrintStream console = System.out;
        // Each byte becomes one char, so only ASCII output, like the lines the tests compare,
        // reads back as written; every byte also still reaches the real console. Autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.append((char) b);
                console.write(b);
            }
        }, true));
    }

    @Before
    public void start() throws Exception {
        // Remembered so the wait below cannot accept a runner left over from an earlier launch, as
        // happens when a test calls start a second time.
        final Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "runner"});
        // Polls instead of assuming the MIDlet already exists when main returns.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof runner && MIDletBridge.getCurrentMIDlet() != before);
        game = (runner) MIDletBridge.getCurrentMIDlet();
        keys = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        waitFor(SplashCanvas.class);
    }

    @After
    public void stopGame() {
        // a game left running would go on printing its hits into the next test
        if (MIDletBridge.getCurrentMIDlet() == game && current() instanceof GameScreen) {
            ((GameScreen) current()).stopTimer();
        }
    }

    // ---- jobs ----

    @Test
    public void splashJumpsToLogoOnFirstKeyThenShowsMenuByItself() throws Exception {
        long started = System.currentTimeMillis();
        key(FIRE);
        // A key press does not switch away at once: the splash must still be showing 300 ms later.
        Thread.sleep(300);
        assertTrue(current() instanceof SplashCanvas);
        waitFor(MenuCanvas.class);
        // without the jump the animation alone lasts 1 s + 15 ticks of 150 ms
        assertTrue(System.currentTimeMillis() - started < 2500);
    }

    @Test
    public void menuMovesWrapsAndSelectsWithLeftSoftKeyOnly() throws Exception {
        toMenu();
        // The menu's entries sit at DOWN once (options), DOWN twice (help) and one UP from the top
        // (exit). That makes four entries, so five DOWN presses wrap round to index 1.
        for (int i = 0; i < 5; i++) {
            key(DOWN);
        }
        // The right soft key must not select anything.
        key(SOFT_RIGHT);
        Thread.sleep(300);
        assertTrue(current() instanceof MenuCanvas);
        key(SOFT_LEFT);
        assertEquals(3, waitFor(GameMenu.class).size());
    }

    @Test
    public void startLoadsTenImagesIntoTheGame() throws Exception {
        GameScreen screen = play();
        assertEquals(10, game.getLoadedCount());
        // each placeholder has its own width: bg, runner, jump, lorry, drain, sewage, bole, swim, strike, trip
        Image[] images = {screen.bgImage, screen.charStandSheet, screen.charJumpSheet, screen.padSheet,
            screen.crateSheet, screen.swingSheet, screen.pillarSheet, screen.charKickSheet, screen.charSpinSheet,
            screen.charStrikeSheet};
        int[] widths = {200, 62, 105, 47, 34, 62, 9, 35, 116, 28};
        for (int i = 0; i < images.length; i++) {
            assertEquals(widths[i], images[i].getWidth());
        }
    }

    @Test
    public void playCountsDistanceSpawnsObstaclesAndSteers() throws Exception {
        final GameScreen screen = play();
        int distance = screen.distance;
        waitUntil(() -> screen.distance > distance + 2 && screen.obstacles[0] != null);
        // The first spawned obstacle is already left of x 128, the width of the paint buffer used
        // in caughtWithin24PxAndFinishedAt1500.
        assertTrue(screen.obstacles[0].posX < 128);
        int y = screen.player.posY;
        key(UP);
        // UP is held while waiting; the release below stops the climb.
        waitUntil(() -> screen.player.posY < y);
        keys.keyReleased(UP);
        Thread.sleep(200);
        // Vertical moves come in steps of 6 pixels, so any number of ticks leaves a multiple of 6.
        assertEquals(0, (y - screen.player.posY) % 6);
        waitUntil(() -> screen.paddle.posY == screen.player.posY);
        // The timer is stopped so no tick can change state after it is reset to 0 here; RIGHT
        // should then set state 1, the jump state used in the collision cases.
        stop(screen);
        screen.player.state = 0;
        key(RIGHT);
        waitUntil(() -> screen.player.state == 1);
    }

    @Test
    public void caughtShowsFailAndKeyThreeRestarts() throws Exception {
        final GameScreen screen = play();
        // 22 is the first x that is caught; 23 is not, as caughtWithin24PxAndFinishedAt1500
        // checks.
        screen.player.posX = 22;
        waitUntil(() -> screen.failImage != null);
        // Gives the last tick time to finish, so the distance read next is settled and must then
        // stay frozen.
        Thread.sleep(100);
        int distance = screen.distance;
        Thread.sleep(300);
        assertEquals(distance, screen.distance);
        key('3');
        waitUntil(() -> screen.failImage == null && screen.distance > 2);
        // Restart puts the player back at the starting x of 46.
        assertEquals(46, screen.player.posX);
    }

    @Test
    public void finishShowsSuccessAndKeyOneExits() throws Exception {
        final GameScreen screen = play();
        // 1500 is the finishing distance; 1499 does not finish.
        screen.distance = 1500;
        waitUntil(() -> screen.successImage != null);
        key('1');
        waitForExit();
    }

    @Test
    public void pauseThenContinueKeepsTheRunAndRestartBeginsAgain() throws Exception {
        final GameScreen screen = play();
        waitUntil(() -> screen.distance > 5);
        key(SOFT_LEFT);
        GameMenu options = waitFor(GameMenu.class);
        // Index order matters: choose(0) below resumes the run, and choose(1) restarts it.
        String[] labels = {"继续游戏", "重新开始", "声音设置", "振动设置", "退出游戏"};
        assertEquals(labels.length, options.size());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], options.getString(i));
        }
        final int distance = screen.distance;
        // While the pause list is showing, distance must not grow.
        Thread.sleep(300);
        assertEquals(distance, screen.distance);
        choose(0);
        // Resuming must return to the same screen object, not a new game.
        assertSame(screen, waitFor(GameScreen.class));
        waitUntil(() -> screen.distance > distance);
        key(SOFT_LEFT);
        waitFor(GameMenu.class);
        choose(1);
        waitFor(GameScreen.class);
        // Restart resets distance, so it drops below the value reached before pausing.
        waitUntil(() -> screen.distance < distance);
    }

    @Test
    public void optionsBackGoesToMainMenuOrResumesPausedGame() throws Exception {
        toMenu();
        key(DOWN);
        key(FIRE);
        GameMenu options = waitFor(GameMenu.class);
        // From the main menu, the options list has sound at index 0, vibration at 1 and exit at 2.
        // The paused list shifts them down by two.
        assertEquals("声音设置", options.getString(0));
        choose(0);
        waitFor(SoundSettingsMenu.class);
        press("返回");
        waitFor(GameMenu.class);
        choose(1);
        waitFor(VibrateSettingsMenu.class);
        press("返回");
        waitFor(GameMenu.class);
        press("返回");
        waitFor(MenuCanvas.class);
        key(FIRE);
        final GameScreen screen = waitFor(GameScreen.class);
        key(SOFT_LEFT);
        waitFor(GameMenu.class);
        final int distance = screen.distance;
        // From a paused game, back resumes the run instead of going to the main menu.
        press("返回");
        waitFor(GameScreen.class);
        waitUntil(() -> screen.distance > distance);
    }

    @Test
    public void soundSettingSilencesPillarHits() throws Exception {
        GameScreen screen = play();
        stop(screen);
        // Type 1 at (50, 50) hits a player at (46, 60), as in the short-pillar rows of
        // collisionBandsPushbackAndJump, so the sound line is the last thing printed.
        assertTrue(hit(screen, 1, 50, 50, 46, 60).endsWith("Sound.play(1): 44 bytes\n"));
        // Index 2 of the paused list is the sound setting; the returned label is read after one
        // toggle.
        assertEquals("声音设置: 关", toggleWhilePaused(2, SoundSettingsMenu.class, screen));
        assertFalse(game.soundOn);
        assertFalse(hit(screen, 1, 50, 50, 46, 60).contains("Sound.play"));
        assertEquals("声音设置: 开", toggleWhilePaused(2, SoundSettingsMenu.class, screen));
        assertTrue(hit(screen, 1, 50, 50, 46, 60).endsWith("Sound.play(1): 44 bytes\n"));
    }

    @Test
    public void vibrationSettingStopsCrateVibration() throws Exception {
        GameScreen screen = play();
        stop(screen);
        // A crate (type 3) at the same spot vibrates with frequency 50 for 800.
        assertTrue(hit(screen, 3, 50, 50, 46, 60).contains("DeviceControl.startVibra(50, 800)"));
        assertEquals("振动设置: 关", toggleWhilePaused(3, VibrateSettingsMenu.class, screen));
        assertFalse(game.vibrateOn);
        assertFalse(hit(screen, 3, 50, 50, 46, 60).contains("startVibra"));
    }

    @Test
    public void helpShowsTextAndBackBuildsNewMenu() throws Exception {
        MenuCanvas menu = toMenu();
        key(DOWN);
        key(DOWN);
        key(FIRE);
        HelpForm help = waitFor(HelpForm.class);
        assertEquals(1, help.size());
        press("返回");
        // Back from help builds a fresh MenuCanvas instead of reshowing the old one.
        assertTrue(waitFor(MenuCanvas.class) != menu);
    }

    @Test
    public void exitFromMenuWrapsUpToLastOptionAndEnds() throws Exception {
        toMenu();
        // UP from the first entry wraps to the last one, exit.
        key(UP);
        key(FIRE);
        waitForExit();
    }

    @Test
    public void exitFromOptionsListSitsTwoLowerWhilePaused() throws Exception {
        toMenu();
        key(DOWN);
        key(FIRE);
        waitFor(GameMenu.class);
        choose(2);
        waitForExit();
        // The MIDlet has ended, so it is launched again to try exit from the paused list.
        start();
        play();
        key(SOFT_LEFT);
        waitFor(GameMenu.class);
        choose(4);
        waitForExit();
    }

    // ---- rules ----

    @Test
    public void collisionBandsPushbackAndJump() throws Exception {
        GameScreen screen = play();
        stop(screen);
        // type, obstacle x, y, player x, y, player state, pushback, state after
        int[][] cases = {
            {1, 50, 18, 46, 104, 0, 1, 2}, // tall pillar reaches posY+86
            {1, 50, 18, 46, 105, 0, 0, 0},
            {1, 50, 50, 30, 45, 0, 1, 2}, // short pillar: x from posX-20, y from posY-5
            {1, 50, 50, 29, 60, 0, 0, 0},
            {1, 50, 50, 46, 44, 0, 0, 0},
            {2, 50, 100, 50, 86, 0, 1, 2}, // long hanging pillar: fixed band to 86
            {2, 50, 100, 50, 87, 0, 0, 0},
            {2, 50, 60, 46, 60, 0, 1, 2}, // hanging pillar: band 5..posY
            {2, 50, 60, 46, 61, 0, 0, 0},
            {1, 50, 50, 46, 60, 1, 0, 1}, // a jump clears pillars
            {3, 57, 50, 46, 77, 0, 3, 3}, // crate: x from posX-11, y to posY+27
            {3, 58, 50, 46, 60, 0, 0, 0},
            {3, 50, 50, 46, 60, 1, 3, 3}, // a jump does not clear a crate
            {4, 40, 50, 70, 74, 0, 2, 4}, // swinging block: x to posX+30, y to posY+24
            {4, 40, 50, 71, 60, 0, 0, 0},
            {4, 47, 50, 46, 60, 0, 0, 0},
        };
        for (int[] c : cases) {
            screen.player.state = c[5];
            hit(screen, c[0], c[1], c[2], c[3], c[4]);
            String which = java.util.Arrays.toString(c);
            // The player ends at playerX minus pushback; for example, the crate row gives 46 - 3 =
            // 43.
            assertEquals(which, c[3] - c[6], screen.player.posX);
            assertEquals(which, c[7], screen.player.state);
            // The obstacle's hit flag is set exactly when the player was pushed.
            assertEquals(which, c[6] != 0, screen.obstacles[0].hit);
        }
        // Hits the crate once (46 to 43), then checks again without moving. The hit flag stops a
        // second pushback, so x stays 43.
        screen.player.state = 0;
        hit(screen, 3, 50, 50, 46, 60);
        screen.checkCollisions();
        assertEquals("one obstacle hits once", 43, screen.player.posX);
    }

    @Test
    public void caughtWithin24PxAndFinishedAt1500() throws Exception {
        GameScreen screen = play();
        stop(screen);
        // With no obstacles, only the catch and finish rules act during paint.
        for (int i = 0; i < screen.obstacles.length; i++) {
            screen.obstacles[i] = null;
        }
        // paint is called directly on an offscreen 128 by 128 image, so no tick is involved.
        Image buffer = Image.createImage(128, 128);
        screen.player.posX = 23;
        screen.distance = 1499;
        screen.paint(buffer.getGraphics());
        assertNull(screen.failImage);
        assertNull(screen.successImage);
        screen.player.posX = 22;
        screen.paint(buffer.getGraphics());
        assertNotNull(screen.failImage);
        screen.player.posX = 23;
        screen.distance = 1500;
        screen.paint(buffer.getGraphics());
        assertNotNull(screen.successImage);
    }

    @Test
    public void loadNextImageTakesEachStepOnce() throws Exception {
        // Three calls before play load three steps. play loads the rest, and three more calls
        // after that leave the count at 10.
        for (int i = 0; i < 3; i++) {
            game.loadNextImage();
        }
        assertEquals(3, game.getLoadedCount());
        play();
        for (int i = 0; i < 3; i++) {
            game.loadNextImage();
        }
        assertEquals(10, game.getLoadedCount());
    }

    // ---- helpers ----

    /** Places one obstacle and the player, runs the collision check and returns what it printed. */
    private String hit(GameScreen screen, int type, int x, int y, int playerX, int playerY) {
        // Every slot is cleared so only the obstacle placed here can collide.
        for (int i = 0; i < screen.obstacles.length; i++) {
            screen.obstacles[i] = null;
        }
        screen.obstacles[0] = new Obstacle(screen, screen.pillarSheet, screen.crateSheet, screen.swingSheet, x, y, 7, type);
        screen.player.posX = playerX;
        screen.player.posY = playerY;
        // Whatever checkCollisions prints lands after this offset.
        int from = printed.length();
        screen.checkCollisions();
        return printed.substring(from);
    }

    /** Pauses the game, selects the setting at that index of the options list and plays on. */
    private String toggleWhilePaused(int index, Class<? extends List> type, GameScreen screen) throws Exception {
        key(SOFT_LEFT);
        waitFor(GameMenu.class);
        choose(index);
        List setting = waitFor(type);
        // Selecting in a setting list toggles it; the label is read afterwards, so it shows the
        // new state.
        press("选择");
        String label = setting.getString(0);
        press("返回");
        waitFor(GameMenu.class);
        choose(0);
        waitFor(GameScreen.class);
        // Resuming restarts the ticks, so the timer is stopped again before the caller places
        // obstacles by hand.
        stop(screen);
        return label;
    }

    private void stop(GameScreen screen) throws InterruptedException {
        screen.stopTimer();
        // lets a tick already under way finish
        Thread.sleep(200);
    }

    private MenuCanvas toMenu() throws Exception {
        // waitFor covers however long the rest of the splash and logo take after these two
        // presses.
        key(FIRE);
        key(FIRE);
        return waitFor(MenuCanvas.class);
    }

    private GameScreen play() throws Exception {
        toMenu();
        key(FIRE);
        return waitFor(GameScreen.class);
    }

    private void key(int code) {
        keys.keyPressed(code);
    }

    private void choose(int index) throws Exception {
        ((List) current()).setSelectedIndex(index, true);
        press("选择");
    }

    private void press(String label) throws Exception {
        // Finds the device soft button bound to a command with this label and sends that command
        // to the current screen. If no button has the label, it fails and names the screen
        // instead.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            SoftButton soft = (SoftButton) button;
            if (soft.getCommand() != null && soft.getCommand().getLabel().equals(label)) {
                keys.commandAction(soft.getCommand(), current());
                return;
            }
        }
        throw new AssertionError("no soft button " + label + " on " + current());
    }

    private Displayable current() {
        return Display.getDisplay(game).getCurrent();
    }

    @SuppressWarnings("unchecked")
    private <T> T waitFor(final Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(current()));
        // The type was checked in the wait above, but the screen is read again here.
        return (T) current();
    }

    private void waitForExit() throws Exception {
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms until the condition holds, failing after 8 seconds. A Callable is used
        // so the lambdas may throw.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
