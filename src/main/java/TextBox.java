import javax.microedition.lcdui.Graphics;

/**
 * The name entry box of screen 14.
 */
public class TextBox
{
    private String text;

    TextBox(int font, boolean multiLine, int maxLength, String title, String initialText, boolean upperCase, boolean phoneKeys)
    {
        text = initialText;
    }

    void configure(int width, int height, int backColor, int frameColor, boolean framed)
    {
    }

    void setEditable(boolean editable)
    {
    }

    void setShowCursor(boolean show)
    {
    }

    void paint(Graphics g, int x, int y)
    {
    }

    void update()
    {
    }

    String getText()
    {
        return text;
    }
}
