/*
 * Starts the game and waits for the title (scene 10) with introImage loaded, then checks that key
 * 5 there opens the main menu with menuImage loaded.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("start", true);
  }

  @Test
  public void splashThenTitleThenMenuOnAKey() throws Exception {
    Emu.awaitScene(10);
    assertNotNull(Emu.get("introImage"));
    // The title takes a key once animTick is past 3.
    Emu.await("the title to take keys", 10000, () -> Emu.num("animTick") > 3);
    Emu.press(53);
    assertEquals(20, Emu.num("scene"));
    assertEquals(0, Emu.num("cursor"));
    assertNotNull(Emu.get("menuImage"));
  }
}
