package com.solsatra.glads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solsatra.android.GloftMC4M.AdManager;
import com.solsatra.android.GloftMC4M.AdsLoader;
import com.solsatra.android.GloftMC4M.AppUtils;
import com.solsatra.android.GloftMC4M.GameTestRunner;
import com.solsatra.android.GloftMC4M.GloftMC4M;
import com.solsatra.android.GloftMC4M.ScreenController;
import com.solsatra.android2d.ads.AdDisplay;
import com.solsatra.android2d.shop.ShopManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loopback.AdServer;
import loopback.OnlineServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's ad requests against the loopback ad server, from AdsLoader and AdDisplay on, and from
 * the game's own ad paths: the CRM pointcut of a screen change (the ad-wait screen 34) and the
 * trial screen's rewarded video, with the CRM feed of the loopback online server.
 */
@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class AdClientTest {
    private static AdServer server;
    private static OnlineServer online;

    @ClassRule
    public static TemporaryFolder data = new TemporaryFolder();

    /** The ad server, and the online server whose CRM feed offers an interstitial, then a banner, at from_options_to_mm. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer(0);
        Files.write(new File(data.getRoot(), "online.properties").toPath(), "ads.mode=1\npointcut.from_options_to_mm=18,17\n".getBytes("UTF-8"));
        online = new OnlineServer(0, data.getRoot());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        online.stop();
        System.clearProperty("federation.url");
    }

    private static Activity startGame(String baseUrl) {
        System.setProperty("glads.baseUrl", baseUrl);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        javax.microedition.midlet.d.brv = game;
        // The wrapper's language, as Start sets it before the game starts.
        AppUtils.setContext(game);
        com.solsatra.android.GloftMC4M.DemoUnlock.setLanguageForWrapper("en", false);
        // The banner of an earlier test's game is closed with it.
        GLAdsManager.closeBanner();
        AdsLoader.loadAds();
        return game;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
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

        // A reply without cached_ids stops the cycle and keeps the stored entries.
        Object banners = ReflectionHelpers.getStaticField(Class.forName("com.solsatra.glads.cache.CacheManager"), "bannerCache");
        ReflectionHelpers.callInstanceMethod(banners, "applyServerConfig", ReflectionHelpers.ClassParameter.from(String.class, "{\"refresh_time\":300}"));
        assertTrue(((java.util.Map<?, ?>) ReflectionHelpers.getField(banners, "entries")).containsKey("page_en"));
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

    /**
     * The game on its activity, online through the loopback online server, with the ad client set
     * up as the game's start does; it runs until the demo menu (29) shows with the CRM feed loaded.
     */
    private static ScreenController startOnline() throws Exception {
        System.setProperty("federation.url", online.url());
        // A reward that an earlier test's ad left is not this game's.
        ShopManager.clearPendingResult();
        Activity game = startGame(server.baseUrl());
        AppUtils.setContext(game);
        Constructor<ScreenController> create = ScreenController.class.getDeclaredConstructor(Object.class, Object.class);
        create.setAccessible(true);
        ScreenController controller = create.newInstance(new GloftMC4M(), game);
        tickUntil(controller, () -> ScreenController.currentScreen == 29 && AdManager.isActive());
        return controller;
    }

    /** Ticks until condition holds: 1500 frames, and 30 s on the wall clock for the servers' answers. */
    private static void tickUntil(ScreenController game, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (int frame = 0; !condition.getAsBoolean() && (frame < 1500 || System.currentTimeMillis() < end); frame++) {
            game.tick();
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void press(ScreenController game, int key) {
        for (int frame = 0; frame < 50; frame++) {
            game.tick();
        }
        game.keyPressed(key);
        game.tick();
        game.keyReleased(key);
        game.tick();
    }

    /** The fullscreen ad activity that the game started, opened, with its page loaded. */
    private static String openFullScreenAd(Activity game) throws Exception {
        await(() -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(GLAdFullScreen.class.getName())) {
                shadowOf(game).getNextStartedActivity();
            }
            return next != null && next.getComponent().getClassName().equals(GLAdFullScreen.class.getName());
        });
        Robolectric.buildActivity(GLAdFullScreen.class, shadowOf(game).getNextStartedActivity()).create();
        shadowOf(GLAdFullScreen.webView).getWebViewClient().onPageFinished(GLAdFullScreen.webView, "");
        String url = shadowOf(GLAdFullScreen.webView).getLastLoadedUrl();
        return url != null ? read(new File(url.substring(7))) : shadowOf(GLAdFullScreen.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void adWaitScreenHoldsUntilTheInterstitialClosesAndTheBannerStaysOnTheMenu() throws Exception {
        ScreenController game = startOnline();
        // Options (the fifth item), then back to the demo menu: the pointcut of from_options_to_mm.
        for (int i = 0; i < 5; i++) {
            press(game, -2);
        }
        press(game, -5);
        tickUntil(game, () -> ScreenController.currentScreen == 6);
        press(game, -7);
        tickUntil(game, () -> ScreenController.currentScreen == 34);

        String page = openFullScreenAd(javax.microedition.midlet.d.brv);
        assertTrue(page, page.contains("href=\"exit:\""));
        assertEquals(1, AdsLoader.fullscreenState);
        for (int frame = 0; frame < 200; frame++) {
            game.tick();
        }
        assertEquals(34, ScreenController.currentScreen);

        shadowOf(GLAdFullScreen.webView).getWebViewClient().shouldOverrideUrlLoading(GLAdFullScreen.webView, "exit:");
        tickUntil(game, () -> ScreenController.currentScreen == 29);
        // The banner page comes from the cache, or inline while the cache is still downloading.
        await(() -> Sprite.webView != null && (shadowOf(Sprite.webView).getLastLoadedUrl() != null || shadowOf(Sprite.webView).getLastLoadDataWithBaseURL() != null));
        assertEquals("from_options_to_mm", Sprite.adTag);
    }

    @Test
    public void rewardedVideoOnTheTrialScreenTakesTheGameOn() throws Exception {
        ScreenController game = startOnline();
        // The end of the first level, with a video on offer: the trial screen in state 2.
        Method setStatus = ScreenController.class.getDeclaredMethod("setStatus", short.class);
        Method setMode = ScreenController.class.getDeclaredMethod("setMode", int.class);
        setStatus.setAccessible(true);
        setMode.setAccessible(true);
        setStatus.invoke(null, (short) 2);
        setMode.invoke(null, 30);
        tickUntil(game, () -> ScreenController.currentScreen == 30);
        press(game, -2);
        press(game, -5);

        Matcher claim = Pattern.compile("exit:checkreward:([^:\"]+):delivered:1").matcher(openFullScreenAd(javax.microedition.midlet.d.brv));
        assertTrue(claim.find());
        shadowOf(GLAdFullScreen.webView).getWebViewClient().shouldOverrideUrlLoading(GLAdFullScreen.webView, claim.group());
        assertEquals(claim.group(1), AdsLoader.reward);
        assertTrue(ShopManager.hasPendingResult());
        tickUntil(game, () -> ScreenController.currentScreen == 3);
        assertFalse(ShopManager.hasPendingResult());
    }
}
