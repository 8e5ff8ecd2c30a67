import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Runs in a JVM of its own: after it the game is gone. */
public class ExitTest
{
	@Test
	public void exitOnThePauseScreenOutsideAGameDestroysTheMidlet() throws Exception
	{
		// start() launches the game through the headless host; the cast there needs the MIDlet
		// loaded by the tests' own class loader.
		final FourLinXseP900 midlet=Host.start();
		final Game_Draw canvas=midlet.canvas;
		canvas.LoopModeWanted=5;
		Host.waitFor("the menu",() -> canvas.LoopMode==5);
		// The pause command opens the pause screen, which takes the DOWN and FIRE keys below.
		midlet.commandAction(FourLinXseP900.pauseCommand,canvas);
		Host.waitFor("pause",() -> canvas.paused==1);
		Host.hold(canvas,canvas.getKeyCode(Canvas.DOWN),"EXIT 4LINX",() -> canvas.pauseopt==1);
		// The current MIDlet stops being this one once the exit has destroyed it.
		Host.hold(canvas,canvas.getKeyCode(Canvas.FIRE),"exit",() -> MIDletBridge.getCurrentMIDlet()!=midlet);
		assertEquals(1,canvas.key_exit);

		// destroyApp stopped the timer, so nothing shows a posted alert any more.
		canvas.gamealert=new Alert("after exit");
		// A running timer would show the alert and set the field back to null in this time.
		Thread.sleep(200);
		assertNotNull(canvas.gamealert);
	}
}
