import org.junit.Before;
import org.junit.BeforeClass;

/** Tests that start the game once and begin each test at the main menu. */
public abstract class AtMainMenu extends MidletHarness
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        startAtMainMenu("game.jad");
    }

    @Before
    public void backToTheMainMenu() throws Exception
    {
        // Screen 6 is the main menu; the two frames let it settle.
        if (screen() != 6)
            call("GameFrontend", "gotoScreen", 6);
        frames(2);
    }
}
