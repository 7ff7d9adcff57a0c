/*
 * MIDlet entry point that keeps the GameCore canvas, the Display and the running instance in
 * static fields for the rest of the program. The constructor builds the canvas, startApp shows it,
 * and destroyApp and quit hand shutdown to GameCore.shutdown.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class iApp extends MIDlet {
	/** 游戏主画布 */
	public static GameCore game;
	public static Display display;
	public static iApp instance;
	public static int designWidth;
	public static int designHeight;
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * The screen sizes, fixed at 240 by 320, are set before GameCore is created, since the
	 * canvas, Actor and ItemGrid read them.
	 */
	public iApp() {
		instance = this;
		
		designWidth = 240;
		screenWidth = 240;
		designHeight = 320;
		screenHeight = 320;
		game = new GameCore();
		display = Display.getDisplay(this);
	}

	public void startApp() throws MIDletStateChangeException {
		display.setCurrent(game);
	}
	
	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		GameCore.shutdown();
	}

	public static String getProperty(String key) {
		return instance.getAppProperty(key);
	}
	
	public static void showAlert(String title, String content, Image image, AlertType alertType){
		// An Alert shown through setCurrent returns the display to the previous screen once it is
		// dismissed.
		display.setCurrent(new Alert(title, content, image, alertType));
	}
	
	/**
	 * destroyApp runs before notifyDestroyed so GameCore.shutdown finishes first; instance is
	 * cleared afterwards, so getProperty and quit must not be called after this.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
