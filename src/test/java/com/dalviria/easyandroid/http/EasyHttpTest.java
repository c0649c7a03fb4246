/*
 * Starts a StubServer on a free port before each test and stores its URL under server_url, then
 * builds requests with EasyHttp the way the API classes do. The checks cover a province list
 * posted both plain and encrypted and parsed into a ListResult of Area. They also cover a request
 * refused for a wrong sign, and a GET with cacheTime that is answered from cache after the server
 * stops.
 */
package com.dalviria.easyandroid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.response.ListResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.choosearea.Area;
import server.StubServer;

/** Requests as the app's API classes build them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EasyHttpTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the URL the server then reports is saved so the
        // requests built with a path reach it.
        server = new StubServer(0).start();
        SpUtils.putString2(context, "server_url", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asks for the areas whose parent is 0; only the encrypt flag changes between the calls.
     */
    private ListResult<Area> provinces(boolean encrypt) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("parentId", "0");
        return EasyHttp.post(context).url("/api/common/arealist").params(params).encrypt(encrypt).executeToEasyList(Area.class);
    }

    @Test
    public void signedAndEncryptedPostsComeBackAsParsedPages() {
        for (boolean encrypt : new boolean[]{false, true}) {
            ListResult<Area> result = provinces(encrypt);
            assertEquals(0, result.code);
            assertFalse(result.items.isEmpty());
            for (Area area : result.items) {
                assertEquals(0, area.getParentid());
            }
        }
    }

    @Test
    public void aWrongSignIsRefusedAndTheAppSeesTheError() {
        // Swaps the server's key0 for the encrypted form of a different key; the request must then
        // come back with the server's error code in result.code.
        server.setKey0(EasyJinUtils.aesEncrypt("another key"));
        ListResult<Area> result = provinces(false);
        assertEquals(StubServer.CODE_PARAM_ERROR, result.code);
    }

    @Test
    public void cacheTimeAnswersTheSecondCallFromTheCache() {
        String first = EasyHttp.get(context).url("/api/common/autoUpdate").cacheTime(60).executeToJson().toString();
        // With the server stopped, the next call can only be answered by what the first call
        // cached.
        server.stop();
        assertEquals(first, EasyHttp.get(context).url("/api/common/autoUpdate").cacheTime(60).executeToJson().toString());
        // The same request without cacheTime does not use the cache, so it fails and gives null.
        assertEquals(null, EasyHttp.get(context).url("/api/common/autoUpdate").executeToJson());
    }
}
