/*
 * Robolectric tests of login, registration, forgotten and changed passwords, and logout. They
 * drive the real activities against the test server that TestSupport exposes as SERVER. Each test
 * types into fields, clicks, and reads back the toast, the next started activity, the app's
 * preferences and the server's stored account state. The click and walk helpers wait for toasts
 * rather than requests, so one call covers both local validation and server replies; walk also
 * checks that invalid input sends nothing to a given path. Tests that register first clear the
 * preferences, so later checks see only what the tested screen wrote.
 */
package com.ixmemex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.ixmemex.usedcar.activities.ForgetActivity;
import com.ixmemex.usedcar.activities.LoginActivity;
import com.ixmemex.usedcar.activities.MainActivity;
import com.ixmemex.usedcar.activities.ModifyActivity;
import com.ixmemex.usedcar.activities.RegisterActivity;
import com.ixmemex.usedcar.domain.Member;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
    /**
     * Captcha path for the screens used without a session. The modify screen, used after login,
     * asks at /common/captcha/get instead.
     */
    private static final String CODE = "/unsecured/common/captcha/get";

    /**
     * The preferences file the app keeps the account and session in. Clearing it with commit
     * writes synchronously, so the next read sees it empty.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UsedCarConfig", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the text of the toast it (or the request it starts) shows. */
    private static String click(Activity a, int id) {
        // Counting toasts before the click makes the wait end only on a new toast, even one shown
        // later from a server reply. For example, with 3 already shown it waits for the 4th, and
        // the latest text is then that new toast.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts not
        // yet checked, and null means none are left.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Each row: the fields' values then the toast expected from clicking the button; nothing reaches path. */
    private static void walk(Activity a, int button, int[] fields, String path, String... rows) {
        // Request count for path before any row. It is compared at the end to show that validation
        // stopped every attempt locally.
        int sent = SERVER.requests(path);
        for (String row : rows) {
            // Each row splits into one value per field, then the expected toast. With fields phone
            // and password, "1390000|secret1|手机号码格式错误" types 1390000 and secret1 and expects the
            // format error.
            String[] v = row.split("\\|", -1);
            for (int i = 0; i < fields.length; i++) type(a, fields[i], v[i]);
            // The row itself is the failure message, so a mismatch names the input that caused it.
            assertEquals(row, v[fields.length], click(a, button));
        }
        // Idling the main looper runs any posted work before the count is compared, so a request
        // started late would still be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, SERVER.requests(path));
    }

    private static String askCode(Activity a, String mobile) {
        type(a, R.id.phone, mobile);
        assertEquals("信息已发送", click(a, R.id.verification_code_button));
        // Returns the code the server issued to this mobile, so the caller can type it back into
        // the screen.
        return SERVER.lastCaptcha(mobile);
    }

    /**
     * Fills both fields on a fresh login screen without clicking, leaving the click to the caller.
     */
    private static LoginActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.phone, mobile);
        type(login, R.id.password, password);
        return login;
    }

    @Test
    public void loginStoresSessionAndOpensMain() {
        String mobile = newMobile();
        Member registered = registerAndLogin(mobile, "secret1");
        // Clearing what registration stored means the values checked below were written by this
        // login.
        prefs().edit().clear().commit();
        LoginActivity login = login(mobile, "secret1");
        assertEquals("登陆成功", click(login, R.id.email_sign_in_button));
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
        int id = SERVER.accountId(mobile);
        SharedPreferences p = prefs();
        assertEquals(String.valueOf(id), p.getString("accountId", null));
        assertEquals(SERVER.nickName(id), p.getString("nickName", null));
        assertEquals(SERVER.avatar(id), p.getString("avatar", null));
        String session = p.getString("sessionId", "");
        assertFalse(session.isEmpty());
        // The session differs from the one registration returned, showing that the login got its
        // own session.
        assertNotEquals(registered.getSessionId(), session);
    }

    @Test
    public void loginValidationSendsNothingAndWrongPairFails() {
        String mobile = newMobile();
        registerAndLogin(mobile, "secret1");
        prefs().edit().clear().commit();
        LoginActivity login = login("", "");
        // The rows cover an empty mobile, a seven-digit mobile, a missing password and a
        // five-character password, and none reaches /unsecured/login.
        walk(login, R.id.email_sign_in_button, new int[] {R.id.phone, R.id.password}, "/unsecured/login",
                "||手机号码不能为空！", "1390000|secret1|手机号码格式错误", mobile + "||密码不能为空",
                mobile + "|12345|密码长度不够");
        // The phone field still holds mobile from the last row, so this click sends a real but
        // wrong pair.
        type(login, R.id.password, "secret2");
        assertEquals("账号或密码错误，登陆失败", click(login, R.id.email_sign_in_button));
        assertNull(started(login));
        // A failed login writes nothing into the cleared preferences.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void loginLinksOpenTheirScreensAndBackFromTheMeTabReturnsToMain() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_forget_pass).performClick();
        assertEquals(ForgetActivity.class.getName(), started(login));
        login.findViewById(R.id.tv_to_reg).performClick();
        assertEquals(RegisterActivity.class.getName(), started(login));
        // Back on the login screen finishes it without starting anything.
        login.findViewById(R.id.back_layout).performClick();
        assertNull(started(login));
        assertTrue(login.isFinishing());

        // Without a stored session, the me tab starts login and finishes main, as asserted below.
        MainActivity main = meTab();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Building the login screen from the intent main sent lets the test check its back-key
        // path, which starts main and finishes the login screen.
        LoginActivity fromTab = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        fromTab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started(fromTab));
        assertTrue(fromTab.isFinishing());
    }

    @Test
    public void registerSendsCodeCountsDownAndCreatesTheAccount() {
        String mobile = newMobile();
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        EditText phone = reg.findViewById(R.id.phone);
        EditText password = reg.findViewById(R.id.password);
        assertTrue(phone.requestFocus());
        // A field's hint is blank while it has focus and comes back when focus moves, so phone
        // shows an empty hint until password takes focus.
        assertEquals("", phone.getHint().toString());
        assertTrue(password.requestFocus());
        assertEquals("手机号", phone.getHint().toString());
        assertEquals("", password.getHint().toString());

        String code = askCode(reg, mobile);
        Button button = reg.findViewById(R.id.verification_code_button);
        assertTrue(button.getText().toString().endsWith("秒后重新获取"));
        assertFalse(button.isClickable());
        // Advancing the main looper clock by 61 seconds runs the whole countdown, after which the
        // button is reset and clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(button.isClickable());

        type(reg, R.id.verificationCode, code);
        type(reg, R.id.password, "secret1");
        type(reg, R.id.passwordsubmit, "secret1");
        assertEquals("注册成功", click(reg, R.id.register_sign_in_button));
        assertEquals(MainActivity.class.getName(), started(reg));
        int id = SERVER.accountId(mobile);
        assertTrue(id > 0);
        assertEquals("secret1", SERVER.password(mobile));
        // Registration also logs in: it stores the new account id and a non-empty session.
        assertEquals(String.valueOf(id), prefs().getString("accountId", null));
        assertFalse(prefs().getString("sessionId", "").isEmpty());
    }

    @Test
    public void registerValidationSendsNothing() {
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        // The code button checks the mobile before sending, and neither row reaches the captcha
        // path.
        walk(reg, R.id.verification_code_button, new int[] {R.id.phone}, CODE, "|请输入手机号", "1390000|手机号必须为11位");
        String m = newMobile();
        // Any non-empty code such as 1 passes the local check, so each row fails on the one field
        // it leaves bad; the last row differs only in the confirmation.
        walk(reg, R.id.register_sign_in_button,
                new int[] {R.id.phone, R.id.verificationCode, R.id.password, R.id.passwordsubmit}, "/unsecured/account/new",
                "|1|secret1|secret1|手机号码不能为空！", "1390000|1|secret1|secret1|手机号码必须11位",
                m + "||secret1|secret1|手机验证码不能为空！", m + "|1||secret1|密码不能为空",
                m + "|1|12345|12345|密码长度不够", m + "|1|secret1|secret2|两次密码不匹配");
        // -1 means the server has no account for m, so no row registered it.
        assertEquals(-1, SERVER.accountId(m));
    }

    @Test
    public void registerFailsOnTakenNumberOrWrongCode() {
        String taken = newMobile();
        int id = registerAndLogin(taken, "secret1").getAccountId();
        prefs().edit().clear().commit();
        String fresh = newMobile();
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        type(reg, R.id.password, "secret2");
        type(reg, R.id.passwordsubmit, "secret2");
        // askCode typed taken into the phone field, so this attempt uses a valid code for a number
        // that is already registered.
        type(reg, R.id.verificationCode, askCode(reg, taken));
        assertEquals("注册失败", click(reg, R.id.register_sign_in_button));
        String code = askCode(reg, fresh);
        // Picks a six-digit code unlike the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        type(reg, R.id.verificationCode, code.equals("000000") ? "111111" : "000000");
        assertEquals("注册失败", click(reg, R.id.register_sign_in_button));
        assertNull(started(reg));
        // The failed attempts left the existing account's id and password as they were and created
        // no account for fresh.
        assertEquals(id, SERVER.accountId(taken));
        assertEquals("secret1", SERVER.password(taken));
        assertEquals(-1, SERVER.accountId(fresh));
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void forgetSetsANewPasswordThatLogsIn() {
        String mobile = newMobile();
        registerAndLogin(mobile, "secret1");
        prefs().edit().clear().commit();
        ForgetActivity forget = Robolectric.setupActivity(ForgetActivity.class);
        // The forget screen hides the old-password field, which on the modify screen holds the
        // current password.
        assertEquals(View.GONE, forget.findViewById(R.id.password).getVisibility());
        type(forget, R.id.verificationCode, askCode(forget, mobile));
        type(forget, R.id.new_password, "newpass1");
        assertEquals("密码修改成功", click(forget, R.id.register_sign_in_button));
        assertTrue(forget.isFinishing());
        assertEquals("newpass1", SERVER.password(mobile));
        // Logging in with the new password shows the server change took effect.
        LoginActivity login = login(mobile, "newpass1");
        assertEquals("登陆成功", click(login, R.id.email_sign_in_button));
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void modifyFromTheMeTabChecksTheOldPassword() {
        String mobile = newMobile();
        registerAndLogin(mobile, "secret1");
        MainActivity main = meTab();
        // The change-password row of the me tab opens ModifyActivity, and building it from that
        // intent runs it as the tab started it.
        main.findViewById(R.id.xgmm_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyActivity.class.getName(), next.getComponent().getClassName());
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, next).setup().get();
        // On this screen, password holds the old password, which must match secret1 for the change
        // to succeed.
        type(modify, R.id.verificationCode, askCode(modify, mobile));
        type(modify, R.id.password, "secret1");
        type(modify, R.id.new_password, "newpass2");
        assertEquals("修改成功", click(modify, R.id.register_sign_in_button));
        assertTrue(modify.isFinishing());
        assertEquals("newpass2", SERVER.password(mobile));
    }

    @Test
    public void passwordScreensValidationSendsNothing() {
        // Forget's fields, in the order its rows below fail on them; modify adds the old password
        // last.
        int[] fields = {R.id.phone, R.id.verificationCode, R.id.new_password};
        String m = newMobile();
        ForgetActivity forget = Robolectric.setupActivity(ForgetActivity.class);
        walk(forget, R.id.verification_code_button, new int[] {R.id.phone}, CODE, "|请输入手机号", "1390000|手机号必须为11位");
        walk(forget, R.id.register_sign_in_button, fields, "/unsecured/account/pwd/update",
                "|1|newpass1|手机号码不能为空！", "1390000|1|newpass1|手机号码必须11位", m + "||newpass1|手机验证码不能为空！",
                m + "|1||新密码不能为空", m + "|1|12345|新密码长度不够");

        // Modify uses the session paths, so an account is registered and logged in before the
        // screen opens.
        registerAndLogin(m, "secret1");
        ModifyActivity modify = Robolectric.setupActivity(ModifyActivity.class);
        walk(modify, R.id.verification_code_button, new int[] {R.id.phone}, "/common/captcha/get",
                "|请输入手机号", "1390000|手机号必须为11位");
        // The old password is checked after the new one, so only the last row reports it missing.
        walk(modify, R.id.register_sign_in_button, new int[] {R.id.phone, R.id.verificationCode, R.id.new_password, R.id.password},
                "/account/pwd/update", "|1|newpass1|secret1|手机号码不能为空！", "1390000|1|newpass1|secret1|手机号码必须11位",
                m + "||newpass1|secret1|手机验证码不能为空！", m + "|1||secret1|新密码不能为空",
                m + "|1|12345|secret1|新密码长度不够", m + "|1|newpass1||请输入原始密码");
    }

    @Test
    public void passwordChangesTheServerRefusesShowItsMessage() {
        String mobile = newMobile();
        registerAndLogin(mobile, "secret1");
        ModifyActivity modify = Robolectric.setupActivity(ModifyActivity.class);
        type(modify, R.id.verificationCode, askCode(modify, mobile));
        // The server refuses the wrong old password, its message is shown as the toast, and the
        // screen stays open.
        type(modify, R.id.password, "wrongpw");
        type(modify, R.id.new_password, "newpass2");
        assertEquals("原密码错误", click(modify, R.id.register_sign_in_button));
        assertFalse(modify.isFinishing());

        prefs().edit().clear().commit();
        ForgetActivity forget = Robolectric.setupActivity(ForgetActivity.class);
        String code = askCode(forget, mobile);
        // Same wrong-code choice as in registration. The refused reset leaves secret1 in place.
        type(forget, R.id.verificationCode, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.new_password, "newpass1");
        assertEquals("验证码错误", click(forget, R.id.register_sign_in_button));
        assertFalse(forget.isFinishing());
        assertEquals("secret1", SERVER.password(mobile));
    }

    @Test
    public void logoutFromTheMeTabClearsPreferencesAndOpensLogin() {
        registerAndLogin();
        MainActivity main = meTab();
        // The logout button empties the preferences, opens login and finishes main.
        main.findViewById(R.id.back_but).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        assertTrue(prefs().getAll().isEmpty());
    }
}
