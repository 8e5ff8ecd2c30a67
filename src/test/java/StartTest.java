/*
 * Starts the MIDlet with its timer running and records each new nonzero LoopMode until the menu
 * (5) appears, expecting splash modes 11, 10 and 9 first, then waits for the menu's sound and
 * checks sound was available.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest
{
	@Test
	public void splashScreensLeadToTheMenuAndTheFirstSoundPlays() throws Exception
	{
		final FourLinXseP900 midlet=Host.start();
		final Game_Draw canvas=midlet.canvas;
		List<Integer> seen=new ArrayList<Integer>();
		long end=System.currentTimeMillis()+20000;
		while((canvas.LoopMode!=5)&&(System.currentTimeMillis()<end))
		{
			int mode=canvas.LoopMode;
			if((mode!=0)&&(seen.isEmpty()||(seen.get(seen.size()-1)!=mode))) seen.add(mode);
			Thread.sleep(1);
		}
		seen.add(canvas.LoopMode);
		assertEquals(Arrays.asList(11,10,9,5),seen);
		Host.waitFor("the menu sound",() -> (midlet.lastsfx==midlet.sfx2)&&(canvas.soundwanted==0));
		assertEquals(1,midlet.SoundAvailable);
	}
}
