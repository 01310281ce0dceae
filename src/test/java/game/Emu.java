package game;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, the way the README starts it, and reads the
 * game's state. The game's classes come from MicroEmulator's MIDlet class loader, so they are
 * reached by reflection. One emulator per JVM: surefire forks a JVM per test class.
 */
final class Emu {
  static MIDlet midlet;
  static Object canvas;

  private Emu() {}

  /** Starts MainMIDlet with saves under its own id; fresh drops the saves of an earlier run. */
  static void start(String id, boolean fresh) throws Exception {
    File saves = new File(System.getProperty("user.home"), ".microemulator/" + id);
    if (fresh) {
      delete(saves);
    }
    Headless.main(new String[] {"--rms", "file", "--id", id, "--resizableDevice", "240", "320",
        "--appclasspath", System.getProperty("game.jar"), "MainMIDlet"});
    midlet = MIDletBridge.getCurrentMIDlet();
    canvas = staticField("GameCanvas", "instance");
    // Shorter frames: run() sleeps frameDelay, then up to delayTicks.
    set("frameDelay", 5);
    set("delayTicks", 5);
  }

  /** From the start to the main menu: the title takes a key once animTick is past 3. */
  static void toMenu() throws Exception {
    awaitScene(10);
    await("the title to take keys", 10000, () -> num("animTick") > 3);
    press(53);
  }

  /** From the main menu through a new game and its prologue to the stage map, paid for the menu. */
  static void newGameToMap() throws Exception {
    setStatic("Billing", "purchased", true);
    press(-5);
    press(-5);
    press(53);
    awaitScene(27);
    // The prologue takes keys once the brothers have walked in.
    Object first = ((Object[]) get("actors"))[0];
    await("the walk-in", 20000, () -> ((Number) field(first, "x")).intValue() >= num("centerX") + 10);
    press(35);
    awaitScene(28);
  }

  static Class<?> gameClass(String name) throws ClassNotFoundException {
    return Class.forName(name, false, midlet.getClass().getClassLoader());
  }

  static Object staticField(String className, String field) throws Exception {
    Field f = gameClass(className).getDeclaredField(field);
    f.setAccessible(true);
    return f.get(null);
  }

  static void setStatic(String className, String field, Object value) throws Exception {
    Field f = gameClass(className).getDeclaredField(field);
    f.setAccessible(true);
    f.set(null, value);
  }

  static Object field(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Object get(String name) {
    return field(canvas, name);
  }

  static int num(String name) {
    return ((Number) get(name)).intValue();
  }

  static boolean flag(String name) {
    return (Boolean) get(name);
  }

  static int[] ints(String name) {
    return (int[]) get(name);
  }

  /** A save slot as the game's SaveData holds it. */
  static int slot(int i) {
    Object data = get("data");
    try {
      return (Integer) data.getClass().getMethod("getValue", int.class).invoke(data, i);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Object actor(int i) {
    return ((Object[]) get("actors"))[i];
  }

  static int num(Object o, String name) {
    return ((Number) field(o, name)).intValue();
  }

  static void put(Object o, String name, Object value) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      f.set(o, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static void set(String name, Object value) throws Exception {
    Field f = canvas.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(canvas, value);
  }

  /** The top-left pixel of the scenery buffer (blank white until a background is drawn). */
  static int backPixel() throws Exception {
    int[] rgb = new int[1];
    Object back = get("backBuffer");
    back.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
        .invoke(back, rgb, 0, 1, 0, 0, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** Presses a key and lets paint handle it. */
  static void press(int keyCode) throws Exception {
    send(keyCode);
    frames(3);
  }

  /** Waits for the game to take keys, then presses and releases one. */
  static void send(int keyCode) throws Exception {
    await("the game to take a key", 20000,
        () -> flag("awaitingInput") && !flag("busy") && num("transition") == 0);
    DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
    da.keyPressed(keyCode);
    da.keyReleased(keyCode);
  }

  /** Waits until n more frames were painted. */
  static void frames(int n) throws Exception {
    for (int i = 0; i < n; i++) {
      int f = num("frameCounter");
      await("a frame", 10000, () -> num("frameCounter") != f);
    }
  }

  static void await(String what, long timeoutMs, BooleanSupplier cond) throws Exception {
    long end = System.currentTimeMillis() + timeoutMs;
    while (!cond.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + ", scene " + num("scene"));
      }
      Thread.sleep(2);
    }
  }

  static void awaitScene(int scene) throws Exception {
    await("scene " + scene, 30000, () -> num("scene") == scene && !flag("busy") && num("transition") == 0);
  }

  private static void delete(File f) {
    File[] children = f.listFiles();
    if (children != null) {
      for (File c : children) {
        delete(c);
      }
    }
    f.delete();
  }
}
