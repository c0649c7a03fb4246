/*
 * Puts a RecyclerView and a LoadingLayout in one FrameLayout and fills the list through
 * CommonHeaderFooterAdapter.handleResult. The adapter writes each string into simple_list_item_1
 * below a TextView header. handleResult is called three times in order: first with -1, a message
 * and no list; then with 0 and rows a and b for page 1; then with 0 and row c for page 2. The
 * first call must show the loading layout with the message and route a tap on it to the retry
 * listener. The next two must hide it, append page 2 after page 1 and leave getPage at 2.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A paged list with a header as list screens fill it from handleResult. */
@RunWith(RobolectricTestRunner.class)
public class CommonHeaderFooterAdapterTest {

    @Test
    public void pagesFillTheListUnderTheHeaderAndAnErrorOffersRetry() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        LoadingLayout loading = new LoadingLayout(activity);
        root.addView(list, -1, -1);
        root.addView(loading, -1, -1);
        activity.setContentView(root);
        CommonHeaderFooterAdapter<String> adapter = new CommonHeaderFooterAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
            }
        };
        TextView header = new TextView(activity);
        header.setText("Header");
        // The header is added before the adapter is set, so it is in place when the list first
        // lays out.
        adapter.addHeaderView(header);
        list.setAdapter(adapter);
        // A one-element array lets the lambda count taps, since a captured local must be
        // effectively final.
        final int[] retries = {0};
        View.OnClickListener retry = v -> retries[0]++;

        adapter.handleResult(activity, loading, null, list, -1, "Network down", null, 1, retry);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // textsIn ends each TextView's text with "|", so this finds a TextView whose whole text is
        // the message.
        assertTrue(textsIn(loading).contains("Network down|"));
        // The tap is made on the loading layout itself, not on a child of it, and must reach the
        // retry listener exactly once.
        loading.performClick();
        assertEquals(1, retries[0]);

        adapter.handleResult(activity, loading, null, list, 0, "", Arrays.asList("a", "b"), 1, retry);
        // Posted updates are run so that the visibility and the list's laid-out rows are current
        // when read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());
        // The header is the first row, followed by a and b in list order.
        assertEquals("Header|a|b|", textsIn(list));

        adapter.handleResult(activity, loading, null, list, 0, "", Arrays.asList("c"), 2, retry);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2's single row is added after the existing rows rather than replacing them.
        assertEquals("Header|a|b|c|", textsIn(list));
        assertEquals(2, adapter.getPage());
    }

    /**
     * Walks the tree depth first. A TextView gives its text followed by "|", any other ViewGroup
     * gives its children's results in child order, and a plain View gives "". A list with a header
     * and rows a and b therefore gives "Header|a|b|".
     */
    private static String textsIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String texts = "";
        // Because the instanceof check sits in the loop condition, a View that is not a group
        // never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += textsIn(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
