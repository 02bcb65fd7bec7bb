// Stand-in for the call's audio and media engine, a device this project cannot have: it only keeps whether the
// microphone is on, where the sound goes (speaker, earpiece or a plugged headset) and whether the call is
// connected, and tells its listeners of each change.
package rtc;

import java.util.ArrayList;
import java.util.List;

public class CallAudioEngine {
    public static final int OUTPUT_HEADSET = 0;
    public static final int OUTPUT_SPEAKER = 1;
    public static final int OUTPUT_EARPIECE = 2;

    public interface Listener {
        void onEngineChanged();
    }

    private static final CallAudioEngine INSTANCE = new CallAudioEngine();

    private final List<Listener> listeners = new ArrayList<>();
    private boolean micOn = true;
    private int output = OUTPUT_EARPIECE;
    private boolean connected;

    public static CallAudioEngine getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isMicOn() {
        return micOn;
    }

    public int getOutput() {
        return output;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
        changed();
    }

    public void disconnect() {
        connected = false;
        changed();
    }

    public void setMicOn(boolean on) {
        micOn = on;
        changed();
    }

    /** Speaker or earpiece; a plugged headset keeps the sound. */
    public void setOutput(int output) {
        if (this.output != OUTPUT_HEADSET) {
            this.output = output;
            changed();
        }
    }

    /** The device event of a headset plugged in or out. */
    public void setHeadsetPlugged(boolean plugged) {
        output = plugged ? OUTPUT_HEADSET : OUTPUT_EARPIECE;
        changed();
    }

    private void changed() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onEngineChanged();
        }
    }
}
