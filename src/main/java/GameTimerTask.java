/*
 * Performs one game tick for a GameScreen every 100 ms: advances distance, moves the player,
 * paddle and obstacles, resolves collisions and requests a repaint.
 */
import java.util.TimerTask;

public class GameTimerTask extends TimerTask {
    private final GameScreen screen;

    public void run() {
        screen.distance++;


        // Every 300 ticks the player gains 1 px away from the paddle.
        if (screen.distance % 300 == 0) screen.player.posX++;
        screen.steerPlayer();
        screen.slidePaddle();

        screen.trySpawnObstacle();
        screen.moveObstacles();
        screen.checkCollisions();

        screen.repaint();

    }

    /**
     * Constructor
     *
     * @param screen current game screen
     */
    GameTimerTask(GameScreen screen) {
        this.screen = screen;
    }
}
