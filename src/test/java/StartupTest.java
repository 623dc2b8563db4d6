/*
 * Starts the MIDlet from game.jad once for the whole class, then checks the first screen, the
 * five-row language picker, its key handling, and saving and loading numbered data slots through
 * HoalApp.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest extends MidletHarness
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        start("game.jad");
        waitForScreen(38);
    }

    @Test
    public void startUpReachesTheLanguagePickerWithFiveRows()
    {
        assertEquals(38, screen());
        assertEquals(5, getInt("GameFrontend", "itemCount"));
        assertEquals(0, getInt("GameFrontend", "selectedIndex"));
    }

    @Test
    public void downAndUpMoveAndWrapTheSelection() throws Exception
    {
        // -2 and 8 both move down and -1 moves up; three ups from index 2 go to 1, 0, then wrap to
        // 4, and one down from 4 wraps to 0.
        key(-2);
        assertEquals(1, getInt("GameFrontend", "selectedIndex"));
        key('8');
        assertEquals(2, getInt("GameFrontend", "selectedIndex"));
        key(-1);
        key(-1);
        key(-1);
        assertEquals(4, getInt("GameFrontend", "selectedIndex"));
        key(-2);
        assertEquals(0, getInt("GameFrontend", "selectedIndex"));
    }

    @Test
    public void savedSlotsComeBackAndBadSlotsAreRefused() throws Exception
    {
        // Slot 0 (the high-score table) is empty on a first run.
        assertNull(call("HoalApp", "loadData", 0));

        // The -4 checks that a negative byte comes back unchanged.
        byte[] data = { 1, 2, 3, -4 };
        assertTrue((Boolean) call("HoalApp", "saveData", 0, data));
        // Forget the cached header, so the slot table is read back from the record store.
        set("HoalApp", "saveHeader", null);
        assertArrayEquals(data, (byte[]) call("HoalApp", "loadData", 0));

        // Slots are numbered from 0, so the slot count itself is the first bad index: saving there
        // fails and loading returns null.
        int slots = (Integer) call("HoalApp", "getSlotCount");
        assertFalse((Boolean) call("HoalApp", "saveData", slots, data));
        assertNull(call("HoalApp", "loadData", slots));
    }
}
