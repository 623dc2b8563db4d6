import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first run as a player takes it: the language picker, then the music question. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest extends MidletHarness
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        start("game.jad");
        waitForScreen(38);
    }

    @Test
    public void a_choosingFrancaisLoadsTheFrenchStrings() throws Exception
    {
        // Down moves to the second language, which the left soft key picks.
        key(-2);
        softKey(1);
        // Name order runs b after a, and b starts from where a left off.
        waitUntil(() -> screen() == 3 || screen() == 4);
        assertEquals("Nouvelle partie", call("HoalApp", "getString", 45));
        assertEquals("Musique", call("HoalApp", "getString", 36));
    }

    @Test
    public void b_oneAnswerToTheMusicQuestionLandsOnTheMainMenu() throws Exception
    {
        waitForScreen(4);
        key(-2);
        // '5' selects the highlighted answer.
        key('5');
        frames(5);
        // The press chose "No" and nothing else: the main menu's first row was not opened.
        assertEquals(6, screen());
        assertEquals(0, getInt("GameFrontend", "selectedIndex"));
        assertEquals(0, getInt("GameFrontend", "musicOn"));
        assertEquals(0, ((byte[]) call("HoalApp", "loadData", 1))[0]);
    }
}
