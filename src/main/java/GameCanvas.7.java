import javax.microedition.lcdui.Canvas;

/**
 * Holds the three actor sprites, the tile grid and the score counters that handleTileCollision
 * reads and changes.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // Game objects
    public Sprite[] actors = new Sprite[3];

    public GameData data;
    public Runtime runtime;
    public long startTime2;
    public long elapsedTime;
    /**
     * 50 is the character code of '2', the same value as Canvas.KEY_NUM2.
     */
    public static int KEY_2 = 50;

    public int scene = 0;
    public int baseY;
    public int rowCount;
    /**
     * Element 0 is added to the column argument to form the tile column. The bounds check in
     * handleTileCollision may overwrite it.
     */
    public int[] columnCounts = new int[4];
    public int coins;
    public int bonusCount;
    /**
     * Indexed as tiles[row][column]. Collected pickups are overwritten in place with 162, 177 or
     * 7.
     */
    public int[][] tiles;
    public int choice;
    public int flashTimer;
    /**
     * Scratch buffers for the tile 6 reorder, one entry per actor. The bag and price arrays hold
     * motion fields, not prices.
     */
    public int[] bagA = new int[3];
    public int[] bagB = new int[3];
    public int[] bagC = new int[3];
    public int[] priceA = new int[3];
    public int[] priceB = new int[3];
    public int[] priceC = new int[3];
    /**
     * handleTileCollision adds coin points to index 1 and bonuses to index 2 in every scene.
     */
    public int[] stats = new int[10];
    public boolean canMove;
    public int fadeFrames;
    public int groundOffset;
    public byte nextState;

    /**
     * Applies the tile under actor actorIndex at column + columnCounts[0]. It reads the current
     * row and the row below (row + 1). pressed gates tiles 30 and the state 1 start. pressed2
     * gates the 31/32 pair.
     */
    public final void handleTileCollision(int actorIndex, int column, int pressed, int pressed2) {
      /* These access data through our two dimensional tile
       * array using an array index which is the next position(row)
       * of the sprite
       */
      try {
        // Points and bonuses collect here. They reach stats, coins and bonusCount only at the end,
        // so the early returns and an exception drop them.
        int coinPoints = 0;
        int gainedBonuses = 0;

        //first check if they will go off of the map
        if (actors[actorIndex].row + 1 >= tiles.length || actors[actorIndex].row + 1 < 0) {
            System.out.println(new StringBuffer("fault is here:").append(actors[actorIndex].row).toString());
            actors[actorIndex].row = tiles.length - 2;
            return;
        } else if (column + columnCounts[0] + 1 >= tiles[actors[actorIndex].row + 1].length || column + columnCounts[0] < 0) {
            int badColumn = column + columnCounts[0];
            // With a row of length 40 and column 3, columnCounts[0] becomes 35 and the tile column
            // 38, the last one with a right neighbour. The field keeps this value for later calls.
            columnCounts[0] = tiles[actors[actorIndex].row + 1].length - column - 2;
            System.out.println(new StringBuffer("fault is there:").append(badColumn).toString());
            return;
        }

        //what kind of tile position they were under
        if(actors[actorIndex].state == 0) {
            if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 4 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].state = 3;
                actors[actorIndex].timer = 7;
                actors[actorIndex].health -= 10;
                this.setSpriteText(actorIndex, 1);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 14 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].state = 3;
                actors[actorIndex].timer = 7;
                actors[actorIndex].health -= 10;
                this.setSpriteText(actorIndex, 1);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] >= 26 && tiles[actors[actorIndex].row][column + columnCounts[0]] <= 29) {
                if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 26) {
                    coinPoints += 10;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                // 162 replaces a collected coin so it pays only once. Tiles 26, 27, 28 and 29 pay
                // 10, 30, 50 and 100.
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
            } else if(((tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 30 && pressed == 1) || tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 2) && !actors[actorIndex].invulnerable) {
                if(this.scene == 35) {
                    actors[actorIndex].state = 4;
                    actors[actorIndex].delay = 10;
                    this.nextState = 3;
                    this.setTransition(1);
                } else {
                    actors[actorIndex].slot = 0;
                    actors[actorIndex].state = 4;
                    actors[actorIndex].timer = 8;
                    actors[actorIndex].frame = 1;
                    actors[actorIndex].delay = 10;
                    actors[actorIndex].health -= 15;
                    this.setSpriteText(actorIndex, 1);
                }
            } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 31 && pressed2 == 0 && tiles[actors[actorIndex].row + 1][column + columnCounts[0] + 1] == 32) {
                if(this.scene == 35) {
                    actors[actorIndex].state = 4;
                    actors[actorIndex].delay = 10;
                    this.nextState = 3;
                    this.setTransition(1);
                } else {
                    actors[actorIndex].slot = 0;
                    actors[actorIndex].state = 4;
                    actors[actorIndex].timer = 8;
                    actors[actorIndex].frame = 1;
                    actors[actorIndex].delay = 10;
                    actors[actorIndex].health -= 15;
                    this.setSpriteText(actorIndex, 1);
                }
            } else if(actors[actorIndex].row < 4 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 0 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 10 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 11 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 12 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 13 && pressed == 1) {
                actors[actorIndex].state = 1;
                actors[actorIndex].subState = 3;
                actors[actorIndex].timer = 4;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 21 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].slot = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].frame = 1;
                actors[actorIndex].delay = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                this.setSpriteText(actorIndex, 2);
                Sprite first = actors[0];
                Sprite second = actors[1];
                // Refills all three actors, not only actorIndex.
                actors[2].health = 100;
                second.health = 100;
                first.health = 100;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                // For ranks 3, 2, 1 the actor found by indexOfState fills bag index 0, 1, 2. If
                // indexOfState(3) is 2, actor 0 later takes actor 2's posX, row, timer, frame,
                // state and subState. A negative result falls back to actor 0, so one actor's data
                // can fill several slots.
                for(int rank = 3; rank > 0; --rank) {
                    int source = this.indexOfState(rank);
                    if(source < 0) {
                        source = 0;
                    }

                    this.bagA[3 - rank] = actors[source].posX;
                    this.bagB[3 - rank] = actors[source].row;
                    this.bagC[3 - rank] = actors[source].timer;
                    this.priceA[3 - rank] = actors[source].frame;
                    this.priceB[3 - rank] = actors[source].state;
                    this.priceC[3 - rank] = actors[source].subState;
                }

                // Depth and slot follow the array index, not the moved data: actor 0 always gets
                // depth 45 and slot 3, actor 2 depth 5 and slot 1. Health, invulnerable and delay
                // stay with their sprite.
                actors[0].depth = 15 * 3;
                actors[1].depth = 25;
                actors[2].depth = 5;

                // Writing back starts only after every source was read into the bags, because an
                // actor written here can be a source for a later rank.
                for(int k = 0; k < 3; ++k) {
                    actors[k].slot = 3 - k;
                    actors[k].posX = this.bagA[k];
                    actors[k].row = this.bagB[k];
                    actors[k].timer = this.bagC[k];
                    actors[k].frame = this.priceA[k];
                    actors[k].state = this.priceB[k];
                    actors[k].subState = this.priceC[k];
                }

                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 8) {
                // Tile 8 clears coins with choice 0, tile 9 clears bonusCount with choice 1.
                // Either becomes 177 so it cannot fire again, stops movement and moves to scene
                // 36.
                this.coins = 0;
                this.choice = 0;
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.canMove = false;
                this.scene = 36;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                this.bonusCount = 0;
                this.choice = 1;
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.canMove = false;
                this.scene = 36;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                // Tile 15 turns into 7, re-enables movement and sets fadeFrames to 30.
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 7;
                this.canMove = true;
                this.fadeFrames = 30;
                this.setSpriteText(actorIndex, 1);
            } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].slot = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].frame = 1;
                actors[actorIndex].delay = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            }
        } else if(actors[actorIndex].state != 1 && actors[actorIndex].state != 2) {
            if(actors[actorIndex].state == 5) {
                // The tile below is outside 0, 10, 11 and 12. A 13 below also passes unless the
                // current tile is 7. The same test is then repeated three rows higher and three
                // rows lower.
                if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 0 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 10 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 11 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 12 && (tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 13 || tiles[actors[actorIndex].row][column + columnCounts[0]] != 7)) {
                    // row + 1 - 3 is row - 2. With row under 2 the index is negative, and the
                    // exception goes to the catch block before the actor changes.
                    if(tiles[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 0 && tiles[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 10 && tiles[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 11 && tiles[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 12 && (tiles[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 13 || tiles[actors[actorIndex].row - 3][column + columnCounts[0]] != 7)) {
                        if(actors[actorIndex].row < 4) {
                            // row + 4 is read here, so the grid needs at least row + 5 rows. On
                            // rows 4 and up nothing changes when the higher test passes.
                            if(tiles[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 0 && tiles[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 10 && tiles[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 11 && tiles[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 12 && (tiles[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 13 || tiles[actors[actorIndex].row + 3][column + columnCounts[0]] != 7)) {
                                actors[actorIndex].timer = 1;
                            } else {
                                actors[actorIndex].state = 0;
                            }
                        }
                    } else {
                        // The actor snaps to row 2. With baseY 200 and groundOffset 10, posX = 200
                        // - 10 + 3 - 60 = 133; with rowCount 7 it is 20 lower, 113.
                        actors[actorIndex].row = 2;
                        if(this.rowCount == 7) {
                            actors[actorIndex].posX = this.baseY - 20 - this.groundOffset + 3 -3*20;
                        } else {
                            actors[actorIndex].posX = this.baseY - this.groundOffset + 3 -3*20;
                        }

                        actors[actorIndex].state = 0;
                    }
                } else {
                    actors[actorIndex].state = 0;
                }
            }
        } else if(actors[actorIndex].subState == 1) {
          // Coins are collected as a separate test, so a coin and the subState 4 switch below can
          // both happen in one call.
          if(tiles[actors[actorIndex].row][column + columnCounts[0]] >= 26 && tiles[actors[actorIndex].row][column + columnCounts[0]] <= 29) {
                if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 26) {
                    coinPoints += 10;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
            }

            // row >= 1 keeps row - 1 in range. A tile from the set 0, 10, 11, 12, 13 above
            // switches to subState 4 with timer 6.
            if(actors[actorIndex].row >= 1 && (tiles[actors[actorIndex].row - 1][column + columnCounts[0]] == 0 || tiles[actors[actorIndex].row - 1][column + columnCounts[0]] == 10 || tiles[actors[actorIndex].row - 1][column + columnCounts[0]] == 11 || tiles[actors[actorIndex].row - 1][column + columnCounts[0]] == 12 || tiles[actors[actorIndex].row - 1][column + columnCounts[0]] == 13)) {
                actors[actorIndex].subState = 4;
                actors[actorIndex].timer = 6;
            } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 21 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].slot = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 12;
                actors[actorIndex].frame = 1;
                actors[actorIndex].delay = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                Sprite first = actors[0];
                Sprite second = actors[1];
                actors[2].health = 100;
                second.health = 100;
                first.health = 100;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                int rank = 3;

                for( ; rank > 0; --rank) {
                    int source = this.indexOfState(rank);
                    if(source < 0) {
                        source = 0;
                    }

                    this.bagA[3 - rank] = actors[source].posX;
                    this.bagB[3 - rank] = actors[source].row;
                    this.bagC[3 - rank] = actors[source].timer;
                    this.priceA[3 - rank] = actors[source].frame;
                    this.priceB[3 - rank] = actors[source].state;
                    this.priceC[3 - rank] = actors[source].subState;
                }

                actors[0].depth = 15 * 3;
                actors[1].depth = 25;
                actors[2].depth = 5;

                for(int k = 0; k < 3; ++k) {
                    actors[k].slot = 3 - k;
                    actors[k].posX = this.bagA[k];
                    actors[k].row = this.bagB[k];
                    actors[k].timer = this.bagC[k];
                    actors[k].frame = this.priceA[k];
                    actors[k].state = this.priceB[k];
                    actors[k].subState = this.priceC[k];
                }

                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 8) {
              this.coins = 0;
              this.choice = 0;
              tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
              this.canMove = false;
              this.scene = 36;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                this.bonusCount = 0;
                this.choice = 1;
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.canMove = false;
                this.scene = 36;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 7;
                this.canMove = true;
                this.fadeFrames = 30;
                this.setSpriteText(actorIndex, 1);
            } else if (tiles[actors[actorIndex].row][column+columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].slot = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].frame = 1;
                actors[actorIndex].delay = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            }
        } else if(actors[actorIndex].subState == 2) {
          // One award per call, checking both tiles together in the order 26, 27, 28, 29. With 29
          // on the current row and 26 below, only 10 is paid.
          if((tiles[actors[actorIndex].row][column + columnCounts[0]] >= 26 && tiles[actors[actorIndex].row][column + columnCounts[0]] <= 29) || (tiles[actors[actorIndex].row + 1][column + columnCounts[0]] >= 26 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] <= 29)) {
                //getting coins here
              if(tiles[actors[actorIndex].row][column + columnCounts[0]] != 26 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 26) {
                  if(tiles[actors[actorIndex].row][column + columnCounts[0]] != 27 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 27) {
                      if(tiles[actors[actorIndex].row][column + columnCounts[0]] != 28 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 28) {
                          if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 29 || tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 29) {
                              coinPoints += 100;
                          }
                      } else {
                          coinPoints += 50;
                      }
                  } else {
                      coinPoints += 30;
                  }
              } else {
                  coinPoints += 10;
              }

              // When both tiles are coins only the lower one is cleared, so the current one can
              // still pay on a later call.
              if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] >= 26 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] <= 29) {
                    tiles[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                } else {
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                }
            } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 21 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].slot = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 12;
                actors[actorIndex].frame = 1;
                actors[actorIndex].delay = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                Sprite first = actors[0];
                Sprite second = actors[1];
                actors[2].health = 100;
                second.health = 100;
                first.health = 100;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                int rank = 3;

              for( ; rank > 0; --rank) {
                    int source = this.indexOfState(rank);
                    if(source < 0) {
                        source = 0;
                    }

                    this.bagA[3 - rank] = actors[source].posX;
                    this.bagB[3 - rank] = actors[source].row;
                    this.bagC[3 - rank] = actors[source].timer;
                    this.priceA[3 - rank] = actors[source].frame;
                    this.priceB[3 - rank] = actors[source].state;
                    this.priceC[3 - rank] = actors[source].subState;
                }

                actors[0].depth = 15 * 3;
                actors[1].depth = 25;
                actors[2].depth = 5;

                for(int k = 0; k < 3; ++k) {
                    actors[k].slot = 3 - k;
                    actors[k].posX = this.bagA[k];
                    actors[k].row = this.bagB[k];
                    actors[k].timer = this.bagC[k];
                    actors[k].frame = this.priceA[k];
                    actors[k].state = this.priceB[k];
                    actors[k].subState = this.priceC[k];
                }

                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 8) {
                this.coins = 0;
                this.choice = 0;
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.canMove = false;
                this.scene = 36;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                this.bonusCount = 0;
                this.choice = 1;
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.canMove = false;
                this.scene = 36;
            } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                tiles[actors[actorIndex].row][column + columnCounts[0]] = 7;
                this.canMove = true;
                this.fadeFrames = 30;
                this.setSpriteText(actorIndex, 1);
            } else if (tiles[actors[actorIndex].row][column+columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].slot = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].frame = 1;
                actors[actorIndex].delay = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            }
        } else if(actors[actorIndex].subState == 3) {
          if(tiles[actors[actorIndex].row][column + columnCounts[0]] >= 26 && tiles[actors[actorIndex].row][column + columnCounts[0]] <= 29) {
                //getting coins here
              if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 26) {
                    coinPoints += 10;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
            }

            // Landing test: when the tile below is in the set 0, 10, 11, 12, 13, the actor returns
            // to state 0 with timer 0.
            if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 0 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 10 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 11 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 12 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] != 13) {
              if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                    // Here used health pickups become 7, not 162.
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    actors[actorIndex].health += 100;
                    this.setSpriteText(actorIndex, 2);
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    actors[actorIndex].health += 60;
                    this.setSpriteText(actorIndex, 2);
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    actors[actorIndex].health += 30;
                    this.setSpriteText(actorIndex, 2);
                }
                //getting coins here
              else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 21) {
                    // Tile 21 below turns into 37 so it scores once: 30 points, one bonus,
                    // flashTimer 6, and a switch to state 2, subState 1 with timer 9. Health
                    // pickups on the current row are tested first and take precedence.
                    tiles[actors[actorIndex].row + 1][column + columnCounts[0]] = 37;
                    actors[actorIndex].state = 2;
                    actors[actorIndex].timer = 9;
                    actors[actorIndex].subState = 1;
                    coinPoints += 30;
                    ++gainedBonuses;
                    this.flashTimer = 6;
                } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 22) {
                    //do nothing
                }
              else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                    // Reached only when the tile below is neither 21 nor 22. A 22 below matches an
                    // empty branch that also skips this test and the later ones for that call.
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                    Sprite first = actors[0];
                    Sprite second = actors[1];
                    actors[2].health = 100;
                    second.health = 100;
                    first.health = 100;
                    this.setSpriteText(actorIndex, 2);
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 162;
                    int rank = 3;

                    for( ; rank > 0; --rank) {
                        int source = this.indexOfState(rank);
                        if(source < 0) {
                            source = 0;
                        }

                        this.bagA[3 - rank] = actors[source].posX;
                        this.bagB[3 - rank] = actors[source].row;
                        this.bagC[3 - rank] = actors[source].timer;
                        this.priceA[3 - rank] = actors[source].frame;
                        this.priceB[3 - rank] = actors[source].state;
                        this.priceC[3 - rank] = actors[source].subState;
                    }

                    actors[0].depth = 15 * 3;
                    actors[1].depth = 25;
                    actors[2].depth = 5;

                    for(int k = 0; k < 3; ++k) {
                        actors[k].slot = 3 - k;
                        actors[k].posX = this.bagA[k];
                        actors[k].row = this.bagB[k];
                        actors[k].timer = this.bagC[k];
                        actors[k].frame = this.priceA[k];
                        actors[k].state = this.priceB[k];
                        actors[k].subState = this.priceC[k];
                    }

                    this.setSpriteText(actorIndex, 2);
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 8) {
                    this.coins = 0;
                    this.choice = 0;
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
                    this.canMove = false;
                    this.scene = 36;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                    this.bonusCount = 0;
                    this.choice = 1;
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 177;
                    this.canMove = false;
                    this.scene = 36;
                } else if(tiles[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                    tiles[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    this.canMove = true;
                    this.fadeFrames = 30;
                    this.setSpriteText(actorIndex, 1);
                } else if (tiles[actors[actorIndex].row][column+columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                    actors[actorIndex].slot = 0;
                    actors[actorIndex].state = 4;
                    actors[actorIndex].timer = 14;
                    actors[actorIndex].frame = 1;
                    actors[actorIndex].delay = 0;
                    actors[actorIndex].health -= 15;
                    this.setSpriteText(actorIndex, 1);
                }
            } else {
                actors[actorIndex].state = 0;
                actors[actorIndex].timer = 0;
            }
        } else if(actors[actorIndex].subState == 4) {
          // subState 4 looks only at the tile below, and only for coins and health pickups.
          if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] >= 26 && tiles[actors[actorIndex].row + 1][column + columnCounts[0]] <= 29) {
                //getting coins here
              if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 26) {
                    coinPoints += 10;
                } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                tiles[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
            } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 17) {
                tiles[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 18) {
                tiles[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(tiles[actors[actorIndex].row + 1][column + columnCounts[0]] == 19) {
                tiles[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            }
        }

        // scene is read after the handling above. Coin points and bonuses always reach stats, but
        // reach coins and bonusCount only in scene 35.
        this.stats[1] += coinPoints;
        this.stats[2] += gainedBonuses;
        if(this.scene == 35) {
            this.coins += coinPoints;
            this.bonusCount += gainedBonuses;
        }

        // Only actorIndex's health is clamped to 0..100. For example, 95 plus 30 from tile 19 ends
        // at 100, and 5 minus 15 ends at 0.
        if(actors[actorIndex].health < 0) {
            actors[actorIndex].health = 0;
        } else if(actors[actorIndex].health > 100) {
            actors[actorIndex].health = 100;
        }

        return;
      } catch (Exception e) {
        System.out.println(actorIndex);
        System.out.println(actors[actorIndex].row);
        System.out.println(columnCounts[0]);
        System.out.println(tiles.length);
        System.out.println(tiles[actors[actorIndex].row].length);
        e.printStackTrace();
      }
    }
}
