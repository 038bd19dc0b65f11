/*
 * Runs the pre-game sequence as a small state machine; render, handleKey and update each switch on
 * the static state. State 1 is the sound Yes/No menu, and confirming it stores the choice in
 * MainC.sound_on and moves to state 3. State 3 draws the Assets scene for 13 update ticks, then
 * the intro appears in state 2. Any key returns to state 3, and after 13 more ticks running
 * becomes false. start must succeed before the other methods are used, because it loads the images
 * they draw.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen {

    /**
     * 1 menu, 2 intro, 3 timed scene; any other value draws nothing and ignores keys.
     */
    static int state;
    static boolean running;
    static Image splashImage;
    static Image introImage;
    static Image soundIcon;
    static int blinkCounter;
    static boolean leftSelected;

    /**
     * Set once loadImages succeeds; a failed load leaves it false, so the next start retries every
     * image.
     */
    static boolean loaded;

    private static LoadingCanvas loadingCanvas;

    public static boolean isRunning ()
    {
	return running;
    }

    private static boolean loadImages ()
    {
	try {
	    splashImage = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "terrakot");
	    introImage = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "intro");
	    soundIcon = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "issound");
	    Assets.trImage = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "tr");

	    Assets.fontRegular = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "font");
	    Assets.fontBold = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "fontb");
	    Assets.leftArrow = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "left");
	    Assets.rightArrow = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "right");

	    Assets.boss1Image = ImageLoader.createImageFromJar ("resf.bin", MainC.sprite_offsets, "boss1");
	    Assets.boss3Image = ImageLoader.createImageFromJar ("resf.bin", MainC.sprite_offsets, "boss3");
	    Assets.boss5Image = ImageLoader.createImageFromJar ("resf.bin", MainC.sprite_offsets, "boss5");
	    
	    Assets.player1Image = ImageLoader.createImageFromJar ("resf.bin", MainC.sprite_offsets, "player1");
	    Assets.player2Image = ImageLoader.createImageFromJar ("resf.bin", MainC.sprite_offsets, "player2");
	    Assets.player3Image = ImageLoader.createImageFromJar ("resf.bin", MainC.sprite_offsets, "player3");

	    Assets.markImage = ImageLoader.createImageFromJar ("res.bin", MainC.img_offsets, "mark");

	    // Starts loading tiles from resb.bin with the tile_offsets table and its order list.
	    loadingCanvas = new LoadingCanvas (Assets.midlet, IsometricMap.imageCache, MainC.tile_offsets,
					     "resb.bin", MainC.t_order, StartScreen.splashImage, false);
	    loadingCanvas.startLoading ();
	} catch (Exception e) { return false; }

	return true;
    }

    public static boolean start ()
    {
	if (!loaded)
	    loaded = loadImages ();

	if (loaded) {
	    state = 1;
	    leftSelected = true;
	    running = true;
	    frameTick = 0;
	    // Resetting phase means each successful start replays scene, intro and scene from the
	    // beginning.
	    phase = 0;
	    blinkCounter = 0;
	    return true;
	}

	return false;
    }

    public static void render (Graphics g)
    {
	switch (state) {
	case 1:
	    renderMenu (g);
	    break;

	case 2:
	    renderIntro (g);
	    break;

	case 3:
	    Assets.drawScene (g);
	    break;
	
	}
    }

    private static void renderIntro (Graphics g)
    {
	Assets.drawBackground (g);
	g.drawImage (introImage, 2, 4, Graphics.TOP | Graphics.LEFT);

	// The counter wraps at 20 and the prompt is drawn on counts 0 to 10, so it shows on 11 of
	// every 20 frames.
	if (blinkCounter >= 0 && blinkCounter <= 10)
	    g.drawImage (Assets.renderText ("Press any key", 0, 0, 0, Assets.fontRegular),
			 64, 106, Graphics.HCENTER | Graphics.TOP);

	blinkCounter++;
	if (blinkCounter == 20) blinkCounter = 0;

    }

    private static void renderMenu (Graphics g)
    {
	Assets.drawBackground (g);
	g.drawImage (soundIcon, 64, 5, Graphics.HCENTER | Graphics.TOP);
	g.drawImage (Assets.leftArrow, 49, 72, Graphics.HCENTER | Graphics.TOP);
	g.drawImage (Assets.rightArrow, 79, 72, Graphics.HCENTER | Graphics.TOP);
	
	if (leftSelected)
	    g.drawImage (Assets.renderText ("Yes", 255, 255, 255, Assets.fontBold),
			 64, 72, Graphics.HCENTER | Graphics.TOP);
	else g.drawImage (Assets.renderText ("No", 255, 255, 255, Assets.fontBold),
			  64, 72, Graphics.HCENTER | Graphics.TOP);
    }

    public static void handleKey (int keyCode)
    {
	switch (state) {
	case 1:
	    // Each of the digit keys 2, 4, 6 and 8, like the negative codes here, only toggles Yes and
	    // No.
	    switch (keyCode) {
	    case -6:
	    case Canvas.KEY_NUM2:
		leftSelected = !leftSelected;
		break;
		
	    case -5:
	    case Canvas.KEY_NUM8:
		leftSelected = !leftSelected;
		break;

	    // Confirming stores the choice and starts a state-3 run with frameTick reset.
	    case -20:
	    case Canvas.KEY_NUM5:
		MainC.sound_on = leftSelected;
		state = 3;
		frameTick = 0;
		break;

	    case -22:
		MainC.sound_on = leftSelected;
		state = 3;
		frameTick = 0;
		break;
		
	    case Canvas.KEY_NUM4:
	    case -2:
		leftSelected = !leftSelected;
		break;

	    case Canvas.KEY_NUM6:
	    case -1:
		leftSelected = !leftSelected;
		break;
	    }
	    break;
	    
	case 2:
	    // Any nonzero key code leaves the intro; frameTick is reset so state 3 runs its full 13
	    // ticks.
	    if (keyCode != 0) {
		state = 3;
		frameTick = 0;
	    }
	}
    }

    /**
     * Only the three images held by this class are dropped; the images stored in Assets stay
     * referenced.
     */
    static void releaseImages ()
    {
	splashImage = null;
	introImage = null;
	soundIcon = null;

	System.gc ();
    }

    static int frameTick = 0;
    static int phase = 0;

    static void update ()
    {
	frameTick++;

	switch (state) {
	case 3:
	    // update counts every call but acts only in state 3, on the 13th tick after entry; for
	    // example, after confirming the menu, the 13th call switches to the intro.
	    if (frameTick != 13) return;
	    frameTick = 0;

	    switch (phase) {
	    case 0:
		phase = 1;
		state = 2;
		break;

	    case 1:
		// The second pass through state 3 ends the screen, and isRunning then reports false.
		running = false;
	    }
	    break;
	}
    }

}
