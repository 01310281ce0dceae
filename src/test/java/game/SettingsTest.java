/*
 * Changes sound and speed on the settings screen (scene 24) and checks the values written to
 * record slots 7 and 8. It then builds a second GameCanvas to show that its constructor reads both
 * values back.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's settings: sound and speed, saved in slots 7 and 8 and read again at start. */
public class SettingsTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("settings", true);
    Emu.toMenu();
  }


  @Test
  public void soundAndSpeedAreSavedAndReadAtTheNextStart() throws Exception {
    MenuTest.select(2);
    assertEquals(24, Emu.num("scene"));
    assertEquals(0, Emu.num("soundOption"));
    Emu.press(-4);
    assertEquals(1, Emu.num("soundOption"));
    assertFalse((Boolean) Emu.staticField("Music", "enabled"));
    // Two -3 presses cancel out on the sound row, just as the single -3 at the end turns sound
    // from 1 back to 0.
    Emu.press(-3);
    Emu.press(-3);
    assertEquals(1, Emu.num("soundOption"));
    Emu.press(-2);
    Emu.press(-3);
    assertEquals(2, Emu.num("speedOption"));
    Emu.press(-4);
    Emu.press(-4);
    Emu.press(-4);
    assertEquals(2, Emu.num("speedOption"));
    Emu.press(-7);
    assertEquals(20, Emu.num("scene"));
    assertEquals(2, Emu.num("cursor2"));
    // Speed option 2 shows up as delayTicks 50, both here and in the fresh canvas below.
    assertEquals(50, Emu.num("delayTicks"));
    assertEquals(1, Emu.slot(7));
    assertEquals(2, Emu.slot(8));

    // A new start builds the canvas again, which reads both slots back from the record store.
    Emu.setStatic("Music", "enabled", true);
    // Built while Music.enabled is true, so the false read afterwards can only come from slot 7.
    Object again = Emu.gameClass("GameCanvas").getDeclaredConstructor().newInstance();
    assertEquals(50, ((Number) Emu.field(again, "delayTicks")).intValue());
    assertFalse((Boolean) Emu.staticField("Music", "enabled"));

    MenuTest.select(2);
    // Music.enabled follows the sound option as soon as it changes.
    Emu.press(-3);
    assertEquals(0, Emu.num("soundOption"));
    assertTrue((Boolean) Emu.staticField("Music", "enabled"));
  }
}
