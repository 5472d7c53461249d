package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash reporter's entry point (shrunk name): a(context, kits...) sets it up.
 * It only records the set-up (context and kits); nothing is installed, no report is sent.
 */
public class c {

    private static c instance;

    private final Context context;
    private final Object[] kits;

    private c(Context context, Object[] kits) {
        this.context = context.getApplicationContext();
        this.kits = kits;
    }

    public static c a(Context context, Object... kits) {
        if (instance == null) {
            instance = new c(context, kits);
        }
        return instance;
    }
}
