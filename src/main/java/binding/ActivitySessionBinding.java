package binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.lanrilor.rm.agent.R;

/**
 * View binding of activity_session: the frame that holds the session's navigation host.
 */
public final class ActivitySessionBinding implements ViewBinding {
    private final View rootView;

    private ActivitySessionBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivitySessionBinding inflate(LayoutInflater inflater) {
        return new ActivitySessionBinding(inflater.inflate(R.layout.activity_session, null, false));
    }
}
