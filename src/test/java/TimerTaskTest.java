/*
 * Both tests share one running MIDlet, so they act through the canvas and the pause command and
 * then poll fields with Host.waitFor. Pausing play must freeze the frame counter, Ticks and Secs
 * until FIRE resumes, and the second pause option abandons to the menu. An alert placed in
 * gamealert must be shown by the timer task, kept as mainalert with a 5000 ms timeout, and the
 * request cleared.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** What the MIDlet's timer task does, with the timer running. */
public class TimerTaskTest
{
	static FourLinXseP900 midlet;
	static Game_Draw canvas;

	@BeforeClass
	public static void start()
	{
		midlet=Host.start();
		canvas=midlet.canvas;
	}

	@Test
	public void pauseFreezesTheGameUntilResumedAndAbandonReturnsToTheMenu() throws Exception
	{
		canvas.CurrentLevel=0;
		canvas.Lives=3;
		canvas.LoopModeWanted=14;
		Host.waitFor("the ready screen",() -> (canvas.LoopMode==14)&&(canvas.MenuTimer==0));
		int fire=canvas.getKeyCode(Canvas.FIRE);
		Host.hold(canvas,fire,"play",() -> canvas.LoopMode==1);

		midlet.commandAction(FourLinXseP900.pauseCommand,canvas);
		Host.waitFor("pause",() -> canvas.paused==1);
		Thread.sleep(50);
		// Read after the short sleep, then compared after a longer one, so any change would show
		// the clock still running.
		final int frames=canvas.framecounter,ticks=canvas.Ticks,secs=canvas.Secs;
		Thread.sleep(300);
		assertEquals(frames,canvas.framecounter);
		assertEquals(ticks,canvas.Ticks);
		assertEquals(secs,canvas.Secs);

		Host.hold(canvas,fire,"resume",() -> canvas.paused==0);
		Host.waitFor("the clock",() -> (canvas.Ticks!=ticks)||(canvas.Secs!=secs));
		assertEquals(1,canvas.LoopMode);

		midlet.commandAction(FourLinXseP900.pauseCommand,canvas);
		Host.waitFor("pause",() -> canvas.paused==1);
		Host.hold(canvas,canvas.getKeyCode(Canvas.DOWN),"ABANDON GAME",() -> canvas.pauseopt==1);
		Host.hold(canvas,fire,"the menu",() -> (canvas.LoopMode==5)&&(canvas.paused==0));
	}

	@Test
	public void anAlertTheCanvasPostsIsShownAndCleared() throws Exception
	{
		final Alert alert=new Alert("no room");
		canvas.gamealert=alert;
		Host.waitFor("the alert",() -> Display.getDisplay(midlet).getCurrent()==alert);
		Host.waitFor("the request cleared",() -> canvas.gamealert==null);
		assertSame(alert,midlet.mainalert);
		assertEquals(5000,alert.getTimeout());
		// Puts the canvas back on the display for whatever runs next.
		Display.getDisplay(midlet).setCurrent(canvas);
	}
}
