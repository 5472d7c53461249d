package pl.jalnenor.claritine.claritineallergy;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of waiting: runs the main looper while the app's background and network calls come back. */
public final class Host {

    private Host() {
    }

    /** Runs the main looper for about a second. */
    public static void settle() {
        waitFor(() -> false, 20);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 200);
    }

    private static boolean waitFor(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
