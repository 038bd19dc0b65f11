/*
 * Draws a sprite animated as a named sequence of images, stepping frames by elapsed time. Names
 * are registered with setFrameCount and chosen with setCurrent. draw then fetches the current
 * frame's image from imageCache, paints it, and advances the frame once frameDelay milliseconds
 * have passed. Frame 0 uses the bare name and frame n appends n, so count 2 for "walk" gives walk,
 * walk1 and walk2.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    public String name = "";
    public int x = 0;
    public int y = 0;
    public int layer = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    private int frameIndex = 0;
    /**
     * Maps each registered name to its highest frame index, stored as a String and parsed on every
     * use.
     */
    private Hashtable frameCounts = new Hashtable(6);
    private String currentName = null;
    /**
     * Minimum milliseconds between frame steps, compared against the time since lastTime.
     */
    public int frameDelay = 10;
    private Hashtable imageCache = new Hashtable();
    private long lastTime = System.currentTimeMillis();
    private long now = 0L;

    public final void draw(int screenX, int screenY, Graphics g) {
        Image img;
        this.now = System.currentTimeMillis();
        long timeDiff = 0L;

        if (this.currentName == null || !this.frameCounts.containsKey(this.currentName)) {
            return;
        }

        String suffix = "";

        int maxFrames = Integer.parseInt(this.frameCounts.get(this.currentName).toString());

        // Resets an index that is past the range, e.g. after switching to a name with fewer
        // frames.
        if (this.frameIndex > maxFrames) {
            this.frameIndex = 0;
        }

        if (this.frameIndex > 0) {
            suffix = String.valueOf(this.frameIndex);
        }
        img = ImageLoader.getCachedImage(currentName + suffix, imageCache);

        // Subtracting the height makes screenY the image's bottom edge.
        g.drawImage(
                img,
                screenX + offsetX,
                screenY - img.getHeight() + offsetY,
                Graphics.TOP | Graphics.LEFT);

        // The gap is measured with now, read before drawing, while lastTime restarts from a fresh
        // reading, so drawing time does not count toward the next step.
        timeDiff = this.now - this.lastTime;
        if (timeDiff >= this.frameDelay) {
            advanceFrame();
            this.lastTime = System.currentTimeMillis();
        }
    }

    public final void setFrameCount(String name, int count) {
        frameCounts.put(name, String.valueOf(count));
    }

    /**
     * Resolves the same frame name as draw but loads through loadAndCacheImage with fixed tables,
     * and never advances the frame.
     */
    public final Image getImage() {
        Image img = null;
        String imageName = null;
        int maxFrames = 0;

        if (currentName != null && frameCounts.containsKey(currentName)) {
            imageName = "";
            maxFrames = Integer.parseInt(frameCounts.get(currentName).toString());

            if (frameIndex > maxFrames) {
                frameIndex = 0;
            }

            if (frameIndex > 0) {
                imageName = String.valueOf(frameIndex);
            }

            img = ImageLoader.loadAndCacheImage(currentName + imageName, imageCache, MainC.tile_offsets2, "resl1.bin");
        }
        return img;
    }

    /**
     * Unregistered names are ignored, so the previous sequence stays current.
     */
    public final void setCurrent(String name) {
        if (frameCounts.containsKey(name)) {
            currentName = name;
        }
    }

    private void advanceFrame() {
        if (frameCounts.containsKey(currentName)) {
            int maxFrames = Integer.parseInt(frameCounts.get(currentName).toString());
            frameIndex++;
            if (frameIndex > maxFrames) {
                frameIndex = 0;
            }
        } else {
            frameIndex = 0;
        }
    }

    public final String toString() {

        return name;
    }
}
