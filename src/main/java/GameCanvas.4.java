import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame per call and advances animation state as it draws (tile codes, clouds, timers,
 * scroll), so each frame must be drawn exactly once.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public Fighter[] fighters = new Fighter[3];
	public App app;
	public Runtime runtime;
	public long startTime2;
	public long elapsedTime;
	public static int KEY_1 = '1', KEY_2 = '2', KEY_3 = '3', KEY_8 = '8';
	public static int KEY_DOWN = -2, KEY_LEFT = -3;
	public static int KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7;
	public boolean isPause = false;
	public boolean isPlay;
	public int seq = 0;
	public int frameDelay = 100;
	/**
	 * Read once at construction, so later changes to the canvas size are not picked up.
	 */
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();
	public int hudX;
	public int viewHeight;
	public int centerX;
	public int baseY;
	public int topRow;
	public int frameCount;
	public int[] type = new int[4];
	public int coins;
	public int defeated;
	public int scrollX = 0;
	public int[][] tiles;
	public int mode;
	public int eventStep;
	public int[] cloudX = new int[3];
	public int[] cloudLimit = new int[3];
	public int messagePage;
	public int menuState;
	public int counterTimer;
	public int counterTotal;
	public int[] gameData = new int[10];
	public boolean showCounter;
	public boolean blackout;
	public boolean bounceBack;
	public boolean eventSeen;
	public int bounceFrame;
	public int blackoutTimer;
	public Image backgroundImage;
	public Image tileImage;
	public Image[] propImages = new Image[2];
	public Image fighterImage;
	public Image[] misc = new Image[6];
	public Image progressBarImage;
	public Image progressMarkerImage;
	public Image hintImage;
	public Image digitImage;
	public Image scorePanelImage;
	public Image speechImage;
	public Image portraitImage;
	public Image boatImage;
	public Image coinImage;
	public Image pennyRedImage;
	public Image pennyImage;
	public Image coinImage2;
	public Image bagImage;
	public int bagFrames;
	public Image bottleImage;
	public int bottleFrames;
	public Image flyerImage;
	public int flyerFrames;
	public Image badgeImage;
	public int badgeFrames;
	public Image bossExtraImage;
	public int bossExtraFrames;
	public Image bubbleImage;
	public Image markerImage;
	public byte status;
	
	public final void drawFrame(Graphics g)
	{
		int boxY;
		// The box sits higher when the grid shows eight rows (topRow 7). Line 107 then subtracts
		// the 57-pixel box height, e.g. baseY 200 gives a box top of 83.
		if(topRow == 7) boxY = baseY - 60; 
		else            boxY = baseY - 40;
		
		resetClip(g);
		g.setColor(0x0000D8FF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		// Anchor 20 is Graphics.TOP | Graphics.LEFT; the 17 used for text is TOP | HCENTER.
		g.drawImage(backgroundImage, 0, 0, 20);
		if(gameData[0] < 7 || gameData[0] > 12) drawClouds(g);
		
		drawTiles(g);
		
		// Black is filled after the tiles but before actors and HUD, so those stay visible. A
		// timer of N gives N + 1 black frames before blackout clears.
		if(blackout) {
			resetClip(g);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if(--blackoutTimer < 0) blackout = false;
		}
		
		// In modes 2 and 3 the actors are drawn before the menu check, so an open menu shows them
		// frozen behind it.
		if(mode == 2 || mode == 3) {
			drawActors(g);
		} else for(int i = 0; i < 3; i++) {
			drawTileFrame(g, fighterImage, i, i, fighters[i].x, fighters[i].y);
		}
		drawHud(g);
		
		boxY -= 57;
		if(mode != 2 && mode != 3) { /** Message box with the soft key hint */
			drawBox(g, centerX - 60, boxY, 120, 57);
			drawClippedImage(g, hintImage, 0, 8, 19, 8, screenWidth - 33, screenHeight - 9);
			if(frameCount % 3 == 1) drawClippedImage(g, hintImage, 29, 8, 10, 9, screenWidth - 12, screenHeight - 10);
		}
		g.setColor(0);
		if(mode == 0) {
			if(messagePage == 0) g.drawString("黄金箱子活动", centerX, boxY + 4 + 15, 17);
			else if(messagePage == 1) {
				g.drawString("掉进水之前", centerX, boxY + 4, 17);
				g.drawString("可以吃掉", centerX, boxY + 4 + 15, 17);
				g.drawString("铜钱~", centerX, boxY + 4 + 30, 17);
			}
		} else if(mode == 1) {
			if(messagePage == 0) g.drawString("无敌箱子活动", centerX, boxY + 4 + 15, 17);
			else if(messagePage == 1) {
				g.drawString("掉进水之前", centerX, boxY + 4, 17);
				g.drawString("可以抓住", centerX, boxY + 4 + 15, 17);
				g.drawString("敌人~~", centerX, boxY + 4 + 30, 17);
			}
		} else if(mode == 2 || mode == 3) {
			if(menuState > 0) {
				drawMenu(g);
				return;
			}
			// One 20-pixel column scrolls in four 5-pixel steps. The equality test at -20 relies
			// on scrollX starting at 0 and moving only in steps of 5.
			scrollX -= 5;
			if(scrollX == -20) {
				// Afterwards the last column drawn, type[0] + type[2] - 1, is at most 238.
				// Otherwise scrolling stops and the result screen (4 for mode 2, 5 for mode 3)
				// takes over.
				if(type[0] + type[2] + 1 < 240) { /** Scroll one more column into view */
					scrollX = 0;
					type[0]++;
					return;
				}
				resetSprites();
				if(mode == 2)      mode = 4;
				else if(mode == 3) mode = 5;
				return;
			}
		} else if(mode == 4) {
			g.drawString("[得到的金币]", centerX, boxY + 4, 17);
			g.drawString(new StringBuffer(String.valueOf(coins)).toString(), centerX, boxY + 4 + 25, 17);
		} else if(mode == 5) {
			g.drawString("[击败敌人]", centerX, boxY + 4, 17);
			g.drawString(new StringBuffer(String.valueOf(defeated)).toString(), centerX, boxY + 4 + 25, 17);
		}
	}
		
	private final void drawHud(Graphics g)
	{
		int trackWidth = 400;
		// Marker offset is type[0] * 38 / trackWidth. For example, column 200 of 400 puts it 19
		// pixels into the 38-pixel bar.
		if(seq == 35) trackWidth = 240;
		int ref = 0, spriteIdx;
		for(ref = 0; ref < 3; ref++) { /** Portrait and health bar of each fighter present */
			spriteIdx = indexOfState(ref + 1);
			if(spriteIdx != -1) {
				drawStrip(g, portraitImage, spriteIdx, hudX + 1 + ref * 26, 1, 3);
				// Health maps to a bar up to 11 pixels wide, truncated: 100 gives 11 and 50 gives
				// 5.
				fillColorRect(g, 240, 0, 0, hudX + 1 + ref * 26 + 12, 4, fighters[spriteIdx].health * 11 / 100, 4);
			}
		}
		// After the loop ref is 3, so the bar always starts to the right of all three portrait
		// slots, whichever are present.
		g.drawImage(progressBarImage, hudX + 1 + ref * 26, 5, 20);
		g.drawImage(progressMarkerImage, hudX + 1 + ref * 26 - 3 + type[0] * 38 / trackWidth, 1, 20);
		// The score panel and counter are not drawn during seq 32 and 33.
		if(seq == 32 || seq == 33) return;
		g.drawImage(scorePanelImage, screenWidth - 61, screenHeight - 14, 20);
		drawNumber(g, gameData[1], screenWidth - 3, screenHeight - 12, digitImage, digitCount(gameData[1]), false, 8, 9, 0);
		if(showCounter && counterTimer > 0 && gameData[3] == 0) { /** "collected / total" counter, shown for a while */
			// Drawn twice, one pixel apart, to thicken the separator.
			g.drawString(" / ", centerX, 13, 17);
			g.drawString(" / ", centerX + 1, 13, 17);
			drawNumber(g, gameData[2], centerX - 2, 14, digitImage, digitCount(gameData[2]), false, 8, 9, 0);
			drawNumber(g, counterTotal, centerX + 2, 14, digitImage, digitCount(counterTotal), true, 8, 9, 0);
			// Counts down only while the counter is shown.
			counterTimer--;
		}
	}
	
	private final void drawTiles(Graphics g)
	{
		int ref, i, j, k, spriteIdx, delta = baseY;
		// Columns are 20 pixels wide and start at scrollX, 0 to -15, for smooth scrolling.
		j = 0 + scrollX;
		// Row topRow is drawn at baseY and each lower index 20 pixels higher, so row 0 is on top.
		for(k = topRow; k >= 0; k--) {
			for(ref = 0; ref < type[2]; ref++) { /** Render the visible columns of the tile grid */
				i = type[0] + ref;
				if(tiles[k][i] == 7) { /** 7 marks an empty cell */
				} else if(tiles[k][i] == 0) {
					drawTile(g, tileImage, 0, j, delta);
				} else if(tiles[k][i] == 1) {
					drawTile(g, tileImage, 1, j, delta);
				} else if(tiles[k][i] == 2) {
					drawTile(g, tileImage, 2, j, delta);
				} else if(tiles[k][i] == 3) {
					drawTile(g, tileImage, 3, j, delta);
				} else if(tiles[k][i] == 10) {
					drawTile(g, tileImage, 10, j, delta);
				} else if(tiles[k][i] == 11) {
					drawTile(g, tileImage, 11, j, delta);
				} else if(tiles[k][i] == 12) {
					drawTile(g, tileImage, 12, j, delta);
				} else if(tiles[k][i] == 13) {
					drawTile(g, tileImage, 13, j, delta);
				} else if(tiles[k][i] == 30) {
					drawTile(g, tileImage, 8, j, delta);
				} else if(tiles[k][i] == 31) {
					drawTile(g, tileImage, 7, j, delta);
				} else if(tiles[k][i] == 32) {
					drawTile(g, tileImage, 9, j, delta);
				} else if(tiles[k][i] == 33) {
					drawTile(g, tileImage, 5, j, delta);
				} else if(tiles[k][i] == 34) {
					drawTile(g, tileImage, 4, j, delta);
				} else if(tiles[k][i] == 35) {
					drawTile(g, tileImage, 6, j, delta);
				} else if(tiles[k][i] == 4) { /** Props stand centred on the cell's bottom edge */
					g.drawImage(propImages[0], j + (20 - propImages[0].getWidth()) / 2, delta + (20 - propImages[0].getHeight()), 20);
				} else if(tiles[k][i] == 14) {
					g.drawImage(propImages[1], j + (20 - propImages[1].getWidth()) / 2, delta + (20 - propImages[1].getHeight()), 20);
				} else if(tiles[k][i] == 26) {
					if(frameCount % 2 == 1) drawStrip(g, pennyRedImage, 0, j + 3, delta + 3, 4);
					else                    drawStrip(g, pennyImage, 0, j + 8, delta + 3, 2);
				} else if(tiles[k][i] == 27) {
					if(frameCount % 2 == 1) drawStrip(g, pennyRedImage, 1, j + 3, delta + 3, 4);
					else                    drawStrip(g, pennyImage, 0, j + 8, delta + 3, 2);
				} else if(tiles[k][i] == 28) {
					if(frameCount % 2 == 1) drawStrip(g, pennyRedImage, 2, j + 3, delta + 3, 4);
					else                    drawStrip(g, pennyImage, 0, j + 8, delta + 3, 2);
				} else if(tiles[k][i] == 29) {
					if(frameCount % 2 == 1) drawStrip(g, pennyRedImage, 3, j + 3, delta + 3, 4);
					else                    drawStrip(g, pennyImage, 1, j + 8, delta + 3, 2);
				} else if(tiles[k][i] >= 160 && tiles[k][i] <= 162) { /** Short animation that clears the cell when done */
					// Stored as 162, the cell shows frame 0, then frame 1 at 161, then becomes
					// empty on reaching 160.
					if(tiles[k][i] % 2 == 0) drawStrip(g, coinImage2, 0, j, delta, 2);
					else                     drawStrip(g, coinImage2, 1, j, delta, 2);
					if(--tiles[k][i] == 160) tiles[k][i] = 7;
				} else if(tiles[k][i] == 19) {
					drawStrip(g, boatImage, 0, j + 5, delta + 5, 8);
				} else if(tiles[k][i] == 18) {
					drawStrip(g, boatImage, 1, j + 6, delta + 4, 8);
				} else if(tiles[k][i] == 17) {
					drawStrip(g, boatImage, 2, j + 4, delta + 4, 8);
				} else if(tiles[k][i] == 20) {
					drawStrip(g, bagImage, frameCount % 2, j, delta + 23 - bagImage.getHeight(), bagFrames);
					spriteIdx = indexOfState(3); /** Triggered when that fighter is 30 pixels to the left */
					// j moves in 5-pixel steps, so this fires only on frames when the gap is
					// exactly 30, possibly several in a row.
					if(spriteIdx != -1 && j - fighters[spriteIdx].x == 30) {
						loadStory();
					}
				} else if(tiles[k][i] == 21) {
					if(frameCount % 2 == 1) {
						if(gameData[0] > 30) {
							drawStrip(g, bottleImage, 0, j - 9, delta + 23 - bottleImage.getHeight(), bottleFrames);
						} else {
							drawStrip(g, bottleImage, 0, j, delta + 23 - bottleImage.getHeight(), bottleFrames);
						}
					} else {
						if(gameData[0] > 18 && gameData[0] <= 24) {
							drawStrip(g, bottleImage, 1, j + 3, delta + 23 - bottleImage.getHeight(), bottleFrames);
						} else {
							drawStrip(g, bottleImage, 1, j, delta + 23 - bottleImage.getHeight(), bottleFrames);
						}
					}
				} else if(tiles[k][i] >= 37 && tiles[k][i] <= 39) {
					drawStrip(g, bottleImage, 2, j, delta + 23 - bottleImage.getHeight() + 3, bottleFrames);
					// Shown for a single frame, then cleared.
					tiles[k][i] = 7;
				} else if(tiles[k][i] == 5) {
					drawStrip(g, boatImage, 3, j + 4, delta + 8, 8);
				} else if(tiles[k][i] == 6) {
					drawStrip(g, boatImage, 4, j + 5, delta + 7, 8);
				} else if(tiles[k][i] == 8) {
					drawStrip(g, boatImage, 6, j + 3, delta + 9, 8);
				} else if(tiles[k][i] == 9) {
					drawStrip(g, boatImage, 7, j + 3, delta + 9, 8);
				} else if(tiles[k][i] == 15) {
					drawStrip(g, boatImage, 5, j + 3, delta + 9, 8);
				} else if(tiles[k][i] >= 177 && tiles[k][i] <= 180) {
					if(frameCount % 2 == 1) drawStrip(g, coinImage, 0, j - 4, delta - 3, 2);
					else                    drawStrip(g, coinImage, 1, j - 4, delta - 3, 2);
					// Stored as 177, it animates for four frames. At 181 the transition fires
					// once, and the cell then matches no branch, so it never fires again.
					tiles[k][i]++;
					if(tiles[k][i] > 180) {
						setTransition(1);
						status = 2;
					}
				} else if(tiles[k][i] == 204) {
					if(frameCount % 2 == 1) {
						if(gameData[0] >= 7 && gameData[0] <= 30) {
							if(gameData[0] < 13)       drawStrip(g, flyerImage, 0, j, delta + 2, flyerFrames);
							else if(gameData[0] < 25)  drawStrip(g, flyerImage, 0, j, delta, flyerFrames);
							else if(gameData[0] < 31)  drawStrip(g, flyerImage, 0, j, delta + 5, flyerFrames);
						} else drawStrip(g, flyerImage, 0, j, delta + 6, flyerFrames);
					} else {
						if(gameData[0] >= 7 && gameData[0] <= 30) {
							if(gameData[0] < 13)       drawStrip(g, flyerImage, 1, j, delta + 2, flyerFrames);
							else if(gameData[0] < 25)  drawStrip(g, flyerImage, 1, j, delta - 9, flyerFrames);
							else if(gameData[0] < 31)  drawStrip(g, flyerImage, 1, j, delta - 13, flyerFrames);
						} else drawStrip(g, flyerImage, 1, j, delta, flyerFrames);
					}
				} else if(tiles[k][i] == 0xFF) {
					drawStrip(g, bubbleImage, frameCount % 2, j, delta + 23 - bubbleImage.getHeight(), 2);
					spriteIdx = indexOfState(3); /** Triggered when that fighter is 30 pixels to the left */
					if(spriteIdx != -1 && j - fighters[spriteIdx].x == 30) {
						// This runs on every frame the 30-pixel gap holds, not just once.
						if(eventSeen) { /** Event already shown: restore everyone's health */
							for(int n = 0; n < 3; n++) setSpriteText(n, 2);
							fighters[0].health = fighters[1].health = fighters[2].health = 100;
						} else { /** First time: start the event script */
							eventSeen = true;
							eventStep = 0;
							EventScript.load("/image/ment/event12.txt");
							seq = 32;
						}
					}
				}
				j += 20;
			}
			j = 0 + scrollX; /** Back to the leftmost column for the next row up */
			delta -= 20;
		}
	}
	
	public final void drawClouds(Graphics g)
	{
		g.drawImage(misc[3], cloudX[0], viewHeight / 2 + 20, 20);
		g.drawImage(misc[4], cloudX[1], viewHeight / 2 + 5, 20);
		g.drawImage(misc[5], cloudX[2], viewHeight / 2 + 48, 20);
		
		// Different speeds (3, 2 and 1 pixels per frame) give a parallax effect. Positions change
		// after drawing, so they take effect next frame.
		cloudX[0] = cloudX[0] - 3;
		cloudX[1] = cloudX[1] - 2;
		cloudX[2]--;
		for(int i = 0; i < 3; i++) { /** Wrap each cloud back to the right edge once it passes its limit */
			if(cloudX[i] < cloudLimit[i]) cloudX[i] = screenWidth;
		}
	}
	
	private final void drawActors(Graphics g)
	{
		// Fighter movement and sprite rows advance only while no menu is open.
		if(menuState == 0) {
			updateFighters();
			drawSpriteRows();
		}
		
		for(int i = 0; i < 3; i++) {
			// Kind 5, or blinking with blinkTimer below 11, falls to the flicker branch below.
			if(fighters[i].kind != 5 && (!fighters[i].blinking || fighters[i].blinkTimer >= 11)) {
				if(fighters[i].kind == 0) {
					drawTileFrame(g, fighterImage, i, bounceFrame, fighters[i].x, fighters[i].y);
				} else if(fighters[i].kind == 1) {
					if(fighters[i].pose == 1) {
						drawTileFrame(g, fighterImage, i, 3, fighters[i].x, fighters[i].y);
					} else if(fighters[i].pose == 2) {
						drawTileFrame(g, fighterImage, i, 4, fighters[i].x, fighters[i].y);
					} else if(fighters[i].pose == 3) {
						drawTileFrame(g, fighterImage, i, 5, fighters[i].x, fighters[i].y);
					} else if(fighters[i].pose == 4) {
						// Pose 4 alternates frames 4 and 5, depending on poseTimer.
						if(fighters[i].poseTimer > 1) {
							drawTileFrame(g, fighterImage, i, 4, fighters[i].x, fighters[i].y);
						} else {
							drawTileFrame(g, fighterImage, i, 5, fighters[i].x, fighters[i].y);
						}
					}
				} else if(fighters[i].kind == 2) {
					if(fighters[i].pose == 1) {
						drawTileFrame(g, fighterImage, i, 3, fighters[i].x, fighters[i].y);
					} else if(fighters[i].pose == 2) {
						drawTileFrame(g, fighterImage, i, 4, fighters[i].x, fighters[i].y);
					} else if(fighters[i].pose == 3) {
						drawTileFrame(g, fighterImage, i, 5, fighters[i].x, fighters[i].y);
					}
				} else if(fighters[i].kind == 3) {
					if(seq == 50 && gameData[0] == 12) {
						drawStrip(g, bossExtraImage, 1 - frameCount % 2, fighters[i].x + 3, fighters[i].y, bossExtraFrames);
					} else if(seq == 50 && gameData[0] == 18) {
						drawTileFrame(g, fighterImage, i, 6 + frameCount % 3, fighters[i].x, fighters[i].y);
						drawStrip(g, badgeImage, 3, fighters[i].x - 4, fighters[i].y, badgeFrames);
					} else {
						drawTileFrame(g, fighterImage, i, 6 + frameCount % 3, fighters[i].x, fighters[i].y);
					}
				} else if(fighters[i].kind == 4) {
					drawTileFrame(g, fighterImage, i, 6 + frameCount % 3, fighters[i].x, fighters[i].y + fighters[i].yOffset);
				}
			} else if(frameCount % 2 == 1) { /** Flicker on every other frame */
				drawTileFrame(g, fighterImage, i, bounceFrame, fighters[i].x, fighters[i].y);
			}
			if(bounceFrame == 1) { /** Marker and speech bubble follow the bounce */
				drawStrip(g, markerImage, 2 - i, fighters[i].x + 10, fighters[i].y - 15, 3);
				// The speech timer runs down only while the bubble is drawn.
				if(fighters[i].speechTimer > 0) {
					g.drawImage(speechImage, fighters[i].x, fighters[i].y - 33, 20);
					g.setColor(0);
					g.drawString(fighters[i].speech, fighters[i].x + 2, fighters[i].y - 30, 20);
					fighters[i].speechTimer--;
				}
			} else {
				drawStrip(g, markerImage, 2 - i, fighters[i].x + 10, fighters[i].y - 14, 3);
				if(fighters[i].speechTimer > 0) {
					g.drawImage(speechImage, fighters[i].x, fighters[i].y - 32, 20);
					g.setColor(0);
					g.drawString(fighters[i].speech, fighters[i].x + 2, fighters[i].y - 30, 20);
					fighters[i].speechTimer--;
				}
			}
			// Only the frame on which the timer reaches exactly 0 triggers the low-health line.
			if(fighters[i].health < 30 && fighters[i].speechTimer == 0) {
				fighters[i].lowHealthTimer--;
				if(fighters[i].lowHealthTimer == 0) setSpriteText(i, 3);
			}
		}
		
		/** Bounce frame goes 0..2 and back */
		if(!bounceBack) {
			// The sequence is 0, 1, 2, 2, 1, 0, 0, 1 and so on: each end value is held for one
			// extra frame while the direction flips.
			if(bounceFrame < 2) bounceFrame++;
			else if(bounceFrame == 2) bounceBack = true;
		} else if(bounceBack) {
			if(bounceFrame > 0) bounceFrame--;
			else if(bounceFrame == 0) bounceBack = false;
		}
	}
}
