package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * In-process MicroEmulator 2.0.4 harness for JUnit 4 tests: it boots the emulator core inside the test JVM the way
 * {@code org.microemu.app.Headless} does (an {@link EmulatorContext} around a {@link NoUiDisplayComponent}, the
 * J2SE device classes, {@code Common.initParams}/{@code Common.initMIDlet}), with in-memory RMS ({@code --rms memory},
 * so every JVM starts with empty record stores) and {@code --usesystemclassloader} (the MIDlet is loaded by the test
 * class loader without ASM rewriting, so tests can cast {@link #midlet()} to the real class). The JAD's properties plus
 * the test's overrides are written to a temporary JAD passed as {@code --propertiesjad}; the MIDlet class is the third
 * field of the JAD's {@code MIDlet-1}. Keys go straight to the current Displayable through
 * {@code MIDletBridge.getMIDletAccess().getDisplayAccess()} (queued, so their effect is asynchronous: poll with
 * {@link #waitFor}); {@link #screen()} copies the emulator's display image; {@code platformRequest} URLs and
 * {@code notifyDestroyed} are recorded through hooks in the context and a {@link Common} subclass. All state is static
 * and the emulator cannot be restarted: one emulator per JVM, so Surefire must run with {@code reuseForks=false}
 * (one JVM per test class). No lambdas or method references here (project rule: Java 8 source, ASM 3.1 host).
 */
public final class Emulator {

    /**
     * Negative codes are the device's soft and arrow keys. The number keys and star use their own
     * character codes, as MIDP key codes do.
     */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int KEY_2 = '2';
    public static final int KEY_3 = '3';
    public static final int KEY_5 = '5';
    public static final int KEY_8 = '8';
    public static final int STAR = '*';

    /** How long {@link #tap(int)} keeps a key down: long enough for a game loop that polls once per frame. */
    public static final long DEFAULT_HOLD_MS = 120;
    /** How long {@link #tap(int)} waits after the release. */
    public static final long DEFAULT_AFTER_MS = 120;
    /** How long {@link #start} waits for the first painted frame (not an error if none comes). */
    public static final long FIRST_FRAME_TIMEOUT_MS = 5000;

    /**
     * START_LOCK lets only one thread boot. SCREEN_LOCK is held both while the emulator paints and
     * while screen() copies, so a copy never shows half a frame.
     */
    private static final Object START_LOCK = new Object();
    private static final Object SCREEN_LOCK = new Object();

    /** The emulator core (kept reachable for the JVM's life). */
    private static Common common;
    private static NoUiDisplayComponent display;
    private static volatile MIDlet midlet;
    private static volatile MIDlet destroyedMidlet;
    private static volatile boolean destroyed;
    /**
     * Incremented only under SCREEN_LOCK, so the ++ never races. volatile lets pollers see each
     * new count.
     */
    private static volatile long frames;
    private static File propertiesJad;

    /**
     * Copied under its own lock, as Collections.synchronizedList needs for any traversal.
     */
    private static final List<String> PLATFORM_REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private Emulator() {
    }

    /**
     * Boots the default device (176x220 full-screen Canvas) and starts the MIDlet named in the JAD's MIDlet-1.
     * Later calls in the same JVM are ignored: the emulator cannot be restarted.
     *
     * @param jadPath   path of the JAD (e.g. "target/racer.jad", the filtered copy)
     * @param overrides application properties that replace or add to the JAD's (may be null)
     */
    public static void start(String jadPath, Map<String, String> overrides) {
        boot(jadPath, overrides, -1, -1);
    }

    /** Like {@link #start}, on MicroEmulator's resizable device ({@code --resizableDevice width height}). */
    public static void startResizable(String jadPath, Map<String, String> overrides, int width, int height) {
        boot(jadPath, overrides, width, height);
    }

    private static void boot(String jadPath, Map<String, String> overrides, int width, int height) {
        synchronized (START_LOCK) {
            // Resolved against the working directory. On later calls the arguments are ignored
            // altogether.
            File jad = new File(jadPath).getAbsoluteFile();
            if (common != null) {
                return;
            }
            // Set before the J2SE device classes start AWT, and only if the test has not chosen a
            // value.
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            Map<String, String> props;
            try {
                props = readJad(jad);
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read JAD " + jad + ": " + e, e);
            }
            if (overrides != null) {
                // Overrides replace JAD values in place; new keys go at the end, so the JAD's
                // order is kept.
                props.putAll(overrides);
            }
            // A missing MIDlet-1, or one with fewer than three fields, throws here before anything
            // starts.
            final String className = midletClass(props.get("MIDlet-1"));
            try {
                propertiesJad = writeJad(props);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write the temporary JAD: " + e, e);
            }

            // Counts a frame only after the emulator has painted it, under the same lock screen()
            // takes.
            display = new NoUiDisplayComponent() {
                public void repaintRequest(int x, int y, int w, int h) {
                    synchronized (SCREEN_LOCK) {
                        super.repaintRequest(x, y, w, h);
                        frames++;
                    }
                }
            };
            common = new Common(new Context()) {
                public void notifyDestroyed(MIDletContext context) {
                    MIDlet m = context == null ? null : context.getMIDlet();
                    // Records only the MIDlet under test, matched by class name, so the launcher's
                    // own destroy is not counted.
                    if (m != null && m.getClass().getName().equals(className)) {
                        destroyedMidlet = m;
                        destroyed = true;
                    }
                    // The emulator still does its usual handling and then shows its launcher.
                    super.notifyDestroyed(context);
                }
            };

            List<String> args = new ArrayList<String>();
            args.add("--rms");
            args.add("memory");
            args.add("--logCallLocation");
            args.add("false");
            args.add("--usesystemclassloader");
            // start passes -1, which keeps the default 176x220 device.
            if (width > 0) {
                args.add("--resizableDevice");
                args.add(String.valueOf(width));
                args.add(String.valueOf(height));
            }
            args.add("--propertiesjad");
            args.add(propertiesJad.getAbsolutePath());
            // The MIDlet class goes last, after all options.
            args.add(className);
            common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                    J2SEDevice.class);
            common.initMIDlet(true);

            // If the MIDlet called notifyDestroyed during start, the current MIDlet may already be
            // the launcher. destroyedMidlet keeps the real one.
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current != null && current.getClass().getName().equals(className)) {
                midlet = current;
            } else if (destroyedMidlet != null) {
                midlet = destroyedMidlet;
            } else {
                throw new IllegalStateException("MIDlet " + className + " did not start");
            }
        }
        // Waits outside START_LOCK. A second caller returns at the check above without waiting. A
        // missing first frame is not an error.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(frames > 0);
            }
        }, FIRST_FRAME_TIMEOUT_MS);
    }

    /** The EmulatorContext of org.microemu.app.Headless, with recorded platform requests. */
    private static final class Context implements EmulatorContext {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public org.microemu.DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // Resources come from the current MIDlet's class, else from the MIDlet under test,
            // else from this class.
            Class<?> c = m != null ? m.getClass() : midlet != null ? midlet.getClass() : Emulator.class;
            return c.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            PLATFORM_REQUESTS.add(url);
            System.out.println("[Emulator] platformRequest " + url);
            // The URL is only recorded and printed; nothing is opened.
            return false;
        }
    }

    /** The running MIDlet (an instance of the JAD's MIDlet-1 class, loaded by the test class loader). */
    public static MIDlet midlet() {
        // One read of the volatile field, so the check and the return see the same value.
        MIDlet m = midlet;
        if (m == null) {
            throw new IllegalStateException("Emulator.start was not called");
        }
        return m;
    }

    /** URLs the MIDlet passed to platformRequest, in order (the emulator answers false). */
    public static List<String> platformRequests() {
        synchronized (PLATFORM_REQUESTS) {
            return new ArrayList<String>(PLATFORM_REQUESTS);
        }
    }

    /**
     * True once the MIDlet called notifyDestroyed (seen in Common.notifyDestroyed, which MIDlet.notifyDestroyed
     * reaches through MIDletBridge). As MIDP wants, the emulator does not call destroyApp after that; it clears the
     * MIDlet's Display and shows its own launcher list, so later keys and screens belong to the launcher.
     */
    public static boolean destroyed() {
        return destroyed;
    }

    /** Delivers keyPressed(keyCode) to the current Displayable (queued: its effect comes a little later). */
    public static void press(int keyCode) {
        displayAccess().keyPressed(keyCode);
    }

    /** Delivers keyReleased(keyCode) to the current Displayable. */
    public static void release(int keyCode) {
        displayAccess().keyReleased(keyCode);
    }

    /**
     * Press, hold, release, wait: {@value #DEFAULT_HOLD_MS} ms and {@value #DEFAULT_AFTER_MS} ms, long enough for
     * the game to see the press and the release in frames of their own.
     */
    public static void tap(int keyCode) {
        tap(keyCode, DEFAULT_HOLD_MS, DEFAULT_AFTER_MS);
    }

    /** Press, hold for hold ms, release, wait after ms. */
    public static void tap(int keyCode, long hold, long after) {
        press(keyCode);
        sleep(hold);
        release(keyCode);
        sleep(after);
    }

    /** Taps each key in turn. */
    public static void taps(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            tap(keyCodes[i]);
        }
    }

    private static DisplayAccess displayAccess() {
        if (midlet == null) {
            throw new IllegalStateException("Emulator.start was not called");
        }
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Until the MIDlet sets a Display there is no access to send keys to.
        DisplayAccess da = access == null ? null : access.getDisplayAccess();
        if (da == null) {
            throw new IllegalStateException("the MIDlet has no Display yet");
        }
        return da;
    }

    /**
     * A copy (TYPE_INT_RGB) of the emulator's whole display image: 176x220 on the default device (a full-screen
     * Canvas covers it all; a normal Canvas gets 176x176 below the status area), width x height when resizable.
     * Taken under the same lock as the emulator's painting, so it never shows a half-painted frame.
     *
     * @throws IllegalStateException if nothing was painted yet
     */
    public static BufferedImage screen() {
        synchronized (SCREEN_LOCK) {
            MutableImage mi = display == null ? null : display.getDisplayImage();
            if (mi == null) {
                throw new IllegalStateException("nothing painted yet");
            }
            // The J2SE device paints into a J2SEMutableImage, so this cast holds.
            Image src = ((J2SEMutableImage) mi).getImage();
            // TYPE_INT_RGB drops alpha, so comparisons see opaque pixels only.
            BufferedImage copy = new BufferedImage(src.getWidth(null), src.getHeight(null),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = copy.createGraphics();
            g.drawImage(src, 0, 0, null);
            g.dispose();
            return copy;
        }
    }

    /** Number of repaints the emulator has painted so far. */
    public static long frames() {
        return frames;
    }

    /**
     * Polls condition every 20 ms until it returns TRUE (true is returned) or timeoutMs passes (false). A condition
     * that throws counts as not yet true.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                // Only Boolean.TRUE ends the wait; null or FALSE keeps polling.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception e) {
                // not yet
            }
            // The condition is always checked at least once, even for a timeout of 0, and never
            // after the deadline has passed.
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            sleep(20);
        }
    }

    /** Waits until at least n more frames have been painted (false on timeout). */
    public static boolean waitFrames(int n, long timeoutMs) {
        // Counted from the frame count at the time of the call.
        final long target = frames + n;
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(frames >= target);
            }
        }, timeoutMs);
    }

    /** Thread.sleep that keeps the interrupt flag instead of throwing. */
    public static void sleep(long ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // With the flag set, each later sleep returns at once, so waitFor then polls without
            // pausing.
            Thread.currentThread().interrupt();
        }
    }

    /** Reads the "Key: value" lines of a JAD. */
    static Map<String, String> readJad(File jad) throws IOException {
        Map<String, String> props = new LinkedHashMap<String, String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(jad), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int colon = line.indexOf(':');
                // Lines without a colon, or starting with one, are skipped. Only the first colon
                // splits, so URL values keep theirs. Continuation lines are not joined.
                if (colon > 0) {
                    props.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } finally {
            in.close();
        }
        return props;
    }

    /** The class name: third comma-separated field of MIDlet-1 ("Name, icon, class"). */
    static String midletClass(String midlet1) {
        // Splits on every comma, so the class must be the third field and no earlier field may
        // contain a comma.
        return midlet1.split(",")[2].trim();
    }

    /** Writes the properties as a JAD, "Key: value" a line. */
    static File writeJad(Map<String, String> props) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = props.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> e = it.next();
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        // Deleted when the JVM exits, not after boot.
        File f = File.createTempFile("emulator-", ".jad");
        f.deleteOnExit();
        OutputStream out = new FileOutputStream(f);
        try {
            // Written as UTF-8, the same charset readJad uses.
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return f;
    }
}
