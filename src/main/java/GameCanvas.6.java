import javax.microedition.lcdui.Canvas;

/**
 * Game screen that builds the stage and title tile maps, places the three sprites and picks the
 * story text for the stage held in stats[0].
 */
public final class GameCanvas extends Canvas implements Runnable {

/**
 * The array starts with null entries; all three must be assigned before any sprite method here
 * runs, since each one dereferences actors[0..2].
 */
public Sprite[] actors = new Sprite[3]; // 0,1,2
public GameMidlet midlet;

// key codes
public static int KEY_1 = '1', KEY_2 = '2', KEY_LEFT = -3, KEY_RIGHT = -4,
        KEY_FIRE = -5, KEY_SOFT_LEFT = -6;

public int scene = 0;

public int baseY;
public int rowCount;
public int[] page = new int[4];
public int scrollOffset = 0;
/**
 * buildTileStrip and buildBorderStrip each write 20 sets, which is columns 0 to 399; neither
 * writes columns 400 to 639.
 */
public int[][] tiles = new int[8][640]; // stage map, 20 columns per tile set
/**
 * Exactly 12 sets of 20 columns, the width buildTitleMap fills.
 */
public int[][] titleTiles = new int[8][240];
public int eventTimer;
/**
 * Both id lists need 12 entries, because buildTitleMap reads indexes 0 to 11 of whichever list it
 * uses.
 */
public int[] titleIds = { 49, 13, 14, 20, 21, 25, 26, 27, 37, 39, 42, 50 };
public int[] introIds = { 49, 17, 18, 19, 23, 24, 29, 30, 32, 46, 48, 50 };

// tile set loaded by loadTileSet()
public int[][] ground = new int[8][20];

public int busy2;
public int day;
/**
 * stats[0] selects the stage text and tile layout. stats[1] is reduced by the amounts checked in
 * loadStory. stats[2] is compared against thresholds and zeroed at some briefings. stats[4] picks
 * between two texts.
 */
public int[] stats = new int[10];
public boolean hasBonus;
public boolean endingMode;
public int groundOffset;

/**
 * Set to null at the start of loadStory; only the page[0] >= 100 checks for stages 3 to 36 assign
 * it again.
 */
private String[] currentText;

public String[] itemTextsA, itemTextsB, itemTextsC, itemTextsD, itemTextsE;



private final void loadStory() {
    eventTimer = 0;
    // Drops the old text array before System.gc() so it can be reclaimed before new strings are
    // built.
    currentText = null;
    System.gc();
    // Below 100 the briefing for stages 1, 4, ..., 34 is shown and scene 33 is entered; from 100
    // on, the checks for stages 3, 6, ..., 37 run instead.
    if (page[0] < 100) {
        endingMode = false;
        day = 0;
        // Stages 4, 10, 16, 19, 28 and 34 restart stats[2] at 0 and set day to the amount stats[2]
        // must reach two stages later. Day 10 here matches the stats[2] >= 10 test at stage 6, and
        // day 40 at stage 34 matches the >= 40 test at stage 36.
        if (stats[0] == 1) {
            DialogBox.showDialog("/image/ment/quest1.txt");
        } else {
            if (stats[0] == 4) {
                endingMode = true;
                day = 10;
                stats[2] = 0;
                DialogBox.showDialog("/image/ment/quest2.txt");
            } else {
                if (stats[0] == 7) {
                    DialogBox.showDialog("/image/ment/quest3.txt");
                } else {
                    if (stats[0] == 10) {
                        endingMode = true;
                        day = 15;
                        stats[2] = 0;
                        DialogBox.showDialog("/image/ment/quest4.txt");
                    } else {
                        if (stats[0] == 13) {
                            DialogBox.showDialog("/image/ment/quest5.txt");
                        } else {
                            if (stats[0] == 16) {
                                endingMode = true;
                                day = 20;
                                stats[2] = 0;
                                DialogBox.showDialog("/image/ment/quest6.txt");
                            } else {
                                if (stats[0] == 19) {
                                    endingMode = true;
                                    day = 25;
                                    stats[2] = 0;
                                    DialogBox.showDialog("/image/ment/quest7.txt");
                                } else {
                                    if (stats[0] == 22) {
                                        DialogBox.showDialog("/image/ment/quest8.txt");
                                    } else {
                                        if (stats[0] == 25) {
                                            DialogBox.showDialog("/image/ment/quest9.txt");
                                        } else {
                                            if (stats[0] == 28) {
                                                endingMode = true;
                                                day = 30;
                                                stats[2] = 0;
                                                DialogBox.showDialog("/image/ment/quest10.txt");
                                            } else {
                                                if (stats[0] == 31) {
                                                    DialogBox.showDialog("/image/ment/quest11.txt");
                                                } else {
                                                    // stats[4] equal to 1 shows quest12; any other value
                                                    // shows quest13.
                                                    if (stats[0] == 34) {
                                                        endingMode = true;
                                                        day = 40;
                                                        stats[2] = 0;
                                                        if (stats[4] == 1) {
                                                            DialogBox.showDialog("/image/ment/quest12.txt");
                                                        } else {
                                                            DialogBox.showDialog("/image/ment/quest13.txt");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached for every stats[0] in this branch, including values that matched no dialog.
        eventTimer = 0;
        scene = 33;
        return;
    } else if (stats[0] == 3) {
        if (stats[1] >= 5000) {
            stats[1] -= 5000;
            currentText = dialogLinesA;
            hasBonus = true;
        } else {
            // On failure the three lines come from itemTextsA starting at index stats[0] - 3.
            // Stage 3 uses 0 to 2, stage 6 uses 3 to 5, and stage 33 uses 30 to 32.
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[0]);
            currentText[1] = new String(itemTextsA[1]);
            currentText[2] = new String(itemTextsA[2]);
            hasBonus = false;
        }
    } else if (stats[0] == 6) {
        if (stats[2] >= 10) {
            currentText = dialogLinesB;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[3]);
            currentText[1] = new String(itemTextsA[4]);
            currentText[2] = new String(itemTextsA[5]);
            hasBonus = false;
        }
    } else if (stats[0] == 9) {
        if (stats[1] >= 10000) {
            stats[1] -= 10000;
            currentText = dialogLinesC;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[6]);
            currentText[1] = new String(itemTextsA[7]);
            currentText[2] = new String(itemTextsA[8]);
            hasBonus = false;
        }
    } else if (stats[0] == 12) {
        if (stats[2] >= 15) {
            currentText = dialogLinesD;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[9]);
            currentText[1] = new String(itemTextsA[10]);
            currentText[2] = new String(itemTextsA[11]);
            hasBonus = false;
        }
    } else if (stats[0] == 15) {
        if (stats[1] >= 15000) {
            stats[1] -= 15000;
            currentText = dialogLinesE;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[12]);
            currentText[1] = new String(itemTextsA[13]);
            currentText[2] = new String(itemTextsA[14]);
            hasBonus = false;
        }
    } else if (stats[0] == 18) {
        if (stats[2] >= 20) {
            currentText = dialogLinesF;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[15]);
            currentText[1] = new String(itemTextsA[16]);
            currentText[2] = new String(itemTextsA[17]);
            hasBonus = false;
        }
    } else if (stats[0] == 21) {
        if (stats[2] >= 25) {
            currentText = dialogLinesG;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[18]);
            currentText[1] = new String(itemTextsA[19]);
            currentText[2] = new String(itemTextsA[20]);
            hasBonus = false;
        }
    } else if (stats[0] == 24) {
        if (stats[1] >= 18000) {
            stats[1] -= 18000;
            currentText = dialogLinesH;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[21]);
            currentText[1] = new String(itemTextsA[22]);
            currentText[2] = new String(itemTextsA[23]);
            hasBonus = false;
        }
    } else if (stats[0] == 27) {
        if (stats[1] >= 25000) {
            stats[1] -= 25000;
            currentText = dialogLinesI;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[24]);
            currentText[1] = new String(itemTextsA[25]);
            currentText[2] = new String(itemTextsA[26]);
            hasBonus = false;
        }
    } else if (stats[0] == 30) {
        if (stats[2] >= 30) {
            currentText = dialogLinesJ;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[27]);
            currentText[1] = new String(itemTextsA[28]);
            currentText[2] = new String(itemTextsA[29]);
            hasBonus = false;
        }
    } else if (stats[0] == 33) {
        if (stats[1] >= 30000) {
            stats[1] -= 30000;
            currentText = dialogLinesK;
            hasBonus = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(itemTextsA[30]);
            currentText[1] = new String(itemTextsA[31]);
            currentText[2] = new String(itemTextsA[32]);
            hasBonus = false;
        }
    } else if (stats[0] == 36) {
        if (stats[2] >= 40) {
            currentText = dialogLinesL;
            hasBonus = true;
        } else {
            currentText = new String[3];
            // Stage 36 takes lines 33 to 35 when stats[4] is 1 and lines 36 to 38 when it is 2,
            // the same value that chose quest12 or quest13 at stage 34.
            if (stats[4] == 1) {
                currentText[0] = new String(itemTextsA[33]);
                currentText[1] = new String(itemTextsA[34]);
                currentText[2] = new String(itemTextsA[35]);
            } else {
                if (stats[4] == 2) {
                    currentText[0] = new String(itemTextsA[36]);
                    currentText[1] = new String(itemTextsA[37]);
                    currentText[2] = new String(itemTextsA[38]);
                }
            }
            hasBonus = false;
        }
    } else if (stats[0] == 37) {
        // Both conditions must hold. Only then is 40000 deducted and scene 32 entered; otherwise
        // scene is left unchanged and ending.txt is shown.
        if (stats[2] >= 20 && stats[1] >= 40000) {
            stats[1] -= 40000;
            DialogBox.showDialog("/image/ment/ending2.txt");
            eventTimer = 0;
            scene = 32;
            return;
        }
        DialogBox.showDialog("/image/ment/ending.txt");
        hasBonus = false;
    }
}

// Tile 이미지 교체
public final void layoutStage() {
    // Stages go in groups of three with a random-set base of 13 + 2k. Stage 3k+1 calls
    // buildTileStrip, 3k+2 calls buildBorderStrip, and 3k+3 calls buildTileStrip again, all on
    // that base. Stages 1 to 3 use base 13, and stage 37 (k = 12) uses base 37. Any other stats[0]
    // leaves tiles as they were.
    if (stats[0] == 1) {
        buildTileStrip(2, 13, 4);
    } else if (stats[0] == 2) {
        buildBorderStrip(1, 7, 13, 4);
    } else {
        if (stats[0] == 3) {
            buildTileStrip(1, 13, 3);
        } else {
            if (stats[0] == 4) {
                buildTileStrip(2, 15, 4);
            } else {
                if (stats[0] == 5) {
                    buildBorderStrip(1, 10, 15, 4);
                } else {
                    if (stats[0] == 6) {
                        buildTileStrip(1, 15, 3);
                    } else {
                        if (stats[0] == 7) {
                            buildTileStrip(2, 17, 4);
                        } else {
                            if (stats[0] == 8) {
                                buildBorderStrip(1, 7, 17, 4);
                            } else {
                                if (stats[0] == 9) {
                                    buildTileStrip(1, 17, 3);
                                } else {
                                    if (stats[0] == 10) {
                                        buildTileStrip(2, 19, 4);
                                    } else {
                                        if (stats[0] == 11) {
                                            buildBorderStrip(1, 10, 19, 4);
                                        } else {
                                            if (stats[0] == 12) {
                                                buildTileStrip(1, 19, 3);
                                            } else {
                                                if (stats[0] == 13) {
                                                    buildTileStrip(2, 21, 4);
                                                } else {
                                                    if (stats[0] == 14) {
                                                        buildBorderStrip(1, 8, 21, 4);
                                                    } else {
                                                        if (stats[0] == 15) {
                                                            buildTileStrip(1, 21, 3);
                                                        } else {
                                                            if (stats[0] == 16) {
                                                                buildTileStrip(2, 23, 4);
                                                            } else {
                                                                if (stats[0] == 17) {
                                                                    buildBorderStrip(1, 11, 23, 4);
                                                                } else {
                                                                    if (stats[0] == 18) {
                                                                        buildTileStrip(1, 23, 3);
                                                                    } else {
                                                                        if (stats[0] == 19) {
                                                                            // From stage 19 on, the end-set ids change: 2
                                                                            // becomes 5, 1 becomes 49, 4 becomes 50 and 3
                                                                            // becomes 6.
                                                                            buildTileStrip(5, 25, 50);
                                                                        } else {
                                                                            if (stats[0] == 20) {
                                                                                buildBorderStrip(49, 11, 25, 50);
                                                                            } else {
                                                                                if (stats[0] == 21) {
                                                                                    buildTileStrip(49, 25, 6);
                                                                                } else {
                                                                                    if (stats[0] == 22) {
                                                                                        buildTileStrip(5, 27, 50);
                                                                                    } else {
                                                                                        if (stats[0] == 23) {
                                                                                            buildBorderStrip(49, 8, 27, 50);
                                                                                        } else {
                                                                                            if (stats[0] == 24) {
                                                                                                buildTileStrip(49, 27, 6);
                                                                                            } else {
                                                                                                if (stats[0] == 25) {
                                                                                                    buildTileStrip(5, 29, 50);
                                                                                                } else {
                                                                                                    if (stats[0] == 26) {
                                                                                                        buildBorderStrip(49, 9, 29, 50);
                                                                                                    } else {
                                                                                                        if (stats[0] == 27) {
                                                                                                            buildTileStrip(49, 29, 6);
                                                                                                        } else {
                                                                                                            if (stats[0] == 28) {
                                                                                                                buildTileStrip(5, 31, 50);
                                                                                                            } else {
                                                                                                                if (stats[0] == 29) {
                                                                                                                    buildBorderStrip(49, 12, 31, 50);
                                                                                                                } else {
                                                                                                                    if (stats[0] == 30) {
                                                                                                                        buildTileStrip(49, 31, 6);
                                                                                                                    } else {
                                                                                                                        if (stats[0] == 31) {
                                                                                                                            buildTileStrip(5, 33, 50);
                                                                                                                        } else {
                                                                                                                            if (stats[0] == 32) {
                                                                                                                                buildBorderStrip(49, 9, 33, 50);
                                                                                                                            } else {
                                                                                                                                if (stats[0] == 33) {
                                                                                                                                    buildTileStrip(49, 33, 6);
                                                                                                                                } else {
                                                                                                                                    if (stats[0] == 34) {
                                                                                                                                        buildTileStrip(5, 35, 50);
                                                                                                                                    } else {
                                                                                                                                        if (stats[0] == 35) {
                                                                                                                                            buildBorderStrip(49, 12, 35, 50);
                                                                                                                                        } else {
                                                                                                                                            if (stats[0] == 36) {
                                                                                                                                                buildTileStrip(49, 35, 6);
                                                                                                                                            } else {
                                                                                                                                                // Stage 37 uses end sets 49 and 6 and has no
                                                                                                                                                // buildBorderStrip stage before it.
                                                                                                                                                if (stats[0] == 37) {
                                                                                                                                                    buildTileStrip(49, 37, 6);
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

	
// copies the 12 title (0) or intro (else) tile sets side by side
public final void buildTitleMap(int borderTile) {
    // 12 sets times 20 columns gives 240 columns, which fills titleTiles exactly.
    int xPos = 0;
        
    for (int index = 0; index < 12; index++) {
        // Any non-zero borderTile selects introIds.
        if (borderTile == 0) {
            loadTileSet(titleIds[index]);
        } else {
            loadTileSet(introIds[index]);
        }
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 20; x++) {
            	titleTiles[y][x + xPos * 20] = ground[y][x];
            }
         }
         xPos++;
       }
    }
	
// first set, 18 random sets from cellB on, last set
public final void buildTileStrip(int cellA, int cellB, int cellZ) {
    // Writes cellA at columns 0 to 19, 18 random sets at 20 to 379, and cellZ at 380 to 399.
    int xPos = 0;

    loadTileSet(cellA);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	tiles[y][x + 0] = ground[y][x];
        }
    }
    xPos++;

    for (int i = 1; i < 19; i++) {
        // The random id is offset by cellB. For example, stage 1 calls buildTileStrip(2, 13, 4),
        // so its random ids are 13 plus randomInt(12).
        int randomTile = randomInt(12) + cellB;
        loadTileSet(randomTile);
        boolean doneLine = false;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 20; x++) {
                // Only stage 37 places set id 48 with cell (5, 17) replaced by 255. Stage 37's
                // random ids start at 37, so 48 is offset 11. This replacement happens every time
                // that set is placed.
                if (stats[0] == 37 && randomTile == 48 && y == 5 && x == 17) {
                	tiles[y][x + xPos * 20] = 255;
                } else {
                	tiles[y][x + xPos * 20] = ground[y][x];
                }
                // at most one tile 7 in the top row of each set may turn into 204
                if (y < 1 && tiles[y][x + xPos * 20] == 7 && !doneLine) {
                    if (randomInt(50) == 5) {
                    	tiles[y][x + xPos * 20] = 204;
                        doneLine = true;
                    }
                }
            }
        }
        xPos++;
    }
    // Set 19 always ends the strip, regardless of the random sets before it.
    loadTileSet(cellZ);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	tiles[y][x + xPos * 20] = ground[y][x];
        }
    }
}

// two fixed sets, 17 random sets from cellA on, last set
public final void buildBorderStrip(int endA, int endB, int cellA, int cellZ) {
    // Writes endA at columns 0 to 19, endB at 20 to 39, 17 random sets at 40 to 379, and cellZ at
    // 380 to 399. This is the same 400-column width as buildTileStrip, and this method has no 255
    // replacement.
    int xPos = 0;
    loadTileSet(endA);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	tiles[y][x + 0] = ground[y][x];
        }
    }
    xPos++;
    loadTileSet(endB);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	tiles[y][x + 20] = ground[y][x];
        }
    }
    xPos++;
    // Starting at 2 keeps the last random set at xPos 18, so cellZ still lands at xPos 19.
    for (int i = 2; i < 19; i++) {
        loadTileSet(randomInt(12) + cellA);
        boolean doneLine = false;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 20; x++) {
            	tiles[y][x + xPos * 20] = ground[y][x];
                if (y < 1 && tiles[y][x + xPos * 20] == 7 && !doneLine) {
                    if (randomInt(50) == 5) {
                    	tiles[y][x + xPos * 20] = 204;
                        doneLine = true;
                    }
                }
            }
        }
        xPos++;
    }
    loadTileSet(cellZ);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	tiles[y][x + xPos * 20] = ground[y][x];
        }
    }
}

/**
 * Gives actors[0], [1] and [2] ranks 3, 2 and 1 at posX 45, 25 and 5, and restores health to 100.
 */
private void initSprites() {
    for (int i = 0; i < 3; i++) {
        actors[i].health = 100;
        actors[i].rank = 3 - i;
        actors[i].direction = 0;
        actors[i].jumping = 0;
        // rowCount 7 places the sprites 20 higher and on row rowCount - 2. With baseY 100 and
        // groundOffset 0, rowCount 7 gives posY 83 and row 5, while rowCount 6 gives posY 103,
        // also on row 5.
        if (rowCount == 7) {
            actors[i].posY = (baseY - 20 - groundOffset) + 3;
            actors[i].row = rowCount - 2;
        } else {
            actors[i].posY = (baseY - groundOffset) + 3;
            actors[i].row = rowCount - 1;
        }
    }
    actors[0].posX = 45;
    actors[1].posX = 25;
    actors[2].posX = 5;
}

// places each sprite again according to its rank
private void refreshSprites() {
    // Unlike resetSprites, rank is kept and decides posX: rank 3 goes to 45, rank 2 to 25, and any
    // other rank to 5. Health is not touched.
    for (int i = 0; i < 3; i++) {
        actors[i].direction = 0;
        actors[i].jumping = 0;
        if (rowCount == 7) {
            actors[i].posY = (baseY - 20 - groundOffset) + 3;
            actors[i].row = rowCount - 2;
        } else {
            actors[i].posY = (baseY - groundOffset) + 3;
            actors[i].row = rowCount - 1;
        }
        if (actors[i].rank == 3) {
            actors[i].posX = 45;
        } else {
            if (actors[i].rank == 2) {
                actors[i].posX = 25;
            } else {
                actors[i].posX = 5;
            }
        }
    }
}

/**
 * Same as initSprites except that health is not restored.
 */
private void resetSprites() {
    for (int i = 0; i < 3; i++) {
        actors[i].direction = 0;
        actors[i].rank = 3 - i;
        actors[i].jumping = 0;
        if (rowCount == 7) {
            actors[i].posY = (baseY - 20 - groundOffset) + 3;
            actors[i].row = rowCount - 2;
        } else {
            actors[i].posY = (baseY - groundOffset) + 3;
            actors[i].row = rowCount - 1;
        }
    }
    actors[0].posX = 45;
    actors[1].posX = 25;
    actors[2].posX = 5;
}

// Character Message
public final void setSpriteText(int idx, int category) {
    // When this returns early nothing changes, so the previous speech and timers stay.
    if (randomInt(10) > 5) {
        return;
    }
    // Cleared only once the text is going to change; an unknown category leaves speech null and
    // textTimer as it was.
    actors[idx].speech = null;
    if (category == 0) {
        // The bounds 6, 6, 5 and 3 passed to randomInt must not exceed the lengths of itemTextsB,
        // C, D and E.
        actors[idx].speech = itemTextsB[randomInt(6)];
        actors[idx].textTimer = 5;
        return;
    }
    if (category == 1) {
        actors[idx].speech = itemTextsC[randomInt(6)];
        actors[idx].textTimer = 5;
        return;
    }
    if (category == 2) {
        actors[idx].speech = itemTextsD[randomInt(5)];
        actors[idx].textTimer = 5;
        return;
    }
    // Only category 3 also sets speechClock.
    if (category == 3) {
        actors[idx].speech = itemTextsE[randomInt(3)];
        actors[idx].textTimer = 5;
        actors[idx].speechClock = 50;
    }
}

// checks the tiles under each sprite for its position and the scroll offset
public final void drawSpriteRows() {
    // A non-zero busy2 skips all checks for this call.
    if (busy2 != 0) {
        return;
    }
    for (int i = 0; i < 3; i++) {
        // The calls depend only on p = posX - scrollOffset, which ranges from 5 to 60. For
        // example, posX 10 at -5 and posX 15 at 0 both give p = 15 and make the same calls. At p =
        // 20, 40 and 60 a single call (p / 20, 1, 3) is made. Otherwise a pair (c, 0, 0) and (c +
        // 1, 0, 1) is made with c = p / 20 rounded down. When p mod 20 is 5, the c + 1 call needs
        // jumping; when it is 15, the c call needs jumping. Any posX or scrollOffset not listed
        // here makes no call.
        if (actors[i].posX == 5) {
            if ( scrollOffset == 0  ) {
                handleTileCollision(i, 0, 0, 0);
                if (actors[i].jumping != 0 ) {
                   handleTileCollision(i, 1, 0, 1);
                }
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 0, 0, 0);
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -10 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 0, 0, 0);
                }
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 1, 1, 3);
            }
        } else if (actors[i].posX == 10) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 0, 0, 0);
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -5 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 0, 0, 0);
                }
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 1, 1, 3);
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            }
        } else if (actors[i].posX == 15) {
            if ( scrollOffset == 0 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 0, 0, 0);
                }
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 1, 1, 3);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2, 0, 1);
            }
        } else if (actors[i].posX == 20) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 1, 1, 3);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2,0, 1);
            } else if ( scrollOffset == -15 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            }
        } else if (actors[i].posX == 25) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -10 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -15 ) {
                // p = 25 + 15 = 40, so this is the single call on column 2.
                handleTileCollision(i, 2, 1, 3);
            }
        } else if (actors[i].posX == 30) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -5 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 2, 1, 3);
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            }
        } else if (actors[i].posX == 35) {
            if ( scrollOffset == 0 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 2, 1, 3);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 2, 0, 0);
                handleTileCollision(i, 3, 0, 1);
            }
        } else if (actors[i].posX == 40) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 2, 1, 3);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 2, 0, 0);
                handleTileCollision(i, 3,0, 1);
            } else if ( scrollOffset == -15 ) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 2, 0, 0);
                }
                handleTileCollision(i, 3, 0, 1);
            }
        } else if (actors[i].posX == 45) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 2, 0, 0);
                handleTileCollision(i, 3, 0, 1);
            } else if (scrollOffset == -10) {
                if (actors[i].jumping != 0) {
                    handleTileCollision(i, 2, 0, 0);
                }
                handleTileCollision(i, 3, 0, 1);
            } else if (scrollOffset == -15) {
                handleTileCollision(i, 3, 1, 3);
            }
        }
    }
}
    
}
