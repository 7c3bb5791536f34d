package adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.participants.ui.ParticipantListFragment;
import app.sessions.RecordGroupFragment;

/**
 * The two log pages: every session's audit events grouped by session, then the enrollment audit
 * events.
 */
public final class LogsPagerAdapter extends FragmentStateAdapter {
    public LogsPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public Fragment createFragment(int position) {
        return position == 0 ? new RecordGroupFragment() : new ParticipantListFragment();
    }
}
