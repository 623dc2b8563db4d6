import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: MicroEmulator calls startApp, which sets up the canvas, the game and the frame loop
 * once. A later startApp, after a pause, shows the canvas again and creates nothing new.
 */
public class HOALMidlet extends MIDlet
{
    static HOALMidlet instance = null;

    protected void startApp()
    {
        // A startApp after pauseApp must not start a second canvas or frame loop.
        if (instance == null)
        {
            instance = this;
            // MicroEmulator's default device shows OK commands on its right soft key and BACK
            // commands on its left one.
            HoalApp.softKey1Type = Command.BACK;
            new AppRunner();
            // The HoalApp constructor reads the canvas size, so the canvas comes first.
            HoalApp.setOwner(new GameLoop());
            Display.getDisplay(this).setCurrent(AppRunner.instance);
            // The loop starts only after the owner is set, since run calls owner.initialize first.
            new Thread(AppRunner.instance).start();
        }
        else
            Display.getDisplay(this).setCurrent(AppRunner.instance);
    }

    protected void pauseApp()
    {
        // pauseApp and hideNotify both lead to pauseGame.
        AppRunner.owner.pauseGame();
    }

    protected void destroyApp(boolean unconditional)
    {
        AppRunner.owner.shutdown();
    }
}
