package com.ixmemex.usedcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.ixmemex.usedcar.activities.MainActivity;
import org.robolectric.Robolectric;
import android.os.Looper;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.Member;
import com.ixmemex.usedcar.jsonparser.MemberParser;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.HttpUtil;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import stubserver.UsedCarServer;

/**
 * Base of the app's tests: starts the stand-in server once (on 127.0.0.1) and points the app's
 * server setting at it before any test class runs.
 */
public abstract class TestSupport {
    public static final UsedCarServer SERVER;
    private static final AtomicInteger MOBILES = new AtomicInteger();
    private static final Duration STEP = Duration.ofMillis(10);

    static {
        try {
            // Port 0 lets the system pick a free port; SERVER.port() reports it.
            SERVER = UsedCarServer.start(0);
        } catch (IOException e) {
            // A static initializer cannot throw a checked IOException, so it is wrapped.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Each Robolectric sandbox has its own server; the setting is the JVM's, so set it per test. */
    @Before
    public void pointAppAtServer() {
        // Tests that point the property elsewhere call this again to restore it.
        System.setProperty("usedcar.server", "http://127.0.0.1:" + SERVER.port());
    }

    /**
     * Runs the main looper, its clock moving with real time (so posted frames such as the options
     * menu run as on a device), until the condition holds; requests run on their own threads.
     */
    public static void await(BooleanSupplier condition) {
        // 15 s of real time; past it the wait fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Each step moves the looper clock 10 ms and sleeps 10 ms of real time, so request
            // threads can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                Thread.sleep(STEP.toMillis());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the reply meeting the condition posted. When the condition already holds, only
        // this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of real time pass with the looper running, for replies that nothing on screen marks. */
    public static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Starts a screen while the stand-in holds its answers back for a moment, as a network would,
     * so that the screen's first frames (e.g. its options menu) come before the answers.
     */
    public static <T> T withLatency(Supplier<T> start) {
        // While the monitor is held, SERVER's answers wait. 100 ms of looper time runs before they
        // can go out.
        synchronized (SERVER) {
            T started = start.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return started;
        }
    }

    /** The text of a TextView under root. */
    public static String text(View root, int id) {
        // Throws if id is missing under root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A finger dragged dy px down (dy < 0: up) across the middle of the view. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Events go out 20 ms apart and the release comes at the last point. For dy = 300: y,
        // y+150, y+300, y+300.
        float[] ys = {y, y + dy / 2f, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity on its "me" tab. */
    public static MainActivity meTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.mTabHost.setCurrentTabByTag("me");
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A mobile number no other test has used. */
    public static String newMobile() {
        // Microseconds plus a counter, kept to 8 digits and zero-padded. For example, 1234567
        // gives "13901234567".
        return String.format("139%08d", (System.nanoTime() / 1000 + MOBILES.incrementAndGet()) % 100000000);
    }

    /** Registers a fresh account at the stand-in and stores its session as the app does. */
    public static Member registerAndLogin(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", "1");
        params.put("memberType", "2");
        // The captcha reply's id and the code SERVER recorded for this mobile are both needed to
        // register.
        String codeId = new MessageParser().getResult(HttpUtil.httpPost(Constants.GET_CAPTCHA_OUTER, params));
        params.clear();
        params.put("mobile", mobile);
        params.put("authCode", SERVER.lastCaptcha(mobile));
        params.put("authCodeId", codeId);
        params.put("password", password);
        params.put("confirmPassword", password);
        params.put("memberType", "2");
        Member member = new MemberParser().getMember(HttpUtil.httpPost(Constants.GET_REGISTER, params));
        Context context = RuntimeEnvironment.getApplication();
        AppSettingUtil settings = AppSettingUtil.getPreferences(context);
        // Stored where the app reads its session, so screens opened next see a logged-in member.
        settings.setSessionId(member.getSessionId());
        settings.setAccountId(String.valueOf(member.getAccountId()));
        settings.setNickName(member.getNickName());
        settings.setAvatar(member.getAvatar());
        return member;
    }

    public static Member registerAndLogin() {
        return registerAndLogin(newMobile(), "secret1");
    }
}
