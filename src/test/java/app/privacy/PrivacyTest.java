/*
 * Robolectric tests that drive the splash consent dialog, the agreement navigator, the privacy
 * settings screen, the checklist builders and the remote-config fetch, and check the HTML each
 * page loads. The expected policy and terms HTML are read once per test instance from
 * PrivacyDataUtils. A TemporaryFolder holds the served files and the zipped assets, and an
 * optional local HttpServer is stopped after each test. Each click starts an activity on the
 * current activity's shadow, and shownHtml or openSettings then pops that intent with
 * getNextStartedActivity to build the next screen. So every click must be followed by exactly one
 * such helper call, in the same order.
 */
package app.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.ads.AdManager;
import app.ads.AdProvider;
import app.privacy.common.PrivacyDataUtils;
import app.privacy.ui.*;
import app.remote.RemoteConfig;
import app.util.AssetUtils;

import com.draveto.module.smartapp.app.QXApplication;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.lanbenia.nfc.*;
import com.lanbenia.nfc.R;
import com.lanbenia.nfc.ui.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

/** Issue 5: privacy consent, the policy viewer, the privacy settings and the remote config. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Gives each test fresh files and folders, deleted afterwards; serve uses folders for config
     * files, the checklist test uses files for its zips.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read in field initializers from the running application, so the expected pages exist before
     * any test method runs.
     */
    private final String policy = PrivacyDataUtils.getPrivacyPolicyData(app);
    private final String terms = PrivacyDataUtils.getTermsOfServiceData(app);
    /**
     * Stays null until serve is called, which is why stopServer checks it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // A zero delay frees the port at once, so the next test can bind the same host and port.
        if (server != null) server.stop(0);
    }

    @Test
    public void freshStartAsksConsentThatLinksThePages() {
        // setup() runs create, start and resume, so on a fresh start the consent dialog is already
        // attached as the first fragment.
        IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PrivacyDialogFragment consent = (PrivacyDialogFragment) splash.getSupportFragmentManager().getFragments().get(0);
        // Back must not close the consent dialog, so it can't be skipped without a choice.
        consent.getDialog().onBackPressed();
        assertTrue(consent.getDialog().isShowing());
        TextView message = consent.requireView().findViewById(ViewIds.message);
        Spanned text = (Spanned) message.getText();
        assertTrue(text.toString().contains(app.getString(R.string.app_name)));
        Map<String, String> opened = new HashMap<>();
        // Each span's click starts the viewer, and shownHtml pops that intent in the same pass, so
        // every link text is paired with the page it really opened.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(message);
            opened.put(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString(),
                    shownHtml(splash));
        }
        // Map equality needs exactly two links, labelled with these two strings, with no extra
        // spans.
        assertEquals(Map.of(app.getString(R.string.app_privacy_text_privacy_policy), policy,
                app.getString(R.string.app_privacy_text_terms_of_service), terms), opened);
    }

    @Test
    public void agreementNavigatorOpensTheViewer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AgreementNavigator.openPrivacyPolicy(main);
        assertEquals(policy, shownHtml(main));
        AgreementNavigator.openUserAgreement(main);
        assertEquals(terms, shownHtml(main));
    }

    @Test
    public void settingsFromMainOpenPagesAndChecklists() {
        // openSettings clicks the main screen's entry and returns the preference fragment nested
        // inside the started settings activity.
        PreferenceFragmentCompat prefs = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        Activity settings = prefs.requireActivity();
        // No ads_config is stored in this test, so the personal-info switch is absent while the
        // banner container already has a child.
        assertNull(prefs.findPreference("ads_use_personal_info"));
        assertTrue(((ViewGroup) settings.findViewById(ViewIds.ad_banner_container)).getChildCount() > 0);
        prefs.findPreference("privacy_policy").performClick();
        assertEquals(policy, shownHtml(settings));
        prefs.findPreference("terms_service").performClick();
        assertEquals(terms, shownHtml(settings));
        prefs.findPreference("collection_checklist").performClick();
        // (?s) lets the dot match line breaks, so the pattern can span the multi-line table and
        // needs the cell to come before a closing table tag.
        assertTrue(shownHtml(settings).matches("(?s).*<td>门禁卡卡号（UID）和扇区数据</td>.*</table>.*"));
        prefs.findPreference("third_party_checklist").performClick();
        assertTrue(shownHtml(settings).contains("<strong>微信开放平台 SDK（OpenSDK）</strong>"));
    }

    @Test
    public void adsSwitchShownWithAdsConfigStoresTheChoice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored value comes back re-serialized in compact form: {"banner": 1} is read back as
        // {"banner":1}.
        new RemoteConfig(main).saveParams("{\"ads_config\": {\"banner\": 1}}");
        assertEquals("{\"banner\":1}", RemoteConfig.getString(app, "ads_config"));
        PreferenceFragmentCompat prefs = openSettings(main);
        SwitchPreference personal = prefs.findPreference("ads_use_personal_info");
        // The switch starts checked; one click turns it off, and a newly created provider reads
        // that as personal info not allowed, so the choice outlives the fragment.
        assertTrue(personal.isChecked());
        personal.performClick();
        AdProvider provider = AdManager.createProvider();
        provider.setActivity(prefs.requireActivity());
        assertFalse(provider.isPersonalInfoAllowed());
    }

    @Test
    public void splashFetchesTheServedConfig() throws Exception {
        // The empty string value checks that an empty parameter counts as present but reads as
        // null.
        serve("{\"ads_config\": \"on\", \"empty\": \"\"}");
        runSplash();
        assertEquals("on", RemoteConfig.getString(app, "ads_config"));
        assertNull(RemoteConfig.getString(app, "empty"));
        assertTrue(RemoteConfig.contains(app, "empty"));
        assertFalse(RemoteConfig.contains(app, "missing"));
        // Both served keys are counted, the empty one included.
        assertEquals(2, paramCount());
    }

    @Test
    public void failedOrMalformedFetchStillGoesOn() throws Exception {
        // With no file written, the server answers 404; the splash still moves on to the main
        // screen and stores no param_count.
        serve(null);
        runSplash();
        assertFalse(RemoteConfig.contains(app, "param_count"));
        // Truncated JSON; after it param_count is stored as 0, which paramCount tells apart from
        // absent (-1).
        serve("{\"ads_config\": \"on\",");
        runSplash();
        assertEquals(0, paramCount());
        assertFalse(RemoteConfig.contains(app, "ads_config"));
    }

    @Test
    public void checklistsWithoutOrWithMalformedMergeFile() throws Exception {
        // Two passes: null zips no merge files at all, and the second zips a truncated merge file
        // for both pages.
        for (String merge : new String[] {null, "{\"append_to_collection_checklist\": [{"}) {
            File apk = tmp.newFile();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                for (String page : new String[] {"collection_checklist", "third_party_checklist"}) {
                    // The assets/ prefix makes the AssetManager see the entry at smartapp/...; the
                    // content is the app's own template, read through template().
                    zip.putNextEntry(new ZipEntry("assets/smartapp/smartapp_common_" + page + ".html"));
                    zip.write(template(page).getBytes("UTF-8"));
                    if (merge != null) {
                        zip.putNextEntry(new ZipEntry("assets/" + page + "_merge.json"));
                        zip.write(merge.getBytes("UTF-8"));
                    }
                }
            }
            ActivityController<AssetsHost> host = Robolectric.buildActivity(AssetsHost.class);
            // The assets are assigned on the built but not yet created activity, so getAssets
            // already returns the zip when onCreate and the fragment run.
            host.get().assets = new AssetManager();
            host.get().assets.addAssetPath(apk.getPath());
            var prefs = new PrivacySettingsFragment.PrivacySettingsPreferenceFragment();
            // commitNow attaches the fragment synchronously, so its build methods can be called
            // right after.
            host.setup().get().getSupportFragmentManager().beginTransaction().add(prefs, null).commitNow();
            // In both passes the placeholder is removed and nothing is appended: a missing or
            // malformed merge file yields the bare template.
            assertEquals(template("collection_checklist").replace("@append_to_collection_checklist", ""),
                    prefs.buildCollectionChecklistHtml());
            assertEquals(template("third_party_checklist").replace("@append_to_third_party_checklist", ""),
                    prefs.buildThirdPartyChecklistHtml());
        }
    }

    private int paramCount() {
        // Mode 0 is the private mode; the -1 default tells an absent count apart from a stored 0.
        return app.getSharedPreferences("remote_config", 0).getInt("param_count", -1);
    }

    private String template(String page) {
        // Reads through the application, so it sees the app's real assets and not the test zip.
        return AssetUtils.readText(app, "smartapp/smartapp_common_" + page + ".html");
    }

    /** A host whose assets are only what the test zips. */
    public static class AssetsHost extends FragmentActivity {
        /**
         * Set by the test before setup; while it is null, getAssets falls back to the activity's
         * own assets.
         */
        AssetManager assets;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate, so it is already set when the added
            // preference fragment inflates its views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : super.getAssets();
        }
    }

    /** Serves a folder holding the config (if any) on the port of the app's server setting. */
    private void serve(String config) throws Exception {
        // A second serve in the same test replaces the earlier server, so the port is free to bind
        // again.
        if (server != null) server.stop(0);
        URI base = URI.create(QXApplication.getConfig().serverUrl);
        File dir = tmp.newFolder();
        if (config != null) {
            // The file path mirrors the request path: base path, package name, then
            // channel_versionCode.json; with base path /cfg, package p, channel c and versionCode
            // 3 it is dir/cfg/p/c_3.json.
            File file = new File(dir, base.getPath() + "/" + app.getPackageName() + "/" + QXApplication.getConfig().channel
                    + "_" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + ".json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), config.getBytes("UTF-8"));
        }
        // Binds the host and port of the configured server URL, so the app's own request reaches
        // this server; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under the served folder, so only a written config file
            // gets a 200 and every other path gets 404.
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "<h1>404 Not Found</h1>".getBytes();
            // Status and body length go out before the body is written.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Runs the splash, agreeing on a first start, until it opens the main screen. */
    private void runSplash() throws Exception {
        IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            // The consent dialog only appears on a first start; its button_pay view is the button
            // this helper clicks to agree.
            if (f instanceof PrivacyDialogFragment) f.requireView().findViewById(ViewIds.button_pay).performClick();
        }
        // The fetch runs off the main thread, so the helper waits until the splash finishes before
        // checking where it went.
        TestSupport.waitFor(splash::isFinishing);
        // Whatever the fetch did, the splash must hand over to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the privacy settings from the main screen's entry. */
    private static PreferenceFragmentCompat openSettings(MainActivity main) {
        main.findViewById(R.id.main_privacy_settings).performClick();
        FragmentActivity settings = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The activity's content fragment holds the preference fragment in its own child fragment
        // manager.
        Fragment outer = settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (PreferenceFragmentCompat) outer.getChildFragmentManager().findFragmentById(ViewIds.settings_fragment_container);
    }

    /** Opens the policy viewer that the activity started last and returns the HTML its WebView shows. */
    private static String shownHtml(Activity from) {
        FragmentActivity viewer = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The shadow WebView records the last loadDataWithBaseURL call, and data is the HTML
        // passed to it.
        String html = shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("</html>"));
        return html;
    }
}
