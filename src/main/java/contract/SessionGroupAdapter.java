package contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lannotia.core.dao.AuditSessionEventRecord;

import java.util.List;
import java.util.Map;

import app.binding.CurrentSessionLogsListItemBinding;
import app.binding.SessionLogsListItemBinding;

/**
 * One group per session handle, in the given order, whose children are that session's audit
 * events. A click on an event is passed to the listener.
 */
public final class SessionGroupAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> sessionIds;
    private final Map<String, List<AuditSessionEventRecord>> records;
    private final SessionEventListener listener;

    public SessionGroupAdapter(Context context, List<String> sessionIds,
            Map<String, List<AuditSessionEventRecord>> records, SessionEventListener listener) {
        this.context = context;
        this.sessionIds = sessionIds;
        this.records = records;
        this.listener = listener;
    }

    private List<AuditSessionEventRecord> events(int groupPosition) {
        return records.get(sessionIds.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return sessionIds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return events(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sessionIds.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return events(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SessionLogsListItemBinding binding = SessionLogsListItemBinding.inflate(LayoutInflater.from(context), parent, false);
        binding.sessionHandle.setText(sessionIds.get(groupPosition));
        return binding.getRoot();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AuditSessionEventRecord record = events(groupPosition).get(childPosition);
        CurrentSessionLogsListItemBinding binding = CurrentSessionLogsListItemBinding.inflate(LayoutInflater.from(context), parent, false);
        binding.logIcon.setImageResource(record.getIconResId());
        binding.logTitle.setText(record.describe());
        binding.logDescription.setText(record.getDescription());
        binding.logTime.setText(record.getFormattedTimestamp());
        binding.getRoot().setOnClickListener(v -> listener.onRecordSelected(record));
        return binding.getRoot();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
