package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Boss fights: stage 6 cleared, the arena, the boss's shots, its defeat and the next stage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossFightTest {
  @BeforeClass
  public static void start() throws Exception {
    Emu.start("boss", true);
    Emu.toMenu();
    Emu.newGameToMap();
    Emu.setStatic("Billing", "purchased", false);
  }

  @Test
  public void a_clearingStage6OpensTheBossFightWhoseEndLeadsToStage7() throws Exception {
    int[] stats = Emu.ints("stats");
    stats[0] = 6;
    stats[2] = 10; // stage 6's quest (10 enemies beaten) is met
    Emu.press(-5);
    Emu.awaitScene(30);
    for (int i = 0; i < 3; i++) {
      Emu.put(Emu.actor(i), "invulnerable", true);
    }
    Emu.ints("columnCounts")[0] = 340; // near the closing set and its quest giver
    Emu.await("the quest check", 60000, () -> Emu.num("scene") == 33 && !Emu.flag("busy"));
    do {
      Emu.press(-5);
    } while (Emu.num("scene") == 33 && !Emu.flag("busy"));
    Emu.awaitScene(28);
    assertEquals(1, stats[3]);
    assertEquals(1, Emu.slot(3));

    Emu.press(-5);
    Emu.awaitScene(32);
    Object boss = Emu.get("boss");
    assertEquals(600, Emu.num(boss, "health"));
    assertEquals(600, Emu.num(boss, "maxHp"));
    assertEquals("农夫", ((String[]) Emu.staticField("DialogBox", "titles"))[0]); // boss1.txt
    assertEquals(0, Emu.ints("columnCounts")[0]);
    int[][] map = (int[][]) Emu.get("layerMap");
    for (int c = 0; c < Emu.ints("columnCounts")[2]; c++) {
      assertEquals(7, map[5][c]);
      assertEquals(0, map[6][c]);
    }
    Emu.press(35);
    assertEquals(50, Emu.num("scene"));
    Emu.set("delayTicks", 100); // slow frames, so the jump is still on when it is read
    Emu.press(49);
    assertEquals(1, Emu.num(Emu.actor(2), "state"));
    Emu.set("delayTicks", 5);

    // Let ~300 frames of the fight pass, keeping the brothers alive: at stage 6 every shot is an arc.
    Emu.put(boss, "health", 300);
    boolean[] straight = {false};
    Emu.await("the boss to run out of hp", 30000, () -> {
      straight[0] |= Emu.num(boss, "state") == 2;
      for (int i = 0; i < 3; i++) {
        Emu.put(Emu.actor(i), "health", 100);
      }
      return Emu.num("scene") == 34;
    });
    assertFalse(straight[0]);
    assertEquals(0, Emu.num(boss, "state"));
    Emu.press(-5);
    Emu.awaitScene(28);
    assertEquals(7, stats[0]);
    assertEquals(7, Emu.slot(1));
    assertEquals(0, stats[3]);
    assertEquals(0, Emu.slot(3));
  }

  @Test
  public void b_pastStage18TheBossAlsoShootsStraightAndAShotHitsEachBrotherOnce() throws Exception {
    int[] stats = Emu.ints("stats");
    stats[0] = 24;
    stats[3] = 1; // as stage 24's quest check leaves it
    Emu.press(-5);
    Emu.awaitScene(32);
    Object boss = Emu.get("boss");
    assertEquals(900, Emu.num(boss, "maxHp"));
    assertEquals("螃蟹大王", ((String[]) Emu.staticField("DialogBox", "titles"))[0]); // boss4.txt
    Emu.press(35);
    Emu.awaitScene(50);
    Emu.await("a straight shot", 30000, () -> {
      for (int i = 0; i < 3; i++) {
        Emu.put(Emu.actor(i), "health", 100);
      }
      return Emu.num(boss, "state") == 2;
    });

    // A straight shot from the boss passes all three brothers; each loses 15 once.
    Emu.await("a pause between shots", 10000, () -> Emu.num(boss, "state") == 0 && Emu.num(boss, "timer") > 8);
    for (int i = 0; i < 3; i++) {
      Emu.put(Emu.actor(i), "health", 100);
    }
    Emu.put(boss, "timer", 13);
    Emu.put(boss, "shotX", Emu.num(boss, "x"));
    Emu.put(boss, "shotY", Emu.num(boss, "y") - 15);
    Emu.put(boss, "state", 2);
    Emu.await("the shot to end", 10000, () -> Emu.num(boss, "state") != 2);
    for (int i = 0; i < 3; i++) {
      assertEquals(85, Emu.num(Emu.actor(i), "health"));
    }
  }
}
