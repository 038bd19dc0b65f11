/*
 * Runs the in-game map screen from static state: it loads a level's map, moves a pointer sprite
 * with the keypad, paints the view and frees cached tiles. loadMap picks the level's map file and,
 * through loadLayerOnce, builds the IsometricMap, starts a LoadingCanvas with that level's tables
 * and places the player. render and handleKey both use map and player, so they need a successful
 * loadMap first; handleKey checks layerReady and render does not. When pendingCleanup is set,
 * unload drops the level's images and clears layerReady so the next loadMap rebuilds everything.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    static int level = 1;
    static boolean mapLoaded;
    /**
     * Set once loading succeeds. It blocks repeat loads and enables handleKey until unload clears
     * it.
     */
    static boolean layerReady = false;
    private static LoadingCanvas reader;
    private static IsometricMap map;
    static int cameraX = 8;
    static int cameraY = 8;
    static boolean showDebug = false;
    static AnimatedSprite player;
    /**
     * unload does its cleanup only while this is set, then clears it.
     */
    static boolean pendingCleanup = false;

    public static boolean isMapLoaded() {
        return mapLoaded;
    }

    /**
     * An exception from any step makes this return false instead of propagating.
     */
    private static boolean loadLayer(String tilePrefix, String mapFile, int layerCount) {
        boolean success = false;

        try {
            map = new IsometricMap(tilePrefix);
            map.setTileSize(48, 12);
            // The resource path is the file name with a leading slash, e.g. "/map_layer1".
            map.setTileMap("/" + mapFile, layerCount);

            // Level n uses resl n .bin with the offset and order tables numbered n+1.
            switch (level) {
                case 1 -> reader = new LoadingCanvas(Assets.midlet, IsometricMap.imageCache,
                        MainC.tile_offsets2, "resl1.bin", MainC.t_order2, Assets.markImage, true);
                case 2 -> reader = new LoadingCanvas(Assets.midlet, IsometricMap.imageCache,
                        MainC.tile_offsets3, "resl2.bin", MainC.t_order3, Assets.markImage, true);
                case 3 -> reader = new LoadingCanvas(Assets.midlet, IsometricMap.imageCache,
                        MainC.tile_offsets4, "resl3.bin", MainC.t_order4, Assets.markImage, true);
                case 4 -> reader = new LoadingCanvas(Assets.midlet, IsometricMap.imageCache,
                        MainC.tile_offsets5, "resl4.bin", MainC.t_order5, Assets.markImage, true);
                case 5 -> reader = new LoadingCanvas(Assets.midlet, IsometricMap.imageCache,
                        MainC.tile_offsets6, "resl5.bin", MainC.t_order6, Assets.markImage, true);
            }
            reader.startLoading();

            // The player starts at cell (11,11) on layer 0 with the camera at (8,8), so the camera
            // trails by 3 cells on each axis. handleKey moves both together, which keeps that gap.
            player = new AnimatedSprite();
            player.x = 11;
            player.y = 11;
            player.layer = 0;
            cameraX = 8;
            cameraY = 8;
            // A frame count of 0 leaves a single image, the bare "pointer", because the index
            // wraps back to 0 after each step.
            player.setFrameCount("pointer", 0);
            player.setCurrent("pointer");
            // The sprite is added with its cell (11,11) and layer 0 already set.
            map.addSprite(player);

            success = true;
        } catch (Exception ex) {
            success = false;
        }

        return success;
    }

    /**
     * Returns true only when layerReady ends up set; a level outside 1 to 5 leaves it unchanged.
     */
    public static boolean loadMap() {
        boolean success = false;
        switch (level) {
            case 1 -> layerReady = loadLayerOnce("tile", "map_layer1", 1);
            case 2 -> layerReady = loadLayerOnce("tile", "map_layer2", 1);
            case 3 -> layerReady = loadLayerOnce("tile", "map_layer3", 1);
            case 4 -> layerReady = loadLayerOnce("tile", "map_layer4", 1);
            case 5 -> layerReady = loadLayerOnce("tile", "map_layer5", 1);
        }

        if (layerReady) {
            mapLoaded = true;
            success = true;
        }
        return success;
    }

    /**
     * Loads only while layerReady is false, so calling loadMap again after a success neither
     * rebuilds the map nor resets the player.
     */
    private static boolean loadLayerOnce(String tilePrefix, String mapFile, int layerCount) {
        if (!layerReady) {
            layerReady = loadLayer(tilePrefix, mapFile, layerCount);
        }
        if (layerReady) {
            return true;
        }
        return false;
    }

    /**
     * Runs once per render. Tile 49 on the layer above lifts the player one layer, and tile 48 on
     * the current layer drops it one. The second check reads the layer just updated, so a rise and
     * a fall can both happen in one call.
     */
    private static void updatePlayer() {
        if (map.getTileMap().getTile(player.layer + 1, player.x, player.y) == 49) {
            map.moveSprite(
                    player,
                    player.x,
                    player.y,
                    player.layer,
                    player.x,
                    player.y,
                    player.layer + 1,
                    false);
            player.layer = player.layer + 1;
        }

        if (map.getTileMap().getTile(player.layer, player.x, player.y) == 48) {
            map.moveSprite(
                    player,
                    player.x,
                    player.y,
                    player.layer,
                    player.x,
                    player.y,
                    player.layer - 1,
                    false);
            player.layer = player.layer - 1;
        }
    }

    public static void render(Graphics g) {
        updatePlayer();

        // Clears the whole screen to black before the map paints over it.
        g.setColor(0x000000);
        g.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);

        map.paintMap(48, 40, cameraX, cameraY, 8, 8, g);

        g.drawImage(Assets.rightArrow, 118, 106, Graphics.TOP | Graphics.LEFT);

        if (showDebug) {
            long freeMem = Runtime.getRuntime().freeMemory();
            Image txtImage = null;

            // Each debug line is anchored at its bottom-right corner at x 80, so the text ends
            // there and rows sit 10 pixels apart, from y 9 to 49.
            txtImage = Assets.renderText("x:" + String.valueOf(cameraX), 0, 0, 0, Assets.fontRegular);
            g.drawImage(txtImage, 80, 9, Graphics.BOTTOM | Graphics.RIGHT);

            txtImage = Assets.renderText("y:" + String.valueOf(cameraY), 0, 0, 0, Assets.fontRegular);
            g.drawImage(txtImage, 80, 19, Graphics.BOTTOM | Graphics.RIGHT);

            txtImage = Assets.renderText("p.x:" + String.valueOf(player.x), 0, 0, 0, Assets.fontRegular);
            g.drawImage(txtImage, 80, 29, Graphics.BOTTOM | Graphics.RIGHT);

            txtImage = Assets.renderText("p.y:" + String.valueOf(player.y), 0, 0, 0, Assets.fontRegular);
            g.drawImage(txtImage, 80, 39, Graphics.BOTTOM | Graphics.RIGHT);

            // Integer division gives whole kilobytes, e.g. 150000 free bytes shows as 146KB.
            txtImage = Assets.renderText(String.valueOf(freeMem / 1024) + "KB \n" + "\n", 0, 0, 0, Assets.fontRegular);
            g.drawImage(txtImage, 80, 49, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // A cell is free when no sprite occupies it and it lies inside the 1..11 map area
    private static boolean canMoveTo(int newX, int newY, int newLayer) {
        boolean canMove = false;
        String spriteName = map.getSpriteName(newX, newY, newLayer);
        if (spriteName == null) {
            // The bounds are inclusive, so an empty (1,11) passes while (12,5) or (0,3) fails.
            if (newX <= 11 && newX >= 1 && newY <= 11 && newY >= 1) {
                canMove = true;
            } else {
                canMove = false;
            }
        } else {
            canMove = false;
        }
        return canMove;
    }

    static void unload() {
        if (pendingCleanup) {
            String t;
            // The level 1 table is the fallback for levels outside 1 to 5.
            Enumeration e = MainC.tile_offsets2.keys();
            switch (level) {
                case 1 -> e = MainC.tile_offsets2.keys();
                case 2 -> e = MainC.tile_offsets3.keys();
                case 3 -> e = MainC.tile_offsets4.keys();
                case 4 -> e = MainC.tile_offsets5.keys();
                case 5 -> e = MainC.tile_offsets6.keys();
            }
            // Removes from the shared image cache every key listed in the level's offset table.
            // The inner loop stops at the first match because Hashtable keys are unique.
            while (e.hasMoreElements()) {
                t = (String) e.nextElement();
                Enumeration k = IsometricMap.imageCache.keys();
                while (k.hasMoreElements()) {
                    String u = (String) k.nextElement();
                    if (t.equals(u)) {
                        IsometricMap.imageCache.remove(u);
                        break;
                    }
                }
            }

            // Clearing layerReady lets the next loadMap rebuild the layer and disables handleKey
            // until then.
            layerReady = false;
            map = null;
            player = null;
            reader = null;
            pendingCleanup = false;
        }

        // Garbage collection is requested on every call, even when there was nothing to clean.
        System.gc();
    }

    /**
     * A single key code can match only one direction branch, so a press moves along one axis or
     * not at all; the layer never changes here.
     */
    public static void handleKey(int keyCode) {
        if (layerReady) {
            int x = player.x;
            int y = player.y;
            int layer = player.layer;

            int newX = player.x;
            int newY = player.y;
            int newLayer = player.layer;
            int camDx = 0;
            int camDy = 0;

            if (keyCode == Canvas.KEY_NUM5 || keyCode == -20) {
                showDebug = !showDebug;
            }

            if (keyCode == '2' || keyCode == -1) {
                newY = player.y - 1;
                camDy = -1;
            }
            if (keyCode == '4' || keyCode == -2) {
                newX = player.x - 1;
                camDx = -1;
            }
            if (keyCode == '6' || keyCode == -5) {
                newX = player.x + 1;
                camDx = 1;
            }
            if (keyCode == '8' || keyCode == -6) {
                newY = player.y + 1;
                camDy = 1;
            }

            // Hands control back to the menu. The move check below still runs for this key, but
            // with the player's own cell.
            if (keyCode == -22) {
                GameMenu.inGame = true;
                GameMenu.screen = 0;
                mapLoaded = false;
            }

            // Player and camera shift by the same step or not at all. For example, player (5,5)
            // with camera (2,2) pressing '2' becomes player (5,4) and camera (2,1).
            if (canMoveTo(newX, newY, newLayer)) {
                player.x = newX;
                player.y = newY;
                player.layer = newLayer;
                cameraX += camDx;
                cameraY += camDy;
                // The cell and layer captured on entry tell the map where the sprite came from.
                map.moveSprite(player, x, y, layer, player.x, player.y, player.layer, false);
            }
        }
    }
}
