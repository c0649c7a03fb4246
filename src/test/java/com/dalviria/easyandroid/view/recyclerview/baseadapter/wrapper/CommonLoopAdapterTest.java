/*
 * Builds a CommonLoopAdapter over x, y and z and drives it directly, without a RecyclerView. It
 * checks that the adapter reports Integer.MAX_VALUE items and binds any adapter position to the
 * item at its remainder by the item count. convert receives that remainder as its position, not
 * the raw adapter position.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The banner adapter: positions past the last item start again at the first. */
@RunWith(RobolectricTestRunner.class)
public class CommonLoopAdapterTest {

    @Test
    public void positionsPastTheLastItemLoopBackToTheFirst() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        CommonLoopAdapter<String> banner = new CommonLoopAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                // Writing the position next to the item makes the assertions check the index
                // passed to convert as well as the item.
                holder.setText(android.R.id.text1, item + "@" + position);
            }
        };
        banner.setItems(Arrays.asList("x", "y", "z"));
        assertEquals(Integer.MAX_VALUE, banner.getItemCount());

        ViewHolder holder = banner.onCreateViewHolder(new FrameLayout(activity), 0);
        // 3 % 3 = 0, so the row binds x with position 0.
        banner.onBindViewHolder(holder, 3);
        assertEquals("x@0", ((TextView) holder.getView(android.R.id.text1)).getText().toString());
        // 3002 % 3 = 2, so the row binds z, and convert gets 2 rather than 3002.
        banner.onBindViewHolder(holder, 3 * 1000 + 2);
        assertEquals("z@2", ((TextView) holder.getView(android.R.id.text1)).getText().toString());
    }
}
