package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.lanrilor.rm.agent.R;

/**
 * View binding of activity_pin_auth: the screen is only its navigation host.
 */
public final class ActivityPinAuthBinding implements ViewBinding {
    private final View rootView;

    private ActivityPinAuthBinding(View rootView) {
        this.rootView = rootView;
    }

    public static ActivityPinAuthBinding inflate(LayoutInflater inflater) {
        return new ActivityPinAuthBinding(inflater.inflate(R.layout.activity_pin_auth, null, false));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
