/*
 * Puts a RecyclerView of 40 "row" items inside a RefreshLayout set as the activity's content, with
 * a load-more listener that counts its calls. A drag from y 10 to 1010 must start refreshing, and
 * while refreshing, reaching the last row must not load. After setRefreshing(false), two scroll
 * steps into the end give one call. Only after setLoading(false) does the next scroll to the end
 * give a second call.
 */
package com.dalviria.easyandroid.view.swiperefreshlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Pull to refresh and load more at the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    @Test
    public void pullingDownRefreshesAndTheListEndLoadsTheNextPageOnce() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        RefreshLayout refresh = new RefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CommonAdapter<String> rows = new CommonAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
            }
        };
        rows.setItems(Collections.nCopies(40, "row"));
        list.setAdapter(rows);
        refresh.addView(list, -1, -1);
        activity.setContentView(refresh);
        final int[] loads = {0};
        refresh.setOnLoadMoreListener(list, () -> loads[0]++);
        // Idling lets the list lay out its rows before any touch or scroll.
        shadowOf(Looper.getMainLooper()).idle();

        // Pull down from the top: the layout starts refreshing. (Its refresh listener is called when
        // the spinner's view animation ends, which Robolectric never draws.)
        long down = SystemClock.uptimeMillis();
        for (int y = 10; y <= 1010; y += 50) {
            // This yields 21 events: DOWN at y 10, MOVE at 60 through 960 in steps of 50, and UP
            // at 1010. All share x 100 and one down time.
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 1010 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0));
        }
        assertTrue(refresh.isRefreshing());

        // No next page while the first is being refreshed; then one call until the page is in.
        list.scrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is at its last row, but refreshing is still on, so no load happens.
        assertEquals(0, loads[0]);
        refresh.setRefreshing(false);
        list.scrollBy(0, -100);
        list.scrollBy(0, 50);
        // Both 50-pixel steps move toward the end, but only one call is counted, because the load
        // started by the first is still open.
        list.scrollBy(0, 50);
        assertEquals(1, loads[0]);
        // Clearing the loading state is what allows the next scroll to the end to call the
        // listener again.
        refresh.setLoading(false);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals(2, loads[0]);
        // Posted work is drained before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
