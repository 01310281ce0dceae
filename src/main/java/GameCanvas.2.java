import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public Actor[] actors = new Actor[3];
    public SaveData data;
    public Runtime runtime;
    public long startTime2;
    public static int KEY_1 = Canvas.KEY_NUM1;
    public static int KEY_2 = Canvas.KEY_NUM2;
    public static int KEY_3 = Canvas.KEY_NUM3;
    public static int KEY_5 = Canvas.KEY_NUM5;
    public static int KEY_8 = Canvas.KEY_NUM8;
    public static int KEY_POUND = Canvas.KEY_POUND;
    /**
     * Raw negative key codes are compared directly with keyCode, without any game-action mapping.
     */
    public static int KEY_UP = -1;
    public static int KEY_DOWN = -2;
    public static int KEY_LEFT = -3;
    public static int KEY_RIGHT = -4;
    public static int KEY_FIRE = -5;
    public static int KEY_SOFT_LEFT = -6;
    public static int KEY_SOFT_RIGHT = -7;
    public boolean paused = false;
    public boolean awaitingInput;
    public int scene = 0;
    /**
     * Read once at construction, so later size changes are not reflected.
     */
    public int screenWidth = getWidth();
    public int centerX;
    public int[] columnCounts = new int[4];
    public int checkpointA;
    public int checkpointB;
    public int scrollOffset = 0;
    public int cursor;
    public int choice;
    public int eventTimer;
    public int lastKey;
    public int delayTicks;
    public int[] cloudX = new int[3];
    public int[] cloudResetX = new int[3];
    public int cursor2;
    public int soundOption;
    public int controlOption;
    public int gameState;
    public int busy2;
    /**
     * stats[0] counts up from 1 and picks the stage assets. stats[1] and stats[2] feed the
     * checkpoints, and stats[3] and stats[4] are flags saved in slots 3 and 4.
     */
    public int[] stats = new int[10];
    public boolean hasBonus;
    public boolean inShop;
    public boolean inMap;
    public boolean canMove;
    public boolean busy;
    public int lineWidth;
    public int groundOffset;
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
    public Image cursorImage2;
    public Image[] arrowImages = new Image[2];
    public int arrowIndex;
    public Image gageImage;
    public Image boatImage;
    public Image coinImage;
    public Image hatImage;
    public Image pennyRedImage;
    public Image coinImage2;
    public Image bagImage;
    public int bagCount;
    public Image bottleImage;
    public int bottleCount;
    public Image flyerImage;
    public int flyerFrames;
    public Image bossImage;
    public int bossFrames;
    public Image badgeImage;
    public int badgeAnchor;
    public Image bossExtraImage;
    public int bossExtraFrames;
    public static GameCanvas instance = null;
    public int counterA;
    public int animTick;
    public byte nextState;

    /**
     * Loads the image set for screen 1 to 4 according to stats[0]. inShop stays true while loading
     * is in progress. Any other screen value only resets the cloud positions. The method always
     * returns true.
     */
    public final boolean loadScreen(int screen) {
        int spareA = 0;
        int spareB = 0;
        int levelBand;
        // Bands of six levels. stats[0] from 1 to 6 gives band 1, 7 to 12 gives band 2, and so on
        // up to 31 to 36, which gives band 6. 37 and above give band 7. For example, 14 gives band
        // 3.
        if (this.stats[0] < 7) {
            levelBand = 1;
        } else if (this.stats[0] < 13) {
            levelBand = 2;
        } else if (this.stats[0] < 19) {
            levelBand = 3;
        } else if (this.stats[0] < 25) {
            levelBand = 4;
        } else if (this.stats[0] < 31) {
            levelBand = 5;
        } else if (this.stats[0] < 37) {
            levelBand = 6;
        } else {
            levelBand = 7;
        }
        this.inShop = true;
        if (screen == 1) {
            this.introImage = loadImage("intro", this.introImage);
            this.groundScroll = 1;
        } else if (screen == 2) {
            this.tileImage = null;
            this.actorSheet = null;
            this.introImage = null;
            this.cloudImages2 = new Image[6];
            // Index 4 to 6 loads cloud04 to cloud06 into slots 0 to 2. Each image is also copied
            // into slot index-1 (3 to 5), so all six slots hold an image.
            for (int index = 4; index < 7; ++index) {
                this.cloudImages2[index - 4] = loadImage(new StringBuffer().append("cloud0").append(index).toString(), this.cloudImages2[index - 4]);
                this.cloudImages2[index - 1] = this.cloudImages2[index - 4];
            }
            this.backImage = loadImage("stage1/back", this.backImage);
            this.effectImage = loadImage("sky", this.effectImage);
            this.tileImage = loadImage("stage1/tile", this.tileImage);
            this.actorSheet = loadImage("role", this.actorSheet);
            // The role sheet is a grid of 9 columns and 3 rows. A 270x90 sheet gives lineWidth 30
            // and groundOffset 30.
            this.lineWidth = this.actorSheet.getWidth() / 9;
            this.groundOffset = this.actorSheet.getHeight() / 3;
        } else if (screen == 3) {
            // Every reference is dropped before System.gc() so the previous screen's images can be
            // collected before the new ones load. This keeps peak image memory down.
            this.tileImage = null;
            this.cloudImages = null;
            this.actorSheet = null;
            this.cloudImages2 = null;
            this.backImage = null;
            this.distanceImage = null;
            this.cursorImage = null;
            this.effectImage = null;
            this.gageImage = null;
            this.boatImage = null;
            this.coinImage = null;
            this.hatImage = null;
            this.pennyRedImage = null;
            this.coinImage2 = null;
            this.bagImage = null;
            this.bottleImage = null;
            this.flyerImage = null;
            this.arrowImages = null;
            System.gc();
            // These arrays were set to null above. They must be recreated before loading into
            // them, or the loads would throw NullPointerException.
            this.cloudImages = new Image[2];
            this.cloudImages2 = new Image[6];
            this.arrowImages = new Image[2];
            this.boatImage = loadImage("item", this.boatImage);
            this.coinImage = loadImage("getbox", this.coinImage);
            for (int index = 1; index < 7; ++index) {
                this.cloudImages2[index - 1] = loadImage(new StringBuffer().append("cloud0").append(index).toString(), this.cloudImages2[index - 1]);
            }
            this.hatImage = loadImage("penny", this.hatImage);
            this.pennyRedImage = loadImage("pennyr", this.pennyRedImage);
            this.coinImage2 = loadImage("pennyt", this.coinImage2);
            this.distanceImage = loadImage("distance", this.distanceImage);
            this.cursorImage = loadImage("dpoint", this.cursorImage);
            this.gageImage = loadImage("gage", this.gageImage);
            // A multiple of 6 with stats[3] == 1 gives index 7. Any other multiple of 6 gives
            // stats[0]/6 - 1, so 12 gives 1. Values above 36 give 6. Everything else gives
            // stats[0]/6, so 14 gives 2.
            if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
                this.arrowIndex = 7;
            } else if (this.stats[0] % 6 == 0) {
                this.arrowIndex = this.stats[0] / 6 - 1;
            } else if (this.stats[0] > 36) {
                this.arrowIndex = 6;
            } else {
                this.arrowIndex = this.stats[0] / 6;
            }
            this.arrowImages[0] = loadImage("stitle", this.arrowImages[0]);
            this.arrowImages[1] = loadImage("stitleback", this.arrowImages[1]);
            this.effectImage = loadImage("sky", this.effectImage);
            if (levelBand == 3) {
                this.groundScroll = 0;
            } else {
                this.groundScroll = 1;
            }
            // Clamped after groundScroll is chosen, so stage paths only go from stage1 to stage6.
            // Levels from 37 on reuse the stage6 assets.
            if (levelBand > 6) {
                levelBand = 6;
            }
            for (int index = 1; index < 3; ++index) {
                this.cloudImages[index - 1] = loadImage(new StringBuffer().append("stage").append(levelBand).append("/ob_0").append(index).toString(), this.cloudImages[index - 1]);
            }
            this.tileImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/tile").toString(), this.tileImage);
            this.actorSheet = loadImage("role", this.actorSheet);
            this.lineWidth = this.actorSheet.getWidth() / 9;
            this.groundOffset = this.actorSheet.getHeight() / 3;
            this.backImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/back").toString(), this.backImage);
            // The same thresholds as levelBand pick the enemy images. Each image is set together
            // with its count field, so a new entry needs both.
            if (this.stats[0] < 7) {
                this.bagImage = loadImage("farmer", this.bagImage);
                this.bagCount = 4;
                this.bottleImage = loadImage("dog", this.bottleImage);
                this.bottleCount = 3;
                this.flyerImage = loadImage("sparrow", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 13) {
                this.bagImage = loadImage("beast", this.bagImage);
                this.bagCount = 2;
                this.bottleImage = loadImage("spiders", this.bottleImage);
                this.bottleCount = 3;
                this.flyerImage = loadImage("bat", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 19) {
                this.bagImage = loadImage("penguin", this.bagImage);
                this.bagCount = 2;
                this.bottleImage = loadImage("hunter", this.bottleImage);
                this.bottleCount = 4;
                this.flyerImage = loadImage("gull", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 25) {
                this.bagImage = loadImage("mermaid", this.bagImage);
                this.bagCount = 2;
                this.bottleImage = loadImage("craps", this.bottleImage);
                this.bottleCount = 3;
                this.flyerImage = loadImage("gull", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 31) {
                this.bagImage = loadImage("cactus", this.bagImage);
                this.bagCount = 2;
                this.bottleImage = loadImage("scorpions", this.bottleImage);
                this.bottleCount = 3;
                this.flyerImage = loadImage("eagle", this.flyerImage);
                this.flyerFrames = 2;
            } else {
                this.bagImage = loadImage("boss", this.bagImage);
                this.bagCount = 2;
                this.bottleImage = loadImage("cats", this.bottleImage);
                this.bottleCount = 3;
                this.flyerImage = loadImage("sparrow", this.flyerImage);
                this.flyerFrames = 2;
            }
        } else if (screen == 4) {
            // The boss images are cleared here as well. A boss left over from an earlier level
            // therefore never stays loaded.
            this.tileImage = null;
            this.cloudImages = null;
            this.actorSheet = null;
            this.cloudImages2 = null;
            this.backImage = null;
            this.distanceImage = null;
            this.cursorImage = null;
            this.effectImage = null;
            this.gageImage = null;
            this.boatImage = null;
            this.coinImage = null;
            this.hatImage = null;
            this.pennyRedImage = null;
            this.coinImage2 = null;
            this.bagImage = null;
            this.bottleImage = null;
            this.flyerImage = null;
            this.arrowImages = null;
            this.bossImage = null;
            this.badgeImage = null;
            this.bossExtraImage = null;
            System.gc();
            this.cloudImages = new Image[2];
            this.cloudImages2 = new Image[6];
            this.arrowImages = new Image[2];
            for (int index = 1; index < 7; ++index) {
                this.cloudImages2[index - 1] = loadImage(new StringBuffer().append("cloud0").append(index).toString(), this.cloudImages2[index - 1]);
            }
            this.gageImage = loadImage("gage", this.gageImage);
            this.distanceImage = loadImage("distance", this.distanceImage);
            this.cursorImage = loadImage("dpoint", this.cursorImage);
            // Here the index is simply levelBand - 1 unless the multiple-of-6 flag case applies.
            // For example, 18 gives band 3 and index 2.
            if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
                this.arrowIndex = 7;
            } else {
                this.arrowIndex = levelBand - 1;
            }
            this.arrowImages[0] = loadImage("stitle", this.arrowImages[0]);
            this.arrowImages[1] = loadImage("stitleback", this.arrowImages[1]);
            this.effectImage = loadImage("sky", this.effectImage);
            if (levelBand == 3) {
                this.groundScroll = 0;
            } else {
                this.groundScroll = 1;
            }
            this.tileImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/tile").toString(), this.tileImage);
            this.actorSheet = loadImage("role", this.actorSheet);
            this.lineWidth = this.actorSheet.getWidth() / 9;
            this.groundOffset = this.actorSheet.getHeight() / 3;
            this.backImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/back").toString(), this.backImage);
            // Boss images load only when stats[0] is exactly 6, 12, 18, 24, 30 or 36. For any
            // other level, bossImage, badgeImage and bossExtraImage stay null after the clear
            // above. Only spider and crab set bossExtraImage.
            if (this.stats[0] == 6) {
                this.bossImage = loadImage("farmer", this.bossImage);
                this.bossFrames = 4;
                this.badgeImage = loadImage("farmer1", this.badgeImage);
                this.badgeAnchor = 1;
            } else if (this.stats[0] == 12) {
                this.bossImage = loadImage("spider", this.bossImage);
                this.bossFrames = 4;
                this.badgeImage = loadImage("spider1", this.badgeImage);
                this.badgeAnchor = 1;
                this.bossExtraImage = loadImage("spider2", this.bossExtraImage);
                this.bossExtraFrames = 2;
            } else if (this.stats[0] == 18) {
                this.bossImage = loadImage("hunter", this.bossImage);
                this.bossFrames = 4;
                this.badgeImage = loadImage("hunter1", this.badgeImage);
                this.badgeAnchor = 4;
            } else if (this.stats[0] == 24) {
                this.bossImage = loadImage("crab", this.bossImage);
                this.bossFrames = 4;
                this.badgeImage = loadImage("crab1", this.badgeImage);
                this.badgeAnchor = 2;
                this.bossExtraImage = loadImage("crab2", this.bossExtraImage);
                this.bossExtraFrames = 1;
            } else if (this.stats[0] == 30) {
                this.bossImage = loadImage("scorpion", this.bossImage);
                this.bossFrames = 4;
                this.badgeImage = loadImage("scorpion1", this.badgeImage);
                this.badgeAnchor = 2;
            } else if (this.stats[0] == 36) {
                this.bossImage = loadImage("cat", this.bossImage);
                this.bossFrames = 4;
                this.badgeImage = loadImage("cat1", this.badgeImage);
                this.badgeAnchor = 2;
            }
        }
        // Cloud start positions and reset positions are restored on every call, whatever the
        // screen.
        this.cloudX[0] = 3;
        this.cloudX[1] = 150;
        this.cloudX[2] = 30;
        this.cloudResetX[0] = -64;
        this.cloudResetX[1] = -39;
        this.cloudResetX[2] = -31;
        this.inShop = false;
        System.gc();
        return true;
    }

    /**
     * Billing sees every key first, and a key it consumes never reaches the game. Keys are ignored
     * in scenes 0 and 1. In later scenes a key is stored only while awaitingInput is set and busy
     * and busy2 are clear. Storing it clears awaitingInput, so at most one key waits until that
     * flag is set again.
     */
    public final void keyPressed(int keyCode) {
        if (Billing.consumeKey(keyCode)) {
            return;
        }
        if (this.scene > 1) {
            if (!this.awaitingInput || this.busy || this.busy2 != 0) return;
            this.awaitingInput = false;
            this.lastKey = keyCode;
            return;
        }
        return;
    }

    /**
     * instance must be assigned before this is called, because it starts out null.
     */
    public static final void stepGame() {
        instance.resetActors();
    }

    /**
     * counterA chooses what is restored. 0 sets all three health values to 100, but only when
     * actors[2] exists. 1 puts all three actors back in mode 0 on lanes 3, 2 and 1 at x 45, 25 and
     * 5. 2 sets columnCounts[0] to 400. 3 does both 0 and 1 and also sets gameState to 0. Cases 1
     * and 3 need actors[0..2] to be non-null.
     */
    public final void resetActors() {
        switch (this.counterA) {
            case 0: {
                if (this.actors[2] == null) break;
                Actor a = this.actors[0];
                Actor b = this.actors[1];
                this.actors[2].health = 100;
                b.health = 100;
                a.health = 100;
                break;
            }
            case 1: {
                for (int i = 0; i < 3; ++i) {
                    this.actors[i].mode = 0;
                    this.actors[i].lane = 3 - i;
                    this.actors[i].pending = 0;
                }
                this.actors[0].positionX = 45;
                this.actors[1].positionX = 25;
                this.actors[2].positionX = 5;
                break;
            }
            case 2: {
                this.columnCounts[0] = 400;
                break;
            }
            case 3: {
                this.gameState = 0;
                if (this.actors[2] != null) {
                    Actor a = this.actors[0];
                    Actor b = this.actors[1];
                    this.actors[2].health = 100;
                    b.health = 100;
                    a.health = 100;
                }
                for (int i = 0; i < 3; ++i) {
                    this.actors[i].mode = 0;
                    this.actors[i].lane = 3 - i;
                    this.actors[i].pending = 0;
                }
                this.actors[0].positionX = 45;
                this.actors[1].positionX = 25;
                this.actors[2].positionX = 5;
            }
        }
    }

    /**
     * counterA 3 makes the next resetActors call do the full reset, which restores health,
     * positions and gameState.
     */
    public final void offerRevive() {
        this.counterA = 3;
        Billing.requestPurchase((byte)1, "\u590d\u6d3b", "/index2.class_", "/relive_pay.txt");
        Billing.isPurchased();
    }

    /**
     * Keys 52, 53 and 54 are the raw codes of the 4, 5 and 6 keys. Each one sets counterA, cursor2
     * and gameState 1 before the purchase request, so those values stay set even when the purchase
     * fails. It returns true only after a successful purchase and the resetActors that follows it.
     */
    private boolean handlePurchaseKey(int keyCode) {
        switch (keyCode) {
            case 52: {
                this.counterA = 0;
                this.cursor2 = 0;
                this.gameState = 1;
                Billing.requestPurchase((byte)1, "\u751f\u547d", "/index2.class_", "/renew_pay.txt");
                if (!Billing.isPurchased()) return false;
                this.resetActors();
                return true;
            }
            case 53: {
                this.counterA = 1;
                this.cursor2 = 0;
                this.gameState = 1;
                Billing.requestPurchase((byte)1, "\u4f4d\u7f6e", "/index2.class_", "/adjust_pay.txt");
                if (!Billing.isPurchased()) return false;
                this.resetActors();
                return true;
            }
            case 54: {
                this.counterA = 2;
                this.cursor2 = 0;
                this.gameState = 1;
                Billing.requestPurchase((byte)1, "\u8fc7\u5173", "/index2.class_", "/pass_pay.txt");
                if (!Billing.isPurchased()) return false;
                this.resetActors();
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches the stored lastKey by scene, then sets lastKey to 999. The early returns after a
     * purchase skip that final reset, so lastKey keeps its value in those paths.
     */
    private final void handleKey() {
        switch (this.scene) {
            case 10: {
                // Keys are accepted only once animTick is above 3.
                if (this.lastKey != 11 && this.animTick > 3) {
                    // The cursor image is released and collected before the menu images load.
                    this.cursorImage2 = null;
                    System.gc();
                    this.menuImage = loadImage("menu1", this.menuImage);
                    this.cursorImage2 = loadImage("select", this.cursorImage2);
                    this.cursor = 0;
                    this.scene = 20;
                    System.out.println(new StringBuffer().append("\u6309\u4efb\u610f\u952e--------").append(this.lastKey).toString());
                }
                break;
            }
            case 20: {
                if (this.cursor == 0) {
                    // main menu
                    if (this.lastKey == KEY_UP || this.lastKey == KEY_2) {
                        if (--this.cursor2 < 0) {
                            this.cursor2 = 5;
                        }
                        break;
                    }
                    if (this.lastKey == KEY_DOWN || this.lastKey == KEY_8) {
                        if (++this.cursor2 > 5) {
                            this.cursor2 = 0;
                        }
                        break;
                    }
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                    // Items 0 and 1 both need the purchase to succeed first. If it does not, the
                    // method returns with the menu unchanged.
                    if (this.cursor2 == 0) {
                        Billing.requestPurchase((byte)0, "\u4e09\u4eba\u884c", "/index.class_", "/one_pay.txt");
                        if (!Billing.isPurchased()) return;
                        this.menuImage = loadImage("menu3", this.menuImage);
                        this.cursor = 1;
                        break;
                    }
                    if (this.cursor2 == 1) {
                        Billing.requestPurchase((byte)0, "\u4e09\u4eba\u884c", "/index.class_", "/one_pay.txt");
                        if (!Billing.isPurchased()) return;
                        this.busy = true;
                        this.nextState = 10;
                        this.loadLoadingScreen();
                        break;
                    }
                    if (this.cursor2 == 2) {
                        this.menuImage = null;
                        this.cursor2 = 0;
                        // The values read from save slots 7 and 8 come first. soundOption is then
                        // overwritten from Music.enabled, with 0 for on and 1 for off.
                        this.soundOption = this.data.getValue(7);
                        this.controlOption = this.data.getValue(8);
                        this.menuImage = loadImage("control", this.menuImage);
                        if (Music.enabled) {
                            this.soundOption = 0;
                        } else {
                            this.soundOption = 1;
                        }
                        this.scene = 24;
                        break;
                    }
                    if (this.cursor2 == 3) {
                        TextList.resetScroll();
                        String string = Utils.readResource("/text/help.txt", "UTF-8");
                        // Wrapped to the screen width minus 20 pixels, so a 240-pixel screen gives
                        // 220.
                        TextList.lines = Utils.wrapText(string, this.screenWidth - 20, Utils.defaultFont);
                        this.menuImage = null;
                        this.cursor2 = 0;
                        this.scene = 23;
                        break;
                    }
                    if (this.cursor2 == 4) {
                        TextList.resetScroll();
                        String string = Utils.readResource("/text/about.txt", "UTF-8");
                        TextList.lines = Utils.wrapText(string, this.screenWidth - 20, Utils.defaultFont);
                        this.menuImage = null;
                        this.cursor2 = 0;
                        this.scene = 231;
                        break;
                    }
                    if (this.cursor2 == 5) {
                        this.cursor = 4;
                        break;
                    }
                    if (this.cursor2 == 6) {
                        this.cursor = 4;
                    }
                    break;
                }
                if (this.cursor == 1) {
                    // new game / continue
                    if (this.lastKey == KEY_UP) {
                        if (--this.cursor2 < 0) {
                            this.cursor2 = 1;
                        }
                        break;
                    }
                    if (this.lastKey == KEY_DOWN) {
                        if (++this.cursor2 > 1) {
                            this.cursor2 = 0;
                        }
                        break;
                    }
                    if (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT) {
                        if (this.cursor2 == 0) {
                            this.cursor = 2;
                            break;
                        }
                        if (this.cursor2 == 1) {
                            // Continue loads state 12 only when save value 0 is positive.
                            // Otherwise cursor 3 is shown.
                            if (this.data.getValue(0) > 0) {
                                this.busy = true;
                                this.nextState = 12;
                                this.loadLoadingScreen();
                                break;
                            }
                            this.cursor = 3;
                        }
                        break;
                    }
                    if (this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                    this.menuImage = null;
                    this.menuImage = loadImage("menu1", this.menuImage);
                    this.cursor2 = 0;
                    this.cursor = 0;
                    break;
                }
                if (this.cursor == 2) {
                    // confirm starting a new game
                    if (this.lastKey != KEY_5 && this.lastKey != KEY_SOFT_LEFT && this.lastKey != KEY_FIRE) {
                        this.cursor = 1;
                        break;
                    }
                    for (int index = 0; index < 5; ++index) {
                        this.stats[index] = 0;
                    }
                    this.stats[0] = 1;
                    this.busy = true;
                    this.nextState = 4;
                    this.loadLoadingScreen();
                    break;
                }
                if (this.cursor == 3) {
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT && this.lastKey != KEY_SOFT_RIGHT) break;
                    this.cursor = 1;
                    break;
                }
                if (this.cursor == 4) {
                    // exit confirmation
                    if (this.lastKey == KEY_1) {
                        MainMIDlet.exitApp();
                        break;
                    }
                    if (this.lastKey != KEY_2 && this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                    this.cursor = 0;
                }
                break;
            }
            case 23: {
                TextList.handleKey(this.lastKey);
                if (this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                this.menuImage = null;
                this.menuImage = loadImage("menu1", this.menuImage);
                this.cursor2 = 3;
                this.scene = 20;
                break;
            }
            case 24: {
                // settings: row 0 is sound, row 1 is speed
                if (this.lastKey == KEY_UP) {
                    if (--this.cursor2 < 0) {
                        this.cursor2 = 1;
                    }
                    break;
                }
                if (this.lastKey == KEY_DOWN) {
                    if (++this.cursor2 > 1) {
                        this.cursor2 = 0;
                    }
                    break;
                }
                if (this.lastKey == KEY_LEFT) {
                    if (this.cursor2 == 0) {
                        // Sound switches between 0 and 1 and applies immediately. The speed option
                        // wraps through 0 to 2.
                        if (--this.soundOption < 0) {
                            this.soundOption = 1;
                        }
                        if (this.soundOption == 0) {
                            Music.enabled = true;
                            Music.start();
                            break;
                        }
                        if (this.soundOption == 1) {
                            Music.enabled = false;
                            Music.stop();
                        }
                        break;
                    }
                    if (this.cursor2 == 1 && --this.controlOption < 0) {
                        this.controlOption = 2;
                    }
                    break;
                }
                if (this.lastKey == KEY_RIGHT) {
                    if (this.cursor2 == 0) {
                        if (++this.soundOption > 1) {
                            this.soundOption = 0;
                        }
                        if (this.soundOption == 0) {
                            Music.enabled = true;
                            Music.start();
                            break;
                        }
                        if (this.soundOption == 1) {
                            Music.enabled = false;
                            Music.stop();
                        }
                        break;
                    }
                    if (this.cursor2 == 1 && ++this.controlOption > 2) {
                        this.controlOption = 0;
                    }
                    break;
                }
                if (this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                // Settings are saved only when leaving. Speed 0, 1 and 2 give delayTicks of 200,
                // 100 and 50. cursor2 2 puts the highlight back on the settings item.
                this.data.setValue(7, this.soundOption);
                this.data.setValue(8, this.controlOption);
                if (this.controlOption == 0) {
                    this.delayTicks = 200;
                } else if (this.controlOption == 1) {
                    this.delayTicks = 100;
                } else if (this.controlOption == 2) {
                    this.delayTicks = 50;
                }
                this.menuImage = null;
                this.menuImage = loadImage("menu1", this.menuImage);
                this.cursor2 = 2;
                this.scene = 20;
                break;
            }
            case 27: {
                // Keys are ignored until actors[0] reaches centerX + 10. After that, the pound key
                // skips ahead just like finishing the dialog.
                if (this.actors[0].positionX >= this.centerX + 10) {
                    if (DialogBox.handleKey(this.lastKey)) {
                        this.eventTimer = 0;
                        this.nextState = 5;
                        this.loadLoadingScreen();
                        break;
                    }
                    if (this.lastKey == KEY_POUND) {
                        this.eventTimer = 0;
                        this.nextState = 5;
                        this.loadLoadingScreen();
                    }
                }
                break;
            }
            case 28: {
                if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                // The values of stats[1] and stats[2] are kept as checkpoints before leaving the
                // level.
                this.checkpointA = this.stats[1];
                this.checkpointB = this.stats[2];
                if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
                    this.nextState = 6;
                    this.loadLoadingScreen();
                } else {
                    this.nextState = 1;
                    this.loadLoadingScreen();
                }
                this.arrowImages = null;
                break;
            }
            case 30: {
                if (this.gameState == 0) {
                    // Purchase keys are checked before attack keys. A successful purchase returns
                    // at once.
                    if (this.handlePurchaseKey(this.lastKey)) {
                        return;
                    }
                    this.handleAttackKey();
                    break;
                }
                this.handlePauseKey();
                break;
            }
            case 32: {
                if (this.stats[0] == 34) {
                    // story dialogue with a choice at step 10
                    if (this.eventTimer == 10) {
                        if (this.lastKey == KEY_1) {
                            this.stats[4] = 1;
                            this.data.setValue(4, 1);
                            this.eventTimer++;
                            break;
                        }
                        if (this.lastKey == KEY_2) {
                            this.stats[4] = 2;
                            this.data.setValue(4, 2);
                            this.eventTimer = 16;
                        }
                        break;
                    }
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                    if (this.eventTimer < 10) {
                        this.eventTimer++;
                        break;
                    }
                    if (this.eventTimer < 16) {
                        if (++this.eventTimer == 16) {
                            this.eventTimer = 0;
                            this.scene = 30;
                        }
                        break;
                    }
                    if (this.eventTimer < 18 && ++this.eventTimer == 18) {
                        this.eventTimer = 0;
                        this.scene = 30;
                    }
                    break;
                }
                if (DialogBox.handleKey(this.lastKey)) {
                    this.eventTimer = 0;
                    // A multiple-of-6 level with stats[3] == 1 goes to scene 50. Level 37 refills
                    // all three health values before play resumes.
                    if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
                        this.scene = 50;
                        break;
                    }
                    if (this.stats[0] == 37) {
                        for (int i = 0; i < 3; ++i) {
                            this.actors[i].health = 100;
                        }
                    }
                    this.scene = 30;
                }
                break;
            }
            case 33: {
                if (DialogBox.handleKey(this.lastKey)) {
                    this.eventTimer = 0;
                    // Play goes back to scene 30 while columnCounts[0] is below 100. From 100 up,
                    // hasBonus chooses loading state 14 over state 8.
                    if (this.columnCounts[0] < 100) {
                        this.scene = 30;
                        break;
                    }
                    if (this.hasBonus) {
                        this.busy = true;
                        this.nextState = 14;
                        this.loadLoadingScreen();
                        break;
                    }
                    this.busy = true;
                    this.nextState = 8;
                    this.loadLoadingScreen();
                }
                break;
            }
            case 34: {
                if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                // Moves to the next level. stats[0] goes up by one and is saved in slot 1.
                // stats[3] is cleared and saved in slot 3.
                this.inMap = false;
                this.columnCounts[0] = 0;
                this.scrollOffset = 0;
                this.stats[0]++;
                this.data.setValue(1, this.stats[0]);
                this.stats[3] = 0;
                this.data.setValue(3, this.stats[3]);
                this.busy = true;
                this.nextState = 5;
                this.loadLoadingScreen();
                break;
            }
            case 35: {
                // choice 0 and 1 each show two pages, with cursor2 going 0 then 1, and then become
                // 2 and 3. Values 2 and 3 play normally. Values from 4 up leave through a
                // transition when fire is pressed.
                if (this.choice < 2) {
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                    if (this.cursor2 < 1) {
                        this.cursor2++;
                        break;
                    }
                    if (this.choice == 0) {
                        this.choice = 2;
                    } else if (this.choice == 1) {
                        this.choice = 3;
                    }
                    this.cursor2 = 0;
                    break;
                }
                if (this.choice < 4) {
                    if (this.gameState == 0) {
                        this.handleAttackKey();
                        break;
                    }
                    this.handlePauseKey();
                    break;
                }
                if (this.choice >= 4 && (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT)) {
                    this.canMove = false;
                    this.nextState = 3;
                    this.setTransition(1);
                }
                break;
            }
            case 40: {
                if (this.gameState == 0) {
                    // Only the first fire counts, moving eventTimer from 0 to 1. Later presses are
                    // ignored until eventTimer is back at 0.
                    if ((this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) || this.eventTimer != 0) break;
                    this.eventTimer++;
                    break;
                }
                if (this.gameState == 1) {
                    // Two-item menu. Item 0 asks for exit confirmation (gameState 2). Item 1 loads
                    // state 7.
                    if (this.lastKey == KEY_UP || this.lastKey == KEY_2) {
                        if (--this.cursor2 < 0) {
                            this.cursor2 = 1;
                        }
                        break;
                    }
                    if (this.lastKey == KEY_DOWN || this.lastKey == KEY_8) {
                        if (++this.cursor2 > 1) {
                            this.cursor2 = 0;
                        }
                        break;
                    }
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                    if (this.cursor2 == 0) {
                        this.gameState = 2;
                        break;
                    }
                    if (this.cursor2 == 1) {
                        this.busy = true;
                        this.nextState = 7;
                        this.loadLoadingScreen();
                    }
                    break;
                }
                if (this.gameState == 2) {
                    if (this.lastKey == KEY_1) {
                        MainMIDlet.exitApp();
                        break;
                    }
                    if (this.lastKey != KEY_2 && this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                    this.gameState = 1;
                }
                break;
            }
            case 50: {
                if (this.gameState == 0) {
                    this.handleAttackKey();
                    break;
                }
                this.handlePauseKey();
                break;
            }
            case 55: {
                if (this.gameState == 0) {
                    if (this.handlePurchaseKey(this.lastKey)) {
                        return;
                    }
                    this.handleAttackKey();
                    break;
                }
                this.handlePauseKey();
                break;
            }
            case 231: {
                TextList.handleKey(this.lastKey);
                if (this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                this.menuImage = null;
                this.menuImage = loadImage("menu1", this.menuImage);
                this.cursor2 = 4;
                this.scene = 20;
                break;
            }
            case 232: {
                TextList.handleKey(this.lastKey);
                if (this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                this.menuImage = null;
                this.menuImage = loadImage("menu1", this.menuImage);
                this.cursor2 = 5;
                this.scene = 20;
                break;
            }
            default:
                break;
        }
        // 999 marks that no key is waiting.
        this.lastKey = 999;
    }

    /**
     * Keys 1, 2 and 3 map to actors 2, 1 and 0, in reverse order. A key acts only while that
     * actor's mode is 0. Type 2 actors go to mode 2 and all others to mode 1, each with timer 10
     * and pending 1. The right soft key or -8 opens the pause menu with gameState 1 and cursor2 0.
     */
    public final void handleAttackKey() {
        if (this.lastKey == KEY_1 && this.actors[2].mode == 0) {
            if (this.actors[2].type == 2) {
                this.actors[2].mode = 2;
                this.actors[2].timer = 10;
                this.actors[2].pending = 1;
            } else {
                this.actors[2].mode = 1;
                this.actors[2].timer = 10;
                this.actors[2].pending = 1;
            }
        } else if (this.lastKey == KEY_2 && this.actors[1].mode == 0) {
            if (this.actors[1].type == 2) {
                this.actors[1].mode = 2;
                this.actors[1].timer = 10;
                this.actors[1].pending = 1;
            } else {
                this.actors[1].mode = 1;
                this.actors[1].timer = 10;
                this.actors[1].pending = 1;
            }
        } else if (this.lastKey == KEY_3 && this.actors[0].mode == 0) {
            if (this.actors[0].type == 2) {
                this.actors[0].mode = 2;
                this.actors[0].timer = 10;
                this.actors[0].pending = 1;
            } else {
                this.actors[0].mode = 1;
                this.actors[0].timer = 10;
                this.actors[0].pending = 1;
            }
        } else if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
            this.cursor2 = 0;
            this.gameState = 1;
        }
    }

}
