/*
 * Drives IAdapterImpl under Robolectric as its host would: each test starts a local AccountServer
 * on the port of the SQConfig "server" URL, registers one account, then calls the adapter's
 * lifecycle, login, pay, role-report and exit methods. Server replies are handled off the main
 * thread, so waitFor polls while idling the main looper, and awaitLogin then moves the paused
 * clock on 3000 ms. The login listener appends to tokens, while Util.getToken reads the token the
 * SDK stored; comparing the two tells a stored login from one already delivered. floatViews plays
 * the system's part in starting and stopping FloatWindowService and finds the float button among
 * the window manager's views.
 */
package com.dordavex.rh.channel.newrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.listener.RHExitListener;
import com.dordavex7.pay.SjyxPaymentInfo;
import com.ralrotia.bean.SQConfig;
import com.ralrotia.core.IConfig;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.core.SmsCallback;
import com.ralrotia.core.SmsVerifySender;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.server.AccountServer;
import com.ralrotia.utils.SettingsSaver;
import com.ralrotia.utils.Util;
import com.ralrotia.views.LoginDialog;
import com.ralrotia.views.PayWebDialog;
import com.sqwan.msdk.SQwanCore;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The jobs, run through IAdapterImpl as the RH host calls it, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IAdapterImplTest {
    /**
     * The only password the server accepts for "player"; the dialog test types "" to get a local
     * rejection and "wrong" to get the server's.
     */
    private static final String PASSWORD = "secret";

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh adapter and an
     * empty tokens list.
     */
    private final IAdapterImpl adapter = new IAdapterImpl();
    /**
     * Tokens handed to the login listener, in the order they arrive.
     */
    private final List<String> tokens = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private AccountServer server;
    /**
     * Service built by floatViews on the first start request it sees and destroyed on a stop
     * request; null while none runs.
     */
    private ServiceController<FloatWindowService> floatService;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        adapter.onCreate(activity);
        // The SDK sends its requests to the configured server URL, so the local server must listen
        // on that URL's port; a URL without a port gives -1, which InetSocketAddress rejects.
        server = AccountServer.start(URI.create(SQConfig.get("server")).getPort());
        // The server checks uname and upwd against this map; any other name gets state 0.
        server.addAccount("player", PASSWORD);
    }

    @After
    public void tearDown() {
        adapter.onDestroy(activity);
        // Closes the listener without waiting, so the next test can open the same port again.
        server.stop();
    }

    /**
     * Checks the condition before each wait, then sleeps 10 ms and runs queued main-looper work,
     * up to 500 rounds (about 5 s); results posted back from request threads run only during these
     * idles.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private void login() {
        adapter.login(activity, userInfo -> tokens.add(userInfo.getToken()));
    }

    /**
     * Works on the newest dialog, so after a failed login it reaches the LoginDialog shown after
     * the error.
     */
    private void typeIntoLoginDialog(String account, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(Util.getIdByName("edit_account", "id", activity))).setText(account);
        ((EditText) dialog.findViewById(Util.getIdByName("edit_password", "id", activity))).setText(password);
        // Clicking login lets the SDK check the fields first; an empty password ends in a toast
        // with no request sent.
        dialog.findViewById(Util.getIdByName("btn_login", "id", activity)).performClick();
    }

    /** Waits for the server's reply to the login that stores a new token, then for the popup's minimum display time. */
    private String awaitLogin(String previousToken) throws InterruptedException {
        // The stored token changes as soon as the server's reply is handled; a first login passes
        // "" because no token is stored yet.
        waitFor(() -> !previousToken.equals(Util.getToken(activity)));
        // The listener is told only after this idle: in the saved-account test, tokens still has
        // one entry after the token changes and gets its second only after 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return Util.getToken(activity);
    }

    /**
     * With nothing saved, login opens the LoginDialog directly instead of the saved-account popup.
     */
    private String firstLogin() throws InterruptedException {
        login();
        typeIntoLoginDialog("player", PASSWORD);
        return awaitLogin("");
    }

    /** Plays Android's part for the float service: runs what was started and stopped. */
    private List<View> floatViews() {
        // Stop requests are handled before start requests, and each queue is read until empty, so
        // everything requested since the last call collapses to at most one destroy and one
        // create.
        while (shadowOf(app).getNextStoppedService() != null) {
            if (floatService != null) {
                floatService.destroy();
                floatService = null;
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // A later start reuses the running service and only delivers another onStartCommand.
            if (floatService == null) {
                floatService = Robolectric.buildService(FloatWindowService.class, started).create();
            }
            floatService.startCommand(0, 1);
        }
        // The float button is the window-manager TextView whose text is "账号"; an empty list means
        // no float window is shown.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews().stream()
                .filter(v -> v instanceof TextView && "账号".contentEquals(((TextView) v).getText()))
                .collect(Collectors.toList());
    }

    /**
     * Zone s1 and role r9 "hero" are fixed; only scene and level vary, which is what the
     * role-report test compares.
     */
    private static GameRoleInfo role(String scene, String level) {
        GameRoleInfo role = new GameRoleInfo();
        role.setZoneId("s1");
        role.setZoneName("server one");
        role.setRoleId("r9");
        role.setRoleName("hero");
        role.setRoleLevel(level);
        role.setBalance("0");
        role.setRoleCrateTime("1700000000");
        role.setScene_Id(scene);
        return role;
    }

    @Test
    public void startInitsTheSdkFromTheSettingsFile() {
        List<String> results = new ArrayList<>();
        // An empty rhJson and rhData are enough; the listener receives exactly one "success".
        adapter.init(activity, "tag", new JSONObject(), new HashMap<>(), results::add);
        assertEquals(List.of("success"), results);
        HashMap<String, Object> loginMap = adapter.getLoginMap(new HashMap<>());
        // gid 1001 and pid 1 come from the settings file; the pay URL and the SMS text later carry
        // the same 1001.
        assertEquals("1001", loginMap.get("gid"));
        assertEquals("1", loginMap.get("pid"));
    }

    @Test
    public void firstLoginGoesThroughTheLoginDialog() throws Exception {
        login();
        // An empty password is refused on the device: a toast and no request to the server.
        typeIntoLoginDialog("player", "");
        assertEquals("请输入正确的帐号和密码。", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        Dialog first = ShadowDialog.getLatestDialog();
        // A wrong password does reach the server, whose "帐号或密码错误" reply shows as a toast, and the
        // SDK then shows a new LoginDialog.
        typeIntoLoginDialog("player", "wrong");
        waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(tokens.isEmpty());

        typeIntoLoginDialog("player", PASSWORD);
        // The third try, with the right password, delivers exactly one token, the one stored.
        String token = awaitLogin("");
        assertFalse(token.isEmpty());
        assertEquals(List.of(token), tokens);
    }

    @Test
    public void savedAccountLogsInThroughThePopupAfterItsMinimumTime() throws Exception {
        String first = firstLogin();
        login();
        // A second login with a saved account shows this popup instead of the dialog and logs in
        // by itself.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The new token is stored at once, yet the listener still holds only the first token until
        // the popup has shown for 3000 ms of looper time.
        waitFor(() -> !first.equals(Util.getToken(activity)));
        assertEquals(1, tokens.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(popup.isShowing());
        assertEquals(List.of(first, Util.getToken(activity)), tokens);
    }

    @Test
    public void changeAccountButtonOnThePopupOpensTheLoginDialog() throws Exception {
        firstLogin();
        login();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Change account closes the popup and opens the LoginDialog.
        popup.getContentView().findViewById(Util.getIdByName("btn_changeAccount", "id", activity)).performClick();
        assertFalse(popup.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Two requests in all: the first login and the one the popup had already sent; its reply
        // still reaches no listener, so tokens stays at one after 3000 ms.
        waitFor(() -> server.requests().size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, tokens.size());
    }

    @Test
    public void savedQqLoginLogsInAgainThroughOauth() throws Exception {
        // A saved type "qq" with saved oauth info makes login go straight to oauth/login with no
        // dialog; the request carries the saved openid.
        Util.setLoginType(activity, "qq");
        SettingsSaver.saveOauthInfo("{\"openid\":\"o1\",\"access_token\":\"a1\"}", activity);
        login();
        String token = awaitLogin("");
        assertEquals(List.of(token), tokens);
        Map<String, String> request = server.requests().get(0);
        assertEquals("oauth/login", request.get("path"));
        assertEquals("qq", request.get("type"));
        assertEquals("o1", request.get("openid"));
    }

    @Test
    public void floatWindowSwitchesAccountAndGoesBackToGame() throws Exception {
        // One-element array so the lambda can record the call.
        boolean[] loggedOut = {false};
        adapter.setLogoutLisenter(() -> loggedOut[0] = true);
        String first = firstLogin();
        floatViews().get(0).performClick();
        // Item 0 of the float button's menu switches account: a LoginDialog opens and its login
        // replaces the stored token.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        typeIntoLoginDialog("player", PASSWORD);
        String second = awaitLogin(first);
        assertEquals(List.of(first, second), tokens);

        floatViews().get(0).performClick();
        // Item 1 logs out: the logout listener fires, the stored token becomes "" and the float
        // window is removed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(loggedOut[0]);
        assertEquals("", Util.getToken(activity));
        assertTrue(floatViews().isEmpty());

        // After logout the saved-account popup is not shown; login goes back to the LoginDialog.
        login();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void floatWindowFollowsTheLifecycle() throws Exception {
        // Each floatViews call first applies the service requests made since the previous call;
        // the window shows after login, goes on onPause and returns on onResume.
        assertTrue(floatViews().isEmpty());
        firstLogin();
        assertEquals(1, floatViews().size());
        adapter.onPause(activity);
        assertTrue(floatViews().isEmpty());
        adapter.onResume(activity);
        assertEquals(1, floatViews().size());
    }

    @Test
    public void payOpensThePayPageAndClosingItReportsClose() throws Exception {
        String token = firstLogin();
        SjyxPaymentInfo payInfo = new SjyxPaymentInfo();
        payInfo.setBillNo("order-7");
        payInfo.setProductname("gems");
        payInfo.setExtraInfo("ext");
        payInfo.setAmount("6");
        List<String> results = new ArrayList<>();
        // The pay listener collects every message; this test expects exactly one, "close".
        adapter.pay(activity, new JSONObject(), payInfo, role("levelUp", "12"), results::add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayWebDialog && dialog.isShowing());
        // The WebView is the first child of the dialog's content frame.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page is Util.getNewPayUrl plus a query: bill "order-7" fills both doid and moid,
        // amount "6" arrives as "6.0", zone s1 and role r9 come from the role info, the token from
        // the last login and gid 1001 from the settings.
        assertTrue(url.startsWith(Util.getNewPayUrl(activity) + "?"));
        Uri uri = Uri.parse(url);
        assertEquals("order-7", uri.getQueryParameter("doid"));
        assertEquals("order-7", uri.getQueryParameter("moid"));
        assertEquals("6.0", uri.getQueryParameter("dmoney"));
        assertEquals("s1", uri.getQueryParameter("dsid"));
        assertEquals("r9", uri.getQueryParameter("drid"));
        assertEquals(token, uri.getQueryParameter("token"));
        assertEquals("1001", uri.getQueryParameter("gid"));

        // Backing out closes the page and reports "close" rather than a success.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("close"), results);
    }

    @Test
    public void payRefusesAnEmptyZoneAndANobody() throws Exception {
        List<Integer> codes = new ArrayList<>();
        SQResultListener listener = new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onFailture(int code, String msg) {
                codes.add(code);
            }
        };
        // Before any login, pay fails with code 201.
        SQwanCore.getInstance().pay(activity, "o", "p", "p", "s1", "z", "", "r", "n", 1, 6f, 10, listener);
        firstLogin();
        // After login, the same call with "" where "s1" was fails with code 204; neither call
        // opens a pay page.
        SQwanCore.getInstance().pay(activity, "o", "p", "p", "", "z", "", "r", "n", 1, 6f, 10, listener);
        assertEquals(List.of(201, 204), codes);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayWebDialog);
    }

    @Test
    public void roleReportsReachTheServerForTheirScenesOnly() throws Exception {
        GameRoleInfo other = role("other", "1");
        // Only createRole and levelUp scenes send an event; "other" sends none.
        adapter.setGameRoleInfo(activity, other);
        adapter.setGameRoleInfo(activity, role("createRole", "1"));
        adapter.setGameRoleInfo(activity, role("levelUp", "2"));
        // After two requests arrive, a 200 ms sleep gives any extra request time to land, and the
        // events are sorted because their arrival order is not fixed.
        waitFor(() -> server.requests().size() >= 2);
        Thread.sleep(200);
        List<String> events = server.requests().stream()
                .map(r -> r.get("event") + ":" + r.get("roleId") + ":" + r.get("roleName") + ":" + r.get("roleLevel"))
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("createRole:r9:hero:1", "levelUp:r9:hero:2"), events);

        // A scene that sends nothing is still kept as the current role info, the same object
        // passed in.
        adapter.setGameRoleInfo(activity, other);
        assertSame(other, adapter.getGameRoleInfo());
    }

    @Test
    public void exitCancelKeepsTheGameRunning() {
        // exit returns true and shows a confirm AlertDialog; its negative button only closes the
        // dialog and leaves the activity running.
        assertTrue(adapter.exit(activity, new RHExitListener() {
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smsVerifySendsTheVsignAndReportsEachResultOnceToItsOwnCallback() throws Exception {
        // the phone's SMS service, which Robolectric lacks: a binder, subscription 1, GSM format
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? (Object) false : new Binder()));
        SmsVerifySender sender = new SmsVerifySender(activity);
        List<String> noSim = new ArrayList<>();
        // Without a SIM, sendVerifySms reports failure code -1 at once and sends no SMS.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        sender.sendVerifySms(smsResults(noSim));
        assertEquals(List.of("failure -1"), noSim);
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        List<String> results = new ArrayList<>();
        sender.sendVerifySms(smsResults(results));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The text goes to IConfig.smst and carries the game id 1001 and "#1#".
        assertEquals(IConfig.smst, sms.getDestinationAddress());
        assertTrue(sms.getText().contains("1001") && sms.getText().contains("#1#"));

        // Firing both PendingIntents by hand stands for the radio's sent and delivery reports.
        sms.getSentIntent().send(activity, Activity.RESULT_OK, null);
        sms.getDeliveryIntent().send(activity, Activity.RESULT_OK, null);
        // Idling 61 s after both reports adds nothing, so a received result ends that send's wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The vsign is made by the sender, so it is read back from the onSent text and then
        // checked against the end of the SMS.
        String vsign = results.get(0).substring("sent ".length());
        assertEquals(List.of("sent " + vsign, "delivered " + vsign), results);
        assertTrue(sms.getText().endsWith(vsign));
        assertNotEquals("", vsign);

        // with no callback, the timeout only logs
        sender.sendVerifySms(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // a later failure and a stray delivery report reach no earlier callback
        List<String> failed = new ArrayList<>();
        sender.sendVerifySms(smsResults(failed));
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
                .send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
        sms.getDeliveryIntent().send(activity, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // failed gets only the generic failure, even after 61 s, so a failure also ends that
        // send's wait.
        assertEquals(List.of("failure " + SmsManager.RESULT_ERROR_GENERIC_FAILURE), failed);
        assertEquals(2, results.size());

        // after a failed send, a send with no result still times out
        List<String> unanswered = new ArrayList<>();
        sender.sendVerifySms(smsResults(unanswered));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A send that gets no report at all ends with onFailure code 1 once 61 s of looper time
        // pass.
        assertEquals(List.of("failure 1"), unanswered);
    }

    /**
     * Records each callback as "kind value" text in call order, so a test compares the whole
     * sequence with one List.
     */
    private static SmsCallback smsResults(List<String> results) {
        return new SmsCallback() {
            @Override
            public void onSent(String sentContent) {
                results.add("sent " + sentContent);
            }

            @Override
            public void onDelivered(String sentContent) {
                results.add("delivered " + sentContent);
            }

            @Override
            public void onFailure(int code) {
                results.add("failure " + code);
            }
        };
    }
}
