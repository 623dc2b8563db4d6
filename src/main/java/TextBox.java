import javax.microedition.lcdui.Graphics;

/**
 * The name entry box of screen 14: a title line above one line of capitals typed phone-style
 * on the digit keys (2 ABC ... 9 WXYZ, 0 a space). Pressing the same key again within a second
 * changes the last letter to the next of that key; the right soft key deletes the last letter.
 */
public class TextBox
{
    /**
     * The index is the digit. '1' has no letters and is ignored.
     */
    static final String[] KEY_LETTERS = { " ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
    static final long REPEAT_TIME = 1000L;

    private final int font;
    private final int maxLength;
    private final String title;
    private String text;
    private int width;
    private int height;
    private int backColor;
    private int frameColor;
    private int lastKey = -1;
    private long lastKeyTime = 0L;

    // The one caller asks for a single line, capitals and phone-style keys, which is all this box
    // does.
    TextBox(int font, boolean multiLine, int maxLength, String title, String initialText, boolean upperCase, boolean phoneKeys)
    {
        this.font = font;
        this.maxLength = maxLength;
        this.title = title;
        text = initialText;
    }

    void configure(int width, int height, int backColor, int frameColor, boolean framed)
    {
        this.width = width;
        this.height = height;
        this.backColor = backColor;
        this.frameColor = frameColor;
    }

    // The one caller turns editing and the cursor on; the box always has both.
    void setEditable(boolean editable)
    {
    }

    void setShowCursor(boolean show)
    {
    }

    void paint(Graphics g, int x, int y)
    {
        RectFont f = GameFrontend.fonts[font];
        int lineHeight = f.getHeight();
        int centre = x + (width >> 1);
        g.setColor(backColor);
        g.fillRect(x, y, width, height);
        g.setColor(frameColor);
        g.drawRect(x, y, width - 1, height - 1);
        f.drawString(g, title, centre, y + 2, Graphics.TOP | Graphics.HCENTER);
        // The typed line starts one and a half lines below the title.
        int textY = y + 2 + lineHeight + (lineHeight >> 1);
        f.drawString(g, text, centre, textY, Graphics.TOP | Graphics.HCENTER);
        // The cursor is a 2-pixel bar just right of the centred text.
        g.fillRect(centre + (f.stringWidth(text) >> 1) + 1, textY, 2, lineHeight);
    }

    void update()
    {
        if (GameFrontend.isKeyDown(262144) && text.length() > 0)
        {
            text = text.substring(0, text.length() - 1);
            // After a delete, the next press adds a letter rather than changing one.
            lastKey = -1;
        }
        int key = GameFrontend.getNumericKey();
        // A negative key means no digit was pressed this frame.
        if (key < 0 || KEY_LETTERS[key].length() == 0)
            return;
        String letters = KEY_LETTERS[key];
        long now = System.currentTimeMillis();
        if (key == lastKey && now - lastKeyTime < REPEAT_TIME && text.length() > 0)
        {
            // The letter moves to the next one of the key and wraps: "C" on key 2 gives index 3 %
            // 3 = 0, 'A'. A letter not on the key gives indexOf -1, so it becomes the first
            // letter.
            int next = (letters.indexOf(text.charAt(text.length() - 1)) + 1) % letters.length();
            text = text.substring(0, text.length() - 1) + letters.charAt(next);
        }
        else if (text.length() < maxLength)
            text += letters.charAt(0);
        // The second is measured from the latest press, so each press extends it.
        lastKey = key;
        lastKeyTime = now;
    }

    String getText()
    {
        return text;
    }
}
