package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draveto.module.smartapp.base.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** A configured ad network whose ads all fail; it counts app-open ads. */
    public static class FailingProvider extends DefaultAdProvider {
        static int appOpenShown;
        static boolean loadingWhileShown;

        public FailingProvider() {
            mode = AdMode.ALWAYS_FAILED;
        }

        @Override
        public boolean showAppOpenAd(Activity appActivity) {
            appOpenShown++;
            loadingWhileShown = AdManager.adLoading && activity == appActivity;
            return super.showAppOpenAd(appActivity);
        }
    }

    public static AdConfig useFailingProvider() {
        AdConfig config = new AdConfig();
        config.providerClass = FailingProvider.class;
        AdManager.setConfig(config);
        return config;
    }

    @After
    public void tearDown() {
        AdManager.setConfig(new AdConfig());
        AdManager.adsEnabled = true;
    }

    @Test
    public void createProviderRemoveAndRestoreAds() {
        Application app = RuntimeEnvironment.getApplication();
        AdConfig config = useFailingProvider();
        assertTrue(AdManager.createProvider() instanceof FailingProvider);
        int[] removed = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed[0]++;
            }
        }, new IntentFilter("com.draveto.module.smartad.ACTION_ADS_REMOVED"));
        AdManager.removeAds(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, removed[0]);
        assertFalse(AdManager.isAdsEnabled());
        assertEquals(DefaultAdProvider.class, AdManager.createProvider().getClass());

        AdManager.restoreAds(app);
        assertTrue(AdManager.isAdsEnabled());
        assertTrue(AdManager.createProvider() instanceof FailingProvider);

        config.providerClass = AdProvider.class; // abstract: cannot be instantiated
        AdProvider provider = AdManager.createProvider();
        assertEquals(DefaultAdProvider.class, provider.getClass());
        assertSame(config, provider.config);
    }

    @Test
    public void appOpenAdOnReturnToForeground() {
        useFailingProvider();
        FailingProvider.appOpenShown = 0;
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(0, FailingProvider.appOpenShown);
        backToForeground(screen);
        assertEquals(1, FailingProvider.appOpenShown);
        assertTrue(FailingProvider.loadingWhileShown);
        assertFalse(AdManager.adLoading);

        AdManager.setSkipNextAppOpen();
        backToForeground(screen);
        assertFalse(AdManager.isSkipNextAppOpen());
        backToForeground(screen);
        assertEquals(2, FailingProvider.appOpenShown);

        AdManager.setAdLoading(true);
        backToForeground(screen);
        AdManager.setAdLoading(false);
        AdManager.adsEnabled = false;
        backToForeground(screen);
        assertEquals(2, FailingProvider.appOpenShown);
    }

    private static void backToForeground(ActivityController<?> screen) {
        screen.pause().stop();
        screen.restart().resume();
    }
}
