import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game as its host does, in MicroEmulator's headless mode with an in-memory record
 * store, and waits on what the MIDlet's own timer does.
 */
class Host
{
	static FourLinXseP900 start()
	{
		// The MIDlet has to come from the tests' own class loader, or the cast below would fail.
		Headless.main(new String[]{"--usesystemclassloader", "FourLinXseP900"});
		return (FourLinXseP900)MIDletBridge.getCurrentMIDlet();
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException
	{
		// Twenty seconds, then the assertion fails naming what never happened.
		long end=System.currentTimeMillis()+20000;
		while(!done.getAsBoolean())
		{
			assertTrue("timed out waiting for "+what, System.currentTimeMillis()<end);
			Thread.sleep(1);
		}
	}

	/** Holds a key down until the game has acted on it. */
	static void hold(Game_Draw canvas, int key, String what, BooleanSupplier done) throws InterruptedException
	{
		// Released only once the game has acted, so a key read on a timer tick cannot be missed.
		canvas.keyPressed(key);
		waitFor(what, done);
		canvas.keyReleased(key);
	}
}
