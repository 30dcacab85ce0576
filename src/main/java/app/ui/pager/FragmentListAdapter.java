package app.ui.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the same Fragment instances that were added, indexed by position.
 */
public class FragmentListAdapter extends FragmentStateAdapter {

    public List<Fragment> fragments;

    public FragmentListAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        if(this.fragments==null){
            this.fragments = new ArrayList<>();
        }
    }

    /**
     * Null is skipped so each position up to getItemCount always holds a fragment.
     */
    public void addFragment(Fragment frag){
        if(frag!=null) {
            this.fragments.add(frag);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }

}
