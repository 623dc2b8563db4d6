import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font for Latin-1 text. The font file holds the cell height, the advance of each of
 * the 256 characters (0 for none) and then every glyph side by side in one strip, one bit a
 * pixel, row by row. Text is handled as bytes, one a character, with '\n' breaking lines.
 */
public class RectFont
{
    static final int TEXT_BELOW = 0x400000;

    private Image strip;
    private int cellHeight;
    private final int[] advance = new int[256];
    private final int[] offset = new int[256];
    private int tracking = 0;
    private int leading = 0;

    RectFont(String path) throws IOException
    {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        cellHeight = in.readUnsignedByte();
        int total = 0;
        for (int c = 0; c < 256; c++)
        {
            advance[c] = in.readUnsignedByte();
            // A glyph's offset is its x in the strip, the sum of the advances before it. Advances
            // 5 and 6 give offsets 0 and 5.
            offset[c] = total;
            total += advance[c];
        }
        // Each row is padded to whole bytes: a 100-pixel strip reads 13 bytes a row.
        int rowBytes = (total + 7) >> 3;
        byte[] row = new byte[rowBytes];
        int[] argb = new int[total * cellHeight];
        for (int y = 0; y < cellHeight; y++)
        {
            in.readFully(row);
            for (int x = 0; x < total; x++)
            {
                // The most significant bit is the leftmost pixel.
                if ((row[x >> 3] & (0x80 >> (x & 7))) != 0)
                    argb[y * total + x] = 0xFFFFFFFF;
            }
        }
        in.close();
        // Unset pixels stay 0 in argb, and with alpha on they are transparent.
        strip = Image.createRGBImage(argb, total, cellHeight, true);
    }

    void setTracking(int pixels)
    {
        tracking = pixels;
    }

    void setLeading(int pixels)
    {
        leading = pixels;
    }

    /**
     * The height of one line, leading included.
     */
    int getHeight()
    {
        return cellHeight + leading;
    }

    int getLineSpacing()
    {
        return leading;
    }

    byte[] encode(String text)
    {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++)
        {
            char c = text.charAt(i);
            // Characters above 255 become '?'.
            bytes[i] = (byte) (c < 256 ? c : '?');
        }
        return bytes;
    }

    private int charWidth(byte b)
    {
        int a = advance[b & 0xff];
        // Tracking is added only to characters that have a glyph.
        return a == 0 ? 0 : a + tracking;
    }

    private int lineWidth(byte[] text, int start, int end)
    {
        int w = 0;
        for (int i = start; i < end; i++)
            w += charWidth(text[i]);
        return w;
    }

    private static int lineEnd(byte[] text, int start)
    {
        while (start < text.length && text[start] != '\n')
            start++;
        return start;
    }

    /**
     * Breaks the lines at spaces, in place, so that each is at most width pixels wide where its
     * words allow.
     */
    void wrap(byte[] text, int width)
    {
        int w = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length; i++)
        {
            if (text[i] == '\n')
            {
                w = 0;
                lastSpace = -1;
                continue;
            }
            if (text[i] == ' ')
                lastSpace = i;
            w += charWidth(text[i]);
            // A line breaks only at a space seen on that line. A word wider than width stays on an
            // overlong line.
            if (w > width && lastSpace >= 0)
            {
                text[lastSpace] = '\n';
                // The new line's width counts from after the broken space up to and including this
                // character.
                w = lineWidth(text, lastSpace + 1, i + 1);
                lastSpace = -1;
            }
        }
    }

    int stringWidth(String text)
    {
        return getWidth(encode(text));
    }

    /**
     * The width of the widest line.
     */
    int getWidth(byte[] text)
    {
        int widest = 0;
        // Setting start to end and then start++ steps over each '\n'. The <= bound also measures a
        // trailing empty line; empty text gives 0.
        for (int start = 0; start <= text.length; start++)
        {
            int end = lineEnd(text, start);
            int w = lineWidth(text, start, end);
            if (w > widest)
                widest = w;
            start = end;
        }
        return widest;
    }

    int textHeight(byte[] text)
    {
        int lines = 1;
        for (int i = 0; i < text.length; i++)
        {
            if (text[i] == '\n')
                lines++;
        }
        // Empty text still counts as one line tall.
        return lines * getHeight();
    }

    void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        drawText(g, encode(text), x, y, -1, -1, 0, anchor);
    }

    /**
     * Draws the first length bytes of the text (all of it for -1), scrolled up by offset pixels,
     * in a band height pixels tall (unbounded for -1). The anchor is Graphics'; VCENTER wins over
     * TOP when both are given. Returns TEXT_BELOW when text is left below the band.
     */
    int drawText(Graphics g, byte[] text, int x, int y, int length, int height, int offset, int anchor)
    {
        // A length past the text, or -1, means the whole text.
        int end = (length < 0 || length > text.length) ? text.length : length;
        int lineHeight = getHeight();
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0)
            top -= textHeight(text) >> 1;
        else if ((anchor & Graphics.BOTTOM) != 0)
            top -= textHeight(text);
        int result = 0;
        int lineTop = top - offset;
        for (int start = 0; start <= end; start++)
        {
            int stop = lineEnd(text, start);
            // The last line stops at length, which cuts a line off mid-way.
            if (stop > end)
                stop = end;
            // Drawing stops at the first line that does not fit wholly in the band.
            if (height >= 0 && lineTop + lineHeight > y + height)
            {
                result |= TEXT_BELOW;
                break;
            }
            // Lines scrolled above y are skipped but still advance lineTop; a partly visible line
            // is drawn.
            if (lineTop + lineHeight > y || height < 0)
            {
                int w = lineWidth(text, start, stop);
                int lineX = x;
                if ((anchor & Graphics.HCENTER) != 0)
                    lineX -= w >> 1;
                else if ((anchor & Graphics.RIGHT) != 0)
                    lineX -= w;
                drawLine(g, text, start, stop, lineX, lineTop);
            }
            lineTop += lineHeight;
            start = stop;
        }
        return result;
    }

    private void drawLine(Graphics g, byte[] text, int start, int end, int x, int y)
    {
        for (int i = start; i < end; i++)
        {
            int c = text[i] & 0xff;
            if (advance[c] > 0)
                g.drawRegion(strip, offset[c], 0, advance[c], cellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += charWidth(text[i]);
        }
    }
}
