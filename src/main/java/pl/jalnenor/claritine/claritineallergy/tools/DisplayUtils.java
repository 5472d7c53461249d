package pl.jalnenor.claritine.claritineallergy.tools;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels, rounded: 10 dp at density 2.0 gives 20 px.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
