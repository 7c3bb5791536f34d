package app.remote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.assist.viewmodel.ToasterViewModel;
import app.binding.FragmentInSessionParticipantsBinding;
import app.binding.MainTabsBinding;
import app.remotecontrol.RemoteControlSession;
import app.session.ParticipantStateHolder;
import app.ux.ApServiceActivity;

import com.google.android.material.tabs.TabLayoutMediator;
import com.lanrilor.rm.agent.R;

/**
 * The in-session screen (fragment_in_session): one tab per MainTab, each with its MainTab icon,
 * and the toaster row with the session's status.
 * Its arguments are the deep link's, which the chat tab reads through its parent.
 */
public final class InSessionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainTabsBinding binding = MainTabsBinding.inflate(inflater, container, false);
        // The toaster row shows each state of the session.
        ToasterViewModel toaster = new ViewModelProvider(this).get(ToasterViewModel.class);
        binding.setViewModel(toaster);
        ((ApServiceActivity) requireActivity()).getSessionData().observe(getViewLifecycleOwner(),
                session -> toaster.showToaster(requireContext(), binding.container2, session));
        binding.pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return MainTab.getEntries().size();
            }

            @Override
            public Fragment createFragment(int position) {
                switch (MainTab.getEntries().get(position)) {
                    case HOME:
                        return new SessionToolsFragment();
                    case REMOTE_CONTROL:
                        return new SessionFragment();
                    case LOGS:
                        RemoteControlSession session = ((ApServiceActivity) requireActivity()).getSessionData().getValue();
                        return new SessionLogsFragment(session != null ? session.getSessionHandle() : "");
                    case CHAT:
                        return new InSessionChatFragment();
                    default:
                        return new ParticipantsFragment();
                }
            }
        });
        new TabLayoutMediator(binding.tabLayout, binding.pager,
                (tab, position) -> tab.setIcon(MainTab.Companion.getIcon(requireContext(), position))).attach();
        return binding.getRoot();
    }

    /** The participants tab: the session's participants as ParticipantStateHolder holds them. */
    public static final class ParticipantsFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FragmentInSessionParticipantsBinding binding =
                    DataBindingUtil.inflate(inflater, R.layout.fragment_in_session_participants, container, false);
            return binding.getRoot();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            RecyclerView list = view.findViewById(R.id.participant_list);
            list.setLayoutManager(new LinearLayoutManager(requireContext()));
            ParticipantStateHolder.getParticipants().observe(getViewLifecycleOwner(),
                    participants -> list.setAdapter(new ParticipantAdapter(participants)));
        }
    }
}
