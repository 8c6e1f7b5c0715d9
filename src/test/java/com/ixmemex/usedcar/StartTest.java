/*
 * Tests the launch path and the main screen. launch counts the advertise requests, starts
 * LauncherActivity and waits for its request, then checks that nothing starts until three seconds
 * of looper time pass. The launcher then finishes and starts the next screen. A first run leads to
 * the guide and its button leads to main, while a later launch in the same test goes straight to
 * main. Main shows three tabs with "home" selected and caches the brand and type lists as files.
 */
package com.ixmemex.usedcar;

import static com.ixmemex.usedcar.TestSupport.SERVER;
import static com.ixmemex.usedcar.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;
import com.ixmemex.usedcar.activities.MainActivity;
import com.ixmemex.usedcar.util.FileAccessUtil;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    private Intent launch() {
        int asked = SERVER.requests("/unsecured/common/get/advertise");
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        await(() -> SERVER.requests("/unsecured/common/get/advertise") > asked);
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        // Three seconds of looper time let the launcher's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenMainAndLaterRunsGoStraightToMain() {
        Intent first = launch();
        assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, first).setup().get();
        guide.findViewById(R.id.btn_guide_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The second launch reaches main directly because the first run was recorded.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void mainShowsThreeTabsAndCachesBrandAndTypeLists() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabWidget tabs = main.mTabHost.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        assertEquals("home", main.mTabHost.getCurrentTabTag());

        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The lists are written after replies on other threads, so the test waits for both files
        // to exist.
        await(() -> new File(files, "brand").exists() && new File(files, "type").exists());
        String brands = new FileAccessUtil().readFileData("brand");
        String types = new FileAccessUtil().readFileData("type");
        assertTrue(brands, brands.contains("宝马"));
        assertTrue(types, types.contains("SUV"));
    }
}
