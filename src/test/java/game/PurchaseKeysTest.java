package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Keys 4, 5 and 6 in play: each asks Billing and opens the pause menu; a paid one restores. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseKeysTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("purchase", true);
    Emu.toMenu();
  }

  @Test
  public void a_paidKeysRestoreHealthPlacesAndSkipToTheStageEnd() throws Exception {
    Emu.newGameToMap();
    Emu.ints("stats")[0] = 6;
    Emu.press(-5);
    Emu.awaitScene(30);
    for (int i = 0; i < 3; i++) {
      Emu.put(Emu.actor(i), "invulnerable", true);
    }

    Emu.put(Emu.actor(0), "health", 40);
    Emu.put(Emu.actor(2), "health", 20);
    Emu.press(52);
    assertEquals(1, Emu.num("gameState"));
    for (int i = 0; i < 3; i++) {
      assertEquals(100, Emu.num(Emu.actor(i), "health"));
    }
    Emu.press(-5);
    assertEquals(0, Emu.num("gameState"));

    Emu.put(Emu.actor(0), "level", 1);
    Emu.put(Emu.actor(2), "level", 3);
    Emu.put(Emu.actor(2), "x", 45);
    Emu.press(53);
    assertEquals(1, Emu.num("gameState"));
    for (int i = 0; i < 3; i++) {
      assertEquals(3 - i, Emu.num(Emu.actor(i), "level"));
      assertEquals(45 - 20 * i, Emu.num(Emu.actor(i), "x"));
    }
    Emu.press(-5);

    Emu.press(54);
    assertEquals(1, Emu.num("gameState"));
    assertEquals(400, Emu.ints("columnCounts")[0]);
    Emu.press(-5);
    // Past stage 6's quest giver: walking off sets stats[3], and the boss arena starts at column 0.
    Emu.awaitScene(28);
    assertEquals(1, Emu.ints("stats")[3]);
    Emu.press(-5);
    Emu.awaitScene(32);
    assertEquals(0, Emu.ints("columnCounts")[0]);
  }

  @Test
  public void b_unpaidKeysInEndlessModeOnlyOpenThePauseMenu() throws Exception {
    Emu.press(35); // from the boss dialog into the fight, where the soft key pauses
    Emu.press(-7);
    Emu.press(-1);
    Emu.press(-5); // pause menu: main menu
    Emu.awaitScene(20);
    Emu.press(-2);
    Emu.press(-5); // endless mode, behind the purchase gate
    Emu.awaitScene(55);
    Emu.setStatic("Billing", "purchased", false);
    for (int i = 0; i < 3; i++) {
      Emu.put(Emu.actor(i), "invulnerable", true);
    }
    Emu.put(Emu.actor(1), "health", 30);
    Emu.press(52);
    assertEquals(1, Emu.num("gameState"));
    assertEquals(0, Emu.num("cursor2"));
    Emu.frames(3);
    assertEquals(30, Emu.num(Emu.actor(1), "health"));
    Emu.press(-5);
    Emu.press(54);
    assertEquals(1, Emu.num("gameState"));
    assertEquals(2, Emu.num("purchaseItem"));
    assertTrue(Emu.ints("columnCounts")[0] < 400);
  }
}
