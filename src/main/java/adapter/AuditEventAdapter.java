package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannotia.core.dao.AuditEnrollEventRecord;

import java.util.List;

import app.binding.EnrollLogsListItemBinding;

/**
 * One enroll_logs_list_item row per enrollment audit event: its label, description and time.
 */
public final class AuditEventAdapter extends RecyclerView.Adapter<AuditEventAdapter.ViewHolder> {
    private final List<AuditEnrollEventRecord> records;

    public AuditEventAdapter(List<AuditEnrollEventRecord> records) {
        this.records = records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(EnrollLogsListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AuditEnrollEventRecord record = records.get(position);
        holder.binding.logTitle.setText(record.getLabel());
        holder.binding.logDescription.setText(record.getDescription());
        holder.binding.logTime.setText(record.formatTimeStamp());
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final EnrollLogsListItemBinding binding;

        ViewHolder(EnrollLogsListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
