/*
 * Drives the main menu through the emulator, pressing keys and reading the game's fields after
 * each press. The class starts one game, and the tests run on it in name order, so each test
 * begins where the one before left the cursor and scene. Test d ends the MIDlet, so it has to come
 * last. PauseTest and SettingsTest also use select.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu: moving, help and about, the purchase gate unpaid, and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("menu", true);
    Emu.toMenu();
  }

  /**
   * Steps down with -2 until cursor2 shows the item, at most eight presses, then chooses it with
   * -5. If the item never comes up, -5 still picks whatever is under the cursor.
   */
  static void select(int item) throws Exception {
    for (int i = 0; i < 8 && Emu.num("cursor2") != item; i++) {
      Emu.press(-2);
    }
    Emu.press(-5);
  }

  static String[] textLines() throws Exception {
    return (String[]) Emu.staticField("TextList", "lines");
  }

  @Test
  public void a_cursorMovesOverSixItemsAndWraps() throws Exception {
    // Traced: from item 0, -1 wraps up to 5 and key 8 (56) wraps down to 0. Then -2 goes to 1 and
    // key 2 (50) goes back to 0, so 56 moves like -2 and 50 moves like -1.
    assertEquals(0, Emu.num("cursor2"));
    Emu.press(-1);
    assertEquals(5, Emu.num("cursor2"));
    Emu.press(56);
    assertEquals(0, Emu.num("cursor2"));
    Emu.press(-2);
    Emu.press(50);
    assertEquals(0, Emu.num("cursor2"));
  }

  @Test
  public void b_helpAndAboutScrollAndReturnOnTheirItem() throws Exception {
    select(3);
    assertEquals(23, Emu.num("scene"));
    String help = String.join("", textLines());
    assertTrue(help, help.contains("1") && help.contains("2") && help.contains("3"));
    // A bare LF ends a line as CR LF does, keeping the line's last character.
    Object lf = Emu.gameClass("Utils").getMethod("wrapText", String.class, int.class, Emu.gameClass("javax.microedition.lcdui.Font"))
        .invoke(null, "ab\n\ncd", 200, Emu.staticField("Utils", "defaultFont"));
    // The empty piece between the two LFs gives no entry, so "ab", "" and "cd" make two lines, not
    // three.
    assertEquals("[ab, cd]", Arrays.toString((String[]) lf));
    Emu.press(56);
    assertEquals(1, Emu.staticField("TextList", "scrollIndex"));
    // Leaving with -7 keeps cursor2 on the help item, so the single -2 below reaches item 4.
    Emu.press(-7);
    assertEquals(20, Emu.num("scene"));
    assertEquals(3, Emu.num("cursor2"));

    Emu.press(-2);
    Emu.press(-5);
    assertEquals(231, Emu.num("scene"));
    assertTrue(Arrays.toString(textLines()), textLines().length > 0);
    Emu.press(-7);
    assertEquals(20, Emu.num("scene"));
    assertEquals(4, Emu.num("cursor2"));
  }

  @Test
  public void c_storyAndEndlessStayClosedUnpaid() throws Exception {
    // The reference is kept so that assertSame can show the same image object is still there after
    // both modes are tried.
    Object menu = Emu.get("menuImage");
    select(0);
    select(1);
    assertEquals(20, Emu.num("scene"));
    assertEquals(0, Emu.num("cursor"));
    assertFalse(Emu.flag("busy"));
    // With Billing unpaid, choosing either mode leaves the scene, cursor, busy flag and menu image
    // as they were.
    assertSame(menu, Emu.get("menuImage"));
  }

  @Test
  public void d_exitAsksFirstAndKey1Exits() throws Exception {
    select(5);
    assertEquals(4, Emu.num("cursor"));
    Emu.press(50);
    assertEquals(0, Emu.num("cursor"));
    // With the cursor still on item 5, -5 asks again, and -7 cancels just as key 2 does. The
    // MIDlet stays current while the question is up.
    Emu.press(-5);
    assertEquals(4, Emu.num("cursor"));
    Emu.press(-7);
    assertEquals(0, Emu.num("cursor"));
    Emu.press(-5);
    assertSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
    Emu.send(49);
    Emu.await("the MIDlet to end", 10000, () -> MIDletBridge.getCurrentMIDlet() != Emu.midlet);
  }
}
