/*
 * Shows one text tab per page of a ViewPager in a horizontally scrolling row and keeps the row in
 * step with the pager. setViewPager builds the tabs from the adapter's page titles, makes each tab
 * select its page on click, and registers a page listener. That listener passes the current
 * position and scroll offset to the inner TabStrip and to scrollToTab. TabStrip stores them, marks
 * the matching tab selected so it takes the selected text colour, and draws a sliding bottom
 * indicator and dividers in colours from an optional TabColorizer. setDistributeEvenly must be
 * called before setViewPager, because tab layout params are chosen while the tabs are built.
 */
package snap.snapster.photo.editor.CustomUI;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of page tabs above a ViewPager, with an indicator under the selected tab.
 */
public class SlidingIconsTabLayout extends HorizontalScrollView {

    /** Supplies the indicator and divider colours; a divider colour of 0 draws no divider. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        /**
         * Asked once per gap, with position being the tab to the left of the divider; the last tab
         * gets no divider.
         */
        int getDividerColor(int position);
    }

    private final TabStrip strip;
    private ViewPager pager;
    private boolean distributeEvenly;

    public SlidingIconsTabLayout(Context context) {
        this(context, null);
    }

    public SlidingIconsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width, so evenly weighted tabs fill
        // the whole row when they fit.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    /** Builds one tab per page; call after the pager has its adapter. */
    public void setViewPager(ViewPager viewPager) {
        // Cleared first, so calling this again, or with null, leaves no tabs from an earlier
        // adapter.
        strip.removeAllViews();
        pager = viewPager;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setSingleLine(true);
            // Light on the panel's dark background; the selected tab in full white.
            tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{0xFFFFFFFF, 0xFF90A4AE}));
            int pad = dp(12);
            tab.setPadding(pad, pad, pad, pad);
            // Copied into a final local because the anonymous listener can only capture final
            // variables.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // When distributing evenly, width 0 with weight 1 splits the row equally, so 4 tabs on
            // a 360 px row get 90 px each; otherwise each tab is as wide as its text plus padding.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            strip.addView(tab, lp);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // offset runs from 0 to 1 toward page position + 1, so the indicator and the
                // scroll follow the finger between pages.
                strip.moveTo(position, offset);
                scrollToTab(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                strip.moveTo(position, 0f);
                scrollToTab(position, 0f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Syncs the indicator and the selection with the pager's current page before any scroll
        // event arrives.
        strip.moveTo(pager.getCurrentItem(), 0f);
    }

    // Keeps the current tab in view, one tab's margin from the left edge.
    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // A tab with left 300 and width 120 at offset 0.5 gives x = 360.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        // The first tab at rest stays flush with the left edge; any other state is pulled back by
        // 24dp.
        if (position > 0 || offset > 0) {
            x -= dp(24);
        }
        // HorizontalScrollView clamps x to its scroll range, so a negative or too-large value
        // stops at an edge.
        scrollTo(x, 0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The inner row of tabs; draws the indicator and the dividers. */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void moveTo(int position, float offset) {
            this.position = position;
            this.offset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            int height = getHeight();
            // getChildAt returns null for an out-of-range position, for example before any tabs
            // exist, and then no indicator is drawn.
            View tab = getChildAt(position);
            if (tab != null) {
                // Slides between the current tab and the next one as the page scrolls.
                float left = tab.getLeft();
                float right = tab.getRight();
                View next = getChildAt(position + 1);
                if (next != null && offset > 0f) {
                    // With tab 0 spanning 0..100, tab 1 spanning 100..250 and offset 0.4, left
                    // becomes 40 and right 160.
                    left += offset * (next.getLeft() - left);
                    right += offset * (next.getRight() - right);
                }
                paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : 0xFF33B5E5);
                // The indicator is a 3dp bar along the strip's bottom edge.
                canvas.drawRect(left, height - dp(3), right, height, paint);
            }
            // Dividers cover only the middle half of the height, for example rows 12..36 of a 48
            // px strip.
            int inset = height / 4;
            for (int i = 0; i < count - 1; i++) {
                int color = colorizer != null ? colorizer.getDividerColor(i) : 0x20000000;
                if (color == 0) {
                    continue;
                }
                paint.setColor(color);
                float x = getChildAt(i).getRight();
                canvas.drawRect(x, inset, x + dp(1), height - inset, paint);
            }
        }
    }
}
