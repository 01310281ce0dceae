/*
 * Plays one paid game in name order. Test a goes from the menu through the prologue into play
 * (scene 30). Tests b to e try the pause menu (gameState 1) inside that play, f leaves it for the
 * main menu, and g starts endless mode. Billing.purchased is set before the menu is reached, so
 * the purchase gate opens for both modes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The purchase gate when paid, and the pause menu in play (scene 30). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("pause", true);
    Emu.setStatic("Billing", "purchased", true);
    Emu.toMenu();
  }

  /**
   * Steps cursor2 down with key 8 (56), at most eight presses, and chooses with -5.
   */
  static void pauseMenuItem(int item) throws Exception {
    for (int i = 0; i < 8 && Emu.num("cursor2") != item; i++) {
      Emu.press(56);
    }
    Emu.press(-5);
  }

  @Test
  public void a_paidStoryOpensNewOrContinueThenPlay() throws Exception {
    MenuTest.select(0);
    assertEquals(1, Emu.num("cursor"));
    // On the story submenu, -5 moves to cursor 2, and key 5 (53) there starts the prologue, scene
    // 27.
    Emu.press(-5);
    Emu.press(53);
    Emu.awaitScene(27);
    // The prologue takes keys once the brothers have walked in.
    Object first = ((Object[]) Emu.get("actors"))[0];
    Emu.await("the walk-in", 10000, () -> (Integer) Emu.field(first, "x") >= Emu.num("centerX") + 10);
    Emu.press(35);
    Emu.awaitScene(28);
    Emu.press(-5);
    Emu.awaitScene(32);
    // # takes the stage's opening dialog straight into play, with no wait needed.
    Emu.press(35);
    assertEquals(30, Emu.num("scene"));
    // Invulnerable brothers keep play going through the later tests, which resume the game between
    // pauses.
    for (Object actor : (Object[]) Emu.get("actors")) {
      actor.getClass().getField("invulnerable").set(actor, true);
    }
    // Past the quest giver, so no briefing opens while the menu is tried.
    Emu.ints("columnCounts")[0] = 20;
  }

  @Test
  public void b_rightSoftKeyPausesAndContinueResumes() throws Exception {
    Emu.press(-7);
    assertEquals(1, Emu.num("gameState"));
    // -1 wraps from item 0 to 3, so the pause menu has four items; item 0 resumes play.
    Emu.press(-1);
    assertEquals(3, Emu.num("cursor2"));
    Emu.press(-2);
    assertEquals(0, Emu.num("cursor2"));
    Emu.press(-5);
    assertEquals(0, Emu.num("gameState"));
  }

  @Test
  public void c_helpOpensAndRightSoftKeyGoesBack() throws Exception {
    Emu.press(-7);
    pauseMenuItem(1);
    assertEquals(2, Emu.num("gameState"));
    assertTrue(((String[]) Emu.staticField("TextList", "lines")).length > 0);
    // -7 inside help goes back to the pause menu, not to play.
    Emu.press(-7);
    assertEquals(1, Emu.num("gameState"));
  }

  @Test
  public void d_settingsAreSavedLikeTheMainSettings() throws Exception {
    pauseMenuItem(2);
    assertEquals(6, Emu.num("gameState"));
    Emu.press(-2);
    Emu.press(-3);
    assertEquals(2, Emu.num("speedOption"));
    // Leaving settings applies and saves speed 2 just as the main menu's settings do: delayTicks
    // becomes 50 and slot 8 holds 2.
    Emu.press(-7);
    assertEquals(1, Emu.num("gameState"));
    assertEquals(50, Emu.num("delayTicks"));
    assertEquals(2, Emu.slot(8));
    pauseMenuItem(0);
    assertEquals(0, Emu.num("gameState"));
  }

  @Test
  public void e_hidingTheCanvasPauses() throws Exception {
    Display display = Display.getDisplay(Emu.midlet);
    display.setCurrent(new Form("call"));
    Emu.await("the pause menu", 10000, () -> Emu.num("gameState") == 1);
    // Showing the canvas again does not resume play; two frames later the pause menu is still up.
    display.setCurrent((Displayable) Emu.canvas);
    Emu.frames(2);
    assertEquals(1, Emu.num("gameState"));
  }

  @Test
  public void f_mainMenuComesBackToTheMainMenu() throws Exception {
    pauseMenuItem(3);
    Emu.awaitScene(20);
    // Both cursors start at 0 again, and a menu image is present.
    assertEquals(0, Emu.num("cursor"));
    assertEquals(0, Emu.num("cursor2"));
    assertNotNull(Emu.get("menuImage"));
  }

  @Test
  public void g_paidEndlessStarts() throws Exception {
    MenuTest.select(1);
    Emu.awaitScene(55);
  }
}
