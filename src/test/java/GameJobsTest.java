/*
 * Plays the whole game end to end by pressing handset keys and checks both the shared static state
 * and the pixels that reach the screen. The tests run in their @Order sequence and each one starts
 * from the state the previous one left, so none of them can run alone or be reordered. @BeforeAll
 * starts the handset and finds the thread running Assets.run. Screen checks compare a pixel with
 * the top-left pixel of the picture expected there, and Handset.await polls until the frame shows
 * it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Every job of the game, in the order a player reaches them, by the handset's keys alone.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameJobsTest {

    /**
     * Kept so the last test can end the game loop and check that it stopped.
     */
    static Thread gameLoop;

    @BeforeAll
    static void start() {
        Handset.start();
        // Picks the live thread whose stack contains Assets.run; orElseThrow fails the whole class
        // if no such thread exists.
        gameLoop = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.stream(t.getStackTrace())
                        .anyMatch(f -> f.getClassName().equals("Assets") && f.getMethodName().equals("run")))
                .findFirst().orElseThrow();
    }

    static void press(String... names) throws InterruptedException {
        for (String name : names) Handset.press(name);
    }

    @Test
    @Order(1)
    void startLoadsThePicturesAndTheSharedTiles() throws ReflectiveOperationException {
        assertNotNull(Assets.fontRegular);
        assertNotNull(Assets.player3Image);
        assertNotNull(StartScreen.soundIcon);
        assertEquals(128, Assets.screenWidth);
        assertEquals(128, Assets.screenHeight);
        // Every shared tile named in MainC.t_order must already be cached before the first key is
        // pressed.
        for (Object name : MainC.t_order) assertTrue(IsometricMap.imageCache.containsKey(name), name + " not loaded");
        LoadingCanvas loading = (LoadingCanvas) Handset.field(null, StartScreen.class, "loadingCanvas");
        assertEquals(0xF5D8E2, Handset.pixel(loading, 118, 110), "the twelfth progress dot");
        assertEquals(Handset.rgb(StartScreen.splashImage, 0, 0), Handset.pixel(loading, 63, 48));
        // After loading, the game canvas must be the current displayable again.
        assertSame(MainC.game, Assets.display.getCurrent());
        assertEquals(1, StartScreen.state);
    }

    @Test
    @Order(2)
    void soundQuestionStoresTheChoice() throws InterruptedException {
        int yes = Handset.rgb(Assets.fontBold, 0, 0);
        int background = Handset.rgb(Assets.trImage, 0, 0);
        // RIGHT sets No. The checked pixel lies inside the drawn Yes and shows the background once
        // No replaces it.
        press("RIGHT");
        assertFalse(StartScreen.leftSelected);
        Handset.await(() -> Handset.screen(56, 75) == background);
        // Key 2 toggles back to Yes.
        press("2");
        assertTrue(StartScreen.leftSelected);
        Handset.await(() -> Handset.screen(56, 75) == yes);
        int splash = Handset.rgb(StartScreen.splashImage, 0, 0);
        // SELECT stores the choice and starts the first splash run in state 3.
        press("SELECT");
        assertTrue(MainC.sound_on);
        assertEquals(3, StartScreen.state);
        Handset.await(() -> Handset.screen(64, 64) == splash);
    }

    @Test
    @Order(3)
    void splashThenIntroUntilAKeyThenSplashAgain() throws InterruptedException {
        int intro = Handset.rgb(StartScreen.introImage, 0, 0);
        // After 13 updates in state 3 the intro follows.
        Handset.await(() -> StartScreen.state == 2 && Handset.screen(60, 50) == intro);
        int prompt = Handset.rgb(Assets.fontRegular, 0, 0);
        Handset.await(() -> Handset.screen(64, 110) == prompt);
        // Any key starts the second splash run, after which running is cleared and releaseImages
        // drops the splash picture.
        press("5");
        assertEquals(3, StartScreen.state);
        Handset.await(() -> !StartScreen.isRunning() && StartScreen.splashImage == null);
    }

    @Test
    @Order(4)
    void mainMenuWrapsAndCreditsDoesNothing() throws InterruptedException {
        Handset.await(GameMenu::getRunning);
        assertEquals(0, GameMenu.screen);
        // UP from row 0 wraps to row 3, whose cursor is drawn at y 102 (105 - 3).
        press("UP");
        assertEquals(3, GameMenu.menuIndex);
        int cursor = Handset.rgb(GameMenu.cellImage, 0, 0);
        Handset.await(() -> Handset.screen(24, 105) == cursor);
        press("DOWN");
        assertEquals(0, GameMenu.menuIndex);
        // DOWN twice lands on Credits, which leaves the page unchanged; UP twice returns the
        // cursor to row 0.
        press("DOWN", "DOWN", "SELECT");
        assertEquals(0, GameMenu.screen);
        press("UP", "UP");
        assertEquals(0, GameMenu.menuIndex);
    }

    @Test
    @Order(5)
    void menuMusicPlaysWhileSoundIsOnAndStopsWhenItIsOff() throws Exception {
        Handset.await(() -> MusicPlayer.playing);
        Player player = (Player) Handset.field(null, MusicPlayer.class, "player");
        Sequencer sequencer = (Sequencer) Handset.field(player, player.getClass(), "sequencer");
        assertEquals(Player.STARTED, player.getState());
        Handset.await(sequencer::isRunning);
        // Waiting past the sequence's length checks that the music loops and is still running.
        Thread.sleep(1500);
        Handset.await(sequencer::isRunning);
        assertEquals(Player.STARTED, player.getState(), "the music does not loop");

        // Opens Options, turns music off and keeps it; the cursor is left on Options for the next
        // test.
        press("DOWN", "SELECT", "RIGHT", "SELECT");
        Handset.await(() -> !MusicPlayer.playing);
        assertFalse(sequencer.isRunning());
    }

    @Test
    @Order(6)
    void optionsToggleKeepOrRestoreTheMusicSetting() throws InterruptedException {
        assertFalse(MainC.sound_on);
        press("SELECT");
        assertEquals(1, GameMenu.screen);
        press("RIGHT");
        assertTrue(MainC.sound_on);
        // SOFT1 leaves Options and restores the value saved on entry, so sound goes back to off.
        press("SOFT1");
        assertEquals(0, GameMenu.screen);
        assertFalse(MainC.sound_on);

        // LEFT also toggles, and SOFT2 keeps the new value.
        press("SELECT", "LEFT", "SOFT2");
        assertEquals(0, GameMenu.screen);
        assertTrue(MainC.sound_on);
    }

    @Test
    @Order(7)
    void newGameChoosesALevel() throws InterruptedException {
        // UP moves from Options to New Game, which opens the level page.
        press("UP", "SELECT");
        assertEquals(4, GameMenu.screen);
        // UP wraps to the fifth level, whose row sits at y 99.
        press("UP");
        assertEquals(4, GameMenu.levelIndex);
        int cursor = Handset.rgb(GameMenu.cellImage, 0, 0);
        Handset.await(() -> Handset.screen(24, 99) == cursor);
        press("DOWN");
        assertEquals(0, GameMenu.levelIndex);
        press("SOFT1");
        assertEquals(0, GameMenu.screen);
        // The level cursor is not reset on reopening, so it is still 0 and UP wraps it to level 5.
        press("SELECT", "UP", "SELECT");
        assertEquals(5, GameScreen.level);
        assertFalse(GameMenu.getRunning());
    }

    @Test
    @Order(8)
    void levelLoadsItsMapAndItsOwnTiles() throws ReflectiveOperationException {
        Handset.await(() -> GameScreen.isMapLoaded() && LoadingCanvas.getReady());
        LoadingCanvas loading = (LoadingCanvas) Handset.field(null, GameScreen.class, "reader");
        // The level's loading screen must also reach the twelfth progress dot.
        assertEquals(0xF5D8E2, Handset.pixel(loading, 118, 110), "the twelfth progress dot");
        // The loading screen shows one of the boss or player pictures.
        int figure = Handset.pixel(loading, 63, 43);
        assertTrue(Arrays.asList(Assets.boss1Image, Assets.boss3Image, Assets.boss5Image, Assets.player1Image,
                Assets.player2Image, Assets.player3Image).stream().anyMatch(i -> Handset.rgb(i, 0, 0) == figure));
        for (Object name : MainC.t_order6) assertTrue(IsometricMap.imageCache.containsKey(name), name + " not loaded");
        Handset.await(() -> Assets.display.getCurrent() == MainC.game);
        assertEquals(11, GameScreen.player.x);
        assertEquals(11, GameScreen.player.y);
    }

    @Test
    @Order(9)
    void playMovesThePlayerAndTheCameraInsideTheMap() throws InterruptedException {
        int pointer = Handset.rgb(GameScreen.player.getImage(), 0, 0);
        Handset.await(() -> Handset.screen(72, 90) == pointer);
        assertNotEquals(0, Handset.screen(64, 50), "no map drawn");
        // These two moves bring the player from (11, 11) to (10, 10), and the camera to (7, 7).
        press("LEFT", "2");
        assertEquals(10, GameScreen.player.x);
        assertEquals(10, GameScreen.player.y);
        assertEquals(7, GameScreen.cameraX);
        assertEquals(7, GameScreen.cameraY);
        // The four opposite moves return the player to (11, 11), with the camera at (8, 8).
        press("6", "RIGHT", "DOWN", "8");
        assertEquals(11, GameScreen.player.x);
        assertEquals(11, GameScreen.player.y);
        assertEquals(8, GameScreen.cameraX);
        assertEquals(8, GameScreen.cameraY);
    }

    @Test
    @Order(10)
    void debugLinesToggle() throws InterruptedException {
        int text = Handset.rgb(Assets.fontRegular, 0, 0);
        // Key 5 turns the debug text on; SELECT turns it off, so the pixel is 0 again.
        press("5");
        assertTrue(GameScreen.showDebug);
        Handset.await(() -> Handset.screen(75, 5) == text);
        press("SELECT");
        assertFalse(GameScreen.showDebug);
        Handset.await(() -> Handset.screen(75, 5) == 0);
    }

    @Test
    @Order(11)
    void pauseThenResumeAtTheSamePlace() throws InterruptedException {
        AnimatedSprite player = GameScreen.player;
        // After LEFT, SOFT2 pauses; the map stops counting as loaded while the menu runs.
        press("LEFT", "SOFT2");
        Handset.await(GameMenu::getRunning);
        assertTrue(GameMenu.inGame);
        assertFalse(GameScreen.isMapLoaded());
        // GameMenu.init reset the cursor, so SELECT picks Resume; the same player object comes
        // back where it was.
        press("SELECT");
        Handset.await(GameScreen::isMapLoaded);
        assertSame(player, GameScreen.player);
        assertEquals(10, player.x);
        assertSame(MainC.game, Assets.display.getCurrent());
    }

    @Test
    @Order(12)
    void quitLevelAsksThenDropsTheLevelsTiles() throws InterruptedException {
        press("SOFT2");
        Handset.await(GameMenu::getRunning);
        press("DOWN", "DOWN", "SELECT");
        assertEquals(3, GameMenu.screen);
        assertEquals("Quit level", GameMenu.confirmText);
        // RIGHT makes the choice No, so SELECT only returns to the main page with the level kept.
        press("RIGHT", "SELECT");
        assertEquals(0, GameMenu.screen);
        assertTrue(GameMenu.inGame);
        // The cursor is still on Quit level; the confirm page opens with No kept, and SOFT1 backs
        // out.
        press("SELECT", "SOFT1");
        assertEquals(0, GameMenu.screen);
        assertTrue(GameMenu.inGame);

        // LEFT toggles to Yes, so SELECT drops the level.
        press("SELECT", "LEFT", "SELECT");
        assertFalse(GameMenu.inGame);
        assertEquals(0, GameMenu.screen);
        assertFalse(GameScreen.layerReady);
        for (Object name : MainC.t_order6) assertFalse(IsometricMap.imageCache.containsKey(name), name + " kept");
        // The level's own tiles are gone, while tile99 remains cached.
        assertTrue(IsometricMap.imageCache.containsKey("tile99"));
    }

    @Test
    @Order(13)
    void quitEndsTheMidletAndTheGameLoop() throws InterruptedException {
        // The cursor was reset to row 0, so UP wraps to Quit; the confirm page opens with Yes
        // still chosen.
        press("UP", "SELECT");
        assertEquals("Quit", GameMenu.confirmText);
        Handset.send("SELECT");
        Handset.await(() -> MainC.game == null);
        // The ended MIDlet's display paints no more, so a frame that was being flushed would wait
        // for its paint forever: interrupt that wait, as a handset ending the MIDlet would.
        for (int i = 0; i < 50 && gameLoop.isAlive(); i++) {
            // Tries up to 50 times, each followed by a join of at most 100 ms, so the wait is
            // bounded near five seconds.
            gameLoop.interrupt();
            gameLoop.join(100);
        }
        assertFalse(gameLoop.isAlive());
    }
}
