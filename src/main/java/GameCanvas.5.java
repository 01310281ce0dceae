import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public long startTime2;

	public long elapsedTime;
	public static int keyNum1 = 49;
	public static int keyNum2 = 50;
	public static int keyNum3 = 51;
	public static int keySoft = -7;
	public boolean flag = false;
	public int mode = 0;
	public int coins2;
	public int busy2;
	public int[] stats = new int[10];
	public boolean blinkPhase;
	//雪碧图的坐标偏移量(0-1-2)
	public int bobOffset;
	public int groundOffset;

	public Graphics backGraphics;

	public Image backBuffer;
	//地形图块
	public Image tileImage;
	public Image actorSheet;
	public Image[] cloudImages2 = new Image[6];
	//远景背景
	public Image backImage;
	public Image effectImage;
	public int bgScrollOffset;
	public Image button;
	public int gameState;
	//菜单游标
	public int cursor2;
	public int eventTimer;
	public Image bagImage;
	public int bagCount;
	public Image bubbleImage;

	public final void updateFighters() {
		if (busy2 != 0)
			return;
		if (mode == 30 || mode == 55) {
			for (int i = 0; i < 3; i++) {
				int idx;
				if (actors[i].state != 4) {
					// An actor moves up only when no actor holds or is pending the next level, so
					// two actors never share a level. Levels stop at 3.
					if (actors[i].level < 3
							&& (idx = indexOfState(actors[i].level + 1)) == -1) {
						actors[i].level++;
					}
					// Each level has a resting x: 1 is 5, 2 is 25, 3 is 45. The actor steps 5 px a
					// tick toward it, so going from 5 to 25 takes four ticks.
					if (actors[i].level == 3) {
						if (actors[i].x < 45)
							actors[i].x += 5;
					} else if (actors[i].level == 2) {
						if (actors[i].x < 25)
							actors[i].x += 5;
					} else if (actors[i].level == 1) {
						if (actors[i].x < 5)
							actors[i].x += 5;
					}
				}
				// The countdown is clamped at 0 so the flag still clears when hitTimer was already
				// 0.
				if (actors[i].flashing) {
					if (--actors[i].hitTimer < 0) {
						actors[i].hitTimer = 0;
					}
					if (actors[i].hitTimer == 0) {
						actors[i].flashing = false;
					}
				}
			}
		}
		for (int i = 0; i < 3; i++)
			//update state,timer,x,y
			if (actors[i].timer > 0) {
				actors[i].timer--;
				if (actors[i].timer == 0) {
					if (actors[i].state == 1) {
						if (actors[i].phase == 4) {
							actors[i].y += 20;
							actors[i].phase = 0;
							actors[i].row++;
							actors[i].state = 0;
						} else {
							actors[i].state = 0;
							actors[i].phase = 0;
						}
					} else if (actors[i].state == 2) {
						actors[i].state = 0;
						actors[i].phase = 0;
						actors[i].row++;
						actors[i].y += 20;
					} else if (actors[i].state == 3) {
						// State 3 snaps the actor onto the ground row only outside modes 30 and
						// 55. With 7 rows the ground sits one row, 20 px, higher.
						if (mode != 30 && mode != 55) {
							if (rowCount == 7) {
								actors[i].y = (baseY - 20 - groundOffset + 3);
								actors[i].row = rowCount - 2;
							} else {
								actors[i].y = (baseY - groundOffset + 3);
								actors[i].row = rowCount - 1;
							}
							actors[i].state = 0;
						} else
							actors[i].state = 0;
					} else if (actors[i].state == 4) {
						// State 4 ends by moving to state 5 for 8 ticks, standing on the ground at
						// the pendingLevel x and committing that level. Clearing pendingLevel
						// stops indexOfState from matching it.
						actors[i].state = 5;
						actors[i].timer = 8;
						if (rowCount == 7) {
							actors[i].y = (baseY - 20 - groundOffset + 3);
							actors[i].row = rowCount - 2;
						} else {
							actors[i].y = (baseY - groundOffset + 3);
							actors[i].row = rowCount - 1;
						}
						if (actors[i].pendingLevel == 1) {
							actors[i].x = 5;
						} else if (actors[i].pendingLevel == 2) {
							actors[i].x = 25;
						} else if (actors[i].pendingLevel == 3) {
							actors[i].x = 45;
						}
						actors[i].level = actors[i].pendingLevel;
						actors[i].pendingLevel = 0;
					} else if (actors[i].state != 5) {
						actors[i].state = 0;
						actors[i].phase = 0;
					}
				} else if (actors[i].state == 1) {
					// In state 1, phase 1 rises 20 px a tick and at timer 6 rises only 10 px and
					// moves to phase 2. Phase 2 waits until timer 4, then drops 10 px, and phase 3
					// falls 20 px a tick. Each step changes row together with y.
					if (actors[i].phase == 1) {
						if (actors[i].timer == 6) {
							actors[i].phase = 2;
							actors[i].y -= 10;
						} else {
							if (actors[i].timer == 7)
								setSpriteText(i, 0);
							actors[i].y -= 20;
						}
						actors[i].row--;
					} else if (actors[i].phase == 2) {
						if (actors[i].timer == 4) {
							actors[i].phase = 3;
							actors[i].y += 10;
							actors[i].row++;
						}
					} else if (actors[i].phase == 3) {
						actors[i].y += 20;
						actors[i].row++;
					} else if (actors[i].phase == 4) {
						// Phase 4 lifts the actor 10 px at timer 5 and lowers it again at timer 1,
						// a net zero. The extra row is added only when the timer expires.
						if (actors[i].timer == 5) {
							actors[i].y -= 10;
							actors[i].row--;
						} else if (actors[i].timer == 1) {
							actors[i].y += 10;
							actors[i].row++;
						}
					}
				} else if (actors[i].state == 2) {
					// State 2 follows the same arc with its apex at timer 7 and its descent at
					// timer 5. Here the 10 px steps leave row unchanged.
					if (actors[i].phase == 1) {
						if (actors[i].timer == 7) {
							actors[i].phase = 2;
							actors[i].y -= 10;
						} else {
							actors[i].y -= 20;
							actors[i].row--;
						}
					} else if (actors[i].phase == 2) {
						if (actors[i].timer == 5) {
							actors[i].phase = 3;
							actors[i].y += 10;
						}
					} else if (actors[i].phase == 3) {
						actors[i].y += 20;
						actors[i].row++;
					}
				} else if (actors[i].state == 4) {
					actors[i].x -= 5;
				} else if (actors[i].state == 5) {
					if (rowCount == 7) {
						actors[i].y = (baseY - 20 - groundOffset + 3);
						actors[i].row = rowCount - 2;
					} else {
						actors[i].y = (baseY - groundOffset + 3);
						actors[i].row = rowCount - 1;
					}
				}
			}

	}

	public int centerX;
	public int centerY;
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();
	public GameData data;
	//存放坐标和持续事件
	public Actor[] actors = new Actor[3];
	public Image cursorImage2;
	public int[] columnCounts = new int[4];
	//行数
	public int rowCount;
	public int baseY;
	//存储当前地形图块的行
	public int[][] layerBuffers = new int[8][640];
	public int cursor;
	//闪烁帧
	public int frameCounter;
	public Runtime runtime;
	private String[] currentText;

	/**
	 * Drawing advances the actors one tick first, so every paint is also a game step. Anchor 20 is
	 * TOP|LEFT, and 17 is TOP|HCENTER.
	 */
	private final void drawStuff(Graphics graphics) {
		updateFighters();
		int x = 0, y = 0;
		graphics.drawImage(backBuffer, x, y, 20);

		// Clouds are skipped for stats[0] 7-12, where drawBackground blacks out the buffer.
		if (stats[0] < 7 || stats[0] > 12)
			drawClouds(graphics);
		drawTiles(graphics);
		for (int q = 0; q < 3; q++) {
			drawTileFrame(graphics, actorSheet, q, q, actors[q].x, actors[q].y);
		}
		// At most one of bubble, bag or player HUD is drawn per frame, in that priority.
		if (stats[0] == 34 && columnCounts[0] < 5) {
			drawStrip(graphics, bubbleImage, frameCounter % 2, actors[0].x + 20,
					actors[0].y + 23 - bubbleImage.getHeight(), 2);
		} else if (stats[0] == 37 && columnCounts[0] < 10) {
			drawStrip(graphics, bagImage, frameCounter % 2, actors[0].x + 20,
					actors[0].y + 23 - bagImage.getHeight(), bagCount);
		} else if (stats[0] % 6 == 0 && stats[3] == 1) {
			paintPlayerHud(graphics);
		}
		drawHud(graphics);

		// The blackout is drawn after the HUD so it covers it. The cursors bob 1 px, two frames in
		// every four.
		if (stats[0] == 25 && eventTimer < 5 && columnCounts[0] < 5) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			for (int i = 0; i < 3; i++) {
				graphics.drawImage(cursorImage2, actors[i].x, actors[i].y
						+ (frameCounter % 4 < 2 ? 0 : 1), 20);
			}
		}
		DialogBox.drawDialog(graphics);
		drawClippedImage(graphics, button, 0, 8, 19, 8, screenWidth - 33,
				screenHeight - 9);
		// The second button shows one frame in three, which makes it blink.
		if ((frameCounter % 3 == 1)) {
			drawClippedImage(graphics, button, 29, 8, 10, 9, screenWidth - 12,
					screenHeight - 10);
		}
	}

	/**
	 * This is the same scene as drawStuff but without advancing actors or drawing overlays.
	 */
	public final void drawWorld(Graphics graphics) {
		graphics.drawImage(backBuffer, 0, 0, 20);
		if (stats[0] < 7 || stats[0] > 12)
			drawClouds(graphics);
		drawTiles(graphics);
		for (int q = 0; q < 3; q++) {
			drawTileFrame(graphics, actorSheet, q, q, actors[q].x, actors[q].y);
		}
		drawHud(graphics);
	}

	public final void drawMenu2(Graphics graphics) {
		int baseX = 0;
		int baseY1;
		if (rowCount == 7) {
			baseY1 = baseY - 60;
		} else {
			baseY1 = baseY - 40;
		}
		resetClip(graphics);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(backBuffer, 0, 0, 20);
		drawClouds(graphics);
		baseY1 -= 57;
		int baseY2 = baseY;
		for (int m = rowCount; m >= 6; m--) {
			for (int n = 0; n < columnCounts[2]; n++) {
				if (rowCount == 7) {
					if (m == 7) {
						// In the 7-row layout the top row uses tile 3 at columns 2 and 3 of every
						// 5, such as 2, 3, 7 and 8, and tile 1 elsewhere.
						if (n % 5 == 2 || n % 5 == 3) {
							drawTile(graphics, tileImage, 3, baseX, baseY2);
						} else {
							drawTile(graphics, tileImage, 1, baseX, baseY2);
						}
					} else {
						drawTile(graphics, tileImage, 0, baseX, baseY2);
					}
				} else if (rowCount == 6) {
					drawTile(graphics, tileImage, 0, baseX, baseY2);
				}
				baseX += 20;
			}
			baseX = 0;
			baseY2 -= 20;
		}
		// Actors walk in 5 px a frame with the bobbing frame until actor 0 passes centerX + 10.
		if (actors[0].x < centerX + 10) {
			for (int q = 0; q < 3; q++) {
				drawTileFrame(graphics, actorSheet, q, bobOffset, actors[q].x,
						actors[q].y);
				actors[q].x += 5;
			}
		} else {
			// eventTimer picks the actor drawn: 0 or 9 shows all three, 1-3 shows actor 0, 4-6
			// shows actor 1, anything else shows actor 2.
			if (eventTimer == 0 || eventTimer == 9) {
				for (int q = 0; q < 3; q++) {
					drawTileFrame(graphics, actorSheet, q, q, actors[q].x,
							actors[q].y);
				}
			} else if (eventTimer > 0 && eventTimer < 4) {
				drawTileFrame(graphics, actorSheet, 0, 0, actors[0].x, actors[0].y);
			} else if (eventTimer > 3 && eventTimer < 7) {
				drawTileFrame(graphics, actorSheet, 1, 1, actors[1].x, actors[1].y);
			} else {
				drawTileFrame(graphics, actorSheet, 2, 2, actors[2].x, actors[2].y);
			}
			if (eventTimer == 0) {
				drawBox(graphics, centerX - 60, baseY1, 120, 57);
				graphics.setColor(0);
				if (eventTimer * 3 < currentText.length)
					graphics.drawString(currentText[eventTimer * 3],
							centerX, baseY1 + 4, 17);
				if (eventTimer * 3 < currentText.length + 1)
					graphics.drawString(currentText[eventTimer * 3 + 1],
							centerX, baseY1 + 4 + 15, 17);
				if (eventTimer * 3 < currentText.length + 2)
					graphics.drawString(currentText[eventTimer * 3 + 2],
							centerX, baseY1 + 4 + 30, 17);
				drawClippedImage(graphics, button, 0, 8, 19, 8,
						screenWidth - 33, screenHeight - 9);
				if ((frameCounter % 3 == 1)) {
					drawClippedImage(graphics, button, 29, 8, 10, 9,
							screenWidth - 12, screenHeight - 10);
				}
				// The scroll starts at y 40. Line j is drawn at coins2 + 15*j, and coins2 drops 2
				// a frame. Line 37 starts at 595 and passes above 40 after 278 frames, which
				// switches gameState to 1.
				coins2 = 40;
			} else if (gameState == 0) {
				// scrolling text lines, moving up by 2 pixels per frame
				fillColorRect(graphics, 0, 0, 0, 0, 0, screenWidth, centerY - 4);
				for (int j = 0; j < 38; j++) {
					graphics.setColor(0xFFFFFF);
					if (coins2 + j * 15 > 0
							&& coins2 + j * 15 < centerY - 16) {
						// Text lines from index 3 scroll; the first three fill the dialog box. The
						// last visible line decides which actor is shown.
						graphics.drawString(currentText[j + 3], centerX, coins2
								+ j * 15, 17);
						if (j > 0 && j < 9)
							eventTimer = 2;
						else if (j > 8 && j < 17)
							eventTimer = 6;
						else if (j > 16 && j < 24)
							eventTimer = 8;
						else
							eventTimer = 9;
					}
					if ((j == 37) && (coins2 + j * 15 < 40))
						gameState = 1;
				}
				coins2 -= 2;
			} else if (gameState == 1) {
				drawBox(graphics, centerX - 50, centerY - 44, 100, 56);
				fillColorRect(graphics, 201, 141, 26, centerX - 45 + 4, centerY
						- 37 + cursor2 * 20, 84, 18);
				graphics.setColor(0);
				graphics.drawString("退出游戏", centerX, centerY - 39 + 4, 17);
				graphics.drawString("主菜单", centerX, centerY - 39 + 4 + 20, 17);
			} else if (gameState == 2) {
				drawPanelAtFocus(graphics);
				graphics.setColor(0);
				graphics.drawString("是否退出游戏?", centerX, centerY - 55 + 10, 17);
				graphics.drawString("1.确定 2.取消", centerX, centerY - 55 + 10
						+ 30, 17);
				if (cursor > 0) {
					drawClippedImage(graphics, button, 0, 0, 45, 7, centerX - 22,
							centerY + 40);
				}
			}
		}
		// bob the sprite frame back and forth between 0 and 2
		if (!blinkPhase) {
			if (bobOffset < 2) {
				bobOffset++;
				return;
			} else if (bobOffset == 2) {
				blinkPhase = true;
				return;
			}
		} else if (blinkPhase) {
			if (bobOffset > 0) {
				bobOffset--;
				return;
			} else if (bobOffset == 0) {
				blinkPhase = false;
			}
		}
	}

//大对话框
	public final void drawDialog(Graphics graphics) {
		int baseY1;
		if (rowCount == 7) {
			baseY1 = baseY - 60;
		} else {
			baseY1 = baseY - 40;
		}
		baseY1 -= 57;
		paintWorld(graphics);
		drawBox(graphics, centerX - 60, baseY1, 120, 57);
		drawClippedImage(graphics, button, 0, 8, 19, 8, screenWidth - 33,
				screenHeight - 9);
		if ((frameCounter % 3 == 1)) {
			drawClippedImage(graphics, button, 29, 8, 10, 9, screenWidth - 12,
					screenHeight - 10);
		}
		graphics.setColor(0);
		if (stats[0] == 6) {
			graphics.drawString("何必呢,何必呢！", centerX, baseY1 + 4, 17);
			graphics.drawString("何必非得逼我出", centerX, baseY1 + 4 + 15, 17);
			graphics.drawString("手呢？！", centerX, baseY1 + 4 + 30, 17);
		} else if (stats[0] == 12) {
			graphics.drawString("何必呢,何必呢！", centerX, baseY1 + 4, 17);
			graphics.drawString("何必非得逼我出", centerX, baseY1 + 4 + 15, 17);
			graphics.drawString("手呢？！", centerX, baseY1 + 4 + 30, 17);
		} else if (stats[0] == 18) {
			graphics.drawString("何必呢,何必呢！", centerX, baseY1 + 4, 17);
			graphics.drawString("何必非得逼我出", centerX, baseY1 + 4 + 15, 17);
			graphics.drawString("手呢？！", centerX, baseY1 + 4 + 30, 17);
		} else if (stats[0] == 24) {
			graphics.drawString("何必呢,何必呢！", centerX, baseY1 + 4, 17);
			graphics.drawString("何必非得逼我出", centerX, baseY1 + 4 + 15, 17);
			graphics.drawString("手呢？！", centerX, baseY1 + 4 + 30, 17);
		} else if (stats[0] == 30) {
			graphics.drawString("何必呢,何必呢！", centerX, baseY1 + 4, 17);
			graphics.drawString("何必非得逼我出", centerX, baseY1 + 4 + 15, 17);
			graphics.drawString("手呢？！", centerX, baseY1 + 4 + 30, 17);
		} else if (stats[0] == 36) {
			graphics.drawString("何必呢,何必呢！", centerX, baseY1 + 4, 17);
			graphics.drawString("何必非得逼我出", centerX, baseY1 + 4 + 15, 17);
			graphics.drawString("手呢？！", centerX, baseY1 + 4 + 30, 17);
		} else if (stats[0] == 12) {
			graphics.drawString("何必呢,何必呢！", centerX, baseY1 + 4, 17);
			graphics.drawString("何必非得逼我出", centerX, baseY1 + 4 + 15, 17);
			graphics.drawString("手呢？！", centerX, baseY1 + 4 + 30, 17);
		}
	}

	//按等级查找人物的索引
	public final int indexOfState(int state) {
		for (int i = 0; i < 3; i++) {
			if (actors[i].level == state)
				return i;
		}
		for (int i = 0; i < 3; i++) {
			if (actors[i].pendingLevel == state)
				return i;
		}
		return -1;
	}

	//背景图像和backGraphics
	public final void createBackBuffer() {
		// The old references are dropped and gc is requested before allocating, so the previous
		// full-screen image can be reclaimed first. This must run before drawBackground, which
		// draws into backGraphics.
		backBuffer = null;
		backGraphics = null;
		System.gc();
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
	}

	public final void drawBackground() {
		int backWidth = backImage.getWidth();
		int baseY1;
		if (rowCount == 7) {
			baseY1 = baseY - 20;
		} else {
			baseY1 = baseY;
		}
		// Sky and ground leave a 74 px band at centerY ± 37, which is filled with the effect strip
		// every 20 px.
		if (stats[0] >= 13 && stats[0] <= 18) {
			backGraphics.setColor(0xBD84FC);
			backGraphics.fillRect(0, 0, screenWidth, centerY - 37);
			backGraphics.setColor(0x6301D1);
			backGraphics.fillRect(0, centerY + 37, screenWidth, screenHeight
					- (centerY + 37));

		} else {
			backGraphics.setColor(0xAAFF);
			backGraphics.fillRect(0, 0, screenWidth, centerY - 37);
			backGraphics.setColor(0x53D1);
			backGraphics.fillRect(0, centerY + 37, screenWidth, screenHeight
					- (centerY + 37));
		}
		for (int i = 0; i * 20 < screenWidth; i++) {
			drawStrip(backGraphics, effectImage, bgScrollOffset, i * 20,
					centerY - 37, 2);
		}
		if (stats[0] >= 1 && stats[0] <= 6) {
			backGraphics.drawImage(cloudImages2[2], screenWidth - 35
					- 50, baseY1 - 11, 20);
			backGraphics.drawImage(cloudImages2[2], 41, baseY1 - 11, 20);
			backGraphics.drawImage(cloudImages2[0], screenWidth - 35,
					baseY1 - 13, 20);
			backGraphics.drawImage(cloudImages2[1], 0, baseY1 - 14, 20);
			backGraphics.drawImage(backImage, centerX - 45, baseY1 - 23, 20);
		} else if (stats[0] >= 7 && stats[0] <= 12) {
			backGraphics.setColor(0);
			backGraphics.fillRect(0, 0, screenWidth, screenHeight);
			// Images repeat until the width is covered, so the last one may overrun the right
			// edge.
			for (int i = 0; i * backWidth < screenWidth; i++) {
				backGraphics.drawImage(backImage, i * backWidth, baseY1
						- backImage.getHeight() + 5, 20);
			}
		} else if (stats[0] >= 13 && stats[0] <= 18) {
			for (int i = 0; i * backWidth < screenWidth; i++) {
				backGraphics.drawImage(backImage, i * backWidth, baseY1
						- backImage.getHeight() + 5, 20);
			}
		} else if (stats[0] >= 19 && stats[0] <= 24) {
			for (int i = 0; i * backWidth < screenWidth; i++) {
				backGraphics.drawImage(backImage, i * backWidth, baseY1
						- backImage.getHeight() + 5, 20);
			}
		} else if (stats[0] >= 25 && stats[0] <= 30) {
			for (int i = 0; i * backWidth < screenWidth; i++) {
				backGraphics.drawImage(backImage, i * backWidth, baseY1
						- backImage.getHeight() + 5, 20);
			}
		} else if (stats[0] >= 31) {
			for (int i = 0; i * backWidth < screenWidth; i++) {
				backGraphics.drawImage(backImage, i * backWidth, baseY1
						- backImage.getHeight() + 5, 20);
			}
		}
	}

	/**
	 * Only the first 20 columns are set: rows 0-5 get 7, row 6 gets 0 and row 7 gets 1. Later
	 * columns keep their old values.
	 */
	public final void initTiles() {
		columnCounts[0] = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 20; j++) {
				if (i == 6) {
					layerBuffers[i][j] = 0;
				} else if (i == 7) {
					layerBuffers[i][j] = 1;
				} else {
					layerBuffers[i][j] = 7;
				}
			}
		}
	}
}
