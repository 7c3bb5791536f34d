package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;

/**
 * Views of the in-session home tab (fragment_in_session_home): the tool cards, the stop button and
 * the consent banner.
 */
public abstract class SessionToolsBinding extends ViewDataBinding {
    public final TextView consentView;

    public final Button stopButton;

    public final RecyclerView toolsList;

    protected SessionToolsBinding(Object dataBindingComponent, View root, int index,
                                  TextView consentView, Button stopButton, RecyclerView toolsList) {
        super(dataBindingComponent, root, index);
        this.consentView = consentView;
        this.stopButton = stopButton;
        this.toolsList = toolsList;
    }

    public static SessionToolsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_in_session_home,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
