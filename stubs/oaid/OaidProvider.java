/*
 * Stand-in for the device's OAID service (the advertising id a phone's system hands out; a device is not
 * rebuilt here). The stand-in device holds one id in deviceOaid: fetch answers with it, or with an error
 * when the device holds none.
 */
package oaid;

import android.content.Context;

public class OaidProvider {
    /** The id this device holds; null when it has none. */
    public static volatile String deviceOaid;

    public static void fetch(Context context, OaidListener listener) {
        String oaid = deviceOaid;
        if (oaid == null) {
            listener.onError(new IllegalStateException("this device holds no OAID"));
        } else {
            listener.onSuccess(oaid);
        }
    }
}
