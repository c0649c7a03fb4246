/*
 * Adds three 100 by 40 views with a right margin of 10 to a FlowLayout, measures it at exactly 250
 * wide with unbounded height, and lays it out. Each child takes 110 across, so two fit in 220. A
 * third would need 330, so it starts a second row at left 0, top 40, giving a height of two
 * 40-high rows, 80.
 */
package com.dalviria.easyandroid.view.flowlayout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tags wrap onto the next row when the row is full. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void childrenThatDoNotFitGoOnTheNextRow() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(100, 40);
            params.rightMargin = 10;
            flow.addView(new View(flow.getContext()), params);
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 250, flow.getMeasuredHeight());

        assertEquals(80, flow.getMeasuredHeight());
        // The first child's width of 100 plus its margin of 10 puts the second child at 110.
        assertEquals(110, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(40, flow.getChildAt(2).getTop());
    }
}
