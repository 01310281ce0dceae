import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws one scene per paint, chosen by the scene field, and keeps all
 * menu, stage and actor state in public fields.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    public int arrowIndex;
    public int lastKey;
    public int gameState;
    public Image[] arrowImages = new Image[2];
    public boolean debugMode;
    public int[] stats = new int[10];
    public int delayTicks;
    public int scrollOffset = 0;
    public int cursor;
    public int cursor2;
    public boolean awaitingInput;
    public boolean inShop;
    public int gaugeMax = 100;
    public boolean inMap;
    public boolean canMove;
    public boolean busy;
    public Image introImage = null;
    public Image tileImage;
    public boolean blinkPhase;
    public boolean endingStarted;
    public int frameCounter;
    public int bobOffset;
    public Image actorSheet;
    public Sprite[] actors = new Sprite[3];
    public Preferences preferences;
    public Image button;
    public Image digitSheet;
    public Image cursorImage2;
    public Image[] fadeImages = new Image[2];
    public int animTick;
    public int baseY;
    public int[] columnCounts = new int[4];
    public int rowCount;
    public int fadeFrames;
    public byte nextState;
    public Image menuImage = null;
    public Image backBuffer;
    /**
     * Read once at construction, so later changes to the canvas size are not reflected in these
     * fields.
     */
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    public int centerX;
    public int centerY;
    public Runtime runtime;
    public long startTime;
    public long startTime2;
    public long elapsedTime;
    public Image gameOverImage;
    /**
     * These codes equal the character codes of '1', '2', '3', '5', '8' and '#', matching the
     * Canvas.KEY_NUM and KEY_POUND values.
     */
    public static int KEY_1 = 49;
    public static int KEY_2 = 50;
    public static int KEY_3 = 51;
    public static int KEY_5 = 53;
    public static int KEY_8 = 56;
    public static int KEY_POUND = 35;
    public static int KEY_UP = -1;
    public static int KEY_DOWN = -2;
    public static int KEY_LEFT = -3;
    public static int KEY_RIGHT = -4;
    public static int KEY_FIRE = -5;
    public static int KEY_SOFT_LEFT = -6;
    public static int KEY_SOFT_RIGHT = -7;
    public boolean paused = false;
    public int scene = 0;
    public int loadProgress = 0;
    public Image[] loadingImages = new Image[2];
    public int busy2;
    public int[] screenRect = new int[4];
    /**
     * Sixteen x/y pairs, indexed 0..15 by the value drawStageInfo derives from stats[0]. Each pair
     * is added to the map image origin plus 21 px on both axes.
     */
    public int[][] balloonOffsets = new int[][]{{91, 81}, {65, 84}, {45, 82}, {14, 81}, {43, 66}, {66, 63}, {89, 49}, {65, 48}, {47, 47}, {14, 47}, {40, 34}, {64, 28}, {89, 21}, {65, 15}, {41, 12}, {21, 17}};
    public Image controlImage;
    public int soundOption;
    public int controlOption;

    private final void drawSplash(Graphics graphics) {
        this.resetClip(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Each loading image is shown for 10 frames. At animTick 20 nothing is drawn.
        if (this.animTick < 10) {
            graphics.drawImage(this.loadingImages[0], this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.animTick < 20) {
            graphics.drawImage(this.loadingImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
        }
        if (this.animTick < 20) {
            ++this.animTick;
            return;
        }
        // The splash images are dropped and a collection is requested before the title assets
        // load. If loadScreen(1) returns false, animTick stays at 20 and the load is retried on
        // the next paint without using the released images.
        this.loadingImages = null;
        System.gc();
        if (this.loadScreen(1)) {
            this.animTick = 0;
            Music.play("title", -1);
            this.scene = 10;
        }
    }

    private final void drawTitleScreen(Graphics graphics) {
        this.resetClip(graphics);
        graphics.setColor(0xFF9C00);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.introImage, 0, 0, 0);
        // The cursor blinks only in scene 10. drawRecordDialog and drawMenuButtons reuse this
        // background without it, but animTick still advances.
        if (this.scene == 10 && this.animTick % 3 == 0) {
            graphics.drawImage(this.cursorImage2, this.centerX, this.screenHeight - 40, 17);
        }
        // After the first pass, animTick cycles through 101..200.
        if (++this.animTick > 200) {
            this.animTick = 101;
        }
    }

    private final void drawRecordDialog(Graphics graphics) {
        this.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawTitleScreen(graphics);
        int n = this.menuImage.getWidth();
        int n2 = this.menuImage.getHeight();
        int n3 = 0;
        int n4 = 0;
        if (this.cursor == 0) {
            // Shift binds looser than minus, so this is (screenWidth - n) / 2, which centres the
            // menu.
            n3 = this.screenWidth - n >> 1;
            n4 = this.screenHeight - n2 >> 1;
            graphics.drawImage(this.menuImage, n3, n4, 0);
            // Menu rows are 20 px tall. The cursor is centred vertically in row cursor2 and drawn
            // 5 px outside each side of the menu.
            graphics.drawImage(this.cursorImage2, n3 - 5 - this.cursorImage2.getWidth(), n4 + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            graphics.drawImage(this.cursorImage2, n3 + 5 + n, n4 + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            return;
        }
        // Same layout as cursor 0.
        if (this.cursor == 1) {
            n3 = this.screenWidth - n >> 1;
            n4 = this.screenHeight - n2 >> 1;
            graphics.drawImage(this.menuImage, n3, n4, 0);
            graphics.drawImage(this.cursorImage2, n3 - 5 - this.cursorImage2.getWidth(), n4 + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            graphics.drawImage(this.cursorImage2, n3 + 5 + n, n4 + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            return;
        }
        if (this.cursor == 2) {
            graphics.drawImage(DialogBox.dialogImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
            n = Utils.defaultFont.charWidth('\u5bbd') * 8;
            // The wrap width is eight wide glyphs, narrowed by 20 px when that would leave less
            // than 20 px of margin.
            if (n + 20 >= this.screenWidth) {
                n -= 20;
            }
            TextList.lines = Utils.wrapText("\u6e05\u7a7a\u8bb0\u5f55\u5e76\u5f00\u59cb\u65b0\u7684\u6e38\u620f\r\n\u6309 5 \u786e\u5b9a", n, Utils.defaultFont);
            TextList.itemHeight = Utils.defaultFont.getHeight() + 5;
            TextList.visibleCount = 3;
            TextList.showSeparators = false;
            TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
            return;
        }
        if (this.cursor == 3) {
            graphics.drawImage(DialogBox.dialogImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
            graphics.setColor(0);
            graphics.drawString("\u6ca1\u6709\u8bb0\u5f55", this.centerX, this.centerY - graphics.getFont().getHeight() / 2, 17);
            return;
        }
        if (this.cursor == 4) {
            // The app exits from inside paint.
            MainMIDlet.exitApp();
        }
    }

    private final void drawHelpPage(Graphics graphics) {
        graphics.setColor(0xF3A5F2);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        TextList.showSeparators = true;
        TextList.listX = this.screenWidth - 5;
        TextList.itemHeight = graphics.getFont().getHeight() + 5;
        // Rows that fit in the screen height less 40 px. The three text pages share this layout
        // and draw whatever TextList.lines holds.
        TextList.visibleCount = (this.screenHeight - 40) / TextList.itemHeight;
        TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
    }

    private final void drawCreditsPage(Graphics graphics) {
        graphics.setColor(0xF3A5F2);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        TextList.showSeparators = true;
        TextList.listX = this.screenWidth - 5;
        TextList.itemHeight = graphics.getFont().getHeight() + 5;
        TextList.visibleCount = (this.screenHeight - 40) / TextList.itemHeight;
        TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
    }

    private final void drawRankPage(Graphics graphics) {
        graphics.setColor(0xF3A5F2);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        TextList.showSeparators = true;
        TextList.listX = this.screenWidth - 5;
        TextList.itemHeight = graphics.getFont().getHeight() + 5;
        TextList.visibleCount = (this.screenHeight - 40) / TextList.itemHeight;
        TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
    }

    private final void drawMenuButtons(Graphics graphics) {
        this.drawTitleScreen(graphics);
        this.drawClippedImage(graphics, this.menuImage, 0, 0, 120, 36, this.centerX - 60, this.centerY - 50);
        this.drawClippedImage(graphics, this.menuImage, 0, 36, 120, 35, this.centerX - 60, this.centerY - 5);
        // The arrow pair marks row cursor2, and rows are 45 px apart.
        this.drawClippedImage(graphics, this.button, 19, 8, 10, 9, this.centerX - 59, this.centerY - 48 + this.cursor2 * 45);
        this.drawClippedImage(graphics, this.button, 29, 8, 10, 9, this.centerX + 47, this.centerY - 48 + this.cursor2 * 45);
        if (this.cursor2 == 0) {
            if (this.frameCounter % 3 == 0) {
                // Sound choices are 56 px apart. Control choices, drawn below, are 27 px apart.
                graphics.drawImage(this.cursorImage2, this.centerX - 50 + this.soundOption * 56, this.centerY - 32, 20);
            }
        } else if (this.cursor2 == 1 && this.frameCounter % 3 == 0) {
            graphics.drawImage(this.cursorImage2, this.centerX - 45 + this.controlOption * 27, this.centerY - 28 + 40, 20);
        }
    }

    public final void drawPanels(Graphics graphics) {
        this.fillColorRect(graphics, 86, 147, 50, this.centerX - 60, this.centerY - 57, 120, 114);
        this.fillColorRect(graphics, 216, 255, 178, this.centerX - 59, this.centerY - 56, 118, 114);
    }

    private final void drawGameScene(Graphics graphics) {
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        this.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.backBuffer, 0, 0, 20);
        this.drawClouds(graphics);
        int n4 = this.baseY;
        int n5 = this.rowCount;
        // Only rows 7 and 6 are drawn, upward from baseY in 20 px steps. With rowCount below 6, no
        // tiles appear.
        while (n5 >= 6) {
            for (int i = 0; i < this.columnCounts[2]; ++i) {
                if (this.rowCount == 7) {
                    // With seven rows, the top row uses tile frame 1 and the row below it uses
                    // frame 0.
                    if (n5 == 7) {
                        this.drawTile(graphics, this.tileImage, 1, n, n4);
                    } else {
                        this.drawTile(graphics, this.tileImage, 0, n, n4);
                    }
                } else if (this.rowCount == 6) {
                    this.drawTile(graphics, this.tileImage, 0, n, n4);
                }
                n += 20;
            }
            --n5;
            n = 0;
            n4 -= 20;
        }
        // Actors walk right 5 px per frame until the first one reaches centerX + 10. After that
        // they stand still and the dialog is shown.
        if (this.actors[0].x < this.centerX + 10) {
            for (n4 = 0; n4 < 3; ++n4) {
                this.drawTileFrame(graphics, this.actorSheet, n4, this.bobOffset, this.actors[n4].x, this.actors[n4].y);
                this.actors[n4].x += 5;
            }
        } else {
            for (n4 = 0; n4 < 3; ++n4) {
                this.drawTileFrame(graphics, this.actorSheet, n4, n4, this.actors[n4].x, this.actors[n4].y);
            }
            graphics.setColor(0);
            DialogBox.drawDialog(graphics);
            this.drawClippedImage(graphics, this.button, 0, 8, 19, 8, this.screenWidth - 33, this.screenHeight - 9);
            if (this.frameCounter % 3 == 1) {
                this.drawClippedImage(graphics, this.button, 29, 8, 10, 9, this.screenWidth - 12, this.screenHeight - 10);
            }
        }
        // bobOffset ping-pongs 0,1,2,2,1,0,0. blinkPhase holds the direction, and each end value
        // stays for a second frame while it flips.
        if (!this.blinkPhase) {
            if (this.bobOffset < 2) {
                ++this.bobOffset;
                return;
            }
            if (this.bobOffset == 2) {
                this.blinkPhase = true;
                return;
            }
        } else if (this.blinkPhase) {
            if (this.bobOffset > 0) {
                --this.bobOffset;
                return;
            }
            if (this.bobOffset == 0) {
                this.blinkPhase = false;
            }
        }
    }

    public final void drawStageInfo(Graphics graphics) {
        int n;
        int n2 = this.centerX - this.arrowImages[1].getWidth() / 2;
        int n3 = this.centerY - this.arrowImages[1].getHeight() / 2;
        if (this.stats[0] < 31 && this.stats[3] == 0) {
            // Maps stage stats[0] to a balloonOffsets index. With stats[3] == 0, stage 7 gives 6/3
            // + 6/6 = 3 and stage 30 gives 9 + 4 = 13. With stats[3] == 1, stage 30 gives 10 + 4 =
            // 14. Every stage below 31 lands in 0..14.
            n = (this.stats[0] - 1) / 3 + (this.stats[0] - 1) / 6;
        } else if (this.stats[0] < 31 && this.stats[3] == 1) {
            n = this.stats[0] / 3 + (this.stats[0] - 1) / 6;
        } else {
            // Used for stage 31 and above, and for any stats[3] other than 0 or 1. 15 is the last
            // index of the 16-entry table.
            n = 15;
        }
        this.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.arrowImages[1], n2, n3, 20);
        n2 += 21;
        n3 += 21;
        // The marker sits 1 px higher for two of every four frames, so it bobs.
        if (this.frameCounter % 4 < 2) {
            graphics.drawImage(this.cursorImage2, n2 + this.balloonOffsets[n][0], n3 + this.balloonOffsets[n][1], 20);
        } else {
            graphics.drawImage(this.cursorImage2, n2 + this.balloonOffsets[n][0], n3 + this.balloonOffsets[n][1] - 1, 20);
        }
        // arrowImages[0] is treated as a strip of 8 equal frames, and the number is placed one
        // frame width (width / 8) further right.
        this.drawStrip(graphics, this.arrowImages[0], this.arrowIndex, n2 + 7, n3 + 94, 8);
        // Shows the position within a group of six. Stage 12 shows 6 when stats[3] is 0, but 12 /
        // 6 = 2 when stats[3] is 1. Stage 37 shows no number.
        if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
            this.drawNumber(graphics, this.stats[0] / 6, n2 + 20 + this.arrowImages[0].getWidth() / 8, n3 + 95, this.digitSheet, this.digitCount(this.stats[0] / 6), false, 8, 9, 0);
        } else if (this.stats[0] % 6 == 0) {
            this.drawNumber(graphics, 6, n2 + 20 + this.arrowImages[0].getWidth() / 8, n3 + 95, this.digitSheet, this.digitCount(6), false, 8, 9, 0);
        } else if (this.stats[0] != 37) {
            this.drawNumber(graphics, this.stats[0] % 6, n2 + 20 + this.arrowImages[0].getWidth() / 8, n3 + 95, this.digitSheet, this.digitCount(this.stats[0] % 6), false, 8, 9, 0);
        }
        this.drawClippedImage(graphics, this.button, 0, 8, 19, 8, this.centerX - 10, this.screenHeight - 9);
    }

    private final void drawPlayScene(Graphics graphics) {
        this.resetClip(graphics);
        graphics.setColor(0xD8FF);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.backBuffer, 0, 0, 20);
        if (this.stats[0] < 7 || this.stats[0] > 12) {
            this.drawClouds(graphics);
        }
        this.drawTiles(graphics);
        // The black cover is drawn after the scenery but before the actors and HUD, so only the
        // background is hidden. It lasts fadeFrames + 1 frames.
        if (this.canMove) {
            this.resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            --this.fadeFrames;
            if (this.fadeFrames < 0) {
                this.canMove = false;
            }
        }
        this.drawActors(graphics);
        this.drawHud(graphics);
        if (this.gameState > 0) {
            this.drawMenu(graphics);
        } else if (this.inMap) {
            // The image is skipped on every stage divisible by 3.
            if (this.stats[0] % 3 != 0) {
                graphics.drawImage(this.gameOverImage, this.centerX - this.gameOverImage.getWidth() / 2, this.centerY - this.gameOverImage.getHeight() / 2, 20);
            }
            int n = 0;
            while (n < 3) {
                Sprite sprite = this.actors[n];
                sprite.x += 5;
                ++n;
            }
            // The scene changes only when the actor picked by indexOfState(1) has walked past the
            // right edge.
            n = this.indexOfState(1);
            if (this.actors[n].x >= this.screenWidth) {
                this.busy = true;
                this.nextState = 13;
                this.loadLoadingScreen();
            }
        } else {
            // The scroll moves 5 px per frame and is only tested for exactly -20, so it must start
            // at 0 or it never resets.
            this.scrollOffset -= 5;
            // Four frames of 5 px make one 20 px tile. After that the offset returns to 0 and one
            // more column has been passed.
            if (this.scrollOffset == -20) {
                // The stage ends once passed columns plus visible columns plus one reaches 400.
                if (this.columnCounts[0] + this.columnCounts[2] + 1 < 400) {
                    this.scrollOffset = 0;
                    this.columnCounts[0]++;
                } else {
                    this.gameOverImage = null;
                    this.gameOverImage = this.loadImage("stageclear", this.gameOverImage);
                    this.inMap = true;
                    System.out.println("------------\u8fc7\u5173----------");
                }
            }
        }
        int n = 0;
        while (n < 3) {
            // Setting gameState to 10 means the check fires only once, even when several actors
            // reach zero hp in the same frame.
            if (this.actors[n].hp < 1 && this.gameState == 0) {
                this.offerRevive();
                this.gameOverImage = null;
                this.gameOverImage = this.loadImage("gameover", this.gameOverImage);
                this.gameState = 10;
            }
            ++n;
        }
    }

    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(Utils.defaultFont);
            if (this.debugMode) {
                // This snapshot is taken before drawing. startTime holds total memory, startTime2
                // holds free memory, and elapsedTime holds memory in use, all in bytes.
                this.runtime = Runtime.getRuntime();
                this.startTime = this.runtime.totalMemory();
                this.startTime2 = this.runtime.freeMemory();
                this.elapsedTime = this.startTime - this.startTime2;
            }
            // Runs only while awaitingInput and inShop are both false. awaitingInput is set near
            // the end of this method, so in practice it runs on the first frame.
            if (!this.awaitingInput && !this.inShop) {
                this.prepareFirstFrame();
            }
            // While busy, the scene switch is skipped and only the loading screen is drawn.
            if (this.busy) {
                int n;
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.busy) {
                    graphics.drawImage(this.fadeImages[0], this.centerX - 25, this.centerY + 10, 20);
                }
                // Draws 0 to 3 progress marks that cycle with animTick. Each mark is a 14 px frame
                // of fadeImages[1], spaced 17 px apart.
                if (this.animTick % 4 != 0) {
                    n = 0;
                    while (n < this.animTick % 4) {
                        if (this.busy) {
                            this.drawClippedImage(graphics, this.fadeImages[1], n * 14, 0, 14, 27, this.centerX - 23 + n * 17, this.centerY - 23);
                        }
                        ++n;
                    }
                }
                ++this.animTick;
            } else if (!this.busy) {
                switch (this.scene) {
                    case 0: {
                        this.drawSplash(graphics);
                        break;
                    }
                    case 10: {
                        this.drawTitleScreen(graphics);
                        break;
                    }
                    case 20: {
                        this.drawRecordDialog(graphics);
                        break;
                    }
                    case 23: {
                        this.drawHelpPage(graphics);
                        break;
                    }
                    case 231: {
                        this.drawCreditsPage(graphics);
                        break;
                    }
                    case 232: {
                        this.drawRankPage(graphics);
                        break;
                    }
                    case 24: {
                        this.drawMenuButtons(graphics);
                        break;
                    }
                    case 25: {
                        this.drawPanels(graphics);
                        break;
                    }
                    case 27: {
                        this.drawGameScene(graphics);
                        break;
                    }
                    case 28: {
                        this.drawStageInfo(graphics);
                        break;
                    }
                    case 30: {
                        this.drawPlayScene(graphics);
                        break;
                    }
                    case 32:
                    case 33: {
                        this.renderScene(graphics);
                        break;
                    }
                    case 34: {
                        this.drawDialog(graphics);
                        break;
                    }
                    case 35: {
                        this.drawFrame(graphics);
                        break;
                    }
                    case 36: {
                        this.drawWorld(graphics);
                        break;
                    }
                    case 40: {
                        this.drawMenu2(graphics);
                        break;
                    }
                    case 50: {
                        this.paintWorld(graphics);
                        break;
                    }
                    case 55: {
                        this.paintFrame(graphics);
                    }
                }
            }
            if (this.busy2 == 1) {
                this.scrollTransitionOut(graphics);
                // The outgoing transition ends once both screenRect[0] and screenRect[1] are
                // negative.
                if (this.screenRect[0] < 0 && this.screenRect[1] < 0) {
                    this.busy2 = 0;
                }
            } else if (this.busy2 == 2) {
                this.scrollTransitionIn(graphics);
                // The incoming transition ends when either coordinate reaches the screen centre,
                // and only then is the next screen loaded.
                if (this.screenRect[1] >= this.centerY || this.screenRect[0] >= this.centerX) {
                    this.busy2 = 0;
                    this.loadLoadingScreen();
                }
            }
            // Keeps frameCounter in 1..100 so the % 3 and % 4 blink tests keep cycling.
            if (++this.frameCounter > 100) {
                this.frameCounter = 1;
            }
            if (!this.awaitingInput) {
                this.awaitingInput = true;
            }
            if (this.debugMode) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString("Total mem : " + this.startTime, 0, 0, 0);
                graphics.drawString("Use mem : " + this.elapsedTime, 0, 14, 0);
                graphics.drawString("Free mem : " + this.startTime2, 0, 28, 0);
                graphics.drawString(" test = " + this.loadProgress, 0, 42, 0);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // This call sits outside the try block, so the billing overlay is still drawn when scene
        // drawing throws.
        Billing.drawOverlay(graphics);
    }

    // Handles the last key press according to the current menu state.
    private final void handleKey() {
        // State 1 is a four-item pause menu whose cursor wraps at both ends.
        if (this.gameState == 1) {
            if (this.lastKey == KEY_UP || this.lastKey == KEY_2) {
                --this.cursor2;
                // Returns early only on wrap. Otherwise it falls through to the end of the method
                // with nothing left to do.
                if (this.cursor2 < 0) {
                    this.cursor2 = 3;
                    return;
                }
            } else if (this.lastKey == KEY_DOWN || this.lastKey == KEY_8) {
                ++this.cursor2;
                if (this.cursor2 > 3) {
                    this.cursor2 = 0;
                    return;
                }
            } else if (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT || this.lastKey == KEY_5) {
                if (this.cursor2 == 0) {
                    this.gameState = 0;
                    return;
                }
                if (this.cursor2 == 1) {
                    TextList.resetScroll();
                    String string = Utils.readResource("/text/help.txt", "UTF-8");
                    System.out.println(string);
                    TextList.lines = Utils.wrapText(string, this.screenWidth - 20, Utils.defaultFont);
                    this.cursor2 = 0;
                    this.gameState = 2;
                    return;
                }
                if (this.cursor2 == 2) {
                    this.cursor2 = 0;
                    this.controlImage = this.loadImage("control", this.controlImage);
                    this.soundOption = this.preferences.getValue(7);
                    this.controlOption = this.preferences.getValue(8);
                    this.gameState = 6;
                    // The shown sound choice follows Music.soundOn, overriding preference 7 just
                    // read. 0 means on and 1 means off.
                    if (Music.soundOn) {
                        this.soundOption = 0;
                        return;
                    }
                    this.soundOption = 1;
                    return;
                }
                if (this.cursor2 == 3) {
                    this.gameState = 0;
                    this.busy = true;
                    this.nextState = 7;
                    this.loadLoadingScreen();
                    return;
                }
            } else if (this.lastKey == KEY_SOFT_RIGHT) {
                this.gameState = 0;
                return;
            }
        } else if (this.gameState == 2) {
            TextList.handleKey(this.lastKey);
            if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
                this.gameState = 1;
                return;
            }
        } else {
            // States 3 and 5 ignore every key except the back keys, which return to state 2.
            if (this.gameState == 3 || this.gameState == 5) {
                if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
                    this.cursor2 = 0;
                    this.gameState = 2;
                    return;
                }
                return;
            }
            // State 4 ignores all keys.
            if (this.gameState == 4) return;
            if (this.gameState == 6) {
                if (this.lastKey == KEY_UP) {
                    --this.cursor2;
                    if (this.cursor2 < 0) {
                        this.cursor2 = 1;
                        return;
                    }
                } else if (this.lastKey == KEY_DOWN) {
                    ++this.cursor2;
                    if (this.cursor2 > 1) {
                        this.cursor2 = 0;
                        return;
                    }
                } else if (this.lastKey == KEY_LEFT) {
                    // Sound changes take effect at once, but the choices are written to
                    // preferences 7 and 8 only when leaving with a back key.
                    if (this.cursor2 == 0) {
                        --this.soundOption;
                        if (this.soundOption < 0) {
                            this.soundOption = 1;
                        }
                        if (this.soundOption == 0) {
                            Music.soundOn = true;
                            Music.resume();
                            return;
                        }
                        if (this.soundOption == 1) {
                            Music.soundOn = false;
                            Music.stop();
                            return;
                        }
                    } else if (this.cursor2 == 1) {
                        --this.controlOption;
                        if (this.controlOption < 0) {
                            this.controlOption = 2;
                            return;
                        }
                    }
                } else if (this.lastKey == KEY_RIGHT) {
                    if (this.cursor2 == 0) {
                        ++this.soundOption;
                        if (this.soundOption > 1) {
                            this.soundOption = 0;
                        }
                        if (this.soundOption == 0) {
                            Music.soundOn = true;
                            Music.resume();
                            return;
                        }
                        if (this.soundOption == 1) {
                            Music.soundOn = false;
                            Music.stop();
                            return;
                        }
                    } else if (this.cursor2 == 1) {
                        ++this.controlOption;
                        if (this.controlOption > 2) {
                            this.controlOption = 0;
                            return;
                        }
                    }
                } else if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
                    this.preferences.setValue(7, this.soundOption);
                    this.preferences.setValue(8, this.controlOption);
                    // Control options 0, 1 and 2 give 50, 100 and 200 ticks. The last is not the
                    // linear 150.
                    if (this.controlOption == 2) {
                        this.delayTicks = 200;
                    } else {
                        this.delayTicks = (this.controlOption + 1) * 50;
                    }
                    this.controlImage = null;
                    this.cursor2 = 0;
                    this.gameState = 1;
                    return;
                }
            } else if (this.gameState == 9) {
                if (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT) {
                    // The new score is stored only when strictly higher. Otherwise the saved best
                    // (6) and its companion value (5) are copied back into stats for display.
                    if (this.stats[5] > this.preferences.getValue(6)) {
                        this.preferences.setValue(6, this.stats[5]);
                        this.preferences.setValue(5, this.stats[1]);
                    } else {
                        this.stats[5] = this.preferences.getValue(6);
                        this.stats[1] = this.preferences.getValue(5);
                    }
                    this.cursor2 = 0;
                    this.gameOverImage = null;
                    this.gameOverImage = this.loadImage("gameover", this.gameOverImage);
                    this.gameState = 10;
                    return;
                }
            } else if (this.gameState == 10) {
                if (this.lastKey == KEY_UP || this.lastKey == KEY_2) {
                    --this.cursor2;
                    if (this.cursor2 < 0) {
                        this.cursor2 = 2;
                        return;
                    }
                } else if (this.lastKey == KEY_DOWN || this.lastKey == KEY_8) {
                    ++this.cursor2;
                    if (this.cursor2 > 2) {
                        this.cursor2 = 0;
                        return;
                    }
                } else if (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT || this.lastKey == KEY_5) {
                    if (this.cursor2 == 0) {
                        this.canMove = false;
                        this.busy = true;
                        this.gameOverImage = null;
                        this.endingStarted = false;
                        // Retry from scene 55 clears stats[5] and stats[1] and loads state 11.
                        // Elsewhere it loads state 9. Either way all three actors get 100 hp back.
                        if (this.scene == 55) {
                            this.stats[5] = 0;
                            this.stats[1] = 0;
                            this.nextState = 11;
                        } else {
                            this.nextState = 9;
                        }
                        this.loadLoadingScreen();
                        for (int i = 0; i < 3; ++i) {
                            this.actors[i].hp = 100;
                        }
                        return;
                    }
                    if (this.cursor2 == 1) {
                        this.gameState = 11;
                        return;
                    }
                    if (this.cursor2 == 2) {
                        this.gameState = 0;
                        this.cursor2 = 0;
                        this.busy = true;
                        this.gameOverImage = null;
                        this.nextState = 7;
                        this.loadLoadingScreen();
                        return;
                    }
                }
            } else if (this.gameState == 11) {
                // State 11 asks before exiting: key 1 quits, while key 2 or a back key returns to
                // state 10.
                if (this.lastKey == KEY_1) {
                    MainMIDlet.exitApp();
                    return;
                }
                if (this.lastKey == KEY_2 || this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
                    this.gameState = 10;
                    return;
                }
            }
        }
    }
}
