/*
 * Turns packed resource files into MIDP Images, where each image starts at a byte offset taken
 * from a name-to-Integer table and is stored as a 4-byte big-endian length followed by that many
 * image bytes. createImageFromJar opens the resource and reads one entry from it.
 * createImageFromBuffer reads the same layout from the static data array, which loadResource must
 * fill first and releaseResource clears.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    /**
     * Stays open from loadResource until releaseResource closes it.
     */
    public static InputStream stream;
    /**
     * Whole contents of the last resource read by loadResource.
     */
    public static byte [] data;

    public static Image getCachedImage (String image_name, Hashtable image_cache)
    {
	return (Image)image_cache.get (image_name);
    }

    /**
     * Reads from the data buffer, so loadResource must have run first; a key already cached is
     * left as is.
     */
    public static void cacheImage (String cache_key, Hashtable image_cache,  Hashtable offsets, String src_resource)
    {
	if (!image_cache.containsKey (cache_key))
	    try {
		Image image = createImageFromBuffer (offsets, cache_key);
		image_cache.put (cache_key, image);
	    } catch (Exception e) {
		System.out.println ("loadImage Error can't load " + cache_key + ":" + e);
	    }
    }

    /**
     * Returns the cached Image if present; otherwise loads it from the resource, caches it and
     * returns it, or prints the error and returns null.
     */
    public static Image loadAndCacheImage (String cache_key, Hashtable image_cache, Hashtable offsets, String resource)
    {
	if (!image_cache.containsKey (cache_key))
	    try {
		Image image = createImageFromJar (resource, offsets, cache_key);
		image_cache.put (cache_key, image);
		return image;
	    } catch (Exception e) {
		System.out.println ("loadImage Error can't load " + cache_key + ":" + e);
		return null;
	    }
	else return (Image)image_cache.get (cache_key);
    }

    public static Image createImageFromJar (String resource_filename, Hashtable offsets, String image_name)
    {
	int length;
	byte [] b;

	// A name missing from offsets makes this lookup throw before the try, so the exception reaches
	// the caller.
	int start_offset = getImageOffset (offsets, image_name);

	try {
	    DataInputStream in = new DataInputStream (MainC.game.loadResource ("/" + resource_filename));

	    in.skipBytes (start_offset);
	
	    // 4-byte big-endian length prefix, followed by the image data
	    length = (((in.read () & 0xff) << 24) |
		      ((in.read () & 0xff) << 16) |
		      ((in.read () & 0xff) << 8) |
		      (in.read () & 0xff));

	    // Example: prefix bytes 00 00 01 F4 give length 500; if fewer than 500 bytes follow,
	    // readFully throws and null is returned.
	    b = new byte [length];

	    in.readFully (b);
	    in.close();
	    System.gc ();
	} catch (Exception e) {
	    e.printStackTrace();
	    System.gc ();
	    return null;
	}

	// Outside the try, so bytes that fail to decode throw to the caller instead of giving null.
	return Image.createImage (b, 0, b.length);
    }
    
    private static Image createImageFromBuffer (Hashtable offsets, String image_name)
    {
	int length;
	byte [] b;

	int start_offset = getImageOffset (offsets, image_name);

	try {
	    length = ((data [start_offset] & 0xff) << 24) |
		  ((data [start_offset + 1] & 0xff) << 16) |
		  ((data [start_offset + 2] & 0xff) << 8) |
		  ((data [start_offset + 3] & 0xff));

	    b = new byte [length];

	    for (int i = 0; i < length; i++) {
		// Image bytes start 4 past the offset, after the length prefix.
		b [i] = data [start_offset + 4 + i];
	    }
	    System.gc ();
	} catch (Exception e) {
	    e.printStackTrace();
	    System.gc ();
	    return null;
	}

	return Image.createImage (b, 0, b.length);
    }

    private static int getImageOffset (Hashtable offsets, String image_name)
    {
	return ((Integer)offsets.get (image_name)).intValue ();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; an IOException ends the loop and keeps what
     * was already read.
     */
    public static void loadResource (String resource_name)
    {
	stream = MainC.game.loadResource ("/" + resource_name);

	byte [] buffer = new byte [1024];
	int z;
	ByteArrayOutputStream output = new ByteArrayOutputStream ();
	
	while (true) {
	    z = 0;

	    try {
		z = stream.read (buffer); 
	    } catch (IOException e) { break; }

	    if (z == -1)
		break;
	    
	    if (z > 0)
		output.write (buffer, 0, z);
	}
	
	try {
	    output.flush ();
	    output.close ();
	} catch (IOException e) {}

	data = output.toByteArray ();
    }

    /**
     * Needs a prior loadResource, since stream is dereferenced before being cleared.
     */
    public static void releaseResource ()
    {
	try {
	    stream.close ();
	    stream = null;
	    data = null;
	    System.gc ();
	} catch (IOException e) {}
    }
}
