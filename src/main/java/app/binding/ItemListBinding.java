package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;
import androidx.viewbinding.ViewBindings;

/**
 * A plain view lookup with no observers or rebinds. The root must be a ConstraintLayout.
 */
public final  class ItemListBinding {
    @NonNull
    private final ConstraintLayout rootView;
@NonNull
    public final RecyclerView recyclerView;
    
    private ItemListBinding(@NonNull ConstraintLayout rootView
                , @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
                this.recyclerView = recyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflates without attaching and then adds the view itself, so bind receives the inflated
        // root. If attachToRoot is true, parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_item_list, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListBinding bind(@NonNull View rootView) {
                int id;
        // The break leaves the block with id still set, which leads to the error that names the
        // missing view.
        missingId: {
                        id = R.id.recycler_view;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new ItemListBinding((ConstraintLayout) rootView
                    , recyclerView);
        }
        // The full resource name makes the error message identify the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
