/*
 * Plays one paid story game from the main menu in name order. Each test takes over the screen,
 * stats and record store exactly as the test before left them. skipTo and flatten let a test jump
 * to a stage's end by levelling the map and moving columnCounts[0]. setAt and assertDialog compare
 * what the game built and shows against the tile sets and the script files.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story mode, one job per test, played as one game in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("story", true);
    Emu.setStatic("Billing", "purchased", true);
    Emu.toMenu();
  }

  @Test
  public void a_continueWithNoSaveShowsNoRecord() throws Exception {
    // -5 opens the story submenu on cursor 1. Then -2 and -5 pick continue, which with no save
    // shows cursor 3, and -5 goes back.
    Emu.press(-5);
    assertEquals(1, Emu.num("cursor"));
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(3, Emu.num("cursor"));
    Emu.press(-5);
    assertEquals(1, Emu.num("cursor"));
    // Moves back up so that the next test's -5 reaches cursor 2.
    Emu.press(-1);
  }

  @Test
  public void b_newGameRunsThePrologueToTheStageMap() throws Exception {
    Emu.press(-5);
    assertEquals(2, Emu.num("cursor"));
    int[] stats = Emu.ints("stats");
    // Filling stats[0..4] with 7 shows that a new game resets them to 1, 0, 0, 0, 0.
    Arrays.fill(stats, 0, 5, 7);
    // Slow frames keep the walk-in going when # is pressed, so the scene can be seen staying at 27
    // while x still grows.
    Emu.set("delayTicks", 100);
    Emu.press(53);
    Emu.awaitScene(27);
    assertArrayEquals(new int[] {1, 0, 0, 0, 0}, Arrays.copyOf(Emu.ints("stats"), 5));
    assertDialog("prologue");
    assertNotEquals(0xFFFFFF, Emu.backPixel());
    // The brothers walk in; keys wait for them.
    int x = actor(0, "x");
    Emu.press(35);
    assertEquals(27, Emu.num("scene"));
    assertTrue(actor(0, "x") > x);
    Emu.set("delayTicks", 5);
    Emu.await("the walk", 20000, () -> actor(0, "x") >= Emu.num("centerX") + 10);
    String[] titles = (String[]) Emu.staticField("DialogBox", "titles");
    // One -5 for each title page; after the last one, the stage map opens on stage 1.
    for (int i = 0; i < titles.length; i++) {
      assertEquals(27, Emu.num("scene"));
      Emu.press(-5);
    }
    Emu.awaitScene(28);
    assertEquals(1, Emu.ints("stats")[0]);
  }

  @Test
  public void c_aStageIsBuiltFromTheTileSetsAndPlayed() throws Exception {
    Emu.press(-5);
    Emu.awaitScene(32);
    assertDialog("event1");
    int[][] map = (int[][]) Emu.get("stageTiles");
    // The stage tiles and layerMap are the same array, so cells written here are the ones play
    // reads.
    assertSame(map, Emu.get("layerMap"));
    // Block 0 is set 2, blocks 1 to 18 come from sets 13 to 24, and block 19 is set 4.
    assertEquals(2, setAt(map, 0));
    for (int s = 1; s < 19; s++) {
      int id = setAt(map, s);
      assertTrue("set " + id + " at " + s, id >= 13 && id <= 24);
    }
    assertEquals(4, setAt(map, 19));
    flatten();
    Emu.press(35);
    Emu.awaitScene(30);
    int c = Emu.ints("columnCounts")[0];
    Emu.await("the scroll", 5000, () -> Emu.ints("columnCounts")[0] > c);
    // Key 3 (51) puts brother 0 into state 1, and key 1 (49) does the same for brother 2.
    Emu.press(51);
    assertEquals(1, actor(0, "state"));
    Emu.press(49);
    assertEquals(1, actor(2, "state"));
  }

  @Test
  public void d_theQuestGiverBriefsAndPlayResumes() throws Exception {
    Emu.awaitScene(33);
    assertDialog("quest1");
    int c = Emu.ints("columnCounts")[0];
    assertTrue(c < 100);
    String[] titles = (String[]) Emu.staticField("DialogBox", "titles");
    for (int i = 0; i < titles.length; i++) {
      assertEquals(33, Emu.num("scene"));
      Emu.press(-5);
    }
    assertEquals(30, Emu.num("scene"));
    // The giver does not brief again as the scroll moves on.
    Emu.await("the scroll", 5000, () -> Emu.ints("columnCounts")[0] > c + 2);
    assertEquals(30, Emu.num("scene"));
  }

  @Test
  public void e_theStageEndsAndTheMapShowsTheNext() throws Exception {
    skipTo(370);
    Emu.await("the end of the map", 20000, () -> Emu.flag("stageCleared"));
    Emu.awaitScene(28);
    assertEquals(2, Emu.ints("stats")[0]);
    // Clearing stage 1 this way leaves slot 1 at 0, while in f a passed check writes 4 there.
    assertEquals(0, Emu.slot(1));
  }

  @Test
  public void f_aQuestCheckPassedGoesOnAndSaves() throws Exception {
    int[] stats = Emu.ints("stats");
    // Stage 3 with 6000 coins passes the check, which takes 5000 coins and shows wolfDialog.
    stats[0] = 3;
    stats[1] = 6000;
    toGiverOfStage();
    assertSame(Emu.get("wolfDialog"), Emu.get("currentText"));
    assertTrue(Emu.flag("questPassed"));
    assertEquals(1000, stats[1]);
    // Four -5 presses page the text within scene 33. The fifth returns to the map on stage 4 and
    // saves slots 0 to 2.
    for (int page = 0; page < 4; page++) {
      Emu.press(-5);
      assertEquals(33, Emu.num("scene"));
    }
    Emu.press(-5);
    Emu.awaitScene(28);
    assertEquals(4, stats[0]);
    assertEquals(1, Emu.slot(0));
    assertEquals(4, Emu.slot(1));
    assertEquals(1000, Emu.slot(2));
  }

  @Test
  public void g_aQuestCheckFailedReplaysTheStage() throws Exception {
    int[] stats = Emu.ints("stats");
    stats[0] = 3;
    stats[1] = 100;
    toGiverOfStage();
    String[] lines = (String[]) Emu.get("questFailLines");
    assertArrayEquals(Arrays.copyOf(lines, 3), (String[]) Emu.get("currentText"));
    assertEquals(100, stats[1]);
    int[][] map = (int[][]) Emu.get("stageTiles");
    // A marker cell shows whether the replay rebuilds the stage.
    map[0][200] = 99;
    Emu.press(-5);
    Emu.awaitScene(30);
    assertTrue(Emu.ints("columnCounts")[0] < 5);
    assertEquals(3, stats[0]);
    assertNotEquals(99, map[0][200]);
    // The rebuilt stage has cell 20 back at row 5, column 386, and the save made in f is
    // untouched.
    assertEquals(20, map[5][386]);
    assertEquals(4, Emu.slot(1));
  }

  @Test
  public void h_continueRestoresTheSavedStage() throws Exception {
    // Pauses the game, then three -2 presses reach pause item 3, the main menu.
    Emu.press(-7);
    for (int i = 0; i < 3; i++) {
      Emu.press(-2);
    }
    Emu.press(-5);
    Emu.awaitScene(20);
    // The saves are in the record store, as a restart reads them.
    Object saved = Emu.gameClass("SaveData").getConstructor(int.class, String.class).newInstance(12, "arelay");
    int[] want = new int[5];
    for (int i = 0; i < 5; i++) {
      want[i] = (Integer) saved.getClass().getMethod("getValue", int.class).invoke(saved, i);
    }
    assertArrayEquals(new int[] {1, 4, 1000, 0, 0}, want);
    int[] stats = Emu.ints("stats");
    // Scribbled stats show continue loading slots 1 to 4 into stats[0..3]: 4, 1000, 0, 0. stats[4]
    // ends at 0.
    stats[1] = 5;
    stats[3] = stats[4] = 9;
    Emu.press(-5);
    Emu.press(-2);
    Emu.press(-5);
    Emu.awaitScene(28);
    assertArrayEquals(new int[] {4, 1000, 0, 0, 0}, Arrays.copyOf(stats, 5));
  }

  @Test
  public void i_stage34AsksAndTheAnswerPicksTheQuest() throws Exception {
    int[] stats = Emu.ints("stats");
    stats[0] = 34;
    Emu.press(-5);
    Emu.awaitScene(32);
    String[][] texts = (String[][]) Emu.staticField("DialogBox", "texts");
    // The first text page offers two numbered answers, and -5 alone does not get past it.
    assertTrue(Arrays.toString(texts[0]), texts[0][1].startsWith("1.") && texts[0][2].startsWith("2."));
    for (int i = 0; i < 10; i++) {
      Emu.press(-5);
    }
    assertEquals(32, Emu.num("scene"));
    // Key 1 answers the question: stats[4] becomes 1 and slot 4 is written at once.
    Emu.press(49);
    assertEquals(1, stats[4]);
    assertEquals(1, Emu.slot(4));
    for (int i = 0; i < 5; i++) {
      assertEquals(32, Emu.num("scene"));
      Emu.press(-5);
    }
    Emu.awaitScene(33);
    assertDialog("quest12");
    Emu.press(35);
    // Stage 36's check reads the same answer.
    skipTo(370);
    Emu.awaitScene(28);
    stats[0] = 36;
    stats[2] = 0;
    toGiverOfStage();
    String[] lines = (String[]) Emu.get("questFailLines");
    // With the answer kept as 1, stage 36's failed check shows questFailLines[33..35].
    assertArrayEquals(Arrays.copyOfRange(lines, 33, 36), (String[]) Emu.get("currentText"));
  }

  /** From the map, starts the stage in stats[0] and plays its closing set to the quest giver. */
  private static void toGiverOfStage() throws Exception {
    Emu.press(-5);
    Emu.awaitScene(30);
    // Column 370 lies in the closing set, where the giver is met and scene 33 opens.
    skipTo(370);
    Emu.awaitScene(33);
  }

  /** Pauses, levels the middle of the map, moves the scroll on to column c and resumes. */
  private static void skipTo(int c) throws Exception {
    // Pauses first, so the map and scroll change between frames; the assertion below checks that
    // -5 resumed play.
    Emu.press(-7);
    flatten();
    Emu.ints("columnCounts")[0] = c;
    Emu.press(-5);
    assertEquals(0, Emu.num("gameState"));
  }

  private static void flatten() {
    int[][] map = (int[][]) Emu.get("stageTiles");
    // For columns 20 to 379, rows 0 to 5 get cell 7 and rows 6 and 7 get 0 and 1. The first and
    // last 20-column blocks stay as built.
    for (int c = 20; c < 380; c++) {
      for (int r = 0; r < 8; r++) {
        map[r][c] = r < 6 ? 7 : r - 6;
      }
    }
  }

  /** The id of the tile set laid at columns 20s to 20s + 19. */
  private static int setAt(int[][] map, int s) throws Exception {
    Object res = Emu.get("resources");
    // Ids 1 to 25 are frameSet fields of resources and ids 26 to 50 are frameSet fields of scene2.
    // The first set whose 8 by 20 cells all match block s wins; -1 means none matched.
    for (int id = 1; id <= 50; id++) {
      Object owner = id <= 25 ? res : Emu.get("scene2");
      int[][] set = (int[][]) Emu.field(owner, "frameSet" + id);
      boolean same = true;
      for (int r = 0; r < 8 && same; r++) {
        for (int c = 0; c < 20 && same; c++) {
          // A flier (204) may replace an empty top cell.
          int cell = map[r][s * 20 + c];
          // && binds before ||, so the flier exception holds only on row 0.
          same = set[r][c] == cell || r == 0 && set[r][c] == 7 && cell == 204;
        }
      }
      if (same) {
        return id;
      }
    }
    return -1;
  }

  private static void assertDialog(String script) throws Exception {
    // The path is relative, so this reads the script only when the working directory is the
    // project root.
    String text = new String(Files.readAllBytes(Paths.get("src/main/resources/image/ment/" + script + ".txt")),
        StandardCharsets.UTF_8);
    String[] lines = text.split("\r\n");
    assertTrue(Emu.staticField("DialogBox", "dialogActive").equals(true));
    // The first title is the file's first line without its first character; the first text line is
    // the file's second line.
    assertEquals(lines[0].substring(1), ((String[]) Emu.staticField("DialogBox", "titles"))[0]);
    assertEquals(lines[1], ((String[][]) Emu.staticField("DialogBox", "texts"))[0][0]);
  }

  private static int actor(int i, String field) {
    return ((Number) Emu.field(((Object[]) Emu.get("actors"))[i], field)).intValue();
  }
}
