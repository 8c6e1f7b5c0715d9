/*
 * Drives the me tab of MainActivity and the screens it opens: avatar, nickname, feedback, version
 * updates, the QR code and the entry rows. It also covers two app-wide broadcast receivers,
 * checking results against SERVER and the stored preferences. The helpers wrap the clicks: open
 * returns the intent an entry started, nicknameDialog fills in and confirms the nickname dialog,
 * and feedback launches FeedBackActivity from that intent and submits. NATIVE graphics give real
 * bitmap pixels, which the avatar test reads.
 */
package com.ixmemex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.ixmemex.usedcar.activities.CollectionActivity;
import com.ixmemex.usedcar.activities.CouponsMeActivity;
import com.ixmemex.usedcar.activities.FeedBackActivity;
import com.ixmemex.usedcar.activities.LoginActivity;
import com.ixmemex.usedcar.activities.MainActivity;
import com.ixmemex.usedcar.activities.ModifyActivity;
import com.ixmemex.usedcar.activities.OrdersActivity;
import com.ixmemex.usedcar.activities.QRCodeActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.Member;
import com.ixmemex.usedcar.fragments.MeFragment;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.widget.UpdateManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends TestSupport {

    /**
     * Runs the main-looper tasks queued so far, such as dialog dismissals and posted callbacks,
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view with this id and returns, consuming it, the intent of the activity it
     * started.
     */
    private static Intent open(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The dialog's custom view is the EditText. The positive button submits the name, and idle
     * lets the dismissal and any follow-up run.
     */
    private static void nicknameDialog(MainActivity main, String name) {
        main.findViewById(R.id.nicheng_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static FeedBackActivity feedback(MainActivity main, String content) {
        // The activity is built from the intent the entry actually started, so it receives
        // whatever extras the tab put in it.
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class, open(main, R.id.feedback_layout)).setup().get();
        ((EditText) fb.findViewById(R.id.et_feedback)).setText(content);
        fb.findViewById(R.id.button_submit).performClick();
        return fb;
    }

    /**
     * The latest dialog stays the old one until a new dialog shows, so this waits for one that
     * differs from previous. Passing null accepts the first dialog shown.
     */
    private static AlertDialog awaitNewDialog(AlertDialog previous) {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void meTabShowsStoredNicknameTitleAndVersion() {
        Member member = registerAndLogin();
        MainActivity main = meTab();
        assertEquals(member.getNickName(), text(main, R.id.me_nichen));
        assertEquals("我的", text(main, R.id.title));
        assertEquals("当前版本V1.0(1)", text(main, R.id.tv_now_versions));

        // With the stored nickname emptied, rebuilding the tab must show the placeholder "未填写" in
        // place of the name.
        AppSettingUtil.getPreferences(main).setNickName("");
        assertEquals("未填写", text(meTab(), R.id.me_nichen));
    }

    @Test
    public void meTabWithoutLoginOpensLogin() {
        MainActivity main = meTab();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Without a login the tab starts LoginActivity with isTab set and finishes MainActivity.
        assertTrue(login.getBooleanExtra("isTab", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void albumPhotoIsCroppedShownRoundSavedAndUploadedAsAvatar() throws Exception {
        int id = registerAndLogin().getAccountId();
        MainActivity main = meTab();
        ImageView headPic = main.findViewById(R.id.headPic);
        headPic.performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", choose.getListView().getAdapter().getItem(0));
        assertEquals("相册", choose.getListView().getAdapter().getItem(1));
        // Item 1 is the album, item 0 the camera. The album intent is wrapped in a chooser, so the
        // real ACTION_PICK on external images sits in EXTRA_INTENT.
        shadowOf(choose).clickOnItem(1);

        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inner.getData());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The picked uri is handed on to a crop request on that same uri. Its result comes back as
        // a bitmap in the "data" extra.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The 300x300 red crop is shown at 200 px wide and clipped round. The corner pixel at (2,
        // 2) is transparent while the centre stays red.
        Bitmap shown = ((BitmapDrawable) headPic.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(0, Color.alpha(shown.getPixel(2, 2)));
        assertEquals(Color.RED, shown.getPixel(100, 100));

        // The upload runs in the background. The stored avatar address appears only once the
        // server has replied.
        await(() -> !AppSettingUtil.getPreferences(main).getAvatar().isEmpty());
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        String avatar = SERVER.avatar(id);
        assertEquals(avatar, AppSettingUtil.getPreferences(main).getAvatar());
        byte[] uploaded = SERVER.avatarBytes(id);
        assertTrue(uploaded.length > 0);
        boolean saved = false;
        // One file in the cache directory must hold exactly the bytes the server received, so the
        // saved file and the upload are the same image.
        for (File f : new File(Constants.SDCARD_LOHAS_CACHE_DIR).listFiles()) {
            saved |= Arrays.equals(Files.readAllBytes(f.toPath()), uploaded);
        }
        assertTrue(saved);

        // Reopening the tab must fetch the avatar from its stored address on the server.
        meTab();
        await(() -> SERVER.requests(avatar) > 0);
    }

    @Test
    public void nicknameDialogSendsNameShowsAndStoresIt() {
        int id = registerAndLogin().getAccountId();
        MainActivity main = meTab();
        nicknameDialog(main, "老王");
        await(() -> text(main, R.id.me_nichen).equals("老王"));
        assertEquals("老王", SERVER.nickName(id));
        assertEquals("老王", AppSettingUtil.getPreferences(main).getNickName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNicknameAndEmptyFeedbackAreRefusedWithoutARequest() {
        Member member = registerAndLogin();
        MainActivity main = meTab();
        // Request counts are taken before the two attempts. Empty input must be refused on the
        // client, so the counts, the shown name and the server-side name stay unchanged.
        int nickRequests = SERVER.requests("/set/nickname");
        int feedRequests = SERVER.requests("/member/feed/back");

        nicknameDialog(main, "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(member.getNickName(), text(main, R.id.me_nichen));

        FeedBackActivity fb = feedback(main, "");
        assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
        // A refused submission keeps the feedback screen open.
        assertFalse(fb.isFinishing());

        idle();
        assertEquals(nickRequests, SERVER.requests("/set/nickname"));
        assertEquals(feedRequests, SERVER.requests("/member/feed/back"));
        assertEquals(member.getNickName(), SERVER.nickName(member.getAccountId()));
    }

    @Test
    public void versionCheckOffersUpdateLaterClosesItAndUpdateInstallsTheDownload() throws Exception {
        registerAndLogin();
        MainActivity main = meTab();
        main.findViewById(R.id.vis_layout).performClick();
        // The version query is asynchronous, so the wait is for the first dialog. Its title and
        // message come from the server's version reply.
        AlertDialog offer = awaitNewDialog(null);
        assertEquals("发现新版本 二手车 2.0", shadowOf(offer).getTitle().toString());
        assertEquals("新增视频看车、优惠券与订单功能", shadowOf(offer).getMessage().toString());
        Button later = offer.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("以后再说", later.getText().toString());
        later.performClick();
        idle();
        assertFalse(offer.isShowing());

        // Each check builds a fresh dialog, hence the wait for one other than the dismissed offer.
        main.findViewById(R.id.vis_layout).performClick();
        AlertDialog again = awaitNewDialog(offer);
        assertEquals("立即更新", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Update downloads the package and then starts ACTION_VIEW on a FileProvider uri with the
        // package MIME type.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixmemex.usedcar.fileprovider", install.getData().getAuthority());
        // The file is looked up in the cache directory by the uri's last segment. Its bytes must
        // be the ones the download returned.
        File apk = new File(main.getCacheDir(), install.getData().getLastPathSegment());
        assertEquals("PK stand-in apk 2", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void sameVersionIsNewestAndForcedUpdateCannotBePostponed() {
        registerAndLogin();
        MainActivity main = meTab();
        // The tab's fragment is found by the tag "me" and passed to UpdateManager alongside the
        // activity.
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("me");
        // Version code "1" equals the installed one, so the check only toasts that this is the
        // newest version and shows no dialog.
        new UpdateManager(main, me, "二手车 1.0", "1", "/download/usedcar-1.apk", "", "0").checkUpdate();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With code "2" and a last argument of "1" the offer is forced: the dialog cannot be
        // cancelled and its later button is hidden.
        new UpdateManager(main, me, "二手车 2.0", "2", "/download/usedcar-2.apk", "", "1").checkUpdate();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void feedbackIsStoredItsMessageShownAndTheScreenCloses() {
        registerAndLogin();
        FeedBackActivity fb = feedback(meTab(), "希望多一些SUV");
        assertEquals("意见反馈", text(fb, R.id.title_name));
        // The screen closes only after the server reply, so the wait is on isFinishing before
        // checking the stored text and the toast.
        await(fb::isFinishing);
        assertTrue(SERVER.feedback().contains("希望多一些SUV"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followUsShowsTheQrCodeAndBackCloses() {
        registerAndLogin();
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, open(meTab(), R.id.gzwm_layout)).setup().get();
        assertEquals("关注我们", text(qr, R.id.title_name));
        ImageView code = qr.findViewById(R.id.img_qrcode);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(code.getDrawable() != null);
        qr.findViewById(R.id.back_layout).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void entriesOpenTheirScreens() {
        registerAndLogin();
        MainActivity main = meTab();
        // Both arrays pair by index: each entry row must open the screen at the same position.
        int[] ids = {R.id.oder_layout, R.id.wdsc_layout, R.id.xgmm_layout, R.id.feedback_layout, R.id.gzwm_layout, R.id.yhj_layout};
        Class<?>[] screens = {OrdersActivity.class, CollectionActivity.class, ModifyActivity.class,
                FeedBackActivity.class, QRCodeActivity.class, CouponsMeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), open(main, ids[i]).getComponent().getClassName());
        }
    }

    @Test
    public void networkReceiverToastsOnlyWithoutAConnection() {
        Robolectric.setupActivity(MainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // With the default connected network the connectivity broadcast must produce no toast at
        // all.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Marks both mobile and Wi-Fi as disconnected. Only then does the receiver toast the
        // network failure.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("哎呦！网络出现故障。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheAppWithWeChat() {
        // The refresh broadcast makes the app log the GET_WX key under "weixinkey" and try to
        // register with WeChat. Under Robolectric the SDK logs a signature check failure as an
        // error.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertEquals(Constants.GET_WX, ShadowLog.getLogsForTag("weixinkey").get(0).msg);
        assertEquals("register app failed for wechat app signature check failed",
                ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.type == Log.ERROR)
                        .findFirst().orElseThrow(AssertionError::new).msg);
    }

    /** Replies after the app has closed: the new nickname is still stored, nothing crashes. */
    @Test
    public void leavingBeforeTheNicknameAndVersionRepliesKeepsTheNameAndCrashesNothing() {
        registerAndLogin();
        MainActivity main = meTab();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run. The
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            int nick = SERVER.requests("/set/nickname"), version = SERVER.requests("/unsecured/common/version/query");
            // Both requests are sent and counted while the test holds SERVER's monitor, and the
            // activity is destroyed before the monitor is released, so the replies reach a
            // destroyed screen.
            synchronized (SERVER) {
                nicknameDialog(main, "小李");
                main.findViewById(R.id.vis_layout).performClick();
                await(() -> SERVER.requests("/set/nickname") > nick && SERVER.requests("/unsecured/common/version/query") > version);
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            }
            AppSettingUtil settings = AppSettingUtil.getPreferences(RuntimeEnvironment.getApplication());
            // The nickname reply must still be written to preferences after the screen is gone.
            await(() -> "小李".equals(settings.getNickName()));
            // Gives any late reply handling time to run, and possibly throw, before checking that
            // nothing crashed.
            pause(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertNull(crash.get());
    }
}
