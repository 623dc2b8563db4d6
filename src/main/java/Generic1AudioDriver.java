/*
 * Plays the sound of the given alert type on the display of the given MIDlet.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Plays the platform's alert sounds.
 */
public class Generic1AudioDriver
{
    static void playSound(int sound, AlertType type, MIDlet midlet)
    {
        type.playSound(Display.getDisplay(midlet));
    }
}
