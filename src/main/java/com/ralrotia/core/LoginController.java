/*
 * Central entry point for login, account switching, payment and the floating window.
 * showChangeAccountPopup reads the saved account, decrypts its password and then does one of three
 * things: it starts a password login behind a popup, starts an oauth login behind the same popup,
 * or opens the LoginDialog. The request callbacks later call back into handleLoginError, or into
 * notifyLoginSuccess through their dismiss runnables. The popup, its views, popupShowTime and
 * changeAccountCancelled are shared with those callbacks and with ChangeAccountClickListener.
 * Context, listeners and UI flags are static, so the context from the most recent constructor call
 * is used by every instance. startPay builds a query string from the order fields and opens it in
 * a PayWebDialog.
 */
package com.ralrotia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotia.bean.SQConfig;
import com.ralrotia.floatView.FloatWindowManager;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.PasswordCipher;
import com.ralrotia.utils.ToastUtils;
import com.ralrotia.utils.Util;
import com.ralrotia.views.LoginDialog;
import com.ralrotia.views.PayWebDialog;

import java.util.HashMap;

public class LoginController implements IError{
    private TextView loginStatusText;
    private TextView accountNameText;
    private Button changeAccountButton;
    private LoginDialog accountDialog;

    private SQConfig sqConfig = null;

    /**
     * Created on the first showChangeAccountPopup call and reused afterwards; the login callbacks
     * check it for null and isShowing before they schedule a dismiss.
     */
    PopupWindow changeAccountPopup;

    public static SQResultListener resultListener;
    public static SQResultListener payResultListener;
    public static SQResultListener accountListener;
    public static SQScreenshotListener screenshotListener;
    public static boolean sdkFlag = false;
    public static boolean accountDialogShown = false; // 登录对话框是否已显示
    public static boolean payDialogShown = false; // 充值对话框是否正在显示
    public static boolean changeAccountBlocked = false; // 切换账号弹窗是否屏蔽
    public static boolean autoLoginEnabled = true;
    public static boolean autoShowEnabled = true;
    /**
     * Overwritten by every constructor call; showChangeAccountPopup casts it to Activity to find
     * the anchor view, so it must be an Activity when that popup is used.
     */
    public static Context appContext;
    public static boolean isPayCodeEnabled; // 是否支持支付码

    public LoginController(Context context, String appKey, SQResultListener listener) {
        appContext = context;
        Util.setAppKey(context, appKey);
        if (sqConfig == null) {
            sqConfig = new SQConfig(context, listener);
        }
    }

    /**
     * 处理错误
     **/
    void handleLoginError(String tips, SQResultListener listener) {
        // The popup is closed first so it does not stay above the login dialog opened next; the
        // toast with tips is shown in between.
        if (changeAccountPopup != null
                && changeAccountPopup.isShowing()) {
            changeAccountPopup.dismiss();
        }
        ToastUtils.show(appContext, tips);
        showLoginDialog(listener);
    }

    private static View getContentView(Activity activity) {
        // The first child of the activity's content frame serves as the anchor for showAtLocation;
        // getChildAt(0) returns null when the frame has no children.
        ViewGroup view = activity.findViewById(android.R.id.content);
        return view.getChildAt(0);
    }

    private void loginWithAccount(String username, String password, final SQResultListener listener) {
        // Empty input only shows a toast and returns without a request, so the listener is not
        // called.
        if ("".equals(username) || "".equals(password)) {
            ToastUtils.show(appContext, "请输入正确的帐号和密码。");
            return;
        }
        // The plain password goes to AutoLoginCallback, which encrypts and stores it on success.
        new RequestManager(appContext).loginRequest(username, password, new AutoLoginCallback(this, password, listener), false);
    }

    private void loginWithOauth(final SQResultListener listener) {
        RequestManager requestManager = new RequestManager(appContext);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("openid", Util.getOauthOpenID(appContext));
        hashMap.put("access_token", Util.getOauthAccessToken(appContext));
        // appid and code are sent empty; the stored openid and tokens identify the user, and the
        // stored login type picks the provider endpoint.
        hashMap.put("appid", "");
        hashMap.put("code", "");
        hashMap.put("refresh_token", Util.getOauthRefreshToken(appContext));
        requestManager.otherLoginRequest(Util.getLoginType(appContext), hashMap, new OauthLoginCallback(this, listener), false);
    }

    /**
     * 关闭悬浮窗
     */
    public void closeFloatWindow(){
        // Both steps share one try block, so an exception while removing the view also skips
        // stopping the service.
        try {
            new FloatWindowManager(appContext).removeFloatView(appContext);
            stopFloatService(appContext);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启悬浮窗（设置了登录后自动显示时）
     */
    public void showFloatIfAutoEnabled(Context context) {
        // Depends on the static flag in SQwan, so notifyLoginSuccess only starts the float service
        // when that flag is set.
        if(SQwan.isAutoShowFloatAfterLogin) {
            startFloatService(context);
        }
    }

    /**
     * 用户使用37sdk支付接口，调用此方法
     */
    public void startPay(Context context, String doid, String dpt,
                         String dcn, String dsid, String dext, String drid, String drname, int drlevel,
                         float dmoney, int dradio, String moid, int ig, SQResultListener listener) {
        // Checks run in order: an empty dsid fails with 204, then an empty stored token fails with
        // 201; with a null listener neither check returns and the payment continues.
        if (listener != null && "".equals(dsid)) {// 区服ID
            listener.onFailture(204, "区服ID不能为空");
            return;
        }

        Util.setChangeId(context, "");
        String urlStr = Util.getNewPayUrl(context);
        String token = Util.getToken(context);
        if ("".equals(token) && listener != null) {
            listener.onFailture(201, "尚未登录，请登录");
            return;
        }
        String code = Util.getCodeOfPay(context);
        // isPayCodeEnabled is true only when the stored pay code is exactly "1"; the raw code is
        // also sent as the code parameter.
        isPayCodeEnabled = "1".equals(code);
        // Common payment parameters are added first; the puts below replace any same-named keys it
        // added.
        Bundle params = RequestManager.addCommonParamsOfPay(context, new Bundle(), Util.getUserid(context), moid);
        params.putString("doid", doid);
        params.putString("token", token);
        params.putString("dpt", dpt);
        params.putString("dcn", dcn);
        // Numbers become strings by concatenation; for example dmoney 6.0f becomes "6.0" and
        // drlevel 30 becomes "30".
        params.putString("dsid", "" + dsid);
        params.putString("dext", dext);
        params.putString("drname", drname);
        params.putString("drid", drid);
        params.putString("drlevel", "" + drlevel);
        params.putString("dmoney", "" + dmoney);
        params.putString("dradio", "" + dradio);
        params.putString("uid", Util.getUserid(context));
        params.putString("uname", Util.getUsername(context));
        params.putString("moid", moid);
        params.putString("ig", "" + ig);
        params.putString("os", "1");
        params.putString("code", code);// 是否支持充值码
        params.putString("sversion", "3.3.0");
        params.putString("version", Util.getVersionName(context));
        // haswx is "1" when the com.tencent.mm package is installed and "0" otherwise.
        params.putString("haswx", (Util.checkAppInstalled(context, "com.tencent.mm") ? 1 : 0) +"");
        params.putString("pway", Util.getPayWay(context));
        // The encoded bundle is appended to the stored pay URL as a query string, and this full
        // URL is what PayWebDialog loads.
        urlStr += "?" + Util.encodeUrl(params);
        LogUtil.log("code:" + code + "\npaymentUrl:" + urlStr);
        // The permission check comes after the URL is built; without INTERNET permission only a
        // toast appears and the listener is not called.
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {// 检查网络访问权限
            ToastUtils.show(context, "请添加网络访问权限");
            return;
        }
        PayWebDialog payDialog = new PayWebDialog(context, Util.getIdByName("ContentOverlay", "style", context.getPackageName(), context),
                urlStr, listener);
        payDialog.setOnDismissListener(new PayDialogDismissListener(this));
        if (!payDialog.isShowing()) {
            payDialog.show();
            payDialogShown = true;
            payDialog.startLoading();
        }
    }

    /**
     * Keeps the listener in the static payResultListener, then forwards to the full overload with
     * ig fixed to 1.
     */
    public void startPay(Context context, String doid, String dpt,
                         String dcn, String dsid, String dext, String drid, String drname, int drlevel,
                         float dmoney, int dradio, String moid, SQResultListener listener) {
        payResultListener = listener;
        this.startPay(context, doid, dpt, dcn, dsid, dext, drid,
                drname, drlevel, dmoney, dradio, moid, 1, listener);
    }

    public void setResultListener(SQResultListener listener) {
        resultListener = listener;
    }

    /**
     * 通知用户登录成功
     */
    public void notifyLoginSuccess(SQResultListener listener, Bundle extras) {
        // Success depends only on the stored token. An empty token reports failure 201 and ignores
        // extras, and a non-empty token reports success only when both listener and extras are
        // present.
        String userId = Util.getUserid(appContext);
        String userName = Util.getUsername(appContext);
        String token = Util.getToken(appContext);
        if (token.equals("")) {
            if (listener != null) {
                listener.onFailture(201, "No User Logined");
            }
        } else {
            if (listener != null && extras != null) {
                extras.putString("userid", userId);
                extras.putString("username", userName);
                extras.putString("token", token);
                listener.onSuccess(extras);
                // The float window is started only after the listener has been told about the
                // success.
                showFloatIfAutoEnabled(appContext);
            }
        }
    }

    public void setScreenshotListener(SQScreenshotListener listener) {
        screenshotListener = listener;
    }

    public void startFloatService(Context context) {
        if(!Util.getIsSpecialSDK(context)) {
            context.startService(new Intent(context, FloatWindowService.class));
        }
    }

    public void setAccountListener(SQResultListener listener) {
        accountListener = listener;
    }

    public void stopFloatService(Context context) {
        context.stopService(new Intent(context, FloatWindowService.class));
    }

    public void changeAccount(SQResultListener listener) {
        // When the skip setting is on, the listener gets an empty bundle and no dialog opens;
        // otherwise the login type is reset to sq before the dialog opens.
        if (Util.isSkipSQChangeAccountLogin(appContext)) {
            listener.onSuccess(new Bundle());
        } else {
            Util.setLoginType(appContext, "sq");
            showLoginDialog(listener);
        }
    }

    public void showLoginDialog(final SQResultListener listener) {
        // Each call builds a new LoginDialog that replaces accountDialog; the dismiss listener is
        // attached after show.
        accountDialog = new LoginDialog(appContext, listener, this);
        if (!accountDialog.isShowing()) {
            accountDialog.show();
            accountDialogShown = true;
        }
        accountDialog.setOnDismissListener(new LoginDialogDismissListener(this));
    }

    /**
     * *** 更换账号 ***
     */
    boolean changeAccountCancelled = false;// 更换账号界面是否被取消（是：不再通知登录成功）

    long popupShowTime;// 弹窗显示的时间，用于最少显示3秒优化操作
    /**
     * Used with popupShowTime by both login callbacks to delay the dismiss until 3000 ms after the
     * popup appeared.
     */
    long minLoginDisplayMillis = 3000;// 弹窗显示最少时间

    public void showChangeAccountPopup(final SQResultListener listener) {
        // A null listener returns without any report; a null app key with a listener reports 204.
        if (listener == null || Util.getAppKey(appContext) == null) {
            if (listener != null) {
                listener.onFailture(204, "必要参数不能为空");
            }
            return;
        }
        if (appContext.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {// 检查网络访问权限
            ToastUtils.show(appContext, "请添加网络访问权限");
            return;
        }
        // 创建
        if (changeAccountPopup == null) {// 第一次在游戏中点击切换账号时需要创建
            // The popup fills its parent in both directions and takes focus; the button and the
            // two text views are looked up once here and reused on later calls.
            LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(Util.getIdByName("sy37_account_change", "layout", appContext), null);

            changeAccountPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);// popupwindow
            changeAccountButton = view.findViewById(Util.getIdByName("btn_changeAccount", "id", appContext));
            accountNameText = view.findViewById(Util.getIdByName("text_account", "id", appContext));
            loginStatusText = view.findViewById(Util.getIdByName("textView2", "id", appContext));

            changeAccountPopup.setContentView(view);
            changeAccountPopup.setOutsideTouchable(false);// 背后唯一可以被触碰的控件为自己
        }
        // The click listener is replaced on every call, so the button uses the listener passed in
        // this time.
        changeAccountButton.setOnClickListener(new ChangeAccountClickListener(this, listener));

        // 自动登录
        String userName = Util.getAccountAlias(appContext);
        if (TextUtils.isEmpty(userName)) {
            userName = Util.getUsername(appContext);
        }
        String password = Util.getPassword(appContext);
        password = PasswordCipher.decrypt(password);

        // The automatic password login runs only when a name and password exist and neither
        // changeAccountBlocked nor the special-SDK flag is set; otherwise a non-sq login type
        // tries oauth, and sq opens the manual dialog.
        if ("".equals(userName) || "".equals(password) || changeAccountBlocked || Util.getIsSpecialSDK(appContext)) {
            // 渠道不为sq或者没有登录过SQ，直接弹窗开始自动登录
            if (!"sq".equals(Util.getLoginType(appContext))) {
                // If the popup is already showing, nothing happens, so a repeated call does not
                // start a second request.
                if (changeAccountPopup != null && !changeAccountPopup.isShowing()) {// 弹窗和登录结果
                    accountNameText.setText(Util.getOauthNickName(appContext));
                    // Login types other than qq, weixin and weibo keep whatever status text the
                    // popup last showed.
                    if ("qq".equals(Util.getLoginType(appContext))) {
                        loginStatusText.setText("QQ帐号登录中...");
                    } else if ("weixin".equals(Util.getLoginType(appContext))) {
                        loginStatusText.setText("微信帐号登录中...");
                    } else if ("weibo".equals(Util.getLoginType(appContext))) {
                        loginStatusText.setText("微博帐号登录中...");
                    }
                    loginWithOauth(listener);
                    // Both values are set on every show, so the callbacks measure the 3-second
                    // minimum from this moment and a cancel from an earlier popup does not carry
                    // over.
                    changeAccountCancelled = false;// 监听关闭（标记未被取消）
                    changeAccountPopup.showAtLocation(getContentView((Activity) appContext), Gravity.CENTER, 0, 0);
                    popupShowTime = System.currentTimeMillis();
                }
            } else {
                // 弹出登录窗口，
                showLoginDialog(listener);
            }
        } else {
            if (changeAccountPopup != null && !changeAccountPopup.isShowing()) {// 弹窗和登录结果
                accountNameText.setText(userName);
                loginStatusText.setText("正在登录中...");
                loginWithAccount(userName, password, listener);
                changeAccountCancelled = false;// 监听关闭（标记未被取消）
                changeAccountPopup.showAtLocation(getContentView((Activity) appContext), Gravity.CENTER, 0, 0);
                popupShowTime = System.currentTimeMillis();
            }
        }


    }
}
