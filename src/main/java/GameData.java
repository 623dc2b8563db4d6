import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    // 0 for a game, 1 for practice (screen 40).
    static int difficulty = 0;
    static boolean continueMode = false;
    static boolean gameRunning = false;
    // The wave's crystals (x, y each; x is -1 once collected) and nasties (x, y, dx, dy each),
    // in sixteenths of a pixel.
    static int[] crystals = null;
    static int[] nasties = null;
    static int cmTimeout = 0;
    static int[] lifeIntervals = new int[3];

    // Positions are kept in sixteenths of a pixel; every sprite is a SIZE-pixel square frame.
    static final int SIZE = 12;
    static final int CRAFT_SPEED = 2 << 4;

    static int lives = 0;
    static int wave = 0;
    // Bit (wave - 1) for each of the waves 1 to 12 cleared in this game.
    static int awards = 0;
    static int craftX = 0;
    static int craftY = 0;
    static int frameCount = 0;
    private static int[] savedGame = null;
    private static final Random random = new Random();

    static void pressKeys(int bits)
    {
        heldKeys |= bits;
        pressedKeys |= bits;
        // Only the ten digit bits (0x3ff) reach numericKeys.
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
        cmTimeout = 10;
        lifeIntervals[0] = 10000;
        // The three intervals are 10000, 20000 and 40000.
        lifeIntervals[1] = lifeIntervals[0] * 2;
        lifeIntervals[2] = lifeIntervals[0] * 4;
        reset();
    }

    static void reset()
    {
        score = 0;
        lives = 3;
        wave = 1;
        awards = 0;
        difficulty = 0;
    }

    // The field runs from below the status line to the bottom of the screen.
    static int fieldTop()
    {
        return GameFrontend.fonts[0].getHeight();
    }

    /**
     * Places the craft in the middle, and the wave's crystals and nasties at random, at least
     * 40 pixels from it. Each wave has two more crystals and one more nasty, up to 24 and 12.
     */
    static void setupWave()
    {
        // This is the range of a sprite's left edge, so the whole square stays on screen. A
        // 176-pixel screen gives (176 - 12) << 4 = 2624.
        int width = (HoalApp.screenWidth - SIZE) << 4;
        int top = fieldTop() << 4;
        int height = ((HoalApp.screenHeight - SIZE) << 4) - top;
        craftX = width >> 1;
        craftY = top + (height >> 1);
        // Wave 1 has 6 crystals (12 ints); from wave 10 on there are 24 crystals.
        crystals = new int[2 * Math.min(4 + 2 * wave, 24)];
        nasties = new int[4 * Math.min(wave, 12)];
        // Nasties move faster with the level setting (0-9) and the wave, up to 4 pixels a frame.
        int speed = Math.min(16 + 3 * GameFrontend.level + 4 * (wave - 1), 64);
        // Crystals take one step per pair. Each nasty adds 2 to the bound and takes one step, and
        // j below turns that step into a 4-int record.
        for (int i = 0; i < crystals.length + nasties.length / 2; i += 2)
        {
            int x, y;
            do
            {
                x = random.nextInt(width);
                y = top + random.nextInt(height);
            } while (Math.abs(x - craftX) < 40 << 4 && Math.abs(y - craftY) < 40 << 4);
            if (i < crystals.length)
            {
                crystals[i] = x;
                crystals[i + 1] = y;
            }
            else
            {
                int j = (i - crystals.length) * 2;
                nasties[j] = x;
                nasties[j + 1] = y;
                nasties[j + 2] = random.nextBoolean() ? speed : -speed;
                nasties[j + 3] = random.nextBoolean() ? speed : -speed;
            }
        }
    }

    static boolean touches(int x, int y)
    {
        // Two SIZE-pixel squares overlap when both axis distances are under SIZE.
        return Math.abs(x - craftX) < SIZE << 4 && Math.abs(y - craftY) < SIZE << 4;
    }

    static int clamp(int value, int low, int high)
    {
        return value < low ? low : value > high ? high : value;
    }

    static void tick()
    {
        frameCount++;
        if (!gameRunning)
        {
            // Practice starts afresh each time the help menu opens it; a game paused on the way
            // there is kept aside until practice ends.
            if (difficulty == 1 && crystals == null)
            {
                // Only the first pause is kept, so a second trip into practice does not overwrite
                // the game with practice values.
                if (savedGame == null)
                    savedGame = new int[] { score, lives, wave, awards };
                score = 0;
                lives = 3;
                wave = 1;
            }
            setupWave();
            gameRunning = true;
        }
        // 262144 is 0x40000, the right soft key.
        if (GameFrontend.isKeyDown(262144))
        {
            if (difficulty == 1)
            {
                difficulty = 0;
                score = savedGame[0];
                lives = savedGame[1];
                wave = savedGame[2];
                awards = savedGame[3];
                savedGame = null;
                GameFrontend.gotoScreen(5);
            }
            else
            {
                continueMode = true;
                GameFrontend.startPauseTimer();
                GameFrontend.gotoScreen(27);
            }
            return;
        }
        int right = (HoalApp.screenWidth - SIZE) << 4;
        int top = fieldTop() << 4;
        int bottom = (HoalApp.screenHeight - SIZE) << 4;
        // Each mask is a direction plus a digit. 65552 is left 0x10000 | digit 4, 16448 is right
        // 0x4000 | digit 6, 8196 is up 0x2000 | digit 2, and 33024 is down 0x8000 | digit 8.
        if (GameFrontend.isKeyHeld(65552))
            craftX -= CRAFT_SPEED;
        if (GameFrontend.isKeyHeld(16448))
            craftX += CRAFT_SPEED;
        if (GameFrontend.isKeyHeld(8196))
            craftY -= CRAFT_SPEED;
        if (GameFrontend.isKeyHeld(33024))
            craftY += CRAFT_SPEED;
        // The clamp after moving keeps the craft off the status line and inside the screen.
        craftX = clamp(craftX, 0, right);
        craftY = clamp(craftY, top, bottom);

        int left = 0;
        for (int i = 0; i < crystals.length; i += 2)
        {
            // Real x values are never negative (nextInt(width) >= 0), so -1 safely marks a
            // collected crystal.
            if (crystals[i] >= 0 && touches(crystals[i], crystals[i + 1]))
            {
                crystals[i] = -1;
                score += 10;
            }
            if (crystals[i] >= 0)
                left++;
        }
        if (left == 0)
        {
            // Clearing wave 3 adds 300.
            score += 100 * wave;
            // Only waves 1 to 12 have an award bit, bits 0 to 11.
            if (wave <= 12)
                awards |= 1 << (wave - 1);
            wave++;
            setupWave();
            // Nasties do not move on the frame a wave is cleared.
            return;
        }

        for (int i = 0; i < nasties.length; i += 4)
        {
            nasties[i] += nasties[i + 2];
            nasties[i + 1] += nasties[i + 3];
            // Past an edge the direction flips, then the clamp below puts the nasty back on the
            // edge.
            if (nasties[i] < 0 || nasties[i] > right)
                nasties[i + 2] = -nasties[i + 2];
            if (nasties[i + 1] < top || nasties[i + 1] > bottom)
                nasties[i + 3] = -nasties[i + 3];
            nasties[i] = clamp(nasties[i], 0, right);
            nasties[i + 1] = clamp(nasties[i + 1], top, bottom);
            // One hit ends the frame. A new setupWave replays the same wave from scratch, with the
            // collected crystals restored.
            if (touches(nasties[i], nasties[i + 1]))
            {
                // Practice costs no life.
                if (difficulty == 0)
                    lives--;
                if (lives > 0)
                    setupWave();
                else
                {
                    continueMode = false;
                    gameRunning = false;
                    // Screen 14 is name entry, reached only when the score makes the table.
                    GameFrontend.gotoScreen(isHighScore(score) ? 14 : 6);
                }
                return;
            }
        }
    }

    static void drawFrame(Graphics g, Image image, int frame, int x, int y)
    {
        // Frames are stacked down the image, frame n at y = n * SIZE. Positions shift from
        // sixteenths to pixels.
        g.drawRegion(image, 0, frame * SIZE, SIZE, SIZE, 0, x >> 4, y >> 4, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The field: crystals (common.png frame 1), nasties (nasties.png, two frames in turn), the
     * craft (common.png frame 0), and score, lives and wave along the top.
     */
    static void paint(Graphics g)
    {
        GameFrontend.clearScreen(g);
        if (!gameRunning)
            return;
        Image common = GameFrontend.images[5];
        for (int i = 0; i < crystals.length; i += 2)
        {
            if (crystals[i] >= 0)
                drawFrame(g, common, 1, crystals[i], crystals[i + 1]);
        }
        for (int i = 0; i < nasties.length; i += 4)
            drawFrame(g, GameFrontend.images[4], (frameCount >> 3) & 1, nasties[i], nasties[i + 1]);
        drawFrame(g, common, 0, craftX, craftY);
        RectFont font = GameFrontend.fonts[0];
        font.drawString(g, "" + score, 2, 0, Graphics.TOP | Graphics.LEFT);
        font.drawString(g, "" + lives, HoalApp.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        font.drawString(g, "" + wave, HoalApp.screenWidth - 2, 0, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * True when the score beats the table's lowest entry.
     */
    static boolean isHighScore(int value)
    {
        // The table is kept highest first, so the last row is the lowest. A tie with it does not
        // count.
        return value > scores[scores.length - 1];
    }

    /**
     * Puts the name, the score and this game's awards into the table at their rank; the rows
     * below move down and the last drops off. Returns the row, or -1 when the score has none.
     */
    static int insertHighScore(String name, int value)
    {
        int row = 0;
        // A score equal to an existing one goes below it.
        while (row < scores.length && value <= scores[row])
            row++;
        if (row == scores.length)
            return -1;
        for (int i = scores.length - 1; i > row; i--)
        {
            scores[i] = scores[i - 1];
            names[i] = names[i - 1];
            flags[i] = flags[i - 1];
        }
        scores[row] = value;
        names[row] = name;
        flags[row] = awards;
        return row;
    }
}
