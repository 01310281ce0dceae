/*
 * Drives the game-over path by setting a brother's health to 0 through reflection. gameState 10 is
 * the game-over menu and 11 its exit question. purchaseItem 3 shows that the revive was asked for,
 * and Billing.purchased decides whether it is granted. The tests share one run in name order: a
 * leaves a stage replaying, b goes to the main menu, c starts a boss fight from a save, d revives
 * in that fight and e exits the game.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** A brother at 0 health: the revive offer, the game-over menu and its three items. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("gameover", true);
    Emu.toMenu();
  }

  @Test
  public void a_deathInAStageOffersReviveAndRetryReplaysItFromTheCheckpoints() throws Exception {
    newGameToMap();
    int[] stats = Emu.ints("stats");
    // The values at the stage's start are the checkpoint; retry must drop the larger ones set
    // during the stage.
    stats[0] = 3;
    stats[1] = 77;
    stats[2] = 4;
    Emu.press(-5);
    Emu.awaitScene(30);
    stats[1] = 999;
    stats[2] = 9;
    Emu.put(Emu.actor(1), "health", 0);
    Emu.await("the game-over menu", 10000, () -> Emu.num("gameState") == 10);
    assertEquals(3, Emu.num("purchaseItem")); // the revive was asked for
    assertNotNull(Emu.get("gameOverImage"));
    Emu.frames(5);
    assertEquals(10, Emu.num("gameState")); // unpaid: nothing revived
    assertEquals(0, Emu.num(Emu.actor(1), "health"));
    assertEquals(0, Emu.num("cursor2"));

    Emu.press(-5);
    // Busy with state 0 means the retry loader is at work, and the checks run before scene 30
    // returns.
    Emu.await("the retry loader", 10000, () -> Emu.flag("busy") && Emu.num("gameState") == 0);
    assertEquals(77, stats[1]);
    assertEquals(4, stats[2]);
    assertEquals(0, Emu.ints("columnCounts")[0]);
    for (int i = 0; i < 3; i++) {
      assertEquals(100, Emu.num(Emu.actor(i), "health"));
    }
    Emu.awaitScene(30);
  }

  @Test
  public void b_mainMenuItemLeavesForTheMenu() throws Exception {
    Emu.put(Emu.actor(0), "health", 0);
    Emu.await("the game-over menu", 10000, () -> Emu.num("gameState") == 10);
    // Two presses down put the cursor on item 2, the main menu.
    Emu.press(-2);
    Emu.press(-2);
    assertEquals(2, Emu.num("cursor2"));
    Emu.press(-5);
    Emu.awaitScene(20);
    assertEquals(0, Emu.num("gameState"));
    assertEquals(0, Emu.num("cursor"));
  }

  @Test
  public void c_deathInABossFightContinuedFromASaveRetriesItWithFullHealth() throws Exception {
    // The save loader 14 leaves after stage 6's quest check.
    Object data = Emu.get("data");
    // Slot 1 holds stage 6, and slot 3 is set to 1, the quest-check state BossFightTest also reads
    // from slot 3.
    for (int[] s : new int[][] {{0, 1}, {1, 6}, {3, 1}}) {
      data.getClass().getMethod("setValue", int.class, int.class).invoke(data, s[0], s[1]);
    }
    Emu.setStatic("Billing", "purchased", true);
    Emu.press(-5);
    Emu.press(-2);
    Emu.press(-5); // continue
    Emu.awaitScene(28);
    // Paid only for the menu's continue, then unpaid, so the revive is not granted.
    Emu.setStatic("Billing", "purchased", false);
    Emu.press(-5);
    Emu.awaitScene(32);
    Emu.press(35);
    Emu.awaitScene(50);
    Object boss = Emu.get("boss");
    for (int i = 0; i < 3; i++) {
      // A boss shot takes 15, as BossFightTest measures.
      Emu.put(Emu.actor(i), "health", 15); // one hit from the boss kills
    }
    Emu.await("the game-over menu", 30000, () -> Emu.num("gameState") == 10);
    assertEquals(3, Emu.num("purchaseItem"));
    assertEquals(0, Emu.num("cursor2")); // on retry, not on the continue item's 1
    assertTrue(Emu.num(boss, "health") < 600);

    Emu.press(-5);
    Emu.await("the retry loader", 10000, () -> Emu.flag("busy") && Emu.num("gameState") == 0);
    // Retry also restores the boss to 600.
    assertEquals(600, Emu.num(boss, "health"));
    for (int i = 0; i < 3; i++) {
      assertEquals(100, Emu.num(Emu.actor(i), "health"));
    }
    Emu.awaitScene(50);
  }

  @Test
  public void d_paidReviveFromTheBillingCallbackRestoresTheBrothers() throws Exception {
    Emu.put(Emu.actor(2), "health", 0);
    Emu.await("the game-over menu", 10000, () -> Emu.num("gameState") == 10);
    // Act as the billing SDK after a paid purchase.
    Emu.setStatic("Billing", "purchased", true);
    // With purchased true, stepGame revives the brothers and resumes the fight.
    Emu.gameClass("GameCanvas").getMethod("stepGame").invoke(null);
    Emu.setStatic("Billing", "purchased", false);
    assertEquals(0, Emu.num("gameState"));
    for (int i = 0; i < 3; i++) {
      assertEquals(100, Emu.num(Emu.actor(i), "health"));
      assertEquals(3 - i, Emu.num(Emu.actor(i), "level"));
      // Brother i gets level 3 - i at x 45 - 20i, which puts the three at 45, 25 and 5.
      assertEquals(45 - 20 * i, Emu.num(Emu.actor(i), "x"));
    }
    int hp = Emu.num(Emu.get("boss"), "health");
    Emu.frames(3);
    // Falling boss health shows the fight is running again.
    assertTrue(Emu.num(Emu.get("boss"), "health") < hp); // the fight goes on
  }

  @Test
  public void e_exitAsksFirstTwoGoesBackOneLeaves() throws Exception {
    Emu.put(Emu.actor(0), "health", 0);
    Emu.await("the game-over menu", 10000, () -> Emu.num("gameState") == 10);
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(11, Emu.num("gameState"));
    Emu.frames(3);
    assertSame(Emu.midlet, MIDletBridge.getCurrentMIDlet()); // still asking
    // Key 50 returns to the menu, and selecting exit again asks once more.
    Emu.press(50);
    assertEquals(10, Emu.num("gameState"));
    Emu.press(-5);
    assertEquals(11, Emu.num("gameState"));
    // Key 1 exits inside paint, after which the game paints no more frames for Emu.press to wait for.
    Emu.send(49);
    Emu.await("the exit", 10000, () -> MIDletBridge.getCurrentMIDlet() != Emu.midlet);
  }

  /**
   * The flag is unpaid after the menus, so a death offers the revive but does not grant it.
   */
  private static void newGameToMap() throws Exception {
    Emu.newGameToMap();
    Emu.setStatic("Billing", "purchased", false);
  }
}
