/*
 * Runs a corner-matching tile puzzle on a MIDP canvas, with each paint call doing the game logic
 * as well as the drawing for the current screen. paint dispatches on LoopMode, first to a Process
 * method that reads input and timers, then to a Draw method for that screen: splashes, main menu,
 * help, controls, about, level intro, play, life lost, game over or completion. The key and
 * pointer callbacks only set key_* flags, which the next update reads. The board holds colours for
 * quarter tiles, and each movable block is a 2x2 group of them. Screen changes are requested
 * through LoopModeWanted and take effect at the next update, which also loads or frees images.
 * Settings and a saved level are kept in a 177-byte array stored as record 1 of a record store.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Game_Draw extends Canvas
{

	/**
	 * Picks one of two text sets in several Draw methods; only 0 and 1 are tested.
	 */
	static int lang=0;
	/**
	 * paint copies this into a local and subtracts that copy after its update loop, so any count
	 * added meanwhile carries over. The loop itself always runs exactly twice, whatever this
	 * holds.
	 */
	public int NumUpdates=1;
	int point = 0;
	int fullscreen=0;
	/**
	 * Each flag is 0 or 1. The key and pointer callbacks clear all of them before setting at most
	 * one, and releases clear them all. key_exit is only ever set to 1 here, by the menu and pause
	 * screens.
	 */
	public int key_up=0,key_down=0,key_left=0,key_right=0,key_fire=0,key_exit=0,key_1=0,key_3=0,key_7=0,key_9=0,key_0=0;
	/**
	 * LoopMode codes: 1 play, 2 all levels complete, 3 life lost, 4 instructions, 5 main menu, 6
	 * clock/score help, 7 controls, 8 game over, 9 to 11 splashes, 12 about, 14 level intro. It
	 * starts at 0 with 11 wanted, so the first update loads the title image and opens the first
	 * splash. FirstFrame is raised on every change so the new mode's Process method can set itself
	 * up.
	 */
	public int paused=0,pausedwanted=0,framecounter=0,LoopMode=0,LoopModeWanted=11,FirstFrame=1;
	/**
	 * MenuTimer is a per-screen countdown in updates. Most screens ignore input until it reaches
	 * 0, so a fire press still held from the previous screen does nothing.
	 */
	public int MenuTimer,Debounce,Time;
	public int TimeTicks;
	int textend,TextOff,clues;
	/**
	 * soundwanted and musicwanted receive small request codes from the Process methods; this class
	 * only writes them. SoundOnOff and VibraOnOff mirror savedata bytes 175 and 176.
	 */
	public int soundwanted=0,musicwanted=0,SoundOnOff=0,VibraOnOff=1;
	public int Difficulty=0;
	public int VibraAvailable=0;
	

	public Alert gamealert=null;
	public RecordStore rs =null;
	/**
	 * Layout of the saved bytes used here: [0] saved level, [1] difficulty, [2] saved difficulty,
	 * [3] saved clues, [4] saved lives, [175] sound, [176] vibration. Values are cast to byte, so
	 * each must stay within -128..127.
	 */
	public byte [] savedata = new byte [177]; 
	private Random random;
	public int vibrawanted=0;

	
	
	/**
	 * pauseopt is the highlighted pause-menu row, 0 or 1. Voff is added to the y of most menu
	 * text.
	 */
	int pauseopt=0,Voff=15;
	public int MainMenuPtr=0;
	public int Score,Scoreadder,GameOverTimer,GameOverReason,PosInHST=1;
	
    int scnew, HSTedit, scoreval, sc1,sc2,sc3;
	
	
	/**
	 * Scratch values shared by several methods. Switchem, DrawGame, InitGrid, ProcessGame and
	 * DrawMainMenu all overwrite n and n2, so none may hold a value across a call to another.
	 */
	int n,n2,p,w;
	
	/**
	 * Device key codes for the game actions, read once in the constructor.
	 */
	protected int fireKey, upKey, downKey,leftKey, rightKey;
	
	private Image SplashPic1,SplashPic2,SplashPic3,NamePic,SpritePic;
	/**
	 * ScnHeight is re-read and clamped to at most 173 on every drawn frame.
	 */
	private int mbx,mby,ScnWidth,ScnHeight;
	/**
	 * Increments each menu frame while unpaused. (FlagVal&2)==0 is true on two frames out of four,
	 * so the selected item blinks.
	 */
	int FlagVal;
	private Image NinPic;
	private Image Mapbit;

	
	/**
	 * KlinkerSize is the number of block columns and KlinkerHigh the number of block rows.
	 * KlinkerColours is the number of colours in play. KlinkerKeyTimer is an input cooldown,
	 * counted in updates.
	 */
	int Lives,CurrentLevel,KlinkerSize, KlinkerHigh, KlinkerColours, KlinkerSelected, KlinkerKeyTimer;
	int KlinkerCursorx,KlinkerCursory,KlinkerDone,swapping,KlinkerCursorOx,KlinkerCursorOy;
	int KlinkerSelectSize, KlinkerWindowSize, KlinkerWindowSizeh, KlinkerWindowX, KlinkerWindowY, TileSize, TileOffset;
	/**
	 * Block coordinates of the two blocks that Switchem exchanges. Selection, the scroll methods
	 * and ShuffleGrid all set them before calling it.
	 */
	int Swap1x,Swap1y,Swap2x,Swap2y;
	/**
	 * Screen points for the swap animation: p1 is the cursor block, p2 the selected block, and
	 * p3/p4 are rotated waypoints. r1/r2 are the positions currently drawn.
	 */
	int p1x,p1y,p2x,p2y,p3x,p3y,p4x,p4y,lx,ly,per,r1x,r1y,r2x,r2y;
	/**
	 * Indexed [x][y] in quarter tiles, so a board of KlinkerSize by KlinkerHigh blocks uses
	 * 2*KlinkerSize by 2*KlinkerHigh cells. grid2 holds the solved layout that the edge clues draw
	 * from. timez is a per-cell flash countdown, set to 64 when a cell changes.
	 */
	int grid[][]=new int[11+2][11+2];
	int grid2[][]=new int[11+2][11+2];
	int timez[][]=new int[11+2][11+2];
	/**
	 * Shuffled colour list, one entry per block corner point: (KlinkerSize+1)*(KlinkerHigh+1)
	 * entries, at most 49 for a 6x6 board.
	 */
	int colz[]=new int[13*13];
	/**
	 * Level clock. Ticks counts 17 down to 0 before each Secs step, so one clock second is 18
	 * updates. MaxSecs is the starting value, used to scale the timer bar.
	 */
	int colzct,Mins,Secs,Ticks,MaxSecs,Artistx,ArtistxWanted,ArtistFrame;
	/**
	 * Celebrate counts updates after a board is solved or the time runs out.
	 */
	int Wifex,WifexWanted,WifeFrame,Celebrate,scrup;
	/**
	 * Snapshot written by "save and continue". Moff is 1 when a saved level exists; it inserts the
	 * "start on level" menu item and shifts every later menu index and row.
	 */
	int HighestLevelReached,HighestLevelShown,Moff,HighestLevelReacheddiff,HighestLevelReachedclues,HighestLevelReachedlives;
	/**
	 * cluet, cluer, clueb and cluel count the blocks revealed on the top, right, bottom and left
	 * edges. clueside is the side given most recently. clueflash and cluegone are countdowns that
	 * make the newest clue and the clue count blink. saveopt is the level intro's menu row.
	 */
	int clueside,cluegone,clueflash,cluet,clueb,cluer,cluel,saveopt;
	/**
	 * Quarter-tile pixel size, indexed by column count: 3 or 4 columns give 12 px, 5 or more give
	 * 8 px.
	 */
	int KlinkerSizes[]={0,0,0,12,12,8,8,8,8,8,8,8};
	int ClinkerColoursR[]={255,0,0,255,0,255,255,0,255};
	int ClinkerColoursG[]={0,0,255,255,0,255,0,255,128};
	int ClinkerColoursB[]={0,255,0,0,0,255,255,255,0};
	int ClinkListX[]={0,20,0,20,32,48,32,48,88,100,88,100,105,113,105,113};
	int ClinkListY[]={194,194,214,214,234,234,250,250,234,234,246,246,155,155,163,163};
	int ArtistListX[]={0,41,82,64,0,41,82};
	int ArtistListY[]={35,35,35,139,87,87,87};
	int WifeListX[]={0,32};
	int WifeListY[]={139,139};
	// per level: rows, time, columns, colours
	int Levels[]={2,180,3,9,
			      2,180,3,8,
			      2,120,3,7,
			      2,120,3,6,
			      2,120,3,5,
			      2,120,3,4,
			      2,180,3,3,
			      2,180,3,2,
		
			      3,180,3,9,
			      3,180,3,8,
			      3,120,3,7,
			      3,120,3,6,
			      3,120,3,5,
			      3,120,3,4,
			      3,180,3,3,
			      3,180,3,2,
			      3,240,4,9,
			      3,240,4,8,
			      3,300,4,7,
			      3,300,4,6,
			      3,300,4,5,
			      3,300,4,4,
			      3,300,4,3,
			      
			      4,240,4,9,
			      4,240,4,8,
			      4,300,4,7,
			      4,300,4,6,
			      4,300,4,5,
			      4,300,4,4,
			      4,300,4,3,
			      4,300,5,9,

			      4,300,5,8,
			      4,300,5,7,
			      4,300,5,6,
			      4,300,5,5,
			      4,300,5,4,
			      5,300,5,9,
			      5,300,5,8,
			      5,300,5,7,

			      5,300,5,6,
			      5,300,5,5,
			      5,300,5,4,
			      5,300,6,9,
			      5,300,6,8,
			      5,300,6,7,
			      5,300,6,6,
			      5,300,6,5,

			      6,300,6,9,
			      6,300,6,8,
			      6,300,6,7,
			      6,300,6,6,
			      6,300,6,5,

			      3,300,4,2,
			      4,300,4,2,
			      4,300,5,3,
			      4,300,5,2,
			      5,300,5,3,
			      5,300,5,2,
			      5,300,6,4,
			      5,300,6,3,
			      5,300,6,2,
			      6,300,6,4,
			      6,300,6,3,
			      6,300,6,2
};

	
	// Game Draw constructor
	public Game_Draw()
    {
    	// These are stored, but keyPressed maps presses through getGameAction instead.
    	fireKey = getKeyCode (Canvas.FIRE);
		upKey	= getKeyCode (Canvas.UP);
		downKey	= getKeyCode (Canvas.DOWN);
		leftKey = getKeyCode (Canvas.LEFT);
		rightKey = getKeyCode (Canvas.RIGHT);
    	
		ScnWidth=getWidth();
		ScnHeight=getHeight();
    	
		// If a resource fails to load, the catch only logs or sets an alert and the image field
		// stays null.
		try{
			Mapbit = Image.createImage("/mapbits.png");
  		} catch(IOException e) {System.out.println("no map bit!");}
      	
		try{
			NinPic = Image.createImage("/virt.png");
      	} catch(IOException e) {gamealert=new Alert("no virt");}
      	
 		try{
      		SplashPic1 = Image.createImage("/coyoteblack.png");
      	} catch(IOException e) {System.out.println("no title!");}
 		try{
      		SplashPic2 = Image.createImage("/gaialogosb.png");
      	} catch(IOException e) {System.out.println("no logo!");}
 	
    	random = new Random();
    	// Defaults for a first run: difficulty 2, sound on, vibration on. They are set before
    	// LoadGame, so a new record is created holding these values.
    	savedata[0]=0;
    	savedata[1]=2;
    	savedata[2]=0;
    	savedata[3]=0;
    	savedata[4]=0;
    	savedata[175]=1;
    	savedata[176]=1;
    	
    	// LoadGame either overwrites savedata from record 1 or adds a record holding the defaults.
    	// SaveGame then writes it back, so record 1 exists for every later setRecord.
    	LoadGame();
    	SaveGame();
    	SoundOnOff=savedata[175];
    	VibraOnOff=savedata[176];
    	HighestLevelReached=savedata[0];
    	Difficulty=savedata[1];
    	HighestLevelReacheddiff=savedata[2];
    	HighestLevelReachedclues=savedata[3];
    	HighestLevelReachedlives=savedata[4];
    } 
	int framer,x,y,xh,yh,col,xo,yo,tx,ty;
	//================
	//================
	protected void paint(Graphics g)
	{
		// Odd-numbered calls return at once, so logic and drawing run on every second paint call.
		framer++;
		if((framer&1)!=0) return;
		// A screen taller than 173 px gets a 173-px game area, and fullscreen turns on the touch
		// panel drawn below it.
		fullscreen=0;
		ScnHeight=getHeight();
		if(ScnHeight>173)
		{
			ScnHeight=173;
			fullscreen=1;
		}
		
		int c;
		c=NumUpdates;
		// Two logic updates run for each drawn frame, so every update-based timer advances twice
		// per frame.
		for(int q=0;q<2;q++)
    	{
			if(paused==0) framecounter++;
			// Images are swapped only on a mode change. Entering play drops the title image and
			// loads the tile sheet that matches TileSize (8 picks the small one). Leaving play
			// frees the sprites and reloads the title image; the <=1 test also covers the initial
			// mode 0. Changing from one menu screen to another (5 to 6, say) loads nothing.
			if(LoopMode!=LoopModeWanted)
			{
				if (LoopModeWanted==1)
				{
					NamePic=null;
					System.gc();
					if(TileSize==8)
					{
						try{
							SpritePic = Image.createImage("/tilestiny.png");
						} catch(IOException e) {gamealert=new Alert("no sprites");}
					}
					else
					{
						try{
							SpritePic = Image.createImage("/tilesmed.png");
						} catch(IOException e) {gamealert=new Alert("no sprites");}
					}
				}
				else
				{
					if(LoopMode==1)
					{
						SpritePic=null;
						System.gc();
					}
					if(LoopMode<=1)
					{
						try{
				      		NamePic = Image.createImage("/name.png");
				      	} catch(IOException e) {System.out.println("no name!");}
					}
				}
				
				
				// Raising FirstFrame lets the next Process call initialise the screen. The default
				// MenuTimer of 10 is replaced by most of those set-up blocks.
				LoopMode=LoopModeWanted;
				FirstFrame=1;
				MenuTimer=10;
			}
			
			// While paused, no Process method runs and framecounter stops, so the clock and every
			// countdown freeze.
			if(paused==0)
			{
				switch(LoopMode)
				{
				case 1:
					ProcessGame();break;
				case 2:
					ProcessWholeGameComplete();break;
				case 3:
					ProcessLifeLost();break;
				case 4:
					ProcessHelp2();break;
				case 5:
					ProcessMainMenu();break;
				case 6:
					ProcessHelp();break;
				case 7:
					ProcessControls();break;
				case 8:
					ProcessGameOver();break;
				case 9:
					ProcessSplash1();break;
				case 10:
					ProcessSplash2();break;
				case 11:
					ProcessSplash3();break;
				case 12:
					ProcessAbout();break;
				case 14:
					ProcessKlinkerReady();break;
				}
			}			
			
    	}
    	
    	NumUpdates=NumUpdates-c;
		
		
		
		// Modes 0 and 13 have no case and draw nothing.
		switch(LoopMode)
		{
		case 1: DrawGame(g);break;
		case 2: DrawWholeGameComplete(g);break;
		case 3: DrawLifeLost(g);break;
		case 4: DrawHelp2(g);break;
		case 5: DrawMainMenu(g);break;
		case 6: DrawHelp(g);break;
		case 7: DrawControls(g);break;
		case 8: DrawGameOver(g);break;
		case 9: DrawSplash1(g);break;
		case 10: DrawSplash2(g);break;
		case 11: DrawSplash3(g);break;
		case 12: DrawAbout(g);break;
		case 14: DrawKlinkerReady(g);break;
		}
		
		
		// The pause overlay covers the game area. It clears pausedwanted when closed but never
		// writes paused itself. During a game or its result screens, the second row returns to the
		// main menu; elsewhere it sets key_exit.
		if(paused!=0)
		{
			g.setClip(0,0,ScnWidth,ScnHeight);
    		g.setColor(0,0,0);
    		g.fillRect(0,0,ScnWidth,ScnHeight);
    		ClivePrint(g,0,50+Voff,"PAUSED",1);
    		
    		g.setClip(0,0,ScnWidth,ScnHeight);
    		g.setColor((100),(0),(0));
    		// The highlight sits at 68+10*pauseopt+Voff, which is y 83 or 93 with Voff at 15, just
    		// behind the option text drawn at 70 and 80.
    		g.fillRect(8,68+(pauseopt*10)+Voff,ScnWidth-16,10);

    		if(key_up==1) pauseopt=0;
        	if(key_down==1) pauseopt=1;
        	if((LoopMode!=1)&&(LoopMode!=2)&&
       			  (LoopMode!=3)&&(LoopMode!=8)
        	&&(LoopMode!=14))

        	{
        		ClivePrint(g,0,70+Voff,"RESUME",1);
        		ClivePrint(g,0,80+Voff,"EXIT 4LINX",1);
        		if(key_fire==1)
        		{
        			// The 10-update cooldown stops the fire press that closed the menu from also
        			// selecting a tile.
        			KlinkerKeyTimer=10;
        			if(pauseopt==0) pausedwanted=0;else key_exit=1;
        		}
        	}
        	else
        	{
        		ClivePrint(g,0,70+Voff,"RESUME GAME",1);
        		ClivePrint(g,0,80+Voff,"ABANDON GAME",1);
        		if(key_fire==1)
        		{
        			KlinkerKeyTimer=10;
        			pausedwanted=0;
            		if(pauseopt==1) LoopModeWanted=5;
        		}
        	}
			
		}
		
		// The panel below the game area uses fixed coordinates for a 208-pixel-wide screen. Its
		// regions match those tested in pointerPressed: a d-pad in the middle and, during play,
		// the four corner scroll buttons plus the small clue button at 160,248.
		if(fullscreen!=0)
		{
		//bottom
		g.setClip(0,173,208,100);
		g.setColor((0),(66),(166));
		g.fillRect(0,173,208,83);
		g.setColor((3),(140),(28));
		g.fillRect(94,173,20,83);

		//sides
		g.setClip(84,195,40,41);
		g.drawImage(NinPic,84,195,20);
		

		g.setClip(0,173,20,40);
		
		if(LoopMode==1)
		{
			g.drawImage(NinPic,0,132,20);
			g.setClip(188,173,20,40);
			g.drawImage(NinPic,168,132,20);
			g.setClip(0,235,40,20);
			g.drawImage(NinPic,0,134,20);
			g.setClip(168,235,40,20);
			g.drawImage(NinPic,168,154,20);
			
			g.setClip(160,248,8,7);
			g.drawImage(Mapbit,-80,236,20);
			
		}
		}
		
}
	/**
	 * Draws text from a glyph strip in Mapbit, clipping each character to 8x7 and advancing 6 px.
	 * just 0 starts at px, 1 centres the text and ignores px, and 2 right-aligns it with px as the
	 * gap from the right edge. For example, "LIVES 3" is 42 px wide, so on a 176-px screen with
	 * just 2 and px 3 it starts at x 131. Characters at or below code 32 draw nothing but still
	 * advance.
	 */
	private void ClivePrint (Graphics g, int px,int py,String word, int just)
	{
		int c,ln;
		ln=word.length();
		if(just==1) px=(ScnWidth-(ln*6))>>1;
		if(just==2) px=(ScnWidth-(ln*6))-px;
		py--;
		// Records the right edge of the text just drawn.
		textend=px+(ln*6);
   		char [] c_word = word.toCharArray();
   		for (int p=0;p<ln;p++)
   		{
   			c=c_word[p];
			if(c>32)
			{
				
    			// Turns the character code into a glyph column and row offset. Codes above 49
    			// after the shift close a gap of 5, and every 31 columns moves down one strip row.
    			// Tracing 'A' (65): 65+1-14 = 52, minus 5 gives 47, and 47-31 gives column 16 with
    			// a row offset of -5.
    			c=(c+1)-14;
    			if(c>49) c-=5;
    			int cpy=0;
    			if(c>=31)	{c-=31;cpy-=5;}
       			if(c>=31)	{c-=31;cpy-=7;}
    			g.setClip(px,py,8,7);
    			g.drawImage(Mapbit,px-(c<<3),py+cpy,20);
			}
   			px+=6;
   		}
	}
	
	
	/**
	 * Draws s as dig digits, starting at place value max and stepping down by 10 each time. ShowIt
	 * starts at 1, so every position is drawn, leading zeros included: s=42, dig=3, max=100 draws
	 * 0, 4, 2. The glyph for digit c is column c+4 of the strip.
	 */
	private void ShowNumber (Graphics g,int x,int y,int s,int dig,int max)
	{

		int c,ShowIt;
		ShowIt=1;
		c=0;
		for(int p=0;p<dig;p++)
		{
			c=(s/max);
			if((c>0)||(ShowIt!=0)||(max==1))
			{
				ShowIt=1;
				g.setClip(x,y,8,5);
				g.drawImage(Mapbit,x-((c+4)<<3),y-6,20);
				s-=(c*max);
			}
			x+=6;
			max/=10;
		}
	}
	
	
	private void ClearScreen(Graphics g)
	{
		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0,0,0);
		g.fillRect(0,0,ScnWidth,ScnHeight);
	}
	
	
	private void DrawSplash1(Graphics g)
	{		
		// The picture is drawn once and then released. Later frames repaint only the loading bar
		// over what is already on screen.
		if(SplashPic1!=null)
		{
			g.setClip(0, 0, ScnWidth, ScnHeight);
			g.setColor(0,0,0);
			g.fillRect(0, 0, ScnWidth, ScnHeight);
			g.drawImage(SplashPic1, ScnWidth>>1, ScnHeight>>1, 3);
			SplashPic1=null;
			System.gc();
			ClivePrint(g,0,8,"PUBLISHED BY",1);
		}
		// The three splash screens fill the bar in stages, shown in the order 3, 2, 1: 0 to 40,
		// 40 to 75, then here 75 to 110 as MenuTimer counts down from 280.
		DrawLoadingBar(g,110-(MenuTimer/8));
	}
	/**
	 * Second splash. Its bar fills the middle stretch, 40 to 75 px.
	 */
	private void DrawSplash2(Graphics g)
	{		
		if(SplashPic2!=null)
		{
			g.setClip(0, 0, ScnWidth, ScnHeight);
			g.setColor(0,0,0);
			g.fillRect(0, 0, ScnWidth, ScnHeight);
			g.drawImage(SplashPic2, ScnWidth>>1, ScnHeight>>1, 3);
			SplashPic2=null;
			System.gc();
			ClivePrint(g,0,8,"DEVELOPED BY",1);
		}
		DrawLoadingBar(g,75-(MenuTimer/8));
	}

	/**
	 * The first splash shown. ProcessSplash3 counts MenuTimer from 320 down by 2, so the bar grows
	 * from 0 to 40 px.
	 */
	private void DrawSplash3(Graphics g)
	{		
		g.setClip(0, 0, ScnWidth, ScnHeight);
		g.setColor(0,0,0);
		g.fillRect(0, 0, ScnWidth, ScnHeight);
		g.setClip((ScnWidth-100)>>1, 31+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,31+Voff,20);
		ClivePrint(g,0,ScnHeight-22,"LOADING",1);
		
		DrawLoadingBar(g,40-(MenuTimer/8));
	}

	private void DrawLoadingBar(Graphics g,int bar )
	{
		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor((0),(0),(100));
		// The outer frame is 111 px wide and the inner trough 109 px, so bar values up to 110 from
		// the splash screens fit or overrun by a single pixel.
		g.fillRect((ScnWidth>>1)-55,ScnHeight-14,111,5);
		g.setColor((0),(0),(10));
		g.fillRect((ScnWidth>>1)-54,ScnHeight-13,109,3);
		g.setColor((255),(0),(10));
		g.fillRect((ScnWidth>>1)-54,ScnHeight-13,bar,3);
	}
	
	/**
	 * The selected item is skipped on blink frames. With Moff at 1, item 1 is "start on level" and
	 * the remaining rows move down 15 px. Item indices run from 0 to 6+Moff, matching the wrap in
	 * ProcessMainMenu.
	 */
	private void DrawMainMenu(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		if(paused==0)	FlagVal++;
		if((MainMenuPtr!=0)||((FlagVal&2)==0))
		{
			if(lang==0)	ClivePrint(g,0,55+Voff,"NEW GAME",1);
			if(lang==1)	ClivePrint(g,0,45+Voff,"YENc OYUN",1);
		}
		if(Moff!=0) if((MainMenuPtr!=1)||((FlagVal&2)==0))
		{
			ClivePrint(g,0,63+Voff,"START ON LEVEL "+(1+HighestLevelShown),1);
			// Reads the shown level's columns (+2), rows (+0) and colours (+3) from its 4-entry
			// group in Levels.
			n=Levels[(HighestLevelShown<<2)+2];
			n2=Levels[(HighestLevelShown<<2)+0];
			ClivePrint(g,0,69+Voff,""+n+"`"+n2+", "+Levels[(HighestLevelShown<<2)+3]+" COLOURS",1);
			}
		if((MainMenuPtr!=1+Moff)||((FlagVal&2)==0))
		{

			if(Difficulty==0) ClivePrint(g,0,62+Voff+(Moff*15),"GAME\\VERY EASY",1);
			if(Difficulty==1) ClivePrint(g,0,62+Voff+(Moff*15),"GAME\\EASY",1);
			if(Difficulty==2) ClivePrint(g,0,62+Voff+(Moff*15),"GAME\\MEDIUM",1);
			if(Difficulty==3) ClivePrint(g,0,62+Voff+(Moff*15),"GAME\\HARD",1);
			if(Difficulty==4) ClivePrint(g,0,62+Voff+(Moff*15),"GAME\\GENIUS",1);
		}
			if((MainMenuPtr!=2+Moff)||((FlagVal&2)==0))
			{
				if(SoundOnOff==0) ClivePrint(g,0,71+Voff+(Moff*15),"SOUND IS OFF",1);
				else ClivePrint(g,0,71+Voff+(Moff*15),"SOUND IS ON",1);
			}

				
		if((MainMenuPtr!=3+Moff)||((FlagVal&2)==0))	ClivePrint(g,0,80+Voff+(Moff*15),"CONTROLS",1);
		if((MainMenuPtr!=4+Moff)||((FlagVal&2)==0))	ClivePrint(g,0,89+Voff+(Moff*15),"ABOUT",1);
		if((MainMenuPtr!=5+Moff)||((FlagVal&2)==0))	ClivePrint(g,0,98+Voff+(Moff*15),"HELP",1);
		if((MainMenuPtr!=6+Moff)||((FlagVal&2)==0))	ClivePrint(g,0,107+Voff+(Moff*15),"EXIT",1);
		
	}	
	
	
	/**
	 * Level intro. CONTINUE blinks when saveopt is 0, and the save option appears only from the
	 * second level on, matching ProcessKlinkerReady.
	 */
	private void DrawKlinkerReady(Graphics g)
	{

		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
			if(paused==0)	FlagVal++;

		ClivePrint(g,0,52+Voff,"LEVEL "+(1+CurrentLevel),1);
		ClivePrint(g,0,66+Voff,"COLOURS "+KlinkerColours,1);
		ClivePrint(g,0,74+Voff,"SIZE "+KlinkerSize+"`"+KlinkerHigh,1);

		ClivePrint(g,0,88+Voff,"LIVES "+Lives,1);
		ClivePrint(g,0,96+Voff,"CLUES "+clues,1);

		if((saveopt!=0)||((FlagVal&2)==0))	ClivePrint(g,0,110+Voff,"CONTINUE",1);
		
		if(CurrentLevel==0) return;
		if((saveopt==0)||((FlagVal&2)==0))	ClivePrint(g,0,118+Voff,"SAVE AND CONTINUE",1);
		
	}	
	private void DrawLifeLost(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		ClivePrint(g,0,57+Voff,"TOO SLOW^",1);
		ClivePrint(g,0,80+Voff,"LIFE LOST",1);
		ClivePrint(g,0,93+Voff,"LIVES REMAINING",1);
		ClivePrint(g,0,101+Voff,""+Lives,1);
	}

	private void DrawGameOver(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		
		if(lang==0)	ClivePrint(g,0,57+Voff,"ALL LIVES LOST",1);
		if(lang==0)	ClivePrint(g,0,77+Voff,"GAME OVER",1);

		if(lang==1)	ClivePrint(g,0,57+Voff,"TeM CANLAR BcTTc",1);
		if(lang==1)	ClivePrint(g,0,77+Voff,"OYUN BcTTc",1);
	}
	private void DrawWholeGameComplete(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		 
			ClivePrint(g,0,56+Voff,"CONGRATULATIONS^",1);
			ClivePrint(g,0,68+Voff,"YOU HAVE COMPLETED",1);
			ClivePrint(g,0,76+Voff,"EVERY LEVEL^",1);
			
			ClivePrint(g,0,88+Voff,"NOW TRY",1);
			ClivePrint(g,0,96+Voff,"ROCKETEER,",1);
			ClivePrint(g,0,104+Voff,"ALSO PUBLISHED",1);
			ClivePrint(g,0,112+Voff,"BY ACME",1);

	}
	private void DrawControls(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		ClivePrint(g,0,54+Voff,"CONTROLS",1);
		ClivePrint(g,0,63+Voff,"SELECT A TILE WITH",1);
		ClivePrint(g,0,70+Voff,"THE CURSOR OR STYLUS,",1);
		ClivePrint(g,0,77+Voff,"THEN SELECT ANOTHER",1);
		ClivePrint(g,0,84+Voff,"TO SWAP THEM OVER",1);

		ClivePrint(g,0,93+Voff,"USE 1 AND 3 TO",1);
		ClivePrint(g,0,100+Voff,"SCROLL A ROW",1);
		ClivePrint(g,0,109+Voff,"USE 7 AND 9 TO",1);
		ClivePrint(g,0,116+Voff,"SCROLL A COLUMN",1);

		ClivePrint(g,0,125+Voff,"PRESS 0 TO",1);
		ClivePrint(g,0,132+Voff,"USE A CLUE",1);

	}
	
	private void DrawAbout(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		
		if(lang==0)	ClivePrint(g,0,56+Voff,"ORIGINAL CONCEPT",1);
		if(lang==0)	ClivePrint(g,0,64+Voff,"JOHN DOE",1);
		if(lang==0)	ClivePrint(g,0,74+Voff,"/ 2004",1);
		if(lang==0)	ClivePrint(g,0,82+Voff,"EXAMPLE STUDIOS",1);
		if(lang==0)	ClivePrint(g,0,90+Voff,"ENGLAND-NEW YORK",1);
		if(lang==0)	ClivePrint(g,0,98+Voff,"STUDIO.EXAMPLE",1);
		
		if(lang==0)	ClivePrint(g,0,108+Voff,"PUBLISHED BY",1); 
		if(lang==0)	ClivePrint(g,0,116+Voff,"ACME",1);
		if(lang==0)	ClivePrint(g,0,124+Voff,"PUBLISHER.EXAMPLE",1);


		if(lang==1)	ClivePrint(g,0,46+Voff,"ORcJcNAL FcKcR",1);
		if(lang==1)	ClivePrint(g,0,54+Voff,"JOHN DOE",1);
		if(lang==1)	ClivePrint(g,0,64+Voff,"_ 2003",1);
		if(lang==1)	ClivePrint(g,0,72+Voff,"EXAMPLE LTD",1);
		if(lang==1)	ClivePrint(g,0,80+Voff,"cNGcLTERE-NEW YORK",1);
		if(lang==1)	ClivePrint(g,0,88+Voff,"LTD.EXAMPLE",1);

		if(lang==1)	ClivePrint(g,0,98+Voff,"YAYINCI",1);
		if(lang==1)	ClivePrint(g,0,106+Voff,"EXAMPLE GAMES",1);
		if(lang==1)	ClivePrint(g,0,114+Voff,"GAMES.EXAMPLE",1);

	}
	
	

	private void DrawHelp(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		ClivePrint(g,0,58+Voff,"THE CLOCK RUNS DOWN.",1);
		ClivePrint(g,0,66+Voff,"RUNNING OUT LOSES",1);
		ClivePrint(g,0,74+Voff,"A LIFE. TIME LEFT",1);
		ClivePrint(g,0,82+Voff,"WHEN A BOARD IS SOLVED",1);
		ClivePrint(g,0,90+Voff,"BECOMES SCORE.",1);
		ClivePrint(g,0,100+Voff,"EVERY 1000 POINTS GIVES",1);
		ClivePrint(g,0,108+Voff,"A CLUE, UP TO 9.",1);
		ClivePrint(g,0,118+Voff,"PRESS 0 TO USE A CLUE.",1);
	}
	
	
	private void DrawHelp2(Graphics g)
	{
		ClearScreen(g);
		g.setClip((ScnWidth-100)>>1, 1+Voff, 100,48);
		g.drawImage(NamePic,(ScnWidth-100)>>1,1+Voff,20);
		
		if(lang==0)	ClivePrint(g,0,58+Voff,"INSTRUCTIONS",1);
		if(lang==0)	ClivePrint(g,0,68+Voff,"REARRANGE THE TILES",1);
		if(lang==0)	ClivePrint(g,0,76+Voff,"SO THE TOUCHING",1);
		if(lang==0)	ClivePrint(g,0,84+Voff,"CORNERS ARE",1);
		if(lang==0)	ClivePrint(g,0,92+Voff,"THE SAME COLOUR",1);

		if(lang==1)	ClivePrint(g,0,48+Voff,"KULLANIM",1);
		if(lang==1)	ClivePrint(g,0,58+Voff,"PARaALARI OYNATARAK",1);
		if(lang==1)	ClivePrint(g,0,66+Voff,"BcTcdcK KbdELERcN",1);
		if(lang==1)	ClivePrint(g,0,74+Voff,"AYNI RENKTE",1);
		if(lang==1)	ClivePrint(g,0,82+Voff,"OLMASINI SAfLA",1);
		
		// Draws a 32x32 piece of the title image starting 100 px in, beyond the 100-px-wide name
		// area used elsewhere.
		g.setClip((ScnWidth>>1)-16,122,32,32);
		g.drawImage(NamePic,(ScnWidth>>1)-16-100,122,20);
		
	}
	
	/**
	 * Draws the play screen in layers: edge clues, the quarter-tile board with match highlights,
	 * the two animated blocks during a swap, then the HUD and timer bar. Sprite sheet offsets use
	 * columns for tile state, rows of 2*TileSize per colour, and TileSize-sized halves for the
	 * quadrant.
	 */
	private void DrawGame(Graphics g)
	{
		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0,0,0);
		g.fillRect(0,0,ScnWidth,ScnHeight);
		
		if(KlinkerDone==0)
		{
			// Each revealed block shows two quarter-tile edge slivers, taken from the solved
			// layout in grid2. When clueflash bit 2 is set, the newest side shows one block fewer,
			// so it blinks. For example, cluet=2 with TileSize 12 draws 4 slivers above the board,
			// at x offsets 0, 12, 24 and 36.
			n=cluet*2;
			if((clueflash&4)!=0) if(clueside==0) n-=2;
			for(x=0;x<n;x++)
			{
				col=grid2[x][0];
				xh=x&1;
				xo=x*TileSize+KlinkerWindowX;
				if(TileSize==12)
				{
					yo=KlinkerWindowY-5;
					g.setClip(xo+1,yo,10,4);
					g.drawImage(SpritePic,xo-(xh*12),yo-((col*24)+19),20);
				}
				else
				{
					yo=KlinkerWindowY-3;
					g.setClip(xo+1,yo,6,2);
					g.drawImage(SpritePic,xo-(xh*8),yo-((col*16)+13),20);
				}
			}
			

			n=cluer*2;
			if((clueflash&4)!=0) if(clueside==1) n-=2;
			for(y=0;y<n;y++)
			{
				col=grid2[(KlinkerSize*2)-1][y];
				yh=y&1;
				yo=y*TileSize+KlinkerWindowY;
				xo=(KlinkerSize*2)*TileSize+KlinkerWindowX+1;
				if(TileSize==12)
				{
					g.setClip(xo,yo+1,4,10);
					g.drawImage (SpritePic,xo-1,yo-(yh*12)-(col*24),20);
				}
				else
				{
					g.setClip(xo,yo+1,2,6);
					g.drawImage (SpritePic,xo-1,yo-(yh*8)-(col*16),20);
				}
			}
			
			// The bottom and left strips are filled from the far end backwards, so clues run
			// clockwise around the board.
			n=clueb*2;
			if((clueflash&4)!=0) if(clueside==2) n-=2;
			for(x=0;x<n;x++)
			{
				col=grid2[((KlinkerSize*2)-1)-x][(KlinkerHigh*2)-1];
				xh=1-(x&1);
				xo=(((KlinkerSize*2)-1)-x)*TileSize+KlinkerWindowX;
				if(TileSize==12)
				{
					yo=KlinkerWindowY+(KlinkerHigh*24)+1;
					g.setClip(xo+1,yo,10,4);
					g.drawImage(SpritePic,xo-(xh*12),yo-((col*24)+1),20);
				}
				else
				{
					yo=KlinkerWindowY+(KlinkerHigh*16)+1;
					g.setClip(xo+1,yo,6,2);
					g.drawImage(SpritePic,xo-(xh*8),yo-((col*16)+1),20);
				}
			}
			

			n=cluel*2;
			if((clueflash&4)!=0) if(clueside==3) n-=2;
			for(y=0;y<n;y++)
			{
				col=grid2[0][((KlinkerHigh*2)-1)-y];
				yh=1-(y&1);
				yo=(((KlinkerHigh*2)-1)-y)*TileSize+KlinkerWindowY;
				if(TileSize==12)
				{
					xo=KlinkerWindowX-5;
					g.setClip(xo,yo+1,4,10);
					g.drawImage(SpritePic,xo-19,(yo-(yh*12)-(col*24)),20);
				}
				else
				{
					xo=KlinkerWindowX-3;
					g.setClip(xo,yo+1,2,6);
					g.drawImage(SpritePic,xo-13,(yo-(yh*8)-(col*16)),20);
				}
			}
				
		}
		
		// tx selects the sprite column: 0 plain, 1 the selected block, 2 the cursor block, with 3
		// added when the cell's shared corner matches. A corner matches when every cell touching
		// that corner point has the same colour. Inside the board that means three neighbours: the
		// top-left quarter at (2,2) is compared with (1,1), (2,1) and (1,2). On a border only the
		// one cell across the block edge is compared, and the board's outer corners never match.
		for(y=0;y<(KlinkerHigh*2);y++)
		{
			for(x=0;x<(KlinkerSize*2);x++)
			{
				col=grid[x][y];
				xh=x&1;
				yh=y&1;
				xo=x*TileSize+KlinkerWindowX;
				yo=y*TileSize+KlinkerWindowY;
				
				g.setClip(xo,yo,TileSize,TileSize);
				tx=0;
				if(KlinkerDone==0)
				{
					if((KlinkerSelected==1)&&((x/2)==Swap1x)&&((y/2)==Swap1y)) tx++;
					else
						if(((x/2)==KlinkerCursorx)&&((y/2)==KlinkerCursory)) tx+=2;
				}
				
				// During a swap, the two blocks in motion (tx non-zero) are left out here and
				// drawn at their animated positions further down.
				if((swapping==0)||(tx==0))
				{
					
					if(xh==0)
					{
						if(yh==0) //top left of four
						{
							if(y==0) //top
							{
								if(x!=0) if(col==grid[x-1][y]) tx+=3;
							}
							else
								if(x==0)
								{
									if(col==grid[x][y-1]) tx+=3;
								}
								else
									if((col==grid[x-1][y-1])&&
											(col==grid[x][y-1])&&
											(col==grid[x-1][y])) tx+=3;
						}//top left
						else //bottom left
						{
	     					if(y==(KlinkerHigh*2)-1) //bottom
	     					{
	     						if(x!=0) if(col==grid[x-1][y]) tx+=3;
	     					}
							else
								if(x==0)
								{
									if(col==grid[x][y+1]) tx+=3;
								}
								else
									if((col==grid[x-1][y])&&
											(col==grid[x-1][y+1])&&
											(col==grid[x][y+1])) tx+=3;
						}
					}
					else
					{
						if(yh==0) //top right of four
						{
							if(y==0) //top
							{
								if(x!=(KlinkerSize*2)-1) if(col==grid[x+1][y]) tx+=3;
							}
							else
								if(x==(KlinkerSize*2)-1)
								{
									if(col==grid[x][y-1]) tx+=3;
								}
								else
									if((col==grid[x][y-1])&&
											(col==grid[x+1][y-1])&&
											(col==grid[x+1][y])) tx+=3;
						}//top right
						else
						{
	     					if(y==(KlinkerHigh*2)-1) //bottom
	     					{
	     						if(x!=(KlinkerSize*2)-1) if(col==grid[x+1][y]) tx+=3;
	     					}
							else
								if(x==(KlinkerSize*2)-1)
								{
									if(col==grid[x][y+1]) tx+=3;
								}
								else
									if((col==grid[x+1][y])&&
											(col==grid[x][y+1])&&
											(col==grid[x+1][y+1])) tx+=3;
						}
					}
	
					
					if(TileSize==12) g.drawImage(SpritePic,xo-((tx*24)+(xh*12)),yo-((col*24)+(yh*12)),20);
					else g.drawImage(SpritePic,xo-((tx*16)+(xh*8)),yo-((col*16)+(yh*8)),20);
					// Matched cells flash while their timez countdown runs. Each drawn frame takes
					// 4 from it, and the overlay at column 6 (144 or 96 px) shows when bit 3 is
					// set. Starting from 64, that gives 16 frames of two on, two off.
					if((KlinkerDone==0)&&(tx>=3))
					if(timez[x][y]>0)
					{
						timez[x][y]-=4;
						if((timez[x][y]&8)!=0)
						{
							if(TileSize==12) g.drawImage(SpritePic,xo-(144+(xh*12)),yo-((col*24)+(yh*12)),20);
							else g.drawImage(SpritePic,xo-(96+(xh*8)),yo-((col*16)+(yh*8)),20);
						}
					}
				}
			}

			}
		
		// The swap runs in two halves. While swapping is above 64, per goes from 8 down to 1: r1
		// starts at p2 and heads for p3, while r2 starts at p1 and heads for p4. After that, per
		// goes from 8 down to 0: r1 moves from p3 to p1 and r2 from p4 to p2. The selected block
		// therefore ends on the cursor's place and the cursor block on the selected one, each
		// taking a bent path on opposite sides.
		if(swapping>0)
		{
			if(swapping>64)
			{
				per=(swapping/8)-8;
				r1x=p3x-(per*(p3x-p2x)/8);
				r1y=p3y-(per*(p3y-p2y)/8);
				r2x=p4x-(per*(p4x-p1x)/8);
				r2y=p4y-(per*(p4y-p1y)/8);
			}
			else
			{
				per=swapping/8;
				r1x=p1x+((per*(p3x-p1x)/8));
				r1y=p1y+((per*(p3y-p1y)/8));
				r2x=p2x+((per*(p4x-p2x)/8));
				r2y=p2y+((per*(p4y-p2y)/8));
			}
			
			for(y=0;y<2;y++)
			{
				for(x=0;x<2;x++)
				{
					// grid is not switched until the animation ends, so these cells still hold
					// each block's own colours. Both blocks are drawn with the cursor sprite
					// column (2*TileSize px).
					col=grid[(Swap1x*2)+x][(Swap1y*2)+y];
					g.setClip(r1x+(x*TileSize),r1y+(y*TileSize),TileSize,TileSize);
					
					if(TileSize==12)
					{
						g.drawImage(SpritePic,r1x-48,(r1y)-(col*24),20);
					}
					else
					{
						g.drawImage(SpritePic,r1x-32,(r1y)-(col*16),20);
					}
				}
			}
				for(y=0;y<2;y++)
				{
					for(x=0;x<2;x++)
					{
						col=grid[(KlinkerCursorx*2)+x][(KlinkerCursory*2)+y];
						g.setClip(r2x+(x*TileSize),r2y+(y*TileSize),TileSize,TileSize);
						
						if(TileSize==12)
						{
							g.drawImage(SpritePic,r2x-48,(r2y)-(col*24),20);
						}
						else
						{
							g.drawImage(SpritePic,r2x-32,(r2y)-(col*16),20);
						}
					}
				}
		}
		ClivePrint(g,3,2,"SCORE "+Score,0);
		ClivePrint(g,3,8,"COLOURS "+KlinkerColours,0);
		// While cluegone is counting, bit 2 hides the clue count on alternate groups of 4 updates.
		if((cluegone&4)==0)
		{
			ClivePrint(g,3,2,"CLUES "+clues,2);
		}
		ClivePrint(g,3,8,"LIVES "+Lives,2);
		
			// The bar width is 110*Secs/MaxSecs and its colour fades from green to red. At half
			// time, n=127 gives (128,127,0) and a width of 55. Under 21 seconds the bar blinks on
			// bit 4 of framecounter.
			g.setClip(0,0,ScnWidth,ScnHeight);
			g.setColor((80),(80),(80));
			g.fillRect((ScnWidth>>1)-55,15,110,5);
			if((Secs>20)||((framecounter&16)==0))
			{
				n=(255*Secs)/MaxSecs;
				g.setColor((255-n),(n),(0));
				g.fillRect((ScnWidth>>1)-55,15,(110*Secs)/MaxSecs,5);
			}
		if(KlinkerDone==1) ClivePrint (g,0,ScnHeight-7,"CORRECT ^^^",1);
		if(KlinkerDone==2) ClivePrint (g,0,ScnHeight-7,"TOO SLOW...",1);
	}
	
   //================
   //================
	public void keyPressed(int keyCode)
   //================
   //================
	{
        	// Every flag is cleared first, so only the newest key counts. Number keys are matched
        	// by key code and directions by game action.
        	key_1=0;key_3=0;key_7=0;key_9=0;key_0=0;
   			key_up=0;key_down=0;key_left=0;key_right=0;key_fire=0;
   			if(keyCode==Canvas.KEY_NUM1) key_1=1;
   			if(keyCode==Canvas.KEY_NUM3) key_3=1;
   			if(keyCode==Canvas.KEY_NUM7) key_7=1;
   			if(keyCode==Canvas.KEY_NUM9) key_9=1;
   			if(keyCode==Canvas.KEY_NUM0) key_0=1;
   			int gameAction=getGameAction(keyCode);
        	if (gameAction == Canvas.UP) key_up=1;
        	if (gameAction == Canvas.DOWN) key_down=1;
        	if (gameAction == Canvas.LEFT) key_left=1;
        	if (gameAction == Canvas.RIGHT) key_right=1;
        	if (gameAction == Canvas.FIRE) key_fire=1;

       
   } // end of keyPressed
   //================
   //================
public void keyReleased (int keycode)
   //================
   //================
{
	// Clearing on release means a held key stays at 1 until it is let go. keyRepeated does
	// nothing, so held-key rates depend only on the Process methods' cooldown timers.
	key_1=0;key_3=0;key_7=0;key_9=0;key_0=0;
	key_up=0;key_down=0;key_left=0;key_right=0;key_fire=0;
} // end of keyReleased

   //================
   //================
	

	public void keyRepeated(int keyCode) { }


	
	public void pointerPressed(int x, int y)
	{ 
		key_1=0;key_3=0;key_7=0;key_9=0;key_0=0;
		key_up=0;key_down=0;key_left=0;key_right=0;key_fire=0;
		// Points below y 173 fall on the touch panel. During play the four corners act as the
		// scroll keys and the small square as the clue key; these are dropped while paused. Any
		// other panel tap maps to the d-pad: x<94 left, x>114 right, and in the middle column
		// y<205 up, y>226 down, otherwise fire. A tap at (100,215) is fire.
		if(y>173)
		{
			if(LoopMode==1)
			{
				System.out.println("x="+x+" y="+y);
				if((x<20)&&(y<213))
				{if(paused==0) key_9=1;return;}
				if((x>187)&&(y<213))
				{if(paused==0) key_7=1;return;}
				if((x<40)&&(y>234))
				{if(paused==0) key_1=1;return;}
				if((x>167)&&(y>234))
				{if(paused==0) key_3=1;return;}
				if((x>159)&&(x<168)&&(y>247))
				{if(paused==0) key_0=1;return;}
			}
			
			if(x<94) key_left=1;
			else
				if(x>114) key_right=1;
				else
					if(y<205) key_up=1;
					else
						if(y>226) key_down=1;
						else key_fire=1;
			
		}
		else
			if(paused==0)
				if(LoopMode==1)
					if(swapping==0)
					{
						// A tap on the board, while unpaused and not mid-swap, moves the cursor to
						// the tapped block by dividing the offset by 2*TileSize. For example,
						// TileSize 8 with the window at x 40: a tap at x 75 gives offset 35, which
						// is block 2. point then makes ProcessGame treat it as a fire press.
						int ppx=x-KlinkerWindowX;
						int ppy=y-KlinkerWindowY;
						
						if(ppx>=0)
						if(ppy>=0)
						if(ppx<TileSize*KlinkerSize*2)
						if(ppy<TileSize*KlinkerHigh*2)
						{
							x=ppx/(TileSize*2);
							y=ppy/(TileSize*2);
							KlinkerCursorx=x;
							KlinkerCursory=y;
							point=1;
						}
					}
		
	} // end of pointerPressed
	
	
	
	public void pointerReleased(int x, int y)
	{
		key_1=0;key_3=0;key_7=0;key_9=0;key_0=0;
		key_up=0;key_down=0;key_left=0;key_right=0;key_fire=0;
	}

	public void pointerDragged(int x, int y)
	{
	}

	
		private void ProcessSplash1()
		{
			if(FirstFrame==1)
			{
				FirstFrame=0;
				MenuTimer=280;
			}
			MenuTimer--;
			// Splash order is 11, 10, 9, then the main menu. Each screen changes LoopModeWanted
			// when its counter reaches exactly 0.
			if(MenuTimer==0)
			{
				LoopModeWanted=5;
				soundwanted=6;
			}
		}
		private void ProcessSplash2()
		{
			if(FirstFrame==1)
			{
				FirstFrame=0;
				MenuTimer=280;
			}
			MenuTimer--;
			if(MenuTimer==0)  LoopModeWanted=9;
		}
		private void ProcessSplash3()
		{
			if(FirstFrame==1)
			{
				FirstFrame=0;
				MenuTimer=320;
				
			}
			// Counting down by 2 from an even start reaches 0 exactly; an odd start would step
			// past it.
			MenuTimer-=2;
			
			if(MenuTimer==0) LoopModeWanted=10;
		}
		
		private void ProcessMainMenu()
		{
			if(FirstFrame==1)
			{
    			MenuTimer=10;
    			FirstFrame=0;
    			// Every entry reloads the saved level and decides whether the extra menu item is
    			// shown.
    			HighestLevelShown=HighestLevelReached;
    			Moff=0;
    			if(HighestLevelShown!=0) Moff=1;
			}
			
    		
    		// MenuTimer also limits how fast the pointer moves: after each move or action, 5
    		// updates pass before the next key is read. Moving past either end wraps, so with Moff
    		// 1 the indices run from 0 to 7.
    		if(MenuTimer==0)
    		{
    			if(key_up==1)
    			{
    				MainMenuPtr--;
    				if(MainMenuPtr==-1) MainMenuPtr=6+Moff;
    				MenuTimer=5;
			    	soundwanted=5;
    			}
    			
    			if(key_down==1)
    			{
    				MainMenuPtr++;
    				if(MainMenuPtr==7+Moff) MainMenuPtr=0;
    				MenuTimer=5;
			    	soundwanted=5;
    			}
    			
    			if(key_fire==1)
    			{
    	  			if(MainMenuPtr==0) 
    	  			{
    	  				// A new game starts with 3 lives and 9 clues, or 5 clues on hard and none
    	  				// on genius.
    	  				CurrentLevel=0;
    	  				Lives=3;
    	  				clues=9;
    	  				if(Difficulty==3) clues=5;
    	  				if(Difficulty==4) clues=0;
    	  				Score=0;
    	  				scrup=0;
    	  				saveopt=0;
    	  				LoopModeWanted=14;
    	  			}
    	  			
    	  			if(Moff!=0) if(MainMenuPtr==1) 
    	  			{
    	  				// Continuing restores the snapshot taken by "save and continue",
    	  				// difficulty included, and overwrites the menu's difficulty choice.
    	  				CurrentLevel=HighestLevelShown;
    	  				Difficulty=HighestLevelReacheddiff;
    	  				Lives=HighestLevelReachedlives;
    	  				clues=HighestLevelReachedclues;
    	  				Score=0;
    	  				scrup=0;

    	  				saveopt=0;
    	  				LoopModeWanted=14;
    	  			}
    	  			
    	  			if(MainMenuPtr==1+Moff) 
    	  			{
    	  				// Difficulty cycles 0 to 4 and is saved at once. The sound toggle below is
    	  				// saved the same way.
    	  				Difficulty++;
    	  				if(Difficulty>4) Difficulty=0;
    	  				savedata[1]=(byte)Difficulty;
    	  				SaveGame();
    	  			}
    	  			if(MainMenuPtr==2+Moff) 
    	  			{
    	  				SoundOnOff=1-SoundOnOff;
    	  				savedata[175]=(byte)SoundOnOff;
    	  				SaveGame();
    	  			}
    	  			if(MainMenuPtr==3+Moff) LoopModeWanted=7;
    	  			if(MainMenuPtr==4+Moff) LoopModeWanted=12;
    	  			if(MainMenuPtr==5+Moff) LoopModeWanted=4;
    	  			if(MainMenuPtr==6+Moff) key_exit=1;
    	  			MenuTimer=5;
    	  			soundwanted=6;
		    		
    			}
    		}
    		else MenuTimer--;
			
		}


		
		private void ProcessKlinkerReady()
		{
			
			if(FirstFrame==1)
			{
				MenuTimer=10;
				FirstFrame=0;
				// Each level has a 4-entry group in Levels: [0] rows, [2] columns, [3] colours.
				// For example, CurrentLevel 16 reads 3,240,4,9, which is 4 columns, 3 rows and 9
				// colours.
				KlinkerSize = Levels[(CurrentLevel<<2)+2];
				KlinkerHigh = Levels[(CurrentLevel<<2)+0];
				KlinkerColours = Levels[(CurrentLevel<<2)+3];
			}
    		if(MenuTimer==0)
    		{
    			
    		// Saving is offered only after the first level. Up picks continue and down picks save.
    		if(CurrentLevel!=0)
    		{
    			if(key_up==1) saveopt=0;
    			if(key_down==1) saveopt=1;
    		}
			if(key_fire==1)
			{
				if(saveopt!=0)
				{
					// Snapshots the level about to be played, together with difficulty, clues and
					// lives. CurrentLevel is at most 63 here, so it fits in a byte.
					HighestLevelReached=CurrentLevel;
					HighestLevelReacheddiff=Difficulty;
					HighestLevelReachedclues=clues;
					HighestLevelReachedlives=Lives;
    				savedata[0]=(byte)HighestLevelReached;
    				savedata[2]=(byte)HighestLevelReacheddiff;
    				savedata[3]=(byte)HighestLevelReachedclues;
    				savedata[4]=(byte)HighestLevelReachedlives;
					
    				SaveGame();
				}
				soundwanted=6;
				
				// InitGrid sets TileSize before the mode switch loads the matching tile sheet on
				// the next update. It also builds the solved board and copies it into grid2, so it
				// must come before ShuffleGrid.
				LoopModeWanted=1;
				KlinkerSelected=0;
				KlinkerKeyTimer=0;
				KlinkerCursorx=0;
				KlinkerCursory=0;
				InitGrid();
				ShuffleGrid();
				KlinkerDone=0;
			}
				
    		}
    		else MenuTimer--;
		}

		private void ProcessLifeLost()
		{
			if(FirstFrame==1)
			{
				// Runs once on entry. ProcessGame sends play here only while Lives is above 1, so
				// at least one life remains. Fire then replays the same level through the intro.
				Lives--;
				MenuTimer=20;
				FirstFrame=0;
			}
			
			if(MenuTimer==0)
			{
				if(key_fire==1) LoopModeWanted=14;
			}
			else MenuTimer--;
			
		}


		private void ProcessGameOver()
		{
			if(FirstFrame==1)
			{
				MenuTimer=20;
				FirstFrame=0;
			}
			
			if(MenuTimer==0)
			{
				if(key_fire==1) LoopModeWanted=5;
			}
			else MenuTimer--;
			
		}
		private void ProcessWholeGameComplete()
		{
			if(FirstFrame==1)
			{
				MenuTimer=20;
				FirstFrame=0;
			}
			
			if(MenuTimer==0)
			{
				if(key_fire==1) LoopModeWanted=5;
			}
			else MenuTimer--;
			
		}
		


		
		private void ProcessHelp()
		{
			if(FirstFrame==1)
			{
				MenuTimer=10;
				FirstFrame=0;
			}
			
			if(MenuTimer==0)
			{
				// The help pages chain together: instructions (4) leads up to the clock page (6),
				// and the clock page leads down or on fire back to 4. Fire on 4 returns to the
				// menu.
				if(key_fire==1)
				{
					soundwanted=6;
					LoopModeWanted=4;
				}
				if(key_down==1)
				{
					soundwanted=6;
					LoopModeWanted=4;
				}
			}
			else MenuTimer--;
		}

		private void ProcessHelp2()
		{
			if(FirstFrame==1)
			{
				MenuTimer=10;
				FirstFrame=0;
			}
			
			if(MenuTimer==0)
			{
				if(key_fire==1)
					{
					soundwanted=6;
					LoopModeWanted=5;
					}
				if(key_up==1)
				{
					soundwanted=6;
					LoopModeWanted=6;
				}
			}
			else MenuTimer--;
		}



		private void ProcessControls()
		{
			if(FirstFrame==1)
			{
				MenuTimer=10;
				FirstFrame=0;
			}
			
			if(MenuTimer==0)
			{
				if(key_fire==1)
					{
					soundwanted=6;
					LoopModeWanted=5;
					}
			}
			else MenuTimer--;
		}


		private void ProcessAbout()
		{
			if(FirstFrame==1)
			{
				MenuTimer=10;
				FirstFrame=0;
			}
			
			if(MenuTimer==0)
			{
				if(key_fire==1)
					{
					soundwanted=6;
					LoopModeWanted=5;
					}
			}
			else MenuTimer--;
		}
		
		
		private void ProcessGame()
		{
			if(FirstFrame==1)
			{
				FirstFrame=0;
				Mins=0;
				Secs = Levels[(CurrentLevel<<2)+1];
				// The clock length does not use the table time. It is (9-colours)*3+18 seconds per
				// block, times the block count, scaled by difficulty to 140, 120, 100, 80 or 60
				// percent. For a 3x2 board with 9 colours that is 18*6 = 108 seconds, or 151 on
				// very easy.
				Secs=9-KlinkerColours;
				Secs*=3;
				Secs+=18;
				Secs*=KlinkerSize*KlinkerHigh;
				if(Difficulty==0) Secs=(Secs*140)/100;
				if(Difficulty==1) Secs=(Secs*120)/100;
				if(Difficulty==2) Secs=(Secs*100)/100;
				if(Difficulty==3) Secs=(Secs*80)/100;
				if(Difficulty==4) Secs=(Secs*60)/100;
				System.out.println("Secs: "+Secs);
				MaxSecs=Secs;
				// The first clock second lasts 51 updates instead of 18.
				Ticks=50;
				Artistx=ScnWidth+10;
				ArtistFrame=0;
				Wifex=-54;
				WifeFrame=0;
				Celebrate=0;
				swapping=0;
				// Starting at 3 makes the first addclue call move to side 0, the top.
				clueside=3;
				cluegone=0;
				clueflash=0;
				cluet=0;
				clueb=0;
				cluer=0;
				cluel=0;
				// free clues on the easy levels do not use up the player's clues
				int cl=clues;
				// Very easy reveals (columns+rows)*2/3 blocks at the start: 3x2 gives 10/3, which
				// is 3. Easy reveals one.
				if(Difficulty==0)
				{
					n=((KlinkerSize+KlinkerHigh)*2)/3;
					for(x=0;x<n;x++)
					addclue();
				}
				
				if(Difficulty==1)
				{
					addclue();
				}
				clues=cl;
    			KlinkerKeyTimer=10;
    			
			}
			
			if(clueflash>0) clueflash--;
			if(cluegone>0) cluegone--;
			
    		if(KlinkerDone==0)
    		{
    			if(KlinkerKeyTimer>0) KlinkerKeyTimer--;
    			// Input is ignored while the swap plays. It lasts 16 updates, and the blocks are
    			// exchanged only when the counter reaches 0, with the cursor block as the second
    			// one.
    			if(swapping>0)
    			{
    				 swapping-=8;
    				if(swapping==0)
    				{
    					soundwanted=3;
    					Swap2x=KlinkerCursorx;
    					Swap2y=KlinkerCursory;
    					Switchem();
    					vibrawanted=3;
    					KlinkerSelected=0;
    				}
    				
    			}
    			else
    			{
        			if(KlinkerKeyTimer==0)
        			{
        	    		// If every edge is already fully revealed, addclue spends nothing, but the
        	    		// 30-update cooldown still applies. With no clues left, the count blinks.
        	    		if(key_0==1)
        	    		{
        	    			if(clues>0)
        	    			{
        	    				KlinkerKeyTimer=30;
        	    				addclue();
        	    			}
        	    			else cluegone=16;
        	    		}
        	    		// Keys 1 and 3 rotate the cursor's row left or right, and 7 and 9 rotate
        	    		// its column up or down. Each cancels any selection.
        	    		if(key_1==1)
        	    		{
        	    			soundwanted=1;
        	    			ScrollRowLeft();
        	    			KlinkerKeyTimer=10;
        	    			KlinkerSelected=0;
        	    			vibrawanted=4;
        	    		}
        	    		if(key_3==1)
        	    		{
        	    			soundwanted=1;
        	    			ScrollRowRight();
        	    			KlinkerKeyTimer=10;
        	    			KlinkerSelected=0;
        	    			vibrawanted=4;
        	    		}
        	    		if(key_7==1)
        	    		{
        	    			soundwanted=1;
        	    			ScrollColumnUp();
        	    			KlinkerKeyTimer=10;
        	    			KlinkerSelected=0;
        	    			vibrawanted=4;
        	    		}
        	    		if(key_9==1)
        	    		{
        	    			soundwanted=1;
        	    			ScrollColumnDown();
        	    			KlinkerKeyTimer=10;
        	    			KlinkerSelected=0;
        	    			vibrawanted=4;
        	    		}
        	    		// Cursor moves are bounded in block coordinates and repeat every 5 updates
        	    		// while held.
        	    		if((key_left==1)&&(KlinkerCursorx>0))
        	    		{
        	    			soundwanted=2;
        	    			KlinkerCursorx--;KlinkerKeyTimer=5;
        	    		}
        	    		if((key_right==1)&&(KlinkerCursorx<KlinkerSize-1))
        	    		{
        	    			soundwanted=2;
        	    			KlinkerCursorx++;KlinkerKeyTimer=5;
        	    		}
        	    		if((key_up==1)&&(KlinkerCursory>0))
        	    		{
        	    			soundwanted=2;
        	    			KlinkerCursory--;KlinkerKeyTimer=5;
        	    		}
        	    		if((key_down==1)&&(KlinkerCursory<KlinkerHigh-1))
        	    		{
        	    			soundwanted=2;
        	    			KlinkerCursory++;KlinkerKeyTimer=5;
        	    		}
        	    				// The first press marks the cursor block, and pressing it again
        	    				// unmarks it. Pressing a different block starts the swap. Because
        	    				// a tap already moved the cursor, a tap works as move plus fire.
        	    				if((key_fire==1)||(point==1))
        	    				{
        	    					point=0;
        	    					if(KlinkerSelected!=0)
        	    					{
        	    						if((KlinkerCursorx==Swap1x)&&(KlinkerCursory==Swap1y))
        	    						{
        	    							KlinkerSelected=0;
        	    						}
        	    						else
        	    						{
        	    							// start the swap animation; the two blocks rotate around their midpoint
        	    							swapping=128;
        	    							p1x=KlinkerCursorx*TileSize*2+KlinkerWindowX;
        	    							p1y=(KlinkerCursory*TileSize*2)+KlinkerWindowY;
        	    							p2x=(Swap1x*TileSize*2)+KlinkerWindowX;
        	    							p2y=(Swap1y*TileSize*2)+KlinkerWindowY;
        	    							// p3 and p4 are the midpoint of p1 and p2, offset by
        	    							// half the vector between them turned 90 degrees each
        	    							// way. For example, p1=(10,30) and p2=(34,30) give
        	    							// lx=24 and ly=0, so p3=(22,18) and p4=(22,42): the
        	    							// blocks arc above and below.
        	    							lx=p2x-p1x;
        	    							ly=p2y-p1y;
        	    							p3x=p1x+(lx/2)+(ly/2);
        	    							p3y=p1y+(ly/2)-(lx/2);
        	    							p4x=p1x+(lx/2)-(ly/2);
        	    							p4y=p1y+(ly/2)+(lx/2);
        	    						}
		        	    				KlinkerKeyTimer=10;
        	    					}
        	    					else
        	    					{
        	    						soundwanted=4;
        	    						
        	    						Swap1x=KlinkerCursorx;Swap1y=KlinkerCursory;
        	    						KlinkerKeyTimer=10;
        	    						KlinkerSelected=1;
        	    					}
        	    				}
        	    				
        	    		}
        		
    			}
    			
    		}
		    		

    		// CheckGrid runs every update. KlinkerDone 1 sticks once reached, and the sound is
    		// requested only on the first detection.
    		if(CheckGrid()==1)
    		{		
    			if(KlinkerDone==0) soundwanted=8;
				KlinkerDone=1;	
    		}
			
    		if(KlinkerDone==0)
    		{
    			// When both Secs and Mins reach 0 on a tick, the level fails with KlinkerDone 2.
    			// Mins starts at 0, so the other branch is not taken here.
    			if(Ticks==0)
    			{
    				if(Secs==0)
    				{
    					if(Mins==0)
    					{
    		    			if(KlinkerDone==0) soundwanted=7;
    						KlinkerDone=2;
    					}
    					else {Ticks=17;Secs=59;Mins--;}
    					
    				}
    				else {Ticks=17;Secs--;}
    			}
    			else Ticks--;
    		}
    		// After a solve, up to two remaining seconds become two points each update. Each full
    		// 1000 points adds a clue, up to 9. Celebrate is held at 51 while the tally runs and
    		// only climbs once the clock is empty. From 40 onward, InitGrid builds a fresh solved
    		// board every update. At 100 the next level starts, and after level index 63 the
    		// completion screen follows.
    		if(KlinkerDone==1)
    		{
    			if(Secs>0) {Secs--;Score++;scrup++;
    			if(scrup==1000)
    			{
    				scrup=0;
        			if(clues<9) {clues++;cluegone=16;}
    			}
    			if(Celebrate>50) Celebrate=50;
    			}
    			if(Secs>0) {Secs--;Score++;scrup++;
    			if(scrup==1000)
    			{
    				scrup=0;
    				if(clues<9) {clues++;cluegone=16;}
    			}
    			if(Celebrate>50) Celebrate=50;
    			}
    			Celebrate++;
    			if(Celebrate>=40) InitGrid();
    			if(Celebrate>=100)
    			{
    				CurrentLevel++;
    				
    				if(CurrentLevel==64) LoopModeWanted=2;
    				else
    				LoopModeWanted=14;
    			}
    		}
    		if(KlinkerDone==2)
    		{
    			// Failure shows "too slow" for 80 updates before going to the life-lost screen, or
    			// to game over if this was the last life.
    			Celebrate++;
    			if(Celebrate>=80) 
    			{
    				if(Lives>1) LoopModeWanted=3;//life lost
    				else LoopModeWanted=8;//game over
    			}
    		}
		}

		/**
		 * Reveals one more block on the next side, clockwise after the last one, that still has
		 * room. The top and bottom hold up to KlinkerSize blocks and the sides up to KlinkerHigh.
		 * It uses the shared field y as its counter. If all four sides are full, no clue is spent
		 * and the flash stops.
		 */
		public void addclue()
		{
			for(y=0;y<4;y++) 
			{
				clueside++;clueside&=3;
				int wx=0;
				if((clueside==0)&&(cluet<KlinkerSize)) {cluet++;wx++;}
				if((clueside==1)&&(cluer<KlinkerHigh)) {cluer++;wx++;}
				if((clueside==2)&&(clueb<KlinkerSize)) {clueb++;wx++;}
				if((clueside==3)&&(cluel<KlinkerHigh)) {cluel++;wx++;}
				if(wx>0) 
				{
					soundwanted=1;
					clueflash=20;
					clues--;
					return;
				}
			}
			clueflash=0;
		}

		/**
		 * Rotates the cursor's row right by exchanging neighbouring blocks from the right end:
		 * [A,B,C] becomes [A,C,B], then [C,A,B]. It then flashes a band four cells tall covering
		 * the row, with one cell above and below.
		 */
		public void ScrollRowRight()
		{
			Swap1y=KlinkerCursory;Swap2y=KlinkerCursory;
			Swap1x=KlinkerSize-1;Swap2x=KlinkerSize-2;

			for(int t=0;t<KlinkerSize-1;t++)
			{
				Switchem();
				Swap1x--;Swap2x--;
			}
			
			int n=KlinkerCursory*2-1;
			for(int n2=n;n2<n+4;n2++)
				for(int n3=0;n3<=KlinkerSize*2;n3++) 
					if((n3>=0)&&(n3<=KlinkerSize*2))
						if((n2>=0)&&(n2<=KlinkerHigh*2))
							timez[n3][n2]=64;
			
		}
		/**
		 * Left rotation works the same way from the left end: [A,B,C] becomes [B,A,C], then
		 * [B,C,A].
		 */
		public void ScrollRowLeft()
		{
			Swap1y=KlinkerCursory;Swap2y=KlinkerCursory;
			Swap1x=0;Swap2x=1;

			for(int t=0;t<KlinkerSize-1;t++)
			{
				Switchem();
				Swap1x++;Swap2x++;
			}

			int n=KlinkerCursory*2-1;
			for(int n2=n;n2<n+4;n2++)
				for(int n3=0;n3<=KlinkerSize*2;n3++)
					if((n3>=0)&&(n3<=KlinkerSize*2))
						if((n2>=0)&&(n2<=KlinkerHigh*2))
							timez[n3][n2]=64;
			
		}
		/**
		 * Column rotation works like the row rotations, along y. Down carries the bottom block to
		 * the top, and up (below) carries the top block to the bottom.
		 */
		public void ScrollColumnDown()
		{
			Swap1x=KlinkerCursorx;Swap2x=KlinkerCursorx;
			Swap1y=KlinkerHigh-1;Swap2y=KlinkerHigh-2;

			for(int t=0;t<KlinkerHigh-1;t++)
			{
				Switchem();
				Swap1y--;Swap2y--;
			}

			int n2=KlinkerCursorx*2-1;
			for(int n=n2;n<n2+4;n++)
				for(int n3=0;n3<=KlinkerHigh*2;n3++)
					if((n>=0)&&(n<=KlinkerSize*2))
						if((n3>=0)&&(n3<=KlinkerHigh*2))
							timez[n][n3]=64;
			
		}
		public void ScrollColumnUp()
		{
			Swap1x=KlinkerCursorx;Swap2x=KlinkerCursorx;
			Swap1y=0;Swap2y=1;

			for(int t=0;t<KlinkerHigh-1;t++)
			{
				Switchem();
				Swap1y++;Swap2y++;
			}
			
			int n2=KlinkerCursorx*2-1;
			for(int n=n2;n<n2+4;n++)
				for(int n3=0;n3<=KlinkerHigh*2;n3++)
					if((n>=0)&&(n<=KlinkerSize*2))
						if((n3>=0)&&(n3<=KlinkerHigh*2))
							timez[n][n3]=64;
			
		}



		public void InitGrid()
		{
			colzct=0;
			// Colours are dealt round-robin to the corner points, then mixed with 100 random pair
			// swaps. A 3x2 board with 9 colours has 12 points, dealt 0 to 8 and then 0, 1, 2.
			// Taking the negative of a negative remainder keeps each index within 0..count-1.
			for(int t=0;t<(KlinkerSize+1)*(KlinkerHigh+1);t++) 
			{
				colz[t]=colzct;
				colzct++;
				if(colzct==KlinkerColours) colzct=0;
			}
			for(int q=0;q<100;q++)
			{
				int pos1=random.nextInt()%((KlinkerSize+1)*(KlinkerHigh+1));
				if(pos1<0) pos1=-pos1;
				int pos2=random.nextInt()%((KlinkerSize+1)*(KlinkerHigh+1));
				if(pos2<0) pos2=-pos2;
				n=colz[pos1];
				colz[pos1]=colz[pos2];
				colz[pos2]=n;
			}
			// Points are coloured row by row, each taking the next colz entry, so colzct must be
			// reset first.
			colzct=0;
			for(int qy=0;qy<=KlinkerHigh;qy++) for(int qx=0;qx<=KlinkerSize;qx++)
				AssignColour(qx,qy);
			 
			// The board is centred across the screen and vertically in the space below the 21-px
			// HUD. On a 176-px screen, 3 columns of 24-px blocks give a 72-px window starting at x
			// 52.
			TileSize=KlinkerSizes[KlinkerSize];
			TileOffset=12;
			
			KlinkerCursorOx=105;
			KlinkerCursorOy=139;
			
			
			KlinkerSelectSize=16;
			if(TileSize>8) KlinkerSelectSize=24;
			
			KlinkerWindowSize=TileSize*2*KlinkerSize;
			KlinkerWindowSizeh=TileSize*2*KlinkerHigh;
			KlinkerWindowX=(ScnWidth-KlinkerWindowSize)/2;
			KlinkerWindowY=21+((ScnHeight-21-KlinkerWindowSizeh)/2);
			
			for(int p=0;p<12;p++) for(int s=0;s<12;s++)
				grid2[p][s]=grid[p][s];
		}

		/**
		 * A corner point colours the quarter cells that touch it: four inside the board, two on an
		 * edge and one at a board corner. Point (1,1) sets cells (1,1), (2,1), (1,2) and (2,2).
		 * Those cells belong to different blocks, so in a freshly built board every shared corner
		 * matches.
		 */
		public void AssignColour(int x,int y)
		{
			int col=colz[colzct];
			colzct++;
			
			if(y!=0)
			{
    			if(x!=0)
    			{
    				grid[(x*2)-1][(y*2)-1]=col;
    				timez[(x*2)-1][(y*2)-1]=64;
    			}
    			if(x!=KlinkerSize)
    			{
	    			grid[(x*2)-0][(y*2)-1]=col;
	    			timez[(x*2)-0][(y*2)-1]=64;
    			}
			}
			
			if(y!=KlinkerHigh)
			{
    			if(x!=0)
    			{
	    			grid[(x*2)-1][(y*2)-0]=col;
	    			timez[(x*2)-1][(y*2)-0]=64;
    			}
    			if(x!=KlinkerSize)
    			{
	    			grid[(x*2)-0][(y*2)-0]=col;
	    			timez[(x*2)-0][(y*2)-0]=64;
    			}
			}
			
		}

		public int CheckGrid()
		{
			// The board is solved when, across every inner block boundary, the cells on both sides
			// match: columns 2gx+1 and 2gx+2, then rows 2gy+1 and 2gy+2. Together these force all
			// four cells at each inner corner to be equal. Outer edge cells are not checked.
			for(int gx=0;gx<KlinkerSize-1;gx++) for(int gy=0;gy<KlinkerHigh*2;gy++)
				if(grid[gx*2+1][gy]!=grid[gx*2+2][gy]) return 0;
			
			for(int gy=0;gy<KlinkerHigh-1;gy++) for(int gx=0;gx<KlinkerSize*2;gx++)
				if(grid[gx][gy*2+1]!=grid[gx][gy*2+2]) return 0;
			
			return 1;
		}

		public void ShuffleGrid()
		{
			// Makes 20 swaps between random blocks. A swap that picks the same block twice leaves
			// the board unchanged.
			for(int q=0;q<20;q++)
			{
				Swap1x=random.nextInt()%KlinkerSize;
				Swap1y=random.nextInt()%(KlinkerHigh);
				Swap2x=random.nextInt()%KlinkerSize;
				Swap2y=random.nextInt()%(KlinkerHigh);
				if(Swap1x<0) Swap1x=-Swap1x;
				if(Swap1y<0) Swap1y=-Swap1y;
				if(Swap2x<0) Swap2x=-Swap2x;
				if(Swap2y<0) Swap2y=-Swap2y;
				Switchem();
			}
		}
		
		/**
		 * Exchanges the two 2x2 blocks at Swap1 and Swap2, which need not be adjacent. It then
		 * starts the flash on a 4x4 cell area around each block, one cell of margin on every side,
		 * limited to indices 0..2*size.
		 */
		public void Switchem()
		{
			int a1TL=grid[(Swap1x*2)+0][(Swap1y*2)+0];
			int a1TR=grid[(Swap1x*2)+1][(Swap1y*2)+0];
			int a1BL=grid[(Swap1x*2)+0][(Swap1y*2)+1];
			int a1BR=grid[(Swap1x*2)+1][(Swap1y*2)+1];
			int a2TL=grid[(Swap2x*2)+0][(Swap2y*2)+0];
			int a2TR=grid[(Swap2x*2)+1][(Swap2y*2)+0];
			int a2BL=grid[(Swap2x*2)+0][(Swap2y*2)+1];
			int a2BR=grid[(Swap2x*2)+1][(Swap2y*2)+1];

			grid[(Swap1x*2)+0][(Swap1y*2)+0]=a2TL;
			grid[(Swap1x*2)+1][(Swap1y*2)+0]=a2TR;
			grid[(Swap1x*2)+0][(Swap1y*2)+1]=a2BL;
			grid[(Swap1x*2)+1][(Swap1y*2)+1]=a2BR;
			grid[(Swap2x*2)+0][(Swap2y*2)+0]=a1TL;
			grid[(Swap2x*2)+1][(Swap2y*2)+0]=a1TR;
			grid[(Swap2x*2)+0][(Swap2y*2)+1]=a1BL;
			grid[(Swap2x*2)+1][(Swap2y*2)+1]=a1BR;

			n=(Swap1x*2)-1;
			n2=(Swap1y*2)-1;
			for(int n3=n2;n3<n2+4;n3++)
				for(int n4=n;n4<n+4;n4++)
					if((n4>=0)&&(n4<=KlinkerSize*2))
						if((n3>=0)&&(n3<=KlinkerHigh*2))
							timez[n4][n3]=64;
			
			n=(Swap2x*2)-1;
			n2=(Swap2y*2)-1;
			for(int n3=n2;n3<n2+4;n3++)
				for(int n4=n;n4<n+4;n4++)
					if((n4>=0)&&(n4<=KlinkerSize*2))
						if((n3>=0)&&(n3<=KlinkerHigh*2))
							timez[n4][n3]=64;
			
		}
	
	private boolean OpenFile()
	{
		try
		{
				// Opens the named store, creating it if missing. Any failure returns false, and
				// the caller then skips loading or saving.
				rs = RecordStore.openRecordStore("AbstractionHighScores", true);
				return true;
		}
		catch (RecordStoreNotFoundException e){return false;}
		catch (RecordStoreException e){return false;}
		
	}
	
	private void CloseFile()
	{
		try
		{
			rs.closeRecordStore();
		}
	  	catch (RecordStoreNotOpenException e){gamealert=new Alert("C already closed");System.out.println("C already closed");}
	  	catch (RecordStoreException e){gamealert=new Alert("C some other error");System.out.println("C some other error");}
		
	}
	
    private void LoadGame()
    {
    	System.out.println("data size="+savedata.length);
      	if(OpenFile())
      	{
      		try
      		{
      			// Copies record 1 into savedata. A record longer than 177 bytes throws, and the
      			// defaults are kept.
      			rs.getRecord(1, savedata, 0);
      		}
      	  	catch (ArrayIndexOutOfBoundsException e){gamealert=new Alert("L record too big for array");System.out.println("L record too big for array");CloseFile();return;}
      	  	catch (InvalidRecordIDException e)
      		{
      			System.out.println("L record doesn't exist");
      	  	
      	  		try
      	  		{
      	  			// With no record 1, the defaults are added as a new record. A new store gives
      	  			// its first record id 1, which SaveGame relies on.
      	  			rs.addRecord(savedata,0,savedata.length);
      	  		
      	  		}
      	  		catch (RecordStoreFullException e1){gamealert=new Alert("L2 no room");System.out.println("L2 no room");CloseFile();return;}
      	  		catch (RecordStoreNotOpenException e1){gamealert=new Alert("L2 store closed");System.out.println("L2 store closed");return;}
      	  		catch (RecordStoreException e1){gamealert=new Alert("L2 general error");System.out.println("L2 general error");CloseFile();return;}
      	  		CloseFile();
      	  		return;
      		}
      	  	catch (RecordStoreNotOpenException e){gamealert=new Alert("L store closed");System.out.println("L store closed");return;}
      	  	catch (RecordStoreException e){gamealert=new Alert("L general error");System.out.println("L general error");CloseFile();return;}
      		System.out.println("GAME LOADED");
      		CloseFile();
      	}
    	
    }
    	
    private void SaveGame()
    {
    	if(OpenFile())
    	{
      		try
      		{
      			// Overwrites record 1 with all 177 bytes. On failure, only an alert is stored in
      			// gamealert, and the values in memory stay as they are.
      			rs.setRecord(1, savedata, 0, savedata.length);
      		}
      		catch (RecordStoreFullException e){gamealert=new Alert("S no room");System.out.println("S no room");CloseFile();return;}
      		catch (InvalidRecordIDException e){gamealert=new Alert("S record doesn't exist");System.out.println("S record doesn't exist");CloseFile();return;}
      		catch (RecordStoreNotOpenException e){gamealert=new Alert("S store closed");System.out.println("S store closed");return;}
      		catch (RecordStoreException e){gamealert=new Alert("S general error");System.out.println("S general error");CloseFile();return;}
      		System.out.println("GAME SAVED");
      		CloseFile();
    	}
    	
    }  
    
}
