/*
 * Builds the full-screen game canvas and drives every frame from one thread. The constructor makes
 * the canvas current and records its size, and start() launches run() on a new thread. run() shows
 * the start screens until they stop, frees their pictures, loads the music, then alternates the
 * menu and a level while MainC.game is set. Each frame is drawn by the active screen and then
 * flushed and paced by showFrame. keyPressed passes each key to the first active screen, checked
 * in the same order run() visits them, and renderText turns strings into images with the font
 * pictures.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas that MainC creates. It runs the game loop on its own thread, hands each key to
 * the screen that runs, and holds the shared pictures that StartScreen loads.
 */
public final class Assets extends GameCanvas implements Runnable {
    /**
     * Set true only as the constructor's last step, after the canvas is current and its size is
     * recorded.
     */
    static boolean initialized = false;
    static MainC midlet;
    static Display display;
    static int screenWidth;
    static int screenHeight;

    static Image trImage, fontRegular, fontBold, leftArrow, rightArrow, markImage;
    static Image boss1Image, boss3Image, boss5Image, player1Image, player2Image, player3Image;

    public Assets(MainC midlet) {
        super(false);
        Assets.midlet = midlet;
        // Switched to full screen before the size is read, so screenWidth and screenHeight cover
        // the whole display rather than the area left by a title or commands.
        setFullScreenMode(true);
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        initialized = true;
    }

    public InputStream loadResource(String name) {
        return getClass().getResourceAsStream(name);
    }

    /**
     * The font picture is one row of equal cells, one for each character from ' ' to '~'; other
     * characters take no cell. Pixels of colour (r, g, b) turn transparent.
     */
    static Image renderText(String text, int r, int g, int b, Image font) {
        // 95 is the count of characters from ' ' to '~'. A 570-pixel-wide font gives 6-pixel
        // cells; integer division drops any remainder.
        int cell = font.getWidth() / 95;
        int height = font.getHeight();
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= ' ' && text.charAt(i) <= '~') shown.append(text.charAt(i));
        }

        int width = shown.length() * cell;
        int[] pixels = new int[width * height];
        for (int i = 0; i < shown.length(); i++) {
            // Copies one glyph into its slot: for "A" (65) at i = 2 with 6-pixel cells, the source
            // x is (65 - 32) * 6 = 198 and the target x is 12, with width as the scan length of
            // the shared row.
            font.getRGB(pixels, i * cell, width, (shown.charAt(i) - ' ') * cell, 0, cell, height);
        }

        // Only the RGB bits are compared, so the key matches whatever the font's alpha is; matches
        // become 0, which is fully transparent because the image is built with alpha processing
        // on.
        int key = (r << 16) | (g << 8) | b;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == key) pixels[i] = 0;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    static void drawBackground(Graphics g) {
        // Tiles start at the top-left corner and repeat until the screen is covered, so the last
        // row and column may hang past the edge.
        for (int y = 0; y < screenHeight; y += trImage.getHeight()) {
            for (int x = 0; x < screenWidth; x += trImage.getWidth()) {
                g.drawImage(trImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    static void drawScene(Graphics g) {
        drawBackground(g);
        g.drawImage(StartScreen.splashImage, screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * The start screens once, then the menu and the level in turn until MainC.destroyApp drops
     * MainC.game.
     */
    public void run() {
        Graphics g = getGraphics();

        StartScreen.start();
        while (StartScreen.isRunning()) {
            StartScreen.update();
            StartScreen.render(g);
            showFrame();
        }
        // From here drawScene can no longer be used, because splashImage is null.
        StartScreen.releaseImages();
        MusicPlayer.loadMusic();

        // MainC.game is checked again inside the menu loop and after it, so a quit chosen in the
        // menu ends run() without loading a level.
        while (MainC.game != null) {
            GameMenu.init();
            while (MainC.game != null && GameMenu.getRunning()) {
                MusicPlayer.applyMusicSetting();
                GameMenu.paint(g);
                showFrame();
            }
            if (MainC.game == null) break;

            GameScreen.loadMap();
            while (!LoadingCanvas.getReady()) showFrame();
            // The level runs until the map stops counting as loaded; the outer loop then calls
            // GameMenu.init again, which resets the menu cursors.
            while (GameScreen.isMapLoaded()) {
                GameScreen.render(g);
                showFrame();
            }
        }
    }

    private void showFrame() {
        flushGraphics();
        try {
            // Paces the loop to at most about ten frames a second; an interrupted sleep is ignored
            // and the loop carries on.
            Thread.sleep(100);
        } catch (InterruptedException e) {}
    }

    protected void keyPressed(int keyCode) {
        // Runs on the event thread, not the loop thread, and sends the key only to the first
        // screen whose flag is set.
        if (StartScreen.isRunning()) StartScreen.handleKey(keyCode);
        else if (GameMenu.getRunning()) GameMenu.onKey(keyCode);
        else if (GameScreen.isMapLoaded()) GameScreen.handleKey(keyCode);
    }
}
