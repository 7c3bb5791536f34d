/*
 * Shows chat messages in a RecyclerView and diffs list updates, so only changed rows rebind. Items
 * with a fromId of 0 use a status row layout and holder; all others use a chat message row.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on that split, because
 * binding casts the holder by type. indexOfMessage lets callers find a row by message id.
 */
package app.remote.ui;

import app.audit.store.ChatMessageData;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class MessageAdapter extends ListAdapter<ChatMessageData, RecyclerView.ViewHolder> {
    public static final Companion Companion = new Companion(null);
    /**
     * Decides which rows changed when a new list is submitted.
     */
    private static final DiffUtil.ItemCallback<ChatMessageData> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<ChatMessageData>() {
        @Override
        public boolean areItemsTheSame(final ChatMessageData oldItem, final ChatMessageData newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Two items are the same row when their message data arrays hold equal content,
            // compared element by element.
            return Arrays.equals(oldItem.getMessageData(), newItem.getMessageData());
        }

        @Override
        public boolean areContentsTheSame(final ChatMessageData oldItem, final ChatMessageData newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // A matched row is redrawn only if its message id or its state differs.
            return Intrinsics.areEqual(oldItem.getMessageId(), newItem.getMessageId())
                    && oldItem.getState() == newItem.getState();
        }
    };

    public MessageAdapter() {
        super(MessageAdapter.DIFF_CALLBACK);
    }


    /**
     * Scans indices in order and returns the first whose message id matches. When none matches it
     * returns the last index, so with three items an unknown id gives 2, and an empty list gives
     * -1.
     */
    public final int indexOfMessage(final String messageId) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");

        List<ChatMessageData> currentList = this.getCurrentList();
        Intrinsics.checkNotNullExpressionValue(currentList, "getCurrentList(...)");
        Iterable indices = CollectionsKt.getIndices(currentList);

        Object found = null;
        Iterator it = indices.iterator();

        while (it.hasNext()) {
            Object element = it.next();
            int index = ((Number) element).intValue();

            if (Intrinsics.areEqual(
                    this.getCurrentList().get(index).getMessageId(), messageId)) {
                found = element;
                break;
            }
        }

        Integer foundIndex = (Integer) found;
        return foundIndex != null ? foundIndex : this.getItemCount() - 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // Returns type 0 for a fromId of 0 and type 1 otherwise; onCreateViewHolder builds the
        // matching holder.
        return this.getItem(position).getFromId() == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        if (this.getItemViewType(position) == 0) {
            // The cast holds because onCreateViewHolder made a status holder for type 0.
            MessageStatusViewHolder statusHolder = (MessageStatusViewHolder) holder;
            ChatMessageData item = this.getItem(position);
            Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
            statusHolder.bind(item);
        } else {
            ChatMessageViewHolder messageHolder = (ChatMessageViewHolder) holder;
            ChatMessageData item = this.getItem(position);
            Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
            messageHolder.bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            // Inflated without attaching, because the RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(2131558501, parent, false);
            Intrinsics.checkNotNull(view);
            holder = new MessageStatusViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131558500, parent, false);
            Intrinsics.checkNotNull(view);
            holder = new ChatMessageViewHolder(view);
        }
        return holder;
    }

    /**
     * Has no members; it exists only as the type of the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker $constructor_marker) {
          this();
        }
    }
}
