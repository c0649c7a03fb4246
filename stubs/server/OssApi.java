/*
 * Stand-in for the app backend's upload authorization and the object storage behind it (not served
 * by any registry), part of StubServer: /api/oss/authUploadUrlV2 hands a signed-in user a one-time
 * upload URL on this server; a PUT of the raw file to it stores the file (in memory), and a GET of
 * the file URL serves it back.
 */
package server;

import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OssApi {
    /** Largest file a PUT may store. */
    public static final int MAX_FILE_SIZE = 20 * 1024 * 1024;

    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";
    private final SecureRandom random = new SecureRandom();
    private final StubServer server;

    /** object key ("dir/name") → upload token, until the file is put */
    private final Map<String, String> pendingUploads = new ConcurrentHashMap<>();
    /** object key → stored bytes */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    OssApi(StubServer server) {
        this.server = server;
        server.route("/api/oss/authUploadUrlV2", this::authUploadUrl)
                .route("/oss/*", this::object);
    }

    /** Params dir and fileName; answers {uploadUrl, fileUrl}. */
    private Object authUploadUrl(StubServer.Call call) {
        if (server.user.userOf(call) == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        String dir = clean(call.param("dir", ""));
        String fileName = clean(call.param("fileName", ""));
        if (dir.isEmpty() || fileName.isEmpty()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "dir and fileName are required");
        }
        String key = dir + "/" + randomString(16) + "_" + fileName;
        String token = randomString(32);
        pendingUploads.put(key, token);

        JsonObject data = new JsonObject();
        data.addProperty("uploadUrl", server.getUrl() + "/oss/" + key + "?uploadToken=" + token);
        data.addProperty("fileUrl", server.getUrl() + "/oss/" + key);
        return StubServer.ok(data);
    }

    /** PUT stores the body under a pending key with its token (empty 200 reply); GET serves it. */
    private Object object(StubServer.Call call) {
        String key = call.path.substring("/oss/".length());
        if ("PUT".equals(call.method)) {
            String token = pendingUploads.get(key);
            if (token == null || !token.equals(call.param("uploadToken"))) {
                return new StubServer.Reply(403, "text/plain; charset=utf-8", "upload not authorized".getBytes());
            }
            // A body that is empty is refused here, although object stores such as S3 or OSS keep
            // objects of zero bytes.
            if (call.body == null || call.body.length == 0 || call.body.length > MAX_FILE_SIZE) {
                return new StubServer.Reply(400, "text/plain; charset=utf-8", "bad file size".getBytes());
            }
            files.put(key, call.body);
            pendingUploads.remove(key);
            return new StubServer.Reply(200, null, new byte[0]);
        }
        if ("GET".equals(call.method) || "HEAD".equals(call.method)) {
            byte[] bytes = files.get(key);
            if (bytes == null) {
                return new StubServer.Reply(404, "text/plain; charset=utf-8", "not found".getBytes());
            }
            // The Content-Type sent with the PUT is ignored and the type is guessed from the key's
            // name. A real object store serves the type it was given at upload.
            String type = URLConnection.guessContentTypeFromName(key);
            return new StubServer.Reply(200, type != null ? type : "application/octet-stream", bytes);
        }
        return new StubServer.Reply(405, "text/plain; charset=utf-8", "method not allowed".getBytes());
    }

    /** true when url is the file URL of a file stored here (as authUploadUrl handed it out). */
    public boolean isStored(String url) {
        String prefix = server.getUrl() + "/oss/";
        return url != null && url.startsWith(prefix) && files.containsKey(url.substring(prefix.length()));
    }

    /** Keeps letters, digits, '.', '_' and '-' (no path parts). */
    private static String clean(String name) {
        String cleaned = name.replaceAll("[^A-Za-z0-9._-]", "");
        return cleaned.replaceAll("^\\.+", "");
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
