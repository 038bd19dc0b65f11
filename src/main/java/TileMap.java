/*
 * Holds a multi-layer grid of tile numbers read from .map resources, one file per layer, named by
 * appending the layer index. The constructor takes the grid size from layer 0 and then fills each
 * layer byte by byte. getTile reads cells back with the layer clamped into range.
 */
import java.io.InputStream;

public final class TileMap {

    public int layers [][];
    private int height;
    private int width;
    private int layerCount;
    public short fillTile;

    public TileMap (String resource_name, int layer_count)
    {
	fillTile = 97;

	// Example: a layer-0 file "abc\ndef" has 6 bytes that are not line feeds and one line feed,
	// giving width 3 and height 2.
	int props [] = readDimensions (resource_name + "0");
	width = props [0];
	height = props [1];
	layerCount = layer_count;

	layers = new int [layer_count] [width * height];

	for (int i = 0; i < layer_count; i++)
	    loadLayer (resource_name + i, i);
    }
    
    public final int getTile (int layer, int tile_x, int tile_y)
    {
	int res = -1;

	// A layer below 0 reads layer 0, and a layer past the end reads the last one.
	if (layer < 0) layer = 0;
	if (layer >= layerCount) layer = layerCount - 1;

	if (layers [layer] != null) {
	    // Only the flat index y*width+x is checked against 0..width*height-1.
	    if ((tile_y * width + tile_x < height * width) && (tile_y * width + tile_x >= 0))
		res = layers [layer] [tile_y * width + tile_x];
	    else res = -1;
	}

	return res;
    }

    private void loadLayer (String layer_filename, int layer)
    {
	int index = 0;
	int c;

	InputStream in = getClass ().getResourceAsStream (layer_filename + ".map");

	try {
	    while ((c = in.read ()) > -1) { // parse file, skipping line feeds
		if (c != 10) {
		    // Each byte value from 0 to 255 is itself the tile number.
		    layers [layer][index] = c;
		    index++;
		}
	    }
	    in.close ();
	} catch (Exception e) {
	    System.out.println ("Cannot read layer " + layer + ":" + e);

	    // A missing file, or one with more than width*height cells, ends up here and fills the
	    // whole layer with fillTile (97).
	    for (int i = 0; i < height * width; i++)
		layers [layer][i] = fillTile;
	}
    }

    public final String toString ()
    {
	String result = "(";
	
	for (int layer = 0; layer < layerCount; layer++) {
	    for (int i = 0; i < width * height; i++) {
		if ((i % width) == 0)
		    result += "\n";

		result += layers [layer][i] + " ";
	    }

	    result += "-----\n";
	}

	result += ")";
	return result;
    }

    public final int getWidth ()
    {
	return width;
    }
    
    public final int getHeight ()
    {
	return height;
    }

    public final int getLayerCount ()
    {
	return layerCount;
    }

    private int [] readDimensions (String resource_filename)
    {
	int len = 0;
	int xlen = 0;
	int c;
	int props [] = new int [2];

	InputStream in = getClass ().getResourceAsStream (resource_filename + ".map");

	try {

	    while ((c = in.read ()) > -1) {
		if (c != 10) len++;
		else xlen++;
	    }
	    in.close ();
	} catch (Exception e) {}

	// Height is the line-feed count plus one, which counts the final line when the file does not
	// end with a line feed.
	xlen++;

	props [0] = len / xlen;
	props [1] = xlen;
	
	return props;
    }
}
