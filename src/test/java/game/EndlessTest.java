/*
 * Endless mode starts from main menu item 1 and runs scene 55 on a random map until gameState 9
 * shows a brother is down. Distance is counted in stats[5] and coins in stats[1]. Pressing on
 * writes them to slots 6 and 5 only when they beat the stored bests, and retry resets both counts
 * and the health.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Endless mode: main menu item 1, scene 55 on a random map until a brother falls to 0 health. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndlessTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("endless", true);
    Emu.setStatic("Billing", "purchased", true);
    Emu.toMenu();
  }

  @Test
  public void a_runShowsDistanceAndCoinsKeepsTheBestAndRetries() throws Exception {
    Emu.press(-2);
    Emu.press(-5);
    Emu.awaitScene(55);
    assertSame(Emu.get("stageTiles"), Emu.get("layerMap"));
    // The random stage's scenery is drawn: its sky, not the blank buffer.
    assertNotEquals(0xFFFFFF, Emu.backPixel());
    int[] stats = Emu.ints("stats");
    assertEquals(0, stats[5]);
    Emu.await("a few columns", 10000, () -> Emu.ints("stats")[5] >= 3);
    // One meter per column, allowing a gap of one because the two reads race the game.
    assertEquals("a column a meter", Emu.ints("columnCounts")[0], stats[5], 1);
    int distance = runToTheEnd();
    int coins = stats[1];
    Emu.press(-5);
    assertEquals(10, Emu.num("gameState"));
    // Fresh saves hold 0, so the first run is stored as the best.
    assertEquals(distance, Emu.slot(6));
    assertEquals(coins, Emu.slot(5));
    assertEquals(0, Emu.num("cursor2"));
    Emu.press(-5);
    Emu.awaitScene(55);
    assertEquals(0, Emu.num("gameState"));
    assertEquals(0, stats[5]);
    assertEquals(0, stats[1]);
    for (Object a : (Object[]) Emu.get("actors")) {
      assertEquals(100, Emu.field(a, "health"));
    }
  }

  @Test
  public void b_aBestNotBeatenStaysAndTheMenuReturns() throws Exception {
    // These bests are set above what the run is expected to reach.
    setSlot(6, 100000);
    setSlot(5, 777);
    runToTheEnd();
    Emu.press(-5);
    assertEquals(100000, Emu.slot(6));
    assertEquals(777, Emu.slot(5));
    // Two presses down reach the game-over menu's main-menu item.
    Emu.press(-2);
    Emu.press(-2);
    Emu.press(-5);
    Emu.awaitScene(20);
    assertEquals(0, Emu.num("gameState"));
    // Unpaid, item 1 stays closed.
    Emu.setStatic("Billing", "purchased", false);
    Emu.press(-2);
    assertEquals(1, Emu.num("cursor2"));
    Emu.press(-5);
    Emu.frames(5);
    assertEquals(20, Emu.num("scene"));
    assertTrue(!Emu.flag("busy"));
  }

  /** Lets the run go on until a brother is down, and returns the distance shown. */
  private static int runToTheEnd() throws Exception {
    Emu.await("a brother down", 60000, () -> Emu.num("gameState") != 0);
    assertEquals(9, Emu.num("gameState"));
    // Lets the game settle the down brother's health before it is read.
    Emu.frames(2);
    boolean down = false;
    for (Object a : (Object[]) Emu.get("actors")) {
      down |= (Integer) Emu.field(a, "health") == 0;
    }
    assertTrue(down);
    int distance = Emu.ints("stats")[5];
    assertTrue(distance > 0);
    int col = Emu.ints("columnCounts")[0];
    Emu.frames(5);
    // Five frames without a new column show that the map has stopped.
    assertEquals("stopped", col, Emu.ints("columnCounts")[0]);
    return distance;
  }


  private static void setSlot(int slot, int value) throws Exception {
    Object data = Emu.get("data");
    data.getClass().getMethod("setValue", int.class, int.class).invoke(data, slot, value);
  }
}
