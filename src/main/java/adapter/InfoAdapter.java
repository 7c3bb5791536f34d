package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;

import java.util.List;

import model.InfoItem;

/**
 * Shows each InfoItem as a label above its value (about_list_item).
 */
public final class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {
    private final List<InfoItem> items;

    public InfoAdapter(List<InfoItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.about_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InfoItem item = items.get(position);
        holder.label.setText(item.getLabel());
        holder.value.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        ViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.text1);
            value = view.findViewById(R.id.text2);
        }
    }
}
