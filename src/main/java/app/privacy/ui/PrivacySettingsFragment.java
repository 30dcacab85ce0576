/*
 * Privacy settings screen: a host fragment with a banner ad and a nested preference list. The list
 * opens the privacy policy and terms through AgreementNavigator. It also shows collection and
 * third-party checklists built from bundled HTML templates plus optional JSON merge files. An ad
 * personalization switch appears only when the remote ads_config is non-empty. Checklist pages
 * open in SmartFragmentActivity, with PrivacyPolicyFragment's class name and the built HTML passed
 * as extras.
 */
package app.privacy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.ads.AdManager;
import app.ads.AdProvider;
import app.remote.RemoteConfig;
import app.common.module.ui.base.BaseFragment;
import app.privacy.common.PrivacyPolicyFragment;
import app.util.AssetUtils;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacySettingsFragment extends BaseFragment {
    public PrivacySettingsFragment() {
        // The layout must contain settings_fragment_container and ad_banner_container, since both
        // are looked up in onViewCreated.
        super(LayoutIds.app_privacy_fragment_settings);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The preference fragment is added only on first creation. After recreation the child
        // fragment manager restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(ViewIds.settings_fragment_container, new PrivacySettingsPreferenceFragment())
                    .commit();
        }
        // A simple banner ad.
        getAdProvider().showDefaultBanner(view.findViewById(ViewIds.ad_banner_container));
    }

    /**
     * Static, so the framework can recreate it through its implicit no-arg constructor.
     */
    public static class PrivacySettingsPreferenceFragment extends PreferenceFragmentCompat {
        /**
         * Click handlers return true to mark the click as handled.
         */
        private boolean onPrivacyPolicyClicked(Preference preference) {
            AgreementNavigator.openPrivacyPolicy(requireActivity());
            return true;
        }
        private boolean onTermsClicked(Preference preference) {
            AgreementNavigator.openTermsOfService(requireActivity());
            return true;
        }
        /**
         * Rebuilds the HTML on every click and passes the whole string as extra_data.
         */
        private boolean onCollectionChecklistClicked(Preference preference) {
            final Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", PrivacyPolicyFragment.class.getName());
            intent.putExtra("extra_data", buildCollectionChecklistHtml());
            requireActivity().startActivity(intent);
            return true;
        }
        private boolean onThirdPartyChecklistClicked(Preference preference) {
            final Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", PrivacyPolicyFragment.class.getName());
            intent.putExtra("extra_data", buildThirdPartyChecklistHtml());
            requireActivity().startActivity(intent);
            return true;
        }

        /**
         * Creates a fresh provider only to apply the choice. It binds the provider to this
         * fragment, passes the new switch value, then pauses it. Returning true lets the switch
         * keep the new value.
         */
        private boolean onAdsPersonalInfoChanged(Preference preference, Object newValue) {
            final AdProvider provider = AdManager.createProvider();
            provider.setActivityFromFragment(PrivacySettingsPreferenceFragment.this);
            // A SwitchPreference reports its new state as a Boolean, so this cast holds.
            provider.setPersonalInfoAllowed((Boolean) newValue);
            provider.onPause();
            return true;
        }

        public String buildCollectionChecklistHtml() {
            String originText = AssetUtils.readText(requireContext(), "smartapp/smartapp_common_collection_checklist.html");

            StringBuilder insert = new StringBuilder();

            String configFile = "collection_checklist_merge.json";
            if (AssetUtils.exists(requireContext(), configFile)) {
                try {
                    JSONObject json = new JSONObject(AssetUtils.readText(requireContext(), configFile));
                    if (json.has("append_to_collection_checklist")) {
                        JSONArray nodes = json.getJSONArray("append_to_collection_checklist");
                        for (int i = 0; i < nodes.length(); i++) {
                            JSONObject node = nodes.getJSONObject(i);
                            // An entry missing any of the three keys throws and ends the loop, but
                            // rows appended before it stay in insert and are still merged.
                            insert.append(String.format("<tr>\n" +
                                            "<td>%1s</td>\n" +
                                            "<td>%2s</td>\n" +
                                            "<td>%3s</td>\n" +
                                            "</tr>",
                                    node.getString("function_name"),
                                    node.getString("personal_info"),
                                    node.getString("purpose_of_usage")
                            ));
                        }
                    }
                } catch (Exception e) {
                    // 忽略解析错误。
                }
            }
            return originText.replace("@append_to_collection_checklist", insert.toString());
        }

        /**
         * Same merge pattern for third-party SDKs. Each entry becomes a bold heading followed by a
         * list of its seven fields, in the order sdk_name, use_personal_info, purpose_of_usage,
         * scenes_of_usage, use_permission, collect_method, official_link.
         */
        public String buildThirdPartyChecklistHtml() {
            String originText = AssetUtils.readText(requireContext(), "smartapp/smartapp_common_third_party_checklist.html");

            StringBuilder insert = new StringBuilder();

            String configFile = "third_party_checklist_merge.json";
            if (AssetUtils.exists(requireContext(), configFile)) {
                try {
                    JSONObject json = new JSONObject(AssetUtils.readText(requireContext(), configFile));
                    if (json.has("append_to_third_party_checklist")) {
                        JSONArray nodes = json.getJSONArray("append_to_third_party_checklist");
                        for (int i = 0; i < nodes.length(); i++) {
                            JSONObject node = nodes.getJSONObject(i);
                            // As with the collection list, a failing entry stops the loop while
                            // earlier entries remain.
                            insert.append(String.format(
                                    "<p><strong>%1s</strong></p>" +
                                            "<ul>" +
                                            "<li>用户信息：%2s</li>" +
                                            "<li>使用目的：%3s</li>" +
                                            "<li>使用场景：%4s</li>" +
                                            "<li>第三方主体：<strong>%5s</strong></li>" +
                                            "<li>收集方式：%6s</li>" +
                                            "<li>相关链接：%7s</li>",
                                    node.getString("sdk_name"),
                                    node.getString("use_personal_info"),
                                    node.getString("purpose_of_usage"),
                                    node.getString("scenes_of_usage"),
                                    node.getString("use_permission"),
                                    node.getString("collect_method"),
                                    node.getString("official_link")
                            ));
                        }
                    }
                } catch (Exception e) {
                    // 忽略解析错误。
                }
            }
            // When nothing was merged, the marker is simply removed from the page.
            return originText.replace("@append_to_third_party_checklist", insert.toString());
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String key) {
            // Loads the PRIVACY_SETTINGS preference XML. A non-null key selects the sub-screen
            // used as the root.
            setPreferencesFromResource(PreferenceIds.PRIVACY_SETTINGS, key);

            // Each preference is looked up by key and wired only if it is present, so the XML may
            // omit any of them.
            final Preference privacyPolicy = findPreference("privacy_policy");
            if (privacyPolicy != null) {
                privacyPolicy.setOnPreferenceClickListener(this::onPrivacyPolicyClicked);
            }
            final Preference termsOfService = findPreference("terms_service");
            if (termsOfService != null) {
                termsOfService.setOnPreferenceClickListener(this::onTermsClicked);
            }
            final Preference collectionChecklist = findPreference("collection_checklist");
            if (collectionChecklist != null) {
                collectionChecklist.setOnPreferenceClickListener(this::onCollectionChecklistClicked);
            }
            final Preference thirdPartyChecklist = findPreference("third_party_checklist");
            if (thirdPartyChecklist != null) {
                thirdPartyChecklist.setOnPreferenceClickListener(this::onThirdPartyChecklistClicked);
            }
            final SwitchPreference useAdsPersonalInfo = findPreference("ads_use_personal_info");
            if (useAdsPersonalInfo != null) {
                // The personalization switch stays only when remote ads_config is non-empty.
                // Otherwise it is removed from the screen so it cannot be toggled.
                if (!TextUtils.isEmpty(RemoteConfig.getString(requireContext(), "ads_config"))) {
                    useAdsPersonalInfo.setOnPreferenceChangeListener(this::onAdsPersonalInfoChanged);
                } else {
                    getPreferenceScreen().removePreference(useAdsPersonalInfo);
                }
            }
        }
    }
}
