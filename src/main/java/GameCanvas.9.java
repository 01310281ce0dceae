import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean clipToBounds = true;

    public Resources resources = null;

    public Actor[] actors = new Actor[3];

    public Actor boss;

    public SaveData data;

    public Runtime runtime;

    public long memoryLimit;

    public long statusTime;

    // Device key codes
    public static int keyNum1 = 49;

    public static int keyNum2 = 50;

    public static int keyNum3 = 51;

    public static int keyNum8 = 56;

    public static int keyPound = 35;

    /**
     * The negative codes are device-specific values, while the positive ones match the Canvas
     * KEY_NUM and KEY_POUND codes.
     */
    public static int keyRight = -4;

    public static int keyFire = -5;

    public static int keySoftLeft = -6;

    public static int keySoftRight = -7;

    public boolean paused = false;

    public boolean awaitingInput;

    public int scene = 0;

    public int gaugeMax = 100;

    /**
     * Sized once at construction. resetClip and the loop's repaint use these values.
     */
    public int screenWidth = getWidth();

    public int screenHeight = getHeight();

    public int centerX;

    public int centerY;

    public int baseY;

    public int baseRow;

    public int[] columnCounts = new int[4];

    public int checkpointA;

    public int checkpointB;

    public int scrollOffset = 0;

    public int[][] mapLayer;

    /**
     * mapLayer refers to either layerBuffers (8 by 640) or layerTiles (8 by 240), as assigned by
     * the loader. No copy is made.
     */
    public int[][] layerBuffers = new int[8][640];

    public int[][] layerTiles = new int[8][240];

    public int scrollStep;

    public int cursor;

    public int choice;

    public int frameTime;

    public int cursor2;

    public int gameState;

    public int[] stats = new int[10];

    public boolean inMap;

    public boolean canMove;

    public boolean busy;

    public int loadProgress = 0;

    public int lineWidth;

    public int groundOffset;

    public Thread gameThread = null;

    public Image introImage = null;

    public Image menuImage = null;

    public Image tileImage;

    public Image[] cloudImages = new Image[2];

    public Image actorSheet;

    public Image[] cloudImages2 = new Image[6];

    public Image backImage;

    public Image distanceImage;

    public Image cursorImage;

    public Image effectImage;

    public int groundScroll;

    public Image cornerImage;

    public Image[] arrowImages = new Image[2];

    public Image gageImage;

    public Image boatImage;

    public Image coinImage;

    public Image hatImage;

    public Image bagImage;

    public Image bottleImage;

    public Image flyerImage;

    public Image[] fadeImages = new Image[2];

    private String[] currentText;

    public int animTick;

    public byte nextState;

    public Random random;

    /**
     * 63 and 57 are half of 126 and 114, so the panel is centred on centerX, centerY.
     */
    public final void drawPanelAtFocus(Graphics g) {
        drawBox(g, centerX - 63, centerY - 57, 126, 114);
    }

    /**
     * Runs only while paused is true. startLoop sets it before starting this thread, and clearing
     * it ends the loop. Priority 10 is Thread.MAX_PRIORITY.
     */
    public final void run() {
        Thread.yield();
        long lastTime = System.currentTimeMillis();
        Thread.currentThread().setPriority(10);
        while (paused) {
            Thread.yield();
            repaint(0, 0, screenWidth, screenHeight);
            try {
                Thread.sleep(gaugeMax);
            } catch (Exception e) {
            }
            // Stretch the frame to at least frameTime milliseconds
            long now = System.currentTimeMillis();
            // elapsed already includes the gaugeMax sleep, so each pass lasts at least the larger
            // of gaugeMax and frameTime. With frameTime at or below gaugeMax, no extra sleep
            // happens.
            long elapsed = now - lastTime;
            if (elapsed < frameTime) {
                try {
                    Thread.sleep((int) (frameTime - elapsed));
                } catch (Exception e) {
                }
            }
            lastTime = System.currentTimeMillis();
        }
    }

    private void initLoadingScreen() {
        // The loader releases both images when it finishes, so they are loaded again for each
        // transition.
        fadeImages[0] = loadImage("loading_01", fadeImages[0]);
        fadeImages[1] = loadImage("loading_02", fadeImages[1]);
        animTick = 0;
        // busy is set before the loader starts and cleared only by the loader.
        busy = true;
        startLoadingThread();
    }

    // Performs the transition selected by nextState on a background thread
    private void startLoadingThread() {
        // gameThread is also the field startLoop uses. The loader overwrites it here and sets it
        // to null again when it finishes.
        gameThread = null;
        gameThread = new Thread(new Runnable() {
            public int index;

            public short delay = 50;

            public final void run() {
                try {
                    // Every step sits in one try. Any exception, including an interrupted sleep,
                    // abandons the rest of the step, but the cleanup after the catch still runs.
                    Thread.sleep(delay);
                    if (nextState == 1) {
                        loadProgress = 1;
                        updateGame(GameCanvas.this);
                        Thread.sleep(delay);
                        loadProgress = 100;
                        mapLayer = layerBuffers;
                    } else if (nextState == 2) {
                        // Pairs with nextState 3. The current column count and scroll offset are
                        // parked in columnCounts[1] and [3] and put back there, so the position
                        // survives the round trip.
                        columnCounts[1] = columnCounts[0];
                        columnCounts[3] = scrollOffset;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        if (cursor == 0) {
                            applyChoice(0);
                        } else if (cursor == 1) {
                            applyChoice(1);
                        }
                        Thread.sleep(delay);
                        mapLayer = null;
                        mapLayer = layerTiles;
                        cursor2 = 0;
                        resetStage(GameCanvas.this);
                        Thread.sleep(delay);
                        beginRound(0);
                        scene = 35;
                    } else if (nextState == 3) {
                        updateMap(GameCanvas.this);
                        Thread.sleep(delay);
                        // Restores the position parked by nextState 2.
                        columnCounts[0] = columnCounts[1];
                        scrollOffset = columnCounts[3];
                        mapLayer = layerBuffers;
                        scene = 30;
                    } else if (nextState == 4) {
                        loadScreen(2);
                        resetActors();
                        setupSprites(GameCanvas.this);
                        // Places the three actors 20 pixels apart, at centerX - 40, - 60 and - 80.
                        actors[0].x = centerX + 10 - 50;
                        actors[1].x = centerX - 10 - 50;
                        actors[2].x = centerX - 30 - 50;
                        setTexts(GameCanvas.this, null);
                        choice = 0;
                        Script.load("/image/ment/prologue.txt");
                        Music.play("story", -1);
                        scene = 27;
                    } else if (nextState == 5) {
                        Thread.sleep(delay);
                        enterStage();
                        Thread.sleep(delay);
                    } else if (nextState == 6) {
                        prepareBattle();
                        Thread.sleep(delay);
                        loadScreen(4);
                        Thread.sleep(delay);
                        mapLayer = layerBuffers;
                        resetStage(GameCanvas.this);
                        resetActors();
                        Thread.sleep(delay);
                        boss = new Actor();
                        actors[0].x = centerX - 20;
                        actors[1].x = centerX - 40;
                        actors[2].x = centerX - 60;
                        actors[0].hp = actors[1].hp = actors[2].hp = 100;
                        boss.y = actors[0].y + 23;
                        boss.x = centerX + 40;
                        // Boss hit points grow by 100 every six stages, using integer division. A
                        // stats[0] of 12 gives 500 + 2 * 100 = 700, and 5 gives 500.
                        boss.hp = boss.maxHp = 500 + stats[0] / 6 * 100;
                        boss.type = 12;
                        choice = 0;
                        Thread.sleep(delay);
                        setTexts(GameCanvas.this, null);
                        // The same quotient picks the script, so stats[0] 12 loads boss2.txt.
                        Script.load("/image/ment/boss" + stats[0] / 6 + ".txt");
                        Thread.sleep(delay);
                        scene = 32;
                    } else if (nextState == 7) {
                        tileImage = null;
                        cloudImages = null;
                        actorSheet = null;
                        cloudImages2 = null;
                        backImage = null;
                        distanceImage = null;
                        cursorImage = null;
                        effectImage = null;
                        gageImage = null;
                        boatImage = null;
                        coinImage = null;
                        hatImage = null;
                        bagImage = null;
                        bottleImage = null;
                        flyerImage = null;
                        arrowImages = null;
                        // The images are dropped before System.gc so their memory can be reclaimed
                        // before the intro and menu images load.
                        System.gc();
                        Thread.sleep(delay);
                        introImage = loadImage("intro", introImage);
                        groundScroll = 1;
                        Thread.sleep(delay);
                        menuImage = null;
                        menuImage = loadImage("menu1", menuImage);
                        cursor2 = 0;
                        scrollStep = 0;
                        Music.play("title", -1);
                        scene = 20;
                        System.out.println("返回菜单");
                    } else if (nextState == 8) {
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        resetField();
                        Thread.sleep(delay);
                        inMap = false;
                        index = 1;
                        while (index < 4) {
                            int slot = actorIndexAt(index);
                            // Places the actors returned by actorIndexAt for index 1 to 3 at x 5,
                            // 25 and 45.
                            actors[slot].x = 5 + (index - 1) * 20;
                            index++;
                        }
                        Thread.sleep(delay);
                        scene = 30;
                    } else if (nextState == 9) {
                        canMove = false;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        if (scene == 50) {
                            prepareBattle();
                            Thread.sleep(delay);
                            for (int i = 0; i < 3; i++) {
                                actors[i].frame = 0;
                                actors[i].state = 0;
                                // A base row of 7 lifts each actor 20 more pixels and two rows
                                // instead of one.
                                if (baseRow == 7) {
                                    actors[i].y = baseY - 20 - groundOffset + 3;
                                    actors[i].row = baseRow - 2;
                                } else {
                                    actors[i].y = baseY - groundOffset + 3;
                                    actors[i].row = baseRow - 1;
                                }
                                actors[i].hp = 100;
                            }
                            boss.hp = boss.maxHp = 500 + stats[0] / 6 * 100;
                        } else {
                            Thread.sleep(delay);
                            resetField();
                            Thread.sleep(delay);
                            resetStage(GameCanvas.this);
                        }
                        Thread.sleep(delay);
                        inMap = false;
                        stats[1] = checkpointA;
                        stats[2] = checkpointB;
                        gameState = 0;
                        Thread.sleep(delay);
                    } else if (nextState == 10) {
                        introImage = null;
                        Thread.sleep(delay);
                        // randomInt(15) is 0 to 14, so the third argument is 33 to 47.
                        buildMap(49, 19, 33 + randomInt(15), 50);
                        System.gc();
                        Thread.sleep(delay);
                        mapLayer = layerBuffers;
                        // A new game starts stats[0] at a random value from 1 to 34.
                        stats[0] = randomInt(34) + 1;
                        stats[1] = 0;
                        stats[2] = stats[3] = stats[4] = 0;
                        stats[5] = 0;
                        Thread.sleep(delay);
                        loadScreen(3);
                        Thread.sleep(delay);
                        setupSprites(GameCanvas.this);
                        Thread.sleep(delay);
                        resetActors();
                        Thread.sleep(delay);
                        backImage = null;
                        effectImage = null;
                        cloudImages2[0] = null;
                        cloudImages2[1] = null;
                        cloudImages2[2] = null;
                        choice = 0;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        inMap = false;
                        Music.play("story", -1);
                        scene = 55;
                    } else if (nextState == 11) {
                        resetStage(GameCanvas.this);
                        Thread.sleep(delay);
                        buildMap(1, 17, 33 + randomInt(15), 4);
                        mapLayer = layerBuffers;
                        Thread.sleep(delay);
                        choice = 0;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        inMap = false;
                        System.gc();
                        gameState = 0;
                        actors[0].hp = actors[1].hp = actors[2].hp = 100;
                        scene = 55;
                    } else if (nextState == 12) {
                        // Restores stats from save slots 1 to 4. stats[2] and stats[5] are not
                        // read and restart at 0.
                        stats[0] = data.read(1);
                        stats[1] = data.read(2);
                        stats[2] = 0;
                        Thread.sleep(delay);
                        stats[3] = data.read(3);
                        stats[4] = data.read(4);
                        stats[5] = 0;
                        introImage = null;
                        Thread.sleep(delay);
                        enterStage();
                        Thread.sleep(delay);
                        Music.play("story", -1);
                    } else if (nextState != 13) {
                        if (nextState == 14) {
                            // A stats[0] divisible by 6 stays put and sets stats[3] to 1, which
                            // makes enterStage load screen 4. Otherwise the stage advances, and
                            // progress is written only when the new value leaves remainder 1 by 3,
                            // such as 4, 7 or 10.
                            if (stats[0] % 6 == 0) {
                                stats[3] = 1;
                                data.write(3, stats[3]);
                                data.write(1, stats[0]);
                                data.write(2, stats[1]);
                            } else {
                                stats[0]++;
                                if (stats[0] % 3 == 1) {
                                    data.write(1, stats[0]);
                                    data.write(2, stats[1]);
                                }
                            }
                            Thread.sleep(delay);
                            data.write(0, 1);
                            Thread.sleep(delay);
                            enterStage();
                            Thread.sleep(delay);
                        }
                    } else {
                        // stats[0] 37 skips enterStage and returns early, so this path repeats the
                        // cleanup itself.
                        if (stats[0] == 37) {
                            choice = 0;
                            Thread.sleep(delay);
                            Script.load("/image/ment/ending2.txt");
                            resetStage(GameCanvas.this);
                            Thread.sleep(delay);
                            actors[0].x = centerX + 10 - 50;
                            actors[1].x = centerX - 10 - 50;
                            actors[2].x = centerX - 30 - 50;
                            scene = 40;
                            busy = false;
                            fadeImages[0] = null;
                            fadeImages[1] = null;
                            gameThread = null;
                            System.gc();
                            return;
                        }
                        // Same rule as nextState 14, except that slot 0 is written only together
                        // with a progress save, while 14 writes it every time.
                        if (stats[0] % 6 != 0) {
                            stats[0]++;
                            if (stats[0] % 3 == 1) {
                                Thread.sleep(delay);
                                data.write(1, stats[0]);
                                data.write(2, stats[1]);
                                Thread.sleep(delay);
                                data.write(3, stats[3]);
                                data.write(0, 1);
                            }
                        } else {
                            Thread.sleep(delay);
                            stats[3] = 1;
                            data.write(3, stats[3]);
                        }
                        Thread.sleep(delay);
                        enterStage();
                        Thread.sleep(delay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("加载资源出错");
                }
                // Cleanup for every nextState. busy goes false only here and in the stats[0] 37
                // path, and the loading images from initLoadingScreen are released.
                busy = false;
                fadeImages[0] = null;
                fadeImages[1] = null;
                gameThread = null;
                System.gc();
            }
        });
        gameThread.start();
    }

    public final void startLoop() {
        paused = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void enterStage() {
        // The stage kind comes from stats[0] % 6. Remainder 0 with stats[3] equal to 1 loads
        // screen 4; every other case loads screen 3.
        int i = stats[0] % 6;
        if (i == 1) {
            loadScreen(3);
        } else {
            if (i == 0) {
                if (stats[3] == 1) {
                    loadScreen(4);
                } else {
                    loadScreen(3);
                }
            } else {
                loadScreen(3);
            }
        }
        inMap = false;
        scene = 28;
    }

    /**
     * Two overlapping rectangles, each inset 8 on one axis, give the outline and fill with notched
     * corners. The four 9 by 9 quarters of cornerImage cover the notches. Lines on the top and
     * left and outline-coloured lines on the right and bottom finish the edge. width and height
     * should be at least 18 so the corner pieces do not overlap.
     */
    private final void drawBox(Graphics g, int x0, int y0, int width, int height) {
        fillSolidRect(g, 2988031, x0 + 8, y0, width - 16, height);
        fillSolidRect(g, 8767736, x0 + 8 + 1, y0 + 1, width - 16 - 2, height - 2);
        fillSolidRect(g, 2988031, x0, y0 + 8, width, height - 16);
        fillSolidRect(g, 8767736, x0 + 1, y0 + 8 + 1, width - 2, height - 16 - 2);
        fillSolidRect(g, 8767736, x0 + 4, y0 + 4, width - 8, height - 8);
        drawClippedImage(g, cornerImage, 0, 0, 9, 9, x0, y0);
        drawClippedImage(g, cornerImage, 9, 0, 9, 9, x0 + width - 9, y0);
        drawClippedImage(g, cornerImage, 0, 9, 9, 9, x0, y0 + height - 9);
        drawClippedImage(g, cornerImage, 9, 9, 9, 9, x0 + width - 9, y0 + height - 9);
        g.setColor(16777215);
        g.drawLine(x0 + 2, y0 + 2, x0 + width - 4, y0 + 2);
        g.drawLine(x0 + 2, y0 + 2, x0 + 2, y0 + height - 4);
        g.setColor(2988031);
        g.drawLine(x0 + width - 3, y0 + 3, x0 + width - 3, y0 + height - 3);
        g.drawLine(x0 + 3, y0 + height - 3, x0 + width - 3, y0 + height - 3);
    }

    /**
     * Counts the decimal digits of a non-negative value: 0 to 9 give 1, 10 to 99 give 2, and 345
     * gives 3.
     */
    public final int digitCount(int value) {
        int low = 0;
        int high = 10;

        for (int place = 1; ; place++) {
            if (value >= low && value < high) {
                return place;
            }
            low = high;
            high *= 10;
        }
    }

    /**
     * Returns 10 to the power exp - 1, not exp: powerOfTen(3) is 100, and any exp of 1 or less
     * gives 1.
     */
    public final int powerOfTen(int exp) {
        int result = 1;

        for (int i = 1; i < exp; i++) {
            result *= 10;
        }
        return result;
    }

    /**
     * Draws number as exactly digits glyphs from a strip of spriteW-wide cells, with digit d at
     * source x d * spriteW. Style 0 reads row y 0 and any other style reads row y 50. With reverse
     * the glyphs run right from x; otherwise they end at x, the last one covering x - spriteW.
     * number should be non-negative with at most digits digits; a shorter number is drawn with
     * leading zeros.
     */
    public final void drawNumber(Graphics g, int number, int x, int y, Image sprites, int digits, boolean reverse, int spriteW, int spriteH, int style) {
        int multiplier = 0;
        if (style == 0) {
            multiplier = 0;
        } else {
            multiplier = 50;
        }
        // Because powerOfTen is one short, number / powerOfTen(digits) is the leading digit. For
        // 345 with digits 3, the first glyph is 345 / 100 = 3, the middle one is 345 % 100 / 10 =
        // 4, and the last is 345 % 10 = 5.
        for (int i = 0; i < digits; i++) {
            if (reverse) {
                if (i == 0) {
                    drawClippedImage(g, sprites, number / powerOfTen(digits) * spriteW, multiplier, spriteW,
                            spriteH, x + i * spriteW, y);
                    continue;
                }
                if (i == digits - 1) {
                    drawClippedImage(g, sprites, number % 10 * spriteW, multiplier, spriteW,
                            spriteH, x + i * spriteW, y);
                    continue;
                }
                drawClippedImage(g,
                        sprites,
                        number % powerOfTen(digits - (i - 1)) / powerOfTen(digits - i) * spriteW, multiplier,
                        spriteW,
                        spriteH,
                        x + i * spriteW,
                        y);
                continue;
            }
            if (i == 0) {
                drawClippedImage(g,
                        sprites,
                        number / powerOfTen(digits) * spriteW, multiplier,
                        spriteW,
                        spriteH,
                        x - (digits - i) * spriteW,
                        y);
                continue;
            }
            if (i == digits - 1) {
                drawClippedImage(g,
                        sprites,
                        number % 10 * spriteW, multiplier,
                        spriteW,
                        spriteH,
                        x - (digits - i) * spriteW,
                        y);
                continue;
            }
            drawClippedImage(g, sprites,
                    number % powerOfTen(digits - (i - 1)) / powerOfTen(digits - i) * spriteW, multiplier,
                    spriteW,
                    spriteH,
                    x - (digits - i) * spriteW,
                    y);
        }
    }

    private final void fillColorRect(Graphics g, int red, int green, int blue, int x0, int y0, int width, int height) {
        g.setColor(red, green, blue);
        g.fillRect(x0, y0, width, height);
    }

    private final void fillSolidRect(Graphics g, int color, int x0, int y0, int width, int height) {
        g.setColor(color);
        g.fillRect(x0, y0, width, height);
    }

    public final int randomInt(int bound) {
        // The unsigned shift clears the sign bit, so the result is always 0 to bound - 1. A bound
        // of 0 throws ArithmeticException.
        int value = (random.nextInt() >>> 1) % bound;
        return value;
    }

    /**
     * Anchor 20 is Graphics.TOP | LEFT. The image is shifted so the source rectangle lands at dx,
     * dy, and the clip hides the rest. Without clipToBounds, the clip is one pixel short in both
     * width and height. The clip is reset to the full screen afterwards.
     */
    public final void drawClippedImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int dx, int dy) {
        if (clipToBounds) {
            g.setClip(dx, dy, width, height);
        } else {
            g.setClip(dx, dy, width - 1, height - 1);
        }
        g.drawImage(image, dx - srcX, dy - srcY, 20);
        resetClip(g);
    }

    public final void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * existing is never read. On failure the trace is printed and null is returned, so callers can
     * receive a null image.
     */
    public final Image loadImage(String name, Image existing) {
        try {
            return Image.createImage("/image/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("加载图片出错");
            return null;
        }
    }

    /**
     * Draws cell (row, col) of a sheet laid out in lineWidth by groundOffset cells. An anchor of 0
     * is treated as TOP | LEFT.
     */
    public final void drawTileFrame(Graphics g, Image image, int row, int col, int dx, int dy) {
        g.setClip(dx, dy, lineWidth, groundOffset);
        g.drawImage(image, dx - col * lineWidth, dy - row * groundOffset, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws cell col of a single row of 20 by 20 cells.
     */
    public final void drawTile(Graphics g, Image image, int col, int dx, int dy) {
        g.setClip(dx, dy, 20, 20);
        g.drawImage(image, dx - col * 20, dy, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * width is the number of equal frames across the image, each image width / width pixels wide.
     * The offset is computed as col * image width / width.
     */
    public final void drawStrip(Graphics g, Image image, int col, int dx, int dy, int width) {
        g.setClip(dx, dy, image.getWidth() / width, image.getHeight());
        g.drawImage(image, dx - col * image.getWidth() / width, dy, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void showNotify() {
        Music.resume();
    }

    public final void hideNotify() {
        Music.pause();

        // Hiding the canvas in scenes 30, 35, 50 or 55 forces gameState to 1 and resets cursor2.
        if (scene == 30 || scene == 35 || scene == 50 || scene == 55) {
            cursor2 = 0;
            gameState = 1;
        }
    }

    public static final void updateGame(GameCanvas self) {
        self.loadLevel();
    }

    public static final void resetStage(GameCanvas self) {
        self.resetSprites();
    }

    public static final void updateMap(GameCanvas self) {
        self.refreshSprites();
    }

    public static final void setupSprites(GameCanvas self) {
        self.initSprites();
    }

    public static final void setTexts(GameCanvas self, String[] texts) {
        self.currentText = texts;
    }
}
