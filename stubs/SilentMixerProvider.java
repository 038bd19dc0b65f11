/*
 * Stand-in sound device, not game code: a silent Java Sound output for machines with no sound
 * card, so that the synthesizer behind MicroEmulator's MIDI player can open. Its output line takes
 * the samples and drops them at the pace of playback. It is registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider and is on the class path of the start
 * command and of the tests, not in the game's jar. Only what the synthesizer calls is answered.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent output", "stubs",
            "Drops the samples at the pace of playback", "1") {};

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) throw new IllegalArgumentException("not this provider's mixer: " + info);
        return (Mixer) proxy(Mixer.class, (self, method, args) -> switch (method.getName()) {
            case "getMixerInfo" -> INFO;
            case "isLineSupported" -> ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
            case "getMaxLines" -> AudioSystem.NOT_SPECIFIED;
            case "getLine" -> proxy(SourceDataLine.class, new SilentLine());
            default -> objectMethod(self, method, args);
        });
    }

    /** One output line: it keeps the format it is opened with and sleeps as long as it plays. */
    static final class SilentLine implements InvocationHandler {
        private AudioFormat format;
        private int bufferSize;
        private boolean open, active;

        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
            case "open":
                format = (AudioFormat) args[0];
                bufferSize = (Integer) args[1];
                open = true;
                return null;
            case "isOpen":
                return open;
            case "start":
                active = true;
                return null;
            case "isActive":
                return active;
            case "getBufferSize":
                return bufferSize;
            case "write":
                int length = (Integer) args[2];
                Thread.sleep((long) (1000.0 * length / format.getFrameSize() / format.getFrameRate()));
                return length;
            case "close":
                open = active = false;
                return null;
            default:
                return objectMethod(self, method, args);
            }
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    private static Object objectMethod(Object self, Method method, Object[] args) {
        switch (method.getName()) {
        case "hashCode": return System.identityHashCode(self);
        case "equals": return self == args[0];
        case "toString": return "silent " + method.getDeclaringClass().getSimpleName();
        default: throw new UnsupportedOperationException(method.getName());
        }
    }
}
