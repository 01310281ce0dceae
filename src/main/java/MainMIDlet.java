/*
 * MIDlet lifecycle: startApp creates and starts the single GameCanvas on its first call and only
 * re-shows it on later calls, such as a resume after pause, while exitApp ends the application
 * through the stored instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet{
	public static MainMIDlet instance = null;

	//调用入口
	public final void startApp(){
		Billing.init();
		instance = this;
		if (GameCanvas.instance == null){
			GameCanvas.start();
			Display.getDisplay(this).setCurrent(GameCanvas.instance);
			GameCanvas.instance.startLoop();	//调用线程
		}else{
			Display.getDisplay(this).setCurrent(GameCanvas.instance);
		}	
	}
	
	public final void pauseApp(){}

	public final void destroyApp(boolean unconditional){
		notifyDestroyed();
	}

	//调用出口
	public static final void exitApp(){
		try{
			instance.destroyApp(false);
			instance.notifyDestroyed();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
