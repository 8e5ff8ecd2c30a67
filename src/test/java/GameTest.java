/*
 * Plays the game canvas from JUnit with the MIDlet's timer stopped, so every update happens inside
 * paint calls the test makes on an off-screen image. All helpers build on tick: press and tap wait
 * out the input delays and then tick once after the press and once after the release, while menu,
 * choose, newGame and ready set the mode fields the canvas acts on to reach the menu or the ready
 * screen. Every test shares one static canvas, so a test first sets the fields it relies on, such
 * as HighestLevelReached. What the game saves is read back from its record store.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game played a step at a time: the MIDlet's timer is stopped, and each pair of paint calls
 * runs two updates, as the timer's repaints would.
 */
public class GameTest
{
	static Game_Draw c;
	/**
	 * Off-screen image whose Graphics receives every paint, so drawing runs without a display; it
	 * is sized to the canvas so tap coordinates match what paint lays out.
	 */
	static Image screen;
	static Graphics g;
	static int UP,DOWN,LEFT,RIGHT,FIRE;

	@BeforeClass
	public static void start() throws Exception
	{
		FourLinXseP900 midlet=Host.start();
		// Stops the timer before any test paints, so all updates come only from tick.
		midlet.destroyApp(false);
		Thread.sleep(100);
		c=midlet.canvas;
		screen=Image.createImage(c.getWidth(),c.getHeight());
		g=screen.getGraphics();
		UP=c.getKeyCode(Canvas.UP);
		DOWN=c.getKeyCode(Canvas.DOWN);
		LEFT=c.getKeyCode(Canvas.LEFT);
		RIGHT=c.getKeyCode(Canvas.RIGHT);
		FIRE=c.getKeyCode(Canvas.FIRE);
	}

	static void tick(int n)
	{
		// tick(n) makes 2n paint calls, so the tick(16) before each input is 32 paints.
		for(int i=0;i<n*2;i++) c.paint(g);
	}

	/** Waits out the key delays, then presses and releases the key. */
	static void press(int key)
	{
		tick(16);
		c.keyPressed(key);
		tick(1);
		c.keyReleased(key);
		tick(1);
	}

	static void tap(int x,int y)
	{
		// The same wait as press, so taps and key presses can follow each other in any order.
		tick(16);
		c.pointerPressed(x,y);
		tick(1);
		c.pointerReleased(x,y);
		tick(1);
	}

	static void tapBlock(int bx,int by)
	{
		// A block spans two cells, each TileSize pixels, in each direction; the +1 lands inside
		// its top-left cell, e.g. with TileSize 8 block 1 is tapped 17 pixels right of
		// KlinkerWindowX.
		tap(c.KlinkerWindowX+(bx*c.TileSize*2)+1,c.KlinkerWindowY+(by*c.TileSize*2)+1);
	}

	/** Enters the main menu afresh, so it reads the saved level again. */
	static void menu()
	{
		// Dropping to mode 0 makes the request for mode 5 a fresh entry into the menu; the pointer
		// reset lets choose count from the top.
		c.LoopMode=0;
		c.LoopModeWanted=5;
		c.MainMenuPtr=0;
		tick(1);
	}

	static void choose(int entry)
	{
		while(c.MainMenuPtr!=entry) press(DOWN);
		press(FIRE);
	}

	static void newGame(int difficulty)
	{
		// With no saved level the menu has seven entries and entry 0 starts a new game.
		c.HighestLevelReached=0;
		menu();
		c.Difficulty=difficulty;
		choose(0);
		assertEquals(14,c.LoopMode);
	}

	static void ready(int level)
	{
		c.CurrentLevel=level;
		c.Lives=3;
		c.saveopt=0;
		// Difficulty 2 plays with the unscaled time (100 percent in the next test).
		c.Difficulty=2;
		c.LoopModeWanted=14;
	}

	static int[] block(int[][] grid,int bx,int by)
	{
		// Cells in order top-left, top-right, bottom-left, bottom-right, with grid indexed [x][y];
		// block (1,0) reads grid[2][0], grid[3][0], grid[2][1], grid[3][1].
		return new int[]{grid[bx*2][by*2],grid[bx*2+1][by*2],grid[bx*2][by*2+1],grid[bx*2+1][by*2+1]};
	}

	/** Every cell a colour of its own, so no move can solve the board. */
	static void distinctBoard()
	{
		// x+y*12 runs from 0 to 143, so no two cells match.
		for(int x=0;x<12;x++) for(int y=0;y<12;y++) c.grid[x][y]=x+(y*12);
	}

	/** Plays the board back to the solved layout the clues show, one tapped swap at a time. */
	static void solve()
	{
		int w=c.KlinkerSize,h=c.KlinkerHigh;
		// Positions go in row-major order, so those before p are already in place and the search
		// for grid2's block starts at p; if no match is found the final assert fails.
		for(int p=0;(p<w*h)&&(c.KlinkerDone==0);p++)
		{
			int[] want=block(c.grid2,p%w,p/w);
			for(int q=p;q<w*h;q++)
				if(Arrays.equals(want,block(c.grid,q%w,q/w)))
				{
					if(q==p) break;
					tapBlock(q%w,q/w);
					tapBlock(p%w,p/w);
					while(c.swapping>0) tick(1);
					break;
				}
		}
		tick(1);
		assertEquals(1,c.KlinkerDone);
	}

	static void until(int mode)
	{
		// Gives up after 5000 ticks (10000 paints), then fails.
		for(int i=0;(i<5000)&&(c.LoopMode!=mode);i++) tick(1);
		assertEquals(mode,c.LoopMode);
	}

	static byte[] record() throws Exception
	{
		// false opens the existing store without creating it; finally closes it even if getRecord
		// throws.
		RecordStore rs=RecordStore.openRecordStore("AbstractionHighScores",false);
		try
		{
			return rs.getRecord(1);
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	@Test
	public void menuPointerWrapsAtBothEnds()
	{
		// Covers the menu without a saved level (seven entries) and with one (eight entries).
		for(int saved=0;saved<2;saved++)
		{
			c.HighestLevelReached=saved*5;
			menu();
			int entries=7+saved;
			// UP from entry 0 wraps to the last entry and DOWN from there wraps back to 0.
			press(UP);
			assertEquals(entries-1,c.MainMenuPtr);
			press(DOWN);
			assertEquals(0,c.MainMenuPtr);
			press(DOWN);
			assertEquals(1,c.MainMenuPtr);
		}
	}

	@Test
	public void newGameReadiesLevelOneThenPlaysWithTheTimeForTheDifficulty()
	{
		int[] clues={9,9,9,5,0};
		int[] percent={140,120,100,80,60};
		for(int d=0;d<5;d++)
		{
			newGame(d);
			assertEquals(0,c.CurrentLevel);
			assertEquals(3,c.KlinkerSize);
			assertEquals(2,c.KlinkerHigh);
			assertEquals(9,c.KlinkerColours);
			assertEquals(3,c.Lives);
			assertEquals(clues[d],c.clues);
			press(FIRE);
			assertEquals(1,c.LoopMode);
			// Integer arithmetic, e.g. difficulty 0 gives 108*140/100 = 151 and difficulty 4 gives
			// 64.
			assertEquals(18*6*percent[d]/100,c.MaxSecs);
			// very easy shows free clues, three on this board, without using the player's
			assertEquals(d==0 ? 3 : (d==1 ? 1 : 0),c.cluet+c.cluer+c.clueb+c.cluel);
			assertEquals(clues[d],c.clues);
		}
	}

	@Test
	public void playMovesTheCursorSwapsAndScrollsBlocksAndUsesClues()
	{
		ready(8);
		press(FIRE);
		assertEquals(3,c.KlinkerHigh);
		distinctBoard();
		// LEFT and UP from the start leave 0,0, and four presses each way stop at 2, so the cursor
		// does not wrap.
		press(LEFT);
		press(UP);
		assertEquals(0,c.KlinkerCursorx);
		assertEquals(0,c.KlinkerCursory);
		for(int i=0;i<4;i++) press(RIGHT);
		for(int i=0;i<4;i++) press(DOWN);
		assertEquals(2,c.KlinkerCursorx);
		assertEquals(2,c.KlinkerCursory);

		int[][] line=new int[3][];
		for(int x=0;x<3;x++) line[x]=block(c.grid,x,2);
		press('1');
		// '1' rotates the cursor's row left: afterwards block 0 holds old block 1 and block 2
		// holds old block 0; '3' turns it back, and '7' and '9' do the same for the column.
		for(int x=0;x<3;x++) assertArrayEquals(line[(x+1)%3],block(c.grid,x,2));
		press('3');
		for(int x=0;x<3;x++) assertArrayEquals(line[x],block(c.grid,x,2));
		for(int y=0;y<3;y++) line[y]=block(c.grid,2,y);
		press('7');
		for(int y=0;y<3;y++) assertArrayEquals(line[(y+1)%3],block(c.grid,2,y));
		press('9');
		for(int y=0;y<3;y++) assertArrayEquals(line[y],block(c.grid,2,y));

		// '0' spends a clue to show one; with none left the count stays 0 and cluegone is set
		// instead.
		c.clues=9;
		press('0');
		assertEquals(8,c.clues);
		assertEquals(1,c.cluet);
		c.clues=0;
		press('0');
		assertEquals(0,c.clues);
		assertEquals(1,c.cluet);
		assertTrue(c.cluegone>0);

		// Select then deselect, leaving nothing selected.
		press(FIRE);
		press(FIRE);
		assertEquals(0,c.KlinkerSelected);
		int[] a=block(c.grid,2,2),b=block(c.grid,0,0);
		press(FIRE);
		assertEquals(1,c.KlinkerSelected);
		press(LEFT);
		press(LEFT);
		press(UP);
		press(UP);
		press(FIRE);
		assertTrue(c.swapping>0);
		while(c.swapping>0) tick(1);
		assertArrayEquals(a,block(c.grid,0,0));
		assertArrayEquals(b,block(c.grid,2,2));
		assertEquals(0,c.KlinkerSelected);
	}

	@Test
	public void solvingALevelScoresTheTimeLeftAndReadiesTheNext()
	{
		newGame(2);
		press(FIRE);
		solve();
		// Secs counts the time left, which the next ready screen adds to the score.
		int left=c.Secs+c.Score;
		assertTrue(left>0);
		until(14);
		assertEquals(left,c.Score);
		assertEquals(1,c.CurrentLevel);
		assertEquals(8,c.KlinkerColours);
	}

	@Test
	public void runningOutOfTimeCostsALifeAndTheLastEndsTheGame()
	{
		// Difficulty 4 has the shortest time, so each loss comes quickest; a lost life returns to
		// the ready screen of the same level.
		newGame(4);
		for(int lives=3;lives>1;lives--)
		{
			press(FIRE);
			until(3);
			assertEquals(2,c.KlinkerDone);
			assertEquals(lives-1,c.Lives);
			press(FIRE);
			assertEquals(14,c.LoopMode);
			assertEquals(0,c.CurrentLevel);
		}
		press(FIRE);
		until(8);
		press(FIRE);
		assertEquals(5,c.LoopMode);
	}

	@Test
	public void completingTheLastLevelCongratulatesThenReturnsToTheMenu()
	{
		// Level 63 is the last of the 64 levels; mode 2 follows its solution.
		ready(63);
		press(FIRE);
		assertEquals(1,c.LoopMode);
		assertEquals(6,c.KlinkerSize);
		solve();
		until(2);
		press(FIRE);
		assertEquals(5,c.LoopMode);
	}

	@Test
	public void aSavedLevelIsOfferedOnTheMenuAndRestoresItsGame() throws Exception
	{
		newGame(3);
		press(FIRE);
		solve();
		until(14);
		// DOWN then FIRE on the ready screen saves the level as play starts: byte 0 level, 2
		// difficulty, 3 clues, 4 lives.
		press(DOWN);
		press(FIRE);
		assertEquals(1,c.LoopMode);
		byte[] saved=record();
		assertEquals(1,saved[0]);
		assertEquals(3,saved[2]);
		assertEquals(c.clues,saved[3]);
		assertEquals(3,saved[4]);

		// The fields are overwritten so that choosing entry 1, the saved level, must restore them
		// from the record.
		int clues=c.clues;
		c.Difficulty=0;
		menu();
		c.Lives=0;
		c.clues=0;
		choose(1);
		assertEquals(14,c.LoopMode);
		assertEquals(1,c.CurrentLevel);
		assertEquals(3,c.Difficulty);
		assertEquals(clues,c.clues);
		assertEquals(3,c.Lives);

		// A new canvas loads the saved fields when it is constructed.
		Game_Draw again=new Game_Draw();
		assertEquals(1,again.HighestLevelReached);
		assertEquals(3,again.HighestLevelReacheddiff);
		assertEquals(clues,again.HighestLevelReachedclues);
		assertEquals(3,again.HighestLevelReachedlives);
	}

	@Test
	public void difficultyCyclesAndSoundTogglesAndEachIsStoredAtOnce() throws Exception
	{
		c.HighestLevelReached=0;
		menu();
		int first=c.Difficulty;
		boolean[] seen=new boolean[5];
		for(int i=0;i<5;i++)
		{
			// Without a saved level, entry 1 cycles the five difficulties and stores each in byte
			// 1 at once, so five choices come back to the first.
			choose(1);
			seen[c.Difficulty]=true;
			assertEquals(c.Difficulty,record()[1]);
		}
		assertEquals(first,c.Difficulty);
		assertArrayEquals(new boolean[]{true,true,true,true,true},seen);
		for(int i=0;i<2;i++)
		{
			int sound=c.SoundOnOff;
			choose(2);
			assertEquals(1-sound,c.SoundOnOff);
			assertEquals(c.SoundOnOff,record()[175]);
		}
	}

	@Test
	public void controlsAboutAndBothHelpPagesOpenFromTheMenuAndFireReturns()
	{
		c.HighestLevelReached=0;
		// Pairs of menu entry and the mode it opens.
		int[][] pages={{3,7},{4,12},{5,4}};
		for(int[] page:pages)
		{
			menu();
			choose(page[0]);
			assertEquals(page[1],c.LoopMode);
			if(page[1]==4)
			{
				press(UP);
				assertEquals(6,c.LoopMode);
				g.setClip(0,0,screen.getWidth(),screen.getHeight());
				g.setColor(0xffffff);
				// The page is painted over a white screen, so a black pixel shows it drew.
				g.fillRect(0,0,screen.getWidth(),screen.getHeight());
				tick(1);
				int[] pixel=new int[1];
				screen.getRGB(pixel,0,1,88,90,1,1);
				assertEquals("the help page is drawn",0,pixel[0]&0xffffff);
				press(DOWN);
				assertEquals(4,c.LoopMode);
				press(UP);
				// FIRE on the second help page goes back to the first, not to the menu.
				press(FIRE);
				assertEquals(4,c.LoopMode);
			}
			press(FIRE);
			assertEquals(5,c.LoopMode);
		}
		menu();
		choose(6);
		assertEquals(1,c.key_exit);
		// Cleared so later tests do not see an exit request.
		c.key_exit=0;
	}

	@Test
	public void touchesMoveTheCursorSelectAndPressThePad()
	{
		c.HighestLevelReached=0;
		menu();
		// Taps at y 180 and 240 move the menu pointer; a tap at 215 starts the pointed entry, here
		// a new game.
		tap(100,180);
		assertEquals(6,c.MainMenuPtr);
		tap(100,240);
		assertEquals(0,c.MainMenuPtr);
		tap(100,215);
		assertEquals(14,c.LoopMode);

		press(FIRE);
		distinctBoard();
		tapBlock(1,1);
		assertEquals(1,c.KlinkerCursorx);
		assertEquals(1,c.KlinkerCursory);
		assertEquals(1,c.KlinkerSelected);
		tap(60,200);
		assertEquals(0,c.KlinkerCursorx);
		tap(150,200);
		assertEquals(1,c.KlinkerCursorx);
		// the 9, 7, 1, 3 and 0 buttons of the pad in play
		int[][] buttons={{10,190},{200,190},{10,250},{200,250},{163,250}};
		for(int i=0;i<buttons.length;i++)
		{
			// Each pad button sets only its own key flag while held and is released before the
			// next.
			c.pointerPressed(buttons[i][0],buttons[i][1]);
			int[] want=new int[5];
			want[i]=1;
			assertArrayEquals(want,new int[]{c.key_9,c.key_7,c.key_1,c.key_3,c.key_0});
			c.pointerReleased(buttons[i][0],buttons[i][1]);
		}
	}

	@Test
	public void gridRules()
	{
		// InitGrid builds a solved board of every level's size within its colours.
		for(int level=0;level<64;level++)
		{
			c.KlinkerHigh=c.Levels[level*4];
			c.KlinkerSize=c.Levels[level*4+2];
			c.KlinkerColours=c.Levels[level*4+3];
			c.InitGrid();
			assertEquals(1,c.CheckGrid());
			for(int x=0;x<c.KlinkerSize*2;x++) for(int y=0;y<c.KlinkerHigh*2;y++)
				assertTrue(c.grid[x][y]<c.KlinkerColours);
		}
		// The outer edge is not checked; a cell facing another block is.
		c.grid[0][0]++;
		assertEquals(1,c.CheckGrid());
		c.grid[1][0]++;
		assertEquals(0,c.CheckGrid());
		c.grid[1][0]--;
		c.grid[0][1]++;
		assertEquals(0,c.CheckGrid());
	}
}
