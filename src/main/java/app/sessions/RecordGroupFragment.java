/*
 * Fragment that shows audit session events in an expandable list, with one group per session
 * handle. onViewCreated picks the LiveData source: getSessions when the handle is empty, otherwise
 * getSessionsByHandle. Each emission goes through populateGroups, which collects the distinct
 * handles in first-seen order, maps each handle's events to records and installs a new adapter.
 * The observer is bound to the view lifecycle, so updates stop once the view is destroyed.
 */
package app.sessions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.assist.viewmodel.SessionViewModel;

import com.lanrilor.rm.agent.R;

import com.lannotia.core.dao.AuditSessionEventData;
import com.lannotia.core.dao.AuditSessionEventRecord;

import contract.SessionEventListener;
import contract.SessionGroupAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RecordGroupFragment extends Fragment implements SessionEventListener {
    
    /**
     * An empty string means no filter; the no-arg constructor sets it that way.
     */
    private final String sessionHandle;
    private SessionViewModel viewModel;

    /**
     * Mask 1 marks the handle as omitted, so the handle becomes an empty string.
     */
    public RecordGroupFragment() {
        this(null, 1, null);
    }

    public RecordGroupFragment(String sessionHandle) {
        super(R.layout.fragment_session_logs);
        Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
        this.sessionHandle = sessionHandle;
    }

    private static final Unit populateGroups(RecordGroupFragment fragmentThis, List<AuditSessionEventData> data) {
        Intrinsics.checkNotNull(data);
        // distinctBy keeps the first event for each handle, so group order follows first
        // appearance; for example, handles A, B, A give groups A and B.
        List<AuditSessionEventData> sessionData = CollectionsKt.distinctBy(data, AuditSessionEventData::getSessionHandle);
        List<String> sessionIds = new ArrayList<>();
        Iterator<AuditSessionEventData> iterator = sessionData.iterator();

        while (iterator.hasNext()) {
            String next = iterator.next().getSessionHandle();
            sessionIds.add(next);
        }

        // Group order comes from sessionIds, not from this HashMap, which only looks up the
        // children.
        Map<String, List<AuditSessionEventRecord>> groupedData = new HashMap();
        Iterator<String> idIterator = sessionIds.iterator();
        Intrinsics.checkNotNullExpressionValue(idIterator, "iterator(...)");

        while(idIterator.hasNext()) {
            Object element = idIterator.next();
            Intrinsics.checkNotNullExpressionValue(element, "next(...)");
            String id = (String) element;
            // The full list is scanned again for every handle, so the cost grows with handles
            // times events.
            List<AuditSessionEventData> sessionEvents = CollectionsKt.filter(data, (event) ->
                Intrinsics.areEqual(event.getSessionHandle(), id)
            );

            // Events whose toRecord returns null are dropped, so a handle can still appear as a
            // group with no children.
            List<AuditSessionEventRecord> records = CollectionsKt.mapNotNull(sessionEvents, AuditSessionEventData::toRecord);

            groupedData.put(id, records);
        }
        // The adapter is set once with all groups, also when there are none, so an emptied list
        // clears the screen. getView is null once the view is gone, and then the list is left alone.
        View view = fragmentThis.getView();
        if (view != null) {
            ExpandableListView listView = view.findViewById(R.id.session_expandable_list);
            if (listView != null) {
                Context context = fragmentThis.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
                listView.setAdapter(new SessionGroupAdapter(context, sessionIds, groupedData, fragmentThis));
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // The provider is scoped to this fragment, so the same view model is returned across
        // configuration changes.
        this.viewModel = new ViewModelProvider(this).get(SessionViewModel.class);

        LiveData liveData;
        if (sessionHandle.length() == 0) {
            SessionViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                viewModel = null;
            }
            liveData = viewModel.getSessions();
        } else {
            SessionViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                viewModel = null;
            }
            liveData = viewModel.getSessionsByHandle(sessionHandle);
        }

        // Binding to the view lifecycle removes the observer when the view is destroyed, so a
        // recreated view registers a fresh one without duplicates.
        LifecycleOwner owner = getViewLifecycleOwner();
        RecordGroupFragment fragmentThis = this;
        Function1<List, Unit> observerFunction = (data) -> populateGroups(fragmentThis, data);


        liveData.observe(owner, new FunctionObserver(observerFunction));
    }

    @Override
    public void onRecordSelected(AuditSessionEventRecord record) {
        // Selecting a record does nothing beyond this null check.
        Intrinsics.checkNotNullParameter(record, "record");
    }

    public RecordGroupFragment(String sessionHandle, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask means the caller left out the handle, which then defaults to an empty
        // string.
        this((mask & 1) != 0 ? "" : sessionHandle);
    }
}
