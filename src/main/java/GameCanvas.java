/*
 * A single full-screen MIDP canvas runs the whole game: menus, a side-scrolling run of three
 * actors over a tile map, quest dialogues, box bonus rounds, boss fights, an endless mode and the
 * ending. run() repaints at a paced interval. Each paint handles at most one stored key, then
 * draws either the loading animation (while busy is set) or the screen chosen by scene. Screen
 * changes set nextState and call initLoadingScreen, whose worker thread loads images, fills
 * stageTiles or boxTiles, places the actors and picks the next scene. stats and the SaveData slots
 * carry stage, money, quest counter and boss flag between stages.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

  /**
   * Read only by drawClippedImage: true clips to the exact source width and height, false clips
   * one pixel less in each direction.
   */
  public boolean clipToBounds = true;

  /**
   * Supplies frame sets 1 to 25 to loadTileSet.
   */
  public Resources resources = null;

  /**
   * Supplies frame sets 26 to 50 to loadTileSet.
   */
  public Scene scene2 = null;

  /**
   * The three player actors, created in the constructor. The index also picks the sprite-sheet row
   * and the HUD portrait, while level (3 front, 1 back) decides the x slot 45, 25 or 5. Nearly
   * every method reads all three without a null test.
   */
  public Actor[] actors = new Actor[3];

  /**
   * Created only by loading state 6 for a boss stage and read by the boss-fight methods; it stays
   * null until the first boss stage is entered.
   */
  public Actor boss;

  /**
   * Persistent slots used here: 0 marks that a save exists, 1 stage, 2 money, 3 boss flag, 4 story
   * choice, 5 and 6 endless-mode money and best distance, 7 sound, 8 speed.
   */
  public SaveData data;

  /**
   * Filled by paint only when debugMode is on; the three long fields below hold the snapshot it
   * prints.
   */
  public Runtime runtime;

  public long totalMem;

  public long freeMem;

  public long usedMem;

  /**
   * When true, paint measures memory before drawing and prints the figures and loadProgress in the
   * top-left corner.
   */
  public boolean debugMode;

  /**
   * Key codes compared against lastKey. The positive ones are the character codes of the keypad
   * keys 1, 2, 3, 5, 8 and #; the negative ones are the direction, fire and soft-key codes. They
   * are not final, and resetKeyCodes writes these same values back.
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

  /**
   * Loop condition of run(); startLoop sets it, and clearing it lets the loop thread end after its
   * current pass.
   */
  public boolean running = false;

  /**
   * Input handshake between keyPressed and paint: keyPressed stores a key only while this is true
   * and then clears it; paint handles the key only while it is false and sets it true again at the
   * end. So at most one press waits at a time, and presses arriving before the next paint are
   * dropped.
   */
  public boolean awaitingInput;

  /**
   * While true, the play screens paint the scenery black for blackoutTimer + 1 frames; tile 15
   * starts it with timer 30 and the box tiles clear it.
   */
  public boolean blackout;

  public int blackoutTimer;

  /**
   * Progress marker written by loadLevel (2 to 5) and the loading worker (1 and 100); only the
   * debug overlay shows it.
   */
  public int loadProgress = 0;

  /**
   * Fixed sleep of each run() pass in milliseconds; delayTicks can stretch the pass further.
   */
  public int frameDelay = 100;

  /**
   * First set from the canvas size before full-screen mode, again in the constructor, and finally
   * forced to 240 by start().
   */
  public int screenWidth = getWidth();

  public int screenHeight = getHeight();

  /**
   * Left edge of the 120-pixel HUD, centred: 60 on a 240-wide screen.
   */
  public int hudX;

  /**
   * (screenHeight - 114) / 2, which is 103 at 320 pixels; drawClouds uses half of it as the top of
   * the cloud band.
   */
  public int viewY;

  public int centerX;

  public int centerY;

  /**
   * Top y of the bottom tile row, 20 pixels above the screen bottom: 300 at height 320. drawTiles
   * and the ground placement of actors measure from here.
   */
  public int baseY;

  /**
   * Index of the lowest map row drawn; initLayout sets 6 or 7. With 7 the walking ground is the
   * second-lowest row, which is why the placement code subtracts 20 and uses rowCount - 2.
   */
  public int rowCount;

  /**
   * Cell size of the role sheet, derived in loadScreen from its 9 by 3 grid and used by
   * drawTileFrame and the ground-height formulas.
   */
  public int frameWidth;

  public int frameHeight;

  /**
   * [0] first map column on screen (the scroll position), [1] and [3] the saved column and
   * scrollOffset while a box round uses its own map, [2] columns drawn per row.
   */
  public int[] columnCounts = new int[4];

  public int gestureX;

  public int gestureY;

  public int dragY;

  /**
   * Walk bounce 0 to 2, used as the actor frame in state 0 and to move the head marker; the draw
   * methods step it once per frame.
   */
  public int bobOffset;

  /**
   * Screen selector read by paint and handleKey: 0 splash, 10 title, 20 main menu, 23, 231 and 232
   * text pages, 24 settings, 25 panels, 27 prologue, 28 stage map, 30 play, 32 and 33 dialogue, 34
   * boss defeat, 35 box round, 36 box entry, 40 ending, 50 boss fight, 55 endless.
   */
  public int scene = 0;

  /**
   * The map being played, indexed [row][column]; it points at stageTiles or boxTiles. drawTiles
   * and handleTileCollision write tile codes back into it, so pickups and animations change the
   * stage data itself.
   */
  public int[][] layerMap;

  /**
   * Eight rows of 640 values, next to eight rows of 240 in boxTiles.
   */
  public int[][] stageTiles = new int[8][640];

  /**
   * Map of a box round: 12 tile sets of 20 columns filled by buildBoxMap.
   */
  public int[][] boxTiles = new int[8][240];

  /**
   * Box-round progress: 0 gold and 1 invincible intro, 2 and 3 running, 4 and 5 result page. Other
   * screens also reset it to 0.
   */
  public int choice;

  /**
   * Main-menu page: 0 main list, 1 new/continue, 2 new-game confirmation, 3 no-save notice, 4 exit
   * confirmation.
   */
  public int cursor;

  /**
   * Progress counter shared by the dialogue screens, the quest-result pages and the ending; each
   * screen resets it before use.
   */
  public int eventStep;

  /**
   * Key waiting for handleKey; set to 999 after handling so no key test matches it again.
   */
  public int lastKey;

  /**
   * Minimum length of a run() pass in milliseconds: speed option 0, 1, 2 gives 200, 100, 50. Any
   * other stored option leaves it at its previous value, 0 at start.
   */
  public int delayTicks;

  /**
   * Tile-set ids laid side by side by buildBoxMap for a gold box round; invincibleBoxSets below
   * serves the other kind. Both lists begin with 49 and end with 50.
   */
  public int[] goldBoxSets = { 49, 13, 14, 20, 21, 25, 26, 27, 37, 39, 42, 50 };

  public int[] invincibleBoxSets = { 49, 17, 18, 19, 23, 24, 29, 30, 32, 46, 48, 50 };

  /**
   * Pixel offsets of the 16 route positions on the stage-map picture, measured from its corner
   * plus 21; drawStageMap picks one by stage.
   */
  public int[][] markerOffsets = new int[][] { { 91, 81 }, { 65, 84 },
      { 45, 82 }, { 14, 81 }, { 43, 66 }, { 66, 63 }, { 89, 49 }, { 65, 48 },
      { 47, 47 }, { 14, 47 }, { 40, 34 }, { 64, 28 }, { 89, 21 }, { 65, 15 },
      { 41, 12 }, { 21, 17 } };

  /**
   * Current x of the three moving clouds; cloudResetX holds the negative x below which each one
   * jumps back to the right edge.
   */
  public int[] cloudX = new int[3];

  public int[] cloudResetX = new int[3];

  /**
   * Scratch 8 by 20 block of one tile set, filled by loadTileSet and copied cell by cell into the
   * map arrays.
   */
  public int[][] tileSet = new int[8][20];

  public int dialogIndex;

  /**
   * Number shown after the slash of the quest counter.
   */
  public int questTarget;

  /**
   * Frames the quest counter stays visible; drawHud counts it down and a stomped enemy sets it to
   * 6.
   */
  public int counterTimer;

  /**
   * Speed choice 0 to 2, stored in slot 8.
   */
  public int speedOption;

  /**
   * Sound choice: 0 on, 1 off, stored in slot 7.
   */
  public int soundOption;

  /**
   * Overlay state during play: 0 running, 1 pause menu, 2 help, 6 controls, 9 endless result, 10
   * game over, 11 exit confirmation, and 3 to 5 for other panels. The ending screen reuses 0 to 2
   * for its own steps.
   */
  public int gameState;

  /**
   * Transition window x, y, width, height; everything outside it is painted black.
   */
  public int[] screenRect = new int[4];

  /**
   * 0 none, 1 window opening outward, 2 window closing inward, which starts the loading worker
   * when it finishes.
   */
  public int transition;

  /**
   * Highlighted row of whichever menu is open; also the intro page index in a box round.
   */
  public int cursor2;

  /**
   * Money gained during a box round, shown on its result page; bonusCount below counts stomps the
   * same way.
   */
  public int coins;

  /**
   * Top y of the scrolling ending text.
   */
  public int creditsY;

  public int bonusCount;

  /**
   * Scratch copies used when tile 6 reorders the three actors, one entry per level 3, 2, 1.
   */
  public int[] swapX = new int[3];

  public int[] swapRow = new int[3];

  public int[] swapTimer = new int[3];

  public int[] swapPendingLevel = new int[3];

  public int[] swapState = new int[3];

  public int[] swapPhase = new int[3];

  /**
   * [0] stage 1 to 37, [1] money, [2] quest counter, [3] 1 once a boss stage's boss is due, [4]
   * story choice 1 or 2, [5] endless distance.
   */
  public int[] stats = new int[10];

  /**
   * True inside loadScreen; paint does not handle keys while it is set.
   */
  public boolean loading;

  /**
   * True while the loading worker runs; paint then draws only the loading animation.
   */
  public boolean busy;

  public boolean bobDown;

  /**
   * Set when the end of the strip is reached; the actors then walk off screen before the next
   * loading step.
   */
  public boolean stageCleared;

  /**
   * Result of the last quest check, read by scene 33 to choose the next loading state.
   */
  public boolean questPassed;

  /**
   * Enables the quest counter in the HUD.
   */
  public boolean showCounter;

  /**
   * Whether the grandma tile's dialogue has been shown; later contacts heal instead.
   */
  public boolean eventSeen;

  public boolean dialogOpen;

  public int stateTimer;

  /**
   * Frame counter 1 to 100 driving blinking and two-frame animations.
   */
  public int frameCounter;

  /**
   * Pixel offset of the first drawn column: 0, -5, -10 or -15, since a column scrolls in four
   * 5-pixel steps.
   */
  public int scrollOffset = 0;

  /**
   * Money and quest counter copied when the stage map is left, and restored by a retry.
   */
  public int checkpointA;

  public int checkpointB;

  /**
   * Holds whichever thread was started last: the run loop from startLoop, then each loading
   * worker, which clears it when done.
   */
  public Thread gameThread = null;

  public Graphics backGraphics;

  /**
   * Full-screen image holding the pre-drawn background of the current stage; backGraphics draws
   * into it.
   */
  public Image backBuffer;

  public Image hudBuffer;

  public Image[] logoImages = new Image[2];

  public Image introImage = null;

  public Image menuImage = null;

  public Image tileImage;

  public Image[] obstacleImages = new Image[2];

  public Image actorSheet;

  public Image[] cloudImages = new Image[6];

  public Image backImage;

  public Image distanceImage;

  public Image cursorImage;

  public Image skyImage;

  public int groundScroll;

  public Image cornerImage;

  public Image button;

  public Image digitSheet;

  public Image coinIcon;

  public Image cursorImage2;

  public Image controlImage;

  public Image gameOverImage;

  public Image balloon;

  /**
   * Stage-title strip of 8 frames and the map picture; stageTitleFrame picks the title frame.
   */
  public Image[] stageTitleImages = new Image[2];

  public int stageTitleFrame;

  public Image gageImage;

  public Image itemImage;

  public Image boxImage;

  public Image pennyImage;

  public Image pennyRedImage;

  public Image pennyTakenImage;

  public Image giverImage;

  /**
   * Frame counts passed to drawStrip for the matching images; each loadScreen branch sets them
   * together with the image.
   */
  public int giverFrames;

  public Image enemyImage;

  public int enemyFrames;

  public Image flyerImage;

  public int flyerFrames;

  public Image bossImage;

  public int bossFrames;

  public Image shotImage;

  public int shotFrames;

  public Image bossExtraImage;

  public int bossExtraFrames;

  public Image grandmaImage;

  public Image[] loadingImages = new Image[2];

  public Image point;

  /**
   * Text source for the multi-line boxes: a quest-check result, the ending lines or the pages of
   * the gameState 4 panel. Null makes scene 33 wait for DialogBox instead.
   */
  private String[] currentText;

  /**
   * Lines shown three per page in scene 33 when the stage-3 quest passes; its 15 entries make five
   * pages.
   */
  public String[] wolfDialog = { "\u633a\u50cf\u6837\u513f\u7684\u561b", "\u597d,\u53bb\u4e5f\u597d",
      "\u679c\u7136\u2026\u5475\u5475", "\u4f60\u8bf4\u4ec0\u4e48?", "\u5230\u6700\u540e\u2026\u54c8\u54c8",
      "\u771f\u8ba8\u538c\u3002", "\u522b\u653e\u5fc3\u4e0a", "\u597d~\u6211\u4eec\u73b0\u5728",
      "\u51fa\u53d1\u5427", "", "\u8d70\u5427,\u5144\u5f1f", "", "", "\u597d,\u54e5\u54e5..^o^", "" };

  /**
   * Stage-6 success lines, 15 entries.
   */
  public String[] bullyDialog = { "\u55ec!", "\u8fd9\u4e48\u86ee\u6a2a\u7684", "\u5bb6\u4f19\u2026",
      "\u5c0f\u732a\u7684\u6a21\u6837", "\u5374\u628a\u72fc\u2026\u4f60\u4eec", "\u5230\u5e95\u662f\u4ec0\u4e48~",
      "\u522b\u5e9f\u8bdd\u4e86~", "\u8bf7\u8d76\u5feb\u544a\u8bc9\u6211\u4eec",
      "\u5e94\u8be5\u600e\u4e48\u8d70\u5427", "\u6cbf\u8fd9\u8def\u4e00\u76f4\u8d70", "\u5c31\u4f1a\u5230\u4e86",
      " ", "\u55ef~\u90a3\u4e48\u4e0b\u6b21", "\u4e0d\u4f1a\u518d\u4e0e\u5927\u53d4",
      "\u78b0\u9762\u4e86\u5427\u2026^^" };

  /**
   * Stage-9 success lines, 15 entries.
   */
  public String[] bridgeDialog = { "\u597d\u4e86\u4e0d\u8d77\u554a~", "\u975e\u5e38\u611f\u8c22,\u73b0\u5728",
      "\u6709\u7f8e\u5973\u5c31\u597d\u4e86^^", " ", "\u4f60\u8bf4\u4ec0\u4e48?", "", "",
      "\u5594~\u6ca1\u4ec0\u4e48", "", "\u4ece\u8fd9\u8fb9\u4e00\u76f4\u8d70",
      "\u5c31\u4f1a\u770b\u5230\u6865\u5566", "\u8d70\u8fc7\u90a3\u6761\u6865\u540e",
      "\u5c31\u80fd\u770b\u5230\u901a\u5f80", "\u5927\u57ce\u5e02\u7684\u8def\u4e86",
      "\u4e00\u8def\u987a\u98ce\u54e6~" };

  /**
   * Stage-12 success lines, 15 entries.
   */
  public String[] spiderDialog = { "\u4e86\u4e0d\u8d77!!", "\u6211\u5bf9\u8718\u86db\u4e5f", " ",
      "\u7a81\u55d2\u7a81\u55d2\u2026", "\u5475~\u8fd9\u6837\u7684\u8bdd",
      "\u5c31\u53ef\u4ee5\u8fc7\u53bb\u4e86.", "\u90a3\u662f\u4ec0\u4e48??", "\u600e\u4e48\u662f\u8fd9\u4e48",
      "\u7834\u7684\u5e8a?", "\u54c8\u54c8,\u6211\u6ca1\u6709\u5e8a",
      "\u7684\u8bdd\u5c31\u4f1a\u7761\u4e0d\u7740", "\u6240\u4ee5\u2026", "\u4e5f\u5c31\u662f\u6709\u90a3\u4e48",
      "15\u4e2a,\u5c31\u53ef\u4ee5\u2026", "\u53c8\u9a97\u4eba..>.<" };

  /**
   * Stage-15 success lines, 15 entries.
   */
  public String[] seaDialog = { "\u5475\u2026\u5f88\u8bb2\u4fe1\u7528", "\u7684\u670b\u53cb\u4eec..", "\u8c22\u8c22!~",
      "^^\u6258\u4f60\u7684\u798f", "\u771f\u5e86\u5e78\u80fd\u65b9\u4fbf\u5730",
      "\u53bb\u5f88\u8fdc\u7684\u5730\u65b9.", "\u8981\u662f\u60f3\u53bb\u5927\u57ce\u5e02",
      "\u5e94\u8be5\u600e\u4e48", "\u8d70\u5462?", "\u867d\u7136\u4e0d\u662f\u5f88\u6e05\u695a",
      "\u4f46\u542c\u8bf4\u53ea\u8981\u8d8a\u8fc7", "\u5927\u6d77\u5c31\u5230\u4e86.",
      "\u597d\u7684,\u8c22\u8c22\u4f60!", "\u4e0d\u5ba2\u6c14,\u4fdd\u91cd\u554a~", " " };

  /**
   * Stage-18 success lines; its 18 entries make six pages.
   */
  public String[] glacierDialog = { "\u4e86\u4e0d\u8d77!", "\u96be\u9053\u4f60\u4eec\u5c31\u662f", "\u52a8\u4f5c3\u5144\u5f1f?",
      "\u55ef?\u4f60\u8ba4\u8bc6", "\u6211\u4eec\u5417?\t", " ", "\u6211\u6700\u8fd1\u542c\u8bf4",
      "\u51fa\u73b0\u4e86\u6355\u6349", "\u72fc\u548c\u8718\u86db\u7684\u9e1f\u7c7b", "\u6211\u731c\u5c31\u662f",
      "\u4f60\u4eec\u3002", "\u771f\u7684\u4e86\u4e0d\u8d77\u5440~", "\u4e58\u7740\u8fd9\u5757\u51b0\u5ddd",
      "\u8d8a\u8fc7\u5927\u6d77\u540e", "\u5c31\u662f\u5927\u57ce\u5e02\u4e86\u3002",
      "\u8fd8\u6709,\u5230\u90a3\u4ee5\u540e", "\u8981\u628a\u8fd9\u4ef6\u4e8b\u901a\u77e5",
      "\u91ce\u751f\u52a8\u7269\u534f\u4f1a" };

  /**
   * Stage-21 success lines, 15 entries.
   */
  public String[] cityRoadDialog = { "\u54ce\u5440~\u5144\u5f1f\u4eec~", "\u5e05\u5446\u4e86~", "\u55ef~^*^",
      "\u54c8\u54c8~\u6709\u6211\u4eec", "\u53ef\u4ee5\u5e2e\u5fd9\u7684\u5417?",
      "\u6709\u5c31\u76f4\u8bf4\u561b~", "\u4e0d\u662f~\u4f60\u8bf4", "\u4f60\u8981\u53bb\u5927\u57ce\u5e02?",
      "\u53ef\u4ee5\u8d70\u8fd9\u6761\u8def.", "\u54c8\u54c8,\u8c22\u8c22.",
      "\u90a3\u4e48\u4e0b\u6b21\u518d\u89c1", "\u8981\u76f4\u7387\u70b9\u5594..", "\u54e5..\u5973\u5b69\u5b50",
      "\u771f\u662f\u592a\u4eae\u773c\u4e86..", " " };

  /**
   * Stage-24 success lines, 15 entries.
   */
  public String[] shipDialog = { "\u554a,\u5927\u9a7e\u5149\u4e34..", "\u611f\u8c22\u60a8", "\u642d\u4e58\u672c\u822a\u73ed.",
      "\u672c\u5ba2\u8239\u7684", "\u76ee\u7684\u5730\u662f", "\u5927\u57ce\u5e02.",
      "\u8877\u5fc3\u5e0c\u671b\u5404\u4f4d", "\u65c5\u9014\u6109\u5feb.", " ",
      "\u54e5,\u8fd9\u8239\u771f\u597d~", "\u679c\u7136\u662f", "\u8c6a\u534e\u7684\u8239\u5440~~",
      "\u55ef\u2026\u4f46\u662f\u4e3a\u4ec0\u4e48", "\u8170\u90a3\u4e48\u75bc?", "\u4e0b\u96e8\u4e86\u5417?" };

  /**
   * Stage-27 success lines, 15 entries.
   */
  public String[] waterDialog = { "\u8f9b\u82e6\u4e86~", "\u4f46\u8fd9\u4e2a\u600e\u4e48\u529e?", "\u4eca\u5929\u5730\u4e0b",
      "\u5192\u6c34\u4e86\u2026", "\u8bf7\u660e\u5929", "\u518d\u6765~", "\u660e\u5929\u518d\u6765\u7684\u8bdd",
      "\u5c06\u63d0\u4f9b\u66f4\u52a0", "\u51c9\u5feb\u65b0\u9c9c\u7684\u6c34~",
      "\u8bf7\u6536\u4e0b\u8fd9\u4e2a..", "\u5269\u4e0b\u7684\u4e00\u70b9\u70b9~", "\u662f\u8d60\u54c1.^^",
      "\u660e\u767d\u4e86.", " \u90a3\u4e48\u6211\u4eec", "\u660e\u5929\u518d\u6765\u5427" };

  /**
   * Stage-30 success lines, 15 entries.
   */
  public String[] couponDialog = { "\u8c22\u8c22\u2026", "\u771f\u7684\u7ed9\u4f60\u6dfb\u4e86",
      "\u5f88\u5927\u7684\u9ebb\u70e6", "\u8fd9\u662f\u7ec8\u8eab", "\u514d\u8d39\u8d2d\u6c34\u5377.",
      "\u5728\u6211\u4eec\u7684\u5356\u573a", "\u90fd\u53ef\u4ee5\u514d\u8d39\u54c1\u5c1d",
      "\u51c9\u5feb\u65b0\u9c9c\u7684\u6c34.", " ", "\u54c8\u54c8\u54c8~", "\u8c22\u8c22...", " ",
      "\u90a3\u8def\u4e0a", "\u5c0f\u5fc3\u4e86.", "^O^" };

  /**
   * Stage-33 success lines; its 12 entries make four pages.
   */
  public String[] managerDialog = { " ", "\u94b1\u51c6\u5907\u597d\u4e86\u5417?", " ", "\u55ef\u2026",
      "\u90fd\u51c6\u5907\u597d\u4e86..", " ", "\u4eca\u5929\u5df2\u7ecf", "\u665a\u4e86,\u660e\u5929",
      "\u518d\u6765\u770b\u770b\u5427..", "\u5982\u679c\u987a\u5229\u7684\u8bdd",
      "\u8ba9\u6211\u5f53\u7ecf\u7406~~", "^^" };

  /**
   * Stage-36 success lines, 15 entries.
   */
  public String[] companyDialog = { "\u55ef\u2026\u679c\u7136\u662f", "\u52a8\u4f5c3\u5144\u5f1f\u2026..",
      "\u95fb\u540d\u4e0d\u5982\u89c1\u9762..", "\u5594?\u4f60\u662f\u600e\u4e48",
      "\u77e5\u9053\u6211\u4eec\u7684?", " ", "\u6211\u662f\u5de8\u77f3\u5546\u793e\u7684", "\u793e\u957f...",
      "\u53ea\u662f\u8003\u9a8c\u4e00\u4e0b", "\u4f60\u4eec\u7684\u5b9e\u529b...",
      "\u4f60\u4eec\u5408\u683c\u4e86", "\u8fd9\u662f\u901a\u884c\u8bc1..",
      "\u80fd\u5f97\u5956\u7684\u8bdd,\u5c31", "\u8ddf\u6211\u4eec\u4e00\u8d77\u505a\u4e8b",
      "\u592a\u597d\u4e86!!\u52a0\u6cb9!" };

  /**
   * Set in the constructor: text of the ending, shown in scene 40.
   */
  public String[] endingLines;

  /**
   * Three failure lines per quest stage, copied by loadStory.
   */
  public String[] questFailLines;

  /**
   * Speech picked at random by setSpriteText: jumpLines for category 0, hurtLines 1, cheerLines 2,
   * lowHealthLines 3.
   */
  public String[] jumpLines;

  public String[] hurtLines;

  public String[] cheerLines;

  public String[] lowHealthLines;

  /**
   * The one canvas created by start(); stepGame works on it.
   */
  public static GameCanvas instance = null;

  /**
   * What applyPurchase restores: 0 health, 1 positions, 2 skip to the stage end, 3 full revive.
   */
  public int purchaseItem;

  /**
   * Frame counter of the splash, title and loading animations.
   */
  public int animTick;

  /**
   * Selects what the loading worker does, 1 to 14.
   */
  public byte nextState;

  public Random random;

  /**
   * Creates the canvas and forces a 240 by 320 layout whatever size the device reports; initLayout
   * then derives the tile grid and loads the shared images, so start must run before any drawing
   * or stepGame.
   */
  public static final void start() {
    instance = new GameCanvas();
    instance.screenWidth = 240;
    instance.screenHeight = 320;
    instance.centerX = 120;
    instance.centerY = 160;
    instance.initLayout();
    resetKeyCodes();
  }

  /**
   * Builds the text tables, the three actors and the save store, then applies the saved sound and
   * speed choices. The canvas size read here is later replaced by start().
   */
  public GameCanvas() {
    // Scene 40 shows lines 0-2 in a box, then scrolls lines 3-40.
    endingLines = new String[] { "\u5df2\u7ecf\u7ed3\u675f\u4e86\u5417?", "\u6ca1\u4ec0\u4e48\u7279\u522b\u7684..", "^O^",
        "\u4f60\u4eec\u5f53\u4e4b\u65e0\u6127", "\u4f60\u4eec\u662f\u65b0\u4e00\u5c4a\u7684",
        "\u5c0f\u732a\u5148\u751f.", "\u4ee5\u540e\u7ee7\u7eed\u52a0\u6cb9\u5594",
        "\u83b7\u5f97\u4f18\u80dc\u7684\u8bdd", "\u6211\u4f1a\u57f9\u517b\u4f60\u4eec\u7684",
        "\u54c8\u54c8\u54c8", "\u77e5\u9053\u4e86!!", " ",
        "\u4e00\u8def\u4e0a\u771f\u4e0d\u5bb9\u6613", "\u4ece\u519c\u573a\u51fa\u53d1",
        "\u7a7f\u8fc7\u8718\u86db\u68ee\u6797", "\u8d8a\u8fc7\u51b0\u5ddd\u548c\u5927\u6d77",
        "\u8d70\u8fc7\u6c99\u6f20", "\u7ec8\u4e8e\u6765\u5230\u5927\u57ce\u5e02",
        "\u8fd8\u5f53\u4e0a\u4e86", "\u5c0f\u732a\u5148\u751f!", "\u6211\u6700\u559c\u6b22",
        "\u548c\u54e5\u54e5\u4eec\u4e00\u8d77", "\u65c5\u884c\u4e86~",
        "\u4e0b\u6b21\u53bb\u54ea\u91cc", "\u73a9\u5462?^^", "\u5148\u56de\u5bb6\u770b\u770b",
        "\u5988\u5988\u5427!", " ", "\u4e09\u5144\u5f1f\u7684\u65c5\u7a0b", "\u5230\u8fd9\u91cc",
        "\u5c31\u7ed3\u675f\u4e86", " ", "\u8c22\u8c22\u60a8\u7684\u6e38\u73a9", " ",
        "\u4e09\u4eba\u884c", " ", "THE END", " ", " ", " ", " " };

    questFailLines = new String[] { "\u4e00\u53e3\u4ef7!", "5000\u91d1\u5e01!", "", "\u5c31\u90a3\u6837..",
        "\u4f60\u4eec\u662f\u600e\u6837", "\u628a\u72fc\u2026\u54c8\u54c8~",
        "\u51ac\u5929\u4e00\u5b9a\u5f97\u6709", "\u51ac\u5929\u8fd9\u91cc\u66f4\u51b7\u4e86",
        "\u90a3\u600e\u4e48\u6d3b\u5440T.T", "\u8fd9\u4e2a\u662f\u4e0d\u591f\u7684~",
        "\u8bf4\u4e0d\u5b9a\u4f1a\u574f.", "\u518d\u6765\u70b9\u5427~", "15000\u91d1\u5e01\u7684\u8bdd",
        " \u5b8c\u5168\u8840\u4ef7~~ ", "-o-#", "\u6253\u8d77\u7cbe\u795e\u6765~",
        "\u6ca1\u5269\u591a\u5c11\u4e86~", "", " ", "\u54e5\u54e5\u52a0\u6cb9~~", " ",
        "\u5ba2\u8239\u5373\u5c06", "\u51fa\u53d1.", "\u5feb\u70b9~", "\u6ca1\u6709\u6c34\u4e0d\u53ef\u80fd",
        "\u7a7f\u8d8a\u6c99\u6f20.", " ", "\u7ec8\u8eab\u514d\u8d39\u5229\u7528\u5377",
        "\u5728\u5404\u5927\u4ed9\u4eba\u638c", "\u90fd\u53ef\u4ee5\u4f7f\u7528.",
        "\u90a3\u4e48\u56de\u4e61\u4e0b", "\u4e0b\u86cb\u6216\u662f\u4ec0\u4e48\u7684",
        "\u751f\u6d3b..\u5475\u5475", "\u4efb\u52a1\u5f88\u56f0\u96be\u5417?",
        "\u6211\u505a\u4e86\u65e0\u8c13\u7684", "\u59d4\u6258\u4e86..5555", "\u90a3\u79cd\u72b6\u6001\u662f",
        "\u4e0d\u53ef\u80fd\u5f53\u9009", "\u5c0f\u732a\u5148\u751f\u7684.",
        "\u5bf9\u5c0f\u732a\u5148\u751f\u8d4b\u4e88", "\u540d\u8a89\u4e0a\u7684\u8363\u5149",
        "\u53c8\u56de\u6765\u4e86." };

    // Speech pools for setSpriteText; their lengths 6, 6, 5 and 3 match the bounds it passes to
    // randomInt.
    jumpLines = new String[] { "\u5537\u5475~", "\u98de~~", "\u54c7~~", "\u8df3!!", "\u55ec!!", "\u54c7\u554a~" };

    hurtLines = new String[] { "\u5475--;", "\u54ce\u5440", "\u5443\u554a!!", "\u5662\u5929\u554a", ">.<", "\u54ce\u5440~" };

    cheerLines = new String[] { "\u5662\u8036~", "\u5509\u5466~", "\u54e6~\u5495!!", "^0^", "\u54c7\u5566" };

    lowHealthLines = new String[] { "\u6ca1\u8840", "\u8865\u5145", "T.T" };

    // purchaseItem starts at 0, the health refill.
    purchaseItem = 0;
    animTick = 0;
    random = new Random();
    // Full-screen mode is set before reading the size so the numbers cover the whole display.
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    resources = new Resources();
    scene2 = new Scene();
    actors[0] = new Actor();
    actors[1] = new Actor();
    actors[2] = new Actor();

    // Opens the save store; slots 0 to 8 are read or written elsewhere in this class.
    data = new SaveData(12, "arelay");
    speedOption = data.getValue(8);
    // Slot 7 holds the sound choice: 0 on, 1 off.
    Music.enabled = data.getValue(7) == 0;

    // Maps the stored speed to a frame length: 0 gives 200 ms, 1 gives 100 ms, 2 gives 50 ms.
    // Other values leave delayTicks at 0, so only frameDelay paces the loop.
    if(speedOption == 0) {
    	this.delayTicks = 200;
    } else if(speedOption == 1) {
    	this.delayTicks = 100;
    } else if(speedOption == 2) {
    	this.delayTicks = 50;
    }

  }

  /**
   * Writes the default key codes back into the static fields, undoing any change made to them.
   */
  public static final void resetKeyCodes() {

    KEY_1 = 49;
    KEY_2 = 50;
    KEY_3 = 51;
    KEY_5 = 53;
    KEY_8 = 56;
    KEY_POUND = 35;
    KEY_UP = -1;
    KEY_DOWN = -2;
    KEY_LEFT = -3;
    KEY_RIGHT = -4;
    KEY_FIRE = -5;
    KEY_SOFT_LEFT = -6;
    KEY_SOFT_RIGHT = -7;

  }

  /**
   * Sizes the tile grid from the screen and loads the images used on every screen. Must run after
   * screenWidth and screenHeight are final.
   */
  public final void initLayout() {
    // Enough 20-pixel columns to cover the width plus one, since scrolling shifts the row up to 15
    // pixels left: width 240 gives 13 columns, width 250 gives 12 + 2 = 14.
    if (screenWidth % 20 > 0) {
      columnCounts[2] = screenWidth / 20 + 2;
    } else {
      columnCounts[2] = screenWidth / 20 + 1;
    }
    // The back buffer is sized from the screen, so it is created here, after start() has set the
    // size.
    createBackBuffer();
    hudBuffer = Image.createImage(screenWidth, 12);
    hudBuffer.getGraphics();
    hudX = (screenWidth - 120) / 2;
    viewY = (screenHeight - 114) / 2;
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    // Both branches set the same baseY. Only rowCount depends on height: 6 at 178 pixels or
    // less, 7 above that.
    if (screenHeight <= 178) {
      baseY = screenHeight - 20;
      rowCount = 6;
    } else {
      baseY = screenHeight - 20;
      rowCount = 7;
    }
    // Stage 1 is the default until a save is loaded or a new game begins.
    stats[0] = 1;
    cursor = 0;
    blackout = false;
    // Loads logo1 and logo2 for the splash screen.
    for (int i = 0; i < logoImages.length; i++) {
      logoImages[i] = loadImage(new StringBuffer("logo").append(i + 1)
          .toString(), logoImages[i]);
    }
    digitSheet = loadImage("number", digitSheet);
    coinIcon = loadImage("numback", coinIcon);
    cursorImage2 = loadImage("anykey", cursorImage2);
    button = loadImage("button", button);
    cornerImage = loadImage("dialog", cornerImage);
    point = loadImage("point", point);
    balloon = loadImage("balloon", balloon);
  }


    /**
     * Loads the image set for screen 1 to 4 according to stats[0]. loading stays true while the
     * images load. Any other screen value only resets the cloud positions. The method always
     * returns true.
     */
    public final boolean loadScreen(int screen) {
        // Level bands of six stages: 1 to 6 give band 1, 7 to 12 band 2 and so on, and stage 37
        // band 7. The band picks the asset folder.
        int levelBand;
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
        this.loading = true;
        if (screen == 1) {
            // Screen 1 is the title background.
            this.introImage = loadImage("intro", this.introImage);
            this.groundScroll = 1;
        } else if (screen == 2) {
            // Screen 2 is the prologue: the old play images are released before its own load.
            this.tileImage = null;
            this.actorSheet = null;
            this.introImage = null;
            this.cloudImages = new Image[6];
            // Loads cloud04 to cloud06 into slots 0 to 2 and puts the same images into slots 3 to
            // 5, so drawBackground (slots 0 to 2) and drawClouds (slots 3 to 5) both find them.
            for (int index = 4; index < 7; ++index) {
                this.cloudImages[index - 4] = loadImage(new StringBuffer().append("cloud0").append(index).toString(), this.cloudImages[index - 4]);
                this.cloudImages[index - 1] = this.cloudImages[index - 4];
            }
            this.backImage = loadImage("stage1/back", this.backImage);
            this.skyImage = loadImage("sky", this.skyImage);
            this.tileImage = loadImage("stage1/tile", this.tileImage);
            this.actorSheet = loadImage("role", this.actorSheet);
            // The role sheet is a grid of 9 columns and 3 rows. A 270x90 sheet gives frameWidth 30
            // and frameHeight 30.
            this.frameWidth = this.actorSheet.getWidth() / 9;
            this.frameHeight = this.actorSheet.getHeight() / 3;
        } else if (screen == 3) {
            this.tileImage = null;
            this.obstacleImages = null;
            this.actorSheet = null;
            this.cloudImages = null;
            this.backImage = null;
            this.distanceImage = null;
            this.cursorImage = null;
            this.skyImage = null;
            this.gageImage = null;
            this.itemImage = null;
            this.boxImage = null;
            this.pennyImage = null;
            this.pennyRedImage = null;
            this.pennyTakenImage = null;
            this.giverImage = null;
            this.enemyImage = null;
            this.flyerImage = null;
            this.stageTitleImages = null;
            System.gc();
            this.obstacleImages = new Image[2];
            this.cloudImages = new Image[6];
            this.stageTitleImages = new Image[2];
            this.itemImage = loadImage("item", this.itemImage);
            this.boxImage = loadImage("getbox", this.boxImage);
            for (int index = 1; index < 7; ++index) {
                this.cloudImages[index - 1] = loadImage(new StringBuffer().append("cloud0").append(index).toString(), this.cloudImages[index - 1]);
            }
            this.pennyImage = loadImage("penny", this.pennyImage);
            this.pennyRedImage = loadImage("pennyr", this.pennyRedImage);
            this.pennyTakenImage = loadImage("pennyt", this.pennyTakenImage);
            this.distanceImage = loadImage("distance", this.distanceImage);
            this.cursorImage = loadImage("dpoint", this.cursorImage);
            this.gageImage = loadImage("gage", this.gageImage);
            // Picks the title frame: a due boss gives 7, another multiple of 6 gives stats[0] / 6
            // - 1, stage 37 gives 6, the rest stats[0] / 6. So stage 12 with the boss due shows 7,
            // without it 1, and stage 7 also 1.
            if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
                this.stageTitleFrame = 7;
            } else if (this.stats[0] % 6 == 0) {
                this.stageTitleFrame = this.stats[0] / 6 - 1;
            } else if (this.stats[0] > 36) {
                this.stageTitleFrame = 6;
            } else {
                this.stageTitleFrame = this.stats[0] / 6;
            }
            this.stageTitleImages[0] = loadImage("stitle", this.stageTitleImages[0]);
            this.stageTitleImages[1] = loadImage("stitleback", this.stageTitleImages[1]);
            this.skyImage = loadImage("sky", this.skyImage);
            // Band 3 uses sky-strip frame 0, every other band frame 1.
            if (levelBand == 3) {
                this.groundScroll = 0;
            } else {
                this.groundScroll = 1;
            }
            // Stage 37 is band 7 and from here on uses the band-6 folder.
            if (levelBand > 6) {
                levelBand = 6;
            }
            for (int index = 1; index < 3; ++index) {
                // Obstacle files stageN/ob_01 and ob_02, e.g. stage2/ob_01 for stages 7 to 12.
                this.obstacleImages[index - 1] = loadImage(new StringBuffer().append("stage").append(levelBand).append("/ob_0").append(index).toString(), this.obstacleImages[index - 1]);
            }
            this.tileImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/tile").toString(), this.tileImage);
            this.actorSheet = loadImage("role", this.actorSheet);
            this.frameWidth = this.actorSheet.getWidth() / 9;
            this.frameHeight = this.actorSheet.getHeight() / 3;
            this.backImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/back").toString(), this.backImage);
            // Giver, enemy and flyer images follow the same six-stage bands, with stage 37 sharing
            // the last one; the frame counts set with them must match each sheet.
            if (this.stats[0] < 7) {
                this.giverImage = loadImage("farmer", this.giverImage);
                this.giverFrames = 4;
                this.enemyImage = loadImage("dog", this.enemyImage);
                this.enemyFrames = 3;
                this.flyerImage = loadImage("sparrow", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 13) {
                this.giverImage = loadImage("beast", this.giverImage);
                this.giverFrames = 2;
                this.enemyImage = loadImage("spiders", this.enemyImage);
                this.enemyFrames = 3;
                this.flyerImage = loadImage("bat", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 19) {
                this.giverImage = loadImage("penguin", this.giverImage);
                this.giverFrames = 2;
                this.enemyImage = loadImage("hunter", this.enemyImage);
                this.enemyFrames = 4;
                this.flyerImage = loadImage("gull", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 25) {
                this.giverImage = loadImage("mermaid", this.giverImage);
                this.giverFrames = 2;
                this.enemyImage = loadImage("craps", this.enemyImage);
                this.enemyFrames = 3;
                this.flyerImage = loadImage("gull", this.flyerImage);
                this.flyerFrames = 2;
            } else if (this.stats[0] < 31) {
                this.giverImage = loadImage("cactus", this.giverImage);
                this.giverFrames = 2;
                this.enemyImage = loadImage("scorpions", this.enemyImage);
                this.enemyFrames = 3;
                this.flyerImage = loadImage("eagle", this.flyerImage);
                this.flyerFrames = 2;
            } else {
                this.giverImage = loadImage("boss", this.giverImage);
                this.giverFrames = 2;
                this.enemyImage = loadImage("cats", this.enemyImage);
                this.enemyFrames = 3;
                this.flyerImage = loadImage("sparrow", this.flyerImage);
                this.flyerFrames = 2;
            }
        } else if (screen == 4) {
            // Screen 4 is the boss arena: same release and sky set-up as screen 3, but no pickup,
            // box or coin images are loaded, and boss images replace the giver, enemy and flyer.
            this.tileImage = null;
            this.obstacleImages = null;
            this.actorSheet = null;
            this.cloudImages = null;
            this.backImage = null;
            this.distanceImage = null;
            this.cursorImage = null;
            this.skyImage = null;
            this.gageImage = null;
            this.itemImage = null;
            this.boxImage = null;
            this.pennyImage = null;
            this.pennyRedImage = null;
            this.pennyTakenImage = null;
            this.giverImage = null;
            this.enemyImage = null;
            this.flyerImage = null;
            this.stageTitleImages = null;
            this.bossImage = null;
            this.shotImage = null;
            this.bossExtraImage = null;
            System.gc();
            this.obstacleImages = new Image[2];
            this.cloudImages = new Image[6];
            this.stageTitleImages = new Image[2];
            for (int index = 1; index < 7; ++index) {
                this.cloudImages[index - 1] = loadImage(new StringBuffer().append("cloud0").append(index).toString(), this.cloudImages[index - 1]);
            }
            this.gageImage = loadImage("gage", this.gageImage);
            this.distanceImage = loadImage("distance", this.distanceImage);
            this.cursorImage = loadImage("dpoint", this.cursorImage);
            // With the boss due the title frame is 7; otherwise the band gives it, e.g. band 2
            // gives 1.
            if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
                this.stageTitleFrame = 7;
            } else {
                this.stageTitleFrame = levelBand - 1;
            }
            this.stageTitleImages[0] = loadImage("stitle", this.stageTitleImages[0]);
            this.stageTitleImages[1] = loadImage("stitleback", this.stageTitleImages[1]);
            this.skyImage = loadImage("sky", this.skyImage);
            if (levelBand == 3) {
                this.groundScroll = 0;
            } else {
                this.groundScroll = 1;
            }
            // Clamped like screen 3's: there are no stage7 assets.
            if (levelBand > 6) {
                levelBand = 6;
            }
            this.tileImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/tile").toString(), this.tileImage);
            this.actorSheet = loadImage("role", this.actorSheet);
            this.frameWidth = this.actorSheet.getWidth() / 9;
            this.frameHeight = this.actorSheet.getHeight() / 3;
            this.backImage = loadImage(new StringBuffer().append("stage").append(levelBand).append("/back").toString(), this.backImage);
            // Boss images load only when stats[0] is exactly 6, 12, 18, 24, 30 or 36. For any
            // other level, bossImage, shotImage and bossExtraImage stay null after the clear
            // above. Only spider and crab set bossExtraImage.
            if (this.stats[0] == 6) {
                this.bossImage = loadImage("farmer", this.bossImage);
                this.bossFrames = 4;
                this.shotImage = loadImage("farmer1", this.shotImage);
                this.shotFrames = 1;
            } else if (this.stats[0] == 12) {
                this.bossImage = loadImage("spider", this.bossImage);
                this.bossFrames = 4;
                this.shotImage = loadImage("spider1", this.shotImage);
                this.shotFrames = 1;
                this.bossExtraImage = loadImage("spider2", this.bossExtraImage);
                this.bossExtraFrames = 2;
            } else if (this.stats[0] == 18) {
                this.bossImage = loadImage("hunter", this.bossImage);
                this.bossFrames = 4;
                this.shotImage = loadImage("hunter1", this.shotImage);
                this.shotFrames = 4;
            } else if (this.stats[0] == 24) {
                this.bossImage = loadImage("crab", this.bossImage);
                this.bossFrames = 4;
                this.shotImage = loadImage("crab1", this.shotImage);
                this.shotFrames = 2;
                this.bossExtraImage = loadImage("crab2", this.bossExtraImage);
                this.bossExtraFrames = 1;
            } else if (this.stats[0] == 30) {
                this.bossImage = loadImage("scorpion", this.bossImage);
                this.bossFrames = 4;
                this.shotImage = loadImage("scorpion1", this.shotImage);
                this.shotFrames = 2;
            } else if (this.stats[0] == 36) {
                this.bossImage = loadImage("cat", this.bossImage);
                this.bossFrames = 4;
                this.shotImage = loadImage("cat1", this.shotImage);
                this.shotFrames = 2;
            }
        }
        // Every screen restarts the clouds at the same x values, whichever branch ran.
        this.cloudX[0] = 3;
        this.cloudX[1] = 150;
        this.cloudX[2] = 30;
        this.cloudResetX[0] = -64;
        this.cloudResetX[1] = -39;
        this.cloudResetX[2] = -31;
        // loading is cleared before returning, letting paint handle keys again.
        this.loading = false;
        System.gc();
        return true;
    }


    /**
     * Billing sees every key first, and a key it consumes never reaches the game. Keys are ignored
     * in scenes 0 and 1. In later scenes a key is stored only while awaitingInput is set and busy
     * and transition are clear. Storing it clears awaitingInput, so at most one key waits until that
     * flag is set again.
     */
    public final void keyPressed(int keyCode) {
        if (Billing.consumeKey(keyCode)) {
            return;
        }
        if (this.scene > 1) {
            if (!this.awaitingInput || this.busy || this.transition != 0) return;
            this.awaitingInput = false;
            this.lastKey = keyCode;
            return;
        }
        return;
    }


    /**
     * Applies the current purchaseItem on the shared instance; start() must have created it.
     */
    public static final void stepGame() {
        instance.applyPurchase();
    }


    /**
     * purchaseItem chooses what is restored. 0 sets all three health values to 100, but only when
     * actors[2] exists. 1 puts all three actors back in state 0 on levels 3, 2 and 1 at x 45, 25 and
     * 5. 2 sets columnCounts[0] to 400. 3 does both 0 and 1 and also sets gameState to 0. Cases 1
     * and 3 need actors[0..2] to be non-null.
     */
    public final void applyPurchase() {
        switch (this.purchaseItem) {
            case 0: {
                if (this.actors[2] == null) break;
                this.actors[0].health = this.actors[1].health = this.actors[2].health = 100;
                break;
            }
            case 1: {
                // Same x and level placement as resetSprites, but y and row stay as they were.
                for (int i = 0; i < 3; ++i) {
                    this.actors[i].state = 0;
                    this.actors[i].level = 3 - i;
                    this.actors[i].phase = 0;
                }
                this.actors[0].x = 45;
                this.actors[1].x = 25;
                this.actors[2].x = 5;
                break;
            }
            case 2: {
                // Column 400 is past the end test of the play and endless screens (column +
                // visible columns + 1 must stay below 400), so the next finished column step marks
                // the stage cleared; the HUD marker also jumps to the end of its bar.
                this.columnCounts[0] = 400;
                break;
            }
            case 3: {
                this.gameState = 0;
                if (this.actors[2] != null) {
                    this.actors[0].health = this.actors[1].health = this.actors[2].health = 100;
                }
                for (int i = 0; i < 3; ++i) {
                    this.actors[i].state = 0;
                    this.actors[i].level = 3 - i;
                    this.actors[i].phase = 0;
                }
                this.actors[0].x = 45;
                this.actors[1].x = 25;
                this.actors[2].x = 5;
            }
        }
    }


    /**
     * purchaseItem 3 makes the next applyPurchase call do the full reset, which restores health,
     * positions and gameState.
     */
    public final void offerRevive() {
        this.purchaseItem = 3;
        Billing.requestPurchase((byte)1, "\u590d\u6d3b", "/index2.class_", "/relive_pay.txt");
        Billing.isPurchased();
    }


    /**
     * The 4, 5 and 6 keys each set purchaseItem, cursor2
     * and gameState 1 before the purchase request, so those values stay set even when the purchase
     * fails. It returns true only after a successful purchase and the applyPurchase that follows it.
     */
    private boolean handlePurchaseKey(int keyCode) {
        switch (keyCode) {
            // KEY_NUM4, KEY_NUM5 and KEY_NUM6 are the Canvas keypad constants, not this class's
            // KEY_ fields.
            case KEY_NUM4: {
                this.purchaseItem = 0;
                this.cursor2 = 0;
                this.gameState = 1;
                Billing.requestPurchase((byte)1, "\u751f\u547d", "/index2.class_", "/renew_pay.txt");
                if (!Billing.isPurchased()) return false;
                this.applyPurchase();
                return true;
            }
            case KEY_NUM5: {
                this.purchaseItem = 1;
                this.cursor2 = 0;
                this.gameState = 1;
                Billing.requestPurchase((byte)1, "\u4f4d\u7f6e", "/index2.class_", "/adjust_pay.txt");
                if (!Billing.isPurchased()) return false;
                this.applyPurchase();
                return true;
            }
            case KEY_NUM6: {
                this.purchaseItem = 2;
                this.cursor2 = 0;
                this.gameState = 1;
                Billing.requestPurchase((byte)1, "\u8fc7\u5173", "/index2.class_", "/pass_pay.txt");
                if (!Billing.isPurchased()) return false;
                this.applyPurchase();
                return true;
            }
        }
        return false;
    }


    /**
     * Acts on lastKey according to scene, called from paint once per stored key. Most paths end by
     * setting lastKey to 999; the early returns after a failed menu purchase or a completed
     * in-play purchase skip that reset.
     */
    private final void handleKey() {
        switch (this.scene) {
            case 10: {
                // Any key except code 11 leaves the title, but only after more than three title
                // frames; drawSplash sets animTick to 0 when the title starts.
                if (this.lastKey != 11 && this.animTick > 3) {
                    // The press-any-key image is dropped and gc requested before loading the menu
                    // and its select cursor.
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
                        // Moving up from row 0 wraps to row 5 and down from row 5 wraps to 0, so
                        // cursor2 stays within 0 to 5.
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
                    // Only fire or the left soft key selects; other keys leave the menu unchanged.
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                    // Rows 0 and 1 require the type-0 purchase first, and the method returns at
                    // once if it is not completed. Row 0 opens the new/continue page, row 1 loads
                    // endless mode through state 10.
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
                        this.initLoadingScreen();
                        break;
                    }
                    // Settings reads the stored choices, then replaces the sound one with the live
                    // Music.enabled value.
                    if (this.cursor2 == 2) {
                        this.menuImage = null;
                        this.cursor2 = 0;
                        this.soundOption = this.data.getValue(7);
                        this.speedOption = this.data.getValue(8);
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
                        // The help file is read as UTF-8 and wrapped to the screen width less 20
                        // for TextList; scene 23 then scrolls it.
                        TextList.resetScroll();
                        String string = Utils.readResource("/text/help.txt", "UTF-8");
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
                    // Row 5 opens the exit confirmation.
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
                    // Row 0 asks to confirm a new game. Row 1 continues only when slot 0 is above
                    // 0, loading the save through state 12; without a save it shows the no-save
                    // notice.
                    if (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT) {
                        if (this.cursor2 == 0) {
                            this.cursor = 2;
                            break;
                        }
                        if (this.cursor2 == 1) {
                            if (this.data.getValue(0) > 0) {
                                this.busy = true;
                                this.nextState = 12;
                                this.initLoadingScreen();
                                break;
                            }
                            this.cursor = 3;
                        }
                        break;
                    }
                    // The right soft key or code -8 returns to the main list and reloads its
                    // image.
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
                    // Clears stage, money, counter, boss flag and story choice (stats[5] is kept),
                    // starts at stage 1 and loads the prologue through state 4. Any other key on
                    // this page goes back to the new/continue page.
                    for (int index = 0; index < 5; ++index) {
                        this.stats[index] = 0;
                    }
                    this.stats[0] = 1;
                    this.busy = true;
                    this.nextState = 4;
                    this.initLoadingScreen();
                    break;
                }
                if (this.cursor == 3) {
                    // Fire or either soft key dismisses the no-save notice.
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT && this.lastKey != KEY_SOFT_RIGHT) break;
                    this.cursor = 1;
                    break;
                }
                // Key 1 exits; key 2, the right soft key or -8 returns to the main list; other
                // keys are ignored.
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
                // The text page scrolls with every key; the back keys return to the menu with the
                // help row highlighted.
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
                    // Rows wrap at both ends, as in the main list.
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
                // Left and right cycle the highlighted option. Sound takes effect at once through
                // Music; speed only changes the number until leaving.
                if (this.lastKey == KEY_LEFT) {
                    if (this.cursor2 == 0) {
                        if (--this.soundOption < 0) {
                            this.soundOption = 1;
                        }
                        if (this.soundOption == 0) {
                            Music.enabled = true;
                            Music.resume();
                            break;
                        }
                        if (this.soundOption == 1) {
                            Music.enabled = false;
                            Music.stop();
                        }
                        break;
                    }
                    if (this.cursor2 == 1 && --this.speedOption < 0) {
                        this.speedOption = 2;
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
                            Music.resume();
                            break;
                        }
                        if (this.soundOption == 1) {
                            Music.enabled = false;
                            Music.stop();
                        }
                        break;
                    }
                    if (this.cursor2 == 1 && ++this.speedOption > 2) {
                        this.speedOption = 0;
                    }
                    break;
                }
                // Leaving stores both choices in slots 7 and 8, sets the frame length from speed
                // and returns to the menu on the settings row.
                if (this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                this.data.setValue(7, this.soundOption);
                this.data.setValue(8, this.speedOption);
                if (this.speedOption == 0) {
                    this.delayTicks = 200;
                } else if (this.speedOption == 1) {
                    this.delayTicks = 100;
                } else if (this.speedOption == 2) {
                    this.delayTicks = 50;
                }
                this.menuImage = null;
                this.menuImage = loadImage("menu1", this.menuImage);
                this.cursor2 = 2;
                this.scene = 20;
                break;
            }
            case 27: {
                // Keys count only after the lead actor has walked in to centerX + 10. Either the
                // dialogue finishing or # goes on to the stage map through state 5.
                if (this.actors[0].x >= this.centerX + 10) {
                    if (DialogBox.handleKey(this.lastKey)) {
                        this.eventStep = 0;
                        this.nextState = 5;
                        this.initLoadingScreen();
                        break;
                    }
                    if (this.lastKey == KEY_POUND) {
                        this.eventStep = 0;
                        this.nextState = 5;
                        this.initLoadingScreen();
                    }
                }
                break;
            }
            case 28: {
                // Fire or the left soft key leaves the map. Money and counter are copied as the
                // retry checkpoint, then a due boss loads the arena (state 6) and any other stage
                // loads its strip (state 1).
                if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                this.checkpointA = this.stats[1];
                this.checkpointB = this.stats[2];
                if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
                    this.nextState = 6;
                    this.initLoadingScreen();
                } else {
                    this.nextState = 1;
                    this.initLoadingScreen();
                }
                this.stageTitleImages = null;
                break;
            }
            case 30: {
                // While playing, keys 4 to 6 may buy help and a completed purchase ends handling
                // at once; other keys go to handleJumpKey. With a menu open, handlePauseKey takes
                // the key.
                if (this.gameState == 0) {
                    if (this.handlePurchaseKey(this.lastKey)) {
                        return;
                    }
                    this.handleJumpKey();
                    break;
                }
                this.handlePauseKey();
                break;
            }
            case 32: {
                // Stage 34 runs its own script instead of DialogBox. Fire advances eventStep
                // through 0 to 9; at 10 key 1 or 2 stores the choice in stats[4] and slot 4.
                // Choice 1 continues through steps 11 to 15 and reaches play at 16; choice 2 jumps
                // to 16 and reaches play at 18 after two more presses.
                if (this.stats[0] == 34) {
                    // story dialogue with a choice at step 10
                    if (this.eventStep == 10) {
                        if (this.lastKey == KEY_1) {
                            this.stats[4] = 1;
                            this.data.setValue(4, 1);
                            this.eventStep++;
                            break;
                        }
                        if (this.lastKey == KEY_2) {
                            this.stats[4] = 2;
                            this.data.setValue(4, 2);
                            this.eventStep = 16;
                        }
                        break;
                    }
                    if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                    if (this.eventStep < 10) {
                        this.eventStep++;
                        break;
                    }
                    if (this.eventStep < 16) {
                        if (++this.eventStep == 16) {
                            this.eventStep = 0;
                            this.scene = 30;
                        }
                        break;
                    }
                    if (this.eventStep < 18 && ++this.eventStep == 18) {
                        this.eventStep = 0;
                        this.scene = 30;
                    }
                    break;
                }
                // Other stages wait for DialogBox to finish. A due boss then starts the fight
                // (scene 50), stage 37 first refills every actor's health, and the rest resume
                // play.
                if (DialogBox.handleKey(this.lastKey)) {
                    this.eventStep = 0;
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
                // A quest check's result (currentText) turns a page of three lines per fire key and
                // ends after its last page; otherwise the dialog ends it.
                boolean done;
                if (this.currentText != null) {
                    done = (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT) && ++this.eventStep * 3 >= this.currentText.length;
                } else {
                    done = DialogBox.handleKey(this.lastKey);
                }
                if (done) {
                    this.eventStep = 0;
                    // Play goes back to scene 30 while columnCounts[0] is below 100. From 100 up,
                    // questPassed chooses loading state 14 over state 8.
                    if (this.columnCounts[0] < 100) {
                        this.scene = 30;
                        break;
                    }
                    // State 14 advances to the next stage; state 8 lays out the same stage again
                    // from column 0, so a failed check replays it.
                    if (this.questPassed) {
                        this.busy = true;
                        this.nextState = 14;
                        this.initLoadingScreen();
                        break;
                    }
                    this.busy = true;
                    this.nextState = 8;
                    this.initLoadingScreen();
                }
                break;
            }
            case 34: {
                // After the boss-defeat dialogue, fire advances the stage, clears the boss flag,
                // stores stage and flag in slots 1 and 3, and goes to the stage map through state
                // 5.
                if (this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) break;
                this.stageCleared = false;
                this.columnCounts[0] = 0;
                this.scrollOffset = 0;
                this.stats[0]++;
                this.data.setValue(1, this.stats[0]);
                this.stats[3] = 0;
                this.data.setValue(3, this.stats[3]);
                this.busy = true;
                this.nextState = 5;
                this.initLoadingScreen();
                break;
            }
            case 35: {
                // Choices 0 and 1 show two intro pages: the first fire moves cursor2 from 0 to 1,
                // the second starts the round as choice 2 or 3.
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
                        this.handleJumpKey();
                        break;
                    }
                    this.handlePauseKey();
                    break;
                }
                // On the result page fire starts a closing transition with state 3, which restores
                // the stage map and the position saved on entry.
                if (this.choice >= 4 && (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT)) {
                    this.blackout = false;
                    this.nextState = 3;
                    this.setTransition(1);
                }
                break;
            }
            // The ending: gameState 0 while text scrolls, 1 the final two-row menu, 2 exit
            // confirmation. In the menu row 0 asks to exit and row 1 returns to the main menu
            // through state 7.
            case 40: {
                if (this.gameState == 0) {
                    // Only the first fire counts, moving eventStep from 0 to 1. Later presses are
                    // ignored until eventStep is back at 0.
                    if ((this.lastKey != KEY_FIRE && this.lastKey != KEY_SOFT_LEFT) || this.eventStep != 0) break;
                    this.eventStep++;
                    break;
                }
                if (this.gameState == 1) {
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
                        this.gameState = 0;
                        this.busy = true;
                        this.nextState = 7;
                        this.initLoadingScreen();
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
                // The boss fight has no purchase keys; only jump and pause handling apply.
                if (this.gameState == 0) {
                    this.handleJumpKey();
                    break;
                }
                this.handlePauseKey();
                break;
            }
            case 55: {
                // Endless mode accepts the same purchase keys as normal play.
                if (this.gameState == 0) {
                    if (this.handlePurchaseKey(this.lastKey)) {
                        return;
                    }
                    this.handleJumpKey();
                    break;
                }
                this.handlePauseKey();
                break;
            }
            case 231: {
                // The about page; the back keys return with row 4 highlighted.
                TextList.handleKey(this.lastKey);
                if (this.lastKey != KEY_SOFT_RIGHT && this.lastKey != -8) break;
                this.menuImage = null;
                this.menuImage = loadImage("menu1", this.menuImage);
                this.cursor2 = 4;
                this.scene = 20;
                break;
            }
            case 232: {
                // This page returns with row 5 highlighted.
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
        // 999 matches no key test, so a later paint cannot act on the same press.
        this.lastKey = 999;
    }


    /**
     * Keys 1, 2 and 3 map to actors 2, 1 and 0, in reverse order. A key acts only while that
     * actor's state is 0. Type 2 actors go to state 2 and all others to state 1, each with timer 10
     * and phase 1. The right soft key or -8 opens the pause menu with gameState 1 and cursor2 0.
     */
    public final void handleJumpKey() {
        // For example, pressing 1 while actors[2] stands (state 0) starts a jump with timer 10 and
        // phase 1, which updateFighters then plays out. A press while that actor is already in the
        // air is ignored.
        if (this.lastKey == KEY_1 && this.actors[2].state == 0) {
            if (this.actors[2].type == 2) {
                this.actors[2].state = 2;
                this.actors[2].timer = 10;
                this.actors[2].phase = 1;
            } else {
                this.actors[2].state = 1;
                this.actors[2].timer = 10;
                this.actors[2].phase = 1;
            }
        } else if (this.lastKey == KEY_2 && this.actors[1].state == 0) {
            if (this.actors[1].type == 2) {
                this.actors[1].state = 2;
                this.actors[1].timer = 10;
                this.actors[1].phase = 1;
            } else {
                this.actors[1].state = 1;
                this.actors[1].timer = 10;
                this.actors[1].phase = 1;
            }
        } else if (this.lastKey == KEY_3 && this.actors[0].state == 0) {
            if (this.actors[0].type == 2) {
                this.actors[0].state = 2;
                this.actors[0].timer = 10;
                this.actors[0].phase = 1;
            } else {
                this.actors[0].state = 1;
                this.actors[0].timer = 10;
                this.actors[0].phase = 1;
            }
        } else if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
            this.cursor2 = 0;
            this.gameState = 1;
        }
    }


    /**
     * Shows logo1 for animTick 0 to 9 and logo2 for 10 to 19 on white, one step per frame. At 20
     * the logos are freed, the title loaded and its music started.
     */
    private final void drawSplash(Graphics graphics) {
        this.resetClip(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.animTick < 10) {
            graphics.drawImage(this.logoImages[0], this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.animTick < 20) {
            graphics.drawImage(this.logoImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
        }
        if (this.animTick < 20) {
            ++this.animTick;
            return;
        }
        this.logoImages = null;
        System.gc();
        // loadScreen always returns true, so the switch to scene 10 always happens here.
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
        // The cursor blinks only in scene 10. drawMainMenu and drawSettings reuse this
        // background without it, but animTick still advances.
        if (this.scene == 10 && this.animTick % 3 == 0) {
            graphics.drawImage(this.cursorImage2, this.centerX, this.screenHeight - 40, 17);
        }
        // animTick wraps from 201 to 101 instead of 0, so it stays above 3 and the title's key
        // test keeps passing.
        if (++this.animTick > 200) {
            this.animTick = 101;
        }
    }


    /**
     * Draws the title behind the menu page chosen by cursor.
     */
    private final void drawMainMenu(Graphics graphics) {
        this.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawTitleScreen(graphics);
        int width = this.menuImage.getWidth();
        int height = this.menuImage.getHeight();
        int x = 0;
        int y = 0;
        if (this.cursor == 0) {
            // Shift binds looser than minus, so this is (screenWidth - width) / 2, which centres the
            // menu.
            x = this.screenWidth - width >> 1;
            y = this.screenHeight - height >> 1;
            graphics.drawImage(this.menuImage, x, y, 0);
            // Two arrows flank the highlighted 20-pixel row, centred in it: a 10-pixel cursor in
            // row 2 sits at y + 5 + 40.
            graphics.drawImage(this.cursorImage2, x - 5 - this.cursorImage2.getWidth(), y + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            graphics.drawImage(this.cursorImage2, x + 5 + width, y + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            return;
        }
        if (this.cursor == 1) {
            x = this.screenWidth - width >> 1;
            y = this.screenHeight - height >> 1;
            graphics.drawImage(this.menuImage, x, y, 0);
            graphics.drawImage(this.cursorImage2, x - 5 - this.cursorImage2.getWidth(), y + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            graphics.drawImage(this.cursorImage2, x + 5 + width, y + (20 - this.cursorImage2.getHeight() >> 1) + this.cursor2 * 20, 0);
            return;
        }
        if (this.cursor == 2) {
            graphics.drawImage(DialogBox.dialogImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
            // The confirmation text is wrapped to eight wide characters, narrowed by 20 when that
            // would nearly fill the screen.
            width = Utils.defaultFont.charWidth('\u5bbd') * 8;
            if (width + 20 >= this.screenWidth) {
                width -= 20;
            }
            TextList.lines = Utils.wrapText("\u6e05\u7a7a\u8bb0\u5f55\u5e76\u5f00\u59cb\u65b0\u7684\u6e38\u620f\r\n\u6309 5 \u786e\u5b9a", width, Utils.defaultFont);
            TextList.itemHeight = Utils.defaultFont.getHeight() + 5;
            TextList.visibleCount = 3;
            TextList.showSeparators = false;
            TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
            return;
        }
        if (this.cursor == 3) {
            graphics.drawImage(DialogBox.dialogImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
            graphics.setColor(0);
            // A single line centred vertically on the dialog image.
            graphics.drawString("\u6ca1\u6709\u8bb0\u5f55", this.centerX, this.centerY - graphics.getFont().getHeight() / 2, 17);
            return;
        }
        if (this.cursor == 4) {
            // Asks before exiting; handleKey takes key 1 or 2.
            this.drawPanelAtFocus(graphics);
            graphics.setColor(0);
            graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f?", this.centerX, this.centerY - 55 + 10, 17);
            graphics.drawString("1.\u786e\u5b9a 2.\u53d6\u6d88", this.centerX, this.centerY - 55 + 10 + 30, 17);
        }
    }


    /**
     * The help, about and rank pages differ only in which text TextList holds; this one also
     * serves the pause help. Lines per page are (height - 40) / (font height + 5), e.g. 13 at
     * height 320 with a 16-pixel font.
     */
    private final void drawHelpPage(Graphics graphics) {
        graphics.setColor(0xF3A5F2);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        TextList.showSeparators = true;
        TextList.listX = this.screenWidth - 5;
        TextList.itemHeight = graphics.getFont().getHeight() + 5;
        TextList.visibleCount = (this.screenHeight - 40) / TextList.itemHeight;
        TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
    }


    /**
     * Same layout as drawHelpPage, used for scene 231.
     */
    private final void drawCreditsPage(Graphics graphics) {
        graphics.setColor(0xF3A5F2);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        TextList.showSeparators = true;
        TextList.listX = this.screenWidth - 5;
        TextList.itemHeight = graphics.getFont().getHeight() + 5;
        TextList.visibleCount = (this.screenHeight - 40) / TextList.itemHeight;
        TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
    }


    /**
     * Same layout again, used for scene 232.
     */
    private final void drawRankPage(Graphics graphics) {
        graphics.setColor(0xF3A5F2);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        TextList.showSeparators = true;
        TextList.listX = this.screenWidth - 5;
        TextList.itemHeight = graphics.getFont().getHeight() + 5;
        TextList.visibleCount = (this.screenHeight - 40) / TextList.itemHeight;
        TextList.drawList(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 1, 1);
    }


    /**
     * Draws the two halves (36 and 35 pixels tall) of the control image, arrows on the highlighted
     * half (45 pixels apart) and a blinking marker over the chosen option. Sound options are 56
     * pixels apart and speed options 27, so speed 2 puts the marker at centerX + 9.
     */
    private final void drawSettings(Graphics graphics) {
        this.drawTitleScreen(graphics);
        this.drawClippedImage(graphics, this.menuImage, 0, 0, 120, 36, this.centerX - 60, this.centerY - 50);
        this.drawClippedImage(graphics, this.menuImage, 0, 36, 120, 35, this.centerX - 60, this.centerY - 5);
        this.drawClippedImage(graphics, this.button, 19, 8, 10, 9, this.centerX - 59, this.centerY - 48 + this.cursor2 * 45);
        this.drawClippedImage(graphics, this.button, 29, 8, 10, 9, this.centerX + 47, this.centerY - 48 + this.cursor2 * 45);
        if (this.cursor2 == 0) {
            if (this.frameCounter % 3 == 0) {
                graphics.drawImage(this.cursorImage2, this.centerX - 50 + this.soundOption * 56, this.centerY - 32, 20);
            }
        } else if (this.cursor2 == 1 && this.frameCounter % 3 == 0) {
            graphics.drawImage(this.cursorImage2, this.centerX - 45 + this.speedOption * 27, this.centerY - 28 + 40, 20);
        }
    }


    /**
     * A dark green 120 by 114 panel with a light green one drawn one pixel inside at the left and
     * top; scene 25 shows only this.
     */
    public final void drawPanels(Graphics graphics) {
        this.fillColorRect(graphics, 86, 147, 50, this.centerX - 60, this.centerY - 57, 120, 114);
        this.fillColorRect(graphics, 216, 255, 178, this.centerX - 59, this.centerY - 56, 118, 114);
    }


    /**
     * Prologue and ending draw only the ground rows (rowCount down to 6) from the current tile
     * image, with no map.
     */
    private final void drawPrologue(Graphics graphics) {
        int x = 0;
        this.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.backBuffer, 0, 0, 20);
        this.drawClouds(graphics);
        int y = this.baseY;
        int row = this.rowCount;
        // With rowCount 7 the bottom row uses tile 1 and the row above tile 0; with 6 only one row
        // of tile 0 is drawn.
        while (row >= 6) {
            for (int i = 0; i < this.columnCounts[2]; ++i) {
                if (this.rowCount == 7) {
                    if (row == 7) {
                        this.drawTile(graphics, this.tileImage, 1, x, y);
                    } else {
                        this.drawTile(graphics, this.tileImage, 0, x, y);
                    }
                } else if (this.rowCount == 6) {
                    this.drawTile(graphics, this.tileImage, 0, x, y);
                }
                x += 20;
            }
            --row;
            x = 0;
            y -= 20;
        }
        // Actors walk in 5 pixels a frame. State 4 starts actors[0] at centerX - 40, so on a 240
        // screen it reaches centerX + 10 after 10 frames; then they stand in their own frames and
        // the dialogue appears.
        if (this.actors[0].x < this.centerX + 10) {
            for (int i = 0; i < 3; ++i) {
                this.drawTileFrame(graphics, this.actorSheet, i, this.bobOffset, this.actors[i].x, this.actors[i].y);
                this.actors[i].x += 5;
            }
        } else {
            for (int i = 0; i < 3; ++i) {
                this.drawTileFrame(graphics, this.actorSheet, i, i, this.actors[i].x, this.actors[i].y);
            }
            graphics.setColor(0);
            DialogBox.drawDialog(graphics);
            this.drawClippedImage(graphics, this.button, 0, 8, 19, 8, this.screenWidth - 33, this.screenHeight - 9);
            if (this.frameCounter % 3 == 1) {
                this.drawClippedImage(graphics, this.button, 29, 8, 10, 9, this.screenWidth - 12, this.screenHeight - 10);
            }
        }
        // bobOffset ping-pongs 0,1,2,2,1,0,0. bobDown holds the direction, and each end value
        // stays for a second frame while it flips.
        if (!this.bobDown) {
            if (this.bobOffset < 2) {
                ++this.bobOffset;
                return;
            }
            if (this.bobOffset == 2) {
                this.bobDown = true;
                return;
            }
        } else if (this.bobDown) {
            if (this.bobOffset > 0) {
                --this.bobOffset;
                return;
            }
            if (this.bobOffset == 0) {
                this.bobDown = false;
            }
        }
    }


    /**
     * Shows the route picture with a bobbing marker at the current stage, and the stage title and
     * number below it.
     */
    public final void drawStageMap(Graphics graphics) {
        int marker;
        int x = this.centerX - this.stageTitleImages[1].getWidth() / 2;
        int y = this.centerY - this.stageTitleImages[1].getHeight() / 2;
        if (this.stats[0] < 31 && this.stats[3] == 0) {
            // Maps stage stats[0] to a markerOffsets index. With stats[3] == 0, stage 7 gives 6/3
            // + 6/6 = 3 and stage 30 gives 9 + 4 = 13. With stats[3] == 1, stage 30 gives 10 + 4 =
            // 14. Every stage below 31 lands in 0..14.
            marker = (this.stats[0] - 1) / 3 + (this.stats[0] - 1) / 6;
        } else if (this.stats[0] < 31 && this.stats[3] == 1) {
            marker = this.stats[0] / 3 + (this.stats[0] - 1) / 6;
        } else {
            marker = 15;
        }
        this.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.stageTitleImages[1], x, y, 20);
        x += 21;
        y += 21;
        // The marker rises one pixel for two of every four frames.
        if (this.frameCounter % 4 < 2) {
            graphics.drawImage(this.cursorImage2, x + this.markerOffsets[marker][0], y + this.markerOffsets[marker][1], 20);
        } else {
            graphics.drawImage(this.cursorImage2, x + this.markerOffsets[marker][0], y + this.markerOffsets[marker][1] - 1, 20);
        }
        // stageTitleImages[0] is treated as a strip of 8 equal frames, and the number is placed one
        // frame width (width / 8) further right.
        this.drawStrip(graphics, this.stageTitleImages[0], this.stageTitleFrame, x + 7, y + 94, 8);
        // Number shown: with the boss due stats[0] / 6 (stage 12 shows 2), on other multiples of 6
        // a 6, on other stages stats[0] % 6 (stage 8 shows 2), and on stage 37 none.
        if (this.stats[0] % 6 == 0 && this.stats[3] == 1) {
            this.drawNumber(graphics, this.stats[0] / 6, x + 20 + this.stageTitleImages[0].getWidth() / 8, y + 95, this.digitSheet, this.digitCount(this.stats[0] / 6), false, 8, 9, 0);
        } else if (this.stats[0] % 6 == 0) {
            this.drawNumber(graphics, 6, x + 20 + this.stageTitleImages[0].getWidth() / 8, y + 95, this.digitSheet, this.digitCount(6), false, 8, 9, 0);
        } else if (this.stats[0] != 37) {
            this.drawNumber(graphics, this.stats[0] % 6, x + 20 + this.stageTitleImages[0].getWidth() / 8, y + 95, this.digitSheet, this.digitCount(this.stats[0] % 6), false, 8, 9, 0);
        }
        // Soft-key hint at the bottom centre.
        this.drawClippedImage(graphics, this.button, 0, 8, 19, 8, this.centerX - 10, this.screenHeight - 9);
    }


    /**
     * Draws one frame of normal play and advances the scroll; actor movement and collisions happen
     * inside drawActors.
     */
    private final void drawPlayScene(Graphics graphics) {
        this.resetClip(graphics);
        graphics.setColor(0xD8FF);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.backBuffer, 0, 0, 20);
        // Stages 7 to 12 get no moving clouds; their pre-drawn background is black.
        if (this.stats[0] < 7 || this.stats[0] > 12) {
            this.drawClouds(graphics);
        }
        this.drawTiles(graphics);
        // The black cover is drawn after the scenery but before the actors and HUD, so only the
        // background is hidden. It lasts blackoutTimer + 1 frames.
        if (this.blackout) {
            this.resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            --this.blackoutTimer;
            if (this.blackoutTimer < 0) {
                this.blackout = false;
            }
        }
        this.drawActors(graphics);
        this.drawHud(graphics);
        if (this.gameState > 0) {
            this.drawMenu(graphics);
        } else if (this.stageCleared) {
            // The clear banner is skipped on stages divisible by 3.
            if (this.stats[0] % 3 != 0) {
                graphics.drawImage(this.gameOverImage, this.centerX - this.gameOverImage.getWidth() / 2, this.centerY - this.gameOverImage.getHeight() / 2, 20);
            }
            int i = 0;
            while (i < 3) {
                this.actors[i].x += 5;
                ++i;
            }
            // The scene changes only when the actor picked by indexOfLevel(1) has walked past the
            // right edge.
            i = this.indexOfLevel(1);
            if (this.actors[i].x >= this.screenWidth) {
                this.busy = true;
                this.nextState = 13;
                this.initLoadingScreen();
            }
        } else {
            // Scrolls 5 pixels a frame, so a whole column passes every fourth frame. On a 240
            // screen (13 columns) columnCounts[0] grows up to 386; at 386 the test 386 + 13 + 1 <
            // 400 fails and the stage is cleared.
            this.scrollOffset -= 5;
            if (this.scrollOffset == -20) {
                if (this.columnCounts[0] + this.columnCounts[2] + 1 < 400) {
                    this.scrollOffset = 0;
                    this.columnCounts[0]++;
                } else {
                    this.gameOverImage = null;
                    this.gameOverImage = this.loadImage("stageclear", this.gameOverImage);
                    this.stageCleared = true;
                    System.out.println("------------\u8fc7\u5173----------");
                }
            }
        }
        int i = 0;
        while (i < 3) {
            // Any actor at health 0 or below opens the game-over menu and a revive offer. Setting
            // gameState to 10 makes the test fail for the remaining actors in the same pass.
            if (this.actors[i].health < 1 && this.gameState == 0) {
                this.offerRevive();
                this.gameOverImage = null;
                this.gameOverImage = this.loadImage("gameover", this.gameOverImage);
                this.cursor2 = 0;
                this.gameState = 10;
            }
            ++i;
        }
    }


    /**
     * Called by the platform for each repaint. Order: handle a stored key, draw the loading
     * animation or the current scene, overlay the transition, count the frame, reopen key input,
     * draw the debug text. Exceptions are printed so one bad frame does not stop drawing, and the
     * billing overlay is drawn last, outside the try, on top of everything.
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(Utils.defaultFont);
            if (this.debugMode) {
                // This snapshot is taken before drawing. totalMem holds total memory, freeMem
                // holds free memory, and usedMem holds memory in use, all in bytes.
                this.runtime = Runtime.getRuntime();
                this.totalMem = this.runtime.totalMemory();
                this.freeMem = this.runtime.freeMemory();
                this.usedMem = this.totalMem - this.freeMem;
            }
            // Runs only while awaitingInput and loading are both false. awaitingInput is set near
            // the end of this method, so in practice it runs on the first frame.
            if (!this.awaitingInput && !this.loading) {
                this.handleKey();
            }
            if (this.busy) {
                int i;
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.busy) {
                    graphics.drawImage(this.loadingImages[0], this.centerX - 25, this.centerY + 10, 20);
                }
                // Draws 0 to 3 progress marks that cycle with animTick. Each mark is a 14 px frame
                // of loadingImages[1], spaced 17 px apart.
                if (this.animTick % 4 != 0) {
                    // animTick % 4 gives 1, 2, 3, then no marks, repeating.
                    i = 0;
                    while (i < this.animTick % 4) {
                        if (this.busy) {
                            this.drawClippedImage(graphics, this.loadingImages[1], i * 14, 0, 14, 27, this.centerX - 23 + i * 17, this.centerY - 23);
                        }
                        ++i;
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
                        this.drawMainMenu(graphics);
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
                        this.drawSettings(graphics);
                        break;
                    }
                    case 25: {
                        this.drawPanels(graphics);
                        break;
                    }
                    case 27: {
                        this.drawPrologue(graphics);
                        break;
                    }
                    case 28: {
                        this.drawStageMap(graphics);
                        break;
                    }
                    case 30: {
                        this.drawPlayScene(graphics);
                        break;
                    }
                    case 32:
                    case 33: {
                        this.drawEventScene(graphics);
                        break;
                    }
                    case 34: {
                        this.drawBossDefeat(graphics);
                        break;
                    }
                    case 35: {
                        this.drawBoxGame(graphics);
                        break;
                    }
                    case 36: {
                        this.drawWorld(graphics);
                        break;
                    }
                    case 40: {
                        this.drawEnding(graphics);
                        break;
                    }
                    case 50: {
                        this.drawBossFight(graphics);
                        break;
                    }
                    case 55: {
                        this.drawEndless(graphics);
                    }
                }
            }
            // The opening window grows until both its x and y are negative, 21 frames on 240 by
            // 320. The closing window shrinks toward the centre and then starts the loading worker
            // for nextState.
            if (this.transition == 1) {
                this.scrollTransitionOut(graphics);
                if (this.screenRect[0] < 0 && this.screenRect[1] < 0) {
                    this.transition = 0;
                }
            } else if (this.transition == 2) {
                this.scrollTransitionIn(graphics);
                if (this.screenRect[1] >= this.centerY || this.screenRect[0] >= this.centerX) {
                    this.transition = 0;
                    this.initLoadingScreen();
                }
            }
            // Wraps to 1, never 0, so the counter runs 1 to 100.
            if (++this.frameCounter > 100) {
                this.frameCounter = 1;
            }
            // Reopens key input for the next press.
            if (!this.awaitingInput) {
                this.awaitingInput = true;
            }
            if (this.debugMode) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString("Total mem : " + this.totalMem, 0, 0, 0);
                graphics.drawString("Use mem : " + this.usedMem, 0, 14, 0);
                graphics.drawString("Free mem : " + this.freeMem, 0, 28, 0);
                graphics.drawString(" test = " + this.loadProgress, 0, 42, 0);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        Billing.drawOverlay(graphics);
    }


    // Handles the last key press according to the current menu state.
    private final void handlePauseKey() {
        // Pause menu rows: 0 resume, 1 help, 2 controls, 3 main menu. Fire, the left soft key or 5
        // selects, and the right soft key resumes.
        if (this.gameState == 1) {
            if (this.lastKey == KEY_UP || this.lastKey == KEY_2) {
                --this.cursor2;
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
                    // The help text goes into TextList and is shown by drawMenu through
                    // drawHelpPage while gameState is 2.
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
                    this.soundOption = this.data.getValue(7);
                    this.speedOption = this.data.getValue(8);
                    this.gameState = 6;
                    // The shown sound choice follows Music.enabled, overriding preference 7 just
                    // read. 0 means on and 1 means off.
                    if (Music.enabled) {
                        this.soundOption = 0;
                        return;
                    }
                    this.soundOption = 1;
                    return;
                }
                // The main menu is reached through state 7, which drops the play images.
                if (this.cursor2 == 3) {
                    this.gameState = 0;
                    this.busy = true;
                    this.nextState = 7;
                    this.initLoadingScreen();
                    return;
                }
            } else if (this.lastKey == KEY_SOFT_RIGHT) {
                this.gameState = 0;
                return;
            }
        } else if (this.gameState == 2) {
            // Help page: every key scrolls, the back keys return to the pause menu.
            TextList.handleKey(this.lastKey);
            if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
                this.gameState = 1;
                return;
            }
        } else {
            // States 3 and 5 react only to the back keys, which open the help page.
            if (this.gameState == 3 || this.gameState == 5) {
                if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
                    this.cursor2 = 0;
                    this.gameState = 2;
                    return;
                }
                return;
            }
            // State 4 ignores keys.
            if (this.gameState == 4) return;
            // Controls: the same rows and keys as the main settings screen.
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
                    // data 7 and 8 only when leaving with a back key.
                    if (this.cursor2 == 0) {
                        --this.soundOption;
                        if (this.soundOption < 0) {
                            this.soundOption = 1;
                        }
                        if (this.soundOption == 0) {
                            Music.enabled = true;
                            Music.resume();
                            return;
                        }
                        if (this.soundOption == 1) {
                            Music.enabled = false;
                            Music.stop();
                            return;
                        }
                    } else if (this.cursor2 == 1) {
                        --this.speedOption;
                        if (this.speedOption < 0) {
                            this.speedOption = 2;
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
                            Music.enabled = true;
                            Music.resume();
                            return;
                        }
                        if (this.soundOption == 1) {
                            Music.enabled = false;
                            Music.stop();
                            return;
                        }
                    } else if (this.cursor2 == 1) {
                        ++this.speedOption;
                        if (this.speedOption > 2) {
                            this.speedOption = 0;
                            return;
                        }
                    }
                } else if (this.lastKey == KEY_SOFT_RIGHT || this.lastKey == -8) {
                    // The choices are stored only when leaving with a back key; the pause menu
                    // then returns.
                    this.data.setValue(7, this.soundOption);
                    this.data.setValue(8, this.speedOption);
                    // Control options 0, 1 and 2 give 200, 100 and 50 ticks, as in the main settings.
                    if (this.speedOption == 0) {
                        this.delayTicks = 200;
                    } else {
                        this.delayTicks = 100 / this.speedOption;
                    }
                    this.controlImage = null;
                    this.cursor2 = 0;
                    this.gameState = 1;
                    return;
                }
            } else if (this.gameState == 9) {
                // Endless result: fire compares the run distance with the best in slot 6. A new
                // best saves distance and money (slot 5); otherwise the stored best is copied into
                // stats[5] and stats[1]. Then the game-over menu opens.
                if (this.lastKey == KEY_FIRE || this.lastKey == KEY_SOFT_LEFT) {
                    if (this.stats[5] > this.data.getValue(6)) {
                        this.data.setValue(6, this.stats[5]);
                        this.data.setValue(5, this.stats[1]);
                    } else {
                        this.stats[5] = this.data.getValue(6);
                        this.stats[1] = this.data.getValue(5);
                    }
                    this.cursor2 = 0;
                    this.gameOverImage = null;
                    this.gameOverImage = this.loadImage("gameover", this.gameOverImage);
                    this.gameState = 10;
                    return;
                }
            } else if (this.gameState == 10) {
                // Game-over menu rows: 0 retry, 1 exit, 2 main menu.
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
                    // Retry: endless mode restarts from distance 0 and money 0 with a new strip
                    // (state 11); any other screen retries the stage from the checkpoint (state
                    // 9). Health is refilled and the grandma tile's dialogue will show again.
                    if (this.cursor2 == 0) {
                        this.blackout = false;
                        this.busy = true;
                        this.gameOverImage = null;
                        this.eventSeen = false;
                        if (this.scene == 55) {
                            this.stats[5] = 0;
                            this.stats[1] = 0;
                            this.nextState = 11;
                        } else {
                            this.nextState = 9;
                        }
                        this.initLoadingScreen();
                        for (int i = 0; i < 3; ++i) {
                            this.actors[i].health = 100;
                        }
                        return;
                    }
                    // Row 1 opens the exit confirmation, state 11.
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
                        this.initLoadingScreen();
                        return;
                    }
                }
            } else if (this.gameState == 11) {
                // Key 1 exits; key 2 or a back key returns to the game-over menu.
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

	
	/**
	 * Draws a box round: the intro pages (choice 0 or 1), the running round (2 or 3) and the
	 * result (4 or 5). Only while running does it scroll and move the actors.
	 */
	public final void drawBoxGame(Graphics g)
	{
		int boxY;
		// The box sits higher when the grid shows eight rows (rowCount 7). Line 107 then subtracts
		// the 57-pixel box height, e.g. baseY 200 gives a box top of 83.
		if(rowCount == 7) boxY = baseY - 60; 
		else            boxY = baseY - 40;
		
		resetClip(g);
		g.setColor(0x0000D8FF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.drawImage(backBuffer, 0, 0, 20);
		if(stats[0] < 7 || stats[0] > 12) drawClouds(g);
		
		drawTiles(g);
		
		// Black is filled after the layerMap but before actors and HUD, so those stay visible. A
		// timer of N gives N + 1 black frames before blackout clears.
		if(blackout) {
			resetClip(g);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if(--blackoutTimer < 0) blackout = false;
		}
		
		// With choice 2 or 3 the actors are drawn before the menu check, so an open menu shows them
		// frozen behind it.
		if(choice == 2 || choice == 3) {
			// drawActors runs updateFighters and checkCollisions when gameState is 0; on the intro
			// and result pages the actors are drawn standing still in frame column i instead.
			drawActors(g);
		} else for(int i = 0; i < 3; i++) {
			drawTileFrame(g, actorSheet, i, i, actors[i].x, actors[i].y);
		}
		drawHud(g);
		
		boxY -= 57;
		if(choice != 2 && choice != 3) { /** Message box with the soft key hint */
			drawBox(g, centerX - 60, boxY, 120, 57);
			drawClippedImage(g, button, 0, 8, 19, 8, screenWidth - 33, screenHeight - 9);
			if(frameCounter % 3 == 1) drawClippedImage(g, button, 29, 8, 10, 9, screenWidth - 12, screenHeight - 10);
		}
		g.setColor(0);
		// Intro page texts are fixed per kind: cursor2 0 shows the title line, 1 the three-line
		// explanation.
		if(choice == 0) {
			if(cursor2 == 0) g.drawString("黄金箱子活动", centerX, boxY + 4 + 15, 17);
			else if(cursor2 == 1) {
				g.drawString("掉进水之前", centerX, boxY + 4, 17);
				g.drawString("可以吃掉", centerX, boxY + 4 + 15, 17);
				g.drawString("铜钱~", centerX, boxY + 4 + 30, 17);
			}
		} else if(choice == 1) {
			if(cursor2 == 0) g.drawString("无敌箱子活动", centerX, boxY + 4 + 15, 17);
			else if(cursor2 == 1) {
				g.drawString("掉进水之前", centerX, boxY + 4, 17);
				g.drawString("可以抓住", centerX, boxY + 4 + 15, 17);
				g.drawString("敌人~~", centerX, boxY + 4 + 30, 17);
			}
		} else if(choice == 2 || choice == 3) {
			if(gameState > 0) {
				// With a menu open the round stops: no scroll this frame.
				drawMenu(g);
				return;
			}
			// One 20-pixel column scrolls in four 5-pixel steps. The equality test at -20 relies
			// on scrollOffset starting at 0 and moving only in steps of 5.
			scrollOffset -= 5;
			if(scrollOffset == -20) {
				// Afterwards the last column drawn, columnCounts[0] + columnCounts[2] - 1, is at most 238.
				// Otherwise scrolling stops and the result screen (4 for choice 2, 5 for choice 3)
				// takes over.
				if(columnCounts[0] + columnCounts[2] + 1 < 240) { /** Scroll one more column into view */
					scrollOffset = 0;
					columnCounts[0]++;
					return;
				}
				// At the end of the box map the actors are put back on their level slots and the
				// result page follows.
				resetSprites();
				if(choice == 2)      choice = 4;
				else if(choice == 3) choice = 5;
				return;
			}
		} else if(choice == 4) {
			// The result shows the money (choice 4) or stomps (choice 5) collected in this round,
			// which handleTileCollision adds only in scene 35.
			g.drawString("[得到的金币]", centerX, boxY + 4, 17);
			g.drawString(String.valueOf(coins), centerX, boxY + 4 + 25, 17);
		} else if(choice == 5) {
			g.drawString("[击败敌人]", centerX, boxY + 4, 17);
			g.drawString(String.valueOf(bonusCount), centerX, boxY + 4 + 25, 17);
		}
	}

		
	/**
	 * Draws portraits and health bars in level order, the distance bar with its marker, and
	 * outside dialogue the money and the quest counter.
	 */
	private final void drawHud(Graphics g)
	{
		int trackWidth = 400;
		// Marker offset is columnCounts[0] * 38 / trackWidth. For example, column 200 of 400 puts it 19
		// pixels into the 38-pixel bar.
		if(scene == 35) trackWidth = 240;
		int slot = 0, spriteIdx;
		for(slot = 0; slot < 3; slot++) { /** Portrait and health bar of each fighter present */
			// Slot follows level (slot 0 is level 1) but the portrait frame is the actor index, so
			// a portrait moves between slots when actors change places; a level no actor holds
			// leaves its slot empty.
			spriteIdx = indexOfLevel(slot + 1);
			if(spriteIdx != -1) {
				drawStrip(g, gageImage, spriteIdx, hudX + 1 + slot * 26, 1, 3);
				// Bar length is health * 11 / 100 pixels: 100 gives 11, 55 gives 6.
				fillColorRect(g, 240, 0, 0, hudX + 1 + slot * 26 + 12, 4, actors[spriteIdx].health * 11 / 100, 4);
			}
		}
		// After the loop slot is 3, so the bar always starts to the right of all three portrait
		// slots, whichever are present.
		g.drawImage(distanceImage, hudX + 1 + slot * 26, 5, 20);
		g.drawImage(cursorImage, hudX + 1 + slot * 26 - 3 + columnCounts[0] * 38 / trackWidth, 1, 20);
		// The score panel and counter are not drawn during scene 32 and 33.
		if(scene == 32 || scene == 33) return;
		g.drawImage(coinIcon, screenWidth - 61, screenHeight - 14, 20);
		// Money is right-aligned 3 pixels from the right edge, over the coin panel.
		drawNumber(g, stats[1], screenWidth - 3, screenHeight - 12, digitSheet, digitCount(stats[1]), false, 8, 9, 0);
		if(showCounter && counterTimer > 0 && stats[3] == 0) { /** "collected / total" counter, shown for a while */
			// The slash is drawn twice, one pixel apart, to thicken it.
			g.drawString(" / ", centerX, 13, 17);
			g.drawString(" / ", centerX + 1, 13, 17);
			// The counter is right-aligned ending just left of the slash and the target
			// left-aligned just right of it; each frame shown uses up one frame of counterTimer.
			drawNumber(g, stats[2], centerX - 2, 14, digitSheet, digitCount(stats[2]), false, 8, 9, 0);
			drawNumber(g, questTarget, centerX + 2, 14, digitSheet, digitCount(questTarget), true, 8, 9, 0);
			counterTimer--;
		}
	}

	
	/**
	 * Draws every visible cell of layerMap from the bottom row up and doubles as the timer for
	 * tile animations: pickup, stomp and box codes are rewritten as they are drawn, and two codes
	 * trigger events when they come 30 pixels ahead of the lead actor.
	 */
	private final void drawTiles(Graphics g)
	{
		int col, mapCol, x, row, spriteIdx, y = baseY;
		// Columns are 20 pixels wide and start at scrollOffset, 0 to -15, for smooth scrolling.
		x = 0 + scrollOffset;
		// Row rowCount is drawn at baseY and each lower index 20 pixels higher, so row 0 is on top.
		for(row = rowCount; row >= 0; row--) {
			for(col = 0; col < columnCounts[2]; col++) { /** Render the visible columns of the tile grid */
				mapCol = columnCounts[0] + col;
				if(layerMap[row][mapCol] == 7) { /** 7 marks an empty cell */
				} else if(layerMap[row][mapCol] == 0) {
					// Ground and hazard codes 0 to 3 and 10 to 13 use the tile frame of the same
					// number.
					drawTile(g, tileImage, 0, x, y);
				} else if(layerMap[row][mapCol] == 1) {
					drawTile(g, tileImage, 1, x, y);
				} else if(layerMap[row][mapCol] == 2) {
					drawTile(g, tileImage, 2, x, y);
				} else if(layerMap[row][mapCol] == 3) {
					drawTile(g, tileImage, 3, x, y);
				} else if(layerMap[row][mapCol] == 10) {
					drawTile(g, tileImage, 10, x, y);
				} else if(layerMap[row][mapCol] == 11) {
					drawTile(g, tileImage, 11, x, y);
				} else if(layerMap[row][mapCol] == 12) {
					drawTile(g, tileImage, 12, x, y);
				} else if(layerMap[row][mapCol] == 13) {
					drawTile(g, tileImage, 13, x, y);
				} else if(layerMap[row][mapCol] == 30) {
					// Codes 30 to 35 map to tile frames 8, 7, 9, 5, 4 and 6.
					drawTile(g, tileImage, 8, x, y);
				} else if(layerMap[row][mapCol] == 31) {
					drawTile(g, tileImage, 7, x, y);
				} else if(layerMap[row][mapCol] == 32) {
					drawTile(g, tileImage, 9, x, y);
				} else if(layerMap[row][mapCol] == 33) {
					drawTile(g, tileImage, 5, x, y);
				} else if(layerMap[row][mapCol] == 34) {
					drawTile(g, tileImage, 4, x, y);
				} else if(layerMap[row][mapCol] == 35) {
					drawTile(g, tileImage, 6, x, y);
				} else if(layerMap[row][mapCol] == 4) { /** Props stand centred on the cell's bottom edge */
					g.drawImage(obstacleImages[0], x + (20 - obstacleImages[0].getWidth()) / 2, y + (20 - obstacleImages[0].getHeight()), 20);
				} else if(layerMap[row][mapCol] == 14) {
					g.drawImage(obstacleImages[1], x + (20 - obstacleImages[1].getWidth()) / 2, y + (20 - obstacleImages[1].getHeight()), 20);
				} else if(layerMap[row][mapCol] == 26) {
					// Coins 26 to 29 blink: odd frames show red frame 0 to 3 of a 4-frame strip,
					// even frames the plain coin (frame 1 only for 29).
					if(frameCounter % 2 == 1) drawStrip(g, pennyRedImage, 0, x + 3, y + 3, 4);
					else                    drawStrip(g, pennyImage, 0, x + 8, y + 3, 2);
				} else if(layerMap[row][mapCol] == 27) {
					if(frameCounter % 2 == 1) drawStrip(g, pennyRedImage, 1, x + 3, y + 3, 4);
					else                    drawStrip(g, pennyImage, 0, x + 8, y + 3, 2);
				} else if(layerMap[row][mapCol] == 28) {
					if(frameCounter % 2 == 1) drawStrip(g, pennyRedImage, 2, x + 3, y + 3, 4);
					else                    drawStrip(g, pennyImage, 0, x + 8, y + 3, 2);
				} else if(layerMap[row][mapCol] == 29) {
					if(frameCounter % 2 == 1) drawStrip(g, pennyRedImage, 3, x + 3, y + 3, 4);
					else                    drawStrip(g, pennyImage, 1, x + 8, y + 3, 2);
				} else if(layerMap[row][mapCol] >= 160 && layerMap[row][mapCol] <= 162) { /** Short animation that clears the cell when done */
					// handleTileCollision sets a taken item to 162. Drawn at 162 (frame 0) it
					// drops to 161; drawn at 161 (frame 1) it drops to 160 and becomes empty, so
					// the pickup shows for two frames.
					if(layerMap[row][mapCol] % 2 == 0) drawStrip(g, pennyTakenImage, 0, x, y, 2);
					else                     drawStrip(g, pennyTakenImage, 1, x, y, 2);
					if(--layerMap[row][mapCol] == 160) layerMap[row][mapCol] = 7;
				} else if(layerMap[row][mapCol] == 19) {
					// Health items 19, 18 and 17 use item frames 0, 1 and 2; handleTileCollision
					// gives them 30, 60 and 100 health.
					drawStrip(g, itemImage, 0, x + 5, y + 5, 8);
				} else if(layerMap[row][mapCol] == 18) {
					drawStrip(g, itemImage, 1, x + 6, y + 4, 8);
				} else if(layerMap[row][mapCol] == 17) {
					drawStrip(g, itemImage, 2, x + 4, y + 4, 8);
				} else if(layerMap[row][mapCol] == 20) {
					// The giver animates on two frames and stands 3 pixels below the cell's bottom
					// edge.
					drawStrip(g, giverImage, frameCounter % 2, x, y + 23 - giverImage.getHeight(), giverFrames);
					spriteIdx = indexOfLevel(3); /** Triggered when that fighter is 30 pixels to the left */
					// x moves in 5-pixel steps, so this fires only on frames when the gap is
					// exactly 30, possibly several in a row.
					if(spriteIdx != -1 && x - actors[spriteIdx].x == 30) {
						loadStory();
					}
				} else if(layerMap[row][mapCol] == 21) {
					if(frameCounter % 2 == 1) {
						if(stats[0] > 30) {
							// Enemy frames get small x offsets on some stage bands; frame 2 is the
							// stomped pose.
							drawStrip(g, enemyImage, 0, x - 9, y + 23 - enemyImage.getHeight(), enemyFrames);
						} else {
							drawStrip(g, enemyImage, 0, x, y + 23 - enemyImage.getHeight(), enemyFrames);
						}
					} else {
						if(stats[0] > 18 && stats[0] <= 24) {
							drawStrip(g, enemyImage, 1, x + 3, y + 23 - enemyImage.getHeight(), enemyFrames);
						} else {
							drawStrip(g, enemyImage, 1, x, y + 23 - enemyImage.getHeight(), enemyFrames);
						}
					}
				} else if(layerMap[row][mapCol] >= 37 && layerMap[row][mapCol] <= 39) {
					// A stomped enemy (37 to 39) is drawn once and then cleared to 7.
					drawStrip(g, enemyImage, 2, x, y + 23 - enemyImage.getHeight() + 3, enemyFrames);
					layerMap[row][mapCol] = 7;
				} else if(layerMap[row][mapCol] == 5) {
					// Other pickups: 5 heals everyone, 6 reorders the actors, 8 and 9 open the
					// gold and invincible box rounds, 15 starts the blackout.
					drawStrip(g, itemImage, 3, x + 4, y + 8, 8);
				} else if(layerMap[row][mapCol] == 6) {
					drawStrip(g, itemImage, 4, x + 5, y + 7, 8);
				} else if(layerMap[row][mapCol] == 8) {
					drawStrip(g, itemImage, 6, x + 3, y + 9, 8);
				} else if(layerMap[row][mapCol] == 9) {
					drawStrip(g, itemImage, 7, x + 3, y + 9, 8);
				} else if(layerMap[row][mapCol] == 15) {
					drawStrip(g, itemImage, 5, x + 3, y + 9, 8);
				} else if(layerMap[row][mapCol] >= 177 && layerMap[row][mapCol] <= 180) {
					// After entry the box code counts 177 to 180, one step per frame; past 180 a
					// closing transition starts with nextState 2, which builds the box map.
					if(frameCounter % 2 == 1) drawStrip(g, boxImage, 0, x - 4, y - 3, 2);
					else                    drawStrip(g, boxImage, 1, x - 4, y - 3, 2);
					layerMap[row][mapCol]++;
					if(layerMap[row][mapCol] > 180) {
						setTransition(1);
						nextState = 2;
					}
				} else if(layerMap[row][mapCol] == 204) {
					// Flyer 204 alternates between two frames with y offsets chosen by stage band.
					if(frameCounter % 2 == 1) {
						if(stats[0] >= 7 && stats[0] <= 30) {
							if(stats[0] < 13)       drawStrip(g, flyerImage, 0, x, y + 2, flyerFrames);
							else if(stats[0] < 25)  drawStrip(g, flyerImage, 0, x, y, flyerFrames);
							else if(stats[0] < 31)  drawStrip(g, flyerImage, 0, x, y + 5, flyerFrames);
						} else drawStrip(g, flyerImage, 0, x, y + 6, flyerFrames);
					} else {
						if(stats[0] >= 7 && stats[0] <= 30) {
							if(stats[0] < 13)       drawStrip(g, flyerImage, 1, x, y + 2, flyerFrames);
							else if(stats[0] < 25)  drawStrip(g, flyerImage, 1, x, y - 9, flyerFrames);
							else if(stats[0] < 31)  drawStrip(g, flyerImage, 1, x, y - 13, flyerFrames);
						} else drawStrip(g, flyerImage, 1, x, y, flyerFrames);
					}
				} else if(layerMap[row][mapCol] == 0xFF) {
					// The grandma tile uses the same 30-pixel trigger as the giver.
					drawStrip(g, grandmaImage, frameCounter % 2, x, y + 23 - grandmaImage.getHeight(), 2);
					spriteIdx = indexOfLevel(3); /** Triggered when that fighter is 30 pixels to the left */
					if(spriteIdx != -1 && x - actors[spriteIdx].x == 30) {
						if(eventSeen) { /** Event already shown: restore everyone's health */
							for(int n = 0; n < 3; n++) setSpriteText(n, 2);
							actors[0].health = actors[1].health = actors[2].health = 100;
						} else { /** First time: start the event script */
							eventSeen = true;
							eventStep = 0;
							DialogBox.showDialog("/image/ment/event12.txt");
							scene = 32;
						}
					}
				}
				x += 20;
			}
			x = 0 + scrollOffset; /** Back to the leftmost column for the next row up */
			y -= 20;
		}
	}

	
	/**
	 * Draws the three moving clouds from slots 3 to 5 at fixed heights under viewY / 2, then moves
	 * them left 3, 2 and 1 pixels a frame.
	 */
	public final void drawClouds(Graphics g)
	{
		g.drawImage(cloudImages[3], cloudX[0], viewY / 2 + 20, 20);
		g.drawImage(cloudImages[4], cloudX[1], viewY / 2 + 5, 20);
		g.drawImage(cloudImages[5], cloudX[2], viewY / 2 + 48, 20);
		
		cloudX[0] = cloudX[0] - 3;
		cloudX[1] = cloudX[1] - 2;
		cloudX[2]--;
		for(int i = 0; i < 3; i++) { /** Wrap each cloud back to the right edge once it passes its limit */
			if(cloudX[i] < cloudResetX[i]) cloudX[i] = screenWidth;
		}
	}

	
	/**
	 * Advances actors and collisions while playing, then draws each actor by state with its head
	 * marker, speech balloon and low-health remark, and finally steps the bounce.
	 */
	private final void drawActors(Graphics g)
	{
		if(gameState == 0) {
			updateFighters();
			checkCollisions();
		}
		
		for(int i = 0; i < 3; i++) {
			// State 5, or flashing with hitTimer below 11, falls to the flicker branch below.
			if(actors[i].state != 5 && (!actors[i].flashing || actors[i].hitTimer >= 11)) {
				// The sheet row is the actor index; the column is bobOffset when standing, 3 to 5
				// for the jump phases, and 6 to 8 cycling when hit or falling.
				if(actors[i].state == 0) {
					drawTileFrame(g, actorSheet, i, bobOffset, actors[i].x, actors[i].y);
				} else if(actors[i].state == 1) {
					if(actors[i].phase == 1) {
						drawTileFrame(g, actorSheet, i, 3, actors[i].x, actors[i].y);
					} else if(actors[i].phase == 2) {
						drawTileFrame(g, actorSheet, i, 4, actors[i].x, actors[i].y);
					} else if(actors[i].phase == 3) {
						drawTileFrame(g, actorSheet, i, 5, actors[i].x, actors[i].y);
					} else if(actors[i].phase == 4) {
						// Phase 4 alternates frames 4 and 5, depending on timer.
						if(actors[i].timer > 1) {
							drawTileFrame(g, actorSheet, i, 4, actors[i].x, actors[i].y);
						} else {
							drawTileFrame(g, actorSheet, i, 5, actors[i].x, actors[i].y);
						}
					}
				} else if(actors[i].state == 2) {
					if(actors[i].phase == 1) {
						drawTileFrame(g, actorSheet, i, 3, actors[i].x, actors[i].y);
					} else if(actors[i].phase == 2) {
						drawTileFrame(g, actorSheet, i, 4, actors[i].x, actors[i].y);
					} else if(actors[i].phase == 3) {
						drawTileFrame(g, actorSheet, i, 5, actors[i].x, actors[i].y);
					}
				} else if(actors[i].state == 3) {
					if(scene == 50 && stats[0] == 12) {
						// State 3 on the stage-12 boss shows bossExtraImage frames instead; on
						// stage 18 a shot frame is drawn over the actor.
						drawStrip(g, bossExtraImage, 1 - frameCounter % 2, actors[i].x + 3, actors[i].y, bossExtraFrames);
					} else if(scene == 50 && stats[0] == 18) {
						drawTileFrame(g, actorSheet, i, 6 + frameCounter % 3, actors[i].x, actors[i].y);
						drawStrip(g, shotImage, 3, actors[i].x - 4, actors[i].y, shotFrames);
					} else {
						drawTileFrame(g, actorSheet, i, 6 + frameCounter % 3, actors[i].x, actors[i].y);
					}
				} else if(actors[i].state == 4) {
					// State 4 is drawn lower by yOffset: 10 for a fall into a gap, 0 for an enemy
					// knock.
					drawTileFrame(g, actorSheet, i, 6 + frameCounter % 3, actors[i].x, actors[i].y + actors[i].yOffset);
				}
			} else if(frameCounter % 2 == 1) { /** Flicker on every other frame */
				drawTileFrame(g, actorSheet, i, bobOffset, actors[i].x, actors[i].y);
			}
			if(bobOffset == 1) { /** Marker and speech bubble follow the bounce */
				// Marker frame is 2 - i; the marker and balloon follow bobOffset by one pixel.
				drawStrip(g, point, 2 - i, actors[i].x + 10, actors[i].y - 15, 3);
				if(actors[i].speechTimer > 0) {
					g.drawImage(balloon, actors[i].x, actors[i].y - 33, 20);
					g.setColor(0);
					g.drawString(actors[i].speech, actors[i].x + 2, actors[i].y - 30, 20);
					actors[i].speechTimer--;
				}
			} else {
				drawStrip(g, point, 2 - i, actors[i].x + 10, actors[i].y - 14, 3);
				if(actors[i].speechTimer > 0) {
					g.drawImage(balloon, actors[i].x, actors[i].y - 32, 20);
					g.setColor(0);
					g.drawString(actors[i].speech, actors[i].x + 2, actors[i].y - 30, 20);
					actors[i].speechTimer--;
				}
			}
			// Below 30 health and silent, lowHealthTimer counts down each frame; on reaching 0 a
			// low-health remark may be set, which restarts the timer at 50.
			if(actors[i].health < 30 && actors[i].speechTimer == 0) {
				actors[i].lowHealthTimer--;
				if(actors[i].lowHealthTimer == 0) setSpriteText(i, 3);
			}
		}
		
		/** Bounce frame goes 0..2 and back */
		if(!bobDown) {
			if(bobOffset < 2) bobOffset++;
			else if(bobOffset == 2) bobDown = true;
		} else if(bobDown) {
			if(bobOffset > 0) bobOffset--;
			else if(bobOffset == 0) bobDown = false;
		}
	}


	/**
	 * Moves the actors one tick. In play scenes it first closes level gaps and walks each actor to
	 * its slot; then every actor with a running timer follows its state's timeline. Nothing
	 * happens during a transition.
	 */
	public final void updateFighters() {
		if (transition != 0)
			return;
		if (scene == 30 || scene == 55) {
			for (int i = 0; i < 3; i++) {
				int idx;
				if (actors[i].state != 4) {
					// If no actor holds level + 1 (indexOfLevel also checks pendingLevel), this
					// actor moves up one. For example, when the level-2 actor falls, the level-1
					// actor becomes level 2 and walks from x 5 to 25 in four ticks.
					if (actors[i].level < 3
							&& (idx = indexOfLevel(actors[i].level + 1)) == -1) {
						actors[i].level++;
					}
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
				// The countdown is clamped at 0 so flashing still clears when hitTimer was already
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
				// A jump (state 1, timer 10) traced by the decremented timer: 9, 8 and 7 rise 20
				// pixels each (7 may also shout), 6 rises 10 into phase 2, 4 drops 10 into phase
				// 3, 3 to 1 drop 20 each, and 0 ends it: 70 up and 70 down, back on the starting
				// row. handleTileCollision can cut phase 3 short on ground or switch to phase 4
				// under a ceiling.
				actors[i].timer--;
				if (actors[i].timer == 0) {
					if (actors[i].state == 1) {
						// A ceiling stop (phase 4) ends one row lower: y + 20 and row + 1, on top
						// of phase 4's own 10 up and 10 down.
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
						// State 2, the bounce after a stomp and the jump of type-2 actors, also
						// ends one row and 20 pixels lower.
						actors[i].state = 0;
						actors[i].phase = 0;
						actors[i].row++;
						actors[i].y += 20;
					} else if (actors[i].state == 3) {
						// State 3 snaps the actor onto the ground row only outside scenes 30 and
						// 55. With 7 rows the ground sits one row, 20 px, higher.
						if (scene != 30 && scene != 55) {
							if (rowCount == 7) {
								actors[i].y = (baseY - 20 - frameHeight + 3);
								actors[i].row = rowCount - 2;
							} else {
								actors[i].y = (baseY - frameHeight + 3);
								actors[i].row = rowCount - 1;
							}
							actors[i].state = 0;
						} else
							actors[i].state = 0;
					} else if (actors[i].state == 4) {
						// State 4 ends by moving to state 5 for 8 ticks, standing on the ground at
						// the pendingLevel x and committing that level. Clearing pendingLevel
						// stops indexOfLevel from matching it.
						actors[i].state = 5;
						actors[i].timer = 8;
						if (rowCount == 7) {
							actors[i].y = (baseY - 20 - frameHeight + 3);
							actors[i].row = rowCount - 2;
						} else {
							actors[i].y = (baseY - frameHeight + 3);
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
						if (actors[i].timer == 5) {
							actors[i].y -= 10;
							actors[i].row--;
						} else if (actors[i].timer == 1) {
							actors[i].y += 10;
							actors[i].row++;
						}
					}
				} else if (actors[i].state == 2) {
					// State 2 rises 20 per tick until timer 7, then 10 more into phase 2; at timer
					// 5 it drops 10 into phase 3, then 20 per tick.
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
					// A falling actor (state 4) drifts back 5 pixels a tick with the scroll.
					actors[i].x -= 5;
				} else if (actors[i].state == 5) {
					if (rowCount == 7) {
						actors[i].y = (baseY - 20 - frameHeight + 3);
						actors[i].row = rowCount - 2;
					} else {
						actors[i].y = (baseY - frameHeight + 3);
						actors[i].row = rowCount - 1;
					}
				}
			}

	}


	/**
	 * Draws the dialogue screens 32 and 33 over the stage. Actors keep finishing their moves
	 * through updateFighters, but collisions are not checked and the scroll does not move.
	 */
	private final void drawEventScene(Graphics graphics) {
		updateFighters();
		graphics.drawImage(backBuffer, 0, 0, 20);

		if (stats[0] < 7 || stats[0] > 12)
			drawClouds(graphics);
		drawTiles(graphics);
		for (int q = 0; q < 3; q++) {
			drawTileFrame(graphics, actorSheet, q, q, actors[q].x, actors[q].y);
		}
		// At most one of grandma, giver or boss is drawn per frame, in that priority.
		if (stats[0] == 34 && columnCounts[0] < 5) {
			drawStrip(graphics, grandmaImage, frameCounter % 2, actors[0].x + 20,
					actors[0].y + 23 - grandmaImage.getHeight(), 2);
		} else if (stats[0] == 37 && columnCounts[0] < 10) {
			drawStrip(graphics, giverImage, frameCounter % 2, actors[0].x + 20,
					actors[0].y + 23 - giverImage.getHeight(), giverFrames);
		} else if (stats[0] % 6 == 0 && stats[3] == 1) {
			drawBoss(graphics);
		}
		drawHud(graphics);

		if (stats[0] == 25 && eventStep < 5 && columnCounts[0] < 5) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			for (int i = 0; i < 3; i++) {
				graphics.drawImage(cursorImage2, actors[i].x, actors[i].y
						+ (frameCounter % 4 < 2 ? 0 : 1), 20);
			}
		}
		// The scripted dialogue is drawn over everything except the soft-key hint.
		DialogBox.drawDialog(graphics);
		// A quest check's result, three lines a page, in the box drawEnding uses.
		if (scene == 33 && currentText != null) {
			int boxY = (rowCount == 7 ? baseY - 60 : baseY - 40) - 57;
			drawBox(graphics, centerX - 60, boxY, 120, 57);
			graphics.setColor(0);
			for (int l = 0; l < 3 && eventStep * 3 + l < currentText.length; l++) {
				graphics.drawString(currentText[eventStep * 3 + l], centerX, boxY + 4 + l * 15, 17);
			}
		}
		drawClippedImage(graphics, button, 0, 8, 19, 8, screenWidth - 33,
				screenHeight - 9);
		if ((frameCounter % 3 == 1)) {
			drawClippedImage(graphics, button, 29, 8, 10, 9, screenWidth - 12,
					screenHeight - 10);
		}
	}


	/**
	 * This is the same scene as drawEventScene but without advancing actors or drawing overlays.
	 */
	public final void drawWorld(Graphics graphics) {
		graphics.drawImage(backBuffer, 0, 0, 20);
		if (stats[0] < 7 || stats[0] > 12)
			drawClouds(graphics);
		// drawTiles still runs the tile animations here, so the box code entered in scene 36 keeps
		// counting toward its transition.
		drawTiles(graphics);
		for (int q = 0; q < 3; q++) {
			drawTileFrame(graphics, actorSheet, q, q, actors[q].x, actors[q].y);
		}
		drawHud(graphics);
	}


	/**
	 * Draws the ending: the actors walk in, the first page of currentText shows in a box, then the
	 * rest scrolls up above the actors and the exit menu follows.
	 */
	public final void drawEnding(Graphics graphics) {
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
		// In the bottom row of a 7-row layout, columns with index 2 or 3 in each group of 5 get
		// tile 3.
		for (int m = rowCount; m >= 6; m--) {
			for (int n = 0; n < columnCounts[2]; n++) {
				if (rowCount == 7) {
					if (m == 7) {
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
		if (actors[0].x < centerX + 10) {
			for (int q = 0; q < 3; q++) {
				drawTileFrame(graphics, actorSheet, q, bobOffset, actors[q].x,
						actors[q].y);
				actors[q].x += 5;
			}
		} else {
			// eventStep picks the actor drawn: 0 or 9 shows all three, 1-3 shows actor 0, 4-6
			// shows actor 1, anything else shows actor 2.
			if (eventStep == 0 || eventStep == 9) {
				for (int q = 0; q < 3; q++) {
					drawTileFrame(graphics, actorSheet, q, q, actors[q].x,
							actors[q].y);
				}
			} else if (eventStep > 0 && eventStep < 4) {
				drawTileFrame(graphics, actorSheet, 0, 0, actors[0].x, actors[0].y);
			} else if (eventStep > 3 && eventStep < 7) {
				drawTileFrame(graphics, actorSheet, 1, 1, actors[1].x, actors[1].y);
			} else {
				drawTileFrame(graphics, actorSheet, 2, 2, actors[2].x, actors[2].y);
			}
			if (eventStep == 0) {
				drawBox(graphics, centerX - 60, baseY1, 120, 57);
				graphics.setColor(0);
				if (eventStep * 3 < currentText.length)
					graphics.drawString(currentText[eventStep * 3],
							centerX, baseY1 + 4, 17);
				if (eventStep * 3 < currentText.length + 1)
					graphics.drawString(currentText[eventStep * 3 + 1],
							centerX, baseY1 + 4 + 15, 17);
				if (eventStep * 3 < currentText.length + 2)
					graphics.drawString(currentText[eventStep * 3 + 2],
							centerX, baseY1 + 4 + 30, 17);
				drawClippedImage(graphics, button, 0, 8, 19, 8,
						screenWidth - 33, screenHeight - 9);
				if ((frameCounter % 3 == 1)) {
					drawClippedImage(graphics, button, 29, 8, 10, 9,
							screenWidth - 12, screenHeight - 10);
				}
				// The scroll starts at y 40. Line j is drawn at creditsY + 15*j, and creditsY drops 2
				// a frame. Line 37 starts at 595 and passes above 40 after 278 frames, which
				// switches gameState to 1.
				creditsY = 40;
			} else if (gameState == 0) {
				// scrolling text lines, moving up by 2 pixels per frame
				fillColorRect(graphics, 0, 0, 0, 0, 0, screenWidth, centerY - 4);
				for (int j = 0; j < 38; j++) {
					graphics.setColor(0xFFFFFF);
					if (creditsY + j * 15 > 0
							&& creditsY + j * 15 < centerY - 16) {
						graphics.drawString(currentText[j + 3], centerX, creditsY
								+ j * 15, 17);
						if (j > 0 && j < 9)
							eventStep = 2;
						else if (j > 8 && j < 17)
							eventStep = 6;
						else if (j > 16 && j < 24)
							eventStep = 8;
						else
							eventStep = 9;
					}
					if ((j == 37) && (creditsY + j * 15 < 40))
						gameState = 1;
				}
				creditsY -= 2;
			} else if (gameState == 1) {
				// Final menu: two 20-pixel rows with the highlight on row cursor2.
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
		if (!bobDown) {
			if (bobOffset < 2) {
				bobOffset++;
				return;
			} else if (bobOffset == 2) {
				bobDown = true;
				return;
			}
		} else if (bobDown) {
			if (bobOffset > 0) {
				bobOffset--;
				return;
			} else if (bobOffset == 0) {
				bobDown = false;
			}
		}
	}


//大对话框
	public final void drawBossDefeat(Graphics graphics) {
		// Shows the boss scene underneath, still animating, with a message box 57 pixels tall
		// above the ground reference.
		int baseY1;
		if (rowCount == 7) {
			baseY1 = baseY - 60;
		} else {
			baseY1 = baseY - 40;
		}
		baseY1 -= 57;
		// drawBossFight keeps moving a shot already in flight but starts no new attack, since
		// updateBoss only attacks in scene 50.
		drawBossFight(graphics);
		drawBox(graphics, centerX - 60, baseY1, 120, 57);
		drawClippedImage(graphics, button, 0, 8, 19, 8, screenWidth - 33,
				screenHeight - 9);
		if ((frameCounter % 3 == 1)) {
			drawClippedImage(graphics, button, 29, 8, 10, 9, screenWidth - 12,
					screenHeight - 10);
		}
		graphics.setColor(0);
		// Each boss stage shows the same three lines; any other stage leaves the box empty.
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
	public final int indexOfLevel(int level) {
		// Matches on level first; only if no actor holds it does pendingLevel count, so an actor
		// that fell (level 0, pendingLevel 1) still answers for level 1. Returns -1 when neither
		// matches.
		for (int i = 0; i < 3; i++) {
			if (actors[i].level == level)
				return i;
		}
		for (int i = 0; i < 3; i++) {
			if (actors[i].pendingLevel == level)
				return i;
		}
		return -1;
	}


	//背景图像和backGraphics
	public final void createBackBuffer() {
		// Old buffer references are dropped and gc requested before allocating a new full-screen
		// image, so the two are not held at once.
		backBuffer = null;
		backGraphics = null;
		System.gc();
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
	}


	/**
	 * Paints the stage background once into backBuffer: two colour bands, the sky strip tiled
	 * across the middle and the band's scenery on the ground line. The play screens copy the
	 * buffer each frame, so the source images can be released afterwards.
	 */
	public final void drawBackground() {
		int backWidth = backImage.getWidth();
		int baseY1;
		// baseY1 is the ground line: with 7 rows it is one row higher, e.g. 280 instead of 300 at
		// height 320.
		if (rowCount == 7) {
			baseY1 = baseY - 20;
		} else {
			baseY1 = baseY;
		}
		// Stages 13 to 18 use violet bands and the others blue, leaving a 74-pixel gap at centerY
		// - 37 where the sky strip is drawn.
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
			drawStrip(backGraphics, skyImage, groundScroll, i * 20,
					centerY - 37, 2);
		}
		// Stages 1 to 6 place cloud images 0 to 2 and the back image at fixed spots near the
		// ground line.
		if (stats[0] >= 1 && stats[0] <= 6) {
			backGraphics.drawImage(cloudImages[2], screenWidth - 35
					- 50, baseY1 - 11, 20);
			backGraphics.drawImage(cloudImages[2], 41, baseY1 - 11, 20);
			backGraphics.drawImage(cloudImages[0], screenWidth - 35,
					baseY1 - 13, 20);
			backGraphics.drawImage(cloudImages[1], 0, baseY1 - 14, 20);
			backGraphics.drawImage(backImage, centerX - 45, baseY1 - 23, 20);
		} else if (stats[0] >= 7 && stats[0] <= 12) {
			// Stages 7 to 12 clear to black first; every band from 7 on tiles backImage along the
			// ground line, its bottom 5 pixels below it.
			backGraphics.setColor(0);
			backGraphics.fillRect(0, 0, screenWidth, screenHeight);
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
	 * Builds the boss arena in the first 20 columns of stageTiles: sky (7) in rows 0 to 5, ground
	 * 0 in row 6 and 1 in row 7. Other columns keep their old values; the arena never scrolls, and
	 * columnCounts[0] is set to 0.
	 */
	public final void initTiles() {
		columnCounts[0] = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 20; j++) {
				if (i == 6) {
					stageTiles[i][j] = 0;
				} else if (i == 7) {
					stageTiles[i][j] = 1;
				} else {
					stageTiles[i][j] = 7;
				}
			}
		}
	}




/**
 * Triggered by drawTiles when the giver tile comes 30 pixels ahead of the lead actor. Before
 * column 100 it opens the stage's quest introduction; from column 100 it runs the check of stages
 * 3, 6 and so on to 36, or the stage-37 ending. The result shows in scene 33, except a stage-37
 * success, which goes to scene 32.
 */
private final void loadStory() {
    eventStep = 0;
    currentText = null;
    System.gc();
    // Introduction stages 1, 4 and so on to 34 each show their quest file; stage 34 picks between
    // two files by the story choice.
    if (columnCounts[0] < 100) {
        showCounter = false;
        questTarget = 0;
        // Stages 4, 10, 16, 19, 28 and 34 restart stats[2] at 0 and set questTarget to the amount stats[2]
        // must reach two stages later. questTarget 10 here matches the stats[2] >= 10 test at stage 6, and
        // questTarget 40 at stage 34 matches the >= 40 test at stage 36.
        if (stats[0] == 1) {
            DialogBox.showDialog("/image/ment/quest1.txt");
        } else {
            if (stats[0] == 4) {
                showCounter = true;
                questTarget = 10;
                stats[2] = 0;
                DialogBox.showDialog("/image/ment/quest2.txt");
            } else {
                if (stats[0] == 7) {
                    DialogBox.showDialog("/image/ment/quest3.txt");
                } else {
                    if (stats[0] == 10) {
                        showCounter = true;
                        questTarget = 15;
                        stats[2] = 0;
                        DialogBox.showDialog("/image/ment/quest4.txt");
                    } else {
                        if (stats[0] == 13) {
                            DialogBox.showDialog("/image/ment/quest5.txt");
                        } else {
                            if (stats[0] == 16) {
                                showCounter = true;
                                questTarget = 20;
                                stats[2] = 0;
                                DialogBox.showDialog("/image/ment/quest6.txt");
                            } else {
                                if (stats[0] == 19) {
                                    showCounter = true;
                                    questTarget = 25;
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
                                                showCounter = true;
                                                questTarget = 30;
                                                stats[2] = 0;
                                                DialogBox.showDialog("/image/ment/quest10.txt");
                                            } else {
                                                if (stats[0] == 31) {
                                                    DialogBox.showDialog("/image/ment/quest11.txt");
                                                } else {
                                                    if (stats[0] == 34) {
                                                        showCounter = true;
                                                        questTarget = 40;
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
        // currentText is null here, so scene 33 waits for DialogBox, and with the column below 100
        // it returns to play.
        eventStep = 0;
        scene = 33;
        return;
    } else if (stats[0] == 3) {
        // Money quests at 3, 9, 15, 24, 27 and 33 deduct the price only on success: stage 3 needs
        // and takes 5000, so 6200 leaves 1200.
        if (stats[1] >= 5000) {
            stats[1] -= 5000;
            currentText = wolfDialog;
            questPassed = true;
        } else {
            // On failure the three lines come from questFailLines starting at index stats[0] - 3.
            // Stage 3 uses 0 to 2, stage 6 uses 3 to 5, and stage 33 uses 30 to 32.
            currentText = new String[3];
            currentText[0] = new String(questFailLines[0]);
            currentText[1] = new String(questFailLines[1]);
            currentText[2] = new String(questFailLines[2]);
            questPassed = false;
        }
    } else if (stats[0] == 6) {
        // Counter quests at 6, 12, 18, 21, 30 and 36 only test stats[2] and take nothing.
        if (stats[2] >= 10) {
            currentText = bullyDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[3]);
            currentText[1] = new String(questFailLines[4]);
            currentText[2] = new String(questFailLines[5]);
            questPassed = false;
        }
    } else if (stats[0] == 9) {
        if (stats[1] >= 10000) {
            stats[1] -= 10000;
            currentText = bridgeDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[6]);
            currentText[1] = new String(questFailLines[7]);
            currentText[2] = new String(questFailLines[8]);
            questPassed = false;
        }
    } else if (stats[0] == 12) {
        if (stats[2] >= 15) {
            currentText = spiderDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[9]);
            currentText[1] = new String(questFailLines[10]);
            currentText[2] = new String(questFailLines[11]);
            questPassed = false;
        }
    } else if (stats[0] == 15) {
        if (stats[1] >= 15000) {
            stats[1] -= 15000;
            currentText = seaDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[12]);
            currentText[1] = new String(questFailLines[13]);
            currentText[2] = new String(questFailLines[14]);
            questPassed = false;
        }
    } else if (stats[0] == 18) {
        if (stats[2] >= 20) {
            currentText = glacierDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[15]);
            currentText[1] = new String(questFailLines[16]);
            currentText[2] = new String(questFailLines[17]);
            questPassed = false;
        }
    } else if (stats[0] == 21) {
        if (stats[2] >= 25) {
            currentText = cityRoadDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[18]);
            currentText[1] = new String(questFailLines[19]);
            currentText[2] = new String(questFailLines[20]);
            questPassed = false;
        }
    } else if (stats[0] == 24) {
        if (stats[1] >= 18000) {
            stats[1] -= 18000;
            currentText = shipDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[21]);
            currentText[1] = new String(questFailLines[22]);
            currentText[2] = new String(questFailLines[23]);
            questPassed = false;
        }
    } else if (stats[0] == 27) {
        if (stats[1] >= 25000) {
            stats[1] -= 25000;
            currentText = waterDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[24]);
            currentText[1] = new String(questFailLines[25]);
            currentText[2] = new String(questFailLines[26]);
            questPassed = false;
        }
    } else if (stats[0] == 30) {
        if (stats[2] >= 30) {
            currentText = couponDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[27]);
            currentText[1] = new String(questFailLines[28]);
            currentText[2] = new String(questFailLines[29]);
            questPassed = false;
        }
    } else if (stats[0] == 33) {
        if (stats[1] >= 30000) {
            stats[1] -= 30000;
            currentText = managerDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            currentText[0] = new String(questFailLines[30]);
            currentText[1] = new String(questFailLines[31]);
            currentText[2] = new String(questFailLines[32]);
            questPassed = false;
        }
    } else if (stats[0] == 36) {
        if (stats[2] >= 40) {
            currentText = companyDialog;
            questPassed = true;
        } else {
            currentText = new String[3];
            // The stage-36 failure text depends on the story choice made at stage 34.
            if (stats[4] == 1) {
                currentText[0] = new String(questFailLines[33]);
                currentText[1] = new String(questFailLines[34]);
                currentText[2] = new String(questFailLines[35]);
            } else {
                if (stats[4] == 2) {
                    currentText[0] = new String(questFailLines[36]);
                    currentText[1] = new String(questFailLines[37]);
                    currentText[2] = new String(questFailLines[38]);
                }
            }
            questPassed = false;
        }
    } else if (stats[0] == 37) {
        // Both conditions must hold. Only then is 40000 deducted and scene 32 entered; otherwise
        // ending.txt is shown again in scene 33.
        if (stats[2] >= 20 && stats[1] >= 40000) {
            stats[1] -= 40000;
            DialogBox.showDialog("/image/ment/ending2.txt");
            eventStep = 0;
            scene = 32;
            return;
        }
        DialogBox.showDialog("/image/ment/ending.txt");
        questPassed = false;
    }
    // The check's result shows in scene 33, which then goes on by questPassed.
    eventStep = 0;
    scene = 33;
}


// Tile 이미지 교체
public final void layoutStage() {
    // Stages go in groups of three with a random-set base of 13 + 2k. Stage 3k+1 calls
    // buildTileStrip, 3k+2 calls buildBorderStrip, and 3k+3 calls buildTileStrip again, all on
    // that base. Stages 1 to 3 use base 13, and stage 37 (k = 12) uses base 37. Any other stats[0]
    // leaves stageTiles as they were.
    if (stats[0] == 1) {
        buildTileStrip(2, 13, 4);
    } else if (stats[0] == 2) {
        // Up to stage 18 the openers are 2, 1, 1 and the closers 4, 4, 3 for the three stages of a
        // group; the second fixed set of the border strip varies (7, 10, 8, 11).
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
                                                                            // From stage 19 the three stages of a group use 5
                                                                            // and 50, then 49, a second set and 50, then 49 and
                                                                            // 6.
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
                                                                                                                                                if (stats[0] == 37) {
                                                                                                                                                    // Stage 37 draws random sets 37 to 48, the range in
                                                                                                                                                    // which buildTileStrip places the grandma tile.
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


	
// copies the 12 gold box (0) or invincible box (else) tile sets side by side
public final void buildBoxMap(int box) {
    // 12 sets times 20 columns gives 240 columns, which fills boxTiles exactly.
    int xPos = 0;
        
    for (int index = 0; index < 12; index++) {
        // Any non-zero box selects invincibleBoxSets.
        if (box == 0) {
            loadTileSet(goldBoxSets[index]);
        } else {
            loadTileSet(invincibleBoxSets[index]);
        }
        // Values are copied cell by cell, so later edits of boxTiles in play leave the tile sets
        // untouched.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 20; x++) {
            	boxTiles[y][x + xPos * 20] = tileSet[y][x];
            }
         }
         xPos++;
       }
    }

	
// first set, 18 random sets from randomBase on, last set
public final void buildTileStrip(int firstSet, int randomBase, int lastSet) {
    // Writes firstSet at columns 0 to 19, 18 random sets at 20 to 379, and lastSet at 380 to 399.
    int xPos = 0;

    // loadTileSet shares rows with the frame set, and the loops copy values out, so stageTiles can
    // be edited in play without changing the sets.
    loadTileSet(firstSet);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	stageTiles[y][x + 0] = tileSet[y][x];
        }
    }
    xPos++;

    for (int i = 1; i < 19; i++) {
        // The random id is offset by randomBase. For example, stage 1 calls buildTileStrip(2, 13, 4),
        // so its random ids are 13 plus randomInt(12).
        int randomTile = randomInt(12) + randomBase;
        loadTileSet(randomTile);
        boolean doneLine = false;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 20; x++) {
                // On stage 37 only, cell (5, 17) of set 48 becomes the grandma tile 255; other
                // sets and stages copy unchanged.
                if (stats[0] == 37 && randomTile == 48 && y == 5 && x == 17) {
                	stageTiles[y][x + xPos * 20] = 255;
                } else {
                	stageTiles[y][x + xPos * 20] = tileSet[y][x];
                }
                // at most one tile 7 in the top row of each set may turn into 204
                if (y < 1 && stageTiles[y][x + xPos * 20] == 7 && !doneLine) {
                    // Each empty top-row cell has a 1 in 50 chance; the first hit becomes flyer
                    // 204 and doneLine stops further ones in that set.
                    if (randomInt(50) == 5) {
                    	stageTiles[y][x + xPos * 20] = 204;
                        doneLine = true;
                    }
                }
            }
        }
        xPos++;
    }
    // lastSet lands at xPos 19, columns 380 to 399.
    loadTileSet(lastSet);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	stageTiles[y][x + xPos * 20] = tileSet[y][x];
        }
    }
}


// two fixed sets, 17 random sets from randomBase on, last set
public final void buildBorderStrip(int firstSet, int secondSet, int randomBase, int lastSet) {
    // Writes firstSet at columns 0 to 19, secondSet at 20 to 39, 17 random sets at 40 to 379, and lastSet at
    // 380 to 399. This is the same 400-column width as buildTileStrip, and this method has no 255
    // replacement.
    int xPos = 0;
    loadTileSet(firstSet);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	stageTiles[y][x + 0] = tileSet[y][x];
        }
    }
    xPos++;
    loadTileSet(secondSet);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	stageTiles[y][x + 20] = tileSet[y][x];
        }
    }
    xPos++;
    // Starting at 2 keeps the last random set at xPos 18, so lastSet still lands at xPos 19.
    for (int i = 2; i < 19; i++) {
        // Same random draw as buildTileStrip: ids randomBase to randomBase + 11.
        loadTileSet(randomInt(12) + randomBase);
        boolean doneLine = false;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 20; x++) {
            	stageTiles[y][x + xPos * 20] = tileSet[y][x];
                if (y < 1 && stageTiles[y][x + xPos * 20] == 7 && !doneLine) {
                    if (randomInt(50) == 5) {
                    	stageTiles[y][x + xPos * 20] = 204;
                        doneLine = true;
                    }
                }
            }
        }
        xPos++;
    }
    loadTileSet(lastSet);
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 20; x++) {
        	stageTiles[y][x + xPos * 20] = tileSet[y][x];
        }
    }
}


/**
 * Gives actors[0], [1] and [2] levels 3, 2 and 1 at x 45, 25 and 5, and restores health to 100.
 */
private void initSprites() {
    for (int i = 0; i < 3; i++) {
        actors[i].health = 100;
        actors[i].level = 3 - i;
        actors[i].phase = 0;
        actors[i].state = 0;
        // rowCount 7 places the sprites 20 higher and on row rowCount - 2. With baseY 100 and
        // frameHeight 0, rowCount 7 gives y 83 and row 5, while rowCount 6 gives y 103,
        // also on row 5.
        if (rowCount == 7) {
            actors[i].y = (baseY - 20 - frameHeight) + 3;
            actors[i].row = rowCount - 2;
        } else {
            actors[i].y = (baseY - frameHeight) + 3;
            actors[i].row = rowCount - 1;
        }
    }
    actors[0].x = 45;
    actors[1].x = 25;
    actors[2].x = 5;
}


// places each sprite again according to its level
private void refreshSprites() {
    // Unlike resetSprites, level is kept and decides x: level 3 goes to 45, level 2 to 25, and any
    // other level to 5. Health is not touched.
    for (int i = 0; i < 3; i++) {
        actors[i].phase = 0;
        actors[i].state = 0;
        if (rowCount == 7) {
            actors[i].y = (baseY - 20 - frameHeight) + 3;
            actors[i].row = rowCount - 2;
        } else {
            actors[i].y = (baseY - frameHeight) + 3;
            actors[i].row = rowCount - 1;
        }
        if (actors[i].level == 3) {
            actors[i].x = 45;
        } else {
            if (actors[i].level == 2) {
                actors[i].x = 25;
            } else {
                actors[i].x = 5;
            }
        }
    }
}


/**
 * Like initSprites without touching health: levels 3, 2, 1 by index, x 45, 25, 5, on the ground
 * row.
 */
private void resetSprites() {
    for (int i = 0; i < 3; i++) {
        actors[i].phase = 0;
        actors[i].level = 3 - i;
        actors[i].state = 0;
        if (rowCount == 7) {
            actors[i].y = (baseY - 20 - frameHeight) + 3;
            actors[i].row = rowCount - 2;
        } else {
            actors[i].y = (baseY - frameHeight) + 3;
            actors[i].row = rowCount - 1;
        }
    }
    actors[0].x = 45;
    actors[1].x = 25;
    actors[2].x = 5;
}


// Character Message
public final void setSpriteText(int idx, int category) {
    // randomInt(10) gives 0 to 9 and 6 to 9 return, so a remark is set 6 times in 10.
    if (randomInt(10) > 5) {
        return;
    }
    // Cleared only once the text is going to change; an unknown category leaves speech null and
    // speechTimer as it was.
    actors[idx].speech = null;
    if (category == 0) {
        // The bounds 6, 6, 5 and 3 passed to randomInt must not exceed the lengths of jumpLines,
        // C, D and E.
        actors[idx].speech = jumpLines[randomInt(6)];
        actors[idx].speechTimer = 5;
        return;
    }
    if (category == 1) {
        actors[idx].speech = hurtLines[randomInt(6)];
        actors[idx].speechTimer = 5;
        return;
    }
    if (category == 2) {
        actors[idx].speech = cheerLines[randomInt(5)];
        actors[idx].speechTimer = 5;
        return;
    }
    // Only category 3 also sets lowHealthTimer.
    if (category == 3) {
        actors[idx].speech = lowHealthLines[randomInt(3)];
        actors[idx].speechTimer = 5;
        actors[idx].lowHealthTimer = 50;
    }
}


// checks the layerMap tiles under each sprite for its position and the scroll offset
public final void checkCollisions() {
    // A non-zero transition skips all checks for this call.
    if (transition != 0) {
        return;
    }
    for (int i = 0; i < 3; i++) {
        // The calls depend only on p = x - scrollOffset, which ranges from 5 to 60. For
        // example, x 10 at -5 and x 15 at 0 both give p = 15 and make the same calls. At p =
        // 20, 40 and 60 a single call (p / 20, 1, 3) is made. Otherwise a pair (c, 0, 0) and (c +
        // 1, 0, 1) is made with c = p / 20 rounded down. When p mod 20 is 5, the c + 1 call needs
        // jumping; when it is 15, the c call needs jumping. Any x or scrollOffset not listed
        // here makes no call.
        if (actors[i].x == 5) {
            if ( scrollOffset == 0  ) {
                handleTileCollision(i, 0, 0, 0);
                if (actors[i].state != 0 ) {
                   handleTileCollision(i, 1, 0, 1);
                }
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 0, 0, 0);
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -10 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 0, 0, 0);
                }
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -15 ) {
                // p = 20: the actor stands on column 1 alone, so one aligned call (aligned 1, side
                // 3) tests it.
                handleTileCollision(i, 1, 1, 3);
            }
        } else if (actors[i].x == 10) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 0, 0, 0);
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -5 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 0, 0, 0);
                }
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 1, 1, 3);
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            }
        } else if (actors[i].x == 15) {
            if ( scrollOffset == 0 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 0, 0, 0);
                }
                handleTileCollision(i, 1, 0, 1);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 1, 1, 3);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2, 0, 1);
            }
        } else if (actors[i].x == 20) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 1, 1, 3);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2,0, 1);
            } else if ( scrollOffset == -15 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            }
        } else if (actors[i].x == 25) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 1, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 2, 0, 1);
                }
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -10 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 2, 1, 3);
            }
        } else if (actors[i].x == 30) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 1, 0, 0);
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -5 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 2, 1, 3);
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            }
        } else if (actors[i].x == 35) {
            if ( scrollOffset == 0 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 1, 0, 0);
                }
                handleTileCollision(i, 2, 0, 1);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 2, 1, 3);
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            } else if ( scrollOffset == -15 ) {
                handleTileCollision(i, 2, 0, 0);
                handleTileCollision(i, 3, 0, 1);
            }
        } else if (actors[i].x == 40) {
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 2, 1, 3);
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            } else if ( scrollOffset == -10 ) {
                handleTileCollision(i, 2, 0, 0);
                handleTileCollision(i, 3,0, 1);
            } else if ( scrollOffset == -15 ) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 2, 0, 0);
                }
                handleTileCollision(i, 3, 0, 1);
            }
        } else if (actors[i].x == 45) {
            // x 45 is the lead slot (level 3); p runs to 60 there, reaching column 3.
            if ( scrollOffset == 0 ) {
                handleTileCollision(i, 2, 0, 0);
                if (actors[i].state != 0) {
                    handleTileCollision(i, 3, 0, 1);
                }
            } else if ( scrollOffset == -5 ) {
                handleTileCollision(i, 2, 0, 0);
                handleTileCollision(i, 3, 0, 1);
            } else if (scrollOffset == -10) {
                if (actors[i].state != 0) {
                    handleTileCollision(i, 2, 0, 0);
                }
                handleTileCollision(i, 3, 0, 1);
            } else if (scrollOffset == -15) {
                handleTileCollision(i, 3, 1, 3);
            }
        }
    }
}


    /**
     * Applies the tile under actor actorIndex at column + columnCounts[0]. It reads the current
     * row and the row below (row + 1). aligned (1 when the actor stands on one column) gates layerMap
     * 30 and the state 1 start. side (0 left and 1 right of a column pair, 3 aligned) gates the
     * 31/32 pair.
     */
    public final void handleTileCollision(int actorIndex, int column, int aligned, int side) {
      /* These access data through our two dimensional tile
       * array using an array index which is the next position(row)
       * of the sprite
       */
      try {
        // Points and stomps gathered during this call, added to stats once at the end.
        int coinPoints = 0;
        int gainedBonuses = 0;

        //first check if they will go off of the map
        if (actors[actorIndex].row + 1 >= layerMap.length || actors[actorIndex].row + 1 < 0) {
            System.out.println(new StringBuffer("fault is here:").append(actors[actorIndex].row).toString());
            // The row below must exist: with 8 rows, a row of 7 or more, or below -1, is set to 6
            // and nothing else happens this call.
            actors[actorIndex].row = layerMap.length - 2;
            return;
        } else if (column + columnCounts[0] + 1 >= layerMap[actors[actorIndex].row + 1].length || column + columnCounts[0] < 0) {
            // If the column or the one right of it is outside the row, the scroll position is
            // pulled back so column + 1 is the row's last cell: row length 640 and column 3 give
            // columnCounts[0] = 635.
            int badColumn = column + columnCounts[0];
            columnCounts[0] = layerMap[actors[actorIndex].row + 1].length - column - 2;
            System.out.println(new StringBuffer("fault is there:").append(badColumn).toString());
            return;
        }

        //what kind of tile position they were under
        if(actors[actorIndex].state == 0) {
            // Standing actors test one case per call, the first match winning: obstacles 4 and 14
            // hit for 10 and start state 3 for 7 ticks unless invulnerable; then coins, a gap
            // below, a ledge, an enemy on the same row, pickups, the box and blackout tiles, and a
            // flyer below.
            if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 4 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].state = 3;
                actors[actorIndex].timer = 7;
                actors[actorIndex].health -= 10;
                this.setSpriteText(actorIndex, 1);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 14 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].state = 3;
                actors[actorIndex].timer = 7;
                actors[actorIndex].health -= 10;
                this.setSpriteText(actorIndex, 1);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] >= 26 && layerMap[actors[actorIndex].row][column + columnCounts[0]] <= 29) {
                if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 26) {
                    // Coin values: 26 gives 10, 27 gives 30, 28 gives 50, 29 gives 100. The cell
                    // becomes 162 for the pickup animation.
                    coinPoints += 10;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
            } else if(((layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 30 && aligned == 1) || layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 2) && !actors[actorIndex].invulnerable) {
                // A gap below (30 when aligned, or 2 anywhere) drops the actor: in a box round the
                // round ends through a closing transition with state 3; elsewhere the actor falls
                // with 15 damage, level 0 and pendingLevel 1, to come back as the rear actor.
                if(this.scene == 35) {
                    actors[actorIndex].state = 4;
                    actors[actorIndex].yOffset = 10;
                    this.nextState = 3;
                    this.setTransition(1);
                } else {
                    actors[actorIndex].level = 0;
                    actors[actorIndex].state = 4;
                    actors[actorIndex].timer = 8;
                    actors[actorIndex].pendingLevel = 1;
                    actors[actorIndex].yOffset = 10;
                    actors[actorIndex].health -= 15;
                    this.setSpriteText(actorIndex, 1);
                }
            } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 31 && side == 0 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0] + 1] == 32) {
                // The two-column gap 31 and 32 catches the actor only from its left column (side
                // 0) with 32 right of it.
                if(this.scene == 35) {
                    actors[actorIndex].state = 4;
                    actors[actorIndex].yOffset = 10;
                    this.nextState = 3;
                    this.setTransition(1);
                } else {
                    actors[actorIndex].level = 0;
                    actors[actorIndex].state = 4;
                    actors[actorIndex].timer = 8;
                    actors[actorIndex].pendingLevel = 1;
                    actors[actorIndex].yOffset = 10;
                    actors[actorIndex].health -= 15;
                    this.setSpriteText(actorIndex, 1);
                }
            } else if(actors[actorIndex].row < 4 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 0 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 10 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 11 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 12 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 13 && aligned == 1) {
                // Walking off a ledge: above row 4, with no ground below and the actor aligned, it
                // starts falling in jump phase 3 with timer 4.
                actors[actorIndex].state = 1;
                actors[actorIndex].phase = 3;
                actors[actorIndex].timer = 4;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 21 && !actors[actorIndex].invulnerable) {
                // An enemy on the same row knocks the actor back: state 4 for 14 ticks, 15 damage
                // and no yOffset.
                actors[actorIndex].level = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].pendingLevel = 1;
                actors[actorIndex].yOffset = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                // Health may pass 100 here; the clamp at the end of the call brings it back to
                // 100.
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                this.setSpriteText(actorIndex, 2);
                // Tile 5 refills all three actors.
                actors[0].health = actors[1].health = actors[2].health = 100;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                // For levels 3, 2, 1 the actor found by indexOfLevel fills swap index 0, 1, 2. If
                // indexOfLevel(3) is 2, actor 0 later takes actor 2's x, row, timer, pendingLevel,
                // state and phase. A negative result falls back to actor 0, so one actor's data
                // can fill several slots.
                for(int level = 3; level > 0; --level) {
                    int source = this.indexOfLevel(level);
                    if(source < 0) {
                        source = 0;
                    }

                    this.swapX[3 - level] = actors[source].x;
                    this.swapRow[3 - level] = actors[source].row;
                    this.swapTimer[3 - level] = actors[source].timer;
                    this.swapPendingLevel[3 - level] = actors[source].pendingLevel;
                    this.swapState[3 - level] = actors[source].state;
                    this.swapPhase[3 - level] = actors[source].phase;
                }

                // Depth and level follow the array index, not the moved data: actor 0 always gets
                // depth 45 and level 3, actor 2 depth 5 and level 1. Health, invulnerable and yOffset
                // stay with their sprite.
                actors[0].depth = 15 * 3;
                actors[1].depth = 25;
                actors[2].depth = 5;

                // Writing back starts only after every source was read into the swap arrays, because an
                // actor written here can be a source for a later level.
                for(int k = 0; k < 3; ++k) {
                    actors[k].level = 3 - k;
                    actors[k].x = this.swapX[k];
                    actors[k].row = this.swapRow[k];
                    actors[k].timer = this.swapTimer[k];
                    actors[k].pendingLevel = this.swapPendingLevel[k];
                    actors[k].state = this.swapState[k];
                    actors[k].phase = this.swapPhase[k];
                }

                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 8) {
                // Tile 8 clears coins with choice 0, tile 9 clears bonusCount with choice 1.
                // Either becomes 177 so it cannot fire again, ends the blackout and moves to scene
                // 36.
                this.coins = 0;
                this.choice = 0;
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.blackout = false;
                this.scene = 36;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                this.bonusCount = 0;
                this.choice = 1;
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.blackout = false;
                this.scene = 36;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                // Tile 15 turns into 7, starts the blackout and sets blackoutTimer to 30.
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 7;
                this.blackout = true;
                this.blackoutTimer = 30;
                this.setSpriteText(actorIndex, 1);
            } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].level = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].pendingLevel = 1;
                actors[actorIndex].yOffset = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            }
        } else if(actors[actorIndex].state != 1 && actors[actorIndex].state != 2) {
            // State 5 ends on ground below, where 13 counts as ground only under an empty cell.
            // Otherwise the cells three rows up and, above row 4, three rows down are tested.
            if(actors[actorIndex].state == 5) {
                if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 0 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 10 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 11 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 12 && (layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 13 || layerMap[actors[actorIndex].row][column + columnCounts[0]] != 7)) {
                    if(layerMap[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 0 && layerMap[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 10 && layerMap[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 11 && layerMap[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 12 && (layerMap[actors[actorIndex].row + 1 - 3][column + columnCounts[0]] != 13 || layerMap[actors[actorIndex].row - 3][column + columnCounts[0]] != 7)) {
                        if(actors[actorIndex].row < 4) {
                            if(layerMap[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 0 && layerMap[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 10 && layerMap[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 11 && layerMap[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 12 && (layerMap[actors[actorIndex].row + 1 + 3][column + columnCounts[0]] != 13 || layerMap[actors[actorIndex].row + 3][column + columnCounts[0]] != 7)) {
                                actors[actorIndex].timer = 1;
                            } else {
                                actors[actorIndex].state = 0;
                            }
                        }
                    } else {
                        // The actor snaps to row 2. With baseY 200 and frameHeight 10, x = 200
                        // - 10 + 3 - 60 = 133; with rowCount 7 it is 20 lower, 113.
                        actors[actorIndex].row = 2;
                        if(this.rowCount == 7) {
                            actors[actorIndex].x = this.baseY - 20 - this.frameHeight + 3 -3*20;
                        } else {
                            actors[actorIndex].x = this.baseY - this.frameHeight + 3 -3*20;
                        }

                        actors[actorIndex].state = 0;
                    }
                } else {
                    actors[actorIndex].state = 0;
                }
            }
        } else if(actors[actorIndex].phase == 1) {
          // Coins are collected as a separate test, so a coin and the phase 4 switch below can
          // both happen in one call.
          if(layerMap[actors[actorIndex].row][column + columnCounts[0]] >= 26 && layerMap[actors[actorIndex].row][column + columnCounts[0]] <= 29) {
                if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 26) {
                    coinPoints += 10;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
            }

            // row >= 1 keeps row - 1 in range. A tile from the set 0, 10, 11, 12, 13 above
            // switches to phase 4 with timer 6.
            if(actors[actorIndex].row >= 1 && (layerMap[actors[actorIndex].row - 1][column + columnCounts[0]] == 0 || layerMap[actors[actorIndex].row - 1][column + columnCounts[0]] == 10 || layerMap[actors[actorIndex].row - 1][column + columnCounts[0]] == 11 || layerMap[actors[actorIndex].row - 1][column + columnCounts[0]] == 12 || layerMap[actors[actorIndex].row - 1][column + columnCounts[0]] == 13)) {
                actors[actorIndex].phase = 4;
                actors[actorIndex].timer = 6;
            } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 21 && !actors[actorIndex].invulnerable) {
                // In phase 1 an enemy below knocks the actor for 12 ticks rather than 14.
                actors[actorIndex].level = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 12;
                actors[actorIndex].pendingLevel = 1;
                actors[actorIndex].yOffset = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[0].health = actors[1].health = actors[2].health = 100;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                int level = 3;

                for( ; level > 0; --level) {
                    int source = this.indexOfLevel(level);
                    if(source < 0) {
                        source = 0;
                    }

                    this.swapX[3 - level] = actors[source].x;
                    this.swapRow[3 - level] = actors[source].row;
                    this.swapTimer[3 - level] = actors[source].timer;
                    this.swapPendingLevel[3 - level] = actors[source].pendingLevel;
                    this.swapState[3 - level] = actors[source].state;
                    this.swapPhase[3 - level] = actors[source].phase;
                }

                actors[0].depth = 15 * 3;
                actors[1].depth = 25;
                actors[2].depth = 5;

                for(int k = 0; k < 3; ++k) {
                    actors[k].level = 3 - k;
                    actors[k].x = this.swapX[k];
                    actors[k].row = this.swapRow[k];
                    actors[k].timer = this.swapTimer[k];
                    actors[k].pendingLevel = this.swapPendingLevel[k];
                    actors[k].state = this.swapState[k];
                    actors[k].phase = this.swapPhase[k];
                }

                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 8) {
              this.coins = 0;
              this.choice = 0;
              layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
              this.blackout = false;
              this.scene = 36;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                this.bonusCount = 0;
                this.choice = 1;
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.blackout = false;
                this.scene = 36;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 7;
                this.blackout = true;
                this.blackoutTimer = 30;
                this.setSpriteText(actorIndex, 1);
            } else if (layerMap[actors[actorIndex].row][column+columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].level = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].pendingLevel = 1;
                actors[actorIndex].yOffset = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            }
        } else if(actors[actorIndex].phase == 2) {
          // One award per call, checking both layerMap together in the order 26, 27, 28, 29. With 29
          // on the current row and 26 below, only 10 is paid.
          if((layerMap[actors[actorIndex].row][column + columnCounts[0]] >= 26 && layerMap[actors[actorIndex].row][column + columnCounts[0]] <= 29) || (layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] >= 26 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] <= 29)) {
                //getting coins here
              if(layerMap[actors[actorIndex].row][column + columnCounts[0]] != 26 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 26) {
                  if(layerMap[actors[actorIndex].row][column + columnCounts[0]] != 27 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 27) {
                      if(layerMap[actors[actorIndex].row][column + columnCounts[0]] != 28 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 28) {
                          if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 29 || layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 29) {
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

              // When both layerMap are coins only the lower one is cleared, so the current one can
              // still pay on a later call.
              if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] >= 26 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] <= 29) {
                    layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                } else {
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                }
            } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 21 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].level = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 12;
                actors[actorIndex].pendingLevel = 1;
                actors[actorIndex].yOffset = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                actors[0].health = actors[1].health = actors[2].health = 100;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                int level = 3;

              for( ; level > 0; --level) {
                    int source = this.indexOfLevel(level);
                    if(source < 0) {
                        source = 0;
                    }

                    this.swapX[3 - level] = actors[source].x;
                    this.swapRow[3 - level] = actors[source].row;
                    this.swapTimer[3 - level] = actors[source].timer;
                    this.swapPendingLevel[3 - level] = actors[source].pendingLevel;
                    this.swapState[3 - level] = actors[source].state;
                    this.swapPhase[3 - level] = actors[source].phase;
                }

                actors[0].depth = 15 * 3;
                actors[1].depth = 25;
                actors[2].depth = 5;

                for(int k = 0; k < 3; ++k) {
                    actors[k].level = 3 - k;
                    actors[k].x = this.swapX[k];
                    actors[k].row = this.swapRow[k];
                    actors[k].timer = this.swapTimer[k];
                    actors[k].pendingLevel = this.swapPendingLevel[k];
                    actors[k].state = this.swapState[k];
                    actors[k].phase = this.swapPhase[k];
                }

                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 8) {
                this.coins = 0;
                this.choice = 0;
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.blackout = false;
                this.scene = 36;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                this.bonusCount = 0;
                this.choice = 1;
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
                this.blackout = false;
                this.scene = 36;
            } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 7;
                this.blackout = true;
                this.blackoutTimer = 30;
                this.setSpriteText(actorIndex, 1);
            } else if (layerMap[actors[actorIndex].row][column+columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                actors[actorIndex].level = 0;
                actors[actorIndex].state = 4;
                actors[actorIndex].timer = 14;
                actors[actorIndex].pendingLevel = 1;
                actors[actorIndex].yOffset = 0;
                actors[actorIndex].health -= 15;
                this.setSpriteText(actorIndex, 1);
            }
        } else if(actors[actorIndex].phase == 3) {
          if(layerMap[actors[actorIndex].row][column + columnCounts[0]] >= 26 && layerMap[actors[actorIndex].row][column + columnCounts[0]] <= 29) {
                //getting coins here
              if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 26) {
                    coinPoints += 10;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
            }

            if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 0 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 10 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 11 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 12 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] != 13) {
              // In the descent, health pickups become empty (7) at once, without the two-frame
              // pickup animation used elsewhere.
              if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 17) {
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    actors[actorIndex].health += 100;
                    this.setSpriteText(actorIndex, 2);
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 18) {
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    actors[actorIndex].health += 60;
                    this.setSpriteText(actorIndex, 2);
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 19) {
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    actors[actorIndex].health += 30;
                    this.setSpriteText(actorIndex, 2);
                }
                //getting coins here
              else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 21) {
                    // Tile 21 below turns into 37 so it scores once: 30 points, one bonus,
                    // counterTimer 6, and a switch to state 2, phase 1 with timer 9. Health
                    // pickups on the current row are tested first and take precedence.
                    layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] = 37;
                    actors[actorIndex].state = 2;
                    actors[actorIndex].timer = 9;
                    actors[actorIndex].phase = 1;
                    coinPoints += 30;
                    ++gainedBonuses;
                    this.counterTimer = 6;
                } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 22) {
                    //do nothing
                }
              else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 5) {
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                    actors[0].health = actors[1].health = actors[2].health = 100;
                    this.setSpriteText(actorIndex, 2);
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 6) {
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 162;
                    int level = 3;

                    for( ; level > 0; --level) {
                        int source = this.indexOfLevel(level);
                        if(source < 0) {
                            source = 0;
                        }

                        this.swapX[3 - level] = actors[source].x;
                        this.swapRow[3 - level] = actors[source].row;
                        this.swapTimer[3 - level] = actors[source].timer;
                        this.swapPendingLevel[3 - level] = actors[source].pendingLevel;
                        this.swapState[3 - level] = actors[source].state;
                        this.swapPhase[3 - level] = actors[source].phase;
                    }

                    actors[0].depth = 15 * 3;
                    actors[1].depth = 25;
                    actors[2].depth = 5;

                    for(int k = 0; k < 3; ++k) {
                        actors[k].level = 3 - k;
                        actors[k].x = this.swapX[k];
                        actors[k].row = this.swapRow[k];
                        actors[k].timer = this.swapTimer[k];
                        actors[k].pendingLevel = this.swapPendingLevel[k];
                        actors[k].state = this.swapState[k];
                        actors[k].phase = this.swapPhase[k];
                    }

                    this.setSpriteText(actorIndex, 2);
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 8) {
                    this.coins = 0;
                    this.choice = 0;
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
                    this.blackout = false;
                    this.scene = 36;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 9) {
                    this.bonusCount = 0;
                    this.choice = 1;
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 177;
                    this.blackout = false;
                    this.scene = 36;
                } else if(layerMap[actors[actorIndex].row][column + columnCounts[0]] == 15) {
                    layerMap[actors[actorIndex].row][column + columnCounts[0]] = 7;
                    this.blackout = true;
                    this.blackoutTimer = 30;
                    this.setSpriteText(actorIndex, 1);
                } else if (layerMap[actors[actorIndex].row][column+columnCounts[0]] == 204 && !actors[actorIndex].invulnerable) {
                    actors[actorIndex].level = 0;
                    actors[actorIndex].state = 4;
                    actors[actorIndex].timer = 14;
                    actors[actorIndex].pendingLevel = 1;
                    actors[actorIndex].yOffset = 0;
                    actors[actorIndex].health -= 15;
                    this.setSpriteText(actorIndex, 1);
                }
            } else {
                // Ground below ends the descent at once with state 0 and timer 0, before the jump
                // timer runs out.
                actors[actorIndex].state = 0;
                actors[actorIndex].timer = 0;
            }
        } else if(actors[actorIndex].phase == 4) {
          // Phase 4 looks only at the tile below, and only for coins and health pickups.
          if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] >= 26 && layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] <= 29) {
                //getting coins here
              if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 26) {
                    coinPoints += 10;
                } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 27) {
                    coinPoints += 30;
                } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 28) {
                    coinPoints += 50;
                } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 29) {
                    coinPoints += 100;
                }

                layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
            } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 17) {
                layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 100;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 18) {
                layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 60;
                this.setSpriteText(actorIndex, 2);
            } else if(layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] == 19) {
                layerMap[actors[actorIndex].row + 1][column + columnCounts[0]] = 162;
                actors[actorIndex].health += 30;
                this.setSpriteText(actorIndex, 2);
            }
        }

        // Totals go to stats[1] and stats[2] on every screen; in a box round they also feed coins
        // and bonusCount for its result page.
        this.stats[1] += coinPoints;
        this.stats[2] += gainedBonuses;
        if(this.scene == 35) {
            this.coins += coinPoints;
            this.bonusCount += gainedBonuses;
        }

        // Health is kept within 0 to 100 after every change in this call.
        if(actors[actorIndex].health < 0) {
            actors[actorIndex].health = 0;
        } else if(actors[actorIndex].health > 100) {
            actors[actorIndex].health = 100;
        }

        return;
      } catch (Exception e) {
        // Any exception, such as an index outside layerMap, is printed with the indices involved,
        // and the call ends without adding the points gathered.
        System.out.println(actorIndex);
        System.out.println(actors[actorIndex].row);
        System.out.println(columnCounts[0]);
        System.out.println(layerMap.length);
        System.out.println(layerMap[actors[actorIndex].row].length);
        e.printStackTrace();
      }
    }


    /**
     * One frame of a boss fight: boss attack and shot hits while playing, the ground tiles 0 to 3
     * only, then actors, HUD and boss.
     */
    public final void drawBossFight(Graphics graphics) {
        int column;
        int i = 0;
        int y = baseY;
        if (gameState == 0) {
            if (boss.state > 0) {
                // Shot hits are only tested while a shot exists (boss state above 0).
                checkShotHits();
            }
            updateBoss();
        }
        graphics.drawImage(backBuffer, 0, 0, 20);
        if (stats[0] < 7 || stats[0] > 12) {
            drawClouds(graphics);
        }
        int x = 0 + scrollOffset;
        int row = rowCount;
        // Rows are drawn bottom-up; tile value 7 is an empty cell
        while (row >= 0) {
            i = 0;
            while (i < columnCounts[2]) {
                column = columnCounts[0] + i;
                if (layerMap[row][column] != 7) {
                    if (layerMap[row][column] == 0) {
                        drawTile(graphics, tileImage, 0, x, y);
                    } else if (layerMap[row][column] == 1) {
                        drawTile(graphics, tileImage, 1, x, y);
                    } else if (layerMap[row][column] == 2) {
                        drawTile(graphics, tileImage, 2, x, y);
                    } else if (layerMap[row][column] == 3) {
                        drawTile(graphics, tileImage, 3, x, y);
                    }
                }
                x += 20;
                ++i;
            }
            x = 0 + scrollOffset;
            y -= 20;
            --row;
        }
        drawActors(graphics);
        drawHud(graphics);
        drawBoss(graphics);
        if (gameState > 0) {
            drawMenu(graphics);
        } else {
            // The boss loses one health per frame while nobody is paused, so the fight is survived
            // rather than won: 600 frames at stage 6 (500 + 6 / 6 * 100), 1100 at stage 36. Below
            // 0 the defeat dialogue (scene 34) starts.
            if (--boss.health < 0) {
                boss.state = 0;
                scene = 34;
            }
        }
        i = 0;
        while (i < 3) {
            // A dead actor opens the game-over menu with a revive offer and ends the frame there.
            if (actors[i].health < 1 && gameState == 0) {
                offerRevive();
                gameOverImage = null;
                gameOverImage = loadImage("gameover", gameOverImage);
                cursor2 = 0;
                gameState = 10;
                return;
            }
            ++i;
        }
    }


    public final void drawBoss(Graphics graphics) {
        // For the first two ticks of an attack (lastTimer - timer below 2) the boss shows its
        // throw frame 3, except stage 24, which animates frames 0 and 1 for a thrown shot.
        // Otherwise it idles on two frames; stage 36 shifts its second frame 4 pixels.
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
        // Health bar up to 23 pixels: health * 100 / maxHp, then * 23 / 100. 300 of 600 gives 50,
        // then 11 pixels.
        fillColorRect(graphics, 255, 0, 0, boss.x + 5, boss.y - bossImage.getHeight() - 10, boss.health * 100 / boss.maxHp * 23 / 100, 3);
        if (boss.state > 0) {
            // Shot image by stage: before 24 frame 0 of shotImage; at 24 a thrown shot animates
            // and a ground shot uses bossExtraImage; after 24 the shot animates.
            if (stats[0] < 24) {
                drawStrip(graphics, shotImage, 0, boss.shotX, boss.shotY, shotFrames);
            } else if (stats[0] == 24) {
                if (boss.state == 1) {
                    drawStrip(graphics, shotImage, frameCounter % 2, boss.shotX, boss.shotY, shotFrames);
                } else if (boss.state == 2) {
                    drawStrip(graphics, bossExtraImage, 0, boss.shotX, boss.shotY, bossExtraFrames);
                }
            } else if (stats[0] > 24) {
                drawStrip(graphics, shotImage, frameCounter % 2, boss.shotX, boss.shotY, shotFrames);
            }
        }
    }


    public final void checkShotHits() {
        boolean hit = false;
        int i = 0;
        while (i < 3) {
            // The shot box is 5 by 5 at the shot position, the actor box 15 by 15 at its x and y.
            hit = rectsOverlap(boss.shotX, boss.shotY, 5, 5, actors[i].x, actors[i].y, 15, 15);
            // State 3 with timer 6 keeps an actor from taking the same 15 damage again on every
            // frame the shot overlaps it.
            if (hit && actors[i].state != 3) {
                actors[i].health -= 15;
                if (actors[i].health < 0) {
                    actors[i].health = 0;
                }
                actors[i].state = 3;
                actors[i].timer = 6;
                // A thrown shot (state 1) disappears on its first hit and the boss rests 12 ticks;
                // a ground shot (state 2) flies on.
                if (boss.state == 1) {
                    boss.state = 0;
                    boss.shotY = 0;
                    boss.shotX = 0;
                    boss.timer = 12;
                }
            }
            ++i;
        }
    }


    /**
     * Advances the boss one tick: a rest count-down, then an attack chosen at random, then the
     * shot's path until its timer reaches -1 and a 12-tick rest follows.
     */
    public final void updateBoss() {
        if (boss.state == 0) {
            if (boss.timer == 0 && scene == 50) {
                // Before stage 19 the boss always throws (state 1); from stage 19 it throws or
                // fires a ground shot with equal chance.
                int roll = stats[0] > 18 ? randomInt(2) : 0;
                if (roll == 0) {
                    boss.state = 1;
                    roll = randomInt(3);
                    // The phase sets the throw's length and height. Phase 1 (timer 6) moves 7
                    // ticks: up 10 per tick at timers 6 and 5, level at 4, down 10 from 3 to 0,
                    // ending 70 pixels left and 20 lower. Phase 2 runs 9 ticks and phase 3 11,
                    // each 10 pixels left per tick and ending 20 lower.
                    if (roll == 0) {
                        boss.timer = 6;
                        boss.phase = 1;
                    } else if (roll == 1) {
                        boss.timer = 8;
                        boss.phase = 2;
                    } else {
                        boss.timer = 10;
                        boss.phase = 3;
                    }
                    boss.shotX = boss.x;
                    boss.shotY = boss.y - bossImage.getHeight();
                } else {
                    // The ground shot starts 15 pixels above the boss's y and moves 10 pixels left
                    // per tick for 14 ticks, 140 pixels in all.
                    boss.state = 2;
                    boss.timer = 13;
                    boss.shotX = boss.x;
                    boss.shotY = boss.y - 15;
                }
                // lastTimer records the attack's start so drawBoss can show the throw frame.
                boss.lastTimer = boss.timer;
                return;
            }
            // Resting: the timer just counts down; both aliases refer to boss, so it drops by one.
            Actor sprite = boss;
            Actor sprite2 = boss;
            int n2 = sprite2.timer - 1;
            sprite2.timer = n2;
            sprite.timer = n2;
            return;
        }
        if (boss.state == 1) {
            // A throw ends one tick after its timer passes 0.
            if (boss.timer == -1) {
                boss.state = 0;
                boss.timer = 12;
                return;
            }
            // The shot rises, flies level for one step, then falls; the phase sets the turning point
            if (boss.phase == 1) {
                if (boss.timer > 4) {
                    Actor sprite = boss;
                    Actor sprite2 = boss;
                    int roll = sprite2.shotX - 10;
                    sprite2.shotX = roll;
                    sprite.shotX = roll;
                    sprite = boss;
                    sprite2 = boss;
                    roll = sprite2.shotY - 10;
                    sprite2.shotY = roll;
                    sprite.shotY = roll;
                } else if (boss.timer == 4) {
                    Actor sprite = boss;
                    Actor sprite3 = boss;
                    int roll = sprite3.shotX - 10;
                    sprite3.shotX = roll;
                    sprite.shotX = roll;
                } else if (boss.timer < 4) {
                    Actor sprite = boss;
                    Actor sprite4 = boss;
                    int roll = sprite4.shotX - 10;
                    sprite4.shotX = roll;
                    sprite.shotX = roll;
                    sprite = boss;
                    Actor sprite3 = boss;
                    roll = sprite3.shotY + 10;
                    sprite3.shotY = roll;
                    sprite.shotY = roll;
                }
            } else if (boss.phase == 2) {
                if (boss.timer > 5) {
                    Actor sprite = boss;
                    Actor sprite5 = boss;
                    int roll = sprite5.shotX - 10;
                    sprite5.shotX = roll;
                    sprite.shotX = roll;
                    sprite = boss;
                    Actor sprite4 = boss;
                    roll = sprite4.shotY - 10;
                    sprite4.shotY = roll;
                    sprite.shotY = roll;
                } else if (boss.timer == 5) {
                    Actor sprite = boss;
                    Actor sprite6 = boss;
                    int roll = sprite6.shotX - 10;
                    sprite6.shotX = roll;
                    sprite.shotX = roll;
                } else if (boss.timer < 5) {
                    Actor sprite = boss;
                    Actor sprite7 = boss;
                    int roll = sprite7.shotX - 10;
                    sprite7.shotX = roll;
                    sprite.shotX = roll;
                    sprite = boss;
                    Actor sprite5 = boss;
                    roll = sprite5.shotY + 10;
                    sprite5.shotY = roll;
                    sprite.shotY = roll;
                }
            } else if (boss.phase == 3) {
                if (boss.timer > 6) {
                    Actor sprite = boss;
                    Actor sprite8 = boss;
                    int roll = sprite8.shotX - 10;
                    sprite8.shotX = roll;
                    sprite.shotX = roll;
                    sprite = boss;
                    Actor sprite7 = boss;
                    roll = sprite7.shotY - 10;
                    sprite7.shotY = roll;
                    sprite.shotY = roll;
                } else if (boss.timer == 6) {
                    Actor sprite = boss;
                    Actor sprite9 = boss;
                    int roll = sprite9.shotX - 10;
                    sprite9.shotX = roll;
                    sprite.shotX = roll;
                } else if (boss.timer < 6) {
                    Actor sprite = boss;
                    Actor sprite10 = boss;
                    int roll = sprite10.shotX - 10;
                    sprite10.shotX = roll;
                    sprite.shotX = roll;
                    sprite = boss;
                    Actor sprite8 = boss;
                    roll = sprite8.shotY + 10;
                    sprite8.shotY = roll;
                    sprite.shotY = roll;
                }
            }
            Actor sprite = boss;
            Actor sprite11 = boss;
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
            Actor sprite = boss;
            Actor sprite12 = boss;
            int roll = sprite12.shotX - 10;
            sprite12.shotX = roll;
            sprite.shotX = roll;
            int n4 = boss.timer - 1;
            boss.timer = n4;
        }
    }


    // Checks whether two rectangles, each given by its corner and size, overlap
    public final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Compares centre distances with half sizes (integer halves), counting touching edges as
        // overlap. Shot 5 by 5 at (100, 100) and actor 15 by 15 at (110, 95): centres (102, 102)
        // and (117, 102), x gap 15 against 2 + 7 = 9, so no hit.
        int centerX2 = x2 + w2 / 2;
        int centerY2 = y2 + h2 / 2;
        int halfW2 = w2 / 2;
        int halfH2 = h2 / 2;
        int centerX1 = x1 + w1 / 2;
        int centerY1 = y1 + h1 / 2;
        int halfW1 = w1 / 2;
        int max = centerY1 > centerY2 ? centerY1 : centerY2;
        int min = centerY1 < centerY2 ? centerY1 : centerY2;
        if (max - min <= h1 / 2 + halfH2 && (max = centerX1 > centerX2 ? centerX1 : centerX2) - (min = centerX1 < centerX2 ? centerX1 : centerX2) <= halfW1 + halfW2) {
            return true;
        }
        return false;
    }


    /**
     * Draws the overlay for gameState during play; states 3 and 5 draw nothing.
     */
    private final void drawMenu(Graphics graphics) {
        if (gameState == 1) {
            drawBox(graphics, centerX - 50, centerY - 50, 100, 96);
            // Highlight bar over row cursor2, rows 20 pixels apart.
            fillSolidRect(graphics, 11598846, centerX - 45 + 4, centerY - 43 + cursor2 * 20, 84, 18);
            graphics.setColor(0);
            graphics.drawString("\u7ee7\u7eed\u6e38\u620f", centerX, centerY - 45 + 4, 17);
            graphics.drawString("\u6e38\u620f\u8bf4\u660e", centerX, centerY - 45 + 4 + 20, 17);
            graphics.drawString("\u73af\u5883\u8bbe\u5b9a", centerX, centerY - 45 + 4 + 40, 17);
            graphics.drawString("\u4e3b\u83dc\u5355", centerX, centerY - 45 + 4 + 60, 17);
        } else if (gameState == 2) {
            drawHelpPage(graphics);
        } else if (gameState == 3) {
            return;
        }
        // State 4 pages through currentText six lines at a time, cursor2 0 to 5, with the arrows
        // hidden at the first and last page; it reads up to 36 lines.
        if (gameState == 4) {
            drawPanelAtFocus(graphics);
            graphics.setColor(5673778);
            int line = 0;
            while (line < 6) {
                graphics.drawString(currentText[line + cursor2 * 6], centerX, centerY - 55 + 4 + line * 15, 17);
                ++line;
            }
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
                if (frameCounter % 3 == 0) {
                    graphics.drawImage(cursorImage2, centerX - 50 + soundOption * 56, centerY - 32, 20);
                }
            } else if (cursor2 == 1 && frameCounter % 3 == 0) {
                graphics.drawImage(cursorImage2, centerX - 45 + speedOption * 27, centerY - 28 + 40, 20);
            }
        } else if (gameState == 9) {
            // Endless result: distance in metres from stats[5] and money from stats[1].
            drawBox(graphics, centerX - 50, centerY - 44, 100, 72);
            graphics.drawString("[\u65e0\u9650\u6a21\u5f0f]", centerX, centerY - 39 + 4, 17);
            graphics.drawString(new StringBuffer("\u8ddd\u79bb: ").append(stats[5]).append("m").toString(), centerX, centerY - 39 + 4 + 20, 17);
            graphics.drawString(new StringBuffer("\u91d1\u5e01: ").append(stats[1]).toString(), centerX, centerY - 39 + 4 + 40, 17);
        } else if (gameState == 10) {
            // Game-over picture above a three-row menu.
            graphics.drawImage(gameOverImage, centerX - gameOverImage.getWidth() / 2, centerY - 44 - 23, 20);
            drawBox(graphics, centerX - 50, centerY - 44, 100, 72);
            fillSolidRect(graphics, 11598846, centerX - 45 + 4, centerY - 37 + cursor2 * 20, 84, 18);
            graphics.setColor(0);
            graphics.drawString("\u91cd\u65b0\u5f00\u59cb", centerX, centerY - 39 + 4, 17);
            graphics.drawString("\u9000\u51fa\u6e38\u620f", centerX, centerY - 39 + 4 + 20, 17);
            graphics.drawString("\u4e3b\u83dc\u5355", centerX, centerY - 39 + 4 + 40, 17);
        } else if (gameState == 11) {
            // State 11 asks before exiting; handlePauseKey takes key 1 or 2.
            drawPanelAtFocus(graphics);
            graphics.setColor(0);
            graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f?", centerX, centerY - 55 + 10, 17);
            graphics.drawString("1.\u786e\u5b9a 2.\u53d6\u6d88", centerX, centerY - 55 + 10 + 30, 17);
        }
    }


    /**
     * Endless-mode frame: like drawPlayScene, but every finished column adds 1 to the distance,
     * reaching the strip's end walks the actors out before state 11 builds a new strip, and a
     * death shows the result panel instead of the game-over menu.
     */
    public final void drawEndless(Graphics graphics) {
        int i = 0;
        resetClip(graphics);
        graphics.setColor(55551);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backBuffer, 0, 0, 20);
        if (stats[0] < 7 || stats[0] > 12) {
            drawClouds(graphics);
        }
        drawTiles(graphics);
        if (blackout) {
            resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // The screen stays black for blackoutTimer + 1 frames, e.g. 3 gives 4 black frames.
            // Actors and HUD are still drawn on top.
            if (--blackoutTimer < 0) {
                blackout = false;
            }
        }
        drawActors(graphics);
        drawHud(graphics);
        if (gameState > 0) {
            drawMenu(graphics);
        } else if (stageCleared) {
            i = 0;
            while (i < 3) {
                actors[i].x += 5;
                ++i;
            }
            int last = indexOfLevel(1);
            if (actors[last].x > screenWidth) {
                busy = true;
                nextState = 11;
                initLoadingScreen();
            }
        } else {
            scrollOffset -= 5;
            if (scrollOffset == -20) {
                if (columnCounts[0] + columnCounts[2] + 1 < 400) {
                    scrollOffset = 0;
                    columnCounts[0]++;
                    stats[5]++;
                } else {
                    stageCleared = true;
                }
            }
        }
        i = 0;
        while (i < 3) {
            // The best distance and its money are saved as soon as the record is beaten.
            if (actors[i].health < 1 && gameState == 0) {
                gameState = 9;
                if (data.getValue(6) < stats[5]) {
                    data.setValue(6, stats[5]);
                    data.setValue(5, stats[1]);
                }
                return;
            }
            ++i;
        }
    }


    /**
     * 0 starts a zero-size box at the centre (transition 1), and 1 starts a full-screen box (transition 2).
     * Any other value clears transition and leaves screenRect as it was.
     */
    public final void setTransition(int mode) {
        this.transition = 0;
        if (mode == 0) {
            this.transition = 1;
            this.screenRect[0] = this.centerX;
            this.screenRect[1] = this.centerY;
            this.screenRect[2] = 0;
            this.screenRect[3] = 0;
        } else if (mode == 1) {
            this.transition = 2;
            this.screenRect[0] = 0;
            this.screenRect[1] = 0;
            this.screenRect[2] = this.screenWidth;
            this.screenRect[3] = this.screenHeight;
        }
    }


    /**
     * Blacks out everything outside screenRect with four bars, then shrinks it 8 pixels on each
     * side; on 240 by 320 x reaches centerX 120 after 15 frames, which ends it.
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
     * Same bars, but the window grows 8 pixels on each side from the centre; on 240 by 320 y turns
     * negative after 21 frames, which ends it.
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
     * Prepares a normal stage on the loading worker: actors on their slots, background pre-drawn
     * and its source images released, strip laid out, then an opening dialogue (scene 32) for the
     * stages that have one, else straight to play (scene 30). loadScreen(3) must already have
     * loaded the stage images.
     */
    private final void loadLevel() {
        this.loadProgress = 2;
        this.initSprites();
        this.loadProgress = 3;
        this.drawBackground();
        this.loadProgress = 4;
        // These are only needed by drawBackground, which has just drawn them into backBuffer.
        this.backImage = null;
        this.skyImage = null;
        this.cloudImages[0] = null;
        this.cloudImages[1] = null;
        this.cloudImages[2] = null;
        this.layoutStage();
        this.loadProgress = 5;
        this.currentText = null;
        // Stages 16 and 28 start without an opening event; their quest introduction still comes
        // from loadStory.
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
                // Stages 34 and 37 also load the grandma image, used by the 255 tile and the
                // stage-34 dialogue screen.
                this.grandmaImage = null;
                this.grandmaImage = this.loadImage("grandm", this.grandmaImage);
            } else if (this.stats[0] == 37) {
                // The ending level shows the counter, sets questTarget to 20 and clears stats[2].
                DialogBox.showDialog("/image/ment/ending.txt");
                this.eventSeen = false;
                this.showCounter = true;
                this.questTarget = 20;
                this.stats[2] = 0;
                this.grandmaImage = null;
                this.grandmaImage = this.loadImage("grandm", this.grandmaImage);
            }
            this.scene = 32;
        } else {
            this.scene = 30;
        }
        // The scroll and the box-round totals start from 0 on every stage.
        this.eventStep = 0;
        this.columnCounts[0] = 0;
        this.scrollOffset = 0;
        this.coins = 0;
        this.bonusCount = 0;
    }


    /**
     * arraycopy on an int[][] copies row references, so tileSet rows then share storage with
     * the chosen frame set. Writing to tileSet changes that set. The source needs at least 8
     * rows. Any id outside 1 to 50 leaves tileSet unchanged.
     */
    public final void loadTileSet(int id) {
        if (id == 1) {
            System.arraycopy(this.resources.frameSet1, 0, this.tileSet, 0, 8);
        } else if (id == 2) {
            System.arraycopy(this.resources.frameSet2, 0, this.tileSet, 0, 8);
        } else if (id == 3) {
            System.arraycopy(this.resources.frameSet3, 0, this.tileSet, 0, 8);
        } else if (id == 4) {
            System.arraycopy(this.resources.frameSet4, 0, this.tileSet, 0, 8);
        } else if (id == 5) {
            System.arraycopy(this.resources.frameSet5, 0, this.tileSet, 0, 8);
        } else if (id == 6) {
            System.arraycopy(this.resources.frameSet6, 0, this.tileSet, 0, 8);
        } else if (id == 7) {
            System.arraycopy(this.resources.frameSet7, 0, this.tileSet, 0, 8);
        } else if (id == 8) {
            System.arraycopy(this.resources.frameSet8, 0, this.tileSet, 0, 8);
        } else if (id == 9) {
            System.arraycopy(this.resources.frameSet9, 0, this.tileSet, 0, 8);
        } else if (id == 10) {
            System.arraycopy(this.resources.frameSet10, 0, this.tileSet, 0, 8);
        } else if (id == 11) {
            System.arraycopy(this.resources.frameSet11, 0, this.tileSet, 0, 8);
        } else if (id == 12) {
            System.arraycopy(this.resources.frameSet12, 0, this.tileSet, 0, 8);
        } else if (id == 13) {
            System.arraycopy(this.resources.frameSet13, 0, this.tileSet, 0, 8);
        } else if (id == 14) {
            System.arraycopy(this.resources.frameSet14, 0, this.tileSet, 0, 8);
        } else if (id == 15) {
            System.arraycopy(this.resources.frameSet15, 0, this.tileSet, 0, 8);
        } else if (id == 16) {
            System.arraycopy(this.resources.frameSet16, 0, this.tileSet, 0, 8);
        } else if (id == 17) {
            System.arraycopy(this.resources.frameSet17, 0, this.tileSet, 0, 8);
        } else if (id == 18) {
            System.arraycopy(this.resources.frameSet18, 0, this.tileSet, 0, 8);
        } else if (id == 19) {
            System.arraycopy(this.resources.frameSet19, 0, this.tileSet, 0, 8);
        } else if (id == 20) {
            System.arraycopy(this.resources.frameSet20, 0, this.tileSet, 0, 8);
        } else if (id == 21) {
            System.arraycopy(this.resources.frameSet21, 0, this.tileSet, 0, 8);
        } else if (id == 22) {
            System.arraycopy(this.resources.frameSet22, 0, this.tileSet, 0, 8);
        } else if (id == 23) {
            System.arraycopy(this.resources.frameSet23, 0, this.tileSet, 0, 8);
        } else if (id == 24) {
            System.arraycopy(this.resources.frameSet24, 0, this.tileSet, 0, 8);
        } else if (id == 25) {
            System.arraycopy(this.resources.frameSet25, 0, this.tileSet, 0, 8);
        } else if (id == 26) {
            System.arraycopy(this.scene2.frameSet26, 0, this.tileSet, 0, 8);
        } else if (id == 27) {
            System.arraycopy(this.scene2.frameSet27, 0, this.tileSet, 0, 8);
        } else if (id == 28) {
            System.arraycopy(this.scene2.frameSet28, 0, this.tileSet, 0, 8);
        } else if (id == 29) {
            System.arraycopy(this.scene2.frameSet29, 0, this.tileSet, 0, 8);
        } else if (id == 30) {
            System.arraycopy(this.scene2.frameSet30, 0, this.tileSet, 0, 8);
        } else if (id == 31) {
            System.arraycopy(this.scene2.frameSet31, 0, this.tileSet, 0, 8);
        } else if (id == 32) {
            System.arraycopy(this.scene2.frameSet32, 0, this.tileSet, 0, 8);
        } else if (id == 33) {
            System.arraycopy(this.scene2.frameSet33, 0, this.tileSet, 0, 8);
        } else if (id == 34) {
            System.arraycopy(this.scene2.frameSet34, 0, this.tileSet, 0, 8);
        } else if (id == 35) {
            System.arraycopy(this.scene2.frameSet35, 0, this.tileSet, 0, 8);
        } else if (id == 36) {
            System.arraycopy(this.scene2.frameSet36, 0, this.tileSet, 0, 8);
        } else if (id == 37) {
            System.arraycopy(this.scene2.frameSet37, 0, this.tileSet, 0, 8);
        } else if (id == 38) {
            System.arraycopy(this.scene2.frameSet38, 0, this.tileSet, 0, 8);
        } else if (id == 39) {
            System.arraycopy(this.scene2.frameSet39, 0, this.tileSet, 0, 8);
        } else if (id == 40) {
            System.arraycopy(this.scene2.frameSet40, 0, this.tileSet, 0, 8);
        } else if (id == 41) {
            System.arraycopy(this.scene2.frameSet41, 0, this.tileSet, 0, 8);
        } else if (id == 42) {
            System.arraycopy(this.scene2.frameSet42, 0, this.tileSet, 0, 8);
        } else if (id == 43) {
            System.arraycopy(this.scene2.frameSet43, 0, this.tileSet, 0, 8);
        } else if (id == 44) {
            System.arraycopy(this.scene2.frameSet44, 0, this.tileSet, 0, 8);
        } else if (id == 45) {
            System.arraycopy(this.scene2.frameSet45, 0, this.tileSet, 0, 8);
        } else if (id == 46) {
            System.arraycopy(this.scene2.frameSet46, 0, this.tileSet, 0, 8);
        } else if (id == 47) {
            System.arraycopy(this.scene2.frameSet47, 0, this.tileSet, 0, 8);
        } else if (id == 48) {
            System.arraycopy(this.scene2.frameSet48, 0, this.tileSet, 0, 8);
        } else if (id == 49) {
            System.arraycopy(this.scene2.frameSet49, 0, this.tileSet, 0, 8);
        } else if (id == 50) {
            System.arraycopy(this.scene2.frameSet50, 0, this.tileSet, 0, 8);
        }
    }


    public final void drawPanelAtFocus(Graphics g) {
        // A 126 by 114 box centred on the screen, used by the confirmation panels.
        drawBox(g, centerX - 63, centerY - 57, 126, 114);
    }


    /**
     * Runs only while running is true. startLoop sets it before starting this thread, and clearing
     * it ends the loop.
     */
    public final void run() {
        Thread.yield();
        long lastTime = System.currentTimeMillis();
        // The loop thread asks for top priority.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while (running) {
            Thread.yield();
            // repaint only queues a paint of the whole screen; the frame's work happens in paint
            // on the platform's thread.
            repaint(0, 0, screenWidth, screenHeight);
            try {
                Thread.sleep(frameDelay);
            } catch (Exception e) {
            }
            // Stretch the frame to at least delayTicks milliseconds
            long now = System.currentTimeMillis();
            // elapsed already includes the frameDelay sleep, so each pass lasts at least the larger
            // of frameDelay and delayTicks. With delayTicks at or below frameDelay, no extra sleep
            // happens.
            long elapsed = now - lastTime;
            if (elapsed < delayTicks) {
                try {
                    Thread.sleep(delayTicks - elapsed);
                } catch (Exception e) {
                }
            }
            // lastTime is taken after any extra sleep, so the next pass is measured from here.
            lastTime = System.currentTimeMillis();
        }
    }


    /**
     * Starts a loading step: loads the two loading images, restarts the progress animation, sets
     * busy so paint shows only the loading screen, and starts the worker. nextState must be set
     * before calling.
     */
    private void initLoadingScreen() {
        loadingImages[0] = loadImage("loading_01", loadingImages[0]);
        loadingImages[1] = loadImage("loading_02", loadingImages[1]);
        animTick = 0;
        busy = true;
        startLoadingThread();
    }


    // Performs the transition selected by nextState on a background thread
    private void startLoadingThread() {
        // The field is pointed at the new worker; a running loop thread keeps running.
        gameThread = null;
        gameThread = new Thread(new Runnable() {
            public int index;

            public short delay = 50;

            public final void run() {
                try {
                    // While the worker sleeps, paint keeps drawing the loading animation because
                    // busy is already set; scene changes made below are not drawn until busy is
                    // cleared at the end.
                    Thread.sleep(delay);
                    // State 1: a normal stage from the stage map. layerMap is switched to
                    // stageTiles only after loadLevel has laid it out.
                    if (nextState == 1) {
                        loadProgress = 1;
                        loadLevel(GameCanvas.this);
                        Thread.sleep(delay);
                        loadProgress = 100;
                        layerMap = stageTiles;
                    } else if (nextState == 2) {
                        // State 2: entering a box round. The stage position is saved in
                        // columnCounts[1] and [3] for state 3, the box map is built for the chosen
                        // kind and the round opens with an opening transition.
                        columnCounts[1] = columnCounts[0];
                        columnCounts[3] = scrollOffset;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        if (choice == 0) {
                            buildBoxMap(0);
                        } else if (choice == 1) {
                            buildBoxMap(1);
                        }
                        Thread.sleep(delay);
                        layerMap = null;
                        layerMap = boxTiles;
                        cursor2 = 0;
                        resetSprites(GameCanvas.this);
                        Thread.sleep(delay);
                        setTransition(0);
                        scene = 35;
                    } else if (nextState == 3) {
                        // State 3: leaving a box round. Actors return to their level slots and the
                        // saved position and stage map come back.
                        refreshSprites(GameCanvas.this);
                        Thread.sleep(delay);
                        columnCounts[0] = columnCounts[1];
                        scrollOffset = columnCounts[3];
                        layerMap = stageTiles;
                        scene = 30;
                    } else if (nextState == 4) {
                        // State 4: new game. Prologue images, background and actors are set up;
                        // the actors start 50 pixels left of their final spots (80, 60 and 40 on a
                        // 240 screen) and walk in.
                        loadScreen(2);
                        drawBackground();
                        initSprites(GameCanvas.this);
                        actors[0].x = centerX + 10 - 50;
                        actors[1].x = centerX - 10 - 50;
                        actors[2].x = centerX - 30 - 50;
                        setTexts(GameCanvas.this, null);
                        choice = 0;
                        DialogBox.showDialog("/image/ment/prologue.txt");
                        Music.play("story", -1);
                        scene = 27;
                    } else if (nextState == 5) {
                        Thread.sleep(delay);
                        // State 5: to the stage map.
                        enterStage();
                        Thread.sleep(delay);
                    } else if (nextState == 6) {
                        // State 6: a boss stage. The arena replaces the strip, actors stand at
                        // centerX - 20, - 40 and - 60, and the boss stands 40 right of centre with
                        // 500 + stats[0] / 6 * 100 health; stage 12 opens boss2.txt.
                        initTiles();
                        Thread.sleep(delay);
                        loadScreen(4);
                        Thread.sleep(delay);
                        layerMap = stageTiles;
                        resetSprites(GameCanvas.this);
                        drawBackground();
                        Thread.sleep(delay);
                        boss = new Actor();
                        actors[0].x = centerX - 20;
                        actors[1].x = centerX - 40;
                        actors[2].x = centerX - 60;
                        actors[0].health = actors[1].health = actors[2].health = 100;
                        boss.y = actors[0].y + 23;
                        boss.x = centerX + 40;
                        boss.health = boss.maxHp = 500 + stats[0] / 6 * 100;
                        boss.type = 12;
                        choice = 0;
                        Thread.sleep(delay);
                        setTexts(GameCanvas.this, null);
                        DialogBox.showDialog("/image/ment/boss" + stats[0] / 6 + ".txt");
                        Thread.sleep(delay);
                        scene = 32;
                    } else if (nextState == 7) {
                        // State 7: back to the main menu, releasing the play images first.
                        tileImage = null;
                        obstacleImages = null;
                        actorSheet = null;
                        cloudImages = null;
                        backImage = null;
                        distanceImage = null;
                        cursorImage = null;
                        skyImage = null;
                        gageImage = null;
                        itemImage = null;
                        boxImage = null;
                        pennyImage = null;
                        giverImage = null;
                        enemyImage = null;
                        flyerImage = null;
                        stageTitleImages = null;
                        System.gc();
                        Thread.sleep(delay);
                        introImage = loadImage("intro", introImage);
                        groundScroll = 1;
                        Thread.sleep(delay);
                        menuImage = null;
                        menuImage = loadImage("menu1", menuImage);
                        cursor2 = 0;
                        cursor = 0;
                        Music.play("title", -1);
                        scene = 20;
                        System.out.println("返回菜单");
                    } else if (nextState == 8) {
                        // State 8: replay the same stage after a failed quest, laid out again; the
                        // actors holding levels 1 to 3 go to x 5, 25 and 45.
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        layoutStage();
                        Thread.sleep(delay);
                        stageCleared = false;
                        index = 1;
                        while (index < 4) {
                            int slot = indexOfLevel(index);
                            // Places the actors returned by indexOfLevel for index 1 to 3 at x 5,
                            // 25 and 45.
                            actors[slot].x = 5 + (index - 1) * 20;
                            index++;
                        }
                        Thread.sleep(delay);
                        scene = 30;
                    } else if (nextState == 9) {
                        // State 9: retry after game over. A boss fight restores the arena, ground
                        // rows and boss health; a normal stage gets a fresh strip. Both restore
                        // the checkpoint money and counter.
                        blackout = false;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        if (scene == 50) {
                            initTiles();
                            Thread.sleep(delay);
                            for (int i = 0; i < 3; i++) {
                                actors[i].pendingLevel = 0;
                                actors[i].state = 0;
                                if (rowCount == 7) {
                                    actors[i].y = baseY - 20 - frameHeight + 3;
                                    actors[i].row = rowCount - 2;
                                } else {
                                    actors[i].y = baseY - frameHeight + 3;
                                    actors[i].row = rowCount - 1;
                                }
                                actors[i].health = 100;
                            }
                            boss.health = boss.maxHp = 500 + stats[0] / 6 * 100;
                        } else {
                            Thread.sleep(delay);
                            layoutStage();
                            Thread.sleep(delay);
                            resetSprites(GameCanvas.this);
                        }
                        Thread.sleep(delay);
                        stageCleared = false;
                        stats[1] = checkpointA;
                        stats[2] = checkpointB;
                        gameState = 0;
                        Thread.sleep(delay);
                    } else if (nextState == 10) {
                        // State 10: start endless mode. The strip uses random sets from 33 +
                        // randomInt(15), assets come from a random stage 1 to 34, and all stats
                        // start at 0.
                        introImage = null;
                        Thread.sleep(delay);
                        buildBorderStrip(49, 19, 33 + randomInt(15), 50);
                        System.gc();
                        Thread.sleep(delay);
                        layerMap = stageTiles;
                        stats[0] = randomInt(34) + 1;
                        stats[1] = 0;
                        stats[2] = stats[3] = stats[4] = 0;
                        stats[5] = 0;
                        Thread.sleep(delay);
                        loadScreen(3);
                        Thread.sleep(delay);
                        initSprites(GameCanvas.this);
                        Thread.sleep(delay);
                        drawBackground();
                        Thread.sleep(delay);
                        backImage = null;
                        skyImage = null;
                        cloudImages[0] = null;
                        cloudImages[1] = null;
                        cloudImages[2] = null;
                        choice = 0;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        stageCleared = false;
                        Music.play("story", -1);
                        scene = 55;
                    } else if (nextState == 11) {
                        // State 11: next endless strip, keeping distance and money.
                        resetSprites(GameCanvas.this);
                        Thread.sleep(delay);
                        // Endless strips after the first use sets 1, 17 and 4 at the fixed places.
                        buildBorderStrip(1, 17, 33 + randomInt(15), 4);
                        layerMap = stageTiles;
                        Thread.sleep(delay);
                        choice = 0;
                        columnCounts[0] = 0;
                        scrollOffset = 0;
                        stageCleared = false;
                        System.gc();
                        gameState = 0;
                        actors[0].health = actors[1].health = actors[2].health = 100;
                        scene = 55;
                    } else if (nextState == 12) {
                        // State 12: continue the saved game from slots 1 to 4.
                        stats[0] = data.getValue(1);
                        stats[1] = data.getValue(2);
                        stats[2] = 0;
                        Thread.sleep(delay);
                        stats[3] = data.getValue(3);
                        stats[4] = data.getValue(4);
                        stats[5] = 0;
                        introImage = null;
                        Thread.sleep(delay);
                        enterStage();
                        Thread.sleep(delay);
                        Music.play("story", -1);
                    } else if (nextState != 13) {
                        // State 14: quest passed. On a multiple of 6 the stage stays and the boss
                        // becomes due; otherwise the stage advances, and stages 3k+1 are saved.
                        // Slot 0 then marks that a save exists.
                        if (nextState == 14) {
                            if (stats[0] % 6 == 0) {
                                stats[3] = 1;
                                data.setValue(3, stats[3]);
                                data.setValue(1, stats[0]);
                                data.setValue(2, stats[1]);
                            } else {
                                stats[0]++;
                                if (stats[0] % 3 == 1) {
                                    data.setValue(1, stats[0]);
                                    data.setValue(2, stats[1]);
                                }
                            }
                            Thread.sleep(delay);
                            data.setValue(0, 1);
                            Thread.sleep(delay);
                            enterStage();
                            Thread.sleep(delay);
                        }
                    } else {
                        // State 13: the actors walked off after clearing. Stage 37 starts the
                        // ending with endingLines; it clears busy itself and returns.
                        if (stats[0] == 37) {
                            choice = 0;
                            Thread.sleep(delay);
                            DialogBox.showDialog("/image/ment/ending2.txt");
                            setTexts(GameCanvas.this, endingLines);
                            resetSprites(GameCanvas.this);
                            Thread.sleep(delay);
                            actors[0].x = centerX + 10 - 50;
                            actors[1].x = centerX - 10 - 50;
                            actors[2].x = centerX - 30 - 50;
                            scene = 40;
                            busy = false;
                            loadingImages[0] = null;
                            loadingImages[1] = null;
                            gameThread = null;
                            System.gc();
                            return;
                        }
                        // Other stages advance, saving at stages 3k+1 (e.g. going from 3 to 4); a
                        // multiple of 6 stays and sets the boss flag.
                        if (stats[0] % 6 != 0) {
                            stats[0]++;
                            if (stats[0] % 3 == 1) {
                                Thread.sleep(delay);
                                data.setValue(1, stats[0]);
                                data.setValue(2, stats[1]);
                                Thread.sleep(delay);
                                data.setValue(3, stats[3]);
                                data.setValue(0, 1);
                            }
                        } else {
                            Thread.sleep(delay);
                            stats[3] = 1;
                            data.setValue(3, stats[3]);
                        }
                        Thread.sleep(delay);
                        enterStage();
                        Thread.sleep(delay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("加载资源出错");
                }
                // Runs after every state, also after an exception: the loading screen ends and its
                // images are released.
                busy = false;
                loadingImages[0] = null;
                loadingImages[1] = null;
                gameThread = null;
                System.gc();
            }
        });
        gameThread.start();
    }


    public final void startLoop() {
        // running must be true before the thread starts, or run() would leave its loop at once.
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }


    public final void enterStage() {
        // Loads the stage images (the arena's when the boss is due), then shows the stage map;
        // every case without a due boss loads screen 3.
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
        stageCleared = false;
        scene = 28;
    }


    private final void drawBox(Graphics g, int x0, int y0, int width, int height) {
        // Draws a rounded panel: two overlapping dark rectangles with light fills form the border,
        // 9-pixel corner pieces from the four quarters of cornerImage round it, and white top-left
        // and dark bottom-right lines give the bevel.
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


    public final int digitCount(int value) {
        // Counts decimal digits of a non-negative value by widening the range [low, high) tenfold:
        // 7 gives 1, 45 gives 2, 100 gives 3.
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


    public final int powerOfTen(int exp) {
        // Returns 10 to the power exp - 1: 1 gives 1, 3 gives 100, and exp 1 or below gives 1.
        // drawNumber relies on this offset.
        int result = 1;

        for (int i = 1; i < exp; i++) {
            result *= 10;
        }
        return result;
    }


    public final void drawNumber(Graphics g, int number, int x, int y, Image sprites, int digits, boolean reverse, int spriteW, int spriteH, int style) {
        // style 0 reads digits from the top row of the sheet, any other style from y 50.
        int multiplier = 0;
        if (style == 0) {
            multiplier = 0;
        } else {
            multiplier = 50;
        }
        // Digit i of a digits-long number: the first is number / powerOfTen(digits), the last
        // number % 10, the middle ones number % powerOfTen(digits - i + 1) / powerOfTen(digits -
        // i). For 345 with 3 digits: 345 / 100 = 3, 345 % 100 / 10 = 4, 345 % 10 = 5. Each digit's
        // sheet x is digit * spriteW.
        for (int i = 0; i < digits; i++) {
            // reverse draws left-aligned from x; otherwise the last digit ends at x,
            // right-aligned.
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
        // The unsigned shift clears the sign bit, so the result is 0 to bound - 1; bound 0 throws
        // ArithmeticException.
        return (random.nextInt() >>> 1) % bound;
    }


    public final void drawClippedImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int dx, int dy) {
        // Shows the width by height region at (srcX, srcY) of the image at (dx, dy) by clipping
        // and offsetting the whole image.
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


    public final Image loadImage(String name, Image existing) {
        // Loads /image/<name>.png, e.g. stage2/tile from /image/stage2/tile.png. The existing
        // argument is not used: on failure null is returned and the caller's field loses its old
        // image.
        try {
            return Image.createImage("/image/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("加载图片出错");
            return null;
        }
    }


    /**
     * Draws cell (row, col) of a sheet laid out in frameWidth by frameHeight cells. An anchor of 0
     * is treated as TOP | LEFT.
     */
    public final void drawTileFrame(Graphics g, Image image, int row, int col, int dx, int dy) {
        g.setClip(dx, dy, frameWidth, frameHeight);
        g.drawImage(image, dx - col * frameWidth, dy - row * frameHeight, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    public final void drawTile(Graphics g, Image image, int col, int dx, int dy) {
        g.setClip(dx, dy, 20, 20);
        g.drawImage(image, dx - col * 20, dy, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }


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

        if (scene == 30 || scene == 35 || scene == 50 || scene == 55) {
            cursor2 = 0;
            gameState = 1;
        }
    }


    public static final void loadLevel(GameCanvas self) {
        self.loadLevel();
    }


    public static final void resetSprites(GameCanvas self) {
        self.resetSprites();
    }


    public static final void refreshSprites(GameCanvas self) {
        self.refreshSprites();
    }


    public static final void initSprites(GameCanvas self) {
        self.initSprites();
    }


    public static final void setTexts(GameCanvas self, String[] texts) {
        self.currentText = texts;
    }

}
