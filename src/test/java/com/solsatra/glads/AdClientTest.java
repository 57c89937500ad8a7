package com.solsatra.glads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solsatra.android.GloftMC4M.AdsLoader;
import com.solsatra.android.GloftMC4M.GameTestRunner;
import com.solsatra.android2d.ads.AdDisplay;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loopback.AdServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The game's ad requests against the loopback ad server, from AdsLoader and AdDisplay on. */
@RunWith(GameTestRunner.class)
public class AdClientTest {
    private static AdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Activity startGame(String baseUrl) {
        System.setProperty("glads.baseUrl", baseUrl);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        javax.microedition.midlet.d.brv = game;
        AdsLoader.loadAds();
        return game;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void cacheStoresThePageAndTheBannerShowsIt() throws Exception {
        Activity game = startGame(server.baseUrl());
        File page = new File(game.getFilesDir(), "glads/caches/banners/page_en/index.html");
        await(() -> read(page).contains("cached page page_en v1"));

        AdDisplay.showBanner("menu", 2);
        await(() -> Sprite.webView != null && shadowOf(Sprite.webView).getLastLoadedUrl() != null);
        assertEquals("file://" + page.getPath(), shadowOf(Sprite.webView).getLastLoadedUrl());
        assertEquals("menu", Sprite.adTag);
    }

    @Test
    public void rewardedVideoReachesTheGameAndCloses() throws Exception {
        Activity game = startGame(server.baseUrl());
        AdDisplay.showFullscreen("video_screen", true);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GLAdFullScreen.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(GLAdFullScreen.class, intent).create();
        AdWebViewClient client = (AdWebViewClient) shadowOf(GLAdFullScreen.webView).getWebViewClient();
        client.onPageFinished(GLAdFullScreen.webView, "");
        assertEquals(1, AdsLoader.fullscreenState);

        Matcher claim = Pattern.compile("exit:checkreward:([^:\"]+):delivered:1").matcher(shadowOf(GLAdFullScreen.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(claim.find());
        client.shouldOverrideUrlLoading(GLAdFullScreen.webView, claim.group());
        assertEquals(claim.group(1), AdsLoader.reward);
        assertEquals(2, AdsLoader.fullscreenState);
        assertTrue(AdsLoader.fullscreenFinished);
    }

    @Test
    public void withoutServerNoAdShowsAndTheGameGoesOn() throws Exception {
        AdServer gone = new AdServer(0);
        gone.stop();
        Activity game = startGame(gone.baseUrl());
        FullScreenOfflineAssets.reset();
        AdDisplay.showFullscreen("nowhere", false);
        await(() -> AdsLoader.fullscreenFinished);
        assertEquals(2, AdsLoader.fullscreenState);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
