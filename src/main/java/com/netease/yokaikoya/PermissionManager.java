/*
 * Routes Android runtime-permission requests through two flows keyed by permission name. request
 * asks the system directly under code 7777, and when the user denies, it shows a per-permission
 * dialog that retries or opens the app's settings page. startReqPermission first shows a
 * non-cancelable explanation dialog and only asks under code 8888 once the user confirms. The host
 * activity must forward every permission result into onRequestPermissionsResult, which dispatches
 * by request code and then hands the result to SdkMgr when an instance exists. Callbacks live in
 * two static maps, and the last activity or context is kept in static fields, so later dialogs use
 * whichever caller came last.
 */
package com.netease.yokaikoya;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * 如果没有这个权限, 主动请求权限, 系统会自动弹出权限请求框
 */


public class PermissionManager {
    /**
     * Receives true when the permission came back granted and false when it was denied; it is only
     * called for permissions that were not already granted when request ran.
     */
    public interface WhenClick {
        void onClick(boolean isOK);
    }

    /**
     * Request code used by request; results carrying it are matched against sWhenClickMap in
     * onRequestPermissionsResult.
     */
    private static final int REQ_PERMISSION = 7777;
    /**
     * Keyed by permission name, so a second request for the same permission replaces the earlier
     * callback, and a null callback stored here means that result is skipped.
     */
    private static Map<String, WhenClick> sWhenClickMap = new HashMap<String, WhenClick>();
    /**
     * Last activity given to request; the denial dialog is shown on it, not on whatever activity
     * delivered the result.
     */
    private static Activity m_activity = null;

    /*
     *
     * 检查是否拥有权限, 如果没有权限的话主动弹出请求授权框
     *
     * 授权框的回调会走onRequestPermissionsResult, 在onRequestPermissionsResult
     * 从WhenClick接口中返回结果
     *
     * 如果WhenClick是null, onRequestPermissionsResult一样的会走, 但结果不会返回,
     * 这种情况一般用于其他接口依赖此权限, 那么用户请求了添加授权的检查, 就只需要去check一下回调中没有返回的结果
     *
     */
    public static boolean request(Activity activity, WhenClick whenClick, String permission){
        // Saved before the check, so it is updated even when this call returns true at once.
        m_activity = activity;
        // 已经拥有了此权限
        boolean ret;
        if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            // 主动去请求权限
            sWhenClickMap.put(permission, whenClick);
            // The user's answer arrives later through onRequestPermissionsResult, so the false
            // returned here only means "not yet granted" and whenClick carries the real outcome.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQ_PERMISSION);
            ret = false;
        }
        else {
            // Already granted: whenClick is not called at all, so callers must read the true
            // return instead.
            ret = true;
        }
        return ret;
    }

    // 权限请求结果
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results are dispatched by request code; the retries issued from showDialog use code 0
        // and match neither branch, so they only reach SdkMgr.
        if(REQ_PERMISSION == requestCode){
            int i = 0;
            // permissions and grantResults are parallel arrays, so i advances for every
            // permission, including ones with no registered callback, to keep grantResults[i]
            // aligned; with permissions {A, B} and only B registered, B reads grantResults[1].
            for(String permission : permissions){
                WhenClick whenClick = sWhenClickMap.get(permission);
                if(whenClick != null){
                    boolean isOK = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    whenClick.onClick(isOK);
                    // The callback runs before the dialog, so it learns of the denial before the
                    // user is offered a retry or the settings page.
                    if(!isOK){
                        //没有权限, 弹出去权限配置页面的对话框
                        showDialog(m_activity,permission);
                    }
                }
                i++;
            }
        } else if (REQ_PERMISSION_ERROR == requestCode) {
            // Sent by startReqPermission and its retry dialog.
            onRequestPermissionsResult1(requestCode,permissions,grantResults);
        }

        // Runs for every request code after the local handling, so the SDK sees results from both
        // flows as well as from codes this class does not know.
        if(SdkMgr.getInst() != null) {
            SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 跳转到设置页面
    private static void toSettingPage(final Activity context) {
        // Builds an intent for this app's details screen in system settings, identified by a
        // package URI made from the activity's package name, so the user can grant the permission
        // by hand.
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        i.setData(uri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /*
     * 如果没有权限, 弹出提示去设置开启权限的对话框, 根据不同的权限, 有不同的样式
     */
    public static void showDialog(Context context,String permission) {
        // The context must really be an Activity, because the rationale check and every button
        // listener cast it.
        String title ="";
        String msg = "";
        DialogInterface.OnClickListener listener = null;
        int positiveString=0;

        // Evaluated once when the dialog is built, not when the button is pressed; true means the
        // system prompt can still appear so the button re-requests, false means it will not
        // (denied with don't-ask-again, or never asked) so the button opens settings.
        final boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,permission);

        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            title=context.getString(R.string.neox_permission_deny_title);
            msg=context.getString(R.string.neox_permission_deny_msg_write_external);
            // Unlike the other named permissions, this one labels its button neox_confirm rather
            // than neox_settings.
            positiveString=R.string.neox_confirm;

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(canRequest) {
                        // The re-request uses code 0, so onRequestPermissionsResult forwards its
                        // answer only to SdkMgr and no WhenClick callback fires.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        toSettingPage((Activity) context);
                    }
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).create();
            // Back dismisses the dialog without running the listener, while a tap outside does
            // nothing; the same settings are used for every branch below.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }else  if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            title=context.getString(R.string.neox_permission_deny_title);
            msg=context.getString(R.string.neox_permission_deny_msg_get_account);
            positiveString=R.string.neox_settings;
            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens settings only when the system prompt is no longer available, then
                    // exits the process with status 1 in either case.
                    if(!canRequest) {
                        toSettingPage((Activity) context);
                    }
                    System.exit(1);
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }else  if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            title=context.getString(R.string.neox_permission_deny_title);
            msg=context.getString(R.string.neox_permission_deny_msg_record_audio);
            positiveString=R.string.neox_settings;

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(canRequest) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    } else {
                        toSettingPage((Activity) context);
                    }
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else  if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            title=context.getString(R.string.neox_permission_deny_title);
            msg=context.getString(R.string.neox_permission_deny_msg_get_location);
            positiveString=R.string.neox_settings;
            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(canRequest) { //重新请求权限
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }else {
                        toSettingPage((Activity) context); //跳转到设置页面
                    }
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }else  if (permission.equals(Manifest.permission.CAMERA)) {
            title=context.getString(R.string.neox_permission_deny_title);
            msg=context.getString(R.string.neox_permission_deny_msg_get_camera);
            positiveString=R.string.neox_settings;

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(canRequest) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        toSettingPage((Activity) context);
                    }
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }else  if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            title=context.getString(R.string.neox_permission_deny_title);
            msg=context.getString(R.string.neox_permission_deny_msg_read_external);
            positiveString=R.string.neox_settings;

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(canRequest) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    } else {
                        toSettingPage((Activity) context);
                    }
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
        else{ //默认情况
            // Any other permission gets a title-only dialog: msg stays empty and listener stays
            // null, so the button just closes it with no retry or settings jump.
            title=context.getString(R.string.neox_permission_deny_title);
            positiveString=R.string.neox_confirm;
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    // 请求权限结果, 并依赖回调
    public interface ReqPermissionCallBack{
        /**
         * Only called with isOK true, from onRequestPermissionsResult1; a denial leads to dialogs
         * instead of this callback.
         */
        void onResult(final String permission, boolean isOK);
    }

    /**
     * Separate from sWhenClickMap: filled by startReqPermission and answered under request code 8888.
     */
    private static Map<String, ReqPermissionCallBack> sReqPermissionMap = new HashMap<String, ReqPermissionCallBack>();
    /**
     * Request code for startReqPermission and its retry; onRequestPermissionsResult routes it to
     * onRequestPermissionsResult1.
     */
    private static  final int REQ_PERMISSION_ERROR = 8888;
    /**
     * Last context passed to startReqPermission; the denial dialogs and retries in
     * onRequestPermissionsResult1 are built on it and cast it to Activity.
     */
    private static Context m_reqPermissionContext = null;


    public static void startReqPermission(Context context, final String permission, ReqPermissionCallBack callBack){
        m_reqPermissionContext = context;
        // Only WRITE_EXTERNAL_STORAGE gets an explanatory message; any other permission shows the
        // title over an empty message.
        String msg= "";
        String title=context.getString(R.string.neox_permission_deny_title);
        int positiveString = R.string.neox_confirm;

        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            msg=context.getString(R.string.neox_permission_deny_msg_write_external);
        }

        // 请求权限结果回调
        sReqPermissionMap.put(permission, callBack);

        // Captures the context parameter, so the request goes through the context passed in, not
        // m_reqPermissionContext.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQ_PERMISSION_ERROR);
            }
        };
        // Cannot be dismissed by back or an outside tap, so the only way out is the confirm
        // button, which issues the request.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(positiveString, listener).setCancelable(false).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    // 权限请求结果
    public static void onRequestPermissionsResult1(int requestCode, String[] permissions, int[] grantResults) {

        // Reads only index 0, since every request sent under 8888 here carries a single
        // permission. An interrupted request comes back with empty arrays and answers nothing.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String permission = permissions[0];

        // Granted: the callback fires once with true and is then removed, so a later result for
        // the same permission finds nothing unless startReqPermission registered it again.
        boolean req_result = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (req_result) {// 请求权限成功
            ReqPermissionCallBack reqPermissionCallBack = sReqPermissionMap.get(permission);
            if (reqPermissionCallBack != null) {
                reqPermissionCallBack.onResult(permission, true);
                sReqPermissionMap.remove(permission);
            }
        } else {
            // 再次请求权限 如果返回false，那么就是不让弹了，所以直接弹出提示框引导用户开启权限
            boolean isTip = ActivityCompat.shouldShowRequestPermissionRationale((Activity) m_reqPermissionContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The rationale check always names WRITE_EXTERNAL_STORAGE, whatever permission came
            // back; true offers a retry, false offers the settings page. In both dialogs cancel
            // exits with status 0 and the callback stays registered.
            if(isTip){ // 点了取消

                // 已经弹过一次之后并禁止了, 引导重启更改设置
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 由于没有去存储权限, 直接退出
                        System.exit(0);
                    }
                };
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 继续去请求权限
                        // The retry uses code 8888 again, so its result comes back through this
                        // same method.
                        ActivityCompat.requestPermissions((Activity) m_reqPermissionContext, new String[]{permission}, REQ_PERMISSION_ERROR);
                    }
                };

                String title = m_reqPermissionContext.getString(R.string.neox_tips);
                String msg =  m_reqPermissionContext.getString(R.string.neox_permission_tip_msg_write_external);
                // Not cancelable, so the user must choose between exiting and retrying.
                final AlertDialog dialog = new AlertDialog.Builder(m_reqPermissionContext).setTitle(title).setMessage(msg).setNegativeButton(R.string.neox_cancel,listener).setPositiveButton(R.string.neox_resettings,retryListener).setCancelable(false).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }else{ //点了禁止提示
                // 已经弹过一次之后并禁止了, 引导重启更改设置
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 由于没有去存储权限, 直接退出
                        System.exit(0);
                    }
                };
                DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving for settings produces no permission result here, so the
                        // registered ReqPermissionCallBack is not answered by this path.
                        toSettingPage((Activity) m_reqPermissionContext);
                    }
                };
                String title = m_reqPermissionContext.getString(R.string.neox_tips);
                String msg =  m_reqPermissionContext.getString(R.string.neox_permission_tip_msg_write_external);
                final AlertDialog dialog = new AlertDialog.Builder(m_reqPermissionContext).setTitle(title).setMessage(msg).setNegativeButton(R.string.neox_cancel,listener).setPositiveButton(R.string.neox_settings,settingsListener).setCancelable(false).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }
}
