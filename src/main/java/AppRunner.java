import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and the frame loop. Frames, paints and keys are handed to the owner, the HoalApp
 * subclass, one at a time: key events arrive on the emulator's thread and frames on the loop's.
 */
public class AppRunner extends Canvas implements CommandListener, Runnable
{
    static AppRunner instance = null;
    static HoalApp owner = null;
    static long timerStart = 0;
    static int keyMode = 0;

    private static final Object lock = new Object();

    AppRunner()
    {
        instance = this;
    }

    public void run()
    {
        int period;
        synchronized (lock)
        {
            // The frame period in milliseconds comes from initialize. It runs under the lock, so a
            // key event that arrives before setup ends waits for it.
            period = owner.initialize();
        }
        while (HoalApp.running)
        {
            long start = System.currentTimeMillis();
            synchronized (lock)
            {
                owner.frame();
            }
            repaint();
            // serviceRepaints returns only once the pending paint is done, so the next frame never
            // changes state while the last one is being drawn.
            serviceRepaints();
            // The wait is the period less the frame's own time. With a period of 40 and a frame
            // taking 55, wait is -15 and the loop still sleeps 1 ms, so key and paint threads get
            // a turn.
            long wait = period - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the loop for good.
                return;
            }
        }
    }

    protected void paint(Graphics g)
    {
        synchronized (lock)
        {
            owner.update(g);
        }
    }

    protected void keyPressed(int keyCode)
    {
        synchronized (lock)
        {
            owner.keyPressed(HoalApp.mapKeyCode(keyCode));
        }
    }

    protected void keyReleased(int keyCode)
    {
        synchronized (lock)
        {
            owner.keyReleased(HoalApp.mapKeyCode(keyCode));
        }
    }

    // The two soft-key commands arrive as a press and release of the left (-6) or right (-7) soft key.
    public void commandAction(Command c, Displayable d)
    {
        int keyCode = (c == HoalApp.softKey1Command) ? -6 : (c == HoalApp.softKey2Command) ? -7 : 0;
        if (keyCode == 0)
            return;
        synchronized (lock)
        {
            // Both calls sit under one lock, so no frame runs between them. The held bit is
            // already gone, but the pressed bit waits for the next frame.
            owner.keyPressed(keyCode);
            owner.keyReleased(keyCode);
        }
    }

    protected void hideNotify()
    {
        synchronized (lock)
        {
            owner.pauseGame();
        }
    }
}
