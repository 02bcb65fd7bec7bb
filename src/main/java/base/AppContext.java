package base;

import android.content.Context;

/**
 * The application's context, kept by YzjApplication when the app starts.
 */
public class AppContext {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The key that marks the ids the app stores as its own: its package name.
     */
    public static String getAppKey() {
        return context.getPackageName();
    }
}
