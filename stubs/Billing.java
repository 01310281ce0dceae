import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the outside SMS-billing SDK, which cannot be had here. It charges nothing and
 * answers unpaid. The real SDK calls GameCanvas.stepGame() after a paid purchase; this one never
 * does.
 */
public final class Billing{
	/** Stays false in the game; only tests set it. */
	public static boolean purchased = false;

	public static final void init(){}

	/** The SDK's own screens would take keys; this one has none. */
	public static final boolean consumeKey(int keyCode){
		return false;
	}

	public static final void requestPurchase(byte type, String name, String index, String pay){
		System.out.println("Billing stand-in, unpaid: " + name);
	}

	public static final boolean isPurchased(){
		return purchased;
	}

	public static final void drawOverlay(Graphics g){}
}
