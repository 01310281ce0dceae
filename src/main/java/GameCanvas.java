import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen MIDP canvas that holds the game state, images and dialogue text, and runs as a
 * Runnable. The shown code covers construction and layout.
 */
public final class GameCanvas extends Canvas implements Runnable {

  public boolean clipToBounds = true;

  public Resources resources = null;

  public Scene scene2 = null;

  /**
   * Exactly three actors; the constructor creates all three, so no slot is null after
   * construction.
   */
  public Actor[] actors = new Actor[3];

  public Actor boss;

  public SaveData data;

  public Runtime runtime;

  public long startTime;

  public long startTime2;

  public long elapsedTime;

  public boolean debugMode;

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

  public boolean canMove;

  public int loadProgress = 0;

  public int gaugeMax = 100;

  /**
   * Field initializers run before the constructor body, so these first values come from the canvas
   * before full-screen mode is set. The constructor reads both again afterwards.
   */
  public int screenWidth = getWidth();

  public int screenHeight = getHeight();

  public int baseY;

  public int hudY;

  public int centerX;

  public int centerY;

  public int panelY;

  public int spriteCount;

  public int lineWidth;

  public int[] columnCounts = new int[4];

  public int gestureX;

  public int gestureY;

  public int dragY;

  public int bobOffset;

  public int scene = 0;

  public int[][] layerMap;

  /**
   * Eight rows of 640 values, next to eight rows of 240 in layerTiles.
   */
  public int[][] backLayerTiles = new int[8][640];

  public int[][] layerTiles = new int[8][240];

  public int choice;

  public int cursor;

  public int eventTimer;

  public int lastKey;

  public int delayTicks;

  /**
   * Both lists hold 12 ids. They share their first and last values and differ in between.
   */
  public int[] dialogIdsA = { 49, 13, 14, 20, 21, 25, 26, 27, 37, 39, 42, 50 };

  public int[] dialogIdsB = { 49, 17, 18, 19, 23, 24, 29, 30, 32, 46, 48, 50 };

  /**
   * Sixteen fixed two-value entries.
   */
  public int[][] balloonOffsets = new int[][] { { 91, 81 }, { 65, 84 },
      { 45, 82 }, { 14, 81 }, { 43, 66 }, { 66, 63 }, { 89, 49 }, { 65, 48 },
      { 47, 47 }, { 14, 47 }, { 40, 34 }, { 64, 28 }, { 89, 21 }, { 65, 15 },
      { 41, 12 }, { 21, 17 } };

  public int[] cloudX = new int[3];

  public int[] cloudResetX = new int[3];

  /**
   * Eight rows of 20 frame values.
   */
  public int[][] spriteFrames = new int[8][20];

  public int dialogIndex;

  public int day;

  public int controlOption;

  public int soundOption;

  public int gameState;

  public int[] screenRect = new int[4];

  public int cursor2;

  public int coins;

  public int bonusCount;

  public int[] bagA = new int[3];

  public int[] bagB = new int[3];

  public int[] bagC = new int[3];

  public int[] priceA = new int[3];

  public int[] priceB = new int[3];

  public int[] priceC = new int[3];

  public int[] stats = new int[10];

  public boolean inShop;

  public boolean busy;

  public boolean blinkPhase;

  public boolean inMap;

  public boolean hasBonus;

  public boolean endingMode;

  public boolean endingStarted;

  public boolean dialogOpen;

  public int stateTimer;

  public int frameCounter;

  public int scrollOffset = 0;

  public int checkpointA;

  public int checkpointB;

  public Thread gameThread = null;

  public Graphics backGraphics;

  public Image backBuffer;

  public Image hudBuffer;

  public Image[] loadingImages = new Image[2];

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

  public Image button;

  public Image digitSheet;

  public Image coinIcon;

  public Image cursorImage2;

  public Image controlImage;

  public Image gameOverImage;

  public Image balloon;

  public Image[] arrowImages = new Image[2];

  public int arrowFrame;

  public Image gageImage;

  public Image boatImage;

  public Image coinImage;

  public Image hatImage;

  public Image pennyRedImage;

  public Image coinImage2;

  public Image bagImage;

  public int bagFrames;

  public Image bottleImage;

  public int bottleFrames;

  public Image flyerImage;

  public int flyerFrames;

  public Image bossImage;

  public int bossFrames;

  public Image badgeImage;

  public int badgeFrames;

  public Image bossExtraImage;

  public int bossExtraFrames;

  public Image bubbleImage;

  public Image[] fadeImages = new Image[2];

  public Image point;

  private String[] currentText;

  public String[] wolfDialog = { "\u633a\u50cf\u6837\u513f\u7684\u561b", "\u597d,\u53bb\u4e5f\u597d",
      "\u679c\u7136\u2026\u5475\u5475", "\u4f60\u8bf4\u4ec0\u4e48?", "\u5230\u6700\u540e\u2026\u54c8\u54c8",
      "\u771f\u8ba8\u538c\u3002", "\u522b\u653e\u5fc3\u4e0a", "\u597d~\u6211\u4eec\u73b0\u5728",
      "\u51fa\u53d1\u5427", "", "\u8d70\u5427,\u5144\u5f1f", "", "", "\u597d,\u54e5\u54e5..^o^", "" };

  public String[] bullyDialog = { "\u55ec!", "\u8fd9\u4e48\u86ee\u6a2a\u7684", "\u5bb6\u4f19\u2026",
      "\u5c0f\u732a\u7684\u6a21\u6837", "\u5374\u628a\u72fc\u2026\u4f60\u4eec", "\u5230\u5e95\u662f\u4ec0\u4e48~",
      "\u522b\u5e9f\u8bdd\u4e86~", "\u8bf7\u8d76\u5feb\u544a\u8bc9\u6211\u4eec",
      "\u5e94\u8be5\u600e\u4e48\u8d70\u5427", "\u6cbf\u8fd9\u8def\u4e00\u76f4\u8d70", "\u5c31\u4f1a\u5230\u4e86",
      " ", "\u55ef~\u90a3\u4e48\u4e0b\u6b21", "\u4e0d\u4f1a\u518d\u4e0e\u5927\u53d4",
      "\u78b0\u9762\u4e86\u5427\u2026^^" };

  public String[] bridgeDialog = { "\u597d\u4e86\u4e0d\u8d77\u554a~", "\u975e\u5e38\u611f\u8c22,\u73b0\u5728",
      "\u6709\u7f8e\u5973\u5c31\u597d\u4e86^^", " ", "\u4f60\u8bf4\u4ec0\u4e48?", "", "",
      "\u5594~\u6ca1\u4ec0\u4e48", "", "\u4ece\u8fd9\u8fb9\u4e00\u76f4\u8d70",
      "\u5c31\u4f1a\u770b\u5230\u6865\u5566", "\u8d70\u8fc7\u90a3\u6761\u6865\u540e",
      "\u5c31\u80fd\u770b\u5230\u901a\u5f80", "\u5927\u57ce\u5e02\u7684\u8def\u4e86",
      "\u4e00\u8def\u987a\u98ce\u54e6~" };

  public String[] spiderDialog = { "\u4e86\u4e0d\u8d77!!", "\u6211\u5bf9\u8718\u86db\u4e5f", " ",
      "\u7a81\u55d2\u7a81\u55d2\u2026", "\u5475~\u8fd9\u6837\u7684\u8bdd",
      "\u5c31\u53ef\u4ee5\u8fc7\u53bb\u4e86.", "\u90a3\u662f\u4ec0\u4e48??", "\u600e\u4e48\u662f\u8fd9\u4e48",
      "\u7834\u7684\u5e8a?", "\u54c8\u54c8,\u6211\u6ca1\u6709\u5e8a",
      "\u7684\u8bdd\u5c31\u4f1a\u7761\u4e0d\u7740", "\u6240\u4ee5\u2026", "\u4e5f\u5c31\u662f\u6709\u90a3\u4e48",
      "15\u4e2a,\u5c31\u53ef\u4ee5\u2026", "\u53c8\u9a97\u4eba..>.<" };

  public String[] seaDialog = { "\u5475\u2026\u5f88\u8bb2\u4fe1\u7528", "\u7684\u670b\u53cb\u4eec..", "\u8c22\u8c22!~",
      "^^\u6258\u4f60\u7684\u798f", "\u771f\u5e86\u5e78\u80fd\u65b9\u4fbf\u5730",
      "\u53bb\u5f88\u8fdc\u7684\u5730\u65b9.", "\u8981\u662f\u60f3\u53bb\u5927\u57ce\u5e02",
      "\u5e94\u8be5\u600e\u4e48", "\u8d70\u5462?", "\u867d\u7136\u4e0d\u662f\u5f88\u6e05\u695a",
      "\u4f46\u542c\u8bf4\u53ea\u8981\u8d8a\u8fc7", "\u5927\u6d77\u5c31\u5230\u4e86.",
      "\u597d\u7684,\u8c22\u8c22\u4f60!", "\u4e0d\u5ba2\u6c14,\u4fdd\u91cd\u554a~", " " };

  public String[] glacierDialog = { "\u4e86\u4e0d\u8d77!", "\u96be\u9053\u4f60\u4eec\u5c31\u662f", "\u52a8\u4f5c3\u5144\u5f1f?",
      "\u55ef?\u4f60\u8ba4\u8bc6", "\u6211\u4eec\u5417?\t", " ", "\u6211\u6700\u8fd1\u542c\u8bf4",
      "\u51fa\u73b0\u4e86\u6355\u6349", "\u72fc\u548c\u8718\u86db\u7684\u9e1f\u7c7b", "\u6211\u731c\u5c31\u662f",
      "\u4f60\u4eec\u3002", "\u771f\u7684\u4e86\u4e0d\u8d77\u5440~", "\u4e58\u7740\u8fd9\u5757\u51b0\u5ddd",
      "\u8d8a\u8fc7\u5927\u6d77\u540e", "\u5c31\u662f\u5927\u57ce\u5e02\u4e86\u3002",
      "\u8fd8\u6709,\u5230\u90a3\u4ee5\u540e", "\u8981\u628a\u8fd9\u4ef6\u4e8b\u901a\u77e5",
      "\u91ce\u751f\u52a8\u7269\u534f\u4f1a" };

  public String[] cityRoadDialog = { "\u54ce\u5440~\u5144\u5f1f\u4eec~", "\u5e05\u5446\u4e86~", "\u55ef~^*^",
      "\u54c8\u54c8~\u6709\u6211\u4eec", "\u53ef\u4ee5\u5e2e\u5fd9\u7684\u5417?",
      "\u6709\u5c31\u76f4\u8bf4\u561b~", "\u4e0d\u662f~\u4f60\u8bf4", "\u4f60\u8981\u53bb\u5927\u57ce\u5e02?",
      "\u53ef\u4ee5\u8d70\u8fd9\u6761\u8def.", "\u54c8\u54c8,\u8c22\u8c22.",
      "\u90a3\u4e48\u4e0b\u6b21\u518d\u89c1", "\u8981\u76f4\u7387\u70b9\u5594..", "\u54e5..\u5973\u5b69\u5b50",
      "\u771f\u662f\u592a\u4eae\u773c\u4e86..", " " };

  public String[] shipDialog = { "\u554a,\u5927\u9a7e\u5149\u4e34..", "\u611f\u8c22\u60a8", "\u642d\u4e58\u672c\u822a\u73ed.",
      "\u672c\u5ba2\u8239\u7684", "\u76ee\u7684\u5730\u662f", "\u5927\u57ce\u5e02.",
      "\u8877\u5fc3\u5e0c\u671b\u5404\u4f4d", "\u65c5\u9014\u6109\u5feb.", " ",
      "\u54e5,\u8fd9\u8239\u771f\u597d~", "\u679c\u7136\u662f", "\u8c6a\u534e\u7684\u8239\u5440~~",
      "\u55ef\u2026\u4f46\u662f\u4e3a\u4ec0\u4e48", "\u8170\u90a3\u4e48\u75bc?", "\u4e0b\u96e8\u4e86\u5417?" };

  public String[] waterDialog = { "\u8f9b\u82e6\u4e86~", "\u4f46\u8fd9\u4e2a\u600e\u4e48\u529e?", "\u4eca\u5929\u5730\u4e0b",
      "\u5192\u6c34\u4e86\u2026", "\u8bf7\u660e\u5929", "\u518d\u6765~", "\u660e\u5929\u518d\u6765\u7684\u8bdd",
      "\u5c06\u63d0\u4f9b\u66f4\u52a0", "\u51c9\u5feb\u65b0\u9c9c\u7684\u6c34~",
      "\u8bf7\u6536\u4e0b\u8fd9\u4e2a..", "\u5269\u4e0b\u7684\u4e00\u70b9\u70b9~", "\u662f\u8d60\u54c1.^^",
      "\u660e\u767d\u4e86.", " \u90a3\u4e48\u6211\u4eec", "\u660e\u5929\u518d\u6765\u5427" };

  public String[] couponDialog = { "\u8c22\u8c22\u2026", "\u771f\u7684\u7ed9\u4f60\u6dfb\u4e86",
      "\u5f88\u5927\u7684\u9ebb\u70e6", "\u8fd9\u662f\u7ec8\u8eab", "\u514d\u8d39\u8d2d\u6c34\u5377.",
      "\u5728\u6211\u4eec\u7684\u5356\u573a", "\u90fd\u53ef\u4ee5\u514d\u8d39\u54c1\u5c1d",
      "\u51c9\u5feb\u65b0\u9c9c\u7684\u6c34.", " ", "\u54c8\u54c8\u54c8~", "\u8c22\u8c22...", " ",
      "\u90a3\u8def\u4e0a", "\u5c0f\u5fc3\u4e86.", "^O^" };

  public String[] managerDialog = { " ", "\u94b1\u51c6\u5907\u597d\u4e86\u5417?", " ", "\u55ef\u2026",
      "\u90fd\u51c6\u5907\u597d\u4e86..", " ", "\u4eca\u5929\u5df2\u7ecf", "\u665a\u4e86,\u660e\u5929",
      "\u518d\u6765\u770b\u770b\u5427..", "\u5982\u679c\u987a\u5229\u7684\u8bdd",
      "\u8ba9\u6211\u5f53\u7ecf\u7406~~", "^^" };

  public String[] companyDialog = { "\u55ef\u2026\u679c\u7136\u662f", "\u52a8\u4f5c3\u5144\u5f1f\u2026..",
      "\u95fb\u540d\u4e0d\u5982\u89c1\u9762..", "\u5594?\u4f60\u662f\u600e\u4e48",
      "\u77e5\u9053\u6211\u4eec\u7684?", " ", "\u6211\u662f\u5de8\u77f3\u5546\u793e\u7684", "\u793e\u957f...",
      "\u53ea\u662f\u8003\u9a8c\u4e00\u4e0b", "\u4f60\u4eec\u7684\u5b9e\u529b...",
      "\u4f60\u4eec\u5408\u683c\u4e86", "\u8fd9\u662f\u901a\u884c\u8bc1..",
      "\u80fd\u5f97\u5956\u7684\u8bdd,\u5c31", "\u8ddf\u6211\u4eec\u4e00\u8d77\u505a\u4e8b",
      "\u592a\u597d\u4e86!!\u52a0\u6cb9!" };

  public String[] itemTextsA;

  public String[] itemTextsB;

  public String[] itemTextsC;

  public String[] itemTextsD;

  public String[] itemTextsE;

  /**
   * Set only by start(). It stays null until start() has run.
   */
  public static GameCanvas instance = null;

  public int counterA;

  public int animTick;

  public byte nextState;

  public Random random;

  /**
   * Builds the single shared instance, then overrides the size the constructor read from the
   * device with a fixed 240x320. initLayout must run after these assignments because it derives
   * columns, offsets and buffer sizes from them.
   */
  public static final void start() {
    instance = new GameCanvas();
    instance.screenWidth = 240;
    instance.screenHeight = 320;
    instance.centerX = 120;
    instance.centerY = 160;
    instance.initLayout();
    // The key codes are mutable statics, so this puts every one back to its default.
    resetKeyCodes();
  }

  public GameCanvas() {
    // Built but never stored anywhere
    String[] endingLines = { "\u5df2\u7ecf\u7ed3\u675f\u4e86\u5417?", "\u6ca1\u4ec0\u4e48\u7279\u522b\u7684..", "^O^",
        "\u4f60\u4eec\u5f53\u4e4b\u65e0\u6127", "\u4f60\u4eec\u662f\u65b0\u4e00\u5c4a\u7684",
        "\u5c0f\u732a\u5148\u751f.", "\u4ee5\u540e\u7ee7\u7eed\u52a0\u6cb9\u5594",
        "\u83b7\u5f97\u4f18\u80dc\u7684\u8bdd", "\u6211\u4f1a\u57f9\u517b\u4f60\u4eec\u7684",
        "\u54c8\u54c8\u54c8", "\u77e5\u9053\u4e86!!", " " };

    itemTextsA = new String[] { "\u4e00\u53e3\u4ef7!", "5000\u91d1\u5e01!", "", "\u5c31\u90a3\u6837..",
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

    itemTextsB = new String[] { "\u5537\u5475~", "\u98de~~", "\u54c7~~", "\u8df3!!", "\u55ec!!", "\u54c7\u554a~" };

    itemTextsC = new String[] { "\u5475--;", "\u54ce\u5440", "\u5443\u554a!!", "\u5662\u5929\u554a", ">.<", "\u54ce\u5440~" };

    itemTextsD = new String[] { "\u5662\u8036~", "\u5509\u5466~", "\u54e6~\u5495!!", "^0^", "\u54c7\u5566" };

    itemTextsE = new String[] { "\u6ca1\u8840", "\u8865\u5145", "T.T" };

    counterA = 0;
    animTick = 0;
    random = new Random();
    // Full-screen mode can change the canvas size, so it is switched on before width and height
    // are read again.
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    resources = new Resources();
    scene2 = new Scene();
    actors[0] = new Actor();
    actors[1] = new Actor();
    actors[2] = new Actor();

    // The save store is opened with 12 slots. Slots 7 and 8 are read during construction.
    data = new SaveData(12, "arelay");
    // Slot 8 selects the tick delay: 0 gives 200, 1 gives 100, 2 gives 50. Any other stored value
    // leaves delayTicks at its default of 0.
    controlOption = data.get(8);
    data.get(7);

    if(controlOption == 0) {
    	this.delayTicks = 200;
    } else if(controlOption == 1) {
    	this.delayTicks = 100;
    } else if(controlOption == 2) {
    	this.delayTicks = 50;
    }

  }

  /**
   * The positive codes are the ASCII values of the keypad characters (49 is '1', 35 is '#'). The
   * negative codes are the device codes used here for the direction, fire and soft keys.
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

  public final void initLayout() {
    // Columns are 20 pixels wide. When the width is not a multiple of 20, a part-column shows at
    // the edge and takes one more slot: 176 gives 176 / 20 + 2 = 10, while 240 gives 240 / 20 + 1
    // = 13.
    if (screenWidth % 20 > 0) {
      columnCounts[2] = screenWidth / 20 + 2;
    } else {
      columnCounts[2] = screenWidth / 20 + 1;
    }
    createBackBuffer();
    // A strip as wide as the screen and 12 pixels high.
    hudBuffer = Image.createImage(screenWidth, 12);
    hudBuffer.getGraphics();
    // Horizontal offset that centres a 120-pixel-wide area: 240 gives 60. It goes negative on
    // screens narrower than 120.
    baseY = (screenWidth - 120) / 2;
    // Vertical offset that centres a 114-pixel-high area: 320 gives 103. It goes negative below
    // 114.
    hudY = (screenHeight - 114) / 2;
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    // Both branches set the same panelY. Only spriteCount depends on height: 6 at 178 pixels or
    // less, 7 above that.
    if (screenHeight <= 178) {
      panelY = screenHeight - 20;
      spriteCount = 6;
    } else {
      panelY = screenHeight - 20;
      spriteCount = 7;
    }
    stats[0] = 1;
    cursor = 0;
    canMove = false;
    // Loads "logo1" and "logo2", one per slot. The name uses i + 1 while the array stays
    // zero-based.
    for (int i = 0; i < loadingImages.length; i++) {
      loadingImages[i] = loadImage(new StringBuffer("logo").append(i + 1)
          .toString(), loadingImages[i]);
    }
    digitSheet = loadImage("number", digitSheet);
    coinIcon = loadImage("numback", coinIcon);
    cursorImage2 = loadImage("anykey", cursorImage2);
    button = loadImage("button", button);
    cornerImage = loadImage("dialog", cornerImage);
    point = loadImage("point", point);
    balloon = loadImage("balloon", balloon);
  }

}
