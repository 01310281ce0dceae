/*
 * Checks the rules of stage play by writing cells into stageTiles ahead of the brothers and
 * letting the game's own frames meet them. The class starts one paid story game, walks the
 * prologue, enters stage 3 and records where each brother rests. Before every test, level pauses
 * the game, levels the map from column C, puts the scroll back to C and resets the brothers. Each
 * test then resumes with -5 and waits on the game's fields. Tests run in name order, so z, which
 * ends the stage, runs last.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules a stage's play rests on: cells written ahead of the brothers on a levelled stage 3,
 * met by the game's own frames (handleTileCollision). Brother 0 leads; 1 and 2 are invulnerable.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryRulesTest {
  /**
   * First column of the levelled stretch, and where the scroll is put back before each test.
   */
  private static final int C = 30;
  /**
   * The x, y, row and level of each brother as play began, restored before every test.
   */
  private static int[][] rest;

  @BeforeClass
  public static void start() throws Exception {
    Emu.start("storyrules", true);
    Emu.setStatic("Billing", "purchased", true);
    Emu.toMenu();
    Emu.press(-5);
    Emu.press(-5);
    Emu.press(53);
    Emu.awaitScene(27);
    Emu.await("the walk", 20000, () -> num(0, "x") >= Emu.num("centerX") + 10);
    Emu.press(35);
    Emu.awaitScene(28);
    // Set while the stage map is showing, so the -5 that follows enters stage 3.
    Emu.ints("stats")[0] = 3;
    Emu.press(-5);
    Emu.awaitScene(30);
    // Slower frames, so a key lands on the frame it is meant for.
    Emu.set("delayTicks", 40);
    rest = new int[3][];
    for (int i = 0; i < 3; i++) {
      rest[i] = new int[] {num(i, "x"), num(i, "y"), num(i, "row"), num(i, "level")};
      set(i, "invulnerable", i > 0);
    }
  }

  /** Pauses, levels the stage from column C on and puts the brothers back at rest, full health. */
  @Before
  public void level() throws Exception {
    Emu.press(-7);
    int[][] map = (int[][]) Emu.get("stageTiles");
    for (int c = C; c < 380; c++) {
      for (int r = 0; r < 8; r++) {
        // For columns C to 379, rows 0 to 5 get cell 7 and rows 6 and 7 get 0 and 1.
        map[r][c] = r < 6 ? 7 : r - 6;
      }
    }
    Emu.ints("columnCounts")[0] = C;
    for (int i = 0; i < 3; i++) {
      String[] f = {"x", "y", "row", "level"};
      for (int k = 0; k < 4; k++) {
        set(i, f[k], rest[i][k]);
      }
      // Clearing these as well as the place keeps one test's leftovers, such as brother 0 in state
      // 4 after a hit, out of the next test.
      for (String z : new String[] {"state", "phase", "timer", "pendingLevel"}) {
        set(i, z, 0);
      }
      set(i, "health", 100);
    }
  }

  @Test
  public void coinsPickupsBlackoutAndHealAll() throws Exception {
    int[] stats = Emu.ints("stats");
    int coins = stats[1];
    set(0, "health", 20);
    set(1, "health", 40);
    // Five cells on row 5, from column 36 to 45, lie in brother 0's path. Together they pay 130
    // coins and 30 health and set off the blackout.
    put(5, 36, 29);
    put(5, 37, 27);
    put(5, 39, 19);
    put(5, 42, 15);
    put(5, 45, 5);
    Emu.press(-5);
    Emu.await("the blackout", 20000, () -> Emu.flag("blackout"));
    // Each coin and pickup pays once, to the brother who meets it first.
    assertEquals(coins + 130, stats[1]);
    assertEquals(50, num(0, "health"));
    assertEquals(40, num(1, "health"));
    assertTrue(Emu.num("blackoutTimer") > 25);
    Emu.await("the blackout to end", 20000, () -> !Emu.flag("blackout"));
    Emu.await("heal-all", 20000, () -> num(1, "health") == 100);
    assertEquals(100, num(0, "health"));
    assertEquals(coins + 130, stats[1]);
  }

  @Test
  public void obstacleThenWaterMovesTheOthersUpThenReorder() throws Exception {
    // Three cells: one on row 5 at column 36, one on ground row 6 at column 42 and one on row 5 at
    // column 52. Brother 0 reaches state 3, then state 4, and loses 25 health.
    put(5, 36, 4);
    put(6, 42, 2);
    put(5, 52, 6);
    Emu.press(-5);
    Emu.await("the obstacle", 20000, () -> num(0, "state") == 3);
    Emu.await("the water", 20000, () -> num(0, "state") == 4);
    assertEquals(75, num(0, "health"));
    assertEquals(100, num(1, "health"));
    // While the fallen leader drops to level 1 at x 5, the others step up to levels 3 and 2.
    Emu.await("the others to move up", 5000, () -> num(1, "level") == 3 && num(2, "level") == 2);
    Emu.await("the fallen one back at the rear", 5000, () -> num(0, "level") == 1);
    assertEquals(5, num(0, "x"));
    Emu.await("the reorder", 20000, () -> num(0, "level") == 3);
    Emu.frames(5);
    // Each brother's x follows his level: x = 45 - 20 * (3 - level), so levels 3, 2 and 1 stand at
    // 45, 25 and 5.
    assertArrayEquals(new int[] {3, 2, 1, 45, 25, 5},
        new int[] {num(0, "level"), num(1, "level"), num(2, "level"), num(0, "x"), num(1, "x"), num(2, "x")});
  }

  @Test
  public void anEnemyIsStompedFromAboveAndHurtsFromTheSide() throws Exception {
    int[] stats = Emu.ints("stats");
    Emu.press(-5);
    int beaten = stats[2];
    int coins = stats[1];
    // Key 3 on a frame at scroll 0 lands the front brother on column c + 4 seven frames later.
    do {
      Emu.frames(1);
    } while (Emu.num("scrollOffset") != 0);
    int c = Emu.ints("columnCounts")[0];
    // Row 5, four columns ahead, is where key 3's jump comes down.
    put(5, c + 4, 21);
    Emu.press(51);
    Emu.await("the stomp", 5000, () -> stats[2] > beaten);
    assertEquals(coins + 30, stats[1]);
    assertEquals(100, num(0, "health"));
    Emu.await("the landing", 5000, () -> num(0, "state") == 0 && num(0, "row") == 5);
    // A second enemy six columns ahead, met with no jump, hits brother 0 from the side. He loses
    // 15 health and drops to level 0, and stats[2] does not count it.
    put(5, Emu.ints("columnCounts")[0] + 6, 21);
    Emu.await("the side hit", 20000, () -> num(0, "state") == 4);
    assertEquals(85, num(0, "health"));
    assertEquals(0, num(0, "level"));
    assertEquals(beaten + 1, stats[2]);
  }

  @Test
  public void z_theEndOfStage3WithoutItsCheckSavesStage4() throws Exception {
    int[][] map = (int[][]) Emu.get("stageTiles");
    // Empties row 5 at column 386, past the levelled stretch, where StoryTest finds cell 20 on a
    // freshly built stage 3.
    map[5][386] = 7;
    Emu.ints("columnCounts")[0] = 370;
    Emu.press(-5);
    Emu.await("the end of the map", 20000, () -> Emu.flag("stageCleared"));
    Emu.awaitScene(28);
    int[] stats = Emu.ints("stats");
    assertEquals(4, stats[0]);
    Object data = Emu.get("data");
    int[] slots = new int[4];
    for (int i = 0; i < 4; i++) {
      slots[i] = (Integer) data.getClass().getMethod("getValue", int.class).invoke(data, i);
    }
    // The record store's first four slots read 1, the next stage (4), the coin count and 0.
    assertArrayEquals(new int[] {1, 4, stats[1], 0}, slots);
  }

  private static void put(int row, int column, int cell) {
    ((int[][]) Emu.get("stageTiles"))[row][column] = cell;
  }


  /**
   * Reads brother i's field as an int, whatever its boxed numeric type.
   */
  private static int num(int i, String field) {
    return ((Number) Emu.field(Emu.actor(i), field)).intValue();
  }

  private static void set(int i, String field, Object value) {
    Emu.put(Emu.actor(i), field, value);
  }
}
