/*
 * Runs the game as a MIDlet, with a 10 ms timer task as the link between the game canvas and the
 * device. The canvas never calls the MIDlet directly; it sets request fields (soundwanted,
 * pausedwanted, gamealert, key_exit and others), and on every tick the task reads each request,
 * clears it, acts on it, then repaints. startApp loads the sound players and attaches the pause
 * command, whose handler also works only by setting canvas fields. PlaySfx keeps a single current
 * player, so starting one effect stops the last.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class FourLinXseP900 extends MIDlet implements CommandListener {

    Player sfx1 = null;
    Player sfx2 = null;
    Player sfx3 = null;
    Player sfx4 = null;
    Player sfx5 = null;
    Player sfx6 = null;
    /**
     * Player most recently passed to PlaySfx; it is stopped before the next one starts.
     */
    Player lastsfx = null;
    /**
     * Set to 1 by startApp and to 0 if any player fails to load; PlaySfx plays nothing while it is
     * 0.
     */
    public int SoundAvailable;

    private Display display;
    private Timer timer;
    private Main_TimerTask task;
    static final Command pauseCommand = new Command("Pause", Command.ITEM, 1);
    public final Game_Draw canvas;
    public Alert mainalert;
    /**
     * Set by pauseApp; while it is nonzero, startApp returns at once, so a resume neither reloads
     * the players nor re-attaches the command.
     */
    public int GameInterrupted = 0;
    public int VibraTime = 0;
    private static Image img;
    
    public FourLinXseP900()
    {

        // Create a new periodic Timer to generate periodic timer events.
        timer = new Timer();        
        
        // Create & initialize the Task class:   
        task = new Main_TimerTask(this);

        // The first run fires at once, before the canvas exists; run does nothing until initit
        // gives it a canvas.
        timer.schedule(task, 0, 10);
        
        display = Display.getDisplay(this);
        canvas  = new Game_Draw();
        task.initit(canvas);
                
    }

    public void startApp()
    {
        if(GameInterrupted != 0) return;
        GameInterrupted = 0;
        display.setCurrent(canvas);
        canvas.addCommand(pauseCommand);
        canvas.setCommandListener(this);
        
        SoundAvailable = 1;

        try
        {
            // Any failure here, such as a missing resource, clears SoundAvailable; players created
            // before the failure stay set and are closed in destroyApp.
            sfx1 = Manager.createPlayer (canvas.getClass().getResourceAsStream("/on.mid") ,"audio/midi");
            sfx2 = Manager.createPlayer (canvas.getClass().getResourceAsStream("/laser.mid") ,"audio/midi");
            sfx3 = Manager.createPlayer (canvas.getClass().getResourceAsStream("/low.mid") ,"audio/midi");
            sfx4 = Manager.createPlayer (canvas.getClass().getResourceAsStream("/off.mid") ,"audio/midi");
            sfx1.realize();
            sfx2.realize();
            sfx3.realize();
            sfx4.realize();
        }
        catch(Exception e)
        {
            SoundAvailable = 0;
            System.out.println("couldnt load the samples - no sound available"); 
        }
    }

    /**
     * Only requests the pause; the timer task copies pausedwanted into paused on its next tick.
     */
    public void pauseApp(){ canvas.pausedwanted = 1; GameInterrupted = 1;}

    public void destroyApp(boolean suggested)
    {
        System.out.println("And relax...");
        // Stopped first so run cannot fire while the players are being closed.
        timer.cancel();
        // Releases the players that startApp loaded.
        if (sfx1 != null) sfx1.close();
        if (sfx2 != null) sfx2.close();
        if (sfx3 != null) sfx3.close();
        if (sfx4 != null) sfx4.close();
    }
    
//As the user selects a Command on the form, the commandAction(...) callback is invoked. 
//The action(s) that are performed in this method depend upon the user's interaction.
    public void commandAction(Command c, Displayable s)
    {
        // Ignored while LoopMode is 9, 10 or 11; otherwise pausedwanted toggles (0 to 1, 1 to 0),
        // and soundwanted -1 makes the next tick call PlaySfx(null), which stops the current
        // sound.
        if ((c.getCommandType() == Command.ITEM) && (canvas.LoopMode != 9) && (canvas.LoopMode != 10) && (canvas.LoopMode != 11))
        {
            canvas.soundwanted = -1;
            canvas.pausedwanted = (1 - canvas.pausedwanted);
            canvas.pauseopt = 0;
        }
    }

    /**
     * Passing null only stops the last sound. An exception is printed and swallowed, and lastsfx
     * keeps its old value if it occurs before the assignment.
     */
    public void PlaySfx( Player sfx)
    {
        if( (SoundAvailable != 0) && (canvas.SoundOnOff != 0)  )
        {
            try
            {
                if (lastsfx != null)
                    lastsfx.stop();

                if (sfx != null)
                {
                    if (lastsfx != sfx)
                        System.out.println("realizing " + sfx);
                    sfx.prefetch();
                    System.out.println("prefetching " + sfx);
                    sfx.start();
                    System.out.println("starting " + sfx);
                }
                lastsfx = sfx;
            }
            catch(Exception e)
            {
                System.out.println("sfx error " + e.toString());
            }
        }
    }   
    
    
    /**
     * The argument is the vibration length passed to Display.vibrate; errors are ignored.
     */
    public void Vibrate(int Vibrations)
    {
        if (canvas.VibraAvailable != 0)
        try
        {
            display.vibrate( Vibrations);
        }
        catch( Exception e) {}
    }

    static class Main_TimerTask extends TimerTask
    {
        private Game_Draw gcanvas;
        private final FourLinXseP900 owner;
        
        public Main_TimerTask(final FourLinXseP900 midlet){this.owner = midlet;  gcanvas = null; }
        
        public final void initit(Game_Draw boxcanvas){ gcanvas = boxcanvas; }

        public final void run()
        {
            if (gcanvas != null)
            {
                // The tick is the only place paused changes, so a pause request takes effect
                // within one 10 ms tick.
                if(owner.canvas.paused != owner.canvas.pausedwanted)
                    owner.canvas.paused = owner.canvas.pausedwanted;
                // Counts ticks only while unpaused, e.g. one second of unpaused play adds about
                // 100.
                if(owner.canvas.paused == 0)
                  owner.canvas.NumUpdates++;
                
                int wanted = owner.canvas.soundwanted;
                if(wanted != 0)
                {
                    // Cleared as soon as it is taken, so the same sound is not restarted on each
                    // 10 ms tick, and a request posted while this one plays waits for the next tick.
                    owner.canvas.soundwanted = 0;
                    System.out.println("sfx " + wanted);
                    // Codes map as: -1 stops, 3 and 4 both play sfx3, 6 plays sfx2, 8 plays sfx1;
                    // any other code is cleared without sound.
                    if(wanted == -1)
                        owner.PlaySfx(null);
                    if(wanted == 3)
                        owner.PlaySfx(owner.sfx3);
                    if(wanted == 4)
                        owner.PlaySfx(owner.sfx3);
                    if(wanted == 6)
                        owner.PlaySfx(owner.sfx2);
                    if(wanted == 8)
                        owner.PlaySfx(owner.sfx1);
                }
                if(owner.canvas.musicwanted != 0)
                {
                    
                    owner.canvas.musicwanted = 0;
                }
                if(owner.canvas.vibrawanted != 0)
                {
                    
                    owner.canvas.vibrawanted = 0;
                }
                // Clearing gamealert after showing it means each alert is shown once; it is
                // dismissed after 5000 ms.
                if(owner.canvas.gamealert != null)
                {
                    owner.mainalert = owner.canvas.gamealert;
                    owner.display.setCurrent( owner.mainalert);
                    owner.mainalert.setTimeout( 5000);         
                    owner.canvas.gamealert = null;
                }
                // Ends the MIDlet from the timer thread: destroyApp cancels this timer and closes
                // the players, then notifyDestroyed reports the exit.
                if(owner.canvas.key_exit != 0)
                {
                    owner.destroyApp(false);
                    owner.notifyDestroyed();
                }
                // Runs on every tick, paused or not.
                gcanvas.repaint();
            }
        }
    }
}
