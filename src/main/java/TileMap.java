/*
 * Loads a grid map from a resource under /map/, keeps its tile and flag bytes, and draws the
 * visible part in 22-pixel tiles. Loading also sets GameView's shared view size and map offset,
 * which drawTiles and computeCamera then read. centerOn stores the camera offset that drawTiles
 * subtracts from each tile's pixel position. The actor list can be filled by slot, compacted on
 * removal, drawn sorted by posY together with the player, and searched for the actor next to one
 * in its facing direction.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TileMap {
    public byte header;
    public byte columns;
    public byte rows;
    /**
     * Indexed [column][row], so tiles[x][y]; flags has the same shape.
     */
    public byte[][] tiles;
    public byte[][] flags;
    /**
     * Pixel position of the view's top-left corner within the map.
     */
    public int cameraX;
    public int cameraY;
    public Actor[] objects;
    public int placeNameTimer;

    public static final String[] placeNames = new String[]{"风云剑派", "天幕峰", "青松岭", "青松岭", "青松岭", "青松岭", "安平镇", "九仙楼", "仙客隆", "安平当", "西郊", "西郊", "雪风谷", "万蛇谷", "饮马寨", "雪风谷", "山洞", "一线天", "大雪山", "东郊", "东郊", "归云山庄", "议事厅", "秘道", "秘道", "密室"};

    public TileMap(String mapFile) {
        loadMap(mapFile);
    }

    /**从文件加载地图数据。*/
    public void loadMap(String mapFile) {
        DataInputStream dataInputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = getClass().getResourceAsStream("/map/" + mapFile);
            dataInputStream = new DataInputStream(inputStream);
            header = dataInputStream.readByte();
            columns = dataInputStream.readByte();
            rows = dataInputStream.readByte();
            // The file stores each column's rows in turn, first for all tiles and then for all
            // flags, so both loops must keep column-outer order.
            tiles = new byte[columns][rows];
            flags = new byte[columns][rows];
            int i;
            for (i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    tiles[i][j] = dataInputStream.readByte();
                }
            }
            for (i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    flags[i][j] = dataInputStream.readByte();
                }
            }
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a read failure, using whatever column and row counts were read.
        updateViewport();
    }

    public void updateViewport() {
        // A map narrower than the screen shrinks the view and centres it; a 176-pixel screen with
        // 6 columns (132 pixels) gives an offset of 22.
        if (GameView.screenWidth > 22 * columns) {
            GameView.viewWidth = 22 * columns;
            GameView.mapOffsetX = (GameView.screenWidth - GameView.viewWidth) / 2;
        } else {
            GameView.viewWidth = GameView.screenWidth;
            GameView.mapOffsetX = 0;
        }
        if (GameView.screenHeight > 22 * rows) {
            GameView.viewHeight = 22 * rows;
            GameView.mapOffsetY = (GameView.screenHeight - GameView.viewHeight) / 2;
        } else {
            GameView.viewHeight = GameView.screenHeight;
            GameView.mapOffsetY = 0;
        }
    }

    public void drawTiles(Graphics g) {
        if (GameScreen.mapTiles == null) {
            return;
        }
        int startX = cameraX / 22;
        int tilesX;
        // Draws up to two extra tiles for partial edges, trimmed to the map; a 176-pixel view
        // starts at 10 tiles, but cameraX 264 on 20 columns gives startX 12, so it shrinks to 8.
        for (tilesX = GameView.viewWidth / 22 + 2; startX + tilesX > columns; tilesX--) {
        }
        int startY = cameraY / 22;
        int tilesY;
        for (tilesY = GameView.viewHeight / 22 + 2; startY + tilesY > rows; tilesY--) {
        }
        for (int x = startX; x < startX + tilesX; x++) {
            for (int y = startY; y < startY + tilesY; y++) {
                int tile = tiles[x][y];
                // Tile value 100 is left undrawn.
                if (tile != 100) {
                    g.drawImage(GameScreen.mapTiles[tile], (x * 22) - cameraX + GameView.mapOffsetX, (y * 22) - cameraY + GameView.mapOffsetY, 20);
                }
            }
        }
    }

    public int[] computeCamera(int centerX, int centerY) {
        int scrollX;
        // Centres on the point but clamps to the map edges; a 176-pixel view on 20 columns (440
        // pixels) gives 0 for x 50, 264 for x 400 and 112 for x 200. The map offset is added
        // where the map is drawn.
        if (centerX <= GameView.viewWidth >> 1) {
            scrollX = 0;
        } else if (centerX >= (22 * columns) - (GameView.viewWidth >> 1)) {
            scrollX = (22 * columns) - GameView.viewWidth;
        } else {
            scrollX = centerX - (GameView.viewWidth >> 1);
        }
        int scrollY;
        if (centerY <= GameView.viewHeight >> 1) {
            scrollY = 0;
        } else if (centerY >= (22 * rows) - (GameView.viewHeight >> 1)) {
            scrollY = (22 * rows) - GameView.viewHeight;
        } else {
            scrollY = centerY - (GameView.viewHeight >> 1);
        }
        return new int[]{scrollX, scrollY};
    }

    public void centerOn(Actor actor) {
        int[] camera = computeCamera(actor.posX, actor.posY);
        cameraX = camera[0];
        cameraY = camera[1];
    }

    public void addObject(int id, int x, int y, int spriteId, String name) {
        objects[id] = new Actor();
        objects[id].setTilePosition(this, x, y);
        objects[id].setSpriteId(spriteId);
        objects[id].name = name;
    }

    /**
     * Later actors shift down one slot and keep their order, so any id held for them afterwards
     * points one slot too far.
     */
    public void removeObject(int id) {
        objects[id] = null;
        Actor[] result = new Actor[objects.length - 1];
        int c = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                result[c] = objects[i];
                c++;
            }
        }
        objects = result;
        System.gc();
    }

    /**
     * With no actor list only the player is drawn, so the player must then be non-null.
     */
    public void drawObjects(Graphics g, Actor playerActor) {
        if (objects == null) {
            playerActor.render(g, this);
            return;
        }
        int count = objects.length + 1;
        if (playerActor == null) {
            --count;
        }
        Actor[] sorted = new Actor[count];
        Actor temp = null;
        int i;
        if (playerActor != null) {
            for (i = 0; i < count - 1; i++) {
                sorted[i] = objects[i];
            }
            sorted[i] = playerActor;
        } else {
            for (i = 0; i < count; i++) {
                sorted[i] = objects[i];
            }
        }
        // Bubble sort ascending by posY so actors further down are drawn later and overlap those
        // above; the strict comparison keeps ties in list order, with the player last among them.
        for (i = 0; i < count - 1; i++) {
            for (int j = 0; j < (count - 1) - i; j++) {
                // posY is read for each entry, so every objects slot must hold an actor here.
                if (sorted[j].posY > sorted[j + 1].posY) {
                    temp = sorted[j + 1];
                    sorted[j + 1] = sorted[j];
                    sorted[j] = temp;
                }
            }
        }
        for (i = 0; i < count; i++) {
            sorted[i].render(g, this);
        }
        sorted = null;
    }

    /**查找角色面朝方向上相邻的对象；根据方向判断相邻关系，找到即返回。*/
    public Actor findNeighbor(Actor actor) {
        if (objects == null) {
            return null;
        }
        // Returns the first match in list order; a direction other than 0 to 3 matches nothing.
        for (int i = 0; i < objects.length; i++) {
            switch (actor.direction) {
                case 0:
                    // Facing 0 wants an object above: with width 22 and bodyHeight 30, dx must be
                    // within 11 and the object 1 to 52 pixels higher; the zero gap excludes the
                    // actor itself.
                    if (Math.abs(objects[i].posX - actor.posX) <= objects[i].width >> 1 && actor.posY - objects[i].posY <= objects[i].bodyHeight + 22 && actor.posY - objects[i].posY > 0) {
                        return objects[i];
                    }
                    continue;
                case 1:
                    if (Math.abs(objects[i].posX - actor.posX) <= objects[i].width >> 1 && objects[i].posY - actor.posY <= objects[i].bodyHeight + 22 && objects[i].posY - actor.posY > 0) {
                        return objects[i];
                    }
                    continue;
                case 2:
                    // Directions 2 and 3 test horizontally, using half the body height for
                    // alignment and the width plus 22 for reach.
                    if (Math.abs(objects[i].posY - actor.posY) <= objects[i].bodyHeight >> 1 && actor.posX - objects[i].posX <= objects[i].width + 22 && actor.posX - objects[i].posX > 0) {
                        return objects[i];
                    }
                    continue;
                case 3:
                    if (Math.abs(objects[i].posY - actor.posY) <= objects[i].bodyHeight >> 1 && objects[i].posX - actor.posX <= objects[i].width + 22 && objects[i].posX - actor.posX > 0) {
                        return objects[i];
                    }
                    continue;
            }
        }
        return null;
    }
}
