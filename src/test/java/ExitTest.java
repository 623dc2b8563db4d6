import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit in the trial: the question, the trial message, the closing logo, the end. */
public class ExitTest extends AtMainMenu
{
    @Test
    public void exitInTheTrialShowsTheTrialMessageThenDestroysTheMidlet() throws Exception
    {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        exitToTrialMessage();
        // After 50 frames the trial message is still up; it must then move on to screen 31 by
        // itself.
        frames(50);
        assertEquals(28, screen());
        waitForScreen(31);
        // The destroyed MIDlet is no longer the emulator's current one.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertFalse((Boolean) get("HoalApp", "running"));
    }
}
