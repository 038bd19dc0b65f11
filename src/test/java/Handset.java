import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the game in MicroEmulator's headless mode on the handset's descriptor, and presses the
 * handset's buttons, which send the key codes that the descriptor names.
 */
final class Handset {

    static void start() {
        Headless.main(new String[] { "--appclassloader", "system", "--device", "handset/device.xml", "MainC" });
        await(() -> StartScreen.loaded && LoadingCanvas.getReady() && Assets.display.getCurrent() == MainC.game);
    }

    /** Presses and releases a button, and returns once the canvas has handled the key. */
    static void press(String name) throws InterruptedException {
        send(name);
        CountDownLatch handled = new CountDownLatch(1);
        Assets.display.callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS), "key " + name + " not handled");
    }

    /** Presses and releases a button and returns at once. */
    static void send(String name) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object button : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) button).getName().equals(name)) {
                input.buttonPressed((J2SEButton) button, '\0');
                input.buttonReleased((J2SEButton) button, '\0');
                return;
            }
        }
        throw new IllegalArgumentException("no button " + name);
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The colour, as 0xRRGGBB, of a pixel of an image. */
    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    /** The colour of a pixel of the handset's screen. */
    static int screen(int x, int y) {
        return rgb(((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage(), x, y);
    }

    /** The colour of a pixel of what a game canvas last drew, shown or not. */
    static int pixel(GameCanvas canvas, int x, int y) {
        try {
            return rgb((Image) field(canvas, GameCanvas.class, "offscreenBuffer"), x, y);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
