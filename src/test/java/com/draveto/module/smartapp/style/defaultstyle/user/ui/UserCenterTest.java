/*
 * Robolectric tests of UserCenterActivity's flows: WeChat login, phone registration with an SMS
 * code, logout, account deletion and password reset, run against a local SignInServer on the port
 * of server_base_url. Before each test the server starts fresh, the click throttle is cleared and
 * a local broadcast receiver records LOGOUT and DELETE_USER actions into broadcasts. Screens are
 * destinations inside nav_host_fragment, which at() reads. said() and the toast checks read the
 * latest dialog or toast from the Robolectric shadows. Note that R here is android.R, while the
 * unqualified ids and strings come from the app's static imports.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import static com.lanbenia.nfc.R.id.*;
import static com.lanbenia.nfc.R.string.*;
import static com.lanbenia.nfc.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.R;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import com.lanbenia.nfc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URI;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;

import app.common.module.ui.style.defaults.user.store.UserInfoStore;
import app.common.module.ui.style.defaults.user.wechat.WeChatSession;
import app.nfc.MiscUtils;
import app.stub.server.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Prefix of the two broadcast actions the receiver listens for.
     */
    static final String PHONE = "13800000001", ACTION = "com.draveto.module.smartapp.ACTION_";
    final Context app = RuntimeEnvironment.getApplication();
    final List<String> broadcasts = new ArrayList<>();
    /**
     * The port comes from the app's base-URL string, so both SignInServer and the silent
     * ServerSocket bind where the app will connect.
     */
    final int port = URI.create(app.getString(server_base_url)).getPort();
    SignInServer server;

    @Before
    public void start() throws Exception {
        server = SignInServer.start(port, null);
        // Clears the fast-click window, so the first click of a test isn't dropped.
        MiscUtils.lastClickTime = 0;
        IntentFilter f = new IntentFilter(ACTION + "LOGOUT");
        f.addAction(ACTION + "DELETE_USER");
        // Registered on the application context for each test, so broadcasts collects only this
        // test's LOGOUT and DELETE_USER actions.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i.getAction());
            }
        }, f);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Mode 1 is the default, so it opens with no extras. */
    Activity open(int mode) {
        Intent i = new Intent(app, UserCenterActivity.class);
        // Every mode other than 1 is passed along with an ad position.
        if (mode != 1) i.putExtra("extra_mode", mode).putExtra("extra_position", "test");
        return Robolectric.buildActivity(UserCenterActivity.class, i).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        // Idles before the click so pending navigation has settled, and after it so the click's
        // posted effects have run.
        idle();
        a.findViewById(id).performClick();
        idle();
    }

    static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    static void type(Activity a, int id, String s) {
        view(a, id).setText(s);
    }

    static String text(Activity a, int id) {
        return view(a, id).getText().toString();
    }

    static void agree(Activity a) {
        ((CheckBox) a.findViewById(cb_agreement)).setChecked(true);
    }

    static int at(Activity a) {
        return Navigation.findNavController(a, nav_host_fragment).getCurrentDestination().getId();
    }

    /** The shown dialog's message (R is android.R); closes it. */
    static String said() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing, so says() then fails against the expected
        // message.
        if (d == null || !d.isShowing()) return null;
        // Dismissed first, so a later said() finds it no longer showing and can't read the same
        // message twice.
        d.dismiss();
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    void says(int id) {
        assertEquals(app.getString(id), said());
    }

    static void confirm() {
        // Idles so the confirmation dialog is shown before its positive button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The WeChat app's part: answers WXEntryActivity with the auth code, as WeChat delivers it. */
    void weChatAnswers(String code) throws Exception {
        // Serializes an auth response carrying the code into the extras, the way the SDK reads it
        // back.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int v = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The checksum is the MD5 of the eight characters from index 1 to 8 of content, SDK
        // version, package and a fixed suffix; %032x prints it as 32 zero-padded hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((content + v + pkg + "mMcShCsTr").substring(1, 9).getBytes());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", v).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", String.format("%032x", new BigInteger(1, md5)).getBytes())).setup();
        // Runs the entry activity's posted work, so the login request has started before the test
        // waits on its result.
        idle();
    }

    @Test
    public void weChatLoginThenDeleteAccount() throws Exception {
        Activity a = open(1);
        // Mode 1 opens on the WeChat login screen while signed out.
        assertEquals(user_center_wechat_login, at(a));
        click(a, tv_user_agreement);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        click(a, btn_wechat_login);
        // Without the agreement checked, login only shows a message and sends nothing to the
        // server.
        says(agreement_not_checked);
        assertTrue(server.requests.isEmpty());

        agree(a);
        MiscUtils.lastClickTime = 0; // past the fast-click window
        click(a, btn_wechat_login);
        // The server has seen the app id the session uses; sending to WeChat then fails here, and
        // the app reports it in a dialog.
        waitFor(() -> server.weChatAppId.equals(WeChatSession.appId));
        assertEquals("sendReq failed", said());

        // issueWeChatCode gives the server a code for this nickname, which the entry activity then
        // delivers.
        weChatAnswers(server.issueWeChatCode("小明"));
        waitFor(() -> at(a) == user_center_personal_info);
        // A WeChat account hides the phone row.
        assertFalse(a.findViewById(layout_phone).isShown());
        assertEquals("小明", text(a, tv_wechat_name));
        assertNotNull(((ImageView) a.findViewById(iv_avatar)).getDrawable());

        click(a, btn_delete_account);
        confirm();
        waitFor(a::isFinishing);
        assertTrue(server.accounts.isEmpty());
        assertFalse(UserInfoStore.isLoggedIn(app));
        // Deleting sends only DELETE_USER, never LOGOUT.
        assertEquals(List.of(ACTION + "DELETE_USER"), broadcasts);
    }

    @Test
    public void weChatCodeModesAndRepeatedCode() throws Exception {
        Activity caller = open(2);
        String code = server.issueWeChatCode("小红");
        weChatAnswers(code);
        waitFor(caller::isFinishing);
        // Mode 2 finishes with a result that marks the user as logged in.
        assertTrue(shadowOf(caller).getResultIntent().getBooleanExtra("extra_is_login", false));

        // Clears the stored login, so the next user centre starts signed out.
        UserInfoStore.clear(app);
        Activity closer = open(3);
        weChatAnswers(code);
        assertFalse(closer.isFinishing());
        // The reused code sends no second login request, and the screen stays open.
        assertEquals(1, Collections.frequency(server.requests, "/user/wechat_login"));
        weChatAnswers(server.issueWeChatCode("小红"));
        waitFor(closer::isFinishing);
        // Mode 3 finishes without setting a result.
        assertNull(shadowOf(closer).getResultIntent());
    }

    static long firstRegisteredEvents() {
        // Counts logcat lines under the tag Event that mention first_registered.
        return ShadowLog.getLogsForTag("Event").stream().filter(l -> l.msg.contains("first_registered")).count();
    }

    @Test
    public void phoneRegisterThenLogout() throws Exception {
        Activity a = open(1);
        click(a, tv_account_login);
        click(a, btn_register);
        // The phone is checked before navigation, so an empty number stays on the login step.
        says(empty_phone);
        type(a, et_phone, PHONE);
        click(a, btn_register);
        assertEquals(user_center_register, at(a));

        TextView send = view(a, btn_send_code);
        click(a, btn_send_code);
        // The countdown starts once the code request has been handled.
        waitFor(() -> !send.isEnabled());
        assertTrue(text(a, btn_send_code).matches("\\d+秒后重新获取"));
        // Advancing the main looper 90 seconds runs the whole countdown, after which the button is
        // enabled again and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(send.isEnabled());
        assertEquals(app.getString(send_code), text(a, btn_send_code));

        // The checks run in order: agreement, password, then verify code; each click stops at the
        // first one that fails.
        click(a, btn_register);
        says(agreement_not_checked);
        agree(a);
        click(a, btn_register);
        says(empty_password);
        type(a, et_password, "secret");
        click(a, btn_register);
        says(empty_verify_code);
        // None of these failures reaches the server.
        assertFalse(server.requests.contains("/user/register"));

        type(a, et_verify_code, "wrong");
        click(a, btn_register);
        // utilcodex's toast keeps its text in its own view
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText());
        assertEquals(user_center_register, at(a));
        // Uses the code the server issued for this number.
        type(a, et_verify_code, server.smsCodes.get(PHONE));
        click(a, btn_register);
        waitFor(() -> at(a) == user_center_personal_info);
        // One registration logs the event exactly once.
        assertEquals(1, firstRegisteredEvents());

        // A second user centre opens straight on personal info, as the login is stored.
        Activity info = open(1);
        assertEquals(user_center_personal_info, at(info));
        // A phone account hides the WeChat row.
        assertFalse(info.findViewById(layout_wechat).isShown());
        assertEquals(PHONE, text(info, tv_phone));
        click(info, btn_logout);
        confirm();
        waitFor(info::isFinishing);
        // Logout removes the session token on the server as well as the local login.
        assertTrue(server.tokens.isEmpty());
        assertFalse(UserInfoStore.isLoggedIn(app));
        assertEquals(List.of(ACTION + "LOGOUT"), broadcasts);
    }

    /** Signs the phone in through the WeChat step: the user centre at personal info. */
    Activity weChatSignedIn() throws Exception {
        Activity a = open(1);
        weChatAnswers(server.issueWeChatCode("小明"));
        waitFor(() -> at(a) == user_center_personal_info);
        return a;
    }

    @Test
    public void logoutEndsSessionTheServerNoLongerKnows() throws Exception {
        Activity a = weChatSignedIn();
        // another sign-in to the same account deletes it
        String other = server.handle("/user/wechat_login", Map.of("code", server.issueWeChatCode("小明")));
        // The token is pulled out of the JSON reply by the regex: {"token":"abc"} gives abc.
        server.handle("/user/delete", Map.of("token", other.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1")));
        assertTrue(server.accounts.isEmpty());

        // The server no longer knows this session, yet the logout still finishes locally.
        click(a, btn_logout);
        confirm();
        waitFor(a::isFinishing);
        assertFalse(UserInfoStore.isLoggedIn(app));
        assertEquals(List.of(ACTION + "LOGOUT"), broadcasts);
        assertEquals(user_center_wechat_login, at(open(1)));
    }

    /** Starts a logout and returns its loading dialog. */
    static Dialog logout(Activity a) {
        // Cleared so that calling this helper twice in one test doesn't hit the fast-click window.
        MiscUtils.lastClickTime = 0;
        click(a, btn_logout);
        confirm();
        idle();
        // After the confirm, the latest dialog is the loading dialog shown during the request.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void logoutLoadingClosesOnFailureAndOnBackKey() throws Exception {
        Activity a = weChatSignedIn();
        // With the server stopped, the request fails: a toast appears, the loading dialog closes
        // and the user stays logged in.
        server.stop();
        Dialog loading = logout(a);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络错误，请稍后重试", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText());
        assertFalse(loading.isShowing());
        assertTrue(UserInfoStore.isLoggedIn(app));

        // a server that never answers: the back key closes the waiting dialog
        try (ServerSocket silent = new ServerSocket(port)) {
            // The socket accepts connections but never answers, so the request hangs and the
            // dialog stays open until back is pressed.
            Dialog waiting = logout(a);
            assertTrue(waiting.isShowing());
            waiting.onBackPressed();
            idle();
            assertFalse(waiting.isShowing());
        }
        // Neither failure nor cancelling logs the user out.
        assertTrue(UserInfoStore.isLoggedIn(app));
    }

    /** The register step for a number whose check already passed (no code field). */
    Activity checkedRegister(int mode) {
        Activity a = open(mode);
        Bundle args = new Bundle();
        args.putString("phone_number", PHONE);
        // is_check_pass true makes the register screen open with the code row hidden.
        args.putBoolean("is_check_pass", true);
        // Navigates directly with the arguments, skipping the phone step.
        Navigation.findNavController(a, nav_host_fragment).navigate(user_center_register, args);
        idle();
        agree(a);
        type(a, et_password, "secret");
        return a;
    }

    @Test
    public void registerNeedsCodeAndModes() throws Exception {
        Activity a = checkedRegister(2);
        View codeRow = a.findViewById(layout_verify_code);
        assertEquals(View.GONE, codeRow.getVisibility());
        click(a, btn_register);
        // The first register click reveals the code row instead of registering.
        waitFor(() -> codeRow.getVisibility() == View.VISIBLE);
        click(a, btn_register);
        says(empty_verify_code);
        click(a, btn_send_code);
        waitFor(() -> server.smsCodes.containsKey(PHONE));
        type(a, et_verify_code, server.smsCodes.get(PHONE));
        click(a, btn_register);
        waitFor(a::isFinishing);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("extra_is_login", false));

        // mode 3 closes; the first registration stays reported once
        UserInfoStore.clear(app);
        // Clearing the login lets a second registration run for the same number.
        Activity b = checkedRegister(3);
        click(b, btn_register);
        waitFor(b::isFinishing);
        assertNull(shadowOf(b).getResultIntent());
        assertEquals(1, firstRegisteredEvents());
    }

    @Test
    public void resetPassword() throws Exception {
        // The account is created through the server directly, with the old password.
        server.handle("/user/send_code", Map.of("phone", PHONE));
        server.handle("/user/register", Map.of("phone", PHONE, "password", "old", "code", server.smsCodes.get(PHONE)));
        Activity a = open(1);
        click(a, tv_account_login);
        type(a, et_phone, PHONE);
        click(a, btn_reset_password);
        assertEquals(user_center_reset_password, at(a));
        click(a, btn_reset_password);
        says(empty_password);
        type(a, et_password, "new");
        click(a, btn_reset_password);
        says(empty_verify_code);

        click(a, btn_send_code);
        waitFor(() -> !view(a, btn_send_code).isEnabled());
        type(a, et_verify_code, server.smsCodes.get(PHONE));
        click(a, btn_reset_password);
        waitFor(() -> at(a) == user_center_account_login);
        // Registering the same number with the new password and no code answers loggedIn true,
        // showing the reset reached the server.
        assertTrue(server.handle("/user/register", Map.of("phone", PHONE, "password", "new")).contains("\"loggedIn\":true"));
    }
}
