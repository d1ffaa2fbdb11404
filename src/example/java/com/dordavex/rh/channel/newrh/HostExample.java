/*
 * Runs one whole host session on a Robolectric activity: it starts a local account server on the
 * configured port, then calls init, login, role report, pay, resume, pause and exit on the adapter
 * in that order, printing each result. Login and pay are driven through the dialogs left on
 * screen, which are found with ShadowDialog. Replies from background request threads only run when
 * the test idles the paused main looper, so steps that wait on a reply poll with short sleeps and
 * idles.
 */
package com.dordavex.rh.channel.newrh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.listener.RHExitListener;
import com.dordavex7.pay.SjyxPaymentInfo;
import com.ralrotia.bean.SQConfig;
import com.ralrotia.server.AccountServer;
import com.ralrotia.utils.Util;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the RH host's part under Robolectric (the Android host) and calls IAdapterImpl as
 * the host does, against the account server stand-in. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        // setup() takes the activity through create, start and resume before it is handed to the
        // adapter.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        IAdapterImpl adapter = new IAdapterImpl();

        adapter.onCreate(activity);
        // SQConfig.get gives the empty string until the assets file has been loaded, and an empty
        // URI has port -1, so this line depends on that load having already happened.
        AccountServer server = AccountServer.start(URI.create(SQConfig.get("server")).getPort());
        server.addAccount("player", "secret");
        adapter.init(activity, "tag", new JSONObject(), new HashMap<>(), msg -> System.out.println("init: " + msg));
        System.out.println("login map: " + adapter.getLoginMap(new HashMap<>()));
        adapter.setLogoutLisenter(() -> System.out.println("logout"));

        adapter.login(activity, userInfo -> System.out.println("login token: " + userInfo.getToken()));
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        ((EditText) loginDialog.findViewById(Util.getIdByName("edit_account", "id", activity))).setText("player");
        ((EditText) loginDialog.findViewById(Util.getIdByName("edit_password", "id", activity))).setText("secret");
        loginDialog.findViewById(Util.getIdByName("btn_login", "id", activity)).performClick();
        // Up to 500 passes of 10 ms, about 5 s, until a token is stored; each idle runs the
        // replies that were posted to the main looper.
        for (int i = 0; i < 500 && "".equals(Util.getToken(activity)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the paused looper's clock 3 s ahead and runs whatever falls due, so delayed work
        // scheduled after login finishes before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        GameRoleInfo role = new GameRoleInfo();
        role.setZoneId("s1");
        role.setZoneName("server one");
        role.setRoleId("r9");
        role.setRoleName("hero");
        role.setRoleLevel("1");
        role.setBalance("0");
        // Seconds as text: 12345 ms gives 12.
        role.setRoleCrateTime("" + System.currentTimeMillis() / 1000);
        role.setScene_Id("createRole");
        adapter.setGameRoleInfo(activity, role);
        // This loop only reads server.requests(), so it sleeps without idling the looper; index 1
        // below is the second request the server recorded.
        for (int i = 0; i < 500 && server.requests().size() < 2; i++) {
            Thread.sleep(10);
        }
        System.out.println("server got: " + server.requests().get(1));

        SjyxPaymentInfo payInfo = new SjyxPaymentInfo();
        payInfo.setBillNo("order-1");
        payInfo.setProductname("60 gems");
        payInfo.setExtraInfo("ext");
        payInfo.setAmount("6");
        adapter.pay(activity, new JSONObject(), payInfo, role, msg -> System.out.println("pay: " + msg));
        Dialog payDialog = ShadowDialog.getLatestDialog();
        // The content frame's first child is the view passed to setContentView, here cast to the
        // pay page's WebView.
        WebView payPage = (WebView) ((ViewGroup) payDialog.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("pay page: " + shadowOf(payPage).getLastLoadedUrl());
        // Back cancels the dialog, and the cancel callback arrives as a message, so the looper is
        // idled on the next line.
        payDialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        adapter.onResume(activity);
        // Reads Robolectric's record of started service intents and prints the next unread one, or
        // null.
        System.out.println("onResume starts: " + shadowOf(app).getNextStartedService());
        adapter.onPause(activity);
        System.out.println("onPause stops: " + shadowOf(app).getNextStoppedService());

        System.out.println("exit returns " + adapter.exit(activity, new RHExitListener() {
        }));
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel is the negative button; idling the looper lets its click handling finish before
        // isFinishing is read.
        exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after cancel, finishing: " + activity.isFinishing());
        adapter.onDestroy(activity);
        server.stop();
    }
}
