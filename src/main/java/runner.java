/*
 * The MIDlet that owns the Display and the settings flags, and switches screens for the other
 * classes. startApp shows the splash, navigate maps numeric ids to the game menu, help, exit or a
 * fresh menu canvas, and the settings lists and help form call back into it. The constructor
 * builds the game screen, game menu and both settings lists up front, while splash and help are
 * built on first use and cached. loadNextImage fills gameWorld's image fields one step per call,
 * and exposes its progress through getLoadedCount and getTotalImages.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class runner extends MIDlet implements CommandListener {
    private Display display;

    private SplashCanvas splashScreen;
    public MenuCanvas menuScreen;
    private GameScreen gameWorld;
    private HelpForm helpScreen;
    private GameMenu gameMenu;
    private SoundSettingsMenu soundScreen;
    private VibrateSettingsMenu vibrateScreen;

    /**
     * Public so the settings lists can read these flags when built and write them when toggled.
     */
    public boolean soundOn = true;
    public boolean vibrateOn = true;
    public boolean paused = false;
    
    /**
     * Counts load steps taken, not images that loaded. A failed createImage still increments it,
     * so after ten calls it equals totalImages (10) even if every load failed.
     */
    public int loadedCount = 0;
    public int totalImages = 10;
    /**
     * Starts at -1 so the first call, with loadedCount 0, is not skipped by the repeat guard in
     * loadNextImage.
     */
    public int lastLoadStep = -1;

    /**
     * gameWorld must exist before loadNextImage runs, since every load case writes into its
     * fields.
     */
    public runner() {
        display = Display.getDisplay(this);
        gameWorld = new GameScreen(this);
        gameMenu = new GameMenu(this);
        soundScreen = new SoundSettingsMenu(this);
        vibrateScreen = new VibrateSettingsMenu(this);
    }

    public void commandAction(Command c, Displayable s) {
    }

    /**
     * Builds and starts a new MenuCanvas on every call, replacing any earlier one held in
     * menuScreen.
     */
    public void showMenu() {
        menuScreen = new MenuCanvas(this);
        menuScreen.start();
        display.setCurrent(menuScreen);
    }

    public void showSplash() {
        if (splashScreen == null) {
            splashScreen = new SplashCanvas(this);
        }
        display.setCurrent(splashScreen);
    }

    public void showHelp() {
        if (helpScreen == null) {
            helpScreen = new HelpForm(this);
        }
        display.setCurrent(helpScreen);
    }

    private void ensureGameMenu() {
        if (gameMenu == null) {
            gameMenu = new GameMenu(this);
        }
    }

    /**
     * Shares ensureGameMenu with navigate case 1, so both paths show the same cached GameMenu.
     */
    public void showGameMenu() {
        ensureGameMenu();
        display.setCurrent(gameMenu);
    }

    public void addResumeItems() {
        // Assumes gameMenu is set; the constructor creates it, and nothing here recreates it
        // first.
        gameMenu.addResumeItems();
    }

    private void ensureVibrateScreen() {
        if (vibrateScreen == null) {
            vibrateScreen = new VibrateSettingsMenu(this);
        }
    }

    public void showVibrateSettings() {
        ensureVibrateScreen();
        display.setCurrent(vibrateScreen);
    }

    private void ensureSoundScreen() {
        if (soundScreen == null) {
            soundScreen = new SoundSettingsMenu(this);
        }
    }

    public void showSoundSettings() {
        ensureSoundScreen();
        display.setCurrent(soundScreen);
    }

    /**
     * The null check recreates the game screen if the field is empty.
     */
    public void startLevel() {
        if (gameWorld == null) {
            gameWorld = new GameScreen(this);
        }
        if (gameWorld != null) {
            // startLevel stops the timer and restarts gameWorld, while resumeGame only resumes
            // it.
            gameWorld.stopTimer();
            gameWorld.restart();
            display.setCurrent(gameWorld);
        }
    }

    public void resumeGame() {
        if (gameWorld == null) {
            gameWorld = new GameScreen(this);
        }
        if (gameWorld != null) {
            gameWorld.resume();
            display.setCurrent(gameWorld);
        }
    }

    public void clearSplash() {
        // Drops the splash so it can be reclaimed; showSplash builds a new one on its next call.
        splashScreen = null;
    }

    /**
     * Only drops the reference; showMenu creates a new canvas anyway, so nothing here needs it
     * kept.
     */
    public void clearMenuScreen() {
        menuScreen = null;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getTotalImages() {
        return totalImages;
    }

    /**
     * Loads one image per call, chosen by loadedCount, so a loading screen can call it repeatedly
     * and show progress.
     */
    public void loadNextImage() {
        // Once loadedCount reaches 10, the next call matches no case and records 10 in
        // lastLoadStep. Every later call returns here without work.
        if (lastLoadStep == loadedCount) {
            return;
        }
        lastLoadStep = loadedCount;
        // Each case catches its own failure and still advances. A missing resource leaves that
        // gameWorld field unchanged instead of halting the sequence.
        switch (loadedCount) {
            case 0:
                try {
                    gameWorld.bgImage = Image.createImage("/bg.png"); // 背景
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 1:
                try {
                    gameWorld.charStandSheet = Image.createImage("/runner.png"); // 逃犯
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 2:
                try {
                    gameWorld.charJumpSheet = Image.createImage("/jump.png"); // 逃犯
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 3:
                try {
                    gameWorld.padSheet = Image.createImage("/lorry.png"); // 车
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 4:
                try {
                    gameWorld.crateSheet = Image.createImage("/drain.png"); // 障碍物
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 5:
                try {
                    gameWorld.swingSheet = Image.createImage("/sewage.png"); // 障碍物
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 6:
                try {
                    gameWorld.pillarSheet = Image.createImage("/bole.png"); // 障碍物
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 7:
                try {
                    gameWorld.charKickSheet = Image.createImage("/swim.png"); // 逃犯
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 8:
                try {
                    gameWorld.charSpinSheet = Image.createImage("/strike.png"); // 逃犯
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
            case 9:
                try {
                    gameWorld.charStrikeSheet = Image.createImage("/trip.png"); // 逃犯
                } catch (Exception e) {
                    System.out.println("load " + loadedCount + " failed!");
                }
                loadedCount++;
                break;
        }
    }

    /**
     * 1 shows the game menu, 2 help, 3 exit and 0 nothing; any other value, such as -1, runs
     * showMenu.
     */
    public void navigate(int screenId) {
        switch (screenId) {
            case 1:
                ensureGameMenu();
                display.setCurrent(gameMenu);
                break;
            case 2:
                showHelp();
                break;
            // notifyDestroyed does not call destroyApp itself, so it is called explicitly first,
            // even though its body here is empty.
            case 3:
                destroyApp(false);
                notifyDestroyed();
                break;
            case 0:
                break;
            default:
                showMenu();
                break;
        }
    }

    /**
     * The platform also calls startApp when resuming from a pause, so the cached splash is shown
     * again unless clearSplash has dropped it.
     */
    public void startApp() {
        showSplash();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
