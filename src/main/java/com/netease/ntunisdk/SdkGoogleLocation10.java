/*
 * Answers game requests passed in as JSON strings with the device position from the Google Play
 * services fused location provider. For the nearby-player method and extension methods, it also
 * builds a payload with location, Wi-Fi and user data and posts it to a location server.
 * extendFunc hands the string to a worker thread, and workerExtendFunc stores the parameters and
 * the pending method id. startLocReqUpdate then connects the client when needed (onConnected
 * resumes it), checks location settings and permissions, and requests updates. A location update,
 * a 4-second timeout or a failure callback reaches doAfterLocationReturn, which dispatches the
 * cached method id once through doItDirectly and clears it. Replies go out through extendFuncCall,
 * either at once or after a ConnectServTask started on the main handler.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin is its own connection callback, so the connection outcome resumes or answers the
 * request that is waiting in the fields below.
 */
public class SdkGoogleLocation10 extends SdkBase implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String SDK_VER = "10.2";

    private static final String TAG = "UniSDK GoogleLocation";
    private static final String CHANNEL = "google_location";
    private static final int CODE_EXTEND_FUNC = 0;// 其他不方便直接执行的方法转入该工作线程进行
    private static final int CODE_DIRECT_EXTEND = 2;
    // getNearby 第二次调用, 内部执行逻辑
    private static final int CODE_DIRECT_GET_NEARBY = 4;
    private static final int CODE_AFTER_LOCATION_RETURN = 5;
    private static final int CODE_GET_NEIGHBOUR = 6;// 主线程
    private static final int CODE_PERFORM_OTHER_METHOD = 8;
    private static final int CODE_REQUEST_CONNECT = 9;// 主线程
    private static final int CODE_REQUEST_CHECK_SETTINGS = 10;
    private static final int CODE_CUT_REQ_UPDATE = 11;
    /**
     * Computed from the hash of TAG when the class loads; workerExtendFunc passes it as the
     * permission request code, and sdkOnRequestPermissionsResult reacts only to this value.
     */
    private static final int CODE_REQ_PERMISSION = Math.abs(TAG.hashCode()) % 65535;

    private static final String SERV_API_VERSION = "v1";
    private static final String URL_TEST = "https://lbs.example:8000/";// 测试环境地址
    private static final String METHOD_GET_LOCATION = "getLocation";
    private static final String METHOD_GET_NEARBY = "getNearby";
    private static final String METHOD_GET_NEARBY_REQ = "getNearbyReqInfo";
    private static final String METHOD_GET_REQ = "getReqInfo";

    /**
     * verifyPermissions requires every entry, so both coarse and fine location must be granted
     * before updates are requested.
     */
    private static final String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Matched as substrings against the upper-cased build fields in isBlackListDevice; on a listed
     * device below Android 6.0, checkPermissions answers at once instead of asking.
     */
    private static final String[] DEVICE_BLACK_LIST = {"GIONEE"};
    /**
     * Upper bound in metres for Location.getAccuracy used by checkValid; a fix with a larger value
     * is reported as no location.
     */
    private static final int MAX_VALID_ACCURACY = 5000;// 最大可接受的精度值
    /**
     * Starting from 3, onConnectionSuspended retries while the counter is at least 0 (3, 2, 1, 0),
     * so four suspensions each trigger a reconnect and the fifth only resets the counter to 3.
     */
    private static final int MAX_CONNECT_RETRY = 3;// 重连次数

    /**
     * A "tag" equal to this value in any case admits any methodId, including ids outside
     * sMethodSet, which performOtherExtendMethod then sends to the server.
     */
    private static final String TAG_LBS = "lbs";

    // 高精准度, 定位功能最佳. 耗电量最大.
    private static final int MODE_HIGH = 0;
    // 平衡精准度, 能耗次之.
    private static final int MODE_BALANCE = 1;
    // 低电量模式, 仅供粗略定位, 功耗较小.
    private static final int MODE_LOW = 2;

    /**
     * Ids handled by dedicated methods in doItDirectly; workerExtendFunc checks membership
     * case-sensitively, while the handlers compare ignoring case.
     */
    private static Set<String> sMethodSet = new HashSet<String>(); // 提供的其他方法集合

    static {
        sMethodSet.add(METHOD_GET_LOCATION);
        sMethodSet.add(METHOD_GET_NEARBY);
        sMethodSet.add(METHOD_GET_NEARBY_REQ);
        sMethodSet.add(METHOD_GET_REQ);
    }

    // location requests and settings requests
    private LocationRequest[] mLocationRequests = new LocationRequest[3];
    /**
     * Indexed by the MODE_* constants in parallel with mLocationRequests; both are filled in init
     * and read through mModeSelected, which workerExtendFunc keeps within 0..2.
     */
    private LocationSettingsRequest[] mLocationSettingsRequests = new LocationSettingsRequest[3];
    /**
     * Created once and reused, so removeLocationUpdates in stopLocation removes the same instance
     * that requestLocationUpdates registered.
     */
    private LocationListener mLocationListener;
    private GoogleApiClient mGoogleApiClient;
    private int mConnectRetry = MAX_CONNECT_RETRY;
    /**
     * Set in onConnected and cleared in onConnectionFailed and destroyLocation; while false,
     * getAndroidLocation returns null and stopLocation does nothing.
     */
    private boolean mGoogleConnected = false;// 标记连接状态的变量
    /**
     * Kept because settings, connection and activity results arrive later; when false, the failure
     * paths end without answering a pending method.
     */
    private boolean mCurrentNeedReq = true;// 本次请求默认需要经过服务器
    /**
     * Permission request code carried to the resumed call in onConnected and
     * onConnectionSuspended.
     */
    private int mCurrentReqCode = CODE_EXTEND_FUNC;

    /**
     * The worker handler parses requests, dispatches methods and runs the update timeout; the main
     * handler starts ConnectServTask so that AsyncTask.execute runs on the main looper.
     */
    private Handler mWorkerHandler, mMainHandler;
    /**
     * An empty mCachedMethodId means no method is waiting for a location; a null mCachedGameId
     * makes getMyInnerGameId fall back to SDK properties.
     */
    private String mCachedMethodId = "", mCachedGameId = null;
    /**
     * Location last used by getNearby or getNearbyReqInfo; it is reused instead of a fresh fix
     * when a request carries a non-zero cursor.
     */
    private Location mPreNearbyLocation;
    // 相关参数
    private int mDistance, mPeriod, mLimit, mCursor;// 附近玩家查询参数
    /**
     * Defaults to "0" when the request has no serverid, and getNearbyQueryParam leaves "0" values
     * out of the query.
     */
    private String mServerId;

    // Written by the worker thread, read and cleared by the server task's background thread.
    private Map<String, Object> mOtherParams = new ConcurrentHashMap<>();

    /**
     * Index into the request arrays; 0 is high accuracy, 1 balanced and 2 low power.
     */
    private int mModeSelected = MODE_BALANCE;
    private boolean mInBlackList = false;// 是否是黑名单中的设备

    // 是否跳过定位设置检查(不弹出提升定位设置的对话框)
    private boolean mIgnoreReqSettingsDialog = false;

    /**
     * Flags this plugin as a secondary channel without payment, so it provides location only.
     */
    public SdkGoogleLocation10(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    protected String getUniSDKVersion() {
        // Yields "10.2(4)" from SDK_VER.
        return getSDKVersion() + "(4)";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * The plugin has no account of its own, so it reports an empty uid and a fixed session string.
     */
    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "not_login";
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // Both handlers are created here, so init must run before extendFunc; the worker looper
        // comes from the shared thread in HandlerThreadUtil.
        mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);
        mMainHandler = new MainHandler(Looper.getMainLooper(), this);
        mInBlackList = isBlackListDevice();
        UniSdkUtils.i(TAG, "this devices is in black-list? - " + mInBlackList);
        // The client is only built here; connecting is deferred until the first request reaches
        // toConnectGoogleServicesApi.
        mGoogleApiClient = new GoogleApiClient.Builder(myCtx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // 构造 request 对象
        for (int i = 0; i != mLocationRequests.length; ++i) {
            // The array index equals the mode constant, so index 0 gets PRIORITY_HIGH_ACCURACY, 1
            // balanced and 2 low power.
            mLocationRequests[i] = new LocationRequest();
            // 更新间隔设为 2000 毫秒
            mLocationRequests[i].setInterval(2000);

            // With the fastest interval equal to the interval, updates are not delivered more
            // often than every 2 seconds.
            mLocationRequests[i].setFastestInterval(2000);

            mLocationRequests[i].setPriority(
                    i == MODE_HIGH ? LocationRequest.PRIORITY_HIGH_ACCURACY
                    : i == MODE_BALANCE ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                    : LocationRequest.PRIORITY_LOW_POWER
            );
            // 构造 setting 对象
            LocationSettingsRequest.Builder builder
                    = new LocationSettingsRequest.Builder();
            // Each settings request holds only the matching location request, so the settings
            // check tests exactly the chosen mode.
            builder.addLocationRequest(mLocationRequests[i]);
            mLocationSettingsRequests[i] = builder.build();
        }
        // Reports success code 0 whether or not Play services will later be available; that is
        // only checked on the first request.
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * start to connect services
     */
    private void toConnectGoogleServicesApi() {
        // When the client is already connected, nothing happens here.
        if (!mGoogleConnected) {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int errorCode = availability.isGooglePlayServicesAvailable(myCtx);
            if (errorCode == ConnectionResult.SUCCESS) {
                // connect is asynchronous; the result comes back in onConnected or
                // onConnectionFailed, which resume or answer the pending request.
                mGoogleApiClient.connect();
            } else {
                // Without Play services a resolution dialog is offered. When it is dismissed, or
                // when none can be built, the pending method is answered without a location and
                // without removing updates, since the client never connected.
                Dialog errorDialog = availability.getErrorDialog((Activity)myCtx, errorCode, CODE_REQUEST_CONNECT);
                if (errorDialog != null) {
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            doAfterLocationReturn(false);
                        }
                    });
                    errorDialog.show();
                } else {
                    doAfterLocationReturn(false);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        UniSdkUtils.i(TAG, "Connected to GoogleApiClient");
        mGoogleConnected = true;
        // Resumes the request that triggered the connection, using the needReq and reqCode stored
        // by startLocReqUpdate.
        startLocReqUpdate(mCurrentNeedReq, mCurrentReqCode);
    }

    @Override
    public void onConnectionSuspended(int i) {
        UniSdkUtils.w(TAG, "Connection suspended");
        // Example: after four suspensions mConnectRetry is -1, so the fifth suspension goes to the
        // else branch instead of reconnecting.
        if (mConnectRetry >=0) {
            --mConnectRetry;
            startLocReqUpdate(mCurrentNeedReq, mCurrentReqCode);// 再次连接
        } else {
            mConnectRetry = MAX_CONNECT_RETRY;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        UniSdkUtils.e(TAG, "onConnectionFailed: " + connectionResult);
        mGoogleConnected = false;
        // stopLocation inside doAfterLocationReturn is skipped here because mGoogleConnected was
        // just cleared, and the pending method is answered with a null location.
        if (mCurrentNeedReq) {
            doAfterLocationReturn();
        }
    }

    /**
     * 开启位置更新
     */
    private void startLocReqUpdate(final boolean needReq, final int reqCode) {
        UniSdkUtils.i(TAG, "startLocReqUpdate: " + needReq + "/" + reqCode);
        // Stored first, because the connection path returns at once and onConnected re-enters with
        // these values.
        mCurrentNeedReq = needReq;
        mCurrentReqCode = reqCode;
        if (!mGoogleConnected) {
            // Connection runs asynchronously, so this call ends here and no settings check or
            // update request is made until onConnected.
            toConnectGoogleServicesApi();
        } else {
            // Skips the settings check and its resolution dialog, so updates are requested with
            // the current device settings.
            if (mIgnoreReqSettingsDialog) {
                UniSdkUtils.w(TAG, "ignore google location request settings");
                startLocReqUpdateInner(needReq, reqCode);
                return;
            }
            // complete the request 过程
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(mGoogleApiClient, getLocationSettingsRequest());
            // The settings check uses the request for mModeSelected, so a high-accuracy mode can
            // ask for settings that balanced mode would accept.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:// 继续进行正常位置请求
                            UniSdkUtils.i(TAG, "All location settings are satisfied.");
                            startLocReqUpdateInner(needReq, reqCode);// 进入内部更新流程
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:// 用户可以提升位置功能品质
                            UniSdkUtils.i(TAG, "Location settings are not satisfied. "
                                    + "Show the user a dialog toupgrade location settings ");
                            // The resolution dialog is shown only for a request that needs an
                            // answer; its result returns through sdkOnActivityResult with
                            // CODE_REQUEST_CHECK_SETTINGS. When needReq is false, updates are
                            // neither started nor answered.
                            if (needReq) {
                                try {
                                    // 显示对话框
                                    status.startResolutionForResult((Activity)myCtx, CODE_REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                    UniSdkUtils.w(TAG, "PendingIntent unable to execute request.");
                                    doAfterLocationReturn();
                                }
                            }
                            break;
                        // Status codes not listed here fall through the switch with no action.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            UniSdkUtils.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                            if (needReq) {
                                doAfterLocationReturn();
                            }
                            break;
                    }
                }
            });
        }
    }

    private void startLocReqUpdateInner(boolean needReq, final int reqCode) {

        // The listener answers on every update, but after the first dispatch mCachedMethodId is
        // empty, so later updates only stop location updates.
        if (mLocationListener == null) {
            mLocationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    UniSdkUtils.i(TAG, "onLocationChanged: " + location);
                    doAfterLocationReturn();// 这里有回调基本表示用户允许了该Settings
                }
            };
        }
        boolean hasPermissions = verifyPermissions(needPermissions);
        UniSdkUtils.i(TAG, "hasPermission=" + hasPermissions);
        if (hasPermissions) {
            // complete the req update 过程
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, getLocationRequest(), mLocationListener)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            UniSdkUtils.i(TAG, "onResult: " + status);
                        }
                    });
            // Covers fixes that arrive late: after 4000 ms the worker calls
            // doAfterLocationReturn(true), which answers with the last known location if no update
            // did so first, or otherwise only stops updates.
            if (needReq) {// 某些情况下, 获取 location 会延迟
                mWorkerHandler.sendEmptyMessageDelayed(CODE_CUT_REQ_UPDATE, 4000);// 4秒后断开 request 连接
            }
        } else if (needReq) {// 请求时触发的.
            // Asks for the missing permissions with reqCode; when needReq is false and permissions
            // are missing, the call ends without a request or answer.
            checkPermissions(reqCode, needPermissions);
        }
    }

    private void stopLocation() {
        // removeLocationUpdates needs a connected client and the listener that was registered, so
        // both are checked.
        if (mLocationListener != null && mGoogleConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, mLocationListener)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            UniSdkUtils.i(TAG, "onResult: " + status);
                        }
                    });
        }
    }

    private void destroyLocation() {
        UniSdkUtils.i(TAG, "destroyLocation");
        // The next request connects again.
        if (mGoogleConnected) {
            stopLocation();
            mGoogleApiClient.disconnect();
            mGoogleConnected = false;
        }
    }

    @Override
    public void exit() {
        // Stops updates and disconnects before the base class exits.
        destroyLocation();
        super.exit();
    }

    /**
     * Account, order, manager and float-button entry points have no behaviour in this plugin.
     */
    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void setFloatBtnVisible(boolean b) {

    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UniSdkUtils.i(TAG, "sdkOnRequestPermissionsResult");
        // Only the first entry of grantResults decides the outcome; other request codes are
        // ignored.
        if (CODE_REQ_PERMISSION == requestCode) {// 可继续之常规 android 定位请求流程
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With needReq false no 4-second timeout is posted, so the pending method is
                // answered by the first location update.
                startLocReqUpdateInner(false, CODE_EXTEND_FUNC);// 这是申请权限后的结果, 一定是直接请求的
            } else {
                doWhenNoPermissionReturn(permissions);
            }
        }
    }

    private void doWhenNoPermissionReturn(String[] permissions) {
        // Answers the pending method first, with whatever getAndroidLocation returns, and then
        // shows the failure hint.
        doAfterLocationReturn();
        // sdk 提示一下, 然后继续设备 provider 并返回
        LbsPermissionUtil.showFailureHint((Activity)myCtx, mMainHandler, getChannel(), permissions);
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.i(TAG, "sdkOnActivityResult");
        // Only the result of the settings-resolution dialog is handled here.
        if (requestCode == CODE_REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    UniSdkUtils.i(TAG, "User agreed to make required location settings changes.");
                    // Goes straight to the inner step, since the user has just accepted the
                    // settings and another settings check is not needed.
                    startLocReqUpdateInner(mCurrentNeedReq, mCurrentReqCode);// 再次尝试请求
                    break;
                case Activity.RESULT_CANCELED:
                    UniSdkUtils.i(TAG, "User chose not to make required location settings changes.");
                    if (mCurrentNeedReq) {
                        doAfterLocationReturn();
                    }
                    break;
            }
        }
    }

    private void readOtherParams(JSONObject jsonObject) {
        // Cleared first so that only the current call's keys remain; every key is copied,
        // including methodId and the known parameters, and ConnectServTask later adds only keys
        // the outgoing request lacks.
        mOtherParams.clear();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            mOtherParams.put(key, jsonObject.opt(key));
        }
    }

    @Override
    public void extendFunc(String s) {// 插件主线程
        UniSdkUtils.i(TAG, "extendFunc: " + s);
        // The raw string is posted to the worker looper, so parsing and the location request do
        // not run on the caller's thread.
        Message msg = Message.obtain(mWorkerHandler, CODE_EXTEND_FUNC, s);
        mWorkerHandler.sendMessage(msg);
    }

    private void workerExtendFunc(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String methodId = jsonObject.optString("methodId");
            String tag = jsonObject.optString("tag");
            // A missing methodId makes optString return "", so the call is dropped without a
            // reply.
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.i(TAG, "invalid methodId");
                return;
            }
            if ((!TextUtils.isEmpty(tag) && TAG_LBS.equalsIgnoreCase(tag))
                    || sMethodSet.contains(methodId)) {// 检测方法 id 合法性
                // optInt returns 0 for absent keys, and getNearbyQueryParam leaves 0 values out of
                // the query string.
                mDistance = jsonObject.optInt("distance");
                mPeriod = jsonObject.optInt("period");
                mLimit = jsonObject.optInt("limit");
                mCursor = jsonObject.optInt("cursor");
                mServerId = jsonObject.optString("serverid", "0");
                mCachedGameId = jsonObject.optString("gameid", null);
                mModeSelected = jsonObject.optInt("googleAccuracyMode", MODE_BALANCE);
                // optBoolean returns false when the key is absent, so the settings check runs by
                // default.
                mIgnoreReqSettingsDialog = jsonObject.optBoolean("googleIgnoreSettings");
                // Out-of-range modes fall back to balanced; for example a googleAccuracyMode of 7
                // gives MODE_BALANCE.
                if (mModeSelected < MODE_HIGH || mModeSelected > MODE_LOW) {
                    mModeSelected = MODE_BALANCE;// hardcode 注意
                }
                readOtherParams(jsonObject);
                // 分页请求时直接使用上次的位置
                if (mCursor != 0 && mPreNearbyLocation != null
                        && METHOD_GET_NEARBY.equalsIgnoreCase(mCachedMethodId)) {// 防止先调用其他接口, 导致 mPreNearbyLocation 值不正确.
                    // The paging path skips the location request and sends methodId to the worker,
                    // which dispatches with mPreNearbyLocation; mCachedMethodId is left unchanged
                    // here.
                    UniSdkUtils.i(TAG, "directly GET_NEARBY");
                    Message msg = Message.obtain();
                    msg.what = CODE_DIRECT_GET_NEARBY;
                    msg.obj = methodId;
                    mWorkerHandler.sendMessage(msg);
                } else {// 真正执行各方法的直接入口, 排队执行.
                    // A second call before the first is answered overwrites the cached id, and
                    // doAfterLocationReturn dispatches once, so only the latest id gets a reply.
                    mCachedMethodId = methodId;
                    startLocReqUpdate(true, CODE_REQ_PERMISSION);
                }
            } else {
                UniSdkUtils.i(TAG, "invalid method tag");
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
    }

    private boolean verifyPermissions(String[] permissions) {
        UniSdkUtils.i(TAG, "verifyPermissions: " + Arrays.toString(permissions));
        boolean granted;
        for (String permission : permissions) {
            // A permission also counts as missing while the system says a rationale should be
            // shown; the loop returns false at the first missing one, and an empty array gives
            // true.
            granted = (ContextCompat.checkSelfPermission(myCtx, permission) == PackageManager.PERMISSION_GRANTED)
                    && (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)myCtx, permission));
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        UniSdkUtils.i(TAG, "findDeniedPermissions");
        List<String> denyPermissions = new ArrayList<>();
        boolean granted;
        for (String permission : permissions) {
            // Uses the same test as verifyPermissions, but collects every missing permission
            // instead of stopping at the first.
            granted = (ContextCompat.checkSelfPermission(myCtx, permission) == PackageManager.PERMISSION_GRANTED)
                    && (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)myCtx, permission));
            if (!granted) {
                denyPermissions.add(permission);
            }
        }
        return denyPermissions;
    }

    private void checkPermissions(int reqCode, String ... permissions) {
        UniSdkUtils.i(TAG, "checkPermissions");
        final List<String> denyPermissions = findDeniedPermissions(permissions);
        UniSdkUtils.i(TAG, "checkPermissions: " + denyPermissions);
        // On a listed device below Android 6.0, the method is answered immediately without a
        // permission request.
        if (mInBlackList && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 6.0 以下
            doAfterLocationReturn();
        } else if (denyPermissions != null && denyPermissions.size() > 0) {// 申请尚未获得的权限
            LbsPermissionUtil.toReqPermission((Activity)myCtx, mMainHandler, reqCode,
                    denyPermissions.toArray(new String[0]),
                    new LbsPermissionUtil.OnDenyCallback() {
                @Override
                public void onDeny() {
                    doWhenNoPermissionReturn(denyPermissions.toArray(new String[0]));
                }
            });
        }
    }

    /**
     * Each handler checks the method id itself, in any letter case. The first three act only on
     * their own ids from sMethodSet, and the last only on ids outside it, so exactly one runs.
     */
    private void doItDirectly(Location loc, String methodId) {
        // loc may be null or fail checkValid; each handler still replies, only without a location
        // object.
        UniSdkUtils.i(TAG, "doItDirectly: " + loc + ", " + methodId);
        // 不同方法在此进行分发
        returnLocation(loc, methodId);// 仅获取位置
        getNearby(loc, methodId);// 获取位置 + 附近玩家坐标 + 通信数据
        getNearbyReqInfo(loc, methodId);// 仅获取位置 + 发起请求的通信数据
        performOtherExtendMethod(loc, methodId);// 扩展方法
    }

    private void doAfterLocationReturn() {
        // The no-argument form stops updates; only the Play services dialog path passes false,
        // because the client never connected.
        doAfterLocationReturn(true);
    }

    private void doAfterLocationReturn(boolean stopLocation) {
        // 此时已获取到 location
        Location loc = getAndroidLocation();
        // 由于 request 的一次性特点, 设置一次性监听器
        if (stopLocation) {
            // The location is read before updates are removed, so the last known fix is still
            // available for the reply.
            stopLocation();
        }
        // 沿用方法之间传递时的缓存的 methodId
        if (!TextUtils.isEmpty(mCachedMethodId)) {// 多次请求 getLoc 只执行一次
            // The check is repeated inside a lock on the class object, because the timeout on the
            // worker thread, the location listener and the dialog or permission results can reach
            // this point from different threads.
            synchronized (SdkGoogleLocation10.class) {// 增加互斥锁, 避免极端情况下的并发调用
                if (!TextUtils.isEmpty(mCachedMethodId)) {
                    UniSdkUtils.i(TAG, "this is method task");
                    doItDirectly(loc, mCachedMethodId);
                    // Clearing the id right after dispatch turns later updates and the pending
                    // timeout into no-ops, apart from stopping updates.
                    mCachedMethodId = "";// 立即失效缓存方法体.
                }
            }
        }
    }

    private void appendWifiList(JSONObject jsonObject, boolean onlyReal) {
        try {
            // Every caller in this class passes true, so only a fresh scan from
            // WifiListUtil.acquireSingleWifiList is sent.
            if (onlyReal) {// hardcode 注意. 暂时仅使用实时扫描到的 Wifi 数据. 缓存值存在时效问题.
                jsonObject.put("wifi", WifiListUtil.acquireSingleWifiList(myCtx));
            } else {
                jsonObject.put("wifi", WifiListUtil.getArray());
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendWifiList: " + jsonObject);
    }

    private Location getAndroidLocation() {
        //noinspection MissingPermission
        return mGoogleConnected ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
    }

    private void appendOtherInfo(JSONObject jsonObject) {
        try {
            JSONObject userObj = new JSONObject();
            // JSONObject.put with a null value removes the key, so a missing SDK property leaves
            // its field out of "user".
            userObj.put("username", SdkMgr.getInst().getPropStr("FULL_UIN"));// 注意, 可能会为null, 取决于上层 sdk 的定义
            userObj.put("udid", SdkMgr.getInst().getUdid());
            userObj.put("uid", SdkMgr.getInst().getPropStr("UIN"));
            userObj.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            userObj.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            userObj.put("rolelevel", SdkMgr.getInst().getPropStr("USERINFO_GRADE"));
            jsonObject.put("user", userObj);
            JSONObject systemObj = new JSONObject();
            systemObj.put("platform", "android");
            jsonObject.put("system", systemObj);
            // Joins manufacturer, brand and model with "#", for example "maker#brand#model".
            jsonObject.put("model", Build.MANUFACTURER + "#" + Build.BRAND + "#" + Build.MODEL);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendOtherInfo: " + jsonObject);

    }

    private void appendReqUrl(JSONObject jsonObject, String methodId) {
        try {
            // Example: distance 500 and limit 20 give ".../v1/neighbor?distance=500&limit=20", and
            // the lat, log and gameid parameters are then appended with "&".
            String url = getReqUrl() + "/neighbor" + getNearbyQueryParam();
            JSONObject locObj = jsonObject.optJSONObject("location");
            // 按顺序取出优先设备(任意设备)
            String firstTag = getLocTag(locObj);
            // Coordinates are added only when the location object has an "android" entry; without
            // a location only the query parameters and gameid remain.
            if (!TextUtils.isEmpty(firstTag)) {
                JSONObject deviceObj = locObj.optJSONObject(firstTag);
                url = url + (url.contains("?") ? "&" : "?") + "lat=" + deviceObj.optDouble("lat")
                        + "&log=" + deviceObj.optDouble("log");
            }
            url += (url.contains("?") ? "&" : "?") + "gameid=" + getMyInnerGameId(mCachedGameId);
            // For getReqInfo the "/neighbor" segment is replaced by the fixed segment shown; every
            // other method keeps the neighbor URL.
            jsonObject.put("reqUrl", METHOD_GET_REQ.equalsIgnoreCase(methodId) ?
                    url.replace("/neighbor", "/xxxxxx") : url);// 屏蔽 neighbor
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendReqUrl: " + jsonObject);

    }

    /**
     * 获取基本的经纬度数据数据
     */
    private JSONObject acquireBaseLocationObject(Location loc, boolean rootLocationFlag) {
        UniSdkUtils.i(TAG, "acquireBaseLocationObject");
        JSONObject jsonObject = new JSONObject();
        JSONObject locObj = new JSONObject();
        boolean hasLoc = false;
        // google 的精度默认水平方向来算.
        if (loc != null && checkValid(loc)) {
            hasLoc = true;
            try {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("lat", loc.getLatitude());
                deviceObj.put("log", loc.getLongitude());
                // note. 取地址有时是耗时操作.
                deviceObj.put("addr", AddressUtil.getAddress(myCtx, loc.getLatitude(), loc.getLongitude()));
                deviceObj.put("accuracy", loc.getAccuracy());
                deviceObj.put("provider", loc.getProvider());
                // Stored under "android", the only key getLocTag recognises when the URL and
                // distances are built.
                locObj.put("android", deviceObj);
                // Only returnLocation passes true, which copies the coordinates, address and
                // accuracy to the top level of "location" as well.
                if (rootLocationFlag) {
                    locObj.put("lat", loc.getLatitude());
                    locObj.put("log", loc.getLongitude());
                    locObj.put("addr", AddressUtil.getAddress(myCtx, loc.getLatitude(), loc.getLongitude()));
                    locObj.put("accuracy", loc.getAccuracy());
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }
        if (hasLoc) {
            try {
                jsonObject.put("location", locObj);
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }
        UniSdkUtils.i(TAG, "base loc: " + jsonObject);
        return jsonObject;
    }

    private void returnLocation(Location loc, String methodId) {
        // getLocation answers directly through extendFuncCall, without a server request.
        if (METHOD_GET_LOCATION.equalsIgnoreCase(methodId)) {
            UniSdkUtils.i(TAG, "returnLocation: " + loc);
            JSONObject jsonObject = acquireBaseLocationObject(loc, true);
            try {
                jsonObject.put("methodId", METHOD_GET_LOCATION);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            UniSdkUtils.i(TAG, "extendFuncCall: " + jsonObject);
            extendFuncCall(jsonObject.toString());
        }
    }

    private String getNearbyQueryParam() {
        // Pairs of name and value; the loop skips any pair whose value is "0".
        String[] params = {
                "distance", "" + mDistance,
                "period", "" + mPeriod,
                "limit", "" + mLimit,
                "cursor", "" + mCursor,
                "serverid", "" + mServerId,
        };
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // Example: distance 500, period 0, limit 20, cursor 0 and serverid "0" give
            // "?distance=500&limit=20"; when every value is "0" the result is an empty string.
            if (!"0".equals(params[i + 1])) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(params[i]).append("=").append(params[i + 1]);
            }
        }
        String paramsEnc = builder.toString();
        if (builder.length() > 0) {
            paramsEnc = "?" + paramsEnc;
        }
        return paramsEnc;
    }

    private void getNearby(Location loc, String methodId) {
        if (METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
            // When paging, the earlier position is reused so that later pages query around the
            // same point.
            if (mCursor != 0 && mPreNearbyLocation != null) {// 分页请求
                loc = mPreNearbyLocation;
            }
            UniSdkUtils.i(TAG, "getNearby: " + loc);
            JSONObject jsonObject = acquireBaseLocationObject(loc, false);
            appendWifiList(jsonObject, true);
            appendOtherInfo(jsonObject);
            // Stores loc even when it is null, which leaves nothing to reuse on the next page.
            mPreNearbyLocation = loc;// 缓存 loc
            // 异步处理
            Message msg = Message.obtain(mMainHandler, CODE_GET_NEIGHBOUR, jsonObject);
            mMainHandler.sendMessage(msg);
        }
    }

    private void getNearbyReqInfo(Location loc, String methodId) {
        // Handles both request-info ids; the reply carries the prepared payload and reqUrl for the
        // caller, and no server request is made here.
        if (METHOD_GET_NEARBY_REQ.equalsIgnoreCase(methodId) || METHOD_GET_REQ.equalsIgnoreCase(methodId)) {
            if (mCursor != 0 && mPreNearbyLocation != null) {// 分页请求
                loc = mPreNearbyLocation;
            }
            UniSdkUtils.i(TAG, "getReqInfo: " + loc);
            JSONObject jsonObject = acquireBaseLocationObject(loc, false);
            if (jsonObject.has("location")) {// 无位置时不补充其他请求信息
                appendWifiList(jsonObject, true);
                appendOtherInfo(jsonObject);
                appendReqUrl(jsonObject, methodId);
                // The position is cached only when a valid location was built.
                mPreNearbyLocation = loc;// 缓存 loc
            }
            try {
                jsonObject.put("methodId", methodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            UniSdkUtils.i(TAG, "extendFuncCall: " + jsonObject);
            extendFuncCall(jsonObject.toString());
        }
    }

    private void performOtherExtendMethod(Location loc, String methodId) {
        for (String known : sMethodSet) {// a known id in any letter case is its own handler's
            if (known.equalsIgnoreCase(methodId)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(methodId) && !sMethodSet.contains(methodId)) {// 增加可能的扩展 method 方法
            UniSdkUtils.i(TAG, "performOtherExtendMethod: " + loc);
            // An unknown id is sent by the main handler to getReqUrl() + "/" + methodId; for
            // example "rank" posts to ".../v1/rank?gameid=...", while the reqUrl field still
            // points to the neighbor endpoint.
            JSONObject jsonObject = acquireBaseLocationObject(loc, false);
            appendWifiList(jsonObject, true);
            appendOtherInfo(jsonObject);
            appendReqUrl(jsonObject, methodId);
            try {
                jsonObject.put("methodId", methodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            Message msg = Message.obtain(mMainHandler, CODE_PERFORM_OTHER_METHOD, jsonObject);
            mMainHandler.sendMessage(msg);
        }
    }

    private String getReqUrl() {
        String url = SdkMgr.getInst().getPropStr("UNISDK_LBS_URL");
        if (TextUtils.isEmpty(url)) {// 默认使用测试地址
            url = URL_TEST;
        }
        // Removes one trailing slash so that "/v1" is not preceded by a double slash.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url += "/" + SERV_API_VERSION;
        return url;
    }

    // 精度与经纬度均有效时才认为位置可用
    private static boolean checkValid(Location loc) {
        // Example: an accuracy of 0 or 5001 is rejected, 5000 is accepted, and a latitude or
        // longitude of exactly 0 is rejected.
        return loc != null && 0 != loc.getAccuracy()
                && MAX_VALID_ACCURACY >= loc.getAccuracy()
                && 0 != loc.getLatitude()
                && 0 != loc.getLongitude();
    }

    private static boolean isBlackListDevice() {
        String deviceInfo = Build.DEVICE + "#"
                + Build.MANUFACTURER + "#" + Build.BRAND + "#"
                + Build.BOARD + "#" + Build.MODEL;
        // Upper-casing makes the match ignore case; a list entry found in any of the joined fields
        // marks the device.
        deviceInfo = deviceInfo.toUpperCase();
        for (String flag : DEVICE_BLACK_LIST) {

            if (deviceInfo.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order of precedence: the gameid from the request, then the YY_GAMEID property, then
     * JF_GAMEID, which is returned even when empty.
     */
    private static String getMyInnerGameId(String predefined) {
        String gameId = predefined;
        if (!TextUtils.isEmpty(gameId)) {
            return gameId;
        }
        gameId = SdkMgr.getInst().getPropStr("YY_GAMEID");
        if (!TextUtils.isEmpty(gameId)) {
            return gameId;
        }
        return SdkMgr.getInst().getPropStr("JF_GAMEID");
    }

    private static String getLocTag(JSONObject locJson) {
        if (locJson == null) {
            return null;
        }
        // Only the "android" entry is recognised, so locations stored under any other key give no
        // tag.
        if (locJson.has("android")) {
            return "android";
        }
        return null;
    }

    private LocationSettingsRequest getLocationSettingsRequest() {
        // mModeSelected stays within 0..2 because workerExtendFunc clamps it, so the index is in
        // range.
        return mLocationSettingsRequests[mModeSelected];
    }

    private LocationRequest getLocationRequest() {
        return mLocationRequests[mModeSelected];
    }

    /**
     * Holds the plugin weakly, so a pending request does not keep it alive; results are dropped
     * when it has been collected.
     */
    private static class ConnectServTask extends AsyncTask<JSONObject, Integer, JSONObject> {

        private String mUrl, mToken, mMethodId;
        private WeakReference<SdkGoogleLocation10> mRef;

        ConnectServTask(SdkGoogleLocation10 plugin, String url, String methodId) {
            UniSdkUtils.i(TAG, "ConnectServTask init");
            this.mRef = new WeakReference<SdkGoogleLocation10>(plugin);
            // The gameid is fixed from mCachedGameId at construction, and the "?" or "&" choice
            // lets doInBackground append further parameters with "&".
            mUrl = url + (url.contains("?") ? "&" : "?")
                    + "gameid=" + getMyInnerGameId(plugin.mCachedGameId);
            mToken = SdkMgr.getInst().getPropStr("X-LBS-TOKEN");
            mMethodId = methodId;
        }

        /**
         * Values already in the request win over cached parameters, and the cache is cleared
         * afterwards, so extra parameters apply to a single server request.
         */
        private void appendOtherParams(JSONObject request) throws JSONException {
            SdkGoogleLocation10 plugin = mRef.get();
            if (plugin != null) {
                for (Map.Entry<String, Object> entry : plugin.mOtherParams.entrySet()) {
                    if (!request.has(entry.getKey())) {
                        request.put(entry.getKey(), entry.getValue());
                    }
                }
                plugin.mOtherParams.clear();
            }
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            UniSdkUtils.i(TAG, "ConnectServTask doInBackground");
            JSONObject jsonObject = new JSONObject();
            if (params == null || params.length == 0) {
                UniSdkUtils.e(TAG, "no valid json object passed.");
            } else if (TextUtils.isEmpty(mToken) && METHOD_GET_NEARBY.equalsIgnoreCase(mMethodId)) {
                UniSdkUtils.e(TAG, "no valid X_LBS_TOKEN.");
            } else {
                JSONObject request = params[0];
                SdkGoogleLocation10 plugin = mRef.get();
                // Without a location, a live plugin or network, the result stays an empty object,
                // and onPostExecute still sends it with the methodId.
                if (request.has("location") && plugin != null
                        && UniSdkUtils.isNetworkAvailable(plugin.myCtx)) {
                    try {
                        appendOtherParams(request);
                        JSONObject locObj = request.optJSONObject("location");
                        String firstTag = getLocTag(locObj);
                        if (!TextUtils.isEmpty(firstTag)) {
                            JSONObject deviceObj = locObj.optJSONObject(firstTag);
                            mUrl = mUrl + "&lat=" + deviceObj.optDouble("lat")
                                    + "&log=" + deviceObj.optDouble("log");
                        }
                        // The request body is the payload, extended with the cached parameters,
                        // and the token is passed along to HttpReqUtil.
                        String reqResult = HttpReqUtil.doHttpReq(mUrl, mToken, request.toString());
                        jsonObject = new JSONObject(reqResult);
                        // 计算对方到自己(google复合定位产生的)的距离.
                        calculateDistances(request, jsonObject);
                    } catch (Exception e) {
                        UniSdkUtils.w(TAG, "" + e.getMessage());
                    }
                }
            }
            return jsonObject;// will not null
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            UniSdkUtils.i(TAG, "post, config=" + result);
            // Runs on the main thread; the methodId is added so the caller can match the reply to
            // its request.
            if (!TextUtils.isEmpty(mMethodId)) {
                try {
                    result.put("methodId", mMethodId);// 填充 methodId 发送结果
                } catch (JSONException e) {
                    UniSdkUtils.w(TAG, "" + e.getMessage());
                }
                SdkGoogleLocation10 plugin = mRef.get();
                if (plugin != null) {
                    plugin.extendFuncCall(result.toString());// google 复合定位结果
                }
            }
        }

        // 在 server 返回的结果中为每个设备填充与自己(android)之间的距离
        private void calculateDistances(JSONObject json, JSONObject resultInfo) throws Exception {
            if (resultInfo == null || !resultInfo.has("results")) {
                UniSdkUtils.w(TAG, "no calculate dist");
                return;
            }
            JSONObject locObj = json.optJSONObject("location");
            String firstTag = getLocTag(locObj);
            if (TextUtils.isEmpty(firstTag)) {
                UniSdkUtils.w(TAG, "not found src location tag");
                return;
            }
            JSONObject deviceObj = locObj.optJSONObject(firstTag);
            Location srcLoc = new Location(firstTag);
            srcLoc.setLatitude(deviceObj.optDouble("lat"));
            srcLoc.setLongitude(deviceObj.optDouble("log"));
            JSONArray array = resultInfo.optJSONArray("results");
            for (int i = 0; i != array.length(); ++i) {
                JSONObject result = array.optJSONObject(i);
                JSONObject neighborObj = result.optJSONObject("location");
                Location neighborLoc = new Location("server");
                neighborLoc.setLatitude(neighborObj.optDouble("lat"));
                neighborLoc.setLongitude(neighborObj.optDouble("log"));
                result.put("distance", srcLoc.distanceTo(neighborLoc));
            }
        }

    }

    /**
     * Runs on the worker looper and holds the plugin weakly; messages that arrive after it has
     * been collected are dropped.
     */
    private static class WorkerHandler extends Handler {

        private WeakReference<SdkGoogleLocation10> mRef;

        WorkerHandler(Looper looper, SdkGoogleLocation10 plugin) {
            super(looper);
            mRef = new WeakReference<>(plugin);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkGoogleLocation10 plugin = mRef.get();
            if (plugin == null) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }
            switch (msg.what) {
                case CODE_CUT_REQ_UPDATE:
                    // The 4-second update timeout from startLocReqUpdateInner.
                    plugin.doAfterLocationReturn(true);
                    break;
                case CODE_EXTEND_FUNC:
                    plugin.workerExtendFunc((String)msg.obj);
                    break;
                case CODE_DIRECT_GET_NEARBY:
                    // Paging shortcut from workerExtendFunc, which dispatches with the cached
                    // position and makes no new location request.
                    plugin.doItDirectly(plugin.mPreNearbyLocation, (String)msg.obj);
                    break;
            }
        }

    }

    /**
     * Runs on the main looper, where the server tasks are created and started.
     */
    private static class MainHandler extends Handler {

        private WeakReference<SdkGoogleLocation10> mRef;

        MainHandler(Looper looper, SdkGoogleLocation10 plugin) {
            super(looper);
            mRef = new WeakReference<>(plugin);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkGoogleLocation10 plugin = mRef.get();
            if (plugin == null) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }
            switch (msg.what) {
                case CODE_GET_NEIGHBOUR:
                    // The URL is built from the current query fields when this message runs, and
                    // methodId is fixed to getNearby, which requires a token.
                    new ConnectServTask(plugin, plugin.getReqUrl() + "/neighbor"
                            + plugin.getNearbyQueryParam(), METHOD_GET_NEARBY
                    ).execute((JSONObject)msg.obj);// 真正的网络请求提交
                    break;
                case CODE_PERFORM_OTHER_METHOD:
                    JSONObject info = (JSONObject)msg.obj;
                    String methodId = info.optString("methodId");
                    // Extension ids become the path segment of the server URL after "/v1/".
                    new ConnectServTask(plugin, plugin.getReqUrl() + "/" + methodId, methodId
                    ).execute(info);
                    break;
            }
        }

    }

}
