package pl.jalnenor.claritine.claritineallergy.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used by the pager layouts; pages move each other on through moveToPage.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void moveToPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }
}
