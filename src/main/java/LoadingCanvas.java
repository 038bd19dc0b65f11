/*
 * Shows a loading screen while a background thread caches a level's images. The constructor stores
 * the tables, derives how many images make one progress dot, makes this canvas current and opens
 * the resource file; startLoading then runs run on a new thread. run caches each named image,
 * repaints after each batch, and finally makes MainC.game current, sets the static ready flag and
 * releases the resource file. paint draws the background, up to 12 dots and, when enabled, a
 * character image that changes every three dots.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LoadingCanvas extends GameCanvas implements Runnable {
        private int progress;
        private int frame;
        
	private Display display;
	private Thread loader = null;
	
	private Hashtable offsetTable = new Hashtable();
	private Hashtable imageTable = new Hashtable();
	
	private String resourceFile;
	private boolean showOverlay = false;
	private Image background = null;
	
	private int  imageCount;
	private int  batchSize;
	/**
	 * Static so getReady can be polled without an instance; it is false from construction until
	 * run finishes.
	 */
	private static boolean ready = true;

	private Random random;
	private int    variant;
	
	/**
	 * Three orders of the six overlay images; variant picks the row and frame picks the column.
	 */
	private short[][] patterns = {
                { 1, 2, 3, 4, 5, 6 },
                { 6, 5, 4, 3, 2, 1 },
                { 5, 1, 3, 2, 4, 6 }
        };
	
	private Vector resourceNames = new Vector();
	
	// images: коллекция изображений уровня
	// offsets: смещения изображений в файле ресурсов
	public LoadingCanvas(MainC midlet, Hashtable images, Hashtable offsets, String resourceFile, Vector resourceNames, Image background, boolean showOverlay) {		
                super(false);
		
                ready     = false;
		progress  = 0;
		frame     = 0;
		
                setFullScreenMode(true);
		  
		this.offsetTable  = offsets;
		this.imageTable   = images;
		this.resourceFile = resourceFile;
		this.showOverlay  = showOverlay;
		this.background   = background;
		imageCount        = this.offsetTable.size();
		
		// Integer math: 40 images give 10 / 3 - 1 = 2 resources per dot. A count of 0 or above
		// 120 divides by zero. A count of 10 or fewer gives -1, which count never equals, so no
		// dot is drawn.
		batchSize = 10 / (120 / imageCount) - 1;
		// Counts of 12 to 20 land here, for example 15 images: 120 / 15 = 8, 10 / 8 = 1, minus 1 =
		// 0, raised to 1.
		if(batchSize == 0) batchSize = 1;
		
		random = new Random(System.currentTimeMillis());
                // Math.abs of nextInt() % 3 yields 0..2; 0 is raised to 1 below, so variant ends
                // as 1 or 2.
                variant = Math.abs(random.nextInt() % 3);
		
		this.resourceNames = resourceNames;
		
		if(variant == 0) variant = 1;
		
		// Shown only once every field that paint reads is set.
	        display = Display.getDisplay(midlet);
	        display.setCurrent(this);
		
		// Готовимся к загрузке ресурсов уровня
                ImageLoader.loadResource(this.resourceFile);
        }
        
        public final void run() {
                int count = 0;
                
		// Проходимся по ресурсам уровня
	        for(int i = 0; i < resourceNames.size(); i++) {
                        String text = (String) resourceNames.elementAt(i);

                        // Items are counted by resourceNames, while batchSize was derived from the
                        // size of the offset table.
                        ImageLoader.cacheImage(text, imageTable, offsetTable, resourceFile);
                        
			// Инкр. счетчика загруженных ресурсов
                        count++;
				
			// Если загружена очередная порция ресурсов
                        if(count == batchSize) {
                                // Progress caps at 12 dots; after that count is no longer reset
                                // and passes batchSize, so no further repaint happens.
                                if(progress != 12) {
                                        progress++;
					
					// frame steps on progress 3, 6, 9 and 12, reaching at most 4, within the six
					// entries of each pattern.
					if(progress % 3 == 0) frame++;
                                
                                        // Зануляем счетчик загруженных ресурсов
                                        count = 0;
                                        
                                        // Draws straight into the GameCanvas back buffer from the
                                        // loader thread, then flushGraphics pushes it to the
                                        // screen.
                                        paint(getGraphics());
                                        flushGraphics();
                                }
                        }
                }
                
                // Hands the display back to the game before ready becomes true.
                MainC.game.setFullScreenMode(true);
		Assets.display = Display.getDisplay(Assets.midlet);
        	Assets.display.setCurrent(MainC.game);
                loader = null;
                ready = true;               
                ImageLoader.releaseResource();
        }
        
        public final void paint(Graphics g) {		
                Assets.drawBackground(g);
		paintProgress(g);
                  
                g.drawImage(background, 63, 48, Graphics.HCENTER | Graphics.VCENTER);
		if(showOverlay) {
		  switch(patterns[variant][frame]) {
			  case 1:
			    g.drawImage(Assets.boss1Image,63, 43, Graphics.HCENTER | Graphics.VCENTER);
                            break;
			  case 2:
			    g.drawImage(Assets.boss3Image,63, 43, Graphics.HCENTER | Graphics.VCENTER);
                            break;
			  case 3:
			    g.drawImage(Assets.boss5Image,63, 43, Graphics.HCENTER | Graphics.VCENTER);
                            break;
			  case 4:
			    g.drawImage(Assets.player1Image,63, 43, Graphics.HCENTER | Graphics.VCENTER);
                            break;
			  case 5:
			    g.drawImage(Assets.player2Image,63, 43, Graphics.HCENTER | Graphics.VCENTER);
                            break;
			  case 6:
			    g.drawImage(Assets.player3Image,63, 43, Graphics.HCENTER | Graphics.VCENTER);
                            break;
			}
		}
        }
        
        public final void startLoading() {               
                loader = new Thread(this);
                loader.start();
        }
        
        // Завершена ли загрузка уровня
        public static boolean getReady() { return ready; }
        
        private void paintProgress(Graphics g) {
                int x = 4, y = 106;
                
                for (int i = 0; i < progress; i++) {
                        // Dot colors move from (245,150,17) for the first to (245,216,226) for the
                        // twelfth; dots start at x 4 every 10 pixels, so twelve end at x 122.
                        g.setColor(245, 150 + i * 6, 17 + i * 19);
                        g.fillRoundRect(x, y, 8, 8, 5, 5);
                        
                        g.setColor(125, 125, 125);
                        g.drawRoundRect(x, y, 8, 8, 5, 5);
                        
                        x += 10;
                }
        }
}
