/*
 * Holds the game's shared lookup tables and runs the MIDlet lifecycle. The constructor fills
 * static Hashtables that map image names to byte offsets inside packed resources, plus Vectors
 * that list the same names in a fixed order, because Hashtable enumeration order is unspecified.
 * ImageLoader and StartScreen read these tables. startApp creates the Assets object held in game,
 * whose loadResource method ImageLoader uses to open each packed file. quit runs destroyApp before
 * notifyDestroyed because notifyDestroyed does not call destroyApp itself.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainC extends MIDlet {

    /**
     * Set in startApp and cleared in destroyApp; ImageLoader calls game.loadResource, so image
     * loading needs this to be non-null.
     */
    static Assets game;


    /**
     * StartScreen copies its Yes/No choice here when the menu is confirmed: true for Yes, the
     * choice selected when the menu opens.
     */
    static boolean sound_on;


    /**
     * Offsets into res.bin, the file StartScreen pairs with this table; each offset marks where an
     * entry's 4-byte length prefix begins.
     */
    static Hashtable img_offsets = new Hashtable ();

    /**
     * StartScreen passes this table to LoadingCanvas together with resb.bin and t_order.
     */
    static Hashtable tile_offsets = new Hashtable ();
    
    /**
     * tile_offsets2 through tile_offsets6 use the same offset layout; one key can map to different
     * offsets in different tables, so a key only has meaning together with the table it is looked
     * up in.
     */
    static Hashtable tile_offsets2 = new Hashtable ();

    static Hashtable tile_offsets3 = new Hashtable ();
    
    static Hashtable tile_offsets4 = new Hashtable ();

    static Hashtable tile_offsets5 = new Hashtable ();
    
    static Hashtable tile_offsets6 = new Hashtable ();


    /**
     * A Vector keeps insertion order, which a Hashtable does not, so t_order records the sequence
     * of the tile_offsets keys.
     */
    static Vector t_order = new Vector ();

    static Vector t_order2 = new Vector ();
    
    static Vector t_order3 = new Vector ();

    static Vector t_order4 = new Vector ();
    
    static Vector t_order5 = new Vector ();

    static Vector t_order6 = new Vector ();


    /**
     * Offsets into resf.bin for the boss and player sprites that StartScreen loads.
     */
    static Hashtable sprite_offsets = new Hashtable ();

    /**
     * The tables are static but filled here, so this relies on a single MainC instance: on a
     * second construction, put would only overwrite entries, but addElement would append every
     * order entry again.
     */
    public MainC ()
    {
	// Each value is the number of bytes createImageFromJar skips in res.bin before reading the
	// entry's length; for example, "terrakot" skips 161 bytes. The values ascend in listing order.
	img_offsets.put ("tr", new Integer (0));
	img_offsets.put ("terrakot", new Integer (161));
	img_offsets.put ("right", new Integer (1370));
        img_offsets.put ("menu", new Integer (1497));
        img_offsets.put ("mark", new Integer (4149));
	img_offsets.put ("left", new Integer (5227));
	img_offsets.put ("issound", new Integer (5355));
	img_offsets.put ("intro", new Integer (8228));
	img_offsets.put ("fontb", new Integer (13619));
	img_offsets.put ("font", new Integer (14394));
	img_offsets.put ("cell", new Integer (15492));

        // 39 entries; the values ascend in listing order even though the numbers in the keys do
        // not.
        tile_offsets.put ("tile99", new Integer (0));
	tile_offsets.put ("tile90", new Integer (440));
	tile_offsets.put ("tile89", new Integer (814));
	tile_offsets.put ("tile88", new Integer (1316));
	tile_offsets.put ("tile87", new Integer (1796));
	tile_offsets.put ("tile86", new Integer (2222));
	tile_offsets.put ("tile85", new Integer (2665));
	tile_offsets.put ("tile84", new Integer (3119));
	tile_offsets.put ("tile83", new Integer (3540));
	tile_offsets.put ("tile82", new Integer (4001));
	tile_offsets.put ("tile81", new Integer (4424));
	tile_offsets.put ("tile80", new Integer (4881));
	tile_offsets.put ("tile78", new Integer (5336));
	tile_offsets.put ("tile69", new Integer (5758));
	tile_offsets.put ("tile68", new Integer (6225));
	tile_offsets.put ("tile227", new Integer (6693));
	tile_offsets.put ("tile225", new Integer (7166));
	tile_offsets.put ("tile122", new Integer (7558));
	tile_offsets.put ("tile121", new Integer (8018));
	tile_offsets.put ("tile120", new Integer (8487));
	tile_offsets.put ("tile119", new Integer (8951));
	tile_offsets.put ("tile118", new Integer (9397));
	tile_offsets.put ("tile117", new Integer (9836));
	tile_offsets.put ("tile116", new Integer (10304));
	tile_offsets.put ("tile115", new Integer (10745));
	tile_offsets.put ("tile114", new Integer (11175));
	tile_offsets.put ("tile113", new Integer (11596));
	tile_offsets.put ("tile112", new Integer (12016));
	tile_offsets.put ("tile111", new Integer (12479));
	tile_offsets.put ("tile110", new Integer (12926));
	tile_offsets.put ("tile109", new Integer (13371));
	tile_offsets.put ("tile108", new Integer (13799));
	tile_offsets.put ("tile107", new Integer (14234));
	tile_offsets.put ("tile106", new Integer (14733));
	tile_offsets.put ("tile105", new Integer (15184));
	tile_offsets.put ("tile104", new Integer (15623));
	tile_offsets.put ("tile103", new Integer (16070));
	tile_offsets.put ("tile101", new Integer (16518));
	tile_offsets.put ("tile100", new Integer (16961));

	// The same 39 keys as tile_offsets, in the same order.
	t_order.addElement ("tile99");
	t_order.addElement ("tile90");
	t_order.addElement ("tile89");
	t_order.addElement ("tile88");
	t_order.addElement ("tile87");
	t_order.addElement ("tile86");
	t_order.addElement ("tile85");
	t_order.addElement ("tile84");
	t_order.addElement ("tile83");
	t_order.addElement ("tile82");
	t_order.addElement ("tile81");
	t_order.addElement ("tile80");
	t_order.addElement ("tile78");
	t_order.addElement ("tile69");
	t_order.addElement ("tile68");
	t_order.addElement ("tile227");
	t_order.addElement ("tile225");
	t_order.addElement ("tile122");
	t_order.addElement ("tile121");
	t_order.addElement ("tile120");
	t_order.addElement ("tile119");
	t_order.addElement ("tile118");
	t_order.addElement ("tile117");
	t_order.addElement ("tile116");
	t_order.addElement ("tile115");
	t_order.addElement ("tile114");
	t_order.addElement ("tile113");
	t_order.addElement ("tile112");
	t_order.addElement ("tile111");
	t_order.addElement ("tile110");
	t_order.addElement ("tile109");
	t_order.addElement ("tile108");
	t_order.addElement ("tile107");
	t_order.addElement ("tile106");
	t_order.addElement ("tile105");
	t_order.addElement ("tile104");
	t_order.addElement ("tile103");
	t_order.addElement ("tile101");
	t_order.addElement ("tile100");
	
	// 20 entries; "pointer" is listed last among the tile names, at offset 11259.
	tile_offsets2.put ("tile98", new Integer (0));
	tile_offsets2.put ("tile97", new Integer (573));
	tile_offsets2.put ("tile79", new Integer (1129));
	tile_offsets2.put ("tile77", new Integer (1682));
	tile_offsets2.put ("tile76", new Integer (2211));
	tile_offsets2.put ("tile75", new Integer (2749));
	tile_offsets2.put ("tile74", new Integer (3323));
	tile_offsets2.put ("tile73", new Integer (3924));
	tile_offsets2.put ("tile72", new Integer (4555));
	tile_offsets2.put ("tile71", new Integer (5184));
	tile_offsets2.put ("tile70", new Integer (5677));
	tile_offsets2.put ("tile67", new Integer (6294));
	tile_offsets2.put ("tile66", new Integer (6851));
	tile_offsets2.put ("tile65", new Integer (7452));
	tile_offsets2.put ("tile232", new Integer (8002));
	tile_offsets2.put ("tile231", new Integer (8586));
	tile_offsets2.put ("tile230", new Integer (9140));
	tile_offsets2.put ("tile228", new Integer (9722));
	tile_offsets2.put ("tile102", new Integer (10730));
	tile_offsets2.put ("pointer", new Integer (11259));

	// Mirrors tile_offsets2 key for key and in order.
	t_order2.addElement ("tile98");
	t_order2.addElement ("tile97");
	t_order2.addElement ("tile79");
	t_order2.addElement ("tile77");
	t_order2.addElement ("tile76");
	t_order2.addElement ("tile75");
	t_order2.addElement ("tile74");
	t_order2.addElement ("tile73");
	t_order2.addElement ("tile72");
	t_order2.addElement ("tile71");
	t_order2.addElement ("tile70");
	t_order2.addElement ("tile67");
        t_order2.addElement ("tile66");
	t_order2.addElement ("tile65");
	t_order2.addElement ("tile232");
	t_order2.addElement ("tile231");
	t_order2.addElement ("tile230");
	t_order2.addElement ("tile228");
	t_order2.addElement ("tile102");
	t_order2.addElement ("pointer");
	
	// 46 entries; many keys also appear in tile_offsets2 with other offsets, e.g. tile97 is 593
	// here and 573 there.
	tile_offsets3.put ("tile98", new Integer (0));
	tile_offsets3.put ("tile97", new Integer (593));
	tile_offsets3.put ("tile79", new Integer (1086));
	tile_offsets3.put ("tile77", new Integer (1534));
	tile_offsets3.put ("tile76", new Integer (2096));
	tile_offsets3.put ("tile75", new Integer (2614));
	tile_offsets3.put ("tile74", new Integer (3208));
	tile_offsets3.put ("tile73", new Integer (3657));
	tile_offsets3.put ("tile72", new Integer (4183));
	tile_offsets3.put ("tile71", new Integer (4896));
	tile_offsets3.put ("tile70", new Integer (5409));
	tile_offsets3.put ("tile67", new Integer (6019));
	tile_offsets3.put ("tile66", new Integer (6559));
	tile_offsets3.put ("tile65", new Integer (7076));
	tile_offsets3.put ("tile255", new Integer (7715));
	tile_offsets3.put ("tile254", new Integer (8269));
	tile_offsets3.put ("tile253", new Integer (8871));
	tile_offsets3.put ("tile252", new Integer (9469));
	tile_offsets3.put ("tile251", new Integer (10029));
	tile_offsets3.put ("tile250", new Integer (10467));
	tile_offsets3.put ("tile249", new Integer (10976));
	tile_offsets3.put ("tile248", new Integer (11508));
	tile_offsets3.put ("tile247", new Integer (12093));
	tile_offsets3.put ("tile246", new Integer (12716));
	tile_offsets3.put ("tile244", new Integer (13218));
	tile_offsets3.put ("tile239", new Integer (13647));
	tile_offsets3.put ("tile235", new Integer (14172));
	tile_offsets3.put ("tile233", new Integer (14717));
	tile_offsets3.put ("tile232", new Integer (15303));
	tile_offsets3.put ("tile231", new Integer (15867));
	tile_offsets3.put ("tile230", new Integer (16385));
	tile_offsets3.put ("tile228", new Integer (16842));
	tile_offsets3.put ("tile215", new Integer (17341));
	tile_offsets3.put ("tile214", new Integer (17817));
	tile_offsets3.put ("tile212", new Integer (18252));
	tile_offsets3.put ("tile207", new Integer (18798));
	tile_offsets3.put ("tile203", new Integer (19399));
	tile_offsets3.put ("tile201", new Integer (20000));
	tile_offsets3.put ("tile200", new Integer (20559));
	tile_offsets3.put ("tile199", new Integer (20980));
	tile_offsets3.put ("tile198", new Integer (21577));
	tile_offsets3.put ("tile196", new Integer (22113));
	tile_offsets3.put ("tile195", new Integer (22695));
	tile_offsets3.put ("tile193", new Integer (23161));
	tile_offsets3.put ("tile102", new Integer (23719));
	tile_offsets3.put ("pointer", new Integer (24245));

	// Mirrors tile_offsets3 key for key and in order.
	t_order3.addElement ("tile98");
	t_order3.addElement ("tile97");
	t_order3.addElement ("tile79");
	t_order3.addElement ("tile77");
	t_order3.addElement ("tile76");
	t_order3.addElement ("tile75");
	t_order3.addElement ("tile74");
	t_order3.addElement ("tile73");
	t_order3.addElement ("tile72");
	t_order3.addElement ("tile71");
	t_order3.addElement ("tile70");
	t_order3.addElement ("tile67");
        t_order3.addElement ("tile66");
	t_order3.addElement ("tile65");
	t_order3.addElement ("tile255");
	t_order3.addElement ("tile254");
	t_order3.addElement ("tile253");
	t_order3.addElement ("tile252");
	t_order3.addElement ("tile251");
	t_order3.addElement ("tile250");
	t_order3.addElement ("tile249");
	t_order3.addElement ("tile248");
	t_order3.addElement ("tile247");
	t_order3.addElement ("tile246");
	t_order3.addElement ("tile244");
	t_order3.addElement ("tile239");
	t_order3.addElement ("tile235");
	t_order3.addElement ("tile233");
	t_order3.addElement ("tile232");
	t_order3.addElement ("tile231");
	t_order3.addElement ("tile230");
	t_order3.addElement ("tile228");
	t_order3.addElement ("tile215");
	t_order3.addElement ("tile214");
	t_order3.addElement ("tile212");
	t_order3.addElement ("tile207");
	t_order3.addElement ("tile203");
	t_order3.addElement ("tile201");
	t_order3.addElement ("tile200");
	t_order3.addElement ("tile199");
	t_order3.addElement ("tile198");
	t_order3.addElement ("tile196");
	t_order3.addElement ("tile195");
	t_order3.addElement ("tile193");
	t_order3.addElement ("tile102");
	t_order3.addElement ("pointer");

	// Twelve entries spaced exactly 128 apart, from 0 to 1408.
	tile_offsets4.put ("tile98", new Integer (0));
	tile_offsets4.put ("tile97", new Integer (128));
	tile_offsets4.put ("tile79", new Integer (256));
	tile_offsets4.put ("tile77", new Integer (384));
	tile_offsets4.put ("tile76", new Integer (512));
	tile_offsets4.put ("tile75", new Integer (640));
	tile_offsets4.put ("tile74", new Integer (768));
	tile_offsets4.put ("tile73", new Integer (896));
	tile_offsets4.put ("tile72", new Integer (1024));
	tile_offsets4.put ("tile71", new Integer (1152));
	tile_offsets4.put ("tile70", new Integer (1280));
	tile_offsets4.put ("tile102", new Integer (1408));

	t_order4.addElement ("tile98");
	t_order4.addElement ("tile97");
	t_order4.addElement ("tile79");
	t_order4.addElement ("tile77");
	t_order4.addElement ("tile76");
	t_order4.addElement ("tile75");
	t_order4.addElement ("tile74");
	t_order4.addElement ("tile73");
	t_order4.addElement ("tile72");
	t_order4.addElement ("tile71");
	t_order4.addElement ("tile70");
	t_order4.addElement ("tile102");

	// The same keys and offsets as tile_offsets4, but in a separate Hashtable, so an edit to one
	// table does not reach the other.
	tile_offsets5.put ("tile98", new Integer (0));
	tile_offsets5.put ("tile97", new Integer (128));
	tile_offsets5.put ("tile79", new Integer (256));
	tile_offsets5.put ("tile77", new Integer (384));
	tile_offsets5.put ("tile76", new Integer (512));
	tile_offsets5.put ("tile75", new Integer (640));
	tile_offsets5.put ("tile74", new Integer (768));
	tile_offsets5.put ("tile73", new Integer (896));
	tile_offsets5.put ("tile72", new Integer (1024));
	tile_offsets5.put ("tile71", new Integer (1152));
	tile_offsets5.put ("tile70", new Integer (1280));
	tile_offsets5.put ("tile102", new Integer (1408));

	// Same twelve keys in the same order as t_order4.
	t_order5.addElement ("tile98");
	t_order5.addElement ("tile97");
	t_order5.addElement ("tile79");
	t_order5.addElement ("tile77");
	t_order5.addElement ("tile76");
	t_order5.addElement ("tile75");
	t_order5.addElement ("tile74");
	t_order5.addElement ("tile73");
	t_order5.addElement ("tile72");
	t_order5.addElement ("tile71");
	t_order5.addElement ("tile70");
	t_order5.addElement ("tile102");

	// A third copy of the tile_offsets4 keys and offsets, again in its own Hashtable.
	tile_offsets6.put ("tile98", new Integer (0));
	tile_offsets6.put ("tile97", new Integer (128));
	tile_offsets6.put ("tile79", new Integer (256));
	tile_offsets6.put ("tile77", new Integer (384));
	tile_offsets6.put ("tile76", new Integer (512));
	tile_offsets6.put ("tile75", new Integer (640));
	tile_offsets6.put ("tile74", new Integer (768));
	tile_offsets6.put ("tile73", new Integer (896));
	tile_offsets6.put ("tile72", new Integer (1024));
	tile_offsets6.put ("tile71", new Integer (1152));
	tile_offsets6.put ("tile70", new Integer (1280));
	tile_offsets6.put ("tile102", new Integer (1408));

	t_order6.addElement ("tile98");
	t_order6.addElement ("tile97");
	t_order6.addElement ("tile79");
	t_order6.addElement ("tile77");
	t_order6.addElement ("tile76");
	t_order6.addElement ("tile75");
	t_order6.addElement ("tile74");
	t_order6.addElement ("tile73");
	t_order6.addElement ("tile72");
	t_order6.addElement ("tile71");
	t_order6.addElement ("tile70");
	t_order6.addElement ("tile102");

	// Six sprites; StartScreen loads them in a different order, which has no effect because each
	// load skips to its own offset.
	sprite_offsets.put ("boss3", new Integer (0));
	sprite_offsets.put ("player2", new Integer (845));
	sprite_offsets.put ("player1", new Integer (1664));
        sprite_offsets.put ("player3", new Integer (2534));
	sprite_offsets.put ("boss1", new Integer (3554));
	sprite_offsets.put ("boss5", new Integer (4639));
    }

    protected final void startApp () throws MIDletStateChangeException {
        // Guarded by Assets.initialized, so a repeated startApp call, which MIDP makes when
        // resuming from pause, creates no second Assets while that flag is set.
        if (!Assets.initialized) {
            game = new Assets (this);
	    game.start ();
        }
    }

    /**
     * Empty: pausing stops nothing and keeps all state.
     */
    protected final void pauseApp () {}

    /**
     * Drops the reference to the game object and asks for garbage collection.
     */
    protected final void destroyApp (boolean unconditional) throws MIDletStateChangeException {
        game = null;
        System.gc ();
    }
    
    public final void quit () {
        try {
            // Called directly because notifyDestroyed does not run destroyApp; the checked
            // exception it declares is swallowed.
            destroyApp (true);
	    notifyDestroyed ();
        } catch (MIDletStateChangeException e) {}
    }

}
