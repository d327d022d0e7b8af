package solitaire;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.*;
import org.microemu.device.j2se.*;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a MIDlet in this JVM as org.microemu.app.Headless does (record store in memory), on the 240x320
 * touch device {@link #DEVICE}, loaded by the test class loader so tests can cast {@link #midlet()}.
 * Input goes through the emulator's input method and Display event queue, so keyPressed, pointerPressed
 * etc. run on the emulator's "event-thread". Every input ends with {@link #settle()}.
 */
public final class Harness {
    public static final String MIDLET = "solitaire.Solitaire";
    /** Device descriptor on the test class path: 240x320, pointer events, a normal Canvas is 240x320 too. */
    public static final String DEVICE = "solitaire/device240x320.xml";
    /** How long each input then waits for the MIDlet's own threads (they sleep 100-700 ms). */
    public static long settleMs = 800;

    /**
     * One display component serves every start, and screenshot() reads from it.
     */
    private static final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    private static Common common;
    private static String midletClass;
    private static MIDlet midlet;
    private static volatile Throwable failure;

    private Harness() { }

    /** Starts a new {@link #MIDLET} with an empty record store; the running MIDlet gets destroyApp(true). */
    public static MIDlet start() { return start(MIDLET); }

    public static synchronized MIDlet start(String className) {
        if (common == null) {
            // Headless mode is set before Common creates any AWT objects.
            System.setProperty("java.awt.headless", "true");
            common = new Common(new Context());
            // Emulator errors go into failure, which the next onEventThread call throws.
            Message.addListener((level, title, text, e) -> { // MicroEmulator's errors (its log is --quiet)
                if (level == Message.ERROR) report(new RuntimeException("MicroEmulator: " + title + ": " + text, e));
            });
            // Catches exceptions in the MIDlet's own threads as well as on the event thread.
            Thread.setDefaultUncaughtExceptionHandler((t, e) ->
                    report(new RuntimeException("uncaught in thread " + t.getName() + ": " + e, e)));
        }
        // a new device and launcher each time; --usesystemclassloader: no MIDletClassLoader
        common.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--quiet", "--device", DEVICE,
                className, "--propertiesjad", Harness.class.getResource("/solitaire.jad").getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Every start begins with an empty record store held in memory.
        resetStore();
        midletClass = className;
        return launch();
    }

    /** Destroys the MIDlet (destroyApp) and starts a new instance of its class, keeping the record store. */
    public static synchronized MIDlet restart() {
        if (midletClass == null) throw new IllegalStateException("start() first");
        return launch();
    }

    /** Replaces the record store with a new, empty one. */
    public static void resetStore() { common.setRecordStoreManager(new MemoryRecordStoreManager()); }

    /**
     * Replaces the record store with the one MicroEmulator's window uses (a file a store, read at every open and
     * rewritten at every change), empty, in a new folder under target/ instead of ~/.microemulator/suite-*.
     */
    public static void fileStore() {
        File folder = new File("target/rms-" + System.nanoTime());
        // Only the suite folder changes; reading and writing stay the emulator's own.
        FileRecordStoreManager files = new FileRecordStoreManager() {
            protected File getSuiteFolder() { return folder; }
        };
        files.init(common);
        common.setRecordStoreManager(files);
    }

    private static MIDlet launch() {
        // Cleared so an error from an earlier MIDlet does not fail this launch.
        failure = null;
        common.initMIDlet(true); // destroyApp(true) on the current MIDlet, then new + startApp(), as the emulator does
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // If startApp failed, the current MIDlet is null or the launcher, and the recorded failure
        // becomes the cause.
        if (m == null || !m.getClass().getName().equals(midletClass)) {
            throw new AssertionError("MIDlet " + midletClass + " did not start", failure);
        }
        midlet = m;
        // startApp sets the screen; settle() then waits for the threads it started.
        waitFor(() -> current() != null, 5000);
        settle();
        return m;
    }

    /** The running MIDlet instance (cast it to the real class to read its fields). */
    public static MIDlet midlet() { return midlet; }

    /** True once the MIDlet has called notifyDestroyed() (the emulator then runs its launcher). */
    public static boolean exited() { return midlet != null && MIDletBridge.getCurrentMIDlet() != midlet; }

    /** The Displayable on screen, or null (also once the MIDlet has exited). */
    public static Displayable current() {
        DisplayAccess da = displayOrNull();
        return da == null ? null : da.getCurrent();
    }

    private static DisplayAccess displayOrNull() {
        // After an exit the MIDlet access belongs to the launcher, so null is returned instead.
        MIDletAccess ma = midlet == null || exited() ? null : MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    private static DisplayAccess display() {
        DisplayAccess da = displayOrNull();
        if (da == null) throw new IllegalStateException("no running MIDlet with a Display");
        return da;
    }

    /**
     * Presses and releases a key as the emulator's keyboard does (-1 up, -2 down, -3 left, -4 right, -5 fire,
     * -6/-7 soft keys). A soft key fires the Command shown on it on a Form or a non-full-screen Canvas.
     */
    public static void key(int keyCode) {
        J2SEInputMethod im = input();
        J2SEButton button = null;
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            // The last button with this key code wins.
            button = ((J2SEButton) b).getKeyCode() == keyCode ? (J2SEButton) b : button;
        }
        if (button == null) { // no such key on the device: straight to the Display
            display().keyPressed(keyCode);
            flush();
            display().keyReleased(keyCode);
        } else {
            im.buttonPressed(button, '\0');
            flush();
            im.buttonReleased(button, '\0'); // queues keyReleased 50 ms later (device has repeat events)
            // 100 ms outlasts the 50 ms delay, so keyReleased is already queued when settle()
            // flushes.
            sleep(100);
        }
        settle();
    }

    /** Pointer pressed and released at (x, y): screen coordinates, the same as the Canvas's. */
    public static void tap(int x, int y) {
        J2SEInputMethod im = input();
        im.pointerPressed(x, y);
        flush();
        im.pointerReleased(x, y);
        settle();
    }

    /** Pointer pressed at (x1, y1), dragged in steps of about 10 px to (x2, y2) and released there. */
    public static void drag(int x1, int y1, int x2, int y2) {
        J2SEInputMethod im = input();
        im.pointerPressed(x1, y1);
        flush();
        // The number of steps is the longer axis divided by 10, at least 1. From (0,0) to (95,30)
        // that gives 9 steps.
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10);
        for (int i = 1; i <= steps; i++) {
            // Integer division, but the last step lands exactly on (x2, y2).
            im.pointerDragged(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            flush();
        }
        im.pointerReleased(x2, y2);
        settle();
    }

    /** Fires the current screen's Command with this label (label null: of this type) through its CommandListener. */
    public static void command(String label, int type) {
        DisplayAccess da = display();
        for (Object o : da.getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) o).getCommand();
            if (label != null ? label.equals(c.getLabel()) : c.getCommandType() == type) {
                da.commandAction(c, da.getCurrent()); // what the emulator does for a soft key or menu item
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + "/" + type + " on " + da.getCurrent());
    }

    /** Fires the current screen's Command.BACK. */
    public static void back() { command(null, Command.BACK); }

    /** Sleeps {@link #settleMs}, then waits until the event thread has handled all that is queued. */
    public static void settle() { sleep(settleMs); flush(); }

    /** Waits until the event thread has run every event queued so far (keys, pointer, paints, callSerially). */
    public static void flush() {
        // Does nothing when no MIDlet runs, so a flush after an exit does not throw.
        if (displayOrNull() != null) onEventThread(() -> { });
    }

    /** Runs r on the event thread after the events queued so far; fails on an uncaught MIDlet exception. */
    private static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events and repaints already queued, so the countdown marks
        // them all handled.
        display().getDisplay().callSerially(() -> {
            r.run();
            done.countDown();
        });
        long end = System.currentTimeMillis() + 10000;
        // An exit drops the queue and the latch may never count down, so the loop also ends on
        // exit or failure.
        while (done.getCount() > 0 && failure == null && !exited()) { // an exit cancels the queue
            if (System.currentTimeMillis() > end) throw new AssertionError("event thread busy for 10 s");
            sleep(5);
        }
        Throwable f = failure;
        if (f != null) {
            // Cleared so one error fails only one call.
            failure = null;
            throw new AssertionError(f.getMessage(), f);
        }
    }

    /** Polls every 20 ms until the condition holds; fails after ms milliseconds. */
    public static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not met within " + ms + " ms", failure);
            sleep(20);
        }
    }

    /** The 240x320 screen as the emulator paints it, after a full repaint of the current Displayable. */
    public static BufferedImage screenshot() {
        // The repaint is queued before the copy, so the copy runs after it.
        display().repaint();
        BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        onEventThread(() -> copy.getGraphics().drawImage(
                ((J2SEMutableImage) screen.getDisplayImage()).getImage(), 0, 0, null));
        return copy;
    }

    private static J2SEInputMethod input() {
        display(); // fails early when no MIDlet runs
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static void report(Throwable e) {
        e.printStackTrace();
        failure = e;
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** org.microemu.app.Headless's EmulatorContext, with the display component reachable. */
    private static final class Context implements EmulatorContext {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() { return screen; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public boolean platformRequest(String url) { return false; }
        public InputStream getResourceAsStream(String name) {
            // Resources come from the running MIDlet's class.
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }
    }
}
