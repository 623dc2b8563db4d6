/*
 * Drives the main menu through the harness with key codes and soft keys, waits on screen numbers,
 * then checks the fields and the stored record each choice leaves. The restart keeps the memory
 * record stores, so stored choices outlive the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's entries, each tested from the main menu. */
public class MenuTest extends AtMainMenu
{
    @Test
    public void aLevelChosenInOptionsIsThereAfterARestart() throws Exception
    {
        key(-2);
        key('5');
        waitForScreen(7);
        key('5');
        waitForScreen(11);
        // The list opens on the current level, index 4 (level 5).
        assertEquals(4, getInt("GameFrontend", "selectedIndex"));
        // Two -2 presses move from index 4 to index 6, and the level field holds that index, so it
        // reads 6.
        key(-2);
        key(-2);
        key('5');
        waitForScreen(7);
        assertEquals(6, getInt("GameFrontend", "level"));

        // The record stores survive the restart, so the level comes back from storage, not as the
        // default 4.
        restart();
        toMainMenu();
        assertEquals(6, getInt("GameFrontend", "level"));
    }

    @Test
    public void resetRestoresTheDefaultTableAndLevelFive() throws Exception
    {
        ((int[]) get("GameData", "scores"))[0] = 123456;
        ((String[]) get("GameData", "names"))[0] = "ZED";
        set("GameFrontend", "level", 8);
        key(-2);
        key('5');
        waitForScreen(7);
        key(-2);
        key(-2);
        key('5');
        waitForScreen(20);
        softKey(1);
        waitForScreen(7);
        assertArrayEquals((int[]) get("HighScoreTable", "defaultScores"), (int[]) get("GameData", "scores"));
        assertArrayEquals((String[]) get("HighScoreTable", "defaultNames"), (String[]) get("GameData", "names"));
        assertEquals(4, getInt("GameFrontend", "level"));
        // Byte 2 of record 1 holds the level, so the reset reaches storage as well as the field.
        assertEquals(4, ((byte[]) call("HoalApp", "loadData", 1))[2]);
    }

    @Test
    public void aHelpPageScrollsNoFurtherThanItsLastLine() throws Exception
    {
        key(-2);
        key(-2);
        key('5');
        waitForScreen(5);
        key('5');
        waitForScreen(16);
        byte[] text = (byte[]) get("GameFrontend", "detailTextData");
        int lines = 1;
        for (byte b : text)
            lines += b == '\n' ? 1 : 0;
        int visible = getInt("GameFrontend", "progressCurrent");
        assertEquals(lines, getInt("GameFrontend", "progressMax"));
        assertTrue(visible < lines);
        // Five more presses than there are lines show that scrolling stops at lines minus visible
        // rows.
        for (int i = 0; i < lines + 5; i++)
            key(-2);
        assertEquals(lines - visible, getInt("GameFrontend", "progressValue"));
        softKey(2);
        waitForScreen(5);
    }

    @Test
    public void theAboutPageReturnsToTheMainMenuByItself() throws Exception
    {
        key(-1);
        key(-1);
        key('5');
        waitForScreen(19);
        // The page is still showing 25 frames in, so its return comes later and needs no key.
        frames(25);
        assertEquals(19, screen());
        waitForScreen(6);
    }

    @Test
    public void pauseThenContinueReturnsToTheScreenBefore() throws Exception
    {
        key(-2);
        key(-2);
        key('5');
        waitForScreen(5);
        // The emulator's pauseApp reaches pauseGame, which opens the suspended screen 37 once a
        // language is loaded.
        MIDletBridge.getMIDletAccess().pauseApp();
        waitForScreen(37);
        softKey(1);
        waitForScreen(5);
    }

    @Test
    public void theMusicChoiceSwitchesTheSoundOffAndOn() throws Exception
    {
        restart();
        waitForScreen(38);
        key('5');
        waitForScreen(4);
        key(-2);
        // Answering No to the music question turns the sound off.
        key('5');
        waitForScreen(6);
        assertFalse((Boolean) get("HoalApp", "soundEnabled"));
        key(-2);
        key('5');
        waitForScreen(7);
        key(-2);
        key('5');
        waitForScreen(9);
        // The row above in screen 9 turns the sound back on.
        key(-1);
        key('5');
        waitForScreen(7);
        assertTrue((Boolean) get("HoalApp", "soundEnabled"));
    }
}
