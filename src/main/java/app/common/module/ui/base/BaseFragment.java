/*
 * Fragment base that gives subclasses a lazily created ad provider and an event hook that only
 * logs.
 */
package app.common.module.ui.base;

import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Map;

import app.ads.AdManager;
import app.ads.AdProvider;

public class BaseFragment extends Fragment {

    public AdProvider adProvider;

    public BaseFragment(int layoutId) {
        super(layoutId);
    }

    /**
     * Created on first use, bound to this fragment's activity.
     */
    public AdProvider getAdProvider() {
        // Cached in the public adProvider field, so one provider serves the fragment's lifetime; a
        // value assigned to that field directly skips creation and binding.
        if (adProvider == null) {
            adProvider = AdManager.createProvider();
            adProvider.setActivityFromFragment(this);
        }
        return adProvider;
    }

    /**
     * There is no analytics SDK: the event and its params are written to the log.
     */
    public void trackEvent(String event, Map<String, Object> params) {
        // Logged at info level under tag Event; params prints through Map.toString, or as null.
        Log.i("Event", event + " " + params);
    }
}
