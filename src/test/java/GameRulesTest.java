/*
 * Checks the game's own classes against the emulated handset, which starts once and is left
 * waiting at its sound question. The tests load images and tiles from the packed resource files by
 * their offsets, read tile maps, move sprites on the isometric map, drive the loading canvas, the
 * menu and the game screen by key code, and render text from a font image. Several tests set
 * static game state (level, menu screen) before acting, since the game keeps it between tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on, each part called as the game calls it, with the game started
 * and waiting at its sound question.
 */
class GameRulesTest {

    @BeforeAll
    static void start() {
        // Starting the game is slow and its state is static, so it runs once for the whole class
        // rather than before each test.
        Handset.start();
    }

    @Test
    void imageLoaderReadsTheRecordAtEachOffset() {
        Image intro = ImageLoader.createImageFromJar("res.bin", MainC.img_offsets, "intro");
        assertEquals(120, intro.getWidth());
        assertEquals(96, intro.getHeight());
        // A name with no entry in the offset table ends in a NullPointerException, not a null
        // image.
        assertThrows(NullPointerException.class,
                () -> ImageLoader.createImageFromJar("res.bin", MainC.img_offsets, "none"));

        Hashtable cache = new Hashtable();
        Hashtable offsets = new Hashtable(MainC.tile_offsets2);
        // The resource must be loaded first so that its data length is known; the "cut" offset
        // sits two bytes before the end, leaving a record too short to read.
        ImageLoader.loadResource("resl1.bin");
        offsets.put("cut", Integer.valueOf(ImageLoader.data.length - 2));
        ImageLoader.cacheImage("pointer", cache, offsets, "resl1.bin");
        ImageLoader.cacheImage("cut", cache, offsets, "resl1.bin");
        ImageLoader.releaseResource();
        assertEquals(12, ((Image) cache.get("pointer")).getWidth());
        // The short record leaves no cache entry and throws nothing, while the whole one beside it
        // is cached.
        assertFalse(cache.containsKey("cut"));
    }

    @Test
    void tileMapTakesItsSizeFromTheLineFeedsAndReadsRowMajor() throws Exception {
        TileMap map = new TileMap("/map_layer1", 1);
        assertEquals(16, map.getWidth());
        assertEquals(16, map.getHeight());

        byte[] file;
        try (InputStream in = getClass().getResourceAsStream("/map_layer10.map")) {
            file = in.readAllBytes();
        }
        // Each row holds 16 tile bytes plus a line feed, so row 3, column 5 lies at 3 * 17 + 5 =
        // 56; layers 0 and 2 give the same byte there.
        assertEquals(file[3 * 17 + 5], map.getTile(0, 5, 3));
        assertEquals(file[3 * 17 + 5], map.getTile(2, 5, 3));
        // A row past the 16 read, or a map file that cannot be found, reads as -1.
        assertEquals(-1, map.getTile(0, 0, 16));
        assertEquals(-1, new TileMap("/none", 1).getTile(0, 0, 0));
    }

    @Test
    void tileMap2MovesASpriteOnlyToAFreeCellUnlessItOverrides() {
        IsometricMap map = new IsometricMap("tile");
        AnimatedSprite mover = sprite(1, 1);
        map.addSprite(mover);
        map.addSprite(sprite(3, 1));

        assertTrue(map.moveSprite(mover, 1, 1, 0, 2, 1, 0, false));
        assertNull(map.getSpriteName(1, 1, 0));
        assertNotNull(map.getSpriteName(2, 1, 0));
        assertFalse(map.moveSprite(mover, 1, 1, 0, 2, 2, 0, false));
        // Cell (3, 1) is taken, so the move fails without the override flag.
        assertFalse(map.moveSprite(mover, 2, 1, 0, 3, 1, 0, false));
        assertNull(map.getSpriteName(2, 1, 0));
        mover.name = "mover";
        // With the override flag the move succeeds even onto a taken cell, and the mover's name is
        // then found there.
        assertTrue(map.moveSprite(mover, 3, 1, 0, 3, 1, 0, true));
        assertEquals("mover", map.getSpriteName(3, 1, 0));
    }

    static AnimatedSprite sprite(int x, int y) {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.x = x;
        sprite.y = y;
        return sprite;
    }

    @Test
    void loadingCanvasDrawsADotForEachBatchUpToTwelve() throws Exception {
        // For example, 39 tiles give a batch size of 2 and 20 give 1, and both end with 12 dots; 5
        // tiles give a batch size of -1 and no dots, and 0 tiles fail on a division.
        assertEquals(12, load(39, 2));
        assertEquals(12, load(20, 1));
        assertEquals(0, load(5, -1));
        assertThrows(ArithmeticException.class, () -> load(0, 0));
    }

    /** Loads the first count shared tiles, checks the batch size and returns the dots drawn. */
    static int load(int count, int batchSize) throws Exception {
        Hashtable offsets = new Hashtable();
        Vector order = new Vector();
        for (int i = 0; i < count; i++) {
            order.addElement(MainC.t_order.elementAt(i));
            offsets.put(order.lastElement(), MainC.tile_offsets.get(order.lastElement()));
        }
        Hashtable cache = new Hashtable();
        LoadingCanvas canvas = new LoadingCanvas(Assets.midlet, cache, offsets, "resb.bin", order, Assets.markImage, false);
        // The batch size is a private field, so it is read by reflection before loading starts.
        assertEquals(batchSize, Handset.field(canvas, LoadingCanvas.class, "batchSize"));
        canvas.startLoading();
        Handset.await(LoadingCanvas::getReady);
        assertEquals(count, cache.size());
        return (Integer) Handset.field(canvas, LoadingCanvas.class, "progress");
    }

    @Test
    void rightSoftKeyAlsoChoosesTheLevel() {
        GameMenu.init();
        GameMenu.screen = 4;
        GameMenu.levelIndex = 2;
        // Key code -22 on screen 4 picks level index 2 as level 3 and stops the menu.
        GameMenu.onKey(-22);
        assertEquals(3, GameScreen.level);
        assertFalse(GameMenu.getRunning());
    }

    @Test
    void gameScreenKeepsThePlayerFromCellZeroAndOffOtherSprites() throws Exception {
        GameScreen.level = 1;
        assertTrue(GameScreen.loadMap());
        Handset.await(LoadingCanvas::getReady);
        AnimatedSprite player = GameScreen.player;
        // Eleven presses each of -2 and -1 are more than enough to reach the edge; the player
        // stops at (1, 1) and the camera at (-2, -2).
        for (int i = 0; i < 11; i++) {
            GameScreen.handleKey(-2);
            GameScreen.handleKey(-1);
        }
        assertEquals(1, player.x);
        assertEquals(1, player.y);
        assertEquals(-2, GameScreen.cameraX);
        assertEquals(-2, GameScreen.cameraY);

        IsometricMap map = (IsometricMap) Handset.field(null, GameScreen.class, "map");
        map.addSprite(sprite(2, 1));
        // Key '6' would step onto the sprite just placed at (2, 1), so neither the player nor the
        // camera moves.
        GameScreen.handleKey('6');
        assertEquals(1, player.x);
        assertEquals(-2, GameScreen.cameraX);
    }

    @Test
    void renderTextCopiesEachCharactersCellAndKeysOutItsColour() {
        int[] cells = new int[95 * 2];
        // Each character takes two pixels of a one-row font starting at the space, and pixel i
        // gets colour i / 2 + 1, so every pixel names its character.
        for (int i = 0; i < cells.length; i++) cells[i] = 0xFF000000 | (i / 2 + 1);
        cells[('B' - ' ') * 2] = 0xFF102030;
        Image font = Image.createRGBImage(cells, cells.length, 1, false);

        Image text = Assets.renderText("A\nB", 0x10, 0x20, 0x30, font);
        assertEquals(4, text.getWidth());
        int[] pixels = new int[4];
        text.getRGB(pixels, 0, 4, 0, 0, 4, 1);
        assertEquals(0xFF000000 | ('A' - ' ' + 1), pixels[0]);
        // B's first pixel was set to the key colour 0x102030, so it comes out with alpha 0; "A\nB"
        // renders as one row four pixels wide.
        assertEquals(0, pixels[2] >>> 24);
        assertEquals(0xFF000000 | ('B' - ' ' + 1), pixels[3]);
    }
}
