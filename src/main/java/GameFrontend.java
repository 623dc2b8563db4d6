/*
 * Runs the game's front end as a numbered screen state machine: paint and update switch on
 * screenState, and gotoScreen records the previous screen, switches the state, runs setupScreen
 * for the new id and plays a transition sound. Menus are built by calling setupMenu or showScreen
 * (which clears the list), then adding items whose values are the target screen ids, then
 * refreshMenu to clamp scrolling and lay out rows. Text screens wrap a string once in
 * showDetailScreen and then scroll it through the progress fields. Music, sound, level and
 * difficulty are saved in storage slot 1, and the ten-entry high score table is saved in slot 0.
 * All of this state is held in static fields shared by every method.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameFrontend implements HighScoreTable
{
    //-------------------------------------------------------------------------
    // Resources
    //-------------------------------------------------------------------------
    static final String[] musicFiles = { "title.mid", "crystalp.mid" };
    /**
     * Image slots by index: 0 is drawn on the first and closing screens, 1 on the splash screen, 2
     * supplies the scroll arrows and the title height, and 3 the menu row bars. Entries from index
     * 4 on are loaded in a loop just before gameplay starts.
     */
    static final String[] imageNames = { "handsonlogo", "splash", "arrows", "bar", "nasties", "common" };

    /**
     * High score row carried between screens. -1 means none; it holds the row returned by
     * insertHighScore or the row highlighted on the table, and setupScreen(8) consumes it and
     * clears it.
     */
    private static int pendingSelection = -1;

    private static final String[] fontPaths = { "/rectfont" };
    /**
     * One font per path, created in initialize; every call in this file uses index 0.
     */
    public static RectFont[] fonts = new RectFont[fontPaths.length];

    private static final int imageCount = imageNames.length;
    /**
     * A null slot means not loaded yet. loadImageAt fills slots on demand, and slots 0 and 1 are
     * set back to null once their screens are finished.
     */
    public static Image[] images = new Image[imageCount];

    private static int nextLanguageIndex;
    /**
     * Maps each row of the language menu to a locale index; filled by setupScreen(38).
     */
    private static int[] languageIndexes;

    /**
     * Zero-based level index, shown to the player as level + 1 and replaced by the stored value in
     * loadSettings.
     */
    public static int level = 5;
    /**
     * Held as 0 or 1 so that 1 - soundOn gives the menu row to highlight (row 0 means on).
     */
    public static int soundOn = 0;
    /**
     * Held as 0 or 1; 38 - musicOn picks string 37 when music is on and string 38 when it is off.
     */
    public static int musicOn = 0;
    /**
     * Deadline in the same clock as getElapsed (milliseconds since gameStartTime).
     * handleTimedTransition treats 0 as no deadline.
     */
    public static long timeoutDeadline = 0L;
    /**
     * Set once a name has been stored in the table. It turns screen 8 into a plain list that
     * returns to the main menu, and makes handleMenuInput skip row navigation.
     */
    public static boolean nameEntered = false;

    private int spareCounter = 0;

    int spareValue = 0;

    /**
     * Created in setupScreen(14); paint and update for screen 14 use it, so they rely on that
     * setup having run first.
     */
    static TextBox nameInput = null;

    /**
     * Position and size of the name box, computed in setupScreen(14).
     */
    static int inputX, inputY, inputHeight, inputWidth;

    /**
     * Current screen id. gotoScreen changes it before calling setupScreen, so setup code reading
     * it sees the new id.
     */
    static int screenState = 0;
    /**
     * Screen that was active before the last gotoScreen. Screens 9 and 10 use it as the target of
     * their rows, and screen 37 returns to it.
     */
    static int previousScreen = 0;

    /**
     * Soft key actions from the last setSoftKeys call; -1 means that key does nothing in
     * handleSoftKeys.
     */
    static int lastPrimaryAction = 0, lastSecondaryAction = 0;

    private static final String saveFileName = "game.save";

    //-------------------------------------------------------------------------
    // Menu
    //-------------------------------------------------------------------------

    protected static String headerText = null;
    /**
     * Labels of the current menu, at most 12, kept parallel with menuValues.
     */
    protected static String[] menuItems = new String[12];
    /**
     * Target screen for each row. A value of 0 or less marks a row that navigation skips.
     */
    protected static int[] menuValues = new int[12];

    protected static boolean menuVisible = false;

    /**
     * selectedIndex is -1 when no row can be selected. firstSelectable and lastSelectable bound
     * the navigation. scrollFlags bit 0x10 draws the upper arrow and bit 1 draws the lower arrow
     * in paintMenu.
     */
    protected static int itemCount, selectedIndex, savedSelectedIndex, firstSelectable, lastSelectable, scrollFlags;
    protected static boolean hasScroll;
    protected static int scrollOffset;
    protected static boolean selectOnOk = false;
    protected static boolean autoBack = true;
    /**
     * okScreen is the jump taken on the primary key, fallbackScreen the one taken on the secondary
     * or back key (0 disables either). keyMask lists further keys that act like select.
     */
    protected static int okScreen, fallbackScreen, keyMask = 4128;
    protected static boolean wrapAround = true;
    /**
     * Number of rows drawn. A negative value is treated as 4 by clampScroll, and layoutMenu
     * replaces it with the number of rows that fit.
     */
    protected static int visibleRows = -1;
    /**
     * Added into getTitleBottom; initialize sets it to -4.
     */
    protected static int marginTop = 1;

    public static boolean pausedByUser = false;
    /**
     * pauseStartTime and gameStartTime feed elapsedTime. resumePauseTimer moves gameStartTime
     * forward so that paused time is left out of getElapsed.
     */
    static long pauseStartTime = 0L;
    static long gameStartTime = 0L;
    static long elapsedTime = 0L;
    static boolean paused = false;

    private boolean initialized = false;

    /**
     * Set by setSpacing and setTextAlign. rowGap spaces menu rows, and textAlign chooses where
     * labels are anchored in layoutMenu.
     */
    static int rowGap, textPadding, textAlign;

    /**
     * True only while paintMenu runs for screen 8, where each row shows a name on the left and its
     * score on the right.
     */
    static boolean highlightActive = false;

    static int textMarginX = 8, viewX = 0, viewY = 0, viewWidth = 0, viewHeight = 0, headerFont = 0;

    static int spareCounterB = 0, spareFlag = 0;

    private static int maxTextWidth = 0;

    /**
     * Layout shared by menus and text screens: layoutMenu and prepareDetailText both overwrite
     * headerY, listY and textX, whichever ran last.
     */
    private static int headerY = 0, listY = 0, textX = 0, rowHeight = 0, rowTextOffset = 0, titleHeight = 0;

    private static boolean scrollable = false;

    private static int itemAlign = 0, listMargin = 2;

    /**
     * Copies of the menu labels, shortened with ".." by layoutMenu when too wide; these are what
     * paintMenu draws.
     */
    private static String[] visibleLabels = new String[12];

    protected static String detailText = null;
    static Object detailTextData = null;
    /**
     * progressCurrent is the number of lines visible, progressMax the total number of lines, and
     * progressValue the scroll position. That position counts lines on manual screens and pixels
     * on auto-scrolling screens.
     */
    protected static int progressValue = 0, progressCurrent = 0, progressMax = 0, textWidth = 0, textRightEdge = 0, textLeftEdge = 0, textHeight = 0;

    protected static boolean animatedBar = false;

    protected static long animStart = 0L;

    static Object demoText = null;

    static Object spareDataA = null, spareDataB = null;

    static Object spareObject = null;

    /**
     * Locale code chosen when the splash screen ends; used to build the application property keys
     * for upgrade and demo text.
     */
    static String languageCode;

    /**
     * True when upgrade screens close themselves after a timeout and use secondary action 10
     * instead of 11.
     */
    static boolean timedMode;

    /**
     * Soft key labels used when an action of -99 is passed to setSoftKeys.
     */
    static String pendingTitle = null;
    static String pendingDetail = null;
    static String spareString = null;

    /**
     * Cached result of isDemo: -1 not yet checked, 0 demo, 1 full version.
     */
    static int demoState = -1;

    /**
     * Clip rectangle saved by saveClip and restored by restoreClip.
     */
    static int clipX, clipY, clipHeight, clipWidth;

    /**
     * Called from update once the first screen times out. The font must exist before
     * getTitleBottom is used, and image slot 2 must already be loaded because its height sets the
     * title height.
     */
    public static void initialize()
    {
        try
        {
            fonts[0] = new RectFont(fontPaths[0]);
            fonts[0].setTracking(-3);
            fonts[0].setLeading(-2);

            marginTop = -4;
            setTextAlign(Graphics.HCENTER | Graphics.VCENTER);
            setSpacing(2, 0);
            // Half the arrows image height, because that image stacks the upper arrow above the
            // lower one and paintMenu clips to one half at a time.
            setTitleHeight(images[2].getHeight() >> 1);

            // The view takes 7/8 of the screen width and is centred; for example, a 176-pixel
            // screen gives a width of 154 and x = 11.
            final int viewWidth = 7 * HoalApp.screenWidth / 8;
            final int viewX = (HoalApp.screenWidth - viewWidth) >> 1;
            final int viewY = 2;

            final int titleHeight = getTitleBottom();

            // The view height is what remains below viewY once the title area from getTitleBottom
            // is taken off.
            setViewBounds(viewX, viewY, viewWidth, HoalApp.screenHeight - viewY - titleHeight);

            // Loads the settings before the scores, because the first-run branch of loadSettings
            // allocates the save slots that saveHighScores writes later.
            loadSettings();

            // Try to read the high scores from the record store
            if (!loadHighScores())
            {
                // No high scores stored in record store (first run), so use default high score table
                for (int i = 0; i < 10; ++i)
                {
                    // Copies the default table row by row, so the built-in defaults are not shared
                    // with GameData.
                    GameData.scores[i] = HighScoreTable.defaultScores[i];
                    GameData.names[i] = HighScoreTable.defaultNames[i];
                    GameData.flags[i] = HighScoreTable.defaultFlags[i];
                }
            }

            GameData.initData();

            HoalApp.loadResources(musicFiles);
        }

        catch (Exception e)
        {
            // Any failure is only logged, so the steps after the failing one are not run.
            HoalApp.logMessage(256, "Error in Init: " + e.toString());
        }
    }

    /**
     * Load an image from the local resources.
     *
     * @param filename The path of the file
     * @return The image object
     */
    final static Image loadImage(final String filename) throws IOException
    {
        // The exception is held back so that HoalApp.markTime runs whether or not the load failed;
        // it is thrown again afterwards.
        IOException exception = null;
        Image image = null;

        try
        {
            image = Image.createImage(filename);
        }

        catch (IOException ioe)
        {
            exception = ioe;
        }

        HoalApp.markTime();

        if (exception != null)
            throw exception;

        return image;
    }

    /**
     * Returns true without loading when the slot is already filled. On failure it logs, leaves the
     * slot null and returns false.
     */
    public static boolean loadImageAt(final int num)
    {
        if (images[num] == null)
        {
            try
            {
                images[num] = loadImage("/" + imageNames[num] + ".png");
                return true;
            }

            catch (final Exception e)
            {
                HoalApp.logMessage(2, "Failed to load " + imageNames[num] + ".png");
                return false;
            }
        }

        return true;
    }

    /**
     * Draws the screen for screenState. Most cases clear to black first; the game screens leave
     * all drawing to GameData.paint.
     */
    public static void paint(Graphics g)
    {
        switch (screenState)
        {
            case 1:
            {
                clearScreen(g);

                // Slot 0 is cleared once the logo screen ends, hence the null check before
                // drawing.
                if (images[0] != null)
                    g.drawImage(images[0], (HoalApp.screenWidth >> 1), (HoalApp.screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 3:
            {
                clearScreen(g);

                // Draw the splash image
                g.drawImage(images[1], (HoalApp.screenWidth >> 1), (HoalApp.screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                break;
            }

            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 27:
            {
                clearScreen(g);
                paintMenu(g);
                break;
            }

            case 8:
            {
                clearScreen(g);
                // The two-column layout is switched on only for this one paintMenu call and
                // switched off again at once.
                highlightActive = true;
                paintMenu(g);
                highlightActive = false;
                break;
            }

            case 13:
            {
                clearScreen(g);
                paintDetail(g);
                break;
            }

            case 14:
            {
                clearScreen(g);

                nameInput.paint(g, inputX, inputY);
                break;
            }

            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 35:
            case 36:
            {
                clearScreen(g);
                paintDetail(g);
                break;
            }

            case 20:
            case 22:
            {
                // The message sits one font height minus 2 from the top; paintMenu then draws the
                // header and rows below it.
                final int softKeyHeight = fonts[0].getHeight() - 2;
                Object message;

                clearScreen(g);

                if (screenState == 22)
                    message = wrapText(0, HoalApp.getString(41), HoalApp.screenWidth - 2);
                else
                    message = wrapText(0, HoalApp.getString(105), HoalApp.screenWidth - 2);

                drawText(g, 0, message, (HoalApp.screenWidth >> 1), softKeyHeight, Graphics.TOP | Graphics.HCENTER);
                paintMenu(g);
                break;
            }

            case 21:
            case 28:
            {
                paintDemoMessage(g);
                break;
            }

            case 23:
            case 29:
            {
                clearScreen(g);
                drawText(g, 0, wrapText(0, HoalApp.getString(40), HoalApp.screenWidth - 2), (HoalApp.screenWidth >> 1), (HoalApp.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                break;
            }

            case 24:
            case 40:
            {
                GameData.paint(g);
                break;
            }

            case 30:
            case 31:
            case 32:
            {
                clearScreen(g);

                g.drawImage(images[0], (HoalApp.screenWidth >> 1), ((HoalApp.screenHeight >> 1)) - 4,
                        Graphics.HCENTER | Graphics.VCENTER);
                drawText(g, 0, wrapText(0, HoalApp.getString(0), HoalApp.screenWidth - 2), (HoalApp.screenWidth >> 1), 2, Graphics.TOP | Graphics.HCENTER);
                drawString(g, 0, "www.publisher.example", (HoalApp.screenWidth >> 1), HoalApp.screenHeight - fonts[0].getHeight() + 4, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }

            case 37:
            {
                clearScreen(g);
                drawText(g, 0, wrapText(0, HoalApp.getString(5), HoalApp.screenWidth - 2), (HoalApp.screenWidth >> 1), (HoalApp.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                break;
            }

            case 38:
            {
                clearScreen(g);
                paintMenu(g);
                break;
            }

            case 39:
            {
                clearScreen(g);
                paintMenu(g);
                break;
            }

            case 41:
            {
                clearScreen(g);

                drawString(g, 0, HoalApp.getString(4), (HoalApp.screenWidth >> 1), (HoalApp.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                break;
            }

            default:
                break;
        }
    }

    /**
     * The text must be the byte array produced by wrapText or RectFont.encode.
     */
    public static int textWidthOf(int font, final Object text)
    {
        return fonts[font].getWidth((byte[]) text);
    }

    /**
     * Updates the state of the current screen.
     */
    public static void update()
    {
        elapsedTime = System.currentTimeMillis() - gameStartTime;

        switch (screenState)
        {
            case 1:
            {
                if (getElapsed() > timeoutDeadline)
                {
                    // detectLocale gives a negative value when no locale was picked automatically.
                    // In that case the first enabled locale is found and the language menu opens;
                    // otherwise that language is loaded and the splash screen follows.
                    int language = HoalApp.detectLocale();
                    loadImageAt(3);
                    loadImageAt(2);
                    // Initialisation happens only after the logo timeout and after image slots 2
                    // and 3 are loaded, which initialize and the menu layout depend on.
                    initialize();

                    if (language >= 0)
                    {
                        HoalApp.initBabble("/language", null, language);
                        gotoScreen(3);
                    }
                    else
                    {
                        nextLanguageIndex = 0;

                        // Scroll through array until a locale is marked as enabled.
                        while (!HoalApp.localesEnabled[nextLanguageIndex])
                            ++nextLanguageIndex;

                        gotoScreen(38);
                    }

                    // Dispose of the logo.
                    images[0] = null;
                }
                break;
            }

            case 3:
            {
                if (getElapsed() > timeoutDeadline) // Check timeout
                {
                    languageCode = HoalApp.localeCodes[HoalApp.localeIndex];
                    // When HoalApp reports matchedEnUsVariant, the codes en-GB and en-US are
                    // swapped before they are used to look up property keys.
                    if (HoalApp.matchedEnUsVariant)
                    {
                        if (languageCode.compareTo("en-GB") == 0)
                            languageCode = "en-US";
                        else if (languageCode.compareTo("en-US") == 0)
                            languageCode = "en-GB";
                    }

                    final int viewWidth = 7 * HoalApp.screenWidth / 8;
                    final int viewX = (HoalApp.screenWidth - viewWidth) >> 1;
                    final int viewY = 4;

                    final int titleHeight = getTitleBottom();

                    // Layout is recomputed now that the language is known, this time with a top
                    // margin of 4 instead of 2.
                    setViewBounds(viewX, viewY, viewWidth, HoalApp.screenHeight - viewY - titleHeight);

                    // Dispose of the splash image
                    images[1] = null;

                    gotoScreen(4);
                }
                break;
            }

            case 4:
            {
                if (isKeyDown(135200))
                {
                    // Row 0 turns music on and calls setSoundState(-1, true); any other row turns
                    // music off. Either way the main menu follows.
                    if (selectedIndex == 0)
                    {
                        setMusicEnabled(true);
                        HoalApp.setSoundState(-1, true);
                    }
                    else
                        setMusicEnabled(false);

                    gotoScreen(6);
                }
                handleMenuInput();
                break;
            }

            case 5:
            case 6:
            case 7:
            case 12:
            case 27:
            {
                // On screen 27, choosing row 0 restarts the pause timer and clears the running
                // game's objects before moving to screen 24. The break keeps handleMenuInput from
                // also acting on the same key.
                if (screenState == 27 && selectedIndex == 0 && isKeyDown(135200))
                {
                    resumePauseTimer();

                    GameData.continueMode = false;
                    // Set the game as not active.
                    GameData.gameRunning = false;
                    GameData.crystals = null;
                    GameData.nasties = null;
                    if (GameData.difficulty == 0)
                        HoalApp.flushSounds();

                    gotoScreen(24);
                    break;
                }
                if (screenState == 22 && isKeyDown(135200) && selectedIndex == 0)
                {
                    GameData.continueMode = false;
                    HoalApp.setSoundState(-1, true);
                }
                handleMenuInput();
                break;
            }

            case 8:
            {
                // Remembers the highlighted row every frame, so that when a row opens screen 13,
                // that screen shows the award flags of this entry.
                pendingSelection = selectedIndex;
                handleMenuInput();
                break;
            }

            case 9:
            {
                if (isKeyDown(135200))
                {
                    if (selectedIndex == 0)
                    {
                        setMusicEnabled(true);
                        if (!GameData.continueMode)
                            HoalApp.setSoundState(-1, true);
                    }
                    else
                        setMusicEnabled(false);

                    // The music menu returns to screen 12 while continueMode is set and to the
                    // options screen 7 otherwise; the sound menu below does the same.
                    if (GameData.continueMode)
                        gotoScreen(12);
                    else
                        gotoScreen(7);
                }

                handleMenuInput();
                break;
            }

            case 10:
            {
                if (isKeyDown(135200))
                {
                    if (selectedIndex == 0)
                        setSoundEnabled(true);
                    else
                        setSoundEnabled(false);

                    if (GameData.continueMode)
                        gotoScreen(12);
                    else
                        gotoScreen(7);
                }
                handleMenuInput();
                break;
            }

            case 11:
            {
                if (isKeyDown(135200))
                {
                    // Rows 0 to 9 map directly to level indexes 0 to 9.
                    setLevel(selectedIndex);
                    gotoScreen(7);
                }
                handleMenuInput();
                break;
            }

            case 13:
            {
                updateProgress();
                break;
            }

            case 14:
            {
                String name = nameInput.getText();
                int spacePos = name.indexOf(" ");

                // A name is rejected when it is empty or made only of spaces. The space count runs
                // only when the name starts with a space: "  " counts 2 of 2 and is rejected,
                // while " a" counts 1 of 2 and is accepted.
                boolean valid = true;
                int spaceCount = 0;

                // Is the name zero length?
                if (name.length() == 0)
                    valid = false;
                // Does the string only contain spaces?
                else if (spacePos != -1 && spacePos <= 0)
                {
                    for (int i = 0; i < name.length(); i++)
                    {
                        if (name.indexOf(" ", i) == i)
                            spaceCount++;
                    }

                    if (spaceCount == name.length())
                        valid = false;
                }

                // The primary soft key is hidden while the name is invalid, so the check runs
                // again on every frame as the player types.
                if (valid)
                    setSoftKeys(14, 25);
                else
                    setSoftKeys(-1, 25);

                if (isKeyDown(131072) && (name != ""))
                {
                    // Don't save a blank name.
                    if (valid)
                    {
                        // insertHighScore returns the row the new entry took; keeping it lets
                        // screen 8 highlight that row. The table is saved before the screen
                        // changes.
                        pendingSelection = GameData.insertHighScore(name, GameData.score);
                        // Save the current (new) high score table.
                        saveHighScores();
                        nameEntered = true;

                        gotoScreen(8);
                    }
                    // Leaves this frame without calling nameInput.update, so the confirm key press
                    // is not also fed to the text box.
                    break;
                }

                // Update the name input
                nameInput.update();
                break;
            }

            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 35:
            case 36:
            {
                updateProgress();
                break;
            }

            case 20:
            {
                // The menu here has no items, so handleMenuInput returns at once and the two key
                // checks below carry out the confirm and cancel.
                handleMenuInput();
                if (isKeyDown(131072))
                {
                    // Confirm restores the default table, resets the level and saves both; cancel
                    // goes back to the options screen without changes.
                    resetHighScores();
                    gotoScreen(7);
                    break;
                }
                if (isKeyDown(262144))
                {
                    gotoScreen(7);
                }
                break;
            }

            case 21:
            {
                handleTimedTransition(6);
                break;
            }

            case 22:
            {
                handleMenuInput();
                if (isKeyDown(131072))
                {
                    // A qualifying score leads to name entry, otherwise to the main menu; both
                    // paths clear continueMode.
                    if (GameData.isHighScore(GameData.score))
                    {
                        // Show the name entry screen.
                        gotoScreen(14);
                    }
                    else
                    {
                        gotoScreen(6);
                    }

                    GameData.continueMode = false;
                    HoalApp.setSoundState(-1, true);
                    break;
                }
                if (isKeyDown(262144))
                {
                    gotoScreen(27);
                }
                break;
            }

            case 23:
            {
                handleMenuInput();
                if (isKeyDown(131072))
                {
                    // Confirm stops sounds and moves to screen 34, which opens the upgrade link
                    // when one is configured and then exits.
                    HoalApp.flushSounds();
                    gotoScreen(34);
                    break;
                }
                if (isKeyDown(262144))
                {
                    gotoScreen(6);
                }
                break;
            }

            case 24:
            case 40:
            {
                GameData.tick();
                break;
            }

            case 28:
            {
                handleTimedTransition(31);
                break;
            }

            case 29:
            {
                handleMenuInput();
                if (isKeyDown(131072))
                {
                    // Demo builds show the demo message (screen 28) before closing, full builds go
                    // through screen 30.
                    gotoScreen(isDemo() ? 28 : 30);
                    break;
                }
                if (isKeyDown(262144))
                {
                    gotoScreen(6);
                }
                break;
            }

            case 30:
            {
                handleTimedTransition(33);
                break;
            }

            case 31:
            {
                // Exits once the 2-second deadline set by setupScreen(31) has passed.
                if (getElapsed() >= timeoutDeadline)
                {
                    exitMidlet();
                }
                break;
            }

            case 32:
            {
                handleTimedTransition(6);
                break;
            }

            case 37:
            {
                if (isKeyDown(131072))
                {
                    // Returns to the screen that opened this one, restoring sound state except
                    // when that was the first music prompt.
                    if (previousScreen != 4)
                        HoalApp.setSoundState(-1, true);
                    gotoScreen(previousScreen);
                }
                break;
            }

            case 38:
            {
                // The current locale follows the highlighted row on every frame. On select, that
                // language is loaded and the splash screen runs.
                HoalApp.localeIndex = (byte) languageIndexes[selectedIndex];

                if (isKeyDown(135200))
                {
                    HoalApp.initBabble("/language", null, languageIndexes[selectedIndex]);
                    gotoScreen(3);
                }

                handleMenuInput();
                break;
            }

            case 39:
            {
                // Key 16448 raises and 65552 lowers the selected value. cmTimeout is only lowered
                // while it is above 10, and lifeIntervals[0] moves in steps of 1000 and is only
                // lowered while above 1000. Each change reopens screen 39 so the labels are
                // rebuilt.
                if (isKeyDown(16448))
                {
                    if (selectedIndex == 0)
                        GameData.cmTimeout++;
                    else
                        GameData.lifeIntervals[0] += 1000;
                    gotoScreen(39);
                }
                if (isKeyDown(65552))
                {
                    if (selectedIndex == 0)
                    {
                        if (GameData.cmTimeout > 10)
                            GameData.cmTimeout--;
                    }
                    else if (GameData.lifeIntervals[0] > 1000)
                        GameData.lifeIntervals[0] -= 1000;
                    gotoScreen(39);
                }
                // The two higher intervals are kept at 2x and 4x the first; for example 3000 gives
                // 6000 and 12000.
                GameData.lifeIntervals[1] = GameData.lifeIntervals[0] * 2;
                GameData.lifeIntervals[2] = GameData.lifeIntervals[0] * 4;
                // setupScreen(39) resets the menu, so the row is saved here and put back after the
                // rebuild.
                savedSelectedIndex = selectedIndex;
                handleMenuInput();
                break;
            }

            case 41:
            {
                // Loads all the images.
                for (int i = 4; i < imageNames.length; ++i)
                {
                    loadImageAt(i);
                }
                gotoScreen(25);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Prepares the screen with the given id: builds its menu, text or timer and sets its soft
     * keys. Called only by gotoScreen, after screenState is already set to the id.
     */
    public static void setupScreen(final int aScreenId)
    {
        switch (aScreenId)
        {
            case 1:
            {
                loadImageAt(0);

                // Set the soft keys.
                setSoftKeys(-1, -1);
                // Deadline 2 seconds from now, in the elapsed-time clock that update compares it
                // with.
                timeoutDeadline = System.currentTimeMillis() - gameStartTime + 2000L;
                break;
            }
            case 3:
            {
                loadImageAt(1);
                setSoftKeys(-1, -1);

                timeoutDeadline = System.currentTimeMillis() - gameStartTime + 2000L;
                break;
            }
            case 4:
            {
                // Music prompt: header string 36 and two rows, 12 leading to screen 6 and 13
                // leading to 27. The choice itself is acted on in update case 4.
                setupMenu(HoalApp.getString(36), 9, -1, 0, 27, true, false, 2101280);

                addLocalizedItem(12, 6);
                addLocalizedItem(13, 27);

                selectItem(0);
                refreshMenu();
                break;
            }
            case 5:
            {
                // The cancel target is screen 27 while continueMode is set and the main menu
                // otherwise.
                if (GameData.continueMode)
                    setupMenu(null, 9, 11, 0, 27, true, false, 2101280);
                else
                    setupMenu(null, 9, 11, 0, 6, true, false, 2101280);

                addLocalizedItem(98, 16);
                addLocalizedItem(99, 15);
                addLocalizedItem(100, 17);
                addLocalizedItem(101, 18);
                addLocalizedItem(102, 40);

                checkAppStatusA();

                refreshMenu();
                break;
            }
            case 6:
            {
                // The header string is shown only in demo builds.
                if (isDemo())
                    setupMenu(HoalApp.getString(44), 9, -1, 0, 0, true, false, 2101280);
                else
                    setupMenu(null, 9, -1, 0, 0, true, false, 2101280);

                addLocalizedItem(45, 25);
                addLocalizedItem(46, 7);
                addLocalizedItem(47, 5);
                addLocalizedItem(48, 8);
                addLocalizedItem(49, 19);

                checkAppStatusB();

                addLocalizedItem(50, 29);

                refreshMenu();
                // Clearing nameEntered here makes the next visit to screen 8 a browsable table
                // again.
                nameEntered = false;
                break;
            }
            case 7:
            {
                setupMenu(null, 9, 11, 11, 6, true, false, 2101280);

                // Rows show the current level as level + 1 and the music state as string 37 or 38.
                addItem(HoalApp.getString(53) + " " + (level + 1), 11);
                addItem(HoalApp.getString(36) + " " + HoalApp.getString(38 - musicOn), 9);
                addLocalizedItem(52, 20);

                refreshMenu();
                break;
            }
            case 8:
            {
                // Right after a name is stored, every row leads back to the main menu. Otherwise
                // every row opens screen 13 with the award details for that entry.
                if (nameEntered)
                    setupMenu(null, 14, -1, 6, 0, false, false, 2101280);
                else
                    setupMenu(null, 9, 11, 0, 6, true, false, 2101280);

                // Populate the high score table.
                for (int i = 0; i < GameData.scores.length; ++i)
                {
                    if (nameEntered)
                        addItem("" + (i + 1) + ". " + GameData.names[i], 6);
                    else
                        addItem("" + (i + 1) + ". " + GameData.names[i], 13);
                }

                // Highlights the pending row if one is set, then clears it so later visits start
                // at the first row.
                if (pendingSelection >= 0)
                    selectItem(pendingSelection);

                pendingSelection = -1;

                refreshMenu();
                break;
            }
            case 9:
            {
                if (GameData.continueMode)
                    setupMenu(null, 9, 11, 12, 12, true, false, 2101280);
                else
                    setupMenu(null, 9, 11, 7, 7, true, false, 2101280);

                // Both rows lead to previousScreen, which is the screen that opened this menu,
                // because gotoScreen records it before calling setupScreen.
                addItem(HoalApp.getString(36) + " " + HoalApp.getString(37), previousScreen);
                addItem(HoalApp.getString(36) + " " + HoalApp.getString(38), previousScreen);
                // 1 - musicOn gives row 0 when music is on and row 1 when it is off. The scroll is
                // first clamped with row 0 selected, then the highlight is set again after layout.
                selectItem(1 - musicOn);

                selectedIndex = 0;
                clampScroll();
                refreshMenu();
                selectItem(1 - musicOn);
                break;
            }
            case 10:
            {
                if (GameData.continueMode)
                    setupMenu(null, 9, 11, 12, 12, true, false, 2101280);
                else
                    setupMenu(null, 9, 11, 7, 7, true, false, 2101280);

                addItem(HoalApp.getString(54) + " " + HoalApp.getString(37), previousScreen);
                addItem(HoalApp.getString(54) + " " + HoalApp.getString(38), previousScreen);
                selectItem(1 - soundOn);

                refreshMenu();
                break;
            }
            case 11:
            {
                setupMenu(null, 9, 11, 7, 7, true, false, 2101280);

                for (int i = 0; i < 10; ++i)
                {
                    addItem(HoalApp.getString(53) + " " + (i + 1), 7);
                }

                selectItem(level);

                refreshMenu();
                break;
            }
            case 12:
            {
                setupMenu(null, 9, 11, 27, 27, true, false, 2101280);
                addItem(HoalApp.getString(36) + " " + HoalApp.getString(38 - musicOn), 9);
                refreshMenu();
                break;
            }
            case 13:
            {
                // Each set bit k (0 to 11) of the entry's flags adds string 60 + k, with a blank
                // line after it. A value of 0 shows string 72 instead. For example, flags 5 has
                // bits 0 and 2 set and lists strings 60 and 62.
                int flags = 1;
                String thisLine = "";

                if (GameData.flags[pendingSelection] == 0)
                {
                    thisLine += HoalApp.getString(72) + "\n";
                }
                else
                {
                    // One line per award bit that is set.
                    for (int k = 0; k < 12; k++)
                    {
                        if ((GameData.flags[pendingSelection] & flags) != 0)
                            thisLine += HoalApp.getString(60 + k) + "\n\n";

                        flags <<= 1;
                    }
                }

                // Titled text screen that scrolls by itself and then returns to the high score
                // table (screen 8).
                showDetailScreen(HoalApp.getString(59), thisLine, -1, 11, 0, 8, true, 0, true);
                break;
            }
            case 14:
            {
                setSoftKeys(-1, 25);
                // The box starts at 1/8 of the width and half the height. It is 3/4 of the width
                // wide and at most 4 font lines high; on a 176x208 screen it sits at x 22, y 104
                // with width 132.
                inputX = HoalApp.screenWidth >> 3;
                inputY = HoalApp.screenHeight >> 1;
                inputWidth = HoalApp.screenWidth * 3 >> 2;
                inputHeight = HoalApp.screenHeight * 3 >> 2;
                int maxHeight = fonts[0].getHeight() * 4;
                if (inputHeight > maxHeight)
                    inputHeight = maxHeight;

                nameInput = new TextBox(0, false, 6, HoalApp.getString(57), "", true, true);
                nameInput.configure(inputWidth, inputHeight, 0, 16711935, true);
                nameInput.setEditable(true);
                nameInput.setShowCursor(true);
                break;
            }
            case 15:
            {
                showDetailScreen(null, HoalApp.getString(80), -1, 11, 0, 5, true, 0, false);
                break;
            }
            case 16:
            {
                showDetailScreen(null, HoalApp.getString(97), -1, 11, 0, 5, true, 0, false);
                break;
            }
            case 17:
            {
                showDetailScreen(null, HoalApp.getString(81), -1, 11, 0, 5, true, 0, false);
                break;
            }
            case 18:
            {
                showDetailScreen(null, HoalApp.getString(82), -1, 11, 0, 5, true, 0, false);
                break;
            }
            case 19:
            {
                // The version number comes from the MIDlet-Version application property.
                showDetailScreen(null, "Crystal Quest\nv"
                        + HOALMidlet.instance.getAppProperty("MIDlet-Version") + "\n\n"
                        + HoalApp.getString(104), -1, 11, 0, 6, true, 0, true);
                break;
            }
            case 20:
            {
                setupMenu(null, 12, 13, 7, 7, false, false, 2101280);
                refreshMenu();
                break;
            }
            case 21:
            {
                HoalApp.flushSounds();
                // Goes straight on to screen 31, which closes the application after its delay.
                gotoScreen(31);
                break;
            }
            case 22:
            {
                setupMenu(null, 12, 13, 7, 7, false, false, 2101280);
                refreshMenu();
                break;
            }
            case 23:
            {
                setupMenu(null, 12, 13, 34, 6, false, false, 2101280);
                refreshMenu();
                break;
            }
            case 24:
            {
                setSoftKeys(-1, 16);
                break;
            }
            case 25:
            {
                setSoftKeys(-1, -1);

                // Loads the game images.
                for (int i = 4; i < imageNames.length; ++i)
                {
                    // Loads the gameplay images, resets the game data with no game running, then
                    // enters the game screen.
                    loadImageAt(i);
                }

                GameData.reset();
                GameData.gameRunning = false;
                GameData.crystals = null;
                GameData.nasties = null;

                gotoScreen(24);
                break;
            }
            case 27:
            {
                setupMenu(null, 9, -1, 0, 0, true, false, 2101280);

                addLocalizedItem(55, 24);
                addLocalizedItem(46, 12);
                addLocalizedItem(47, 5);
                addLocalizedItem(51, 22);

                refreshMenu();
                break;
            }
            case 28:
            {
                HoalApp.flushSounds();
                // Shows the demo text with a timeout, so it closes itself.
                showDemoMessage(true);
                break;
            }
            case 29:
            {
                setupMenu(HoalApp.getString(40), 12, 13, isDemo() ? 28 : 30, 6, false, false, 2101280);
                refreshMenu();
                break;
            }
            case 30:
            {
                HoalApp.flushSounds();
                gotoScreen(31);
                break;
            }
            case 31:
            {
                loadImageAt(0);

                setSoftKeys(-1, -1);
                // Exit is delayed by 2 seconds and handled in update case 31.
                timeoutDeadline = getElapsed() + 2000L;

                HoalApp.flushSounds();
                break;
            }
            case 32:
            {
                HoalApp.flushSounds();
                // Untimed upgrade screen: it waits for a key because timeoutDeadline is set to 0.
                showTimedScreen(false);
                break;
            }
            case 33:
            {
                HoalApp.flushSounds();
                exitMidlet();
                break;
            }
            case 34:
            {
                HoalApp.flushSounds();
                // Opens the upgrade link only when the property for this locale is present, then
                // exits either way.
                String url = getUpgradeUrl();
                if (url != null)
                    HoalApp.openUrl(url);
                exitMidlet();
                break;
            }
            case 35:
            {
                showMessageWithDetail(28, 35, -1, 11, 0, 5, true, 0, true);
                break;
            }
            case 36:
            {
                showDetailScreen(null, HoalApp.getString(34), -1, 11, 0, 5, true, 0, true);
                break;
            }
            case 37:
            {
                // Only the soft keys are active here; the message itself is drawn by paint case
                // 37.
                setupMenu(null, 14, -1, 0, 0, true, false, 2101280);
                refreshMenu();
                break;
            }
            case 38:
            {
                setupMenu(null, 9, -1, 0, 0, true, false, 2101280);

                final int langCount = HoalApp.localesEnabled.length;
                languageIndexes = new int[langCount];
                int enabledCount = 0;

                // One entry per enabled locale, each shown in its own language.
                for (int i = 0; i < langCount; ++i)
                {
                    if (HoalApp.localesEnabled[i])
                    {
                        // Switches the locale to each enabled entry in turn, so that string 3
                        // gives each language's name in that language, and then sets it back to
                        // the first enabled locale.
                        HoalApp.localeIndex = (byte) i;
                        // languageIndexes maps a menu row to a locale index. Only the first
                        // enabledCount entries are filled.
                        languageIndexes[enabledCount] = i;
                        ++enabledCount;
                        addItem(HoalApp.getString(3), 3);
                    }
                }

                HoalApp.localeIndex = (byte) languageIndexes[0];

                refreshMenu();
                break;
            }
            case 39:
            {
                setupMenu(null, 9, 11, 0, 6, true, false, 2101280);
                addItem("CM TIMEOUT: " + GameData.cmTimeout, 39);
                addItem("LIFE INTERVAL: " + GameData.lifeIntervals[0] / 1000, 39);
                refreshMenu();
                // Restores the row saved in update case 39, which resetMenu would otherwise have
                // set back to the first item.
                selectedIndex = savedSelectedIndex;
                break;
            }
            case 40:
            {
                // Sets difficulty 1 and loads the game images, staying on screen 40, whose paint
                // and update go to GameData.
                GameData.difficulty = 1;
                GameData.gameRunning = false;
                GameData.crystals = null;
                GameData.nasties = null;

                for (int i = 4; i < imageNames.length; ++i)
                {
                    loadImageAt(i);
                }
                break;
            }
            case 41:
            {
                // Empty menu with no soft keys, so only the loading message shows until update
                // case 41 moves on.
                setupMenu(null, -1, -1, 0, 0, true, false, 2101280);
                refreshMenu();
                setSoftKeys(-1, -1);
                break;
            }

            default:
                break;
        }
    }

    /**
     * The order matters: previousScreen and screenState are updated before setupScreen, which may
     * itself call gotoScreen again and so leave a different screen in place.
     */
    public static void gotoScreen(final int aScreenId)
    {
        previousScreen = screenState;
        screenState = aScreenId;
        setupScreen(aScreenId);

        // The transition sound is skipped on the logo, music prompt, language and splash screens.
        if (screenState != 1 && screenState != 4 && screenState != 38 && screenState != 3)
            HoalApp.playSoundEffect(1);
    }

    /**
     * -1 hides a key and -99 uses pendingTitle or pendingDetail; any other value is looked up as a
     * string id. The language menu shows a literal "OK" as its primary label.
     */
    public static void setSoftKeys(int primaryAction, int secondaryAction)
    {
        lastPrimaryAction = primaryAction;
        lastSecondaryAction = secondaryAction;

        String primary = "", secondary = "";

        // -1 hides the key, -99 uses the pending label text.
        if (primaryAction == -1)
            primary = null;
        else if (primaryAction != -99)
        {
            if (screenState == 38)
                primary = "OK";
            else
                primary = HoalApp.getString(primaryAction);
        }
        else
            primary = pendingTitle;

        if (secondaryAction == -1)
            secondary = null;
        else if (secondaryAction != -99)
        {
            secondary = HoalApp.getString(secondaryAction);
        }
        else
            secondary = pendingDetail;

        HoalApp.activateCommandBar(primary, secondary);
    }

    /**
     * Stores a literal label and passes -99 so that setSoftKeys uses it.
     */
    public static void setSoftKeysWith(String primary, int secondaryAction)
    {
        pendingTitle = primary;
        setSoftKeys(-99, secondaryAction);
    }

    /**
     * Restores the default table and level 4, then saves settings and scores with short sleeps
     * between the writes. Any exception is ignored.
     */
    private static void resetHighScores()
    {
        for (int i = 0; i < 10; i++)
        {
            GameData.scores[i] = HighScoreTable.defaultScores[i];
            GameData.names[i] = HighScoreTable.defaultNames[i];
            GameData.flags[i] = HighScoreTable.defaultFlags[i];
        }

        level = 4;

        // Save these settings to disk.
        try
        {
            Thread.sleep(333L);
            saveSettings();
            Thread.sleep(333L);
            saveHighScores();
            Thread.sleep(333L);
        }
        catch (Exception e) { }
    }

    /**
     * Writes four bytes in the order loadSettings reads them back: music, sound, level and
     * difficulty.
     */
    protected static void saveSettings()
    {
        byte[] settingsData = new byte[4];

        settingsData[0] = (byte) musicOn;
        settingsData[1] = (byte) soundOn;
        settingsData[2] = (byte) level;
        settingsData[3] = (byte) GameData.difficulty;

        // Save the value in storage slot 1.
        if (HoalApp.saveData(1, settingsData))
            HoalApp.logMessage(0, "Frontend - Save successful");
    }

    /**
     * Load game settings from storage. If not found, will default to
     * music on and sound on.
     *
     * @see #saveSettings
     */
    protected static void loadSettings()
    {
        // Read the file.
        byte[] bytearray = HoalApp.loadData(1);

        // First run: apply defaults, allocate two save slots and write the defaults, so the next
        // load finds data.
        if (bytearray == null)
        {
            musicOn = 1;
            soundOn = 1;
            level = 4;

            // Set up the save header.
            if (HoalApp.createSaveHeader(2))
                HoalApp.logMessage(0, "Frontend > Save slots allocated succesfully " + HoalApp.getSlotCount());
            saveSettings();
        }
        // Assign to instance data.
        else
        {
            musicOn = bytearray[0];
            soundOn = bytearray[1];
            level = bytearray[2];
            GameData.difficulty = bytearray[3];
        }
    }

    /**
     * Each entry is a name length byte, the name bytes, the score in four little-endian bytes and
     * the flags in two. For example "BOB" with score 1000 gives 03 'B' 'O' 'B' E8 03 00 00
     * followed by two flag bytes, 10 bytes in all.
     */
    private static void saveHighScores()
    {
        // High score data
        byte[] highScoreData;
        int i, counter = 0;
        String name = "";

        // Create an array of the correct size.
        for (i = counter = 0; i < 10; ++i)
        {
            // The buffer size is the sum of length + 1 + 6 over all ten entries; only the low 16
            // bits of the flags are kept.
            counter += GameData.names[i].length() + 1;
            counter += 6;
        }

        highScoreData = new byte[counter];

        // Populate the new array.
        for (i = counter = 0; i < 10; ++i)
        {
            name = GameData.names[i];
            byte[] temp = name.getBytes();

            // Set the length.
            highScoreData[counter++] = (byte) name.length();

            for (int j = 0; j < name.length(); ++j)
                highScoreData[counter++] = temp[j];

            highScoreData[counter++] = (byte) (GameData.scores[i] & 0xff);
            highScoreData[counter++] = (byte) (GameData.scores[i] >> 8 & 0xff);
            highScoreData[counter++] = (byte) (GameData.scores[i] >> 16 & 0xff);
            highScoreData[counter++] = (byte) (GameData.scores[i] >> 24 & 0xff);

            highScoreData[counter++] = (byte) (GameData.flags[i] & 0xff);
            highScoreData[counter++] = (byte) (GameData.flags[i] >> 8 & 0xff);
        }

        // Save the value in storage slot 0.
        HoalApp.saveData(0, highScoreData);
    }

    /**
     * Reads back the layout written by saveHighScores. Returns false only when slot 0 is empty, so
     * initialize then falls back to the defaults.
     */
    private static boolean loadHighScores()
    {
        // Read the file.
        byte[] bytearray = HoalApp.loadData(0);

        // Failed read.
        if (bytearray == null)
            return false;

        int k = 0;
        for (int i = 0; i < 10; ++i)
        {
            byte[] chars = new byte[bytearray[k]];
            k++;

            for (int l = 0; l < chars.length; l++)
            {
                chars[l] = bytearray[k];
                k++;
            }

            GameData.names[i] = new String(chars);

            // Four little-endian bytes of score.
            int shiftVal = 0;
            int val = 0;
            for (int j = 0; j < 4; j++)
            {
                int nxtval = bytearray[k] & 0xff;
                if (nxtval < 0)
                    nxtval = 256 + nxtval;
                // Rebuilds the score low byte first: E8 03 00 00 gives 232 + (3 << 8) = 1000.
                val += nxtval << shiftVal;
                k++;
                shiftVal += 8;
            }

            GameData.scores[i] = val;

            // Two little-endian bytes of award flags.
            shiftVal = 0;
            val = 0;
            for (int j = 0; j < 2; j++)
            {
                // These bytes are read signed and corrected by adding 256, giving values 0 to 255.
                int nxtval = bytearray[k];
                if (nxtval < 0)
                    nxtval = 256 + nxtval;
                val += nxtval << shiftVal;
                k++;
                shiftVal += 8;
            }

            GameData.flags[i] = val;
        }
        return true;
    }

    public static void setTextAlign(int align)
    {
        textAlign = align;
    }

    public static void setViewBounds(int x, int top, int width, int height)
    {
        viewX = x;
        viewY = top;
        viewWidth = width;
        viewHeight = height;
    }

    public static void setSpacing(int textgap, int linegap)
    {
        rowGap = textgap;
        textPadding = linegap;
    }

    public static void setTitleHeight(int height)
    {
        titleHeight = height;
    }

    /**
     * Parameters: title is the header (null for none), the two actions are soft key string ids,
     * okScreen and cancelScreen are the jump targets, and keys is the mask that also selects.
     */
    public static void setupMenu(String title, int primaryAction, int secondaryAction, int okScreen, int cancelScreen, boolean selectOnOk, boolean cancelOnBack, int keys)
    {
        showScreen(title, primaryAction, secondaryAction, okScreen, cancelScreen, cancelOnBack, keys);
        // selectOnOk is set after showScreen because resetMenu does not touch it. It has to be
        // set again for every menu.
        GameFrontend.selectOnOk = selectOnOk;
    }

    /**
     * Leaves headerText, selectOnOk and visibleRows untouched; callers set those themselves.
     */
    public static void resetMenu()
    {
        menuVisible = false;
        itemCount = 0;
        hasScroll = false;
        scrollOffset = 0;
        selectedIndex = -1;
        firstSelectable = -1;
        lastSelectable = -1;
        scrollFlags = 0;
        fallbackScreen = 0;
        okScreen = 0;
        for (int i = 0; i < 12; i++)
        {
            menuItems[i] = null;
            menuValues[i] = 0;
        }
    }

    public static void addLocalizedItem(int textId, int value)
    {
        addMenuItem(HoalApp.getString(textId), value, textId);
    }

    public static void addItem(String text, int value)
    {
        addMenuItem(text, value, -1);
    }

    /**
     * Items past the twelfth are dropped without notice. The first item with a nonzero value
     * becomes the selection, and the last one bounds downward navigation. menuVisible stays false
     * until clampScroll runs.
     */
    public static void addMenuItem(String text, int value, int textId)
    {
        if (itemCount < 12)
        {
            menuItems[itemCount] = text;
            menuValues[itemCount] = value;
            // Items with a target screen are selectable.
            if (value != 0)
            {
                if (firstSelectable < 0)
                {
                    firstSelectable = itemCount;
                    selectedIndex = itemCount;
                }
                lastSelectable = itemCount;
            }
            itemCount++;
            menuVisible = false;
        }
    }

    public static void refreshMenu()
    {
        clampScroll();
        refreshLayout();
    }

    /**
     * Ignores indexes out of range or rows whose value is not positive, keeping the current
     * selection.
     */
    public static void selectItem(int index)
    {
        if (index >= 0 && index < itemCount && menuValues[index] > 0)
        {
            selectedIndex = index;
            clampScroll();
        }
    }

    /**
     * Scrolls just far enough to show the selection, then pulls the offset back so the last page
     * is full. For example, with 10 items, 4 rows and item 7 selected from offset 0, the offset
     * moves to 4, which is within the maximum of 6.
     */
    public static void clampScroll()
    {
        if (itemCount == 0)
        {
            menuVisible = false;
            return;
        }
        if (visibleRows < 0)
            visibleRows = 4;
        if (visibleRows == 0)
        {
            menuVisible = false;
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < scrollOffset)
            scrollOffset = selectedIndex;
        while (selectedIndex > scrollOffset + visibleRows - 1)
            scrollOffset++;
        if (itemCount > visibleRows && scrollOffset > itemCount - visibleRows)
            scrollOffset = itemCount - visibleRows;
        menuVisible = true;
    }

    /**
     * With marginTop at -4 this is the font height minus 2.
     */
    public static final int getTitleBottom()
    {
        return marginTop + fonts[0].getHeight() + 2;
    }

    static final int getHeaderOffset()
    {
        return 0;
    }

    /**
     * Returns the lowest numeric key currently pressed, or -1 if none.
     */
    public static int getNumericKey()
    {
        int key = 0;
        int mask = 1;
        int keys = GameData.numericKeys & 0x3ff;
        if (keys > 0)
            GameData.numericKeys = 0;
        for (; (keys & mask) == 0 && key < 10; mask <<= 1, key++) {}
        if (key >= 10)
            return -1;
        return key;
    }

    /**
     * Applies the change at once and saves the settings.
     */
    public static void setMusicEnabled(boolean on)
    {
        musicOn = on ? 1 : 0;
        HoalApp.setMusicState(on);
        saveSettings();
    }

    public static void setSoundEnabled(boolean on)
    {
        if ((soundOn == 0) && on)
        {
            soundOn = on ? 1 : 0;

            pauseFor(500);
        }

        soundOn = on ? 1 : 0;

        saveSettings();
    }

    public static void setLevel(int index)
    {
        level = index;
        saveSettings();
    }

    /**
     * Does nothing while already paused, so the first pause time is kept.
     */
    protected static void startPauseTimer()
    {
        if (paused)
            return;
        pauseStartTime = System.currentTimeMillis();
        paused = true;
    }

    /**
     * Moves the start time forward by the paused span; a pause from 10000 to 13000 ms moves it
     * 3000 ms later, so getElapsed carries on from where it stopped.
     */
    protected static void resumePauseTimer()
    {
        gameStartTime += System.currentTimeMillis() - pauseStartTime;
        elapsedTime = System.currentTimeMillis() - gameStartTime;
        paused = false;
    }

    public static void pauseFor(int millis) {}

    /**
     * Encodes the string for the font and wraps it in place to the width, returning the byte array
     * as an Object that the drawing methods cast back.
     */
    public static Object wrapText(int font, String text, int width)
    {
        byte[] bytes = fonts[font].encode(text);
        fonts[font].wrap(bytes, width);
        return bytes;
    }

    /**
     * pixelOffset is passed straight to the font, which lets auto-scrolling text move one pixel at
     * a time.
     */
    public static void drawTextPage(Graphics g, int font, Object text, int x, int y, int height, int anchor, int pixelOffset)
    {
        byte[] bytes = (byte[]) text;
        fonts[font].drawText(g, bytes, x, y, -1, height, pixelOffset, anchor);
    }

    public static boolean drawTextBlock(Graphics g, int font, Object text, int x, int y, int height, int anchor, int lineOffset)
    {
        byte[] bytes = (byte[]) text;
        // Converts the line offset into pixels using the font height.
        int offset = lineOffset * fonts[font].getHeight();
        // The result reports whether text is left below the band.
        return (fonts[font].drawText(g, bytes, x, y, -1, height, offset, anchor) & RectFont.TEXT_BELOW) > 0;
    }

    public static void drawText(Graphics g, int font, Object text, int x, int y, int anchor)
    {
        drawTextBlock(g, font, text, x, y, -1, anchor, 0);
    }

    public static void drawString(Graphics g, int font, String text, int x, int y, int anchor)
    {
        if (text == null)
        {
            HoalApp.logMessage(2, "String is null");
            return;
        }
        byte[] bytes = fonts[font].encode(text);
        fonts[font].drawText(g, bytes, x, y, -1, -1, 0, anchor);
    }

    /**
     * Draws the header, the upper arrow if flagged, the rows from scrollOffset on, and the lower
     * arrow if flagged.
     */
    public static final void paintMenu(Graphics g)
    {
        if (headerText != null)
            drawString(g, headerFont, headerText, HoalApp.screenWidth >> 1, headerY, Graphics.TOP | Graphics.HCENTER);

        int y = listY;
        if (scrollable)
        {
            // Up arrow
            if (hasScrollFlag(16))
            {
                // Clips to the top half of the arrows image so that only the upper arrow shows.
                HoalApp.setClip(g, 0, y, HoalApp.screenWidth, titleHeight);
                g.drawImage(images[2], HoalApp.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                HoalApp.setClip(g, 0, 0, HoalApp.screenWidth, HoalApp.screenHeight);
            }
            y += titleHeight + rowGap;
        }
        for (int row = scrollOffset; row < scrollOffset + visibleRows; row++)
        {
            int font = 0;
            boolean selected = row == selectedIndex;
            drawMenuRow(g, y, selected, highlightActive);
            if (highlightActive)
            {
                int inset = 0;
                // On screens wider than 240 the two columns are kept within a centred 240-pixel
                // band; 320 wide gives an inset of 40.
                if (HoalApp.screenWidth > 240)
                    inset = HoalApp.screenWidth - 240 >> 1;
                fonts[font].drawString(g, visibleLabels[row], textMarginX + inset, y + rowTextOffset + 6,
                        Graphics.TOP | Graphics.VCENTER | Graphics.LEFT);
                // The row index is used as the score index, so this layout only fits the ten-row
                // high score table.
                fonts[font].drawString(g, "" + GameData.scores[row], HoalApp.screenWidth - textMarginX - inset,
                        y + rowTextOffset + 6, Graphics.TOP | Graphics.VCENTER | Graphics.RIGHT);
            }
            else
                fonts[font].drawString(g, visibleLabels[row], textX, y + rowTextOffset + 6, itemAlign);
            y += rowHeight;
        }
        // Down arrow
        if (scrollable && hasScrollFlag(1))
        {
            HoalApp.setClip(g, 0, y, HoalApp.screenWidth, images[2].getHeight() >> 1);
            // Drawn half an image height higher and clipped to half a height, so only the lower
            // half of the image, the lower arrow, shows.
            g.drawImage(images[2], HoalApp.screenWidth >> 1, y - (images[2].getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            HoalApp.setClip(g, 0, 0, HoalApp.screenWidth, HoalApp.screenHeight);
        }
    }

    /**
     * Draws one bar row from image slot 3. When wide is set, it also draws the left and right
     * halves of the bar at the edges of the centred band.
     */
    private static void drawMenuRow(Graphics g, int y, boolean selected, boolean wide)
    {
        int barHeight = images[3].getHeight() >> 1;
        int halfWidth = images[3].getWidth() >> 1;
        // The bar image holds the normal frame above the selected frame.
        int frameOffset = 0;
        if (selected)
            frameOffset = barHeight;
        HoalApp.setClip(g, 0, y + rowTextOffset, HoalApp.screenWidth, barHeight);
        // Selected rows shift the image up by one frame height under the clip, showing the
        // selected frame.
        g.drawImage(images[3], HoalApp.screenWidth >> 1, y + rowTextOffset - frameOffset, Graphics.TOP | Graphics.HCENTER);
        int inset = 0;
        if (HoalApp.screenWidth > 240)
            inset = HoalApp.screenWidth - 240 >> 1;
        if (wide)
        {
            HoalApp.setClip(g, inset, y + rowTextOffset, halfWidth, barHeight);
            g.drawImage(images[3], inset, y + rowTextOffset - frameOffset, Graphics.TOP | Graphics.LEFT);
            HoalApp.setClip(g, HoalApp.screenWidth >> 1, y + rowTextOffset, HoalApp.screenWidth >> 1, barHeight);
            g.drawImage(images[3], HoalApp.screenWidth - inset, y + rowTextOffset - frameOffset, Graphics.TOP | Graphics.RIGHT);
        }
        HoalApp.setClip(g, 0, 0, HoalApp.screenWidth, HoalApp.screenHeight);
    }

    /**
     * Shortens labels to fit, places the list below the header, works out how many rows fit, and
     * centres the rows vertically.
     */
    public static final void layoutMenu()
    {
        int margin = listMargin;
        for (int i = 0; i < itemCount; i++)
        {
            visibleLabels[i] = menuItems[i];
            int font = 0;
            int width = fonts[font].stringWidth(visibleLabels[i]) + margin * 2;
            // Shorten labels that are too wide and end them with "..".
            if (width > viewWidth)
            {
                int end = menuItems[i].length() - 1;
                do
                {
                    // Removes one character at a time and adds "..", stopping once the label fits
                    // or only two characters remain.
                    visibleLabels[i] = menuItems[i].substring(0, end) + "..";
                    width = fonts[font].stringWidth(visibleLabels[i]) + margin * 2;
                    end--;
                } while (width > viewWidth && end > 1);
            }
            if (width > maxTextWidth)
                maxTextWidth = width;
        }
        if (headerText != null)
        {
            int headerHeight = fonts[headerFont].getHeight() + textPadding;
            headerY = 2 + (rowGap == 0 ? 1 : rowGap);
            listY = headerY + headerHeight;
        }
        else
        {
            listY = viewY + (rowGap == 0 ? 1 : rowGap);
        }
        int available = viewHeight - (listY - viewY) - 1;
        textX = viewX + (viewWidth >> 1);
        rowHeight = (images[3].getHeight() >> 1) + rowGap;
        // When not every item fits, room is kept for both arrows and a gap, and rows are removed
        // until it fits. For example, with available 150, row height 20, title height 8 and gap 2,
        // 7 rows need 158, so 6 rows are used (138) and the list moves down 6.
        int rows = available / rowHeight;
        scrollable = rows < itemCount;
        if (scrollable)
        {
            int needed;
            for (needed = rows * rowHeight + titleHeight + titleHeight + rowGap; needed > available; needed = rows * rowHeight + titleHeight + titleHeight + rowGap)
                rows--;
            listY += available - needed >> 1;
        }
        else
        {
            listY += available - itemCount * rowHeight >> 1;
        }
        setVisibleRows(rows);
        itemAlign = textAlign;
        // Graphics.RIGHT aligns labels to the right edge and Graphics.LEFT to the left. Otherwise
        // textX stays at the centre of the view.
        if ((textAlign & Graphics.RIGHT) == Graphics.RIGHT)
            textX = viewX + viewWidth - margin;
        else if ((textAlign & Graphics.LEFT) == Graphics.LEFT)
            textX = viewX + margin;
        rowTextOffset = 0;
    }

    /**
     * Caps the row count at the number of items and then clamps the scroll.
     */
    public static void setVisibleRows(int rows)
    {
        visibleRows = rows;
        if (visibleRows > itemCount)
            visibleRows = itemCount;
        clampScroll();
    }

    /**
     * Moves the selection with the up and down keys, skipping rows with no target. A menu with no
     * selectable row scrolls instead. The selected row's target is followed when a select key is
     * pressed; otherwise the soft keys are checked.
     */
    public static void handleMenuInput()
    {
        if (nameEntered)
        {
            handleSoftKeys();
            return;
        }
        if (itemCount == 0)
            return;
        // With wrapping, both arrow flags start set (17); the checks below only ever add flags.
        scrollFlags = wrapAround ? 17 : 0;
        if (selectedIndex >= 0)
        {
            // Down
            if (isKeyDown(33024))
            {
                if (selectedIndex < lastSelectable)
                {
                    do
                    {
                        selectedIndex++;
                    } while (menuValues[selectedIndex] <= 0);
                    while (selectedIndex > scrollOffset + visibleRows - 1)
                        scrollOffset++;
                }
                else if (wrapAround)
                {
                    // Going down from the last selectable row wraps to the first and scrolls to
                    // the top.
                    selectedIndex = firstSelectable;
                    scrollOffset = 0;
                }
            }
            // Up
            if (isKeyDown(8196))
            {
                if (selectedIndex > firstSelectable)
                {
                    do
                    {
                        selectedIndex--;
                    } while (menuValues[selectedIndex] <= 0);
                    while (selectedIndex < scrollOffset)
                        scrollOffset--;
                }
                else if (wrapAround)
                {
                    selectedIndex = lastSelectable;
                    // Going up from the first selectable row wraps to the last and scrolls so the
                    // final page is shown, never below 0.
                    scrollOffset = itemCount - visibleRows;
                    if (scrollOffset < 0)
                        scrollOffset = 0;
                }
            }
            if (selectedIndex > firstSelectable)
                scrollFlags |= 0x10;
            if (selectedIndex < lastSelectable)
                scrollFlags |= 1;
        }
        else
        {
            if (isKeyDown(33024) && scrollOffset < itemCount - visibleRows)
                scrollOffset++;
            if (isKeyDown(8196) && scrollOffset > 0)
                scrollOffset--;
            if (scrollOffset > 0)
                scrollFlags |= 1;
            if (scrollOffset < itemCount - visibleRows)
                scrollFlags |= 0x10;
        }
        if (!isKeyDown(keyMask) && !isKeyDown(131072))
        {
            handleSoftKeys();
            return;
        }
        // The selected row's value is used as the screen id.
        gotoScreen(menuValues[selectedIndex]);
    }

    public static boolean hasScrollFlag(int flag)
    {
        return (scrollFlags & flag) > 0;
    }

    public static long getElapsed()
    {
        return elapsedTime;
    }

    /**
     * Delegates to GameData.keyPressed with the same mask.
     */
    public static boolean isKeyDown(int keys)
    {
        return GameData.keyPressed(keys);
    }

    public static boolean isKeyHeld(int keys)
    {
        return GameData.keyHeld(keys);
    }

    public static void handleSoftKeys()
    {
        // Precedence for the primary key: an explicit ok screen, then the selected item when
        // selectOnOk is set, then onSoftKey. The selectedIndex > 0 test leaves item 0 to the last
        // branch.
        if (isKeyDown(131072) && lastPrimaryAction != -1)
        {
            if (okScreen != 0)
                gotoScreen(okScreen);
            else if (selectOnOk && selectedIndex > 0 && selectedIndex < itemCount)
                gotoScreen(menuValues[selectedIndex]);
            else
                onSoftKey(lastPrimaryAction);
        }
        if (isKeyDown(262144) && lastSecondaryAction != -1)
        {
            // The secondary key goes to fallbackScreen when one is set and otherwise to onSoftKey
            // with the stored action.
            if (fallbackScreen != 0)
                gotoScreen(fallbackScreen);
            else
                onSoftKey(lastSecondaryAction);
        }
        // Key 524288 leads back only when autoBack is set and a fallback screen exists; a key in
        // keyMask leads to okScreen.
        if (isKeyDown(524288) && autoBack && fallbackScreen != 0)
            gotoScreen(fallbackScreen);
        if (isKeyDown(keyMask) && okScreen != 0)
            gotoScreen(okScreen);
    }

    public static void showMessageWithDetail(int titleId, int textId, int primaryAction, int secondaryAction, int okScreen, int cancelScreen, boolean cancelOnBack, int keys, boolean animated)
    {
        showDetailScreen(HoalApp.getString(titleId), HoalApp.getString(textId), primaryAction, secondaryAction, okScreen, cancelScreen, cancelOnBack, keys, animated);
    }

    /**
     * Sets up soft keys and targets like a menu, then wraps the text once and resets scrolling.
     * animStart marks when auto-scrolling may begin.
     */
    public static void showDetailScreen(String title, String text, int primaryAction, int secondaryAction, int okScreen, int cancelScreen, boolean cancelOnBack, int keys, boolean animated)
    {
        showScreen(title, primaryAction, secondaryAction, okScreen, cancelScreen, cancelOnBack, keys);
        detailText = text;
        progressCurrent = 0;
        progressMax = 0;
        progressValue = 0;
        animatedBar = animated;
        detailTextData = prepareDetailText(detailText);
        animStart = getElapsed();
    }

    public static Object prepareDetailText(String text)
    {
        // The text area is the screen height less the title area and 4 pixels, less 1.5 lines when
        // there is a header.
        textHeight = HoalApp.screenHeight - getTitleBottom() - 4;
        if (headerText != null)
        {
            int lineHeight = fonts[0].getHeight();
            int headerHeight = lineHeight + lineHeight * 5 / 10;
            textHeight -= headerHeight;
            headerY = 2;
            listY = headerY + headerHeight;
        }
        else
        {
            headerY = 0;
            listY = 2;
        }
        // Edges scale as 6/176 of the width: a 176-pixel screen gives a left edge of 6, a right
        // edge of 168 and a text width of 156.
        textLeftEdge = 6 * HoalApp.screenWidth / 176;
        textRightEdge = HoalApp.screenWidth - textLeftEdge - 2;
        textX = 6 * HoalApp.screenWidth / 176;
        textWidth = textRightEdge - textX * 2;
        Object wrapped = wrapText(0, text, textWidth);
        // The wrapped text's height over the line height is the total line count for the scroll
        // range. The visible count is the text height divided by the line height.
        int lines = textHeightOf(0, wrapped, 0) / fonts[0].getHeight();
        setProgress(textHeight / fonts[0].getHeight(), lines);
        return wrapped;
    }

    /**
     * Draws the header, a scroll bar for manual scrolling when the text is longer than the area,
     * and the text clipped to that area.
     */
    public static void paintDetail(Graphics g)
    {
        int headerFontIndex = 0;
        int textFont = 0;
        if (headerText != null)
            drawString(g, headerFontIndex, headerText, HoalApp.screenWidth >> 1, headerY, Graphics.TOP | Graphics.HCENTER);

        // Scroll bar when the text does not fit.
        if (progressCurrent < progressMax && !animatedBar)
        {
            int startPercent = 100 * progressValue / progressMax;
            int endPercent = 100 * (progressValue + progressCurrent) / progressMax;
            if (endPercent > 100)
                endPercent = 100;
            drawScrollBar(g, textRightEdge, listY, textLeftEdge, textHeight, startPercent, endPercent, 12583104, 15790320);
        }
        HoalApp.setClip(g, 0, listY, HoalApp.screenWidth, textHeight);
        if (animatedBar && progressCurrent < progressMax)
            drawTextPage(g, textFont, detailTextData, HoalApp.screenWidth >> 1, listY, textHeight, Graphics.TOP | Graphics.HCENTER, progressValue);
        else
            drawTextBlock(g, textFont, detailTextData, HoalApp.screenWidth >> 1, listY, textHeight, Graphics.TOP | Graphics.HCENTER, progressValue);
    }

    /**
     * Fills and frames the track, then fills the thumb between the two percentages of the height.
     * It stops after the frame if the range comes out inverted.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int width, int height, int startPercent, int endPercent, int backColor, int frameColor)
    {
        g.setColor(backColor);
        HoalApp.fillRect(g, x, y, width, height);
        g.setColor(frameColor);
        g.drawRect(x, y, width, height);
        int top = height * startPercent / 100;
        int bottom = height * endPercent / 100;
        if (top < 0)
            top = 0;
        if (bottom > height)
            bottom = height;
        if (bottom < top)
            return;
        HoalApp.fillRect(g, x, y + top, width, bottom - top);
    }

    public static void updateProgress()
    {
        // Only text longer than the area scrolls; the soft keys are checked either way.
        if (progressCurrent < progressMax)
        {
            if (animatedBar)
            {
                // Auto-scroll after a short delay, then leave the screen.
                int lineHeight = fonts[0].getHeight();
                // Auto-scroll starts 2 seconds after setup and moves one pixel per update. The
                // screen is left for fallbackScreen once the offset passes the total text height
                // in pixels.
                if (getElapsed() > animStart + 2000L)
                    progressValue++;
                if (progressValue > progressMax * lineHeight)
                    gotoScreen(fallbackScreen);
            }
            else
            {
                if (isKeyDown(33024))
                    progressValue++;
                if (isKeyDown(8196))
                    progressValue--;
                // Manual scrolling moves one line per key press and stays between 0 and the last
                // full page.
                int maxValue = progressMax - progressCurrent;
                if (progressValue > maxValue)
                    progressValue = maxValue;
                if (progressValue < 0)
                    progressValue = 0;
            }
        }
        handleSoftKeys();
    }

    public static void setProgress(int visibleLines, int totalLines)
    {
        progressCurrent = visibleLines;
        progressMax = totalLines;
    }

    public static void refreshLayout()
    {
        layoutMenu();
    }

    /**
     * Clears the menu and sets the header, jump targets, back behaviour and soft keys shared by
     * menus and text screens.
     */
    public static void showScreen(String title, int primaryAction, int secondaryAction, int okScreen, int cancelScreen, boolean cancelOnBack, int keys)
    {
        resetMenu();
        headerText = title;
        GameFrontend.okScreen = okScreen;
        fallbackScreen = cancelScreen;
        autoBack = cancelOnBack;
        keyMask = keys;
        setSoftKeys(primaryAction, secondaryAction);
    }

    /**
     * Reads the locale's label property and falls back to string 27 when it is missing or empty.
     * The result is cut to 16 characters.
     */
    protected static String getUpgradeLabel()
    {
        String key = "HO-Label-" + languageCode;
        String label = HOALMidlet.instance.getAppProperty(key);
        if (label != null && label.length() != 0)
        {
            // Decode escaped unicode characters written in the property.
            if (label.indexOf("\\u") >= 0)
            {
                StringBuffer buffer = new StringBuffer(label);
                int pos = 0;
                char[] hex = new char[4];
                do
                {
                    if (buffer.charAt(pos++) == '\\' && buffer.charAt(pos) == 'u')
                    {
                        buffer.getChars(pos + 1, pos + 5, hex, 0);
                        buffer.setCharAt(pos - 1, (char) Integer.parseInt(new String(hex), 16));
                        buffer.delete(pos, pos + 5);
                    }
                } while (pos < buffer.length());
                label = buffer.toString();
            }
            if (label.length() > 16)
                label = label.substring(0, 16);
            return label;
        }
        return HoalApp.getString(27);
    }

    /**
     * Returns null when the property is missing or empty; callers use that to hide or skip the
     * upgrade path.
     */
    protected static String getUpgradeUrl()
    {
        String key = "HO-URL-" + languageCode;
        String url = HOALMidlet.instance.getAppProperty(key);
        if (url != null && url.length() != 0)
            return url;
        return null;
    }

    /**
     * Reads the property on the first call and caches the result. Every value other than the
     * matching key, compared case-insensitively, counts as demo.
     */
    public static boolean isDemo()
    {
        if (demoState < 0)
        {
            demoState = 0;
            String value = HOALMidlet.instance.getAppProperty("HO-Demo");
            if (value != null && value.toLowerCase().compareTo("FULL_VERSION_KEY".toLowerCase()) == 0)
                demoState = 1;
        }
        if (demoState == 1)
            return false;
        return true;
    }

    protected static void showDemoMessage(boolean timed)
    {
        timedMode = timed;
        String key = "HO-Demotext-" + languageCode;
        String value = HOALMidlet.instance.getAppProperty(key);
        String text;
        // Without a property the text is two blank lines and string 33; property text uses '|' as
        // the line break.
        if (value == null)
            text = "" + "\n\n" + HoalApp.getString(33);
        else
            text = value.replace('|', '\n');
        demoText = wrapText(0, text, HoalApp.screenWidth - 4);
        // The primary key uses action 24 only when an upgrade link exists and upselling is
        // allowed.
        if (getUpgradeUrl() != null && !HoalApp.noUpsell)
            setUpgradeSoftKeys(24);
        else
            setUpgradeSoftKeys(-1);
    }

    protected static void paintDemoMessage(Graphics g)
    {
        g.setColor(0);
        HoalApp.fillRect(g, 0, 0, HoalApp.screenWidth, HoalApp.screenHeight);
        int lineHeight = fonts[0].getHeight();
        // The whole difference is halved, because the shift binds more loosely than the
        // subtractions.
        int y = HoalApp.screenHeight - getTitleBottom() - lineHeight - (textHeightOf(0, demoText, 0) + lineHeight) >> 1;
        drawText(g, 0, demoText, HoalApp.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
    }

    protected static void showTimedScreen(boolean timed)
    {
        timedMode = timed;
        loadImageAt(0);
        setUpgradeSoftKeys(18);
    }

    /**
     * Non-demo builds use the configured label, cut to 15 characters when longer than 16. The
     * secondary key uses action 10 in timed mode and 11 otherwise, and timed mode sets a 5-second
     * deadline.
     */
    protected static void setUpgradeSoftKeys(int defaultLabel)
    {
        String label = getUpgradeLabel();
        if (label != null && !isDemo())
        {
            if (label.length() > 16)
                label = label.substring(0, 15);
            setSoftKeysWith(label, timedMode ? 10 : 11);
        }
        else
        {
            setSoftKeys(defaultLabel, timedMode ? 10 : 11);
        }
        if (timedMode)
            timeoutDeadline = getElapsed() + 5000L;
        else
            timeoutDeadline = 0L;
    }

    protected static void handleTimedTransition(int nextScreen)
    {
        // With an upgrade link, the primary key goes to screen 34 in timed mode and to the
        // confirmation screen 23 otherwise.
        if (getUpgradeUrl() != null && isKeyDown(131072))
        {
            if (timedMode)
                gotoScreen(34);
            else
                gotoScreen(23);
        }
        // The secondary key, the key 524288 in timed mode, or the deadline each move on to
        // nextScreen.
        if (isKeyDown(262144) || timedMode && isKeyDown(524288))
            gotoScreen(nextScreen);
        if (timeoutDeadline != 0L && getElapsed() >= timeoutDeadline)
            gotoScreen(nextScreen);
    }

    public static int textHeightOf(int font, Object text, int lines)
    {
        byte[] bytes = (byte[]) text;
        // Takes lines times the line spacing off the font's height for the text.
        return fonts[font].textHeight(bytes) - lines * fonts[font].getLineSpacing();
    }

    /**
     * Stops the game loop and then tells the platform that the MIDlet has ended.
     */
    private static void exitMidlet()
    {
        GameLoop.running = false;
        HOALMidlet.instance.notifyDestroyed();
    }

    protected static void checkAppStatusB()
    {
        if (HoalApp.noUpsell)
            return;
    }

    protected static void checkAppStatusA()
    {
        if (HoalApp.noUpsell)
            return;
    }

    /**
     * Records the current clip so restoreClip can put it back after drawing that changes it.
     */
    public static void saveClip(Graphics g)
    {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static void restoreClip(Graphics g)
    {
        HoalApp.setClip(g, clipX, clipY, clipWidth, clipHeight);
    }

    public static void clearScreen(Graphics g)
    {
        // Resets the clip to the full screen before filling it black, so no earlier clip limits
        // the clear.
        HoalApp.setClip(g, 0, 0, HoalApp.screenWidth, HoalApp.screenHeight);
        g.setColor(0);
        HoalApp.fillRect(g, 0, 0, HoalApp.screenWidth, HoalApp.screenHeight);
    }

    public static void onSoftKey(int action) {}
}
