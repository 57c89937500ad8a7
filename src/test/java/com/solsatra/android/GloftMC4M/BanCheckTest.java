package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.AppContextProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import loopback.OnlineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BanCheckTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private OnlineServer server;
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Files.write(data.newFile("banned.txt").toPath(), "DEV-1 ban_message.json ban_text\n".getBytes("UTF-8"));
        File assets = data.newFolder("assets");
        Files.write(new File(assets, "ban_message.json").toPath(),
                "{\"ban_text\": {\"en\": \"Banned here.\"}}".getBytes("UTF-8"));
        server = new OnlineServer(0, data.getRoot());
        System.setProperty("federation.url", server.url());
        // Like ScreenController.onRequestComplete, every answer is handed on to the profile client.
        OnlineService.setListener(new OnlineListener() {
            @Override
            public void onRequestComplete(int code, String result, String tag, int status, String msg, Exception e) {
                FederationClient.getInstance().onResponse(code, result, tag, status, e);
                answers.add(new Object[] {code, result, tag, status});
            }

            @Override
            public void onCrmCallback(boolean success, JsonObject response) {
            }
        });
        AppContextProvider.callFederation();
        AdManager2.setClientName("abcde");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("federation.url");
    }

    private Object[] answer(int code) throws InterruptedException {
        for (Object[] a; (a = answers.poll(10, TimeUnit.SECONDS)) != null; ) {
            if ((Integer) a[0] == code) {
                return a;
            }
        }
        throw new AssertionError("no answer " + code);
    }

    private JsonObject restrictionsOf(String device) throws InterruptedException {
        AdManager2.setDeviceId(device, true);
        FederationClient.getInstance().sendRequest(new Object[] {Integer.valueOf(1)});
        assertEquals(200, answer(RequestType.reportBan)[3]);
        assertEquals(0, FederationClient.getLastError());
        JsonObject restrictions = new JsonObject();
        assertEquals(0, FederationClient.getInstance().fillResult(FederationClient.getInstance().restrictionsKey, restrictions));
        return restrictions;
    }

    @Test
    public void listedDeviceGetsTheBanAndItsText() throws Exception {
        AdManager2.initFederation();
        assertEquals(200, answer(RequestType.banCheck)[3]);
        OnlineService.setInitialized(true);
        assertTrue(OnlineService.isReady());

        JsonObject game = (JsonObject) ((JsonObject) restrictionsOf("DEV-1").get("banned_from")).get("game");
        assertEquals(1, FederationClient.getRestrictionsState());
        JsonObject message = (JsonObject) game.get("message");
        assertEquals("ban_text", message.getString("text_id"));

        OnlineService.loadAsset(message.getString("asset_name"), "ban");
        assertEquals("ban", answer(RequestType.banStatus)[2]);
        Object[] text = answer(RequestType.banText);
        assertEquals("ban", text[2]);
        JsonParser json = new JsonParser();
        json.parse((String) text[1]);
        json.parse(json.getString("ban_text"));
        assertEquals("Banned here.", json.getString("en"));
    }

    @Test
    public void unlistedDevicePlaysOn() throws Exception {
        assertFalse(restrictionsOf("DEV-2").has("banned_from"));
        assertEquals(0, FederationClient.getRestrictionsState());
    }
}
