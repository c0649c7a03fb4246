/*
 * Stand-in for the app backend's partner paths (not served by any registry), part of StubServer.
 * A partner is a signed-in user (UserAccountApi, known by the "token" cookie) with a partner
 * record here: the commission rate (sent AES-encrypted as enRate with the EasyJinUtils stand-in,
 * as the app decrypts it), the Alimama ids once authorised, and the earnings figures.
 *   /api/daogouPartner/partnerInfo          the record of the caller; no value for a user who is
 *                                           no partner; code 11001 without a signed-in user
 *   /api/daogouPartner/applyPartnerByCode   the Taobao authorisation code: the caller (checked by
 *                                           state = userId_token_package) gets its relation id
 * For tests: addPartner(userId, rate) makes a user a partner; partners holds the records (public
 * fields, e.g. the figures). It also puts the invite poster templates into the remote config when
 * missing; their images are served under /img/invite/ (720x1280, the QR code box drawn in).
 */
package server;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class DaogouPartnerApi {

    public static class Partner {
        public String userId;
        /** share of the commission, e.g. 0.8 */
        public double rate;
        public String pid = "";
        public String relationId = "";
        public String specialId = "";
        public String relationPid = "";
        public double todayPreCommission;
        public double curMonthPreCommission;
        public double lastMonthPreCommission;
        public double lastMonthPreSettlement;
        public int fansQty;
        public String qqGroupNumber = "";
    }

    private final StubServer server;
    private final AtomicLong nextRelationId = new AtomicLong(2100001);
    /** userId → partner record */
    public final Map<String, Partner> partners = new ConcurrentHashMap<>();

    DaogouPartnerApi(StubServer server) {
        this.server = server;
        // Poster templates: "image,x_y,x_y" (the QR code box in image pixels), ";" between them
        server.common.config.putIfAbsent("daogou_partner_invite_template_list",
                "/img/invite/1.png,220_820,500_1100;/img/invite/2.png,220_820,500_1100");
        server.route("/api/daogouPartner/partnerInfo", this::partnerInfo)
                .route("/api/daogouPartner/applyPartnerByCode", this::applyPartnerByCode)
                .route("/img/invite/*", this::inviteImage);
    }

    /** Makes the user a partner with the given commission share (not yet authorised at Alimama). */
    public Partner addPartner(String userId, double rate) {
        Partner partner = partners.computeIfAbsent(userId, id -> {
            Partner p = new Partner();
            p.userId = id;
            p.pid = "mm_" + id + "_0_0";
            return p;
        });
        partner.rate = rate;
        return partner;
    }

    private Object partnerInfo(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "please sign in");
        }
        Partner partner = partners.get(user.userId);
        if (partner == null) {
            return StubServer.ok(null);
        }
        JsonObject value = new JsonObject();
        value.addProperty("userId", user.userId);
        value.addProperty("pid", partner.pid);
        value.addProperty("relation_id", partner.relationId);
        value.addProperty("special_id", partner.specialId);
        value.addProperty("relation_pid", partner.relationPid);
        value.addProperty("enRate", EasyJinUtils.aesEncrypt("" + partner.rate));
        value.addProperty("todayPreCommission", partner.todayPreCommission);
        value.addProperty("curMonthPreCommission", partner.curMonthPreCommission);
        value.addProperty("lastMonthPreCommission", partner.lastMonthPreCommission);
        value.addProperty("lastMonthPreSettlement", partner.lastMonthPreSettlement);
        value.addProperty("fansQty", partner.fansQty);
        value.addProperty("qqGrooupNumber", partner.qqGroupNumber);
        return StubServer.ok(value);
    }

    private Object applyPartnerByCode(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "please sign in");
        }
        String code = call.param("code", "").trim();
        String[] state = call.param("state", "").split("_");
        if (code.isEmpty() || state.length < 2 || !state[0].equals(user.userId) || !state[1].equals(call.cookie("token"))) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "authorisation failed");
        }
        Partner partner = partners.get(user.userId);
        if (partner == null) {
            return StubServer.fail(StubServer.CODE_FAILED, "apply to be a partner first");
        }
        if (partner.relationId.isEmpty()) {
            partner.relationId = "" + nextRelationId.getAndIncrement();
            partner.relationPid = partner.pid;
            partner.specialId = partner.relationId;
        }
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("message", "authorised");
        return answer;
    }

    /** A plain 720x1280 poster template with a white box where the QR code goes. */
    private Object inviteImage(StubServer.Call call) throws IOException {
        BufferedImage image = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((call.path.hashCode() & 0xFF) / 255f, 0.5f, 0.9f));
        g.fillRect(0, 0, 720, 1280);
        g.setColor(Color.WHITE);
        g.fillRect(200, 800, 320, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }
}
