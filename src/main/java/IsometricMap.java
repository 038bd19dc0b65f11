/*
 * Draws a layered isometric tile map with sprites placed on its cells. Tile indices come from a
 * TileMap made by setTileMap, and each index joined to prefix names an image fetched through
 * ImageLoader into the shared imageCache. Sprites live in a table keyed by the text
 * cellX_cellY_layer, filled by addSprite and shifted by moveSprite, and paintMap looks them up for
 * each drawn cell. setTileSize and setTileMap must both run before paintMap.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IsometricMap {
    private TileMap tileMap;
    /**
     * Static, so every map shares decoded images; keys include prefix, so maps with different
     * prefixes keep separate entries.
     */
    public static Hashtable imageCache = new Hashtable();
    
    private int tileWidth;
    private int tileHeight;
 
    private Hashtable sprites = new Hashtable();
    public Hashtable spriteByName = new Hashtable();
    
    private String prefix = "";

    public IsometricMap(String prefix) { this.prefix = prefix; }
  
    public IsometricMap() { }

    public final void addSprite(AnimatedSprite sprite) { 
        // добавляем спрайт в хранилище
	sprites.put(sprite.x + "_" + sprite.y + "_" + sprite.layer, sprite);
	spriteByName.put(sprite.name, sprite);
    }

    public final String getSpriteName(int cellX, int cellY, int layer) {
        // Получаем имя спрайта по клетке
	String name = null;

	if(sprites.containsKey(cellX + "_" + cellY + "_" + layer))
	  name = sprites.get(cellX + "_" + cellY + "_" + layer).toString();

	return name;
    }

    public final boolean moveSprite(AnimatedSprite tmp, 
                                    int oldCellX, int oldCellY, int oldLayer, 
                                    int cellX, int cellY, int layer, 
				    boolean override) {
        // Перемещаем спрайт
        Object sprite = null;

	// Пытаемся убрать спрайт со старой позиции
	if((sprite = sprites.remove(oldCellX + "_" + oldCellY + "_" + oldLayer)) != null) {
            if(!override) {
	        // Если у нас не подразумевается перезапись то попытаемся разместить по новой позиции
		if(!sprites.containsKey(cellX + "_" + cellY + "_" + layer)) {
                    sprites.put(cellX + "_" + cellY + "_" + layer, tmp);
		    
		    return true;
		}

                return false;
	    }

            sprites.remove(oldCellX + "_" + oldCellY + "_" + oldLayer);
	    // With override, any sprite already at the target is replaced by tmp.
	    sprites.put(cellX + "_" + cellY + "_" + layer, tmp); 
	    
	    return true;
	}

        // Если в старой позиции спрайт не существует, то и переместить нечего
	return false;
    }

    public final void setTileSize(int tileWidth, int tileHeight) { 
        this.tileWidth = tileWidth;
	this.tileHeight = tileHeight; 
    }
    
    public final void setTileMap(String resourceName, int layerCount) {
	tileMap =  new TileMap(resourceName, layerCount); 
    }
      
    // Переданные камере координаты могут лежать за границей карты. Определяем границы
    public final void paintMap(int cameraDrawX,
                               int cameraDrawY,
                               int cameraWorldX, 
			       int cameraWorldY, 
			       int cameraTilesX, 
			       int cameraTilesY,
			       Graphics g) {
        // Clamping keeps the start within 0..width and 0..height; at the upper bound the row and
        // column checks below skip every tile.
        if (cameraWorldX < 0) cameraWorldX = 0;
	if (cameraWorldY < 0) cameraWorldY = 0;
      
        if (cameraWorldX > tileMap.getWidth()) cameraWorldX = tileMap.getWidth();
	if (cameraWorldY > tileMap.getHeight()) cameraWorldY = tileMap.getHeight();
	
	// Отрисованные клетки начинаются с координат камеры
	int startCameraTileDrawX = cameraDrawX;
	int startCameraTileDrawY = cameraDrawY;

	int startRowXOffset = 0;

        for (int i = 0; i < cameraTilesY; i++) {
            // Экранная координата Y первой клетки ряда
	    startCameraTileDrawY = cameraDrawY + i * tileHeight;
	    startRowXOffset = startCameraTileDrawX;
	  
	    // Каждый следующий ряд смещаем влево на полклетки больше
	    startCameraTileDrawX = startRowXOffset - tileWidth / 2 * i;
	  
            // Столбцы
            for (int j = 0; j < cameraTilesX; j++) {
	        // Абсолютные координаты клетки
	        int cameraTileDrawY = startCameraTileDrawY;
	        
		// Слои (каждый следующий слой рисуется выше на высоту клетки)
		for (int k = 0; k < tileMap.getLayerCount(); k++) {
	            // Layer k is raised by tileHeight*k, and that layer's sprite is drawn right after
	            // its tile, so higher layers cover lower ones.
	            cameraTileDrawY = startCameraTileDrawY - tileHeight * k;
		  
                    if (tileMap.layers[k] != null)
		    if(i + cameraWorldY < tileMap.getHeight() && j + cameraWorldX < tileMap.getWidth()) {
                        // Row-major lookup: row i + cameraWorldY and column j + cameraWorldX in a
                        // layer that is getWidth() cells wide.
                        Image img = ImageLoader.getCachedImage(prefix + tileMap.layers[k][(i + cameraWorldY) * tileMap.getWidth() + (j + cameraWorldX)],
			                                       imageCache);
			// Images larger than a tile are centered horizontally and bottom-aligned to it, so
			// tall art rises upward from the cell.
			g.drawImage(img, startCameraTileDrawX - (img.getWidth() - tileWidth) / 2, cameraTileDrawY - (img.getHeight() - tileHeight), Graphics.TOP | Graphics.LEFT);
		    }

                    if(sprites.containsKey((j + cameraWorldX) + "_" + (i + cameraWorldY) + "_" + k)) {
		        AnimatedSprite s = (AnimatedSprite) (sprites.get((j + cameraWorldX) + "_" + (i + cameraWorldY) + "_" + k));
		      
			// Sprites are centered on the cell and placed one tile height above that layer's tile.
			s.draw(startCameraTileDrawX + (tileWidth - s.getImage().getWidth()) / 2, cameraTileDrawY - tileHeight, g);
		    }
		}
		
		// Переходим к следующей клетке ряда
                startCameraTileDrawX += tileWidth / 2;
                startCameraTileDrawY += tileHeight;
            }
	    
	    // Restores the row origin so the next row's leftward shift is again measured from
	    // cameraDrawX.
	    startCameraTileDrawX = startRowXOffset;
        }
    }
    
    public final TileMap getTileMap() { return tileMap; }
}
