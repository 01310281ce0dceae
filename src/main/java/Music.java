/*
 * Plays one MIDI resource at a time through a single static Player. play records the name and loop
 * count before it checks enabled, so resume can rebuild the music after stop or after a start made
 * while disabled; pause keeps the player open, so resume can restart it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Background music: plays /music/<name>.mid and remembers it, so it can be resumed after a stop. */
public final class Music{
	public static boolean enabled = true;
	private static Player player = null;
	private static String current = null;
	private static int currentLoops;

	/** loops -1 plays forever */
	public static final void play(String name, int loops){
		stop();
		current = name;
		currentLoops = loops;
		if (!enabled){return; }
		try{
			player = Manager.createPlayer("".getClass().getResourceAsStream("/music/" + name + ".mid"), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void pause(){
		try{
			if (player != null){player.stop(); }
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void resume(){
		if (!enabled || current == null){return; }
		// A null player after stop means the music is rebuilt from the remembered name and loop
		// count.
		if (player == null){
			play(current, currentLoops);
			return;
		}
		try{
			player.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void stop(){
		if (player != null){
			player.close();
			player = null;
		}
	}
}
