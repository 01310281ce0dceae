/*
 * Drives a stage's box mini-game from a continued save. boxOfStage waits for the box scene 36 and
 * checks that the stage's column is parked in columnCounts[1] while scene 35 starts at column 0.
 * It then pages past two messages. play steers the brothers by key presses until the result page,
 * and assertResumedAt checks that the stage map comes back near the parked column. The tests share
 * one emulator in name order, so each boxOfStage starts from the scene the last test left.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The box mini-game of stages 3k+2: a box stops the stage, scene 35 plays a 240-column map, the stage resumes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoxTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("box", true);
    Emu.setStatic("Billing", "purchased", true);
  }

  @Test
  public void goldBoxPlaysToTheResultAndResumesTheStage() throws Exception {
    boxOfStage(2, 0);
    // Read after boxOfStage, this is the stage column the box stopped at.
    int parked = Emu.ints("columnCounts")[1];
    int[][] map = (int[][]) Emu.get("layerMap");
    // The same array, so the mini-game reads its tiles from boxTiles directly.
    assertSame(Emu.get("boxTiles"), map);
    assertEquals("the gold map holds coins, no enemies", 0, count(map, 21));
    assertTrue(count(map, 26) + count(map, 29) > 0);
    int coinsBefore = Emu.ints("stats")[1];
    play(false);
    // boxOfStage left choice at 2 for the gold box, and its result page raises it to 4.
    assertEquals("result page: coins", 4, Emu.num("choice"));
    int coins = Emu.num("coins");
    assertTrue(coins > 0);
    assertEquals(coinsBefore + coins, Emu.ints("stats")[1]);
    Emu.press(-5);
    Emu.awaitScene(30);
    assertResumedAt(parked);
  }

  @Test
  public void fallingInWaterEndsTheGameAtOnce() throws Exception {
    boxOfStage(2, 0);
    int parked = Emu.ints("columnCounts")[1];
    int[][] map = (int[][]) Emu.get("layerMap");
    // No jumps: the first pair of water tiles 31, 32 takes a brother.
    Emu.await("a fall", 30000, () -> Emu.num("transition") == 2 || Emu.num("choice") > 3);
    assertEquals("no result page", 2, Emu.num("choice"));
    assertEquals(3, Emu.num("nextState"));
    int col = Emu.ints("columnCounts")[0];
    // col is the front brother's column, and water 31 must lie one to three columns ahead of it.
    assertTrue("water under the front", map[6][col + 1] == 31 || map[6][col + 2] == 31 || map[6][col + 3] == 31);
    Emu.awaitScene(30);
    assertResumedAt(parked);
  }

  @Test
  public void invincibleBoxCountsStompedEnemies() throws Exception {
    // Stage 5's box is the invincible kind, choice 1, so its pages end at choice 3 and its result
    // page at 5.
    boxOfStage(5, 1);
    int[][] map = (int[][]) Emu.get("layerMap");
    assertTrue("the invincible map holds enemies", count(map, 21) > 0);
    int beaten = Emu.ints("stats")[2];
    play(true);
    assertEquals("result page: enemies", 5, Emu.num("choice"));
    int stomped = Emu.num("bonusCount");
    assertTrue(stomped > 0);
    assertEquals(beaten + stomped, Emu.ints("stats")[2]);
    Emu.press(-5);
    Emu.awaitScene(30);
  }

  /** Continues at the stage, runs into its box and reads the mini-game's two message pages. */
  private static void boxOfStage(int stage, int choice) throws Exception {
    // Below scene 20 the game is still at the title; otherwise the key sequence leaves the running
    // stage for the main menu.
    if (Emu.num("scene") < 20) {
      Emu.toMenu();
    } else {
      Emu.awaitScene(30);
      for (int key : new int[] {-7, -2, -2, -2, -5}) {
        Emu.press(key);
      }
      Emu.awaitScene(20);
    }
    Object data = Emu.get("data");
    // Slot 1 holds the stage that continue starts, as in the other tests' saves.
    data.getClass().getMethod("setValue", int.class, int.class).invoke(data, 0, 1);
    data.getClass().getMethod("setValue", int.class, int.class).invoke(data, 1, stage);
    Emu.press(-5);
    Emu.press(-2);
    Emu.press(-5);
    Emu.awaitScene(28);
    Emu.press(-5);
    Emu.awaitScene(30);
    assertEquals(stage, Emu.ints("stats")[0]);
    // This keeps every brother alive on the way to the box.
    for (Object a : (Object[]) Emu.get("actors")) {
      Emu.gameClass("Actor").getField("invulnerable").set(a, true);
    }
    Emu.await("the box", 30000, () -> Emu.num("scene") == 36);
    int stopped = Emu.ints("columnCounts")[0];
    assertEquals(choice, Emu.num("choice"));
    // Kept before scene 35 swaps layerMap, so it still points at the stage's tiles.
    int[][] stageMap = (int[][]) Emu.get("layerMap");
    Emu.await("the box to open", 5000, () -> Emu.num("transition") == 2);
    assertEquals(181, stageMap[5][30]);
    Emu.awaitScene(35);
    assertEquals("parked", stopped, Emu.ints("columnCounts")[1]);
    assertEquals(stage, Emu.ints("stats")[0]);
    assertEquals(0, Emu.ints("columnCounts")[0]);
    assertEquals(0, Emu.num("cursor2"));
    Emu.press(-5);
    assertEquals(1, Emu.num("cursor2"));
    Emu.press(-5);
    // The two pages raise choice by 2: gold goes from 0 to 2 and invincible from 1 to 3, both
    // below play's stop at 4.
    assertEquals(choice + 2, Emu.num("choice"));
  }

  /** Plays as a player would: jumps each brother over water pairs, and onto enemies when stomp. */
  private static void play(boolean stomp) throws Exception {
    while (Emu.num("scene") == 35 && Emu.num("choice") < 4) {
      Emu.frames(1);
      int[][] map = (int[][]) Emu.get("layerMap");
      // This is the pixel of the screen's left edge in the map, 20 pixels a column less the
      // scroll: column 10 with scrollOffset 5 gives 195.
      int pos0 = Emu.ints("columnCounts")[0] * 20 - Emu.num("scrollOffset");
      Object[] actors = (Object[]) Emu.get("actors");
      for (int i = 0; i < 3; i++) {
        if ((Integer) Emu.field(actors[i], "state") != 0) {
          continue;
        }
        int pos = pos0 + (Integer) Emu.field(actors[i], "x");
        boolean jump = false;
        // Scans the brother's own column and the next three, capped at the map's 240 columns.
        for (int w = pos / 20; w < Math.min(pos / 20 + 4, 240); w++) {
          int d = w * 20 - pos;
          // d is how far ahead a column starts. A brother jumps for water on row 6 at 10 to 25
          // pixels, or for an enemy 21 on row 5 at 30 to 45 pixels when stomping. At pos 205,
          // column 11 has d 15.
          jump |= map[6][w] == 31 && d >= 10 && d <= 25 || stomp && map[5][w] == 21 && d >= 30 && d <= 45;
        }
        if (jump && Emu.flag("awaitingInput")) {
          // Brother i's key is 51 - i: 51 for brother 0, 49 for brother 2.
          MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(51 - i);
          MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(51 - i);
          // Only one jump is sent per frame, so key presses never overlap.
          break;
        }
      }
    }
    assertEquals(35, Emu.num("scene"));
    // A full run ends at column 226.
    assertEquals(226, Emu.ints("columnCounts")[0]);
  }

  private static void assertResumedAt(int parked) {
    assertSame(Emu.get("stageTiles"), Emu.get("layerMap"));
    int col = Emu.ints("columnCounts")[0];
    // The stage may move up to four columns between the resume and this read.
    assertTrue("resumed at column " + col + ", parked " + parked, col >= parked && col < parked + 5);
  }

  private static int count(int[][] map, int tile) {
    int n = 0;
    for (int[] row : map) {
      for (int t : row) {
        n += t == tile ? 1 : 0;
      }
    }
    return n;
  }
}
