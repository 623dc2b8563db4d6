import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** With the test's own HO-URL-en-GB, the trial message's left soft key opens that page. */
public class UpgradeTest extends MidletHarness
{
    /**
     * The listener fills this list, and waitUntil polls it because the message arrives after the
     * key press.
     */
    static final List<String> messages = new ArrayList<String>();

    @BeforeClass
    public static void startGame() throws Exception
    {
        // Headless MicroEmulator reports a platform request as a message.
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        startAtMainMenu("src/test/resources/upgrade.jad");
    }

    @Test
    public void theUpgradePathAsksThePlatformToOpenTheUrl() throws Exception
    {
        // Kept so the test can see this MIDlet being replaced after the soft key.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        exitToTrialMessage();
        softKey(1);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        waitUntil(() -> messages.stream().anyMatch(m -> m != null && m.endsWith("http://localhost/upgrade")));
    }
}
