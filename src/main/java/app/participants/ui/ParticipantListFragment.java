/*
 * Shows audit enrollment events from LogViewModel in a RecyclerView. onViewCreated gets the view
 * model scoped to this fragment and observes its entries with the view's lifecycle. Each emitted
 * list goes to applyItems, which converts the entries to records and installs a new
 * AuditEventAdapter.
 */
package app.participants.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lannotia.core.dao.AuditEnrollEventData;
import com.lannotia.core.dao.AuditEnrollEventRecord;

import adapter.AuditEventAdapter;

import app.assist.viewmodel.LogViewModel;

import com.lanrilor.rm.agent.R;

import java.util.ArrayList;
import java.util.List;

public final class ParticipantListFragment extends Fragment {
    private LogViewModel viewModel;

    public ParticipantListFragment() {
        // Fragment inflates this layout resource as the fragment's view.
        super(2131558481);
    }

    /**
     * Rebuilds the whole adapter on each emission rather than updating the existing one; it
     * returns Unit so it can serve as a Function1.
     */
    private static final Unit applyItems(ParticipantListFragment participantListFragment, List list) {
        ArrayList<AuditEnrollEventRecord> records = new ArrayList<>(list.size());
        for (AuditEnrollEventData auditEnrollEventData : (List<AuditEnrollEventData>) list) {
            AuditEnrollEventRecord record = auditEnrollEventData.toRecord();
            // entries without a record are skipped
            if (record != null) {
                records.add(record);
            }
        }
        View view = participantListFragment.getView();
        // With no view, or no list of that id, the converted records are dropped.
        RecyclerView recyclerView = view != null ? (RecyclerView) view.findViewById(R.id.oList) : null;
        if (recyclerView != null) {
            recyclerView.setAdapter(new AuditEventAdapter(records));
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        LogViewModel logViewModel = new ViewModelProvider(this).get(LogViewModel.class);
        this.viewModel = logViewModel;
        Function1<List, Unit> onEntries = list -> applyItems(this, list);
        // Tying the observer to the view lifecycle stops emissions once the view is destroyed.
        logViewModel.getEntries().observe(getViewLifecycleOwner(), new LambdaObserver(onEntries));
    }
}
