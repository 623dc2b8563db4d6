import javax.microedition.lcdui.Graphics;

/**
 * The key state, the play and the high-score table.
 */
public class GameData
{
    static String statusMessage = null;

    // Key bits (see GameLoop.keyBits): held while the key is down; pressed until one check takes
    // the press or the frame ends.
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    static int numericKeys = 0;

    public static int[] scores = new int[10];
    public static String[] names = new String[10];
    public static int[] flags = new int[10];

    static int score = 0;
    static int difficulty = 0;
    static boolean continueMode = false;
    static boolean gameRunning = false;
    static int[] sessionA = null;
    static int[] sessionB = null;
    static int cmTimeout = 0;
    static int[] lifeIntervals = new int[3];

    static void pressKeys(int bits)
    {
        heldKeys |= bits;
        pressedKeys |= bits;
        numericKeys |= bits & 0x3ff;
    }

    static void releaseKeys(int bits)
    {
        heldKeys &= ~bits;
    }

    /**
     * True once for a press of any key in the mask: the check takes the press.
     */
    static boolean keyPressed(int mask)
    {
        if ((pressedKeys & mask) == 0)
            return false;
        pressedKeys &= ~mask;
        return true;
    }

    static boolean keyHeld(int mask)
    {
        return (heldKeys & mask) != 0;
    }

    /**
     * Drops the presses that no check took this frame.
     */
    static void dropPresses()
    {
        pressedKeys = 0;
        numericKeys = 0;
    }

    static void initData()
    {
    }

    static void reset()
    {
    }

    static void tick()
    {
    }

    static void paint(Graphics g)
    {
    }

    static boolean isCompleted(int value)
    {
        return false;
    }

    static int encodeText(String name, int value)
    {
        return 0;
    }
}
