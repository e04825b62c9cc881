/*
 * Runs a MIDP role-playing game as a state machine kept in static fields. onUpdate switches on
 * gameState each frame and calls that state's update method, and paint draws the matching screen
 * over the tile map. Control passes from the logo frames to the title and main menu, then into new
 * or loaded play, where walking, scripts, menus, shops and fights hand over to each other by
 * setting gameState. returnState records where a message goes back to when it closes. The
 * inventory is held in the parallel arrays itemIds and itemCounts, and the save lives in record 1
 * of the "data" record store. Fight animations step forward inside paint, so a fight advances as
 * frames are painted.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The constants form separate groups: gameState values, map-scene sub-states, main-menu and
 * scene-menu sub-states, item menu modes and fight states. A value only has to differ from the
 * others in its own group, because each group is held in its own field.
 */
public class GameScreen extends GameView {
    public static final byte STATE_PLAYING = 1;
    public static final byte STATE_SCRIPT = 2;
    public static final byte STATE_LOGO = 3;

    public static final byte STATE_TITLE = 20;
    public static final byte STATE_MAIN_MENU = 4;
    public static final byte STATE_SCENE_MENU = 5;
    public static final byte STATE_MAP_SCENE = 6;
    public static final byte STATE_FIGHT = 7;
    public static final byte STATE_MESSAGE = 8;
    public static final byte STATE_BUY = 10;
    public static final byte STATE_SELL = 11;


    /**
     * Sub-states of STATE_MAP_SCENE, read from subState by updateMapScene and paintMapScene. Every
     * branch ends by handing control back to STATE_SCRIPT.
     */
    public static final byte SUB_STATUS = 2;
    public static final byte SUB_MESSAGE = 3;
    public static final byte SUB_DIALOG = 5;
    public static final byte SUB_MOVING = 8;
    public static final byte SUB_WAIT = 9;

    public static final byte MAIN_MENU_SELECTING = 0;
    public static final byte MAIN_MENU_HELP = 1;
    public static final byte MAIN_MENU_ABOUT = 2;

    /**
     * actionMenuState values used while gameState is STATE_SCENE_MENU. Only SCENE_MENU and
     * SCENE_QUIT_CONFIRM keep the map painted behind. The other sub-pages cover the whole screen.
     */
    public static final byte SCENE_MENU = 0;
    public static final byte SCENE_QUIT_CONFIRM = 20;
    public static final byte SCENE_STATUS = 1;
    public static final byte SCENE_ITEMS = 5;
    public static final byte SCENE_SKILLS = 8;

    /**
     * menuMode values. ItemTable.classify returns them and they index itemActions, so the two must
     * stay in the same order and have the same length.
     */
    public static final byte MODE_USE_ITEM = 0;
    public static final byte MODE_EQUIP_WEAPON = 1;
    public static final byte MODE_EQUIP_ARMOR = 2;
    public static final byte MODE_UNEQUIP_WEAPON = 3;
    public static final byte MODE_UNEQUIP_ARMOR = 4;
    public static final byte MODE_SHOW_STATUS = 5;

    // Left soft key label per menuMode; MODE_SHOW_STATUS has none
    public static final String[] itemActions = {
        "服用", "装备", "装备", "卸下", "卸下", null
    };

    /**
     * fightState values. FIGHT_ACTION and FIGHT_ENEMY_ACTION are stepped by paintFightAction and
     * paintEnemyAction during paint. updateFight handles the rest.
     */
    public static final int FIGHT_INIT = 0;
    public static final int FIGHT_ACTION = 1;
    public static final int FIGHT_TURN = 2;
    public static final int FIGHT_ENEMY_ACTION = 3;
    public static final int FIGHT_STATUS = 4;
    public static final int FIGHT_ITEMS = 5;
    public static final int FIGHT_SKILLS = 6;
    public static final int FIGHT_RESULT = 12;

    /**
     * Filled with ids 0 to 19 in onInit. openShopList takes its labels from this array, whatever
     * ids it is given.
     */
    public static int[] shopIndexes = null;

    /**
     * Colour sets passed to every TextPanel and OptionMenu. The alternate set differs only in its
     * first entry and is used for the bottom status strip.
     */
    public static final int[] panelColors = {0xffff9900, 0xffff6633, 0xffff9966, 0xffcc6633};
    public static final int[] altPanelColors = {0x88ffffff, 0xffff6633, 0xffff9966, 0xffcc6633};

    /**
     * Set by the constructor. onExit uses it to destroy and close the application.
     */
    public static FYJX2 midlet;

    public static final String[] mainMenuItems = {
        "新的游戏",
        "继续游戏",
        "游戏帮助",
        "关于游戏",
        "离开游戏"
    };

    public static final String[] pauseMenuItems = {"状    态", "道    具", "武    功",
            "存    档", "结    束"};


    /**
     * gameState picks both the update branch and the paint branch each frame. returnState is the
     * state STATE_MESSAGE switches back to when the message is closed.
     */
    public static byte gameState;
    public static byte returnState;
    public static byte mainMenuState;
    public static byte actionMenuState;
    public static byte subState;
    public static byte mapState;

    /**
     * Holds the walking map. During a fight it holds the arena map that startFight loaded, and
     * savedMap keeps the walking map until endFight puts it back.
     */
    public static TileMap currentMap;

    /**
     * activePlayer is the Actor that takes direction input, and each place that creates player
     * points it at the same Actor. selectedTarget is the neighbour last interacted with, and its
     * name is used as the script path.
     */
    public static Actor player;
    public static Actor activePlayer;
    public static Actor selectedTarget;


    /**
     * Set from whether the record store has any record, then kept in step by saveGame and
     * loadGame. The main menu's second choice only loads when it is true.
     */
    public static boolean hasSave = false;
    public static Image background;
    public static OptionMenu mainMenu;
    public static OptionMenu actionMenu;
    public static OptionMenu itemMenu;
    public static OptionMenu dialogMenu;


    /**
     * menuMode is refreshed from ItemTable.classify whenever the selected item changes. It chooses
     * both the confirm action in updateItemMenu and the footer label.
     */
    public static byte menuMode;
    /**
     * messageBox is the full-screen panel reused by every message and fight result. statusBox is a
     * 45-pixel strip on the bottom edge. listBox is either the detail panel under item and skill
     * lists or the full-screen help, about and status page, and each opener replaces it.
     */
    public static TextPanel messageBox;
    public static TextPanel statusBox;
    public static TextPanel listBox;


    /**
     * This progress is what saveGame writes. flags is always 9 bytes long. Only the first
     * itemCount slots of the parallel item arrays count, and there is room for 20 distinct items.
     */
    public static int storyProgress;
    public static byte currentChapter;
    public static byte[] flags;
    public static int[] itemIds;
    public static int[] itemCounts;
    public static int itemCount;
    public static int money;

    public static Image faceImage;
    public static Image[] mapTiles;

    /**
     * Camera goal for SUB_MOVING. targetX also serves as the frame count for SUB_WAIT.
     */
    public static int targetX;
    public static int targetY;
    /**
     * Stays false until onInit has loaded its images, and until then paint returns without
     * drawing.
     */
    public boolean ready;

    public static boolean soundEnabled = true;
    /**
     * Latched by keys 4096 and 8192 on the title screen. Once both are set, pressing 4096 during
     * play fills exp up to nextExp and calls levelUp.
     */
    public static boolean levelUpStarPressed;
    public static boolean levelUpPoundPressed;

    /**
     * Opening with create set to true makes the store if it does not exist, so zero records means
     * there is no save. If opening fails, hasSave keeps its initial false.
     */
    public GameScreen(FYJX2 midlet) {
        this.midlet = midlet;
        try {
            RecordStore rs = RecordStore.openRecordStore("data", true);
            if (rs.getNumRecords() == 0) {
                hasSave = false;
            } else {
                hasSave = true;
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Loads the shared tables and images once, before the first frame. gameState and ready are set
     * last so that neither update nor paint runs ahead of the loading.
     */
    public void onInit() {
        frameTimer = 0;
        int i = 0;
        // ItemTable must be filled before any name, price or description lookup, and building a
        // menu does such lookups.
        initItems();
        itemIds = new int[20];
        itemCounts = new int[20];
        for (i = 0; i < 20; i++) {
            // -1 marks an empty slot. Only slots below itemCount are ever read as items.
            itemIds[i] = -1;
        }

        SkillTable.initTable();
        shopIndexes = new int[20];

        for (i = 0; i < 20; i++) {
            shopIndexes[i] = i;
        }
        // A 45-pixel strip pinned to the bottom edge, so its y is screenHeight minus its height.
        statusBox = new TextPanel(screenWidth, 45, 0, altPanelColors);
        statusBox.x = 0;
        statusBox.y = screenHeight - statusBox.height;

        messageBox = new TextPanel(screenWidth, screenHeight, 17,
                                   panelColors);
        mapTiles = new Image[70];
        // The 14 by 5 grid gives 14 × 5 = 70 tiles, exactly the length of mapTiles.
        loadTiles("/map.png", mapTiles, 14, 5, 22, 22);

        background = loadImage("/m.png");
        gameState = STATE_LOGO;
        ready = true;
    }

    /**
     * Resets progress and the inventory, then gives the starting kit. Items 0 and 6 come once each
     * and items 12 and 13 four times each, so itemCount ends at 4 in that slot order, with 100
     * silver. It builds the player with four skills and hands control to /start.s.
     */
    public static void startNewGame() {
        storyProgress = 0;
        currentChapter = 0;
        flags = new byte[9];
        itemCount = 0;
        for (int i = 0; i < 20; i++) {
            itemIds[i] = -1;
            itemCounts[i] = 0;
        }
        addItem(0, 1);
        addItem(6, 1);
        addItem(12, 4);
        addItem(13, 4);

        money = 100;

        player = new Actor();
        player.loadImage(loadImage("/lfy.png"), 8);
        activePlayer = player;
        player.addSkill(0);
        player.addSkill(1);
        player.addSkill(2);
        player.addSkill(4);
        player.levelUp();
        ScriptRunner.load("/start.s");
        gameState = STATE_SCRIPT;
    }

    /**
     * The write order here is the save format. loadGame reads the same fields in the same order,
     * and changing one side alone breaks existing saves. It answers whether the record was written.
     */
    public static boolean saveGame() {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);

            // Reading flags needs the 9-byte array that startNewGame or loadGame creates.
            // clearSession nulls it, so saving only works inside a running game.
            dos.writeInt(storyProgress);
            dos.writeByte(currentChapter);
            for (int i = 0; i < 9; i++) {
                dos.writeByte(flags[i]);
            }
            // Only the used slots are written: itemCount, then an id and count pair for each slot.
            dos.writeInt(itemCount);
            for (int i = 0; i < itemCount; i++) {
                dos.writeInt(itemIds[i]);
                dos.writeInt(itemCounts[i]);
            }
            dos.writeInt(money);

            // Only the map's header byte is stored, and loadGame rebuilds the map from a file
            // named after it. player.save writes last, so player.load must be the last read.
            dos.writeByte(currentMap.header);
            player.save(dos);
            byte[] array = os.toByteArray();

            RecordStore rs = RecordStore.openRecordStore("data", true);
            // The save always occupies record 1. The first save adds it, and every later save
            // overwrites it in place, also after a load that failed.
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(array, 0, array.length);
                } else {
                    rs.setRecord(1, array, 0, array.length);
                }
                hasSave = true;
            } finally {
                rs.closeRecordStore();
            }
            dos.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static void loadGame() {
        // hasSave is cleared first and is set again only after the whole load succeeds, so a
        // failed load leaves nothing to continue.
        hasSave = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("data", true);
            // Record 1 is the record saveGame adds or overwrites.
            byte[] array = rs.getRecord(1);
            rs.closeRecordStore();

            ByteArrayInputStream bais = new ByteArrayInputStream(array);
            DataInputStream dis = new DataInputStream(bais);

            storyProgress = dis.readInt();
            currentChapter = dis.readByte();
            flags = new byte[9];
            for (int i = 0; i < 9; i++) {
                flags[i] = dis.readByte();
            }
            itemCount = dis.readInt();
            // Fills slots from 0 up to the saved itemCount and leaves the slots above it
            // untouched, since nothing reads past itemCount.
            for (int i = 0; i < itemCount; i++) {
                itemIds[i] = dis.readInt();
                itemCounts[i] = dis.readInt();
            }
            money = dis.readInt();
            byte mapIndex = dis.readByte();
            // The map file is named by the stored header byte: a header of 3 loads "3.map".
            currentMap = new TileMap(mapIndex + ".map");

            // A fresh Actor gets its sprite sheet first, then player.load reads the rest of the
            // record. This mirrors player.save being the last thing written.
            player = new Actor();
            player.loadImage(loadImage("/lfy.png"), 8);
            activePlayer = player;
            player.load(dis);
            dis.close();

            // mapState is reset before /loadmap.s runs, and that script is run once right away to
            // set up the reloaded map.
            mapState = 0;
            ScriptRunner.load("/loadmap.s");
            ScriptRunner.run();
            hasSave = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Drops the session's objects so the collector can reclaim them, reloads the title image and
     * shows the title. Inventory and money are left as they are, because startNewGame or loadGame
     * overwrites them before they are used again.
     */
    public static void clearSession() {
        currentMap = null;
        actionMenu = null;
        player = null;
        activePlayer = null;
        faceImage = null;
        flags = null;
        listBox = null;
        itemMenu = null;
        mainMenu = null;
        ScriptRunner.release();
        System.gc();
        background = loadImage("/face.png");
        gameState = STATE_TITLE;
    }

    public void onUpdate() {
        switch (gameState) {
        case STATE_LOGO:
        case STATE_TITLE:
            // The logo runs on frame counts: the image changes at frames 20 and 40, and at frame
            // 60 the title image is loaded and the state becomes STATE_TITLE.
            if (gameState == STATE_LOGO) {
                frameTimer++;
                if (frameTimer == 20) {
                    background = loadImage("/md.png");
                } else if (frameTimer == 40) {
                    background = loadImage("/dslg.png");
                } else if (frameTimer == 60) {
                    background = loadImage("/face.png");
                    gameState = STATE_TITLE;
                }
            } else {
                // These two flags are set here and nowhere cleared in this class. STATE_PLAYING
                // checks them for the level-up key.
                if (isPressed(4096)) {
                    levelUpStarPressed = true;
                }
                if (isPressed(8192)) {
                    levelUpPoundPressed = true;
                }
                if (isPressed(1024) || isPressed(32)) {
                    // mainMenu and listBox are built here so that the help and about pages can
                    // reuse the same listBox.
                    mainMenu = new OptionMenu(100, screenHeight, 16, panelColors,
                                              mainMenuItems, null);
                    mainMenu.panel.layout();
                    listBox = new TextPanel(screenWidth, screenHeight, 0, panelColors);
                    gameState = STATE_MAIN_MENU;
                    mainMenuState = MAIN_MENU_SELECTING;
                }
            }
            break;
        case STATE_MAIN_MENU:
            updateMainMenu();
            break;
        case STATE_PLAYING:
            // Keys 4, 256, 16 and 64 map to directions 0 to 3, tested in that order, so the first
            // held key wins. With none held the walk stops.
            if (isHeld(4)) {
                activePlayer.active = true;
                activePlayer.direction = 0;

            } else if (isHeld(256)) {
                activePlayer.active = true;
                activePlayer.direction = 1;
            } else if (isHeld(16)) {
                activePlayer.active = true;
                activePlayer.direction = 2;
            } else if (isHeld(64)) {
                activePlayer.active = true;
                activePlayer.direction = 3;
            } else {
                activePlayer.active = false;
            }
            if (isPressed(32) || isPressed(2048)) {
                // The neighbour's name is used as a script path. For example, a name of "a.s"
                // loads "/a.s" and switches to STATE_SCRIPT.
                selectedTarget = currentMap.findNeighbor(player);
                if (selectedTarget != null) {
                    ScriptRunner.load("/" + selectedTarget.name);
                    gameState = STATE_SCRIPT;
                }
            }
            if (isPressed(1024)) {
                actionMenu = new OptionMenu(100, screenHeight, 16, panelColors,
                                            pauseMenuItems, null);
                actionMenu.panel.layout();
                gameState = STATE_SCENE_MENU;
                actionMenuState = SCENE_MENU;
            }
            if (levelUpStarPressed && levelUpPoundPressed && isPressed(4096)) {
                // Filling exp up to nextExp makes the following levelUp call raise the level, the
                // same way startFight levels enemies.
                player.exp = player.nextExp;
                player.levelUp();
            }
            // Moving, picking up and then centring the camera, in that order, makes the view
            // follow this frame's new position.
            player.update(currentMap);
            player.pickUpItem(currentMap);
            currentMap.centerOn(player);
            break;
        case STATE_SCRIPT:
            ScriptRunner.run();
            break;
        case STATE_SCENE_MENU:
            updateSceneMenu();
            break;
        case STATE_MESSAGE:
            messageBox.scroll();
            if (isPressed(32) || isPressed(1024) || isPressed(2048)) {
                // Any of the three keys closes the message and returns to whatever state
                // showMessage or showMessages recorded.
                gameState = returnState;
            }
            break;
        case STATE_FIGHT:
            updateFight();
            break;
        case STATE_MAP_SCENE:
            updateMapScene();
            break;
        case STATE_BUY:
            updateBuyMenu();
            break;
        case STATE_SELL:
            updateSellMenu();
            break;
        }
    }

    public void onExit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Layers are drawn in order: a black clear, then map tiles, then map objects, then the overlay
     * for the current state, and last the place name. A failure inside painting is printed, and
     * the rest of that frame is not drawn.
     */
    public void paint(Graphics g) {
        try {
            if (!ready) {
                return;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setFont(defaultFont);
            // Tiles are also drawn during fights, where currentMap is the arena. They are skipped
            // on the full-screen status, item and skill pages.
            if (gameState != STATE_LOGO && gameState != STATE_TITLE && gameState != STATE_MAIN_MENU && currentMap != null
                && (gameState != STATE_SCENE_MENU || actionMenuState == SCENE_MENU
                    || actionMenuState == SCENE_QUIT_CONFIRM)) {
                currentMap.drawTiles(g);
            }
            // Map objects are left out during a fight and while a message is shown over a fight.
            if (gameState != STATE_FIGHT && (gameState != STATE_MESSAGE || returnState != STATE_FIGHT)
                && gameState != STATE_LOGO && gameState != STATE_TITLE && gameState != STATE_MAIN_MENU
                && currentMap != null) {
                currentMap.drawObjects(g, player);
            }
            if (gameState == STATE_LOGO) {
                // The first two logo images sit on a white fill. From frame 40 the third image
                // sits on the black clear.
                if (frameTimer < 40) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                g.drawImage(background, (screenWidth - background.getWidth()) / 2,
                            (screenHeight - background.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else if (gameState == STATE_TITLE) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawFooterText(g, "\u8fdb\u5165", null, 0xaa0000, 2);
            } else if (gameState == STATE_MAIN_MENU) {
                paintMainMenu(g);
            } else if (gameState == STATE_SCENE_MENU) {
                paintSceneMenu(g);
            } else if (gameState == STATE_SELL) {
                paintSell(g);
            } else if (gameState == STATE_BUY) {
                paintBuy(g);
            } else if (gameState == STATE_MESSAGE) {
                // A message opened from a fight keeps the fight drawn underneath. Because
                // paintFight runs the fight animations, they keep stepping while the message is
                // open.
                if (returnState == STATE_FIGHT) {
                    paintFight(g);
                }
                messageBox.paint(g, 65538);
            } else if (gameState == STATE_FIGHT) {
                paintFight(g);
            } else if (gameState == STATE_MAP_SCENE) {
                paintMapScene(g);
            }
            if (currentMap != null && (gameState != STATE_SCENE_MENU || actionMenuState == SCENE_MENU
                                       || actionMenuState == SCENE_QUIT_CONFIRM)) {
                String place = null;
                // Headers of 90 or more have no entry in placeNames, so no name is shown for them.
                if (currentMap.header < 90) {
                    place = TileMap.placeNames[currentMap.header];
                }
                // Each paint adds 2, so the name shows for about 6 frames after placeNameTimer is
                // reset below 12.
                if (currentMap.placeNameTimer < 12 && place != null) {
                    g.setFont(Font.getDefaultFont());
                    drawText(g, place, screenWidth / 2, 5, 0xff, 2, 17);
                    currentMap.placeNameTimer += 2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the main menu and its help and about pages. The start, continue and quit choices all
     * leave this state. The help and about choices swap only mainMenuState.
     */
    public void updateMainMenu() {
        switch (mainMenuState) {
        case MAIN_MENU_SELECTING:
            mainMenu.handleKeys();
            if (isPressed(2048)) {
                mainMenu = null;
                gameState = STATE_TITLE;
            } else if (isPressed(1024) || isPressed(32)) {
                switch (mainMenu.selected) {
                case 0:
                    mainMenu = null;
                    listBox = null;
                    // The menu's image and panels are released before startNewGame loads new
                    // images.
                    background = null;
                    startNewGame();
                    break;
                case 1:
                    if (hasSave) {
                        mainMenu = null;
                        listBox = null;
                        background = null;
                        // If loadGame fails, clearSession loads the title image and sets
                        // STATE_TITLE. showMessage then records STATE_TITLE as the return state,
                        // so closing the message lands on the title.
                        loadGame();
                        // A save that cannot be read leaves no game to play: back to the title,
                        // which says so.
                        if (!hasSave) {
                            clearSession();
                            showMessage("没有已保存的游戏");
                            return;
                        }
                        gameState = STATE_PLAYING;
                        return;
                    } else {
                        // showMessage has already recorded STATE_MAIN_MENU as the return state.
                        // Closing the message therefore returns to the menu.
                        showMessage("没有已保存的游戏");
                        returnState = STATE_MAIN_MENU;
                    }
                    break;
                case 2:
                    listBox.setText(
                        "\u6e38\u620f\u4ecb\u7ecd:^\u8fd9\u662f\u4e00\u6b3e\u591a\u7ed3\u5c40\u6b66\u4fa0RPG\u6e38\u620f\u3002\u524d\u96c6\u91cd\u70b9\u8bb2\u8ff0\u4e86\u4e3b\u89d2\u674e\u98de\u4e91\u4e3a\u6551\u5a77\u513f\u51fa\u751f\u5165\u6b7b\u6467\u6bc1\u5929\u6469\u6559\u7684\u7231\u60c5\u6545\u4e8b\u3002\u672c\u96c6\u91cc\uff0c\u5728\u6731\u9ad8\u7166\u53db\u4e71\u7684\u80cc\u666f\u4e0b\uff0c\u98de\u4e91\u53d1\u73b0\u5929\u6469\u6559\u53ea\u662f\u6731\u9ad8\u7166\u5728\u5357\u65b9\u7684\u4e00\u4e2a\u636e\u70b9\uff0c\u4e8e\u662f\u98de\u4e91\u9010\u4e00\u94f2\u9664\u53db\u81e3\u515a\u7fbd\uff0c\u671f\u95f4\u53c8\u7a7f\u63d2\u4e86\u4e0e\u5a77\u513f\u7684\u7231\u60c5\u7ea0\u7eb7\uff0c\u60c5\u8282\u8dcc\u5b95\uff0c\u98ce\u4e91\u7a81\u8d77\u3002^^\u64cd\u4f5c\u65b9\u6cd5:^\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2,4,6,8\u63a7\u5236\u4eba\u7269\u884c\u8d70\uff1b\u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff1b\u4e0a\u4e0b\u952e\u63a7\u5236\u83dc\u5355\uff0c\u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\uff1b5\u952e\u5bf9\u8bdd\u5f00\u5b9d\u7bb1\u3002");
                    mainMenuState = MAIN_MENU_HELP;
                    break;
                case 3:
                    listBox.setText(
                        "风云剑侠II^示例制作组 出品^^示例发行商^中国区代理发行^^客服电话:^000-00000000^^Email:^service@publisher.example^^网址:^www.publisher.example");
                    mainMenuState = MAIN_MENU_ABOUT;
                    break;
                case 4:
                    stopped = true;
                    break;
                }
            }
            break;
        case MAIN_MENU_ABOUT:
        case MAIN_MENU_HELP:
            // The help and about pages share listBox and both go back to the selection on key
            // 2048.
            listBox.scroll();
            if (isPressed(2048)) {
                mainMenuState = MAIN_MENU_SELECTING;
            }
            break;
        }
    }

    public void paintMainMenu(Graphics g) {
        if (mainMenuState == MAIN_MENU_ABOUT || mainMenuState == MAIN_MENU_HELP) {
            listBox.paint(g, 2);
            drawFooterText(g, null, "\u8fd4\u56de", 0xaa0000, 2);
        } else {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            mainMenu.paint(g);
            drawFooterText(g, "\u9009\u62e9", "\u8fd4\u56de", 0xaa0000, 2);
        }
    }

    /**
     * Handles the pause menu opened from play, including its status, item and skill pages, saving
     * and the quit confirmation.
     */
    public void updateSceneMenu() {
        switch (actionMenuState) {
        case SCENE_MENU:
            actionMenu.handleKeys();
            if (isPressed(2048)) {
                actionMenu = null;
                gameState = STATE_PLAYING;
            } else if (isPressed(1024) || isPressed(32)) {
                switch (actionMenu.selected) {
                case 0:
                    showStatus();
                    actionMenuState = SCENE_STATUS;
                    break;
                case 1:
                    openItemMenu(false);
                    actionMenuState = SCENE_ITEMS;
                    break;
                case 2:
                    openSkillMenu();
                    actionMenuState = SCENE_SKILLS;
                    break;
                case 3:
                    // showMessage records STATE_SCENE_MENU as the return state. Overwriting it
                    // with STATE_PLAYING makes closing the save result return straight to walking.
                    showMessage(saveGame() ? "保存游戏成功" : "保存游戏失败");
                    returnState = STATE_PLAYING;
                    actionMenu = null;
                    break;
                case 4:
                    actionMenuState = SCENE_QUIT_CONFIRM;
                    break;
                }
            }
            break;
        case SCENE_STATUS:
            listBox.scroll();
            if (isPressed(2048)) {
                listBox = null;
                actionMenuState = SCENE_MENU;
            }
            break;
        case SCENE_QUIT_CONFIRM:
            if (isPressed(1024) || isPressed(32)) {
                // Confirming the quit ends the session and shows the title. Nothing is saved on
                // this path.
                clearSession();
            } else if (isPressed(2048)) {
                actionMenuState = SCENE_MENU;
            }
            break;
        case SCENE_ITEMS:
            // updateItemMenu runs first, so a back press in the same frame still closes the menu
            // after any action.
            updateItemMenu();
            if (isPressed(2048)) {
                itemMenu = null;
                actionMenuState = SCENE_MENU;
            }
            break;
        case SCENE_SKILLS:
            itemMenu.handleKeys();
            // The skill description is refreshed only after key 4 or 256, the same keys that
            // refresh item descriptions.
            if ( (isPressed(4) || isPressed(256)) && player.skillCount > 0) {
                listBox.setText(SkillTable.describe(itemMenu.ids[itemMenu.selected]));
            }
            if (isPressed(2048)) {
                itemMenu = null;
                actionMenuState = SCENE_MENU;
            }
            break;
        }
    }

    /**
     * Draws the page for the current actionMenuState. The item page takes its left label from
     * itemActions by menuMode.
     */
    public void paintSceneMenu(Graphics g) {
        if (actionMenuState == SCENE_MENU) {
            actionMenu.paint(g);
            drawFooterText(g, "\u9009\u62e9", "\u8fd4\u56de", 0xaa0000, 2);
        } else if (actionMenuState == SCENE_QUIT_CONFIRM) {
            drawText(g, "\u662f\u5426\u7ed3\u675f\u6e38\u620f\uff1f", screenWidth /
                     2, screenHeight / 2 - fontHeight, 0x00ff, 2, 17);
            drawFooterText(g, "\u786e\u5b9a", "\u53d6\u6d88", 0xaa0000, 2);
        } else if (actionMenuState == SCENE_STATUS) {
            listBox.paint(g, 2);
            drawFooterText(g, null, "\u8fd4\u56de", 0xaa0000, 2);
        } else if (actionMenuState == SCENE_ITEMS) {
            itemMenu.paint(g);
            listBox.paint(g, 2);
            drawFooterText(g, itemActions[menuMode], "\u8fd4\u56de", 0xaa0000, 2);
        } else if (actionMenuState == SCENE_SKILLS) {
            itemMenu.paint(g);
            listBox.paint(g, 2);
            drawFooterText(g, null, "\u8fd4\u56de", 0xaa0000, 2);
        }
    }

    /**
     * Builds a new full-screen, titled panel with one stat per line. A weaponIndex or armorIndex
     * of -1 shows as none, and any other value is used as an item id into ItemTable.names.
     */
    public static void showStatus() {
        listBox = new TextPanel(screenWidth, screenHeight, 0, panelColors);
        listBox.titled = true;
        listBox.paddingY = 6;
        listBox.paddingX = 12;
        listBox.setLines(new String[] {
                             "李飞云",
                             "等级：" + player.level,
                             "经验：" + player.exp + "/" + player.nextExp,
                             "体力：" + player.hp + "/" + player.maxHp,
                             "内力：" + player.mp + "/" + player.maxMp,
                             "攻击：" + player.attack,
                             "防御：" + player.defense,
                             "武器：" + (player.weaponIndex == -1 ? "无" :
                                       ItemTable.names[player.weaponIndex]),
                             "护具：" + (player.armorIndex == -1 ? "无" :
                                       ItemTable.names[player.armorIndex]),
                             "银两：" + money
        });
        listBox.layout();
    }

    /**
     * The list takes two thirds of the screen height. The description panel is placed right under
     * it and fills the remaining height minus one font line. showSellPrice is only passed on to
     * ItemTable.describe.
     */
    public static void openItemMenu(boolean showSellPrice) {
        itemMenu = new OptionMenu(screenWidth,
                                  screenHeight * 2 / 3, itemIds == null ? 0 : 16,
                                  panelColors, buildItemNames(),
                                  itemIds);
        listBox = new TextPanel(screenWidth, screenHeight - itemMenu.panel.height -
                                fontHeight,
                                0, panelColors);
        listBox.paddingY = 4;
        listBox.paddingX = 4;
        listBox.y = itemMenu.panel.y + itemMenu.panel.height;
        // With no items, menuMode stays MODE_SHOW_STATUS, which updateItemMenu treats as no action
        // and itemActions gives no label.
        menuMode = MODE_SHOW_STATUS;
        if (itemCount > 0) {
            listBox.setText(ItemTable.describe(itemMenu.ids[itemMenu.selected],
                                               showSellPrice));
            menuMode = ItemTable.classify(itemMenu.ids[itemMenu.selected], player);
        }
    }

    /**
     * Lays out the same way as openItemMenu, with the player's skill ids standing in for item ids.
     * With no skills the description panel stays empty.
     */
    public static void openSkillMenu() {
        itemMenu = new OptionMenu(screenWidth,
                                  screenHeight * 2 / 3, player.skillCount == 0 ? 0 : 16,
                                  panelColors, player.getSkillNames(),
                                  player.skills);
        listBox = new TextPanel(screenWidth, screenHeight - itemMenu.panel.height -
                                fontHeight,
                                0, panelColors);
        listBox.paddingY = 4;
        listBox.paddingX = 4;
        listBox.y = itemMenu.panel.y + itemMenu.panel.height;
        if (player.skillCount > 0) {
            listBox.setText(SkillTable.describe(itemMenu.ids[itemMenu.selected]));
        }
    }

    /**
     * Shared by the pause menu and the fight menu. It applies the selected item according to
     * menuMode, reports the result with showMessages, and then rebuilds the list.
     */
    public static void updateItemMenu() {
        itemMenu.handleKeys();

        if ( (isPressed(4) || isPressed(256)) && itemCount > 0) {
            listBox.setText(ItemTable.describe(itemMenu.ids[itemMenu.selected],
                                               false));
            menuMode = ItemTable.classify(itemMenu.ids[itemMenu.selected], player);
        }

        if ( (isPressed(1024) || isPressed(32)) && itemCount > 0) {
            int selected = itemMenu.selected;
            int index = itemMenu.ids[selected];
            String[] lines = null;
            byte result = 0;
            switch (menuMode) {
            case MODE_USE_ITEM:
                // useItem is given the slot position, while equipItem is given the item id read
                // from the menu.
                result = player.useItem(selected);
                break;
            case MODE_EQUIP_WEAPON:
            case MODE_EQUIP_ARMOR:
                player.equipItem(index);
                break;
            case MODE_UNEQUIP_WEAPON:
                player.unequip((byte) 0);
                break;
            case MODE_UNEQUIP_ARMOR:
                player.unequip((byte) 1);
                break;
            }
            if (menuMode == MODE_USE_ITEM) {
                String msg = null;
                // Result 1 or 2 adds a line about the cured condition. A result of 0 shows only
                // hit points and inner power.
                if (result == 1) {
                    msg = "解除中毒了!";
                } else if (result == 2) {
                    msg = "解除虚弱了!";
                }
                if (result != 0) {
                    lines = new String[] {"李飞云", "体力：" + player.hp + "/" + player.maxHp,
                        "内力：" + player.mp + "/" + player.maxMp, msg};
                } else {
                    lines = new String[] {"李飞云", "体力：" + player.hp + "/" + player.maxHp,
                        "内力：" + player.mp + "/" + player.maxMp};
                }
            } else if (menuMode != MODE_SHOW_STATUS) {
                String weaponName = null;
                String armorName = null;
                if (player.weaponIndex == -1) {
                    weaponName = "无";
                } else {
                    weaponName = ItemTable.names[player.weaponIndex];
                }
                if (player.armorIndex == -1) {
                    armorName = "无";
                } else {
                    armorName = ItemTable.names[player.armorIndex];
                }
                lines = new String[] {
                        "李飞云",
                        "攻击：" + player.attack,
                        "防御：" + player.defense,
                        "武器：" + weaponName,
                        "护具：" + armorName
                };
            }
            // Nothing to report when the selection had no action
            if (lines != null) {
                showMessages(lines);
            }

            // The list is rebuilt because labels include counts and a slot can vanish when its
            // count reaches zero. The old selection and top row are passed to scrollTo so the
            // cursor stays in place.
            int pageIndex = itemMenu.selected;
            int pageRow = itemMenu.top;

            itemMenu = new OptionMenu(screenWidth,
                                      screenHeight * 2 / 3, itemIds == null ? 0 : 16,
                                      panelColors,
                                      buildItemNames(), itemIds);
            itemMenu.scrollTo(pageIndex, pageRow);
            menuMode = MODE_SHOW_STATUS;
            if (itemCount > 0) {
                listBox.setText(ItemTable.describe(itemMenu.ids[itemMenu.selected],
                                                   false));
                menuMode = ItemTable.classify(itemMenu.ids[itemMenu.selected],
                                              player);
            } else {
                // An emptied inventory leaves no item to describe, so the panel's lines are
                // cleared.
                listBox.lines = null;
            }
        }

    }

    /**
     * Handles the sell screen. Each sale pays half the price, and the list is rebuilt the same way
     * as in updateItemMenu.
     */
    public void updateSellMenu() {
        itemMenu.handleKeys();

        if ( (isPressed(4) || isPressed(256)) && itemCount > 0) {
            listBox.setText(ItemTable.describe(itemMenu.ids[itemMenu.selected],
                                               true));
        }

        if ( (isPressed(1024) || isPressed(32)) && itemCount > 0) {
            int selected = itemMenu.selected;
            int index = itemMenu.ids[selected];
            int count = itemCounts[selected];
            // An equipped item can only be sold when more than one is held. With weaponIndex 0 and
            // two of item 0 the sale goes ahead. With just one it is refused.
            if (index != player.weaponIndex && index != player.armorIndex ||
                count != 1) {
                // Items of kind 4 cannot be sold. initItems registers only kinds 1 to 3.
                if (ItemTable.kinds[index] == 4) {
                    showMessage("此物不能卖出!");
                } else {
                    String s = "卖出" + ItemTable.names[itemMenu.ids[selected]];
                    // sellItem is called with a ratio of 50, so an item priced 500 pays 500 × 50 /
                    // 100 = 250.
                    int gained = sellItem(selected, 50);
                    showMessages(new String[] {
                        s, "得到银两" + gained, "现有银两" + money
                    });

                    int pageIndex = itemMenu.selected;
                    int pageRow = itemMenu.top;

                    itemMenu = new OptionMenu(screenWidth,
                                              screenHeight * 2 / 3, itemIds == null ? 0 : 16,
                                              panelColors,
                                              buildItemNames(), itemIds);
                    itemMenu.scrollTo(pageIndex, pageRow);
                    if (itemCount > 0) {
                        listBox.setText(ItemTable.describe(itemMenu.ids[itemMenu.selected],
                                true));
                    } else {
                        listBox.lines = null;
                    }
                }
            } else {
                showMessage("已装备,不能卖出!");
            }
        }
        if (isPressed(2048)) {
            itemMenu = null;
            // Leaving the shop resumes the script that was running before.
            gameState = STATE_SCRIPT;
        }
    }

    public void paintSell(Graphics g) {
        itemMenu.paint(g);
        listBox.paint(g, 2);
        drawFooterText(g, "\u5356\u51fa", "\u8fd4\u56de", 0xaa0000, 2);
    }

    /**
     * Labels come from shopIndexes and ids from shopItemIds, so the two arrays must match entry
     * for entry. The first entry is described at once, which assumes the list is not empty.
     */
    public static void openShopList(int[] shopItemIds) {
        itemMenu = new OptionMenu(screenWidth,
                                  screenHeight * 2 / 3, 16, panelColors,
                                  namesOf(shopIndexes),
                                  shopItemIds);
        listBox = new TextPanel(screenWidth, screenHeight - itemMenu.panel.height -
                                fontHeight,
                                0, panelColors);
        listBox.paddingY = 4;
        listBox.paddingX = 4;
        listBox.y = itemMenu.panel.y + itemMenu.panel.height;
        menuMode = MODE_SHOW_STATUS;
        listBox.setText(ItemTable.describe(itemMenu.ids[itemMenu.selected],
                                           false));
    }

    /**
     * Buying leaves the shop list as it is, since only the player's inventory changes. On failure
     * only the shortage message is shown.
     */
    public void updateBuyMenu() {
        itemMenu.handleKeys();

        if ( (isPressed(4) || isPressed(256))) {
            listBox.setText(ItemTable.describe(itemMenu.ids[itemMenu.selected],
                                               false));
        }

        if (isPressed(1024) || isPressed(32)) {
            int selected = itemMenu.selected;
            int index = itemMenu.ids[selected];
            String s = "购买" + ItemTable.names[itemMenu.ids[selected]];
            if (buyItem(index)) {
                showMessages(new String[] {s, "还剩银两" + money});
            } else {
                showMessage("银两不够!");
            }
        }

        if (isPressed(2048)) {
            itemMenu = null;
            gameState = STATE_SCRIPT;
        }
    }

    public void paintBuy(Graphics g) {
        itemMenu.paint(g);
        listBox.paint(g, 2);
        drawFooterText(g, "\u8d2d\u4e70", "\u8fd4\u56de", 0xaa0000, 2);
    }

    /**
     * Runs the waits a script asks for. Each case sets gameState back to STATE_SCRIPT once its
     * condition is met.
     */
    public void updateMapScene() {
        switch (subState) {
        case SUB_STATUS:
            statusBox.scroll();
            if (isPressed(32) || isPressed(1024) ||
                isPressed(2048)) {
                gameState = STATE_SCRIPT;
            }
            break;
        case SUB_MESSAGE:
            messageBox.scroll();
            if (isPressed(32) || isPressed(1024) ||
                isPressed(2048)) {
                gameState = STATE_SCRIPT;
            }
            break;
        case SUB_DIALOG:
            dialogMenu.handleKeys();

            if (isPressed(1024) || isPressed(32)) {
                // The chosen index is left in ScriptRunner.menuChoice for the script to read.
                ScriptRunner.menuChoice = dialogMenu.selected;
                dialogMenu = null;
                gameState = STATE_SCRIPT;
            }

            break;
        case SUB_MOVING:
            // The camera moves 3 pixels per axis per frame and snaps to the target once within 3.
            // For example, cameraX 10 toward 17 goes to 13, then to 16, then snaps to 17.
            if (currentMap.cameraX < targetX) {
                currentMap.cameraX += 3;
            } else if (currentMap.cameraX > targetX) {
                currentMap.cameraX -= 3;
            }

            if (currentMap.cameraY < targetY) {
                currentMap.cameraY += 3;
            } else if (currentMap.cameraY > targetY) {
                currentMap.cameraY -= 3;
            }

            if (Math.abs(currentMap.cameraX - targetX) < 3) {
                currentMap.cameraX = targetX;
            }
            if (Math.abs(currentMap.cameraY - targetY) < 3) {
                currentMap.cameraY = targetY;
            }

            if (currentMap.cameraX == targetX && currentMap.cameraY == targetY) {
                gameState = STATE_SCRIPT;
            }
            break;
        case SUB_WAIT:

            // Waits targetX frames. With targetX 30, frameTimer counts from 0 to 30, and the
            // following frame resumes the script and resets frameTimer to 0 for the next user.
            if (frameTimer < targetX) {
                frameTimer++;
            } else {
                gameState = STATE_SCRIPT;
                frameTimer = 0;
            }
            break;
        }
    }

    /**
     * Draws the panel for the current map-scene sub-state. SUB_MOVING and SUB_WAIT add nothing
     * over the map.
     */
    public static void paintMapScene(Graphics g) {
        if (subState == SUB_MESSAGE) {
            messageBox.paint(g, 65537);
        } else if (subState == SUB_STATUS) {
            statusBox.paint(g, 131074);
        } else if (subState == SUB_DIALOG) {
            dialogMenu.paint(g);
        }
    }

    /**
     * Resizes the shared box to the full screen, because fight results and other callers reuse it.
     * It records the current state as returnState, so calling it while a message is already open
     * would record STATE_MESSAGE.
     */
    public static void showMessage(String text) {
        messageBox.width = screenWidth;
        messageBox.height = screenHeight;
        messageBox.setText(text);
        messageBox.layout();
        returnState = gameState;
        gameState = STATE_MESSAGE;
    }

    /**
     * Same as showMessage, with one panel line for each array element.
     */
    public static void showMessages(String[] lines) {
        messageBox.width = screenWidth;
        messageBox.height = screenHeight;
        messageBox.setLines(lines);
        messageBox.layout();
        returnState = gameState;
        gameState = STATE_MESSAGE;
    }

    /**
     * Registers items 0 to 19: ids 0 to 5 are kind 1, ids 6 to 11 are kind 2, and ids 12 to 19 are
     * kind 3. These ids are the ones shopIndexes lists and the starting kit uses.
     */
    public static void initItems() {
        ItemTable.initTable();
        ItemTable.addItem(0, (byte) 1, "青钢剑", (short) 500, (short) 50,
                          (short) 0, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(1, (byte) 1, "龙泉剑", (short) 1000, (short) 80,
                          (short) 0, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(2, (byte) 1, "玉锋剑", (short) 2000,
                          (short) 120, (short) 0, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(3, (byte) 1, "金凌剑", (short) 3000,
                          (short) 160, (short) 0, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(4, (byte) 1, "紫云剑", (short) 4000,
                          (short) 250, (short) 0, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(5, (byte) 1, "太阿剑", (short) 5000,
                          (short) 300, (short) 0, (short) 0, (short) 0, (byte) 0);

        ItemTable.addItem(6, (byte) 2, "棉布衣", (short) 800, (short) 0,
                          (short) 20, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(7, (byte) 2, "练功服", (short) 1500, (short) 0,
                          (short) 30, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(8, (byte) 2, "金缕衣", (short) 2500, (short) 0,
                          (short) 50, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(9, (byte) 2, "麒麟甲", (short) 3500, (short) 0,
                          (short) 80, (short) 0, (short) 0, (byte) 3);
        ItemTable.addItem(10, (byte) 2, "天蚕衣", (short) 4500, (short) 0,
                          (short) 100, (short) 0, (short) 0, (byte) 0);
        ItemTable.addItem(11, (byte) 2, "锦绣软甲", (short) 5500,
                          (short) 0, (short) 150, (short) 0, (short) 0, (byte) 3);

        ItemTable.addItem(12, (byte) 3, "止血草", (short) 50, (short) 0,
                          (short) 0, (short) 20, (short) 0, (byte) 0);
        ItemTable.addItem(13, (byte) 3, "黑加仑", (short) 50, (short) 0,
                          (short) 0, (short) 0, (short) 20, (byte) 0);
        ItemTable.addItem(14, (byte) 3, "小还丹", (short) 200, (short) 0,
                          (short) 0, (short) 80, (short) 0, (byte) 0);
        ItemTable.addItem(15, (byte) 3, "益气丸", (short) 200, (short) 0,
                          (short) 0, (short) 0, (short) 80, (byte) 0);
        ItemTable.addItem(16, (byte) 3, "硫磺解毒丸", (short) 100, (short) 0,
                          (short) 0, (short) 0, (short) 0, (byte) 1);
        ItemTable.addItem(17, (byte) 3, "鱼腥草", (short) 400, (short) 0,
                          (short) 0, (short) 0, (short) 50, (byte) 1);
        ItemTable.addItem(18, (byte) 3, "强身丸", (short) 500, (short) 0,
                          (short) 0, (short) 80, (short) 0, (byte) 2);
        ItemTable.addItem(19, (byte) 3, "逍遥丸", (short) 800, (short) 0,
                          (short) 0, (short) 200, (short) 200, (byte) 1);
    }

    /**
     * Labels join each held item's name with its count, so they change whenever a count does. It
     * returns null instead of an empty array when nothing is held.
     */
    public static String[] buildItemNames() {
        if (itemCount > 0) {
            String[] s = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                s[i] = ItemTable.names[itemIds[i]] + " 数量:" + itemCounts[i];
            }
            return s;
        } else {
            return null;
        }
    }

    public static String[] namesOf(int[] index) {
        String[] s = new String[index.length];
        for (int i = 0; i < index.length; i++) {
            s[i] = ItemTable.names[index[i]];
        }
        return s;
    }

    /**
     * Merges with an existing slot when the id is already held. For example, adding 2 of item 12
     * while holding 4 gives 6. A new id takes slot itemCount, which must stay below the 20 slots.
     */
    public static void addItem(int itemId, int count) {
        for (int i = 0; i < itemCount; i++) {
            if (itemIds[i] == itemId) {
                itemCounts[i] += count;
                return;
            }
        }
        itemIds[itemCount] = itemId;
        itemCounts[itemCount] = count;
        itemCount++;
    }

    /**
     * Takes one from the slot, and when the count reaches zero shifts later slots down. Holding A,
     * B and C with one B, removing B gives A and C with itemCount 2. The slot above itemCount
     * keeps its old values, but nothing reads it.
     */
    public static void removeItem(int slot) {
        if (--itemCounts[slot] == 0) {

            itemCount--;
            for (int i = slot; i < itemCount; i++) {
                itemIds[i] = itemIds[i + 1];
                itemCounts[i] = itemCounts[i + 1];
            }
        }
    }

    /**
     * The price check comes first, so a failed purchase changes nothing. With 100 silver, buying
     * item 12 leaves 100 minus its price.
     */
    public static boolean buyItem(int index) {
        if (money < ItemTable.prices[index]) {
            return false;
        }
        addItem(index, 1);
        money -= ItemTable.prices[index];
        return true;
    }

    /**
     * Pays price × ratio / 100 with integer division, so a price of 50 at ratio 50 pays 25. The
     * payout is read from the slot before removeItem can shift it.
     */
    public static int sellItem(int slot, int ratio) {
        int itemType = itemIds[slot];
        int priceValue = ItemTable.prices[itemType] * ratio / 100;
        money += priceValue;
        removeItem(slot);
        return priceValue;
    }

    /**
     * Fight state shared between updateFight and the paint-side animations. pendingSkill holds the
     * skill of whichever side is acting, and -1 means a plain enemy attack.
     */
    public static byte fightState;
    public static boolean encountersArmed = true;
    public static Actor enemy;
    public static boolean scriptedFight;
    public static int enemySprite;
    public static TileBatch fightSprites;
    /**
     * Holds the walking map while currentMap shows the arena. endFight puts it back.
     */
    public static TileMap savedMap;
    public static byte fightSubState;

    public static int pendingSkill;
    public static int enemySkill;
    public static int projectileX;
    public static int enemyX;
    public static int playerX;
    public static int fightY;

    /**
     * One counter shared by the logo, SUB_WAIT and the fight animations. Fight code sets it to -1
     * so that the ++ at the end of the same paint leaves it at 0.
     */
    public static int frameTimer;

    public static boolean enemyDied = false;
    public static boolean playerDied = false;

    /**
     * Builds the enemy by calling levelUp level times, each time after filling exp to nextExp, so
     * level 0 leaves a fresh Actor. It then cuts the fight sprites out of /fight.png, swaps in the
     * arena map and opens the four-choice fight menu.
     */
    public static void startFight(int level, int enemySprite, String mapName,
                                  int enemySkill, boolean scripted) {
        enemyDied = false;
        playerDied = false;
        GameScreen.enemySprite = enemySprite;
        GameScreen.enemySkill = enemySkill;
        scriptedFight = scripted;
        enemy = new Actor();
        for (int i = 0; i < level; i++) {
            enemy.exp = enemy.nextExp;
            enemy.levelUp();
        }
        // The enemy animation draws entries 12 and 13 at the points where the player's animation
        // draws 10 and 11.
        fightSprites = new TileBatch(loadImage("/fight.png"), 14);
        fightSprites.add(0, 0, 14, 37, 0);
        fightSprites.add(15, 0, 23, 37, 0);
        fightSprites.add(38, 0, 33, 37, 0);
        fightSprites.add(72, 0, 27, 37, 0);
        fightSprites.add(101, 0, 33, 37, 0);
        fightSprites.add(135, 0, 29, 37, 0);
        fightSprites.add(166, 0, 34, 37, 0);
        fightSprites.add(201, 0, 36, 37, 0);
        fightSprites.add(237, 0, 32, 37, 0);
        fightSprites.add(270, 0, 10, 3, 0);
        fightSprites.add(271, 5, 25, 5, 0);
        fightSprites.add(270, 10, 26, 27, 0);
        fightSprites.duplicate(10, 2);
        fightSprites.duplicate(11, 2);
        // Fighters are drawn at this y, so the bottom of entry 6 sits on the vertical centre of
        // the screen.
        fightY = screenHeight / 2 - fightSprites.getHeight(6);
        savedMap = currentMap;
        currentMap = new TileMap(mapName);

        actionMenu = new OptionMenu(100, 100, 17,
                                    panelColors, new String[] {"攻击", "状态", "武功", "道具"},
                                    null);

        actionMenu.panel.layout();
        gameState = STATE_FIGHT;
        fightState = FIGHT_INIT;
    }

    /**
     * Restores the walking map and its viewport, and clears the player's shield flag. It also sets
     * encountersArmed to false.
     */
    public static void endFight() {
        fightSprites = null;
        enemy = null;
        currentMap = savedMap;
        currentMap.updateViewport();
        actionMenu = null;
        player.magicShield = false;
        encountersArmed = false;
    }

    /**
     * Handles the fight states that wait for input or choose a turn. The animation states move on
     * inside paint and come back here through FIGHT_TURN and FIGHT_INIT.
     */
    public static void updateFight() {
        switch (fightState) {
        case FIGHT_INIT:
            actionMenu.handleKeys();

            if (isPressed(1024) || isPressed(32)) {
                // frameTimer restarts at 0 so that the chosen action's animation begins at its
                // first frame.
                frameTimer = 0;
                switch (actionMenu.selected) {
                case 0:
                    fightSubState = 1;
                    fightState = FIGHT_ACTION;
                    break;
                case 1:
                    showStatus();
                    fightState = FIGHT_STATUS;
                    break;
                case 2:
                    openSkillMenu();
                    fightState = FIGHT_SKILLS;
                    break;
                case 3:
                    openItemMenu(false);
                    fightState = FIGHT_ITEMS;
                    break;
                }
            } else if (isPressed(2048) && ! (scriptedFight)) {
                endFight();
                if (scriptedFight) {
                    gameState = STATE_SCRIPT;
                } else {
                    gameState = STATE_PLAYING;
                }
            }

            break;
        case FIGHT_TURN:
            // While the enemy's statusEffect is positive, each of its turns is skipped and the
            // count drops by one.
            if (enemy.statusEffect > 0) {
                enemy.statusEffect--;
                fightState = FIGHT_INIT;
            } else {
                fightState = FIGHT_ENEMY_ACTION;
                // Only a non-negative enemySkill lets the enemy use a skill. Otherwise pendingSkill
                // stays -1, which means a plain attack.
                if (Math.abs(new Random().nextInt() % 10) < 5 && enemySkill >= 0) {
                    pendingSkill = enemySkill;
                } else {
                    pendingSkill = -1;
                }
            }

            break;
        case FIGHT_STATUS:
            listBox.scroll();

            if (isPressed(2048)) {
                listBox = null;
                fightState = FIGHT_INIT;
            }

            break;
        case FIGHT_ITEMS:
            updateItemMenu();
            // updateItemMenu has already applied the item and opened its result message with
            // STATE_FIGHT as the return state. Setting FIGHT_ACTION here queues the item
            // animation, which plays beneath that message.
            if ( (isPressed(1024) || isPressed(32)) && itemCount > 0) {
                fightSubState = 2;
                fightState = FIGHT_ACTION;
            }
            if (isPressed(2048)) {
                itemMenu = null;
                fightState = FIGHT_INIT;
            }
            break;
        case FIGHT_SKILLS:
            itemMenu.handleKeys();

            if ( (isPressed(4) || isPressed(256)) && player.skillCount > 0) {
                listBox.setText(SkillTable.describe(itemMenu.ids[itemMenu.selected]));
            }
            if (isPressed(2048)) {
                itemMenu = null;
                fightState = FIGHT_INIT;
            }
            if ( (isPressed(1024) || isPressed(32)) && player.skillCount > 0) {
                frameTimer = 0;
                fightSubState = 4;
                // The skill id is held in pendingSkill until paintFightAction applies it.
                pendingSkill = itemMenu.ids[itemMenu.selected];
                itemMenu = null;
                fightState = FIGHT_ACTION;
            }
            break;
        // After a win, the game returns to the script or to walking. After a loss, the scripted
        // run is released and the session ends back at the title.
        case FIGHT_RESULT:
            if (isPressed(1024) || isPressed(32)) {
                if (enemyDied) {
                    endFight();
                    if (scriptedFight) {
                        gameState = STATE_SCRIPT;
                    } else {
                        gameState = STATE_PLAYING;
                    }
                }
                if (playerDied) {
                    endFight();
                    if (scriptedFight) {
                        ScriptRunner.release();
                    }
                    clearSession();
                }
            }
            break;
        }
    }

    /**
     * The player's bars sit at the bottom right and the enemy's at the top left. A full bar fills
     * 60 × hp / maxHp − 2 pixels inside a 60-wide border, so 50 of 100 hit points gives 28.
     */
    public static void paintFight(Graphics g) {
        int barY = screenHeight - 12;
        int barWidth = screenWidth - 62;
        drawRectBorder(g, barWidth, barY, 60, 5, 0xffff5555);
        fillRectColor(g, barWidth + 1, barY + 1,
                      player.hp * 60 / player.maxHp - 2, 3, 0xffff2222);
        barY += 6;
        drawRectBorder(g, barWidth, barY, 60, 5, 0xff5555ff);
        fillRectColor(g, barWidth + 1, barY + 1,
                      player.mp * 60 / player.maxMp - 2, 3, 0xff0000ff);
        if (player.poisoned) {
            drawText(g, "毒", barWidth - 30, barY - 6, 0x00ff00, 2, 20);
        }
        if (player.weakened) {
            drawText(g, "虚", barWidth - 15, barY - 6, 255, 2, 20);
        }
        int barWidth2 = 2;
        int barY2 = 2;
        drawRectBorder(g, barWidth2, barY2, 60, 5, 0xffff5555);
        fillRectColor(g, barWidth2 + 1, barY2 + 1, enemy.hp * 60 / enemy.maxHp -
                      2,
                      3, 0xffff2222);

        if (enemy.poisoned) {
            drawText(g, "毒", barWidth2 + 60 + 15, barY2, 0x00ff00, 1, 20);
        }
        if (enemy.weakened) {
            drawText(g, "虚", barWidth2 + 60 + 30, barY2, 255, 1, 20);
        }
        if (!scriptedFight) {
            drawFooterText(g, null, "撤退", 0xff, 1);
        }

        // Each side is drawn at rest unless its own animation is running, in which case that
        // method draws it. Resetting playerX and enemyX here gives each animation its starting x.
        if (fightState != FIGHT_ACTION) {
            playerX = screenWidth - fightSprites.getWidth(6);
            fightSprites.draw(g, 6, playerX, fightY);
        }
        if (fightState != FIGHT_ENEMY_ACTION) {
            enemyX = 0;
            fightSprites.draw(g, enemySprite, enemyX, fightY);
        }
        switch (fightState) {
        case FIGHT_INIT:
            actionMenu.paint(g);
            break;
        case FIGHT_ACTION:
            paintFightAction(g);
            break;
        case FIGHT_ENEMY_ACTION:
            paintEnemyAction(g);
            break;
        case FIGHT_STATUS:
            listBox.paint(g, 2);
            drawFooterText(g, null, "\u8fd4\u56de", 0xaa0000, 2);
            break;
        case FIGHT_ITEMS:
            itemMenu.paint(g);
            listBox.paint(g, 2);
            drawFooterText(g, itemActions[menuMode], "\u8fd4\u56de", 0xaa0000, 2);
            break;
        case FIGHT_SKILLS:
            itemMenu.paint(g);
            listBox.paint(g, 2);
            drawFooterText(g, "\u9009\u62e9", "\u8fd4\u56de", 0xaa0000, 2);
            break;
        case FIGHT_RESULT:
            if (enemyDied) {
                messageBox.paint(g, 2);
            }
            if (playerDied) {
                messageBox.paint(g, 1);
            }
            drawFooterText(g, "确定", null, 0xaa0000, 2);
            break;
        }
    }

    // Player's action animation: 1 attack, 2/3 item, 4 skill
    private static void paintFightAction(Graphics g) {
        // Steps the player's chosen action once per paint. Attacks move forward 8 pixels per frame
        // for 10 frames, apply the hit at frame 10, show the damage, and hand over at the frame
        // where the turn ends.
        switch (fightSubState) {
        case 1:
            if (frameTimer < 10) {
                playerX -= 8;
                fightSprites.draw(g, 6, playerX, fightY);
            } else if (frameTimer < 25) {
                if (frameTimer == 10) {
                    // The hit is applied once, at frame 10, and the result is stored as whether
                    // the enemy died.
                    enemyDied = enemy.attack(player, -1);
                }
                fightSprites.draw(g, 7, playerX, fightY);
                drawText(g, "-" + enemy.lastDamage, 10, fightY - frameTimer,
                         0xff0000, 2, 20);
            } else if (frameTimer == 25) {
                fightState = FIGHT_TURN;
                frameTimer = -1;
            }

            // Checked on every frame, so a killing blow switches to the result screen in the same
            // paint that applied it.
            if (enemyDied) {
                showVictory();
                fightState = FIGHT_RESULT;
            }
            break;
        case 2:
        case 3:
            if (frameTimer < 10) {
                fightSprites.draw(g, 6, playerX, fightY);
                drawText(g, "使用道具", playerX - 30, fightY - frameTimer, 0x00ff00,
                         2, 20);
            } else if (frameTimer == 10) {
                fightState = FIGHT_TURN;
                frameTimer = -1;
            }
            break;

        case 4:
            // Inner power is checked on the first frame. On failure the state falls back to
            // FIGHT_INIT and a message opens, though this paint still draws the frame.
            if (frameTimer == 0) {
                if (!player.useSkill(pendingSkill)) {
                    fightState = FIGHT_INIT;
                    showMessage("内力不足!");
                }
            }
            // Skills 2, 3, 4 and 6 only show their name and pose for 15 frames. They never call
            // enemy.attack and pass the turn to the enemy.
            if (pendingSkill == 2 || pendingSkill == 3 || pendingSkill == 4 ||
                pendingSkill == 6) {
                if (frameTimer < 15) {
                    drawText(g, SkillTable.skillNames[pendingSkill], playerX - 30,
                             fightY -
                             frameTimer, 0xff, 0, 20);
                    fightSprites.draw(g, 8, playerX, fightY);
                } else if (frameTimer == 15) {
                    fightState = FIGHT_TURN;
                    frameTimer = -1;
                }
                break;
            }
            if (frameTimer == 1) {
                // The projectile starts from the player's x on frame 1 and moves 8 pixels left
                // each frame.
                projectileX = playerX;
            }
            if (frameTimer < 10) {
                drawText(g, SkillTable.skillNames[pendingSkill], 80, fightY -
                         frameTimer,
                         0xff, 0, 20);
                // Skill 1 throws entry 9. Skills 10 and 7 throw three copies of entry 10. Any
                // other skill has the player lunge like a plain attack.
                if (pendingSkill == 1) {
                    projectileX -= 8;
                    fightSprites.draw(g, 9, projectileX, fightY + 10);
                    fightSprites.draw(g, 8, playerX, fightY);
                } else if (pendingSkill == 10 || pendingSkill == 7) {
                    projectileX -= 8;
                    fightSprites.draw(g, 10, projectileX, fightY + 10);
                    fightSprites.draw(g, 10, projectileX + 10, fightY + 5);
                    fightSprites.draw(g, 10, projectileX + 10, fightY + 15);

                    fightSprites.draw(g, 8, playerX, fightY);
                } else {
                    playerX -= 8;
                    fightSprites.draw(g, 6, playerX, fightY);
                }
            } else if (frameTimer < 15) {
                if (frameTimer == 10) {
                    enemyDied = enemy.attack(player, pendingSkill);
                }
                if (pendingSkill != 1 && pendingSkill != 10 && pendingSkill != 7) {
                    fightSprites.draw(g, 11, playerX, fightY);
                }
                fightSprites.draw(g, 7, playerX, fightY);
                drawText(g, "-" + enemy.lastDamage, 10, fightY - frameTimer,
                         0xff0000, 2, 20);

            } else if (frameTimer == 15) {
                if (enemyDied) {
                    showVictory();
                    fightState = FIGHT_RESULT;
                } else {
                    fightState = FIGHT_TURN;
                }
                frameTimer = -1;
            }
            break;
        }
        // Advances the shared counter once per paint. A -1 set above becomes 0 for the next phase.
        frameTimer++;
    }

    // Enemy's action animation; pendingSkill -1 means a plain attack
    private static void paintEnemyAction(Graphics g) {
        // A plain attack mirrors the player's: the enemy steps right 8 pixels a frame for 10
        // frames, hits at frame 10, and returns to FIGHT_INIT at frame 25.
        if (pendingSkill == -1) {
            if (frameTimer < 10) {
                enemyX += 8;
                fightSprites.draw(g, enemySprite, enemyX, fightY);
            } else if (frameTimer < 25) {
                if (frameTimer == 10) {
                    // The result is stored as whether the player died. It is checked only at frame
                    // 25, when the defeat text is built.
                    playerDied = player.attack(enemy, -1);
                }
                fightSprites.draw(g, enemySprite + 1, enemyX, fightY);
                drawText(g, "-" + player.lastDamage, playerX, fightY -
                         frameTimer,
                         0xff0000, 2, 20);
            } else if (frameTimer == 25) {
                fightState = FIGHT_INIT;
                frameTimer = -1;

                if (playerDied) {
                    showDefeat();
                    fightState = FIGHT_RESULT;
                }
            }
        } else {
            if (frameTimer == 0) {
                projectileX = enemyX;
            }
            if (frameTimer < 10) {
                drawText(g, SkillTable.skillNames[pendingSkill], 10, fightY -
                         frameTimer,
                         0xff, 0, 20);
                // Only skill 10 throws projectiles, three copies of entry 12. Other enemy skills
                // have the enemy step forward.
                if (pendingSkill == 10) {
                    projectileX += 8;
                    fightSprites.draw(g, 12, projectileX - 10, fightY + 10);
                    fightSprites.draw(g, 12, projectileX, fightY + 5);
                    fightSprites.draw(g, 12, projectileX, fightY + 15);
                    fightSprites.draw(g, enemySprite + 1, enemyX, fightY);
                } else {
                    enemyX += 8;
                    fightSprites.draw(g, enemySprite, enemyX, fightY);
                }
            } else if (frameTimer < 15) {
                if (frameTimer == 10) {
                    playerDied = player.attack(enemy, pendingSkill);
                }
                if (pendingSkill != 10) {
                    fightSprites.draw(g, 13, enemyX, fightY);
                }
                fightSprites.draw(g, enemySprite + 1, enemyX, fightY);
                drawText(g, "-" + player.lastDamage, playerX, fightY -
                         frameTimer,
                         0xff0000, 2, 20);
            } else if (frameTimer == 15) {
                fightState = FIGHT_INIT;
                frameTimer = -1;

                if (playerDied) {
                    showDefeat();
                    fightState = FIGHT_RESULT;
                }
            }
        }
        frameTimer++;
    }

    /**
     * Rewards 50 to 249 silver and 25 + 2 × enemy level + 0 to 29 experience, so a level-3 enemy
     * gives 31 to 60. The local money shadows the field, which is updated through
     * GameScreen.money.
     */
    private static void showVictory() {
        String s = null;
        Random r = new Random();
        int money = 50 + Math.abs(r.nextInt() % 200);
        int exp = 25 + enemy.level * 2 + Math.abs(r.nextInt() % 30);
        player.exp += exp;
        GameScreen.money += money;
        s = "战斗胜利！得到经验" + exp + ",得到银两" + money + "。";
        // levelUp is called once, and its result adds the new level to the text when a level was
        // gained.
        if (player.levelUp()) {
            s += "李飞云升至第" + player.level + "级!";
        }
        messageBox.width = screenWidth;
        messageBox.height = screenHeight;
        messageBox.setText(s);
        messageBox.layout();
    }

    /**
     * Fills the shared box with the defeat lines. updateFight's result handling then ends the
     * session.
     */
    private static void showDefeat() {
        messageBox.width = screenWidth;
        messageBox.height = screenHeight;
        messageBox.setLines(new String[] {
                            "出师未捷身先死", "常使英雄泪满襟", "", "游戏结束,请重新来过"
        });
        messageBox.layout();
    }

}
