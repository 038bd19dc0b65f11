/*
 * Drives a static menu system with four painted screens chosen by screen: the main or pause list,
 * sound options, a yes/no confirmation, and level selection. The host calls init before use, then
 * routes each frame to paint and each key press to onKey, which both dispatch on the same screen
 * value. Key handlers only change shared static state: screen, the two cursors, MainC.sound_on,
 * GameScreen.level and running, which getRunning exposes so the caller can tell when the menu
 * hands control back. inGame switches the main screen between the start list and the pause list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

    // ── Стан ──────────────────────────────────────────────────────
    static boolean  loaded   = false;
    static boolean  running;
    /**
     * Chooses pauseItems over mainItems in paintMain and handleMainKey; it is cleared when a level
     * is quit through the confirm screen.
     */
    static boolean  inGame   = false;

    // ── Спрайти ───────────────────────────────────────────────────
    static Image    logo, cellImage;

    // ── Навігація ─────────────────────────────────────────────────
    // screen: 0=main, 1=options, 3=confirm, 4=levels
    static int  screen     = 0;
    /**
     * Cursor into whichever list paintMain shows; both lists hold four entries, so the range 0..3
     * wrapped by mainItems.length fits the pause list too.
     */
    static int  menuIndex;
    static int  levelIndex;

    /**
     * MainC.sound_on as it was when Options opened, written back if Options is left with code -21.
     */
    static boolean savedMusic;
    static String  confirmText;
    /**
     * Not reset when the confirm screen opens, so the previous Yes or No choice carries over to
     * the next prompt.
     */
    static boolean confirmYes = true;

    static String[] mainItems  = { "New Game", "Options", "Credits", "Quit" };
    static String[] pauseItems = { "Resume", "Options", "Quit level", "Quit" };
    static String[] levelNames = { "Level1", "Level2", "Level3", "Level4", "Level5" };

    public static boolean getRunning() { return running; }

    // ─── Завантаження ───────────────────────────────────────────
    private static boolean loadResources() {
        try {
            // Both images come from the same packed resource file, located through
            // MainC.img_offsets; an exception from either call makes the load report failure.
            logo      = ImageLoader.createImageFromJar("res.bin", MainC.img_offsets, "menu");
            cellImage = ImageLoader.createImageFromJar("res.bin", MainC.img_offsets, "cell");
        } catch (Exception e) { return false; }
        return true;
    }

    /**
     * Loads sprites at most once, then on success resets both cursors and sets running, returning
     * whether the menu can be shown.
     */
    public static boolean init() {
        if (!loaded)
            loaded = loadResources();

        if (loaded) {
            menuIndex  = 0;
            levelIndex = 0;
            running    = true;
            return true;
        }
        return false;
    }

    public static void paint(Graphics g) {
        // Each painter starts with Assets.drawBackground, so switching screen between frames
        // leaves no pixels from the previous screen.
        switch (screen) {
        case 0: paintMain(g);    break;
        case 1: paintOptions(g); break;
        case 3: paintConfirm(g); break;
        case 4: paintLevels(g);  break;
        }
    }

    private static void paintLevels(Graphics g) {
        Assets.drawBackground(g);
        // Five names at 12-pixel spacing occupy rows y = 51, 63, 75, 87 and 99, keeping clear of
        // the soft-key labels at 106.
        int y = 51;
        g.drawImage(logo, 64, 3, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < levelNames.length; i++) {
            if (i == levelIndex) {
                // The selected row is flanked by two cell images at x 24 and 104, raised 3 pixels
                // so they sit around the text.
                g.drawImage(cellImage, 24,  y - 3, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(cellImage, 104, y - 3, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(Assets.renderText(levelNames[i], 0,0,0, Assets.fontRegular),
                        64, y, Graphics.TOP | Graphics.HCENTER);
            y += 12;
        }
        // Back and Ok are anchored to opposite edges, x 0 with LEFT and x 128 with RIGHT, on the
        // same row as on the other sub-screens.
        g.drawImage(Assets.renderText("Back",0,0,0,Assets.fontRegular),
                    0,   106, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Assets.renderText("Ok",  0,0,0,Assets.fontRegular),
                    128, 106, Graphics.TOP | Graphics.RIGHT);
    }

    private static void paintConfirm(Graphics g) {
        Assets.drawBackground(g);
        g.drawImage(logo, 64, 3, Graphics.TOP | Graphics.HCENTER);
        // confirmText is set by handleMainKey before switching here, so the prompt reads, for
        // example, Quit?.
        g.drawImage(Assets.renderText(confirmText + "?",0,0,0,Assets.fontRegular),
                    64, 50, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.leftArrow,  49, 85, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.rightArrow, 79, 85, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.renderText("Back",0,0,0,Assets.fontRegular),
                    0,   106, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Assets.renderText("Ok",  0,0,0,Assets.fontRegular),
                    128, 106, Graphics.TOP | Graphics.RIGHT);
        // Yes or No is drawn between the two arrows at x 49 and 79, showing the choice Ok will act
        // on.
        if (confirmYes)
            g.drawImage(Assets.renderText("Yes",0,0,0,Assets.fontRegular),
                        64, 85, Graphics.TOP | Graphics.HCENTER);
        else
            g.drawImage(Assets.renderText("No",0,0,0,Assets.fontRegular),
                        64, 85, Graphics.TOP | Graphics.HCENTER);
    }

    private static void paintMain(Graphics g) {
        Assets.drawBackground(g);
        // Four entries at 17-pixel spacing land at y = 54, 71, 88 and 105.
        int y = 54;
        g.drawImage(logo, 64, 3, Graphics.TOP | Graphics.HCENTER);
        if (inGame) {
            for (int i = 0; i < pauseItems.length; i++) {
                if (i == menuIndex) {
                    g.drawImage(cellImage, 24,  y-3, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(cellImage, 104, y-3, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawImage(Assets.renderText(pauseItems[i],0,0,0,Assets.fontRegular),
                            64, y, Graphics.TOP | Graphics.HCENTER);
                y += 17;
            }
        } else {
            for (int i = 0; i < mainItems.length; i++) {
                if (i == menuIndex) {
                    g.drawImage(cellImage, 24,  y-3, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(cellImage, 104, y-3, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawImage(Assets.renderText(mainItems[i],0,0,0,Assets.fontRegular),
                            64, y, Graphics.TOP | Graphics.HCENTER);
                y += 17;
            }
        }
    }

    private static void paintOptions(Graphics g) {
        Assets.drawBackground(g);
        g.drawImage(logo, 64, 3, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.renderText("Options",0,0,0,Assets.fontRegular),
                    64, 50, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.renderText("Music",0,0,0,Assets.fontRegular),
                    64, 70, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.leftArrow,  49, 85, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.rightArrow, 79, 85, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(Assets.renderText("Back",0,0,0,Assets.fontRegular),
                    0,   106, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Assets.renderText("Ok",  0,0,0,Assets.fontRegular),
                    128, 106, Graphics.TOP | Graphics.RIGHT);
        // Reads the live MainC.sound_on, so each toggle in handleOptionsKey shows on the next
        // paint.
        if (MainC.sound_on)
            g.drawImage(Assets.renderText("On",0,0,0,Assets.fontRegular),
                        64, 85, Graphics.TOP | Graphics.HCENTER);
        else
            g.drawImage(Assets.renderText("Off",0,0,0,Assets.fontRegular),
                        64, 85, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Uses the same screen values as paint; a key code not listed in a screen's handler changes
     * nothing.
     */
    public static void onKey(int keyCode) {
        switch (screen) {
        case 0: handleMainKey(keyCode);    break;
        case 1: handleOptionsKey(keyCode); break;
        case 3: handleConfirmKey(keyCode); break;
        case 4: handleLevelsKey(keyCode);  break;
        case 2: break;
        }
    }

    private static void handleLevelsKey(int keyCode) {
        switch (keyCode) {
        // Up and down wrap around: moving up from levelIndex 0 gives 4, and moving down from 4
        // gives 0.
        case -1:
        case Canvas.KEY_NUM2:
            if (levelIndex > 0) levelIndex--; else levelIndex = levelNames.length-1;
            break;
        case -6:
        case Canvas.KEY_NUM8:
            if (levelIndex < levelNames.length-1) levelIndex++; else levelIndex = 0;
            break;
        case -20:
        case Canvas.KEY_NUM5:
            // Ok maps index 0..4 to GameScreen.level 1..5 and clears running so the caller leaves
            // the menu; code -22 below does the same.
            switch (levelIndex) {
            case 0: running = false; GameScreen.level = 1; break;
            case 1: running = false; GameScreen.level = 2; break;
            case 2: running = false; GameScreen.level = 3; break;
            case 3: running = false; GameScreen.level = 4; break;
            case 4: running = false; GameScreen.level = 5; break;
            }
            break;
        // Returns to the main list without touching levelIndex, so the cursor stays put for the
        // next visit.
        case -21:
            screen = 0;
            break;
        case -22:
            switch (levelIndex) {
            case 0: running = false; GameScreen.level = 1; break;
            case 1: running = false; GameScreen.level = 2; break;
            case 2: running = false; GameScreen.level = 3; break;
            case 3: running = false; GameScreen.level = 4; break;
            case 4: running = false; GameScreen.level = 5; break;
            }
            break;
        }
    }

    private static void handleMainKey(int keyCode) {
        switch (keyCode) {
        case -1:
        case Canvas.KEY_NUM2:
            if (menuIndex > 0) menuIndex--;
            else menuIndex = mainItems.length - 1;
            break;
        case -6:
        case Canvas.KEY_NUM8:
            if (menuIndex < mainItems.length - 1) menuIndex++;
            else menuIndex = 0;
            break;
        case -20:
        case Canvas.KEY_NUM5:
            // Index 0 clears running when inGame, otherwise opens level select; index 2 acts only
            // inGame, where the pause list labels it Quit level.
            switch (menuIndex) {
            case 0:
                if (inGame) running = false;
                else { screen = 4; }
                break;
            case 1:
                screen     = 1;
                // The snapshot lets Back on the options screen undo any number of toggles.
                savedMusic = MainC.sound_on;
                break;
            case 2:
                if (inGame) { screen = 3; confirmText = "Quit level"; }
                break;
            case 3:
                screen      = 3;
                confirmText = "Quit";
                break;
            }
            break;
        }
    }

    private static void handleOptionsKey(int keyCode) {
        switch (keyCode) {
        // Left and right both flip the flag, since the setting has only two states.
        case Canvas.KEY_NUM6:
        case -5:
            MainC.sound_on = !MainC.sound_on;
            break;
        case Canvas.KEY_NUM4:
        case -2:
            MainC.sound_on = !MainC.sound_on;
            break;
        // Ok keeps the current value and returns; the music itself is not started or stopped in
        // this handler.
        case -20:
        case Canvas.KEY_NUM5:
            screen = 0;
            break;
        case -22:
            screen = 0;
            break;
        case -21:
            screen         = 0;
            MainC.sound_on  = savedMusic;
            break;
        }
    }

    /**
     * Left and right flip the choice; Ok with Yes either unloads the level or quits the midlet,
     * while Ok with No and Back both return to screen 0.
     */
    private static void handleConfirmKey(int keyCode) {
        switch (keyCode) {
        case Canvas.KEY_NUM6:
        case -5:
            confirmYes = !confirmYes;
            break;
        case Canvas.KEY_NUM4:
        case -2:
            confirmYes = !confirmYes;
            break;
        case -20:
        case Canvas.KEY_NUM5:
        case -22:
            if (confirmYes) {
                // The reference comparison matches because confirmText is only ever assigned
                // string literals, and equal literals share one interned instance.
                if (confirmText == "Quit level") {
                    GameScreen.layerReady = false;
		    GameScreen.pendingCleanup = true;
		    GameScreen.unload();
                    // Clearing inGame with menuIndex at 0 makes paintMain show mainItems again
                    // with the first entry selected.
                    menuIndex = 0;
                    screen    = 0;
                    inGame    = false;
                } else Assets.midlet.quit();
            } else screen = 0;
            break;
        case -21:
            screen = 0;
            break;
        }
    }

    static void collectGarbage() {
      System.gc();
    }
}
