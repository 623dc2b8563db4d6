/*
 * Drives the running game from JUnit through helpers inherited from AtMainMenu: get, set and call
 * reach fields and methods of the named game classes, key and softKey press keys, and
 * waitForScreen and waitUntil block until the game gets there. Changes to game state are made
 * while holding lock(), and atOnce then lets a few frames run, so the frame loop never sees a
 * half-made change and the asserts see its reaction. One test changes the live high-score arrays
 * and copies them back in place afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The play, the name entry and the high-score table, through the running MIDlet. */
public class PlayTest extends AtMainMenu
{
    static void newGame() throws Exception
    {
        // Pressing 5 on the main menu starts a game; besides screen 24 the test also waits for
        // gameRunning before touching GameData.
        key('5');
        waitForScreen(24);
        waitUntil(() -> (Boolean) get("GameData", "gameRunning"));
    }

    /** Runs the action with the frame loop held off, so the next frame sees its result whole. */
    static void atOnce(Action action) throws Exception
    {
        synchronized (lock())
        {
            action.run();
        }
        // Three frames give the game time to act on the new state before the caller asserts.
        frames(3);
    }

    interface Action
    {
        void run() throws Exception;
    }

    static void nameEntry(int score) throws Exception
    {
        set("GameData", "score", score);
        // The score is set before the jump to screen 14, the name-entry screen, so an entry can be
        // made for that score without playing a game.
        call("GameFrontend", "gotoScreen", 14);
    }

    /** Puts the game's one nasty on the craft, standing still. */
    static void nastyOnCraft() throws Exception
    {
        // The craft's position is read and the nasty placed in one step under the lock, so the
        // craft cannot move in between; the two zeros keep the nasty still.
        atOnce(() -> set("GameData", "nasties", new int[] { getInt("GameData", "craftX"), getInt("GameData", "craftY"), 0, 0 }));
    }

    @Test
    public void aNewGameIsSetUpWithCrystalsAndNastiesAwayFromTheCraft() throws Exception
    {
        newGame();
        synchronized (lock())
        {
            int[] crystals = (int[]) get("GameData", "crystals");
            int[] nasties = (int[]) get("GameData", "nasties");
            assertTrue(crystals.length >= 2 && nasties.length >= 4);
            for (int i = 0; i < crystals.length; i += 2)
            {
                // Coordinates are in sixteenths of a pixel, so 40 << 4 is 640, forty pixels; each
                // crystal must be at least that far from the craft on one axis or the other.
                assertTrue(Math.abs(crystals[i] - getInt("GameData", "craftX")) >= 40 << 4
                        || Math.abs(crystals[i + 1] - getInt("GameData", "craftY")) >= 40 << 4);
            }
            assertEquals(3, getInt("GameData", "lives"));
            assertEquals(1, getInt("GameData", "wave"));
            assertEquals(0, getInt("GameData", "score"));
        }
    }

    @Test
    public void collectingTheLastCrystalAdvancesTheWaveAndSetsItsAward() throws Exception
    {
        newGame();
        int[] counts = new int[2];
        // The old counts are kept to check that the next wave brings more; the one crystal left is
        // put on the craft and the nasties removed, so collecting it ends the wave.
        atOnce(() ->
        {
            counts[0] = ((int[]) get("GameData", "crystals")).length;
            counts[1] = ((int[]) get("GameData", "nasties")).length;
            set("GameData", "crystals", new int[] { getInt("GameData", "craftX"), getInt("GameData", "craftY") });
            set("GameData", "nasties", new int[0]);
        });
        synchronized (lock())
        {
            assertEquals(2, getInt("GameData", "wave"));
            assertEquals(10 + 100, getInt("GameData", "score"));
            assertEquals(1, getInt("GameData", "awards"));
            assertTrue(((int[]) get("GameData", "crystals")).length > counts[0]);
            assertTrue(((int[]) get("GameData", "nasties")).length > counts[1]);
        }
    }

    @Test
    public void theCraftAndTheNastiesStayInsideTheField() throws Exception
    {
        newGame();
        // Field edges in the same sixteenth-pixel units, 12 pixels in from the screen size; a
        // width of 176 gives right = 164 << 4 = 2624.
        int right = (getInt("HoalApp", "screenWidth") - 12) << 4;
        int bottom = (getInt("HoalApp", "screenHeight") - 12) << 4;
        // The nasty starts 8 units left of the right edge moving 32 units a frame, so its next
        // step would pass the edge; the lone crystal sits 640 units below the craft.
        atOnce(() ->
        {
            set("GameData", "nasties", new int[] { right - 8, bottom, 32, 0 });
            set("GameData", "crystals", new int[] { right, getInt("GameData", "craftY") + (40 << 4) });
        });
        int[] nasty = (int[]) get("GameData", "nasties");
        // It turned at the right edge and is on its way back.
        assertTrue(nasty[0] <= right && nasty[2] < 0);
        // The two keys are held together for two seconds, long enough that the asserts expect the
        // craft pinned at x 0 and at fieldTop.
        display().keyPressed(-3);
        display().keyPressed('2');
        Thread.sleep(2000);
        display().keyReleased(-3);
        display().keyReleased('2');
        frames(2);
        assertEquals(0, getInt("GameData", "craftX"));
        assertEquals(((Integer) call("GameData", "fieldTop")) << 4, getInt("GameData", "craftY"));
    }

    @Test
    public void losingTheLastLifeGoesToNameEntryOnlyWithATableScore() throws Exception
    {
        newGame();
        nastyOnCraft();
        // The first collision costs only a life: 3 becomes 2 and play stays on screen 24.
        assertEquals(2, getInt("GameData", "lives"));
        assertEquals(24, screen());
        // With one life left and a score of 1500, which the table takes, the next collision ends
        // the game at name entry, screen 14.
        atOnce(() ->
        {
            set("GameData", "lives", 1);
            set("GameData", "score", 1500);
        });
        nastyOnCraft();
        waitForScreen(14);

        call("GameFrontend", "gotoScreen", 6);
        // A new game starts at score 0, so losing its last life skips name entry and goes straight
        // to screen 6.
        newGame();
        set("GameData", "lives", 1);
        nastyOnCraft();
        waitForScreen(6);
    }

    @Test
    public void lettersTypedPhoneStyleAndDeletedGiveTheName() throws Exception
    {
        nameEntry(1500);
        keys("00");
        // A name of spaces can't be confirmed.
        softKey(1);
        assertEquals(14, screen());
        // Soft key 2 deletes, emptying the name again before the letters are typed.
        softKey(2);
        keys("22");
        // Two presses of 2 give B; waiting past the multi-tap pause commits it, so the next 2
        // starts a new letter instead of going on to C.
        Thread.sleep(1100);
        // Trace: 2 gives A, a different key commits it, five presses of 9 come round to W again,
        // and 3 starts D, which the soft key 2 after it deletes, leaving BAW.
        keys("2999993");
        softKey(2);
        Object box = get("GameFrontend", "nameInput");
        Method getText = box.getClass().getDeclaredMethod("getText");
        getText.setAccessible(true);
        assertEquals("BAW", getText.invoke(box));
        // At most six letters.
        keys("45678");
        assertEquals("BAWGJM", getText.invoke(box));
    }

    @Test
    public void theEnteredRowLandsAtItsRankAndStaysAfterARestart() throws Exception
    {
        nameEntry(8500);
        // 7 then 6 gives PM; confirming leads to the table, screen 8, with the new row selected.
        keys("76");
        softKey(1);
        waitForScreen(8);
        // 8500 ranks third, index 2, so the row that held it, CAROL at 8000, moves down to index
        // 3.
        assertEquals(2, getInt("GameFrontend", "selectedIndex"));
        softKey(1);
        waitForScreen(6);

        // Restarting the MIDlet reloads the table, so the asserts show the row was saved and not
        // only held in memory.
        restart();
        toMainMenu();
        String[] names = (String[]) get("GameData", "names");
        int[] scores = (int[]) get("GameData", "scores");
        assertEquals("PM", names[2]);
        assertEquals(8500, scores[2]);
        assertEquals("CAROL", names[3]);
        assertEquals(8000, scores[3]);
        assertEquals(2000, scores[9]);
    }

    @Test
    public void onlyAScoreAboveTheLowestMakesTheTable() throws Exception
    {
        int[] scores = (int[]) get("GameData", "scores");
        int lowest = scores[9];
        // A score equal to the lowest is not enough, and insertHighScore refuses it with -1,
        // leaving the last row as it was.
        assertEquals(false, call("GameData", "isHighScore", lowest));
        assertEquals(true, call("GameData", "isHighScore", lowest + 1));
        assertEquals(-1, call("GameData", "insertHighScore", "NOBODY", lowest));
        assertEquals(lowest, scores[9]);
        // An equal score ranks below the row it ties with.
        int[] kept = scores.clone();
        String[] names = ((String[]) get("GameData", "names")).clone();
        assertEquals(1, call("GameData", "insertHighScore", "TIE", scores[0]));
        System.arraycopy(kept, 0, scores, 0, 10);
        System.arraycopy(names, 0, get("GameData", "names"), 0, 10);
    }

    @Test
    public void theAwardsScreenListsTheRowsAwards() throws Exception
    {
        ((int[]) get("GameData", "flags"))[1] = 5;
        // Three downs and select open the table, screen 8; one more down selects row 1, and select
        // opens its awards on screen 13.
        key(-2);
        key(-2);
        key(-2);
        key('5');
        waitForScreen(8);
        key(-2);
        key('5');
        waitForScreen(13);
        // The detail text is held as bytes and read back as ISO-8859-1.
        String text = new String((byte[]) get("GameFrontend", "detailTextData"), "ISO-8859-1");
        assertTrue(text.contains("Cleared wave 1") && text.contains("Cleared wave 3"));
        assertTrue(!text.contains("Cleared wave 2"));
    }

    @Test
    public void practiceLosesNoLifeAndBackReturnsToTheHelpMenu() throws Exception
    {
        key(-2);
        key(-2);
        key('5');
        waitForScreen(5);
        key(-1);
        key('5');
        waitForScreen(40);
        waitUntil(() -> (Boolean) get("GameData", "gameRunning"));
        // Practice runs with difficulty 1, and going back with soft key 2 puts it back to 0.
        assertEquals(1, getInt("GameData", "difficulty"));
        int lives = getInt("GameData", "lives");
        nastyOnCraft();
        // A collision in practice leaves both the lives and the screen unchanged.
        assertEquals(lives, getInt("GameData", "lives"));
        assertEquals(40, screen());
        softKey(2);
        waitForScreen(5);
        assertEquals(0, getInt("GameData", "difficulty"));
    }
}
