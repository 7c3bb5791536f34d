package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;

/**
 * Views of the in-session remote-control tab (fragment_in_session_remote_control): the tool list
 * and the remote-key button.
 */
public abstract class FragmentMainBinding extends ViewDataBinding {
    public final Button remoteKeyButton;

    public final RecyclerView toolList;

    protected FragmentMainBinding(Object dataBindingComponent, View root, int index,
                                  Button remoteKeyButton, RecyclerView toolList) {
        super(dataBindingComponent, root, index);
        this.remoteKeyButton = remoteKeyButton;
        this.toolList = toolList;
    }

    public static FragmentMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_in_session_remote_control,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
