import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real HOALMidlet headless in MicroEmulator and reaches its classes, which live in
 * MicroEmulator's MIDlet class loader, by reflection.
 */
public class MidletHarness
{
    static ClassLoader loader;

    static void start(String jad) throws Exception
    {
        // Record stores are kept in memory for the emulator's life, which restart relies on.
        Headless.main(new String[] { "--rms", "memory", "HOALMidlet", "--propertiesjad", jad });
        attach();
    }

    /** Destroys the running MIDlet and loads it afresh in the same emulator, record stores kept. */
    static void restart() throws Exception
    {
        Object old = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The new MIDlet must be a fresh HOALMidlet, not the destroyed one still reported.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old && MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("HOALMidlet"));
        attach();
    }

    private static void attach() throws Exception
    {
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("HOALMidlet"));
        // The game's classes come from the MIDlet's loader. Loading them through the test's own
        // loader would give separate statics.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // owner is set late in startApp, so state is read only after it appears.
        waitUntil(() -> get("AppRunner", "owner") != null);
    }

    static void startAtMainMenu(String jad) throws Exception
    {
        start(jad);
        toMainMenu();
    }

    /** From the logo: English at the picker, music on at the question, then the main menu. */
    static void toMainMenu() throws Exception
    {
        waitForScreen(38);
        key('5');
        waitForScreen(4);
        key('5');
        waitForScreen(6);
    }

    static Field field(String cls, String name) throws Exception
    {
        Field f = loader.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name)
    {
        try
        {
            return field(cls, name).get(null);
        }
        catch (Exception e)
        {
            // Checked exceptions are wrapped so get can be used inside waitUntil lambdas.
            throw new RuntimeException(e);
        }
    }

    static int getInt(String cls, String name)
    {
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception
    {
        field(cls, name).set(null, value);
    }

    /** Calls the static method of that name and argument count, with the frame loop held off. */
    static Object call(String cls, String name, Object... args) throws Exception
    {
        for (Method m : loader.loadClass(cls).getDeclaredMethods())
        {
            // Methods match by name and argument count only, and the first match wins. Boxed
            // arguments are unboxed for int parameters.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                // Holding the runner's lock keeps the call from interleaving with a frame, a paint
                // or a key.
                synchronized (lock())
                {
                    return m.invoke(null, args);
                }
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    static Object lock() throws Exception
    {
        return field("AppRunner", "lock").get(null);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A press and release of a key code ('2', -1 for up, ...), taken by the next frame. */
    static void key(int code) throws Exception
    {
        display().keyPressed(code);
        display().keyReleased(code);
        // The press bit stays set after the release, so the next frame still sees the key.
        frames(2);
    }

    static void keys(String digits) throws Exception
    {
        for (char c : digits.toCharArray())
            key(c);
    }

    /** From the main menu: Exit, then Yes, to the trial message. */
    static void exitToTrialMessage() throws Exception
    {
        key(-1);
        key('5');
        waitForScreen(29);
        softKey(1);
        waitForScreen(28);
    }

    /** The left (1) or right (2) soft key. */
    static void softKey(int which) throws Exception
    {
        Command c = (Command) get("HoalApp", which == 1 ? "softKey1Command" : "softKey2Command");
        // The command is delivered as the emulator delivers soft keys, through commandAction.
        display().commandAction(c, (Displayable) get("AppRunner", "instance"));
        frames(2);
    }

    static int screen()
    {
        return getInt("GameFrontend", "screenState");
    }

    static void frames(int n) throws Exception
    {
        // This assumes a frame period near 40 ms.
        Thread.sleep(40L * n);
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void waitUntil(Condition c) throws Exception
    {
        // Waits give up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    static void waitForScreen(int id) throws Exception
    {
        waitUntil(() -> screen() == id);
        // Two more frames let the new screen draw and start taking keys.
        frames(2);
    }
}
