/*
 * Plays stage 37 from a continued save with a chosen number of coins and enemies beaten. stage37
 * writes the save slots, reads the briefing in scene 32, makes the brothers invulnerable and sets
 * stats[2]. Each test then jumps the column ahead or lets the stage run to its closing check. With
 * both targets met, the check takes 40000 coins and leads to scene 40's ending and its menu; one
 * target short, it shows the briefing again and replays. The tests share one emulator in name
 * order.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage 37: its closing check, ending2.txt, and the ending of scene 40. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
  /**
   * These are compared with the first line of the open dialog to tell which dialog is showing.
   */
  static final String BRIEFING = "这里是小猪先生", PASSED = "恭喜!", GRANDMOTHER = "孩子们,又见面了";

  @BeforeClass
  public static void start() throws Exception {
    Emu.start("ending", true);
    Emu.setStatic("Billing", "purchased", true);
  }

  @Test
  public void a_bothTargetsLeadToTheEndingAndItsMenu() throws Exception {
    stage37(45000, 20);
    Emu.press(35);
    int coins = 0;
    while (Emu.num("scene") != 40) {
      // Keeps the highest count seen, since coins picked up on the way can raise it before the
      // check pays.
      coins = Math.max(coins, Emu.ints("stats")[1]);
      if (Emu.num("scene") == 32 && !Emu.flag("busy")) {
        if (PASSED.equals(dialog())) {
          int left = Emu.ints("stats")[1];
          // The check takes 40000, and up to 100 more may be picked up afterwards: with 45000
          // seen, 5000 to 5100 remain.
          assertTrue(left + " of " + coins, left >= coins - 40000 && left <= coins - 40000 + 100);
        } else {
          assertEquals(GRANDMOTHER, dialog());
        }
        Emu.press(35);
      }
      // Scene 33 is the failed check, so it must never show here.
      assertTrue(Emu.num("scene") != 33);
      Thread.sleep(2);
    }
    assertArrayEquals((Object[]) Emu.get("endingLines"), (Object[]) Emu.get("currentText"));
    assertEquals(41, ((Object[]) Emu.get("currentText")).length);
    Emu.await("the brothers to walk in", 20000,
        () -> (Integer) Emu.field(((Object[]) Emu.get("actors"))[0], "x") >= Emu.num("centerX") + 10);
    assertEquals("lines 0-2 in the box", 0, Emu.num("eventStep"));
    Emu.press(-5);
    // The scroll shows the brother who speaks: 2 the first, 6 the second, 8 the third.
    Set<Integer> shown = new HashSet<>();
    // Reads without sleeping, so no eventStep of the scroll is missed before gameState leaves 0.
    while (Emu.num("gameState") == 0) {
      shown.add(Emu.num("eventStep"));
    }
    assertTrue(shown.toString(), shown.contains(2) && shown.contains(6) && shown.contains(8));
    assertEquals(1, Emu.num("gameState"));
    if (Emu.num("cursor2") != 0) {
      Emu.press(-1);
    }
    Emu.press(-5);
    assertEquals("exit asks first", 2, Emu.num("gameState"));
    // Key 50 answers the exit question by returning to state 1.
    Emu.press(50);
    assertEquals(1, Emu.num("gameState"));
    // The next item leaves for the main menu.
    Emu.press(-2);
    Emu.press(-5);
    Emu.awaitScene(20);
    // Back in the main menu the next game starts unpaused: here the endless mode.
    Emu.press(-2);
    Emu.press(-5);
    Emu.awaitScene(55);
    Emu.await("the run to go on", 10000, () -> Emu.ints("stats")[5] >= 2);
    assertEquals(0, Emu.num("gameState"));
  }

  @Test
  public void b_oneTargetShortShowsTheBriefingAgainAndReplays() throws Exception {
    // This is one enemy short of test a's 20; after it, 30000 coins with 25 enemies falls short on
    // coins.
    stage37(45000, 19);
    closingCheckFails();
    Emu.ints("stats")[1] = 30000;
    Emu.ints("stats")[2] = 25;
    closingCheckFails();
  }

  @Test
  public void c_grandmotherTalksOnceThenHeals() throws Exception {
    stage37(0, 0);
    int[][] map = (int[][]) Emu.get("layerMap");
    // Puts tile 255 at columns 16 and 30. The first stops the stage for the grandmother's words,
    // and the second is expected to heal the brothers at 40 health without a dialog.
    map[5][16] = 255;
    map[5][30] = 255;
    Emu.press(35);
    Emu.await("the grandmother", 20000, () -> Emu.num("scene") == 32 && !Emu.flag("busy"));
    assertEquals(GRANDMOTHER, dialog());
    Emu.press(35);
    assertEquals(30, Emu.num("scene"));
    Object[] actors = (Object[]) Emu.get("actors");
    for (Object a : actors) {
      Emu.gameClass("Actor").getField("health").set(a, 40);
    }
    Emu.await("the second grandmother", 20000, () -> Emu.ints("columnCounts")[0] >= 27);
    assertEquals(30, Emu.num("scene"));
    for (Object a : actors) {
      assertEquals(100, Emu.field(a, "health"));
    }
  }

  /** Continues at stage 37 with the coins saved, reads its briefing and sets the enemies beaten. */
  private static void stage37(int coins, int beaten) throws Exception {
    if (Emu.num("scene") < 20) {
      Emu.toMenu();
    } else if (Emu.num("scene") != 20) {
      for (int key : new int[] {-7, -2, -2, -2, -5}) {
        Emu.press(key);
      }
      Emu.awaitScene(20);
    }
    Object data = Emu.get("data");
    data.getClass().getMethod("setValue", int.class, int.class).invoke(data, 0, 1);
    data.getClass().getMethod("setValue", int.class, int.class).invoke(data, 1, 37);
    data.getClass().getMethod("setValue", int.class, int.class).invoke(data, 2, coins);
    Emu.press(-5);
    Emu.press(-2);
    Emu.press(-5);
    Emu.awaitScene(28);
    Emu.press(-5);
    Emu.awaitScene(32);
    assertEquals(BRIEFING, dialog());
    for (Object a : (Object[]) Emu.get("actors")) {
      Emu.gameClass("Actor").getField("invulnerable").set(a, true);
    }
    Emu.ints("stats")[2] = beaten;
  }

  /** Runs to the closing check, which shows ending.txt again in scene 33, then replays from the start. */
  private static void closingCheckFails() throws Exception {
    if (Emu.num("scene") == 32) {
      // Column 360 puts the stage near its closing check; in scene 32 the briefing must be closed
      // first.
      Emu.ints("columnCounts")[0] = 360;
      Emu.press(35);
    } else {
      Emu.ints("columnCounts")[0] = 360;
    }
    int coins = Emu.ints("stats")[1];
    while (Emu.num("scene") != 33 || Emu.flag("busy")) {
      if (Emu.num("scene") == 32 && !Emu.flag("busy")) {
        Emu.press(35);
      }
      Thread.sleep(2);
    }
    assertEquals(BRIEFING, dialog());
    // A failed check takes no coins.
    assertTrue("nothing paid", Emu.ints("stats")[1] >= coins);
    Emu.press(35);
    Emu.awaitScene(30);
    // A column under 5 means the stage replays from its start.
    assertTrue(Emu.ints("columnCounts")[0] < 5);
  }

  private static String dialog() throws Exception {
    return ((String[][]) Emu.staticField("DialogBox", "texts"))[0][0];
  }
}
