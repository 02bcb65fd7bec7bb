/*
 * Stand-in for the OAID service's listener (the device's advertising-id service; not rebuilt here).
 */
package oaid;

public abstract class OaidListener {
    public abstract void onSuccess(String oaid);

    public abstract void onError(Exception e);
}
