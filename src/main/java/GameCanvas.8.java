import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the scrolling stage, the three actors, the boss and its shot, the pause and
 * result menus, and the black box transitions.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    public Resources resources = null;
    public Scene scene2 = null;
    public Sprite[] actors = new Sprite[3];
    public Sprite boss;
    public GameRecord data;
    public Runtime runtime;
    public long lastTime1;
    public long lastTime2;
    /**
     * Digit keys use the MIDP KEY_NUM codes, which equal the character codes ('1' is 49).
     */
    public static int KEY_1 = 49;
    public static int KEY_2 = 50;
    public static int KEY_3 = 51;
    public static int KEY_5 = 53;
    public static int KEY_8 = 56;
    public static int KEY_UP = -1;
    public static int KEY_RIGHT = -4;
    public static int KEY_SOFT_RIGHT = -7;
    public boolean awaitingInput = false;
    public boolean playSound;
    public int scene = 0;
    public int gaugeMax = 100;
    /**
     * Read once when the canvas is built, so a later change in canvas size is not picked up here.
     */
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    public int centerX;
    public int centerY;
    public int baseY;
    public int rowCount;
    public int frameCounter;
    public int[] columnCounts = new int[4];
    public int coins;
    public int bonusCount;
    public int scrollOffset = 0;
    public int[][] tiles;
    public int eventTimer;
    public int[][] spriteFrames = new int[8][20];
    public int cursor2;
    public int soundOption;
    public int controlOption;
    public int gameState;
    public int[] screenRect = new int[4];
    public int busy2;
    public int day;
    public int[] stats = new int[10];
    public boolean endingMode;
    public boolean inMap;
    public boolean canMove;
    public boolean busy;
    public boolean endingStarted;
    public int fadeFrames;
    public int loadProgress = 0;
    public Image backBuffer;
    public Image tileImage;
    public Image[] cloudImages2 = new Image[6];
    public Image backImage;
    public Image effectImage;
    public Image button;
    public Image cursorImage2;
    public Image controlImage;
    public Image gameOverImage;
    public Image bossImage;
    public int bossFrames;
    public Image badgeImage;
    public int badgeAnchor;
    public Image bossExtraImage;
    public int bossExtraFrames;
    public Image bubbleImage;
    private String[] currentText;
    public byte nextState;

    public final void paintWorld(Graphics graphics) {
        int n;
        int n5 = 0;
        int n2 = baseY;
        if (gameState == 0) {
            if (boss.state > 0) {
                checkEnemyHits();
            }
            updatePlayer();
        }
        // Anchor 20 is TOP|LEFT.
        graphics.drawImage(backBuffer, 0, 0, 20);
        if (stats[0] < 7 || stats[0] > 12) {
            drawClouds(graphics);
        }
        int n3 = 0 + scrollOffset;
        int n4 = rowCount;
        // Rows are drawn bottom-up; tile value 7 is an empty cell
        while (n4 >= 0) {
            n5 = 0;
            // Draws columnCounts[2] columns starting at column columnCounts[0], 20 px apart,
            // shifted by scrollOffset.
            while (n5 < columnCounts[2]) {
                n = columnCounts[0] + n5;
                // Only values 0 to 3 draw a tile. Other values leave the cell blank as well.
                if (tiles[n4][n] != 7) {
                    if (tiles[n4][n] == 0) {
                        drawTile(graphics, tileImage, 0, n3, n2);
                    } else if (tiles[n4][n] == 1) {
                        drawTile(graphics, tileImage, 1, n3, n2);
                    } else if (tiles[n4][n] == 2) {
                        drawTile(graphics, tileImage, 2, n3, n2);
                    } else if (tiles[n4][n] == 3) {
                        drawTile(graphics, tileImage, 3, n3, n2);
                    }
                }
                n3 += 20;
                ++n5;
            }
            n3 = 0 + scrollOffset;
            n2 -= 20;
            --n4;
        }
        drawActors(graphics);
        drawHud(graphics);
        paintPlayerHud(graphics);
        if (gameState > 0) {
            drawMenu(graphics);
        } else {
            // While play runs, boss hp drops by one on every frame. When it passes below zero the
            // boss stops and the scene switches to 34.
            n = boss.hp - 1;
            boss.hp = n;
            if (n < 0) {
                boss.state = 0;
                scene = 34;
            }
        }
        n5 = 0;
        while (n5 < 3) {
            // The first actor found with no hp ends the frame in the game over menu. Later actors
            // are not checked.
            if (actors[n5].hp < 1 && gameState == 0) {
                offerRevive();
                gameOverImage = null;
                gameOverImage = loadImage("gameover", gameOverImage);
                gameState = 10;
                return;
            }
            ++n5;
        }
    }

    public final void paintPlayerHud(Graphics graphics) {
        // lastTimer holds the timer value at launch, so this is true only on the first two ticks
        // of a shot (timer 6 and 5 when launched with 6), which show the throwing frame 3.
        if (boss.lastTimer - boss.timer < 2 && boss.state > 0) {
            if (stats[0] != 24) {
                drawStrip(graphics, bossImage, 3, boss.x - 6, boss.y - bossImage.getHeight(), bossFrames);
            } else if (stats[0] == 24) {
                if (boss.state == 1) {
                    drawStrip(graphics, bossImage, frameCounter % 2, boss.x, boss.y - bossImage.getHeight(), bossFrames);
                } else {
                    drawStrip(graphics, bossImage, 3, boss.x, boss.y - bossImage.getHeight(), bossFrames);
                }
            }
        } else if (stats[0] == 36) {
            if (frameCounter % 2 == 0) {
                drawStrip(graphics, bossImage, 0, boss.x, boss.y - bossImage.getHeight(), bossFrames);
            } else {
                drawStrip(graphics, bossImage, 1, boss.x + 4, boss.y - bossImage.getHeight(), bossFrames);
            }
        } else {
            drawStrip(graphics, bossImage, frameCounter % 2, boss.x, boss.y - bossImage.getHeight(), bossFrames);
        }
        // Bar width is hp as a percentage scaled to at most 23 px, e.g. hp 50 of maxHp 200 gives
        // 25% and then 5 px. maxHp must not be zero.
        fillColorRect(graphics, 255, 0, 0, boss.x + 5, boss.y - bossImage.getHeight() - 10, boss.hp * 100 / boss.maxHp * 23 / 100, 3);
        if (boss.state > 0) {
            if (stats[0] < 24) {
                drawStrip(graphics, badgeImage, 0, boss.bubbleX, boss.bubbleY, badgeAnchor);
            } else if (stats[0] == 24) {
                if (boss.state == 1) {
                    drawStrip(graphics, badgeImage, frameCounter % 2, boss.bubbleX, boss.bubbleY, badgeAnchor);
                } else if (boss.state == 2) {
                    drawStrip(graphics, bossExtraImage, 0, boss.bubbleX, boss.bubbleY, bossExtraFrames);
                }
            } else if (stats[0] > 24) {
                drawStrip(graphics, badgeImage, frameCounter % 2, boss.bubbleX, boss.bubbleY, badgeAnchor);
            }
        }
    }

    public final void checkEnemyHits() {
        int n = 0;
        int n2 = 0;
        boolean bl = false;
        int n3 = 0;
        while (n3 < 3) {
            bl = rectsOverlap(boss.bubbleX, boss.bubbleY, 5, 5, actors[n3].x, actors[n3].y, 15, 15);
            // hitState 3 with timer 6 keeps an actor from taking the same 15 damage again on every
            // frame the shot overlaps it.
            if (bl && actors[n3].hitState != 3) {
                int n4 = actors[n3].hp - 15;
                actors[n3].hp = n4;
                if (n4 < 0) {
                    actors[n3].hp = 0;
                }
                actors[n3].hitState = 3;
                actors[n3].timer = 6;
                // Only an arc shot is used up by a hit. A straight shot keeps flying and can hit
                // the other actors.
                if (boss.state == 1) {
                    boss.state = 0;
                    Sprite sprite = boss;
                    Sprite sprite2 = boss;
                    n = 0;
                    sprite2.bubbleY = 0;
                    sprite.bubbleX = 0;
                    boss.timer = 12;
                }
            }
            ++n3;
        }
    }

    public final void updatePlayer() {
        boolean bl = false;
        if (boss.state == 0) {
            if (boss.timer == 0 && scene == 50) {
                // Above level 18, half the launches are straight shots; at or below it every shot
                // is an arc.
                int n = stats[0] > 18 ? randomInt(2) : 0;
                if (n == 0) {
                    boss.state = 1;
                    n = randomInt(3);
                    if (n == 0) {
                        boss.timer = 6;
                        boss.phase = 1;
                    } else if (n == 1) {
                        boss.timer = 8;
                        boss.phase = 2;
                    } else {
                        boss.timer = 10;
                        boss.phase = 3;
                    }
                    boss.bubbleX = boss.x;
                    boss.bubbleY = boss.y - bossImage.getHeight();
                } else {
                    // A straight shot moves 10 px left on each tick from timer 13 down to 0, which
                    // is 14 moves and 140 px.
                    boss.state = 2;
                    boss.timer = 13;
                    boss.bubbleX = boss.x;
                    boss.bubbleY = boss.y - 15;
                }
                // Launch ticks return before moving, so the shot first moves on the next call.
                boss.lastTimer = boss.timer;
                return;
            }
            // Both locals are the same boss object, so this is a single decrement of boss.timer.
            Sprite sprite = boss;
            Sprite sprite2 = boss;
            int n2 = sprite2.timer - 1;
            sprite2.timer = n2;
            sprite.timer = n2;
            return;
        }
        if (boss.state == 1) {
            // The shot lives until the timer passes below zero. The timer is then reused as a 12
            // tick cooldown before the next launch.
            if (boss.timer == -1) {
                boss.state = 0;
                boss.timer = 12;
                return;
            }
            // The shot rises, flies level for one step, then falls; the phase sets the turning point
            if (boss.phase == 1) {
                // Phase 1 starts at timer 6: it rises on 6 and 5, goes level on 4 and falls on 3
                // to 0. That is 7 moves, 70 px left and 20 px lower than the start.
                if (boss.timer > 4) {
                    Sprite sprite = boss;
                    Sprite sprite2 = boss;
                    int n = sprite2.bubbleX - 10;
                    sprite2.bubbleX = n;
                    sprite.bubbleX = n;
                    sprite = boss;
                    sprite2 = boss;
                    n = sprite2.bubbleY - 10;
                    sprite2.bubbleY = n;
                    sprite.bubbleY = n;
                } else if (boss.timer == 4) {
                    Sprite sprite = boss;
                    Sprite sprite3 = boss;
                    int n = sprite3.bubbleX - 10;
                    sprite3.bubbleX = n;
                    sprite.bubbleX = n;
                } else if (boss.timer < 4) {
                    Sprite sprite = boss;
                    Sprite sprite4 = boss;
                    int n = sprite4.bubbleX - 10;
                    sprite4.bubbleX = n;
                    sprite.bubbleX = n;
                    sprite = boss;
                    Sprite sprite3 = boss;
                    n = sprite3.bubbleY + 10;
                    sprite3.bubbleY = n;
                    sprite.bubbleY = n;
                }
            } else if (boss.phase == 2) {
                // Phase 2 starts at timer 8: 3 rises, 1 level step and 5 falls, 90 px left and 20
                // px lower.
                if (boss.timer > 5) {
                    Sprite sprite = boss;
                    Sprite sprite5 = boss;
                    int n = sprite5.bubbleX - 10;
                    sprite5.bubbleX = n;
                    sprite.bubbleX = n;
                    sprite = boss;
                    Sprite sprite4 = boss;
                    n = sprite4.bubbleY - 10;
                    sprite4.bubbleY = n;
                    sprite.bubbleY = n;
                } else if (boss.timer == 5) {
                    Sprite sprite = boss;
                    Sprite sprite6 = boss;
                    int n = sprite6.bubbleX - 10;
                    sprite6.bubbleX = n;
                    sprite.bubbleX = n;
                } else if (boss.timer < 5) {
                    Sprite sprite = boss;
                    Sprite sprite7 = boss;
                    int n = sprite7.bubbleX - 10;
                    sprite7.bubbleX = n;
                    sprite.bubbleX = n;
                    sprite = boss;
                    Sprite sprite5 = boss;
                    n = sprite5.bubbleY + 10;
                    sprite5.bubbleY = n;
                    sprite.bubbleY = n;
                }
            } else if (boss.phase == 3) {
                // Phase 3 starts at timer 10: 4 rises, 1 level step and 6 falls, 110 px left and
                // 20 px lower.
                if (boss.timer > 6) {
                    Sprite sprite = boss;
                    Sprite sprite8 = boss;
                    int n = sprite8.bubbleX - 10;
                    sprite8.bubbleX = n;
                    sprite.bubbleX = n;
                    sprite = boss;
                    Sprite sprite7 = boss;
                    n = sprite7.bubbleY - 10;
                    sprite7.bubbleY = n;
                    sprite.bubbleY = n;
                } else if (boss.timer == 6) {
                    Sprite sprite = boss;
                    Sprite sprite9 = boss;
                    int n = sprite9.bubbleX - 10;
                    sprite9.bubbleX = n;
                    sprite.bubbleX = n;
                } else if (boss.timer < 6) {
                    Sprite sprite = boss;
                    Sprite sprite10 = boss;
                    int n = sprite10.bubbleX - 10;
                    sprite10.bubbleX = n;
                    sprite.bubbleX = n;
                    sprite = boss;
                    Sprite sprite8 = boss;
                    n = sprite8.bubbleY + 10;
                    sprite8.bubbleY = n;
                    sprite.bubbleY = n;
                }
            }
            Sprite sprite = boss;
            Sprite sprite11 = boss;
            int n3 = sprite11.timer - 1;
            sprite11.timer = n3;
            sprite.timer = n3;
            return;
        }
        if (boss.state == 2) {
            if (boss.timer == -1) {
                boss.state = 0;
                boss.timer = 12;
                return;
            }
            Sprite sprite = boss;
            Sprite sprite12 = boss;
            int n = sprite12.bubbleX - 10;
            sprite12.bubbleX = n;
            sprite.bubbleX = n;
            int n4 = boss.timer - 1;
            boss.timer = n4;
        }
    }

    // Checks whether two rectangles, each given by its corner and size, overlap
    public final boolean rectsOverlap(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        // Compares the centres against the summed half sizes, with touching edges counting as a
        // hit. With halves rounded down, a 5x5 box at (10,10) has centre (12,12) and half 2; a
        // 15x15 box at (20,10) has centre (27,17) and half 7; dx 15 > 9, so there is no overlap.
        int n9 = n5 + n7 / 2;
        int n10 = n6 + n8 / 2;
        int n11 = n7 / 2;
        int n12 = n8 / 2;
        int n13 = n + n3 / 2;
        int n14 = n2 + n4 / 2;
        int n15 = n3 / 2;
        int n17 = n14 > n10 ? n14 : n10;
        int n18 = n14 < n10 ? n14 : n10;
        if (n17 - n18 <= n4 / 2 + n12 && (n17 = n13 > n9 ? n13 : n9) - (n18 = n13 < n9 ? n13 : n9) <= n15 + n11) {
            return true;
        }
        return false;
    }

    private final void drawMenu(Graphics graphics) {
        if (gameState == 1) {
            drawBox(graphics, centerX - 50, centerY - 50, 100, 96);
            fillSolidRect(graphics, 11598846, centerX - 45 + 4, centerY - 43 + cursor2 * 20, 84, 18);
            graphics.setColor(0);
            // Anchor 17 is TOP|HCENTER, so the text is centred on centerX.
            graphics.drawString("\u7ee7\u7eed\u6e38\u620f", centerX, centerY - 45 + 4, 17);
            graphics.drawString("\u6e38\u620f\u8bf4\u660e", centerX, centerY - 45 + 4 + 20, 17);
            graphics.drawString("\u73af\u5883\u8bbe\u5b9a", centerX, centerY - 45 + 4 + 40, 17);
            graphics.drawString("\u4e3b\u83dc\u5355", centerX, centerY - 45 + 4 + 60, 17);
        } else if (gameState == 2) {
            drawHelpPage(graphics);
        } else if (gameState == 3) {
            return;
        }
        if (gameState == 4) {
            drawPanelAtFocus(graphics);
            graphics.setColor(5673778);
            int n = 0;
            while (n < 6) {
                // Each page shows 6 lines, so currentText needs at least (cursor2 + 1) * 6
                // entries. Pages 0 to 5 use 36.
                graphics.drawString(currentText[n + cursor2 * 6], centerX, centerY - 55 + 4 + n * 15, 17);
                ++n;
            }
            // The left arrow is hidden on the first page and the right arrow on the last page (5).
            if (cursor2 != 0) {
                drawClippedImage(graphics, button, 19, 8, 10, 9, centerX - 55, centerY + 39);
            }
            if (cursor2 != 5) {
                drawClippedImage(graphics, button, 29, 8, 10, 9, centerX + 45, centerY + 39);
            }
            drawClippedImage(graphics, button, 0, 0, 45, 7, centerX - 22, centerY + 40);
            return;
        }
        if (gameState == 5) {
            return;
        }
        if (gameState == 6) {
            drawClippedImage(graphics, controlImage, 0, 0, 120, 36, centerX - 60, centerY - 50);
            drawClippedImage(graphics, controlImage, 0, 36, 120, 35, centerX - 60, centerY - 5);
            drawClippedImage(graphics, button, 19, 8, 10, 9, centerX - 59, centerY - 48 + cursor2 * 45);
            drawClippedImage(graphics, button, 29, 8, 10, 9, centerX + 47, centerY - 48 + cursor2 * 45);
            if (cursor2 == 0) {
                // The option cursor is drawn only on every third frame, which makes it blink.
                if (frameCounter % 3 == 0) {
                    graphics.drawImage(cursorImage2, centerX - 50 + soundOption * 56, centerY - 32, 20);
                }
            } else if (cursor2 == 1 && frameCounter % 3 == 0) {
                graphics.drawImage(cursorImage2, centerX - 45 + controlOption * 27, centerY - 28 + 40, 20);
            }
        } else if (gameState == 9) {
            drawBox(graphics, centerX - 50, centerY - 44, 100, 72);
            graphics.drawString("[\u65e0\u9650\u6a21\u5f0f]", centerX, centerY - 39 + 4, 17);
            graphics.drawString(new StringBuffer("\u8ddd\u79bb: ").append(stats[5]).append("m").toString(), centerX, centerY - 39 + 4 + 20, 17);
            graphics.drawString(new StringBuffer("\u91d1\u5e01: ").append(stats[1]).toString(), centerX, centerY - 39 + 4 + 40, 17);
        } else if (gameState == 10) {
            graphics.drawImage(gameOverImage, centerX - gameOverImage.getWidth() / 2, centerY - 44 - 23, 20);
            drawBox(graphics, centerX - 50, centerY - 44, 100, 72);
            fillSolidRect(graphics, 11598846, centerX - 45 + 4, centerY - 37 + cursor2 * 20, 84, 18);
            graphics.setColor(0);
            graphics.drawString("\u91cd\u65b0\u5f00\u59cb", centerX, centerY - 39 + 4, 17);
            graphics.drawString("\u9000\u51fa\u6e38\u620f", centerX, centerY - 39 + 4 + 20, 17);
            graphics.drawString("\u4e3b\u83dc\u5355", centerX, centerY - 39 + 4 + 40, 17);
        } else if (gameState == 11) {
            // State 11 exits the application from inside painting.
            MainMIDlet.exitApp();
        }
    }

    public final void paintFrame(Graphics graphics) {
        int n = 0;
        resetClip(graphics);
        graphics.setColor(55551);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backBuffer, 0, 0, 20);
        if (stats[0] < 7 || stats[0] > 12) {
            drawClouds(graphics);
        }
        drawTiles(graphics);
        if (canMove) {
            resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // The screen stays black for fadeFrames + 1 frames, e.g. 3 gives 4 black frames.
            // Actors and HUD are still drawn on top.
            if (--fadeFrames < 0) {
                canMove = false;
            }
        }
        drawActors(graphics);
        drawHud(graphics);
        if (gameState > 0) {
            drawMenu(graphics);
        } else if (inMap) {
            n = 0;
            while (n < 3) {
                actors[n].x += 5;
                ++n;
            }
            // The stage ends once the actor in state 1 has moved past the right edge.
            int n2 = indexOfState(1);
            if (actors[n2].x > screenWidth) {
                busy = true;
                nextState = 11;
                loadLoadingScreen();
            }
        } else {
            scrollOffset -= 5;
            // At 5 px a frame the offset reaches exactly -20 (one tile) after 4 frames. The
            // equality test depends on that step size.
            if (scrollOffset == -20) {
                // Scrolling stops before the visible window would pass column 400. The actors then
                // walk off to the right.
                if (columnCounts[0] + columnCounts[2] + 1 < 400) {
                    scrollOffset = 0;
                    columnCounts[0]++;
                    stats[5]++;
                } else {
                    inMap = true;
                }
            }
        }
        n = 0;
        while (n < 3) {
            if (actors[n].hp < 1 && gameState == 0) {
                gameState = 9;
                // Distance (record 6) and coins (record 5) are saved together, and only when the
                // distance beats the stored one.
                if (data.getRecord(6) < stats[5]) {
                    data.setRecord(6, stats[5]);
                    data.setRecord(5, stats[1]);
                }
                return;
            }
            ++n;
        }
    }

    /**
     * 0 starts a zero-size box at the centre (busy2 1), and 1 starts a full-screen box (busy2 2).
     * Any other value clears busy2 and leaves screenRect as it was.
     */
    public final void setTransition(int n) {
        this.busy2 = 0;
        if (n == 0) {
            this.busy2 = 1;
            this.screenRect[0] = this.centerX;
            this.screenRect[1] = this.centerY;
            this.screenRect[2] = 0;
            this.screenRect[3] = 0;
        } else if (n == 1) {
            this.busy2 = 2;
            this.screenRect[0] = 0;
            this.screenRect[1] = 0;
            this.screenRect[2] = this.screenWidth;
            this.screenRect[3] = this.screenHeight;
        }
    }

    /**
     * Paints black above, below, left and right of screenRect, then shrinks it by 8 px per side. A
     * 240 px wide box reaches zero width after 15 calls and goes negative after that.
     */
    public final void scrollTransitionIn(Graphics graphics) {
        fillColorRect(graphics, 0, 0, 0, 0, 0, this.screenWidth, this.screenRect[1]);
        fillColorRect(graphics, 0, 0, 0, 0, this.screenRect[1] + this.screenRect[3], this.screenWidth, this.screenHeight - (this.screenRect[1] + this.screenRect[3]));
        fillColorRect(graphics, 0, 0, 0, 0, 0, this.screenRect[0], this.screenHeight);
        fillColorRect(graphics, 0, 0, 0, this.screenRect[0] + this.screenRect[2], 0, this.screenWidth - (this.screenRect[0] + this.screenRect[2]), this.screenHeight);
        this.screenRect[0] += 8;
        this.screenRect[1] += 8;
        this.screenRect[2] -= 16;
        this.screenRect[3] -= 16;
    }

    /**
     * Same black bands as scrollTransitionIn, but the box grows by 8 px per side. Starting from
     * zero size, it is 160 px wide after 10 calls.
     */
    public final void scrollTransitionOut(Graphics graphics) {
        fillColorRect(graphics, 0, 0, 0, 0, 0, this.screenWidth, this.screenRect[1]);
        fillColorRect(graphics, 0, 0, 0, 0, this.screenRect[1] + this.screenRect[3], this.screenWidth, this.screenHeight - (this.screenRect[1] + this.screenRect[3]));
        fillColorRect(graphics, 0, 0, 0, 0, 0, this.screenRect[0], this.screenHeight);
        fillColorRect(graphics, 0, 0, 0, this.screenRect[0] + this.screenRect[2], 0, this.screenWidth - (this.screenRect[0] + this.screenRect[2]), this.screenHeight);
        this.screenRect[0] -= 8;
        this.screenRect[1] -= 8;
        this.screenRect[2] += 16;
        this.screenRect[3] += 16;
    }

    /**
     * loadProgress steps 2 to 5 report how far loading has got.
     */
    private final void loadLevel() {
        this.loadProgress = 2;
        this.initSprites();
        this.loadProgress = 3;
        this.drawBackground();
        this.loadProgress = 4;
        // Dropping these references lets the images be collected before layoutStage runs.
        this.backImage = null;
        this.effectImage = null;
        this.cloudImages2[0] = null;
        this.cloudImages2[1] = null;
        this.cloudImages2[2] = null;
        this.layoutStage();
        this.loadProgress = 5;
        this.currentText = null;
        // Only the listed levels open a dialog script first and go to scene 32. All others go
        // straight to scene 30.
        if (this.stats[0] == 1 || this.stats[0] == 4 || this.stats[0] == 7 || this.stats[0] == 10 || this.stats[0] == 13 || this.stats[0] == 19 || this.stats[0] == 22 || this.stats[0] == 25 || this.stats[0] == 31 || this.stats[0] == 34 || this.stats[0] == 37) {
            if (this.stats[0] == 1) {
                DialogBox.showDialog("/image/ment/event1.txt");
            } else if (this.stats[0] == 4) {
                DialogBox.showDialog("/image/ment/event2.txt");
            } else if (this.stats[0] == 7) {
                DialogBox.showDialog("/image/ment/event4.txt");
            } else if (this.stats[0] == 10) {
                DialogBox.showDialog("/image/ment/event5.txt");
            } else if (this.stats[0] == 13) {
                DialogBox.showDialog("/image/ment/event6.txt");
            } else if (this.stats[0] == 19) {
                DialogBox.showDialog("/image/ment/event7.txt");
            } else if (this.stats[0] == 22) {
                DialogBox.showDialog("/image/ment/event8.txt");
            } else if (this.stats[0] == 25) {
                DialogBox.showDialog("/image/ment/event9.txt");
            } else if (this.stats[0] == 31) {
                DialogBox.showDialog("/image/ment/event10.txt");
            } else if (this.stats[0] == 34) {
                DialogBox.showDialog("/image/ment/event11.txt");
                this.bubbleImage = null;
                this.bubbleImage = this.loadImage("grandm", this.bubbleImage);
            } else if (this.stats[0] == 37) {
                // The ending level switches to ending mode, sets day to 20 and clears stats[2].
                DialogBox.showDialog("/image/ment/ending.txt");
                this.endingStarted = false;
                this.endingMode = true;
                this.day = 20;
                this.stats[2] = 0;
                this.bubbleImage = null;
                this.bubbleImage = this.loadImage("grandm", this.bubbleImage);
            }
            this.scene = 32;
        } else {
            this.scene = 30;
        }
        // Every level starts scrolling from column 0 with coins and bonus count reset.
        this.eventTimer = 0;
        this.columnCounts[0] = 0;
        this.scrollOffset = 0;
        this.coins = 0;
        this.bonusCount = 0;
    }

    /**
     * arraycopy on an int[][] copies row references, so spriteFrames rows then share storage with
     * the chosen frame set. Writing to spriteFrames changes that set. The source needs at least 8
     * rows. Any n outside 1 to 50 leaves spriteFrames unchanged.
     */
    public final void loadTileSet(int n) {
        if (n == 1) {
            System.arraycopy(this.resources.frameSet1, 0, this.spriteFrames, 0, 8);
        } else if (n == 2) {
            System.arraycopy(this.resources.frameSet2, 0, this.spriteFrames, 0, 8);
        } else if (n == 3) {
            System.arraycopy(this.resources.frameSet3, 0, this.spriteFrames, 0, 8);
        } else if (n == 4) {
            System.arraycopy(this.resources.frameSet4, 0, this.spriteFrames, 0, 8);
        } else if (n == 5) {
            System.arraycopy(this.resources.frameSet5, 0, this.spriteFrames, 0, 8);
        } else if (n == 6) {
            System.arraycopy(this.resources.frameSet6, 0, this.spriteFrames, 0, 8);
        } else if (n == 7) {
            System.arraycopy(this.resources.frameSet7, 0, this.spriteFrames, 0, 8);
        } else if (n == 8) {
            System.arraycopy(this.resources.frameSet8, 0, this.spriteFrames, 0, 8);
        } else if (n == 9) {
            System.arraycopy(this.resources.frameSet9, 0, this.spriteFrames, 0, 8);
        } else if (n == 10) {
            System.arraycopy(this.resources.frameSet10, 0, this.spriteFrames, 0, 8);
        } else if (n == 11) {
            System.arraycopy(this.resources.frameSet11, 0, this.spriteFrames, 0, 8);
        } else if (n == 12) {
            System.arraycopy(this.resources.frameSet12, 0, this.spriteFrames, 0, 8);
        } else if (n == 13) {
            System.arraycopy(this.resources.frameSet13, 0, this.spriteFrames, 0, 8);
        } else if (n == 14) {
            System.arraycopy(this.resources.frameSet14, 0, this.spriteFrames, 0, 8);
        } else if (n == 15) {
            System.arraycopy(this.resources.frameSet15, 0, this.spriteFrames, 0, 8);
        } else if (n == 16) {
            System.arraycopy(this.resources.frameSet16, 0, this.spriteFrames, 0, 8);
        } else if (n == 17) {
            System.arraycopy(this.resources.frameSet17, 0, this.spriteFrames, 0, 8);
        } else if (n == 18) {
            System.arraycopy(this.resources.frameSet18, 0, this.spriteFrames, 0, 8);
        } else if (n == 19) {
            System.arraycopy(this.resources.frameSet19, 0, this.spriteFrames, 0, 8);
        } else if (n == 20) {
            System.arraycopy(this.resources.frameSet20, 0, this.spriteFrames, 0, 8);
        } else if (n == 21) {
            System.arraycopy(this.resources.frameSet21, 0, this.spriteFrames, 0, 8);
        } else if (n == 22) {
            System.arraycopy(this.resources.frameSet22, 0, this.spriteFrames, 0, 8);
        } else if (n == 23) {
            System.arraycopy(this.resources.frameSet23, 0, this.spriteFrames, 0, 8);
        } else if (n == 24) {
            System.arraycopy(this.resources.frameSet24, 0, this.spriteFrames, 0, 8);
        } else if (n == 25) {
            System.arraycopy(this.resources.frameSet25, 0, this.spriteFrames, 0, 8);
        } else if (n == 26) {
            // Sets 26 to 50 come from scene2, so scene2 must be set before these are requested.
            System.arraycopy(this.scene2.frameSet26, 0, this.spriteFrames, 0, 8);
        } else if (n == 27) {
            System.arraycopy(this.scene2.frameSet27, 0, this.spriteFrames, 0, 8);
        } else if (n == 28) {
            System.arraycopy(this.scene2.frameSet28, 0, this.spriteFrames, 0, 8);
        } else if (n == 29) {
            System.arraycopy(this.scene2.frameSet29, 0, this.spriteFrames, 0, 8);
        } else if (n == 30) {
            System.arraycopy(this.scene2.frameSet30, 0, this.spriteFrames, 0, 8);
        } else if (n == 31) {
            System.arraycopy(this.scene2.frameSet31, 0, this.spriteFrames, 0, 8);
        } else if (n == 32) {
            System.arraycopy(this.scene2.frameSet32, 0, this.spriteFrames, 0, 8);
        } else if (n == 33) {
            System.arraycopy(this.scene2.frameSet33, 0, this.spriteFrames, 0, 8);
        } else if (n == 34) {
            System.arraycopy(this.scene2.frameSet34, 0, this.spriteFrames, 0, 8);
        } else if (n == 35) {
            System.arraycopy(this.scene2.frameSet35, 0, this.spriteFrames, 0, 8);
        } else if (n == 36) {
            System.arraycopy(this.scene2.frameSet36, 0, this.spriteFrames, 0, 8);
        } else if (n == 37) {
            System.arraycopy(this.scene2.frameSet37, 0, this.spriteFrames, 0, 8);
        } else if (n == 38) {
            System.arraycopy(this.scene2.frameSet38, 0, this.spriteFrames, 0, 8);
        } else if (n == 39) {
            System.arraycopy(this.scene2.frameSet39, 0, this.spriteFrames, 0, 8);
        } else if (n == 40) {
            System.arraycopy(this.scene2.frameSet40, 0, this.spriteFrames, 0, 8);
        } else if (n == 41) {
            System.arraycopy(this.scene2.frameSet41, 0, this.spriteFrames, 0, 8);
        } else if (n == 42) {
            System.arraycopy(this.scene2.frameSet42, 0, this.spriteFrames, 0, 8);
        } else if (n == 43) {
            System.arraycopy(this.scene2.frameSet43, 0, this.spriteFrames, 0, 8);
        } else if (n == 44) {
            System.arraycopy(this.scene2.frameSet44, 0, this.spriteFrames, 0, 8);
        } else if (n == 45) {
            System.arraycopy(this.scene2.frameSet45, 0, this.spriteFrames, 0, 8);
        } else if (n == 46) {
            System.arraycopy(this.scene2.frameSet46, 0, this.spriteFrames, 0, 8);
        } else if (n == 47) {
            System.arraycopy(this.scene2.frameSet47, 0, this.spriteFrames, 0, 8);
        } else if (n == 48) {
            System.arraycopy(this.scene2.frameSet48, 0, this.spriteFrames, 0, 8);
        } else if (n == 49) {
            System.arraycopy(this.scene2.frameSet49, 0, this.spriteFrames, 0, 8);
        } else if (n == 50) {
            System.arraycopy(this.scene2.frameSet50, 0, this.spriteFrames, 0, 8);
        }
    }
}
