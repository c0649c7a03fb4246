/*
 * Drives one signed-in user's address through add, list, pick, edit and delete in Robolectric,
 * checking each step against the addresses the StubServer holds for user 20001. Before each test
 * the server is started and the user signed in, and after it the server is stopped. The add test
 * first confirms that this user has no addresses. The area picker runs as its own activity, and
 * its result intent is fed back into the edit screen by hand with receiveResult. The address the
 * list hands back is then reused as the intent extra for both the edit screen and the delete
 * screen.
 */
package cn.drabevex.android.user.address;

import static cn.drabevex.android.FlowSupport.findText;
import static cn.drabevex.android.FlowSupport.tap;
import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.common.json.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import cn.drabevex.android.choosearea.ChooseAreaActivity;
import server.StubServer;

/** A signed-in user's addresses: add through the area picker, list, pick, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        // FlowSupport.start returns the running server, which stop() must shut down; signIn ties
        // the session to user 20001, and every server-side assertion reads that user's addresses.
        server = FlowSupport.start(app);
        FlowSupport.signIn(app, server, "20001");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Walks the area picker through the names and returns what it answers. */
    private Intent pickArea(Intent started, String... names) throws Exception {
        // Built from the intent the edit screen tried to start, so the picker receives exactly the
        // extras the edit screen put in.
        ChooseAreaActivity picker = Robolectric.buildActivity(ChooseAreaActivity.class, started).setup().get();
        RecyclerView list = picker.findViewById(R.id.swipe_target);
        for (String name : names) {
            // Each level loads asynchronously, so the test waits until the name is shown before
            // tapping it; the names walk down one level each, from province to city to district.
            waitFor(name, picker, () -> findText(list, name) != null);
            tap(findText(list, name));
        }
        // The picker finishes itself after the last level, and its result code must be OK before
        // the result intent is handed back.
        waitFor("the picked area", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void anAddressIsAddedWithItsAreaListedPickedEditedAndDeleted() throws Exception {
        // Opened with addressType and no address extra, unlike the edit and delete screens below;
        // the phone and detail are filled in but the receiver is deliberately left empty.
        AddressEditActivity add = Robolectric.buildActivity(AddressEditActivity.class,
                new Intent(app, AddressEditActivity.class).putExtra("addressType", "1")).setup().get();
        type(add, R.id.address_edit_phone, "13800000000");
        type(add, R.id.address_edit_address_detail, "Road 1");

        // No receiver: refused with its message, nothing sent.
        tap(add.findViewById(R.id.address_edit_confirm));
        // The refusal shows as the receiver field's error, and the server count of 0 proves that
        // nothing was stored.
        assertEquals(app.getString(R.string.address_edit_tips_input_recevier),
                ((EditText) add.findViewById(R.id.address_edit_receiver)).getError().toString());
        assertEquals(0, server.address.addressesOf("20001").size());

        tap(add.findViewById(R.id.address_edit_choose_area));
        // Taking the recorded start-for-result consumes it, and its intent is the key that
        // receiveResult matches against.
        ShadowActivity.IntentForResult forArea = shadowOf(add).getNextStartedActivityForResult();
        Intent area = pickArea(forArea.intent, "广东省", "广州市", "越秀区");
        shadowOf(add).receiveResult(forArea.intent, Activity.RESULT_OK, area);
        // The three names, joined by single spaces, show that the picker's result reached the edit
        // screen.
        assertEquals("广东省 广州市 越秀区", ((TextView) add.findViewById(R.id.address_edit_choose_area)).getText().toString());

        type(add, R.id.address_edit_receiver, "Zhang San");
        tap(add.findViewById(R.id.address_edit_confirm));
        // Finishing marks the end of the save, and only after it are the server counts checked.
        waitFor("the added address", add::isFinishing);
        assertEquals(1, server.address.addressesOf("20001").size());
        // The stored record is kept so its addressId can be compared with what the list hands
        // back.
        server.AddressApi.Address stored = server.address.addressesOf("20001").get(0);
        assertEquals("Zhang San", stored.name);
        assertEquals("广州市", stored.city);
        assertEquals("越秀区", stored.district);

        // The list in pick mode shows it and hands the tapped one back to the caller.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(app, AddressListActivity.class).putExtra("choose", "1")).setup().get();
        RecyclerView rows = list.findViewById(R.id.swipe_target);
        // Rows load asynchronously; exactly one row is expected because only one address exists.
        waitFor("the list", list, () -> rows.getChildCount() == 1);
        String shown = ((TextView) rows.getChildAt(0).findViewById(R.id.address_list_item_address_detail)).getText().toString();
        assertTrue(shown, shown.contains("Zhang San") && shown.contains("越秀区"));
        // With the choose extra set to "1", a row tap finishes the list at once and returns the
        // address as JSON under "address", so no wait is needed.
        tap(rows.getChildAt(0));
        assertTrue(list.isFinishing());
        Address chosen = GsonHelper.fromJson2(shadowOf(list).getResultIntent().getStringExtra("address"), Address.class);
        assertEquals(stored.addressId, chosen.getAddressId());

        // The same intent serves both the edit and the delete screens, each opening the existing
        // address through the "address" extra.
        Intent editIntent = new Intent(app, AddressEditActivity.class).putExtra("address", GsonHelper.toJson2(chosen));
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        type(edit, R.id.address_edit_receiver, "Li Si");
        tap(edit.findViewById(R.id.address_edit_confirm));
        waitFor("the edit", edit::isFinishing);
        // There is still one address, so the edit updated the record instead of adding a new one;
        // the district is unchanged because only the receiver was typed.
        assertEquals(1, server.address.addressesOf("20001").size());
        assertEquals("Li Si", server.address.addressesOf("20001").get(0).name);
        assertEquals("越秀区", server.address.addressesOf("20001").get(0).district);

        // A fresh screen is built from the same intent because the edit screen has already
        // finished.
        AddressEditActivity delete = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        // The delete button has no id lookup here; it is found by its label text anywhere in the
        // window.
        tap(findText(delete.getWindow().getDecorView(), app.getString(R.string.button_delete)));
        waitFor("the delete", delete::isFinishing);
        assertEquals(0, server.address.addressesOf("20001").size());
    }
}
