/*
 * Lists the remote control tools of the current session and offers a remote key button. It shares
 * a UxViewModel with its host activity. Session updates from that model rebuild the tool list
 * around the session's default tool, and module state updates can re-enable the button. The view
 * binding is created in onCreateView and every later step reads it, so those steps rely on that
 * call having run.
 */
package app.remote.ui;

import app.auth.PrivacySettings;
import app.binding.FragmentMainBinding;
import app.remotecontrol.RemoteControlSession;
import app.remotecontrol.RemoteControlTool;
import app.remotecontrol.RemoteControlToolDataModel;
import app.ux.UxViewModel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.Iterator;

public final class SessionFragment extends Fragment {
    private SessionViewModel sessionViewModel;
    private FragmentMainBinding binding;
    /**
     * Built on the first getViewModel call from the activity's store, extras and factory, so the
     * model is shared with the activity; that first call needs the fragment to be attached.
     */
    private final Lazy viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(
            this,
            Reflection.getOrCreateKotlinClass(UxViewModel.class),
            new ViewModelStoreSupplier(this),
            new CreationExtrasSupplier(null, this),
            new ViewModelFactorySupplier(this)
    );

    public SessionFragment() {
        super(2131558486);
    }

    private final UxViewModel getViewModel() {
        return (UxViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * Click handler for the remote key button; it only passes a fixed module id to the shared view
     * model.
     */
    private static final void onRemoteKeyClick(SessionFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getViewModel().setModuleId((short) -32767);
    }

    private static final Unit onStateChanged(SessionFragment this$0, RemoteControlSession session) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNull(session);
        this$0.updateTools(session);
        return Unit.INSTANCE;
    }

    /**
     * Acts only when the pair's second value is false, making the button clickable and enabled
     * again; a true value leaves it as it was. It never changes visibility, so a button hidden for
     * privacy stays hidden.
     */
    private static final Unit onEnabledChanged(SessionFragment this$0, Pair value) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (!((Boolean) value.getSecond()).booleanValue()) {
            FragmentMainBinding it = this$0.binding;
            if (it == null) {
                // Throws UninitializedPropertyAccessException if onCreateView has not yet set the
                // binding.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                it = null;
            }
            it.remoteKeyButton.setClickable(true);

            FragmentMainBinding it2 = this$0.binding;
            if (it2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                it2 = null;
            }
            it2.remoteKeyButton.setEnabled(true);
        }
        return Unit.INSTANCE;
    }

    /**
     * Picks the first tool whose default state is true and shows a new ToolAdapter over it; when
     * no tool qualifies, the previous adapter stays in place.
     */
    private final void updateTools(RemoteControlSession session) {
        Object obj;
        Iterator it = session.getTools().iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((RemoteControlTool) obj).getDefaultState()) {
                break;
            }
        }

        RemoteControlTool defaultTool = (RemoteControlTool) obj;
        if (defaultTool != null) {
            FragmentMainBinding it2 = this.binding;
            if (it2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                it2 = null;
            }
            // The chosen tool is cast to RemoteControlToolDataModel, which ToolAdapter needs for
            // its tool list and its selected type.
            it2.toolList.setAdapter(new ToolAdapter((RemoteControlToolDataModel) defaultTool));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // Inflates through the fragment's own layout inflater rather than the inflater argument.
        FragmentMainBinding it = FragmentMainBinding.inflate(getLayoutInflater(), container, false);
        this.binding = it;
        if (it == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            it = null;
        }

        View root = it.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        this.sessionViewModel = new ViewModelProvider(this).get(SessionViewModel.class);

        FragmentMainBinding it = this.binding;
        if (it == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            it = null;
        }
        // The layout manager is set before any adapter arrives from the session observer.
        it.toolList.setLayoutManager(new LinearLayoutManager(requireContext()));

        FragmentMainBinding frag2 = this.binding;
        if (frag2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            frag2 = null;
        }

        frag2.remoteKeyButton.setOnClickListener(v -> onRemoteKeyClick(this, v));

        // The observer is tied to the view lifecycle, so updates stop when the view is destroyed
        // and resume with a new view; each update rebuilds the tool list.
        getViewModel().getSessionData().observe(getViewLifecycleOwner(),
                new FunctionObserver((Function1<RemoteControlSession, Unit>) session -> onStateChanged(this, session)));

        PrivacySettings privacySettings = PrivacySettings.INSTANCE;

        Context ctx = requireContext();

        Intrinsics.checkNotNullExpressionValue(ctx, "requireContext(...)");

        if (privacySettings.isPrivacyModeActive(ctx)) {
            FragmentMainBinding frag3 = this.binding;

            if (frag3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                frag3 = null;
            }

            // The hidden button takes no layout space.
            frag3.remoteKeyButton.setVisibility(View.GONE);
        }

        // LiveData passes its latest value to this observer once the view lifecycle is active, so
        // a false state the model already holds re-enables the button at that point.
        getViewModel().getModuleState().observe(getViewLifecycleOwner(),
                new FunctionObserver((Function1<Pair, Unit>) value -> onEnabledChanged(this, value)));
    }

}
