/*
 * Lists the tools of one RemoteControlToolDataModel, with one ToolViewHolder row per entry. Each
 * row's name, selected flag and default flag come from its entry, compared with the model's
 * current tool type.
 */
package app.remote.ui;

import app.display.DisplayAdapter;
import app.remotecontrol.RemoteControlToolDataModel;

import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RemoteControlToolDataModel tools;

    public ToolAdapter(final RemoteControlToolDataModel tools) {
        super();
        Intrinsics.checkNotNullParameter(tools, "tool");
        this.tools = tools;
    }

    @Override
    public int getItemCount() {
        return this.tools.getTools().size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        Object item = this.tools.getTools().get(position);

        Intrinsics.checkNotNullExpressionValue(item, "get(...)");

        // Entries are cast to DisplayAdapter. Example: with tool type 3, the entry with id 3 is
        // drawn as selected and an entry with id 0 gets default styling; when the tool type is 0,
        // an entry with id 0 is both default and selected.
        DisplayAdapter entry = (DisplayAdapter) item;
        ((ToolViewHolder) holder).bind(entry.getName(), entry.getId() == this.tools.getToolType(),
                entry.getId() == 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View view = LayoutInflater.from(parent.getContext()).inflate(2131558507, parent, false);
        Intrinsics.checkNotNull(view);

        return new ToolViewHolder(view);
    }


}
