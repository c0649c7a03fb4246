/*
 * Checks the partner screens of a signed-in user against a stub server. Each test starts the
 * server and signs in as user 20001 before it runs, and stops the server afterwards. The tests
 * change the server's partner record, tokens or config, then wait for the screens to load from it,
 * because loading is asynchronous. They cover the info fragment's money figures and partner level,
 * a failed info request, and the invite poster whose QR code must encode the short URL the server
 * issued.
 */
package cn.drabevex.dailycoupon.partner;

import static cn.drabevex.android.FlowSupport.tap;
import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.qrcode.QrCodeUtils;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerLoopAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import server.DaogouPartnerApi;
import server.StubServer;

/** The partner panel's figures and the invite poster of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class DaogouPartnerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is made for each test by start and stopped in stop, so partners, tokens and
     * short URLs never carry over between tests.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = FlowSupport.start(app);
        // Every later request runs as this user id, which is why the poster's long URL is expected
        // to contain uid=20001.
        FlowSupport.signIn(app, server, "20001");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePanelShowsZerosForAUserAndTheServersFiguresForAPartner() throws Exception {
        ActivityController<EasyActivity> controller = Robolectric.buildActivity(EasyActivity.class).setup();
        EasyActivity activity = controller.get();
        // commitNow attaches the fragment at once, so its views exist before the first
        // findViewById.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DaogouPartnerInfoFragment()).commitNow();
        // waitFor polls until the asynchronous load has filled the view; at this point the server
        // has no partner record for the user.
        waitFor("the zeros", () -> "￥0".equals(text(activity, R.id.daogou_partner_info_today_pre_commission)));
        // With no partner record the helper reports level 10; after the record is added it reports
        // 22.
        assertEquals(10, PartnerHelper.getPartnerLevel(app));

        DaogouPartnerApi.Partner partner = server.partner.addPartner("20001", 0.8);
        partner.relationId = "7001";
        partner.todayPreCommission = 12.5;
        partner.curMonthPreCommission = 230.75;
        partner.lastMonthPreCommission = 180.0;
        partner.lastMonthPreSettlement = 150.0;
        // The partner's figures are changed only after the first load, and cycling the activity
        // through pause and resume is what makes the fragment fetch again and show them.
        controller.pause().resume();
        // The amounts come back in Java's double-to-string form, so 180.0 keeps its ".0" after the
        // ￥ sign.
        waitFor("the figures", () -> "￥12.5".equals(text(activity, R.id.daogou_partner_info_today_pre_commission)));
        assertEquals("￥230.75", text(activity, R.id.daogou_partner_info_cur_month_pre_commission));
        assertEquals("￥180.0", text(activity, R.id.daogou_partner_info_last_month_pre_commission));
        assertEquals("￥150.0", text(activity, R.id.daogou_partner_info_last_month_pre_settlement));
        assertEquals(22, PartnerHelper.getPartnerLevel(app));

        tap(activity.findViewById(R.id.daogou_partner_info_invite_layout));
        // Tapping the invite row only starts DaogouPartnerInviteActivity; the shadow records that
        // intent without running the activity.
        assertEquals(DaogouPartnerInviteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPartnerInfoRequestShowsZeros() throws Exception {
        // With its token gone the user's info request fails. The fragment then shows a bare "0"
        // with no ￥ sign, unlike the zeros of a successful empty reply.
        server.user.tokens.clear();
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DaogouPartnerInfoFragment()).commitNow();
        waitFor("the zeros", () -> "0".equals(text(activity, R.id.daogou_partner_info_last_month_pre_commission)));
    }

    @Test
    public void theInvitePosterCarriesAQrCodeOfTheShortUrl() throws Exception {
        // The poster templates as the remote config (preload) stores them.
        SpUtils.putString2(app, "daogou_partner_invite_template_list", server.common.config.get("daogou_partner_invite_template_list"));
        DaogouPartnerInviteActivity activity = Robolectric.buildActivity(DaogouPartnerInviteActivity.class,
                new Intent(app, DaogouPartnerInviteActivity.class)).setup().get();
        // Each adapter item is the file path of a generated poster, and it stays null until the
        // poster has been built.
        EasyViewPagerLoopAdapter<?> posters = (EasyViewPagerLoopAdapter<?>) ((ViewPager) activity.findViewById(R.id.daogou_partner_invite_view_pager)).getAdapter();
        waitFor("the posters", () -> posters.getItem(0) != null);
        // Exactly one short URL must have been requested, so all posters share one link.
        assertEquals(1, server.common.shortUrls.size());
        Map.Entry<String, String> shortUrl = server.common.shortUrls.entrySet().iterator().next();
        assertTrue(shortUrl.getValue(), shortUrl.getValue().contains("uid=20001"));

        AtomicReference<String> decoded = new AtomicReference<>();
        QrCodeUtils.decodeQrBitmap(app, BitmapFactory.decodeFile((String) posters.getItem(0)), result -> decoded.set(result.getText()));
        waitFor("the decoded QR code", () -> decoded.get() != null);
        // The QR code must hold the server's /s/ redirect for that key, not the long URL itself.
        assertEquals(server.getUrl() + "/s/" + shortUrl.getKey(), decoded.get());
    }
}
