/*
 * Drives the wallet purchase of the demo against a loopback merchant server. setUp starts the
 * server on a free port and points ActivityNavigator at it through a system property. It also
 * resets the static purchase state that outlives each test and installs a Checkout subclass that
 * records the transaction id it is asked to pay. Each test reaches the wallet either through
 * DemoManager.startAlternatePurchase or by key presses from the demo menu. It then taps the
 * get-the-game button on the Start activity and polls until the expected outcome, checking
 * afterwards what the game screen did.
 */
package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solsatra.android2d.demo.DemoManager;
import com.sun.net.httpserver.HttpServer;

import in.freecharge.checkout.android.Checkout;

import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDletActivity;
import javax.microedition.midlet.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import servers.MerchantTxnServer;

/** Buying by wallet against the loopback merchant server, from the pay-method screen's wallet item. */
@RunWith(GameTestRunner.class)
public class WalletPurchaseTest {
    private HttpServer server;
    private Start start;
    private Activity game;
    /**
     * The merchant transaction id that the last Checkout.pay call received, or null while no
     * checkout was reached.
     */
    private String checkedOut;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the merchant URL on the next line is
        // built from the port it chose.
        server = MerchantTxnServer.start(0);
        System.setProperty(ActivityNavigator.MERCHANT_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/merchant_txn");
        // These statics keep their values between tests, so each one is reset before the
        // activities are built.
        d.brv = null;
        DemoState.anonymousId = null;
        DemoState.useNavigator = false;
        ActivityNavigator.merchantTxnId = null;
        // Installed before Start is built, so the purchase flow uses this Checkout: it records the
        // id and otherwise answers as the base class does.
        ActivityNavigator.pendingScreen = new Checkout() {
            @Override
            public boolean pay(String merchantTxnId) {
                checkedOut = merchantTxnId;
                return super.pay(merchantTxnId);
            }
        };
        start = Robolectric.buildActivity(Start.class).setup().get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        d.brv = game;
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keeps the next test from reaching this
        // test's server.
        server.stop(0);
        System.clearProperty(ActivityNavigator.MERCHANT_URL_SETTING);
    }

    /** Demo menu, Buy, pay method (shown as there is no SIM), Wallet. */
    private ScreenController walletFromTheDemoMenu() {
        shadowOf((TelephonyManager) game.getSystemService("phone")).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ScreenController sc = DemoTest.bootToDemoMenu(game);
        // The first press sequence picks Buy on the demo menu and the second picks Wallet on the
        // pay-method screen.
        DemoTest.press(sc, -2, -2, -5);
        DemoTest.press(sc, -2, -2, -5);
        return sc;
    }

    private void tapGetTheGameAndWaitFor(BooleanSupplier done) throws InterruptedException {
        start.findViewById(R.id.button_get_the_game_wallet).performClick();
        // Polls up to 3000 times at 10 ms, about 30 s, and idles the main looper each time so that
        // work posted to the UI thread runs. The assertion after the loop fails if done never
        // holds.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean failureLayoutShown() {
        // The failure layout has no trial-info text view, so that view's absence identifies it.
        return start.findViewById(R.id.text_trial_info) == null;
    }

    @Test
    public void walletOpensTheBuyScreenOverTheGame() {
        // Starting the alternate purchase directly, without the menu, should set game state 193703
        // and start the Start activity from the game.
        DemoManager.startAlternatePurchase(1);
        assertEquals(193703, GameScreen.gameState);
        assertEquals(Start.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(start.findViewById(R.id.text_trial_info));
        // Back on the buy screen does not finish Start; it starts the game activity again.
        start.onBackPressed();
        assertFalse(start.isFinishing());
        assertEquals(MIDletActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletOnThePayMethodScreenEndsOnTheFailureLayoutWhenRefused() throws Exception {
        ScreenController sc = walletFromTheDemoMenu();
        assertEquals(193703, GameScreen.gameState);
        tapGetTheGameAndWaitFor(this::failureLayoutShown);
        // When the wallet step is refused, no merchant transaction id is obtained and checkout is
        // never reached.
        assertNull(ActivityNavigator.merchantTxnId);
        assertNull(checkedOut);
        // One game frame lets the game react: it stays in demo state 1 and moves to screen 36.
        DemoTest.frame(sc);
        assertEquals(1, DemoManager.getDemoState());
        assertEquals(36, ScreenController.currentScreen);
    }

    @Test
    public void unreachableServerEndsOnTheFailureLayoutThroughTheNavigator() throws Exception {
        // Stopping the server makes the merchant URL unreachable.
        server.stop(0);
        DemoState.useNavigator = true;
        DemoManager.startAlternatePurchase(1);
        // Discards the intent sent when the purchase started, so the next intent read is the one
        // that follows the failed request.
        shadowOf(game).getNextStartedActivity();
        tapGetTheGameAndWaitFor(this::failureLayoutShown);
        assertEquals(Start.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** A checkout set paid here, in the tests only: the game is saved as bought, comes back full and goes to the main menu. */
    @Test
    public void paidCheckoutUnlocksTheGameAndReturnsItAsFull() throws Exception {
        ScreenController sc = walletFromTheDemoMenu();
        // Setting an anonymous id lets this run reach checkout, which the refused run above never
        // did.
        DemoState.anonymousId = "anon-1";
        // The checkout stand-in answers unpaid: the game stays a demo, on the failure layout.
        tapGetTheGameAndWaitFor(() -> checkedOut != null && failureLayoutShown());
        assertTrue(checkedOut.startsWith(game.getPackageName() + "-"));
        assertEquals(1, DemoManager.getDemoState());
        assertFalse(AppUtils.isFlagSet("PREFERENCES_GAME_UNLOCKED"));
        // The recorded id is cleared and the Checkout is replaced by one that reports paid, so the
        // second tap takes the success path.
        checkedOut = null;
        ActivityNavigator.pendingScreen = new Checkout() {
            @Override
            public boolean pay(String merchantTxnId) {
                checkedOut = merchantTxnId;
                return true;
            }
        };
        // Demo state 0 is what the earlier runs never reached; here it means the purchase
        // completed.
        tapGetTheGameAndWaitFor(() -> DemoManager.getDemoState() == 0);
        assertTrue(AppUtils.isFlagSet("PREFERENCES_GAME_UNLOCKED"));
        Intent back = shadowOf(start).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("IS_FULL", false));
        // Two frames take the game to screen 5.
        DemoTest.frame(sc);
        DemoTest.frame(sc);
        assertEquals(5, ScreenController.currentScreen);
    }
}
