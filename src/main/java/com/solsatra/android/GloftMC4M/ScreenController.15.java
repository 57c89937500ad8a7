package com.solsatra.android.GloftMC4M;

import android.content.SharedPreferences;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.PushNotification.PushNotification;
import com.solsatra.android2d.adsconfig.AdsConfig;
import com.solsatra.android2d.adsmanager.AdsManager;
import com.solsatra.android2d.autoupdate.AutoUpdate;
import com.solsatra.android2d.igp.IgpClient;
import com.solsatra.android2d.smsunlock.SMSUnlockGLAds;
import java.util.Random;

public final class ScreenController extends GLLib {
    public static int previousScreen;
    public static int currentScreen;
    public static boolean colorFadeActive;
    private static int colorCurrent, colorTarget, colorStep;
    private static long startTime;
    private static int screenWidth, screenHeight;
    private static javax.microedition.lcdui.q splashImage;
    public static int languageIndex;
    public static Sprite[] sprites;
    public static boolean needsRedraw;

    private static int[] messageState;

    private static IgpClient igpClient;
    static int currentLevel;
    private static Chance engine;
    private static int adStatus;
    public static String downloadLink;
    private static boolean m_bWith_WIFI;
    private static String p_NVSAssetUrl;
    private static int nextStage;
    private static String extraState;
    private static short adsSlotCode;
    private static SharedPreferences prefs;
    public static int displayValue, displayMaxSeconds;
    private static int displaySeconds;
    private static boolean displayTimerInit;

    static boolean showHint5;

    private static boolean resourceCacheReleased;

    private static String clientToken;
    private static String clientKey;

    private int banResponseState = -1;

    private static void drawHintMessage() {
        if (showHint5) {
            // The box is centred on (400, 240). It is w + 12 wide (6 px padding each side) and
            // twice the text height plus 5 tall. With w = 200 and h = 40 the rect is at (294,
            // 218), 212 × 45.
            sprites[1].setCurrentPalette(0);
            String text = GLLib.getString(0x181);
            sprites[1].updateStringSize(text, null);
            int a = sprites[40].getFrameWidth(0xD);
            // The icon width is included in w so the icon and text are centred together. The text
            // is then drawn a pixels to the right of the box's inner left edge.
            int w = Sprite.getCurrentStringWidth() + a;
            int h = Sprite.getCurrentStringHeight() << 1;
            GLLib.setColor(0xA0000000);
            GLLib.fillRect(GLLib.graphics, 400 - (w / 2) - 6, 240 - (h / 2) - 2, w + 12, h + 5);
            sprites[40].paintFrame(GLLib.graphics, 0xD, 400 - (w / 2) + sprites[40].getFrameWidth(0xD) / 2, 240, 6);
            sprites[1].drawString(GLLib.graphics, text, 400 - (w / 2) + a, 240, 6);
        }
    }

    @Override
    public final void sizeChanged(int width, int height) {
        new StringBuffer("Game.sizeChanged w ").append(width).append(" h ").append(height).toString();
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        // The press time and raw pointer position are kept in startTime, screenWidth and
        // screenHeight.
        startTime = System.currentTimeMillis();
        screenWidth = GLLib.pointerX[0];
        screenHeight = GLLib.pointerY[0];
        Chance chance = engine;
        int[] is = Chance.convertCoords(GLLib.pointerX[0], GLLib.pointerY[0]);
        chance.touchX = is[0];
        chance.touchY = is[1];
        // touchState is 1 on press, 2 on release and 0 on drag, always set after the converted
        // coordinates. Only a release forwards the touch to onTouch.
        chance.touchState = 1;
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        Chance chance = engine;
        int[] is = Chance.convertCoords(GLLib.pointerX[0], GLLib.pointerY[0]);
        chance.touchX = is[0];
        chance.touchY = is[1];
        chance.touchState = 2;
        chance.onTouch(chance.touchX, chance.touchY, chance.touchState);
        // No redraw is requested while either the previous or the current screen is 1.
        if (previousScreen != 1 && currentScreen != 1) {
            needsRedraw = true;
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        Chance chance = engine;
        int[] is = Chance.convertCoords(GLLib.pointerX[0], GLLib.pointerY[0]);
        chance.touchX = is[0];
        chance.touchY = is[1];
        chance.touchState = 0;
        if (previousScreen != 1 && currentScreen != 1) {
            needsRedraw = true;
        }
    }

    private static void minimizeApp() {
        // Any failure, including an interrupt during the 50 ms pause, is ignored, and the method
        // returns normally.
        try {
            GLLib.midlet.platformRequest("MIDlet://minimize");
            Thread.sleep(50L);
        } catch (Exception _ex) {
        }
    }

    private static boolean isAdsEnabled() {
        // Any non-zero status counts as enabled. The status is also cached in adStatus as a side
        // effect.
        adStatus = AdsConfig.getAdsStatus();
        return adStatus != 0;
    }

    private static void startAdsIfEnabled() {
        if (isAdsEnabled())
        {
            AdsManager.start();
        }
    }

    static void releaseIgpResources() {
        // Release happens at most once, and only after igpClient was set. resourceCacheReleased is
        // never cleared in this class.
        if (igpClient != null && !resourceCacheReleased) {
            IgpClient.release();
            resourceCacheReleased = true;
        }
    }

    private static void genAnonymousCredential() {
        String readName = null;
        String readPass = null;
        boolean found = false;

        // Credentials are read or generated only once per process. Later calls keep the cached
        // clientToken and clientKey.
        if (clientToken == null) {
            try {
                int count = javax.microedition.c.a.A("MC4M_STORE", true).Lt();
                javax.microedition.c.a.Ls();
                if (count > 0) {
                    found = true;
                    byte[] data = GLLib.readRecord("MC4M_STORE", "3_n535)56[B4Aa");
                    readName = readString(data, 0);
                    // The password starts right after the name's 2-byte length field and 2 bytes
                    // per name character. For a 5-character name that is 2 + 10 = byte 12, which
                    // matches the layout written below.
                    int index = 0 + (2 + (readName.length() << 1));
                    readPass = readString(data, index);
                    new StringBuffer("GLOT3 : **************************** GenAnonymousCredential() - Read Name: ").append(readName).toString();
                    new StringBuffer("GLOT3 : **************************** GenAnonymousCredential() - Read Password: ").append(readPass).toString();
                }
            } catch (Exception ex) {
                new StringBuffer("GLOT3 : **************************** Exception connect Anonymous Recordstore ").append(ex.getMessage()).toString();
            }
            // Fresh credentials are generated when the store is empty or the read failed. The
            // write below runs in every case, so credentials that were read are written back
            // unchanged.
            if (readName == null || readPass == null || !found) {
                readName = OnlineService.genAnonymousName();
                readPass = OnlineService.genAnonymousPassword(readName);
                new StringBuffer("GLOT3 : **************************** Name: ").append(readName).toString();
                new StringBuffer("GLOT3 : **************************** Password: ").append(readPass).toString();
            }
            try {
                // The record holds two 2-byte length fields plus 2 bytes per character of each
                // string. A 5-character name and an 8-character password give 4 + 10 + 16 = 30
                // bytes.
                byte[] data = new byte[2 + 2 + (readName.length() << 1) + (readPass.length() << 1)];
                int index = 0;

                writeString(data, index, readName);
                index += 2 + (readName.length() << 1);
                writeString(data, index, readPass);

                GLLib.writeRecord("MC4M_STORE", data, "3_n535)56[B4Aa");
            } catch (Exception ex) {
                new StringBuffer("GLOT3 : **************************** Exception connect Anonymous Recordstore set ").append(ex).toString();
            }
            // The credentials are cached even if the write above failed. This run then uses them
            // even though the store may not hold them.
            clientToken = readName;
            clientKey = readPass;
        }
    }

    // fixed seed, so the same 16 characters come out on every run
    private static String buildSeededKey() {
        Random random = new Random();
        String out = "";
        random.setSeed(-255151942L);
        for (int i = 0; i < 16; i++) {
            int temp = random.nextInt();
            // The cast keeps only the low 16 bits of each random int. Any UTF-16 code unit can
            // therefore appear in the key, including surrogate halves.
            out += (char) temp;
        }
        return out;
    }

    @Override
    public final void onRequestComplete(int requestCode, String result, String tag,
                        int responseCode, String responseMsg, Exception objException) {
        new StringBuffer("Federation:          request ")
                .append(requestCode == FederationCodes.anubisCreateRoom ? "anubisCreateRoom"
                : requestCode == FederationCodes.anubisDisconnect ? "anubisDisconnect"
                : requestCode == -1 ? "anubisError"
                : requestCode == FederationCodes.anubisFindRooms ? "anubisFindRooms"
                : requestCode == FederationCodes.anubisGetControllerUrl ? "anubisGetControllerUrl"
                : requestCode == FederationCodes.anubisGetNonce ? "anubisGetNonce"
                : requestCode == FederationCodes.anubisGetRoomInfo ? "anubisGetRoomInfo"
                : requestCode == FederationCodes.anubisJoinRoom ? "anubisJoinRoom"
                : requestCode == FederationCodes.anubisLaunchGame ? "anubisLaunchGame"
                : requestCode == FederationCodes.anubisLeaveRoom ? "anubisLeaveRoom"
                : requestCode == FederationCodes.anubisLogin ? "anubisLogin"
                : requestCode == FederationCodes.anubisUpdateRoom ? "anubisUpdateRoom"
                : requestCode == FederationCodes.anubisUpdateUser ? "anubisUpdateUser"
                : requestCode == FederationCodes.bridgeInit ? "bridgeInit"
                : requestCode == FederationCodes.controllerConnect ? "controllerConnect"
                : requestCode == FederationCodes.controllerConnectGame ? "controllerConnectGame"
                : requestCode == FederationCodes.controllerCreateController ? "controllerCreateController"
                : requestCode == FederationCodes.controllerLogin ? "controllerLogin"
                : requestCode == FederationCodes.eveInit ? "eveInit"
                : requestCode == FederationCodes.eveListDataCenters ? "eveListDataCenters"
                : requestCode == FederationCodes.federationInit ? "federationInit"
                : requestCode == FederationCodes.getServerTimestamp ? "getServerTimestamp"
                : requestCode == FederationCodes.hermesDeleteAllMessages ? "hermesDeleteAllMessages"
                : requestCode == FederationCodes.hermesDeleteGift ? "hermesDeleteGift"
                : requestCode == FederationCodes.hermesDeleteMessage ? "hermesDeleteMessage"
                : requestCode == FederationCodes.hermesGetGift ? "hermesGetGift"
                : requestCode == FederationCodes.hermesGetGiftList ? "hermesGetGiftList"
                : requestCode == FederationCodes.hermesGetMessagelist ? "hermesGetMessagelist"
                : requestCode == FederationCodes.hermesListRegisteredDevices ? "hermesListRegisteredDevices"
                : requestCode == FederationCodes.hermesRegisterDevice ? "hermesRegisterDevice"
                : requestCode == FederationCodes.hermesRetrieveMessage ? "hermesRetrieveMessage"
                : requestCode == FederationCodes.hermesSendMessage ? "hermesSendMessage"
                : requestCode == FederationCodes.hermesSendMessageToMultipleUsers ? "hermesSendMessageToMultipleUsers"
                : requestCode == FederationCodes.hestiaGetClientConfig ? "hestiaGetClientConfig"
                : requestCode == FederationCodes.hestiaSearchForConfigLines ? "hestiaSearchForConfigLines"
                : requestCode == FederationCodes.hestiaSetConfigLine ? "hestiaSetConfigLine"
                : requestCode == FederationCodes.hestiaShowConfigLines ? "hestiaShowConfigLines"
                : requestCode == FederationCodes.hydraCreateAccount ? "hydraCreateAccount"
                : requestCode == FederationCodes.hydraUpdateAccount ? "hydraUpdateAccount"
                : requestCode == FederationCodes.irisCreateCoupons ? "irisCreateCoupons"
                : requestCode == FederationCodes.irisGetAsset ? "irisGetAsset"
                : requestCode == FederationCodes.irisGetAssetMetadata ? "irisGetAssetMetadata"
                : requestCode == FederationCodes.irisGetAssetUrl ? "irisGetAssetUrl"
                : requestCode == FederationCodes.irisRedeemCoupon ? "irisRedeemCoupon"
                : requestCode == FederationCodes.irisUploadAsset ? "irisUploadAsset"
                : requestCode == FederationCodes.janusAccountInfo ? "janusAccountInfo"
                : requestCode == FederationCodes.janusAuthenticate ? "janusAuthenticate"
                : requestCode == FederationCodes.janusAuthorize ? "janusAuthorize"
                : requestCode == FederationCodes.janusCreateAlias ? "janusCreateAlias"
                : requestCode == FederationCodes.janusEncryptAccessToken ? "janusEncryptAccessToken"
                : requestCode == 0 ? "janusGetAccessToken"
                : requestCode == FederationCodes.janusLinkCredential ? "janusLinkCredential"
                : requestCode == FederationCodes.janusLookupAlias ? "janusLookupAlias"
                : requestCode == FederationCodes.janusMe ? "janusMe"
                : requestCode == FederationCodes.janusRefreshAccessToken ? "janusRefreshAccessToken"
                : requestCode == FederationCodes.janusSendApprovalEmail ? "janusSendApprovalEmail"
                : requestCode == FederationCodes.janusSetApprovalStatus ? "janusSetApprovalStatus"
                : requestCode == FederationCodes.janusSetDeviceInfo ? "janusSetDeviceInfo"
                : requestCode == FederationCodes.janusUnlinkCredential ? "janusUnlinkCredential"
                : requestCode == FederationCodes.max ? "max"
                : requestCode == FederationCodes.olympusClearLeaderboard ? "olympusClearLeaderboard"
                : requestCode == FederationCodes.olympusGetFriendLeaderboard ? "olympusGetFriendLeaderboard"
                : requestCode == FederationCodes.olympusGetLeaderboard ? "olympusGetLeaderboard"
                : requestCode == FederationCodes.olympusUpdateLeaderboard ? "olympusUpdateLeaderboard"
                : requestCode == FederationCodes.osirisAcceptRequest ? "osirisAcceptRequest"
                : requestCode == FederationCodes.osirisAddConnection ? "osirisAddConnection"
                : requestCode == FederationCodes.osirisAddEventAward ? "osirisAddEventAward"
                : requestCode == FederationCodes.osirisCancelSentRequest ? "osirisCancelSentRequest"
                : requestCode == FederationCodes.osirisConnectionExists ? "osirisConnectionExists"
                : requestCode == FederationCodes.osirisCreateEvent ? "osirisCreateEvent"
                : requestCode == FederationCodes.osirisCreateGroup ? "osirisCreateGroup"
                : requestCode == FederationCodes.osirisDeleteAward ? "osirisDeleteAward"
                : requestCode == FederationCodes.osirisDeleteConnection ? "osirisDeleteConnection"
                : requestCode == FederationCodes.osirisDeleteEvent ? "osirisDeleteEvent"
                : requestCode == FederationCodes.osirisDeleteGroup ? "osirisDeleteGroup"
                : requestCode == FederationCodes.osirisGetConnectionsCount ? "osirisGetConnectionsCount"
                : requestCode == FederationCodes.osirisGetProfile ? "osirisGetProfile"
                : requestCode == FederationCodes.osirisIgnoreRequest ? "osirisIgnoreRequest"
                : requestCode == FederationCodes.osirisImport ? "osirisImport"
                : requestCode == FederationCodes.osirisImportFriends ? "osirisImportFriends"
                : requestCode == FederationCodes.osirisJoinGroup ? "osirisJoinGroup"
                : requestCode == FederationCodes.osirisLeaveGroup ? "osirisLeaveGroup"
                : requestCode == FederationCodes.osirisListAchievements ? "osirisListAchievements"
                : requestCode == FederationCodes.osirisListConnections ? "osirisListConnections"
                : requestCode == FederationCodes.osirisListMembers ? "osirisListMembers"
                : requestCode == FederationCodes.osirisListRequests ? "osirisListRequests"
                : requestCode == FederationCodes.osirisListSentRequests ? "osirisListSentRequests"
                : requestCode == FederationCodes.osirisMembershipCheck ? "osirisMembershipCheck"
                : requestCode == FederationCodes.osirisMemberupdateCustomFields ? "osirisMemberupdateCustomFields"
                : requestCode == FederationCodes.osirisPostonWall ? "osirisPostonWall"
                : requestCode == FederationCodes.osirisRecordAchievement ? "osirisRecordAchievement"
                : requestCode == FederationCodes.osirisRejectRequest ? "osirisRejectRequest"
                : requestCode == FederationCodes.osirisSearchEvents ? "osirisSearchEvents"
                : requestCode == FederationCodes.osirisSearchGroups ? "osirisSearchGroups"
                : requestCode == FederationCodes.osirisSetTournamentInfo ? "osirisSetTournamentInfo"
                : requestCode == FederationCodes.osirisShowEvent ? "osirisShowEvent"
                : requestCode == FederationCodes.osirisShowGroup ? "osirisShowGroup"
                : requestCode == FederationCodes.osirisUpdateEvent ? "osirisUpdateEvent"
                : requestCode == FederationCodes.osirisUpdateGroup ? "osirisUpdateGroup"
                : requestCode == FederationCodes.osirisUpdateProfile ? "osirisUpdateProfile"
                : requestCode == FederationCodes.osirisUpdateStatusLine ? "osirisUpdateStatusLine"
                : requestCode == FederationCodes.osirisUpvoteawallpostonWall ? "osirisUpvoteawallpostonWall"
                : requestCode == FederationCodes.osirisViewFeed ? "osirisViewFeed"
                : requestCode == FederationCodes.osirisViewWall ? "osirisViewWall"
                : requestCode == -2 ? "pegasusError"
                : requestCode == FederationCodes.pegasusInit ? "pegasusInit"
                : requestCode == FederationCodes.pegasusMessageReceived ? "pegasusMessageReceived"
                : requestCode == FederationCodes.pegasusSendAwardAdmin ? "pegasusSendAwardAdmin"
                : requestCode == FederationCodes.pegasusSendCancelMembership ? "pegasusSendCancelMembership"
                : requestCode == FederationCodes.pegasusSendCreateMultiChatRoom ? "pegasusSendCreateMultiChatRoom"
                : requestCode == FederationCodes.pegasusSendDeclineJoinRoom ? "pegasusSendDeclineJoinRoom"
                : requestCode == FederationCodes.pegasusSendDestroyRoom ? "pegasusSendDestroyRoom"
                : requestCode == FederationCodes.pegasusSendGrantedMembership ? "pegasusSendGrantedMembership"
                : requestCode == FederationCodes.pegasusSendInviteJoinRoom ? "pegasusSendInviteJoinRoom"
                : requestCode == FederationCodes.pegasusSendJoinChatRoom ? "pegasusSendJoinChatRoom"
                : requestCode == FederationCodes.pegasusSendKick ? "pegasusSendKick"
                : requestCode == FederationCodes.pegasusSendLogout ? "pegasusSendLogout"
                : requestCode == FederationCodes.pegasusSendMessage ? "pegasusSendMessage"
                : requestCode == FederationCodes.pegasusSendQuitRoom ? "pegasusSendQuitRoom"
                : requestCode == FederationCodes.pegasusSendRatifyRegister ? "pegasusSendRatifyRegister"
                : requestCode == FederationCodes.pegasusSendRegisterJoinRoom ? "pegasusSendRegisterJoinRoom"
                : requestCode == FederationCodes.pegasusSendRepealAdmin ? "pegasusSendRepealAdmin"
                : requestCode == FederationCodes.pegasusSendRequestMemberList ? "pegasusSendRequestMemberList"
                : requestCode == FederationCodes.pegasusSendRequestSetRoom ? "pegasusSendRequestSetRoom"
                : requestCode == FederationCodes.pegasusSendRoomGroupMessage ? "pegasusSendRoomGroupMessage"
                : requestCode == FederationCodes.pegasusSendRoomPrivateMessage ? "pegasusSendRoomPrivateMessage"
                : requestCode == FederationCodes.pegasusSendSetKeepRoom ? "pegasusSendSetKeepRoom"
                : requestCode == FederationCodes.pegasusSendSetRealtimeRoom ? "pegasusSendSetRealtimeRoom"
                : requestCode == FederationCodes.pegasusSendStateToOther ? "pegasusSendStateToOther"
                : requestCode == FederationCodes.sendOnlineConnectionState ? "sendOnlineConnectionState"
                : requestCode == FederationCodes.seshatCreateMatcher ? "seshatCreateMatcher"
                : requestCode == FederationCodes.seshatDeleteKey ? "seshatDeleteKey"
                : requestCode == FederationCodes.seshatDeleteMatcher ? "seshatDeleteMatcher"
                : requestCode == FederationCodes.seshatDeleteProfile ? "seshatDeleteProfile"
                : requestCode == FederationCodes.seshatGetBatchProfiles ? "seshatGetBatchProfiles"
                : requestCode == FederationCodes.seshatGetData ? "seshatGetData"
                : requestCode == FederationCodes.seshatGetMatches ? "seshatGetMatches"
                : requestCode == FederationCodes.seshatGetProfile ? "seshatGetProfile"
                : requestCode == FederationCodes.seshatGetVisibility ? "seshatGetVisibility"
                : requestCode == FederationCodes.seshatPutData ? "seshatPutData"
                : requestCode == FederationCodes.seshatSetProfile ? "seshatSetProfile"
                : requestCode == FederationCodes.seshatSetVisibility ? "seshatSetVisibility"
                : "FederationRequest Unknown").toString();
        new StringBuffer("Federation:          Response code ").append(responseCode).toString();
        new StringBuffer("Federation:          Response Message ").append(responseMsg).toString();
        new StringBuffer("Federation:          result ").append(result).toString();
        new StringBuffer("Federation:          tag ").append(tag).toString();

        if (responseCode != 200) {
            Throwable lastError = OnlineService.getLastException();
            if (lastError != null) {
                String errorClass = lastError.getClass().getName();
                String errorMessage = lastError.getMessage();

                if (errorMessage != null
                        && !"java.net.UnknownHostException".equals(errorClass)
                        && !"java.net.ConnectException".equals(errorClass)
                        && !"java.lang.SecurityException".equals(errorClass)
                        && !"java.net.SocketException".equals(errorClass)
                        && !"Network not available".equals(errorMessage)
                        && !"java.io.IOException".equals(errorClass)
                        && !errorMessage.startsWith("Unknown error")
                        && errorMessage.startsWith("Could not initialize network")) {
                }
            }
        }

        if (responseCode == 200) {
            if (requestCode == FederationCodes.federationInit) {
                new StringBuffer("Federation: Federation.GetAdsAgency(): ").append(OnlineService.getAdsAgency()).toString();

                // Ads are notified before the client is initialized with the fixed-seed key and
                // before push notifications are set up. All three run only when federationInit
                // answers 200.
                AdsManager.onFederationInit();
                FederationClient.getInstance().initialize(OnlineService.getClientId(), buildSeededKey());

                PushNotification.init(OnlineService.getPushAppId(), OnlineService.getPushUserId(), OnlineService.getPushServer());
            }

            // banResponseState is -1 until an eveInit response arrives. It becomes 1 on 200 and 0
            // on 403, and the 403 janusAuthorize branch below checks for 1.
            if (requestCode == FederationCodes.eveInit) { //Eve
                banResponseState = 1;
                OnlineService.setInitialized(true);
                // The status is reset to 0 before the availability is read, so a null or
                // unrecognized value leaves it at 0. The results are optional → 1,
                // optional_with_wifi → 4, upgrade_required or required → 2, and
                // upgrade_required_with_wifi → 5.
                AutoUpdate.setStatus(0);
                // Auto update mode of the game: "optional", "optional_with_wifi",
                // "upgrade_required", "required" or "upgrade_required_with_wifi"
                String s_updateAvail = OnlineService.getUpdateAvailability();
                new StringBuffer("= AutoUpdate: s_updateAvail: ").append(s_updateAvail).toString();
                if (s_updateAvail == null) {
                    // do nothing
                } else if (s_updateAvail.equals("optional")
                        || s_updateAvail.equals("optional_with_wifi")) {
                    //Optional
                    AutoUpdate.setStatus(1);
                    //Optional_with_wifi
                    if (s_updateAvail.equals("optional_with_wifi")) {
                        // The _with_wifi cases first set the base status and then overwrite it.
                        // This branch only ever sets m_bWith_WIFI to true and never clears it.
                        m_bWith_WIFI = true;
                        AutoUpdate.setStatus(4);
                    }

                    // request the URL of the NVS asset
                    OnlineService.requestAssetUrl("NVS.JSON", "NVS");
                } else if (s_updateAvail.equals("upgrade_required")
                        || s_updateAvail.equals("required")
                        || s_updateAvail.equals("upgrade_required_with_wifi")) {
                    //Upgrade_required
                    AutoUpdate.setStatus(2);
                    //Upgrade_required_with_wifi
                    if (s_updateAvail.equals("upgrade_required_with_wifi")) {
                        m_bWith_WIFI = true;
                        AutoUpdate.setStatus(5);
                    }
                }
            } else if (requestCode == FederationCodes.janusAuthorize) {

            }

            else if (requestCode == FederationCodes.irisGetAssetUrl) { //AutoUpdateGetUrl
                // Only the URL request tagged "NVS" continues the chain. Any other irisGetAssetUrl
                // response stops here.
                if (responseCode == 200 && tag.equals("NVS")) {
                    new StringBuffer("= AutoUpdate: Got asset url: ").append(result).toString();
                    // request the asset itself
                    OnlineService.requestAsset(result, "NVS");
                }
            } else if (requestCode == FederationCodes.irisGetAsset && tag.equals("NVS")) { //AutoUpdateGetAsset
                if (responseCode == 200) {
                    if (p_NVSAssetUrl.equals("")) {
                        p_NVSAssetUrl = result;
                    }
                    String strGameLanguage_ = getLanguageCode(languageIndex);
                    new StringBuffer("= AutoUpdate: strGameLanguage_: ").append(strGameLanguage_).toString();
                    // The game's "br" language code is looked up as "pt" in the parsed text. Every
                    // other code is used as is.
                    String strGameLanguage = strGameLanguage_.equals("br") ? "pt" : strGameLanguage_;

                    new StringBuffer("= AutoUpdate: Got asset: ").append(result).toString();
                    //Parse JSON
                    AppContextProvider.parseJson(result);
                    // Get the text for the game language
                    downloadLink = AppContextProvider.getText(strGameLanguage);
                    new StringBuffer("= AutoUpdate: NVSText: ").append(downloadLink).toString();

                } else {
                    // could not get Asset
                    new StringBuffer("= AutoUpdate: Could not get asset: ").append(responseCode).toString();
                }
            }//End AutoUpdateGetAsset
        } else if (responseCode == 403) {
            // On 403, a null or empty upgrade status gives status 3. Any other value gives 2, with
            // "upgrade_required_with_wifi" raising it to 5. "upgrade_required" also clears
            // m_bWith_WIFI.
            if (requestCode == FederationCodes.eveInit) { //Eve
                banResponseState = 0;
                String strUpgrade = AppContextProvider.getUpgradeStatus();
                new StringBuffer("Federation: StrUpgrade = ").append(strUpgrade).toString();
                if (strUpgrade == null || strUpgrade.equals("")) {
                    AutoUpdate.setStatus(3);
                } else {
                    //Upgrade_required
                    AutoUpdate.setStatus(2);
                    //Upgrade_required
                    if (strUpgrade.equals("upgrade_required")) {
                        m_bWith_WIFI = false;
                        AutoUpdate.setStatus(2);
                    }
                    //Upgrade_required_with_wifi
                    else if (strUpgrade.equals("upgrade_required_with_wifi")) {
                        m_bWith_WIFI = true;
                        AutoUpdate.setStatus(5);
                    }

                    new StringBuffer("Federation: StrUpgrade m_bWith_WIFI=  ").append(m_bWith_WIFI).toString();
                }

            } else if (requestCode == FederationCodes.janusAuthorize && banResponseState == 1) {
            }
        }


        // These calls run for every response, whatever its code. They run after the branches
        // above, so they see the state those branches just set, such as banResponseState and the
        // AutoUpdate status.
        FederationClient.getInstance().onResponse(requestCode, result, tag, responseCode, objException);
        applyRewardJson(requestCode, result);
        handleBanResponse(requestCode, result, tag, responseCode);

        ConfigFeed configFeed = ConfigFeed.getInstance();
        // Only responses whose tag starts with "hestia" are stored. Each one overwrites the
        // previous, so ConfigFeed keeps just the latest.
        if (tag.startsWith("hestia")) {
            configFeed.lastRequestId = requestCode;
            configFeed.lastResult = result;
            configFeed.lastTag = tag;
            configFeed.lastResponseCode = responseCode;
            configFeed.lastException = objException;
        }
    }

    /**
     * A single static fade state is shared. A second call overwrites the colours and step of the
     * first, and colorFadeActive stays true.
     */
    public static Actor createColorFader(int colorFrom, int colorTo, int colorStepValue, int layer) {
        colorCurrent = colorFrom;
        colorTarget = colorTo;
        colorStep = colorStepValue;

        Actor fader = Actor.create(0, 0, -1, -1, 0, layer, 100);
        fader.renderFlags = 128;
        fader.cellIndex = 6005;

        colorFadeActive = true;
        return fader;
    }

    /**
     * The value moves one 1024 step toward the sign of direction and is clamped to ±6144, so six
     * steps from 0 reach the cap. For example, 5500 + 1024 = 6524 is clamped to 6144. When
     * GLLib.isSameSign rejects the pair, the value is first reset to 0, so the step restarts from
     * there.
     */
    private static int computeValue(int value, int direction, int extra1, int extra2) {
        if (!GLLib.isSameSign(value, direction)) {
            value = 0;
        }
        value += direction >= 0 ? 1024 : -1024;
        if (Math.abs(value) > 6144) {
            value = value >= 0 ? 6144 : -6144;
        }
        return value;
    }

    private static boolean checkAdsAvailableOnCrm(String section, int type) {
        JsonParams params = new JsonParams();
        // If the put fails, the check below runs with params lacking "section".
        try {
            params.put("section", section);
        } catch (Exception e) {
        }
        CrmManager.getInstance();
        boolean available = CrmManager.isEventAvailable("enter_section", params, type);
        new StringBuffer("Interstitial jsonParameter = ").append(params.toString());
        new StringBuffer("CheckAdsAvailableOnCRM result = ").append(available);
        new StringBuffer("CheckAdsAvailableOnCRM SMSUnlockGLAds.isDemoGame = ").append(SMSUnlockGLAds.isDemoGame());
        // Ads are reported available only when CRM allows the event and the game is a demo.
        return available && SMSUnlockGLAds.isDemoGame();
    }

    // always ends at 0: any value left after the step is dropped
    private static int dampValue(int value, int a, int b, int c) {
        // A sign mismatch resets the value to 0 before the 1536 step is applied.
        if (!GLLib.isSameSign(value, a)) {
            value = 0;
        }
        if (a >= 0) {
            value -= 1536;
        } else {
            value += 1536;
        }
        return Math.abs(value) > 0 ? 0 : value;
    }

    private static void adsLoadingInit(String s_state_for_ads, int s_state_for_switch) {
        new StringBuffer("crm : **************************** Ads_Loading_init->s_is_FullScreenAd_event = ").append(adsSlotCode).toString();
        new StringBuffer("crm : **************************** Ads_Loading_init->s_state_for_ads = ").append(s_state_for_ads).toString();
        new StringBuffer("crm : **************************** Ads_Loading_init->s_state_for_switch = ").append(s_state_for_switch).toString();

        // nextStage is kept in a static field so it can be entered later when a banner was shown.
        // Without a banner it is entered at once, after skipIfExtraState.
        extraState = s_state_for_ads;
        nextStage = s_state_for_switch;
        splashImage = GLLib.graphics;
        applyBitmask((short) 0x3);

        if (!showBannerAd(extraState)) {
            skipIfExtraState();
            setMode(nextStage);
        } else {
            setMode(34);
        }
    }

    public static void showProgressMessage(int x, int y, int width, int num)
    {
        // Level 7 counts to 8 and other levels count to 5. On level 7 a num above 8 shows nothing
        // and plays no sound.
        if(currentLevel == 7 && num > 8)
            return;
        // The array is reallocated when missing or shorter than 14, so indices 0 to 13 are valid.
        // Earlier contents are dropped in that case.
        if(messageState == null || messageState != null && messageState.length < 14)
        {
            messageState = null;
            messageState = new int[14];
        }
        messageState[0] = 0x2c00;
        messageState[12] = 0;
        messageState[13] = 0;
        playSound(36);
        // For num 3 outside level 7, the text ends in " 3/5".
        setTextLayout(GLLib.getString(0x2c00) + " " + num + '/' + (currentLevel != 7 ? 5 : 8), 4, 40, true);
    }

    private static void savePrefInt(String key, int value) {
        // Writes are silently dropped while prefs is null. commit() writes synchronously.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * The step code is returned only after clamping. It is 0 when displayValue has drained to 0, 1
     * when it has reached displayMaxSeconds, and 2 otherwise. Both 0 and 1 re-arm
     * displayTimerInit, so the next call restarts from 50.
     */
    public static int updateDisplayTimer(int width, int num, int x, int y)
    {
        int state = 1;
        // displayTimerInit starts false, so the first call does not load 50. displayValue goes
        // from 0 to -1, is clamped to 0 and returns 0, and only the call after that starts at 50.
        if(displayTimerInit)
        {
            displaySeconds = 50;
            displayMaxSeconds = 100;
            displayValue = displaySeconds;
            displayTimerInit = false;
        }
        displayValue--;
        // While flag 0x4020 is set, each call nets +14. From 50 the value reaches the cap after 4
        // calls (50 + 56 = 106, clamped to 100). Without the flag it takes 50 calls to reach 0.
        if(isLockedFlagSet(0x4020))
            displayValue += 15;
        if(displayValue >= displayMaxSeconds)
        {
            displayValue = displayMaxSeconds;
            displayTimerInit = true;
        }
        else
        if(displayValue <= 0)
        {
            displayValue = 0;
            displayTimerInit = true;
            state = 0;
        } else
        {
            state = 2;
        }
        return state;
    }

    private static int loadPrefInt(String key, int def) {
        return prefs != null ? prefs.getInt(key, 0) : 0;
    }
}
