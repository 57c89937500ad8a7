package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.demo.DemoManager;

/**
 * The launcher, and the wrapper's purchase screen. On the first start it sets up the wrapper
 * (demo state, language, ads) and launches the game; later it is brought back over the game to
 * show the buy and demo-ended layouts, and to run the purchase by SMS that the game asked for.
 */
public class Start extends Activity {
    public static Start instance;
    /** True while the wrapper activity exists. */
    public static boolean isActive;
    public static boolean permissionRequested;
    public static String adsLocation;
    /** Shows the purchase layouts: the live Start activity, or null. */
    public static Start layoutHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        layoutHost = this;
        isActive = true;
        AppUtils.setContext(this);
        DemoState.unlockPackageName = getPackageName();
        DemoState.canBuySms = DemoUnlock.hasPermission("android.permission.SEND_SMS");
        DemoState.canBuyOnline = DemoUnlock.hasPermission("android.permission.INTERNET");
        DemoState.startActivityReady = true;
        if (javax.microedition.midlet.d.brv == null) {
            // First start: the game is a demo unless a purchase was saved.
            javax.microedition.midlet.d.brQ = !AppUtils.isFlagSet("PREFERENCES_GAME_UNLOCKED");
            // The language is set here; the ads start with the game, on its activity (GloftMC4M.startApp).
            DemoUnlock.setLanguageForWrapper(LocaleHelper.getLocale().getLanguage(), true);
            startGame();
        } else {
            showPurchaseScreen();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPurchaseScreen();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        if (layoutHost == this) {
            layoutHost = null;
        }
        super.onDestroy();
    }

    /** Back returns to the game; after the demo has ended it quits, unless the game was bought. */
    @Override
    public void onBackPressed() {
        if (GameScreen.state == R.layout.layout_demo_ended && DemoUnlock.getDemoState() != 0) {
            finishAffinity();
        } else if (javax.microedition.midlet.d.brv != null) {
            startGame();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The one place that launches the game activity, or brings it back to the front. A bought
     * game gets the IS_FULL extra.
     */
    void startGame() {
        Intent intent = new Intent(this, javax.microedition.midlet.MIDletActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (AppUtils.isFlagSet("PREFERENCES_GAME_UNLOCKED")) {
            intent.putExtra("IS_FULL", true);
        }
        startActivity(intent);
    }

    /** Shows the current purchase layout; when the game started a purchase by SMS, runs it. */
    private void showPurchaseScreen() {
        showLayout(GameScreen.screenLayout);
        if (DemoUnlock.bDemoUnlock) {
            DemoUnlock.bDemoUnlock = false;
            DemoUnlock.requestSmsAndPhonePermissions();
        }
    }

    /** Shows a purchase layout on the UI thread; its get-the-game button buys by wallet. */
    public void showLayout(final int layoutId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(layoutId);
                View button = findViewById(DemoUnlock.mGetGameButtonId);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.fetchMerchantTxn();
                        }
                    });
                }
                TextView info = (TextView) findViewById(R.id.text_trial_info);
                if (info != null) {
                    DemoManager.loadTrialInfo();
                    info.setText(DemoManager.trialInfo);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppContextProvider.onRequestPermissionsResult(permissions, grantResults);
    }

    /** Runs the purchase by SMS once its permissions are granted (on the requesting thread). */
    void onPermissionsGranted() {
        if (SMS.show(Start.class.getName(), DemoState.getAppId())) {
            AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
        }
    }
}
