/*
 * Stand-in for the app backend's address paths (not served by any registry), part of StubServer:
 * add, update, delete and list the addresses of the signed-in user (known by the "token" cookie,
 * see UserAccountApi). Type 1 is a physical address (receiver, phone, province, city, district,
 * street); other types are virtual accounts (title and the account text in "address").
 * Addresses live in memory while the server runs.
 *
 * For tests:
 *   addressesOf(userId)   the stored addresses of a user, in the order they were added
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AddressApi {
    /** One stored address, in the fields the app reads (its Address class). */
    public static class Address {
        public String addressId;
        public int addressType;
        public String title = "";
        public String name = "";
        public String phone = "";
        public String province = "";
        public String city = "";
        public String district = "";
        public String address = "";
        public String userPackage = "";
        public String createAt = "";
        public String updateAt = "";
    }

    private final StubServer server;
    private int nextAddressId = 1;

    /** userId → that user's addresses */
    private final Map<String, List<Address>> addresses = new ConcurrentHashMap<>();

    AddressApi(StubServer server) {
        this.server = server;
        server.route("/api/address/add", this::add)
                .route("/api/address/update", this::update)
                .route("/api/address/delete", this::delete)
                .route("/api/address/list", this::list);
    }

    /** A copy of the addresses stored for userId (empty when none). */
    public List<Address> addressesOf(String userId) {
        List<Address> list = addresses.get(userId);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private Object add(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Address address = new Address();
        address.addressType = call.intParam("addressType", 1);
        String refused = fill(address, call);
        if (refused != null) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, refused);
        }
        address.userPackage = call.param("userPackage", "");
        address.createAt = now();
        address.updateAt = address.createAt;
        List<Address> list = addresses.computeIfAbsent(user.userId, k -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (this) {
            address.addressId = "" + nextAddressId++;
        }
        list.add(address);
        return message(StubServer.ok(address), "Address saved");
    }

    /** Changes the fields of one of the user's addresses; its type stays. */
    private Object update(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Address stored = find(user.userId, call.param("addressId", ""));
        if (stored == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "No such address");
        }
        Address changed = new Address();
        changed.addressType = stored.addressType;
        String refused = fill(changed, call);
        if (refused != null) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, refused);
        }
        synchronized (stored) {
            stored.title = changed.title;
            stored.name = changed.name;
            stored.phone = changed.phone;
            stored.province = changed.province;
            stored.city = changed.city;
            stored.district = changed.district;
            stored.address = changed.address;
            stored.updateAt = now();
        }
        return message(StubServer.ok(stored), "Address updated");
    }

    private Object delete(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Address stored = find(user.userId, call.param("addressId", ""));
        if (stored == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "No such address");
        }
        addresses.get(user.userId).remove(stored);
        return message(StubServer.ok(null), "Address deleted");
    }

    /** The user's addresses of addressType (0 = every type), newest first. */
    private Object list(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        int addressType = call.intParam("addressType", 0);
        String userPackage = call.param("userPackage", "");
        List<Address> result = new ArrayList<>();
        for (Address address : addressesOf(user.userId)) {
            if ((addressType <= 0 || address.addressType == addressType)
                    && (userPackage.isEmpty() || userPackage.equals(address.userPackage))) {
                result.add(0, address);
            }
        }
        return StubServer.ok(result);
    }

    /** Takes the fields from the request; answers why they are refused, or null. */
    private static String fill(Address address, StubServer.Call call) {
        address.title = call.param("title", "").trim();
        address.name = call.param("name", "").trim();
        address.phone = call.param("phone", "").trim();
        address.province = call.param("province", "").trim();
        address.city = call.param("city", "").trim();
        address.district = call.param("district", "").trim();
        address.address = call.param("address", "").trim();
        if (address.addressType == 1) {
            if (address.name.isEmpty()) {
                return "Please enter the receiver's name";
            }
            if (!address.phone.matches("1[0-9]{10}")) {
                return "Please enter a valid phone number";
            }
            if (address.province.isEmpty() || address.city.isEmpty()) {
                return "Please choose the area";
            }
        }
        if (address.address.isEmpty()) {
            return "Please enter the address";
        }
        return null;
    }

    private Address find(String userId, String addressId) {
        for (Address address : addressesOf(userId)) {
            if (address.addressId.equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    private static JsonObject message(JsonObject answer, String message) {
        answer.addProperty("message", message);
        return answer;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
