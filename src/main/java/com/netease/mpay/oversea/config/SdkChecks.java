/*
 * Decides which login types can be offered on this device and build. Most checks combine a lookup
 * of a third-party SDK class through Class.forName, non-empty keys read from the app's manifest
 * meta-data through Utils.getMetaData, and sometimes a minimum Android API level.
 * isLoginTypeAvailable dispatches on LoginType to these checks. Nothing is cached, so each call
 * repeats the reflection and the meta-data reads. The language helpers read the shared
 * Config2.gameLanguage.
 */
package com.netease.mpay.oversea.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.MpayConfig;
import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;

import java.io.IOException;
import java.io.InputStream;

public class SdkChecks {

    /**
     * A null language is replaced by EN in the shared Config2 field itself, so the fallback also
     * holds for later callers.
     */
    public static String getLanguageRegion() {
        if (Config2.gameLanguage == null) {
            Config2.gameLanguage = MpayConfig.GameLanguage.EN;
        }
        return Config2.gameLanguage.getLanguageRegion();
    }

    public static String getLocalizedString(Activity activity, int resId) {
        return Utils.getString(activity, Config2.gameLanguage, resId);
    }

    /**
     * Returns false for a null activity or type. Types that need no SDK return true without any
     * check. login_type is only consulted for GOOGLE, and any LoginType not listed falls through
     * to false.
     */
    public static boolean isLoginTypeAvailable(Activity activity, LoginType type, String login_type) {
        if (activity == null) {
            return false;
        }

        if (type == null) {
            return false;
        }

        switch (type) {
            case GUEST:
            case UNKNOWN:
            case INHERIT:
            case PSN:
            case NINTENDO:
            case STEAM:
            {
                return true;
            }
            case LINE:
            {
                return isLineAvailable(activity);
            }
            case LINE_GAME:
            {
                return isLineGameAvailable(activity);
            }
            case WECHAT: {
                return isWechatAvailable(activity);
            }
            case TWITTER:
            {
                return isTwitterAvailable(activity);
            }
            case FACEBOOK:
            {
                return isFacebookAvailable();
            }
            case GOOGLE:
            {
                return isGamesAvailable(activity, login_type);
            }
            case DMM:
            {
                return isDmmAvailable(activity);
            }
            case AMAZON:
            {
                return isAmazonAvailable(activity);
            }
            default:
            {
                return false;
            }
        }
    }

    /**
     * Needs both a non-empty key in meta-data and the SDK class on the classpath. Whether that app
     * is installed is a separate check in isWechatInstalled.
     */
    public static boolean isWechatAvailable(Context context) {
        if(TextUtils.isEmpty(SdkChecks.getWechatKey(context))){
            return false;
        }

        if(!hasWechatSdk()){
            return false;
        }

        return true;
    }


    /**
     * Any exception from the class lookup, not only ClassNotFoundException, counts as the SDK
     * being absent.
     */
    private static boolean hasWechatSdk(){
        try {
            Class.forName("com.tencent.mm.opensdk.constants.Build");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getWechatKey(Context context){
        return Utils.getMetaData(context, "com.netease.mpay.oversea.wechat.KEY");
    }

    /**
     * True when the package manager knows that package; an unknown package throws
     * NameNotFoundException and gives false.
     */
    public static boolean isWechatInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Requires API level ICE_CREAM_SANDWICH_MR1 or higher, the SDK class and a non-empty channel
     * id. A missing class is logged before returning false.
     */
    public static boolean isLineAvailable(Context context) {
        boolean osAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
        if (!hasLineSdk()) {
            return false;
        }
        return !TextUtils.isEmpty(getLineChannelId(context)) && osAvailable;
    }
    private static boolean hasLineSdk() {
        try {
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
        } catch (ClassNotFoundException e) {
            Logging.logStackTrace(e);
            return false;
        }
        return true;
    }
    public static String getLineChannelId(Context context){
        return Utils.getMetaData(context, "com.netease.mpay.oversea.line.CHANNEL_ID");
    }


    public static boolean isLineGameAvailable(Context context){
        return hasLineGameSdk(context);
    }
    /**
     * The class is checked before the app id, so a missing SDK is logged and fails without reading
     * meta-data.
     */
    private static boolean hasLineGameSdk(Context context) {
        try {
            Class.forName("com.linecorp.lgcorelite.LGCoreLiteAPI");
        } catch (ClassNotFoundException e) {
            Logging.logStackTrace(e);
            return false;
        }
        if (android.text.TextUtils.isEmpty(getLineGameAppId(context))) {
            return false;
        }
        return true;
    }
    public static String getLineGameAppId(Context context) {
        return Utils.getMetaData(context, "com.netease.mpay.oversea.line.game.appid");
    }


    /**
     * Requires API level ICE_CREAM_SANDWICH or higher and both key and secret in meta-data. The
     * class check runs last but can still turn a true result to false.
     */
    private static boolean isTwitterAvailable(Activity activity) {

        boolean available = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        available = available && !android.text.TextUtils.isEmpty(getTwitterKey(activity)) && !android.text.TextUtils.isEmpty(getTwitterSecret(activity));
        try {
            Class.forName("com.twitter.sdk.android.core.TwitterCore");
        } catch (ClassNotFoundException e) {
            return false;
        }

        return available;
    }

    public static String getTwitterKey(Activity activity){
        return Utils.getMetaData(activity, "com.netease.mpay.oversea.twitter.KEY");
    }

    public static String getTwitterSecret(Activity activity){
        return Utils.getMetaData(activity, "com.netease.mpay.oversea.twitter.SECRET");
    }



    /**
     * Needs only the SDK class and API level ICE_CREAM_SANDWICH; it reads no meta-data.
     */
    private static boolean isFacebookAvailable() {
        boolean available = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        try {
            Class.forName("com.facebook.FacebookSdkVersion");
        } catch (ClassNotFoundException e) {
            return false;
        }

        return available;
    }



    /**
     * Either Google API path can satisfy it, but a non-empty web client id is always required. For
     * example, login_type "games" with the Games class present passes hasGamesApi, while
     * hasAuthApi returns false for it.
     */
    private static boolean isGamesAvailable(Activity activity, String login_type) {
        return (hasGamesApi(login_type) || hasAuthApi(login_type)) &&
                !TextUtils.isEmpty(getWebClientId(activity));
    }

    /**
     * Asks Google Play services for its status and accepts only SUCCESS; any other result, such as
     * an update being required, gives false.
     */
    public static boolean isGoogleServiceAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * True only when the Games class exists and login_type is exactly "games". A missing class is
     * swallowed and gives false.
     */
    private static boolean hasGamesApi(String login_type) {
        boolean available = false;
        try {
            Class.forName("com.google.android.gms.games.Games");
            if (!TextUtils.isEmpty(login_type) && login_type.equals("games")) {
                available = true;
            }
        } catch (ClassNotFoundException e) {
        }
        return available;
    }

    /**
     * The mirror of hasGamesApi. True when the Auth class exists and login_type is anything other
     * than "games", including null or empty. A missing class gives false.
     */
    private static boolean hasAuthApi(String login_type) {
        boolean available = true;
        try {
            Class.forName("com.google.android.gms.auth.api.Auth");
            if (!TextUtils.isEmpty(login_type) && login_type.equals("games")) {
                available = false;
            }
        } catch (ClassNotFoundException e) {
            available = false;
        }
        return available;
    }

    /**
     * When the SDK has the Play Games check turned off, this reports true without looking for the
     * package.
     */
    public static boolean isPlayGamesInstalled(Activity activity) {
        if (!OverseaSdk.getInstance().isPlayGamesCheckEnabled()) {
            return true;
        }
        try {
            PackageInfo pi = activity.getPackageManager()
                    .getPackageInfo("com.google.android.play.games", 0);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getWebClientId(Activity activity){
        return Utils.getMetaData(activity, "com.netease.mpay.oversea.WEB_CLIENT_ID");
    }

    /**
     * The SDK class must be present and all five meta-data values non-empty. A single empty one,
     * such as a missing client secret, makes the whole check false.
     */
    public static boolean isDmmAvailable(Context context){
        boolean available = true;


        try {
            Class.forName("com.dmm.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity");
        } catch (ClassNotFoundException e) {
            Logging.logStackTrace(e);
            return false;
        }

        available = !android.text.TextUtils.isEmpty(getDmmAppId(context)) &&
                !android.text.TextUtils.isEmpty(getDmmClientId(context)) &&
                !android.text.TextUtils.isEmpty(getDmmClientSecret(context)) &&
                !android.text.TextUtils.isEmpty(getDmmConsumerKey(context)) &&
                !android.text.TextUtils.isEmpty(getDmmConsumerSecret(context));

        return available;
    }

    public static String getDmmAppId(Context context){
        return Utils.getMetaData(context, "com.netease.mpay.oversea.dmm.AppId");
    }
    public static String getDmmConsumerKey(Context context){
        return Utils.getMetaData(context, "com.netease.mpay.oversea.dmm.ConsumerKey");
    }
    public static String getDmmConsumerSecret(Context context){
        return Utils.getMetaData(context, "com.netease.mpay.oversea.dmm.ConsumerSecret");
    }
    public static String getDmmClientId(Context context) {
        return Utils.getMetaData(context, "com.netease.mpay.oversea.dmm.ClientId");
    }
    public static String getDmmClientSecret(Context context){
        return Utils.getMetaData(context, "com.netease.mpay.oversea.dmm.ClientSecret");
    }

    /**
     * Needs the SDK class and an api_key.txt that can be opened from the app's assets. The stream
     * is opened only to prove the file exists and is closed at once. Any failure, whether class,
     * I/O or other, is logged and gives false.
     */
    private static boolean isAmazonAvailable(Context context){
        try {
            Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
            InputStream is = context.getAssets().open("api_key.txt");
            if(is != null){
                try {
                    is.close();
                } catch ( Exception e) {
                    Logging.logStackTrace(e);
                }
            }
        } catch (ClassNotFoundException|IOException e) {
            Logging.logStackTrace(e);
            return false;
        } catch (Exception e) {
            Logging.logStackTrace(e);
            return false;
        }
        return true;
    }

}
