import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's life cycle: hands frames and paints to GameFrontend and keys to GameData.
 */
public class GameLoop extends HoalApp
{
    int initialize()
    {
        GameFrontend.gotoScreen(1);
        return super.initialize();
    }

    void frame()
    {
        GameFrontend.update();
        // Presses that no check took this frame are dropped after the update. Key events share the
        // frame's lock, so none arrive between the two calls.
        GameData.dropPresses();
    }

    void update(Graphics g)
    {
        GameFrontend.paint(g);
    }

    void keyPressed(int keyCode)
    {
        GameData.pressKeys(keyBits(keyCode));
    }

    void keyReleased(int keyCode)
    {
        GameData.releaseKeys(keyBits(keyCode));
    }

    void pauseGame()
    {
        // Before a language is loaded there are no words for the suspended screen.
        if (HoalApp.babbleData != null && GameFrontend.screenState != 37)
            GameFrontend.gotoScreen(37);
    }

    void shutdown()
    {
        HoalApp.running = false;
    }

    /**
     * The GameData key bits of a key code: digits 0-9 are bits 0-9, the clear key 0x80000, and
     * the game actions fire 0x1000, up 0x2000, right 0x4000, down 0x8000, left 0x10000, left soft
     * key 0x20000 and right soft key 0x40000.
     */
    static int keyBits(int keyCode)
    {
        int bits = 0;
        // Digit keys come as character codes: '5' gives bit 5, 0x20.
        if (keyCode >= '0' && keyCode <= '9')
            bits = 1 << (keyCode - '0');
        // -8 is the clear key.
        if (keyCode == -8)
            bits |= 0x80000;
        // A key can set a digit bit and a game-action bit at once; the movement masks in GameData
        // test both.
        switch (HoalApp.getGameActionCode(keyCode))
        {
            case Canvas.UP: bits |= 0x2000; break;
            case Canvas.LEFT: bits |= 0x10000; break;
            case 3: bits |= 0x20000; break;
            case 4: bits |= 0x40000; break;
            case Canvas.RIGHT: bits |= 0x4000; break;
            case Canvas.DOWN: bits |= 0x8000; break;
            case Canvas.FIRE: bits |= 0x1000; break;
            default: break;
        }
        return bits;
    }
}
