/*
 * Shows a troubleshooting card with a debug-logging switch, a log button and a back button. The
 * switch shows and writes the debug flag in SessionPreferences. The log button asks LogcatRecorder
 * for a zip and reports its path, or that there is none, in a long Toast. onCreateView stores a
 * CardSettingsBinding, which onViewCreated reads to bind a StubViewModel and wire all three
 * controls.
 */
package com.lannotia.views.v2.fragments;

import androidx.navigation.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.CardSettingsBinding;
import app.logging.LogcatRecorder;
import app.session2.SessionPreferences;
import app.assist.viewmodel.StubViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class TroubleshootFragment extends Fragment {
    public TroubleshootFragment() {
        super(2131558494);
    }

    private StubViewModel viewModel;

    private CardSettingsBinding binding;
    private static final void navigateBack(View view, View view2) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Navigation.findNavController(view).navigateUp();
    }

    /**
     * An empty path from createLogsZip is treated as nothing to collect. For example, an empty
     * string shows No Logs files available, while a path p shows Logs collected at p. The zip is
     * made on the thread that handles the click.
     */
    private static final void showLogsLocation(TroubleshootFragment troubleshootFragment, View view) {
        Intrinsics.checkNotNullParameter(troubleshootFragment, "this$0");
        LogcatRecorder logcat = LogcatRecorder.INSTANCE;
        Context context = troubleshootFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        String zipPath = logcat.createLogsZip(context);
        int length = zipPath.length();
        String message;
        if(length == 0) {
            message = "No Logs files available";
        } else {
            message = "Logs collected at " + zipPath;
        }

        Toast.makeText(troubleshootFragment.requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Persists every change to the switch, whether made by the user or by a later setChecked call,
     * since the listener does not tell them apart.
     */
    private static final void onLoggingToggled(TroubleshootFragment troubleshootFragment, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(troubleshootFragment, "this$0");
        SessionPreferences sessionPreferencesManager = SessionPreferences.getInstance(troubleshootFragment.requireContext());
        sessionPreferencesManager.setDebugEnabled(isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        CardSettingsBinding inflate = CardSettingsBinding.inflate(this.getLayoutInflater(), viewGroup, false);
        binding = inflate;
        // The helper throws before the assignment under it runs, so getRoot is only reached with a
        // set binding; each check in onViewCreated works the same way.
        if(inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }

        return inflate.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        viewModel = new ViewModelProvider(this).get(StubViewModel.class);
        CardSettingsBinding cardSettingsBinding = this.binding;
        if(cardSettingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cardSettingsBinding = null;
        }

        StubViewModel stubViewModel = viewModel;
        if(stubViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            stubViewModel = null;
        }

        cardSettingsBinding.setViewModel(stubViewModel);
        cardSettingsBinding = binding;
        if(cardSettingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cardSettingsBinding = null;
        }

        // The switch is enabled here whatever state the layout gave it.
        cardSettingsBinding.enableSwitch.setEnabled(true);
        cardSettingsBinding = binding;
        if(cardSettingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cardSettingsBinding = null;
        }

        SessionPreferences sessionPreferencesManager = SessionPreferences.getInstance(requireContext());
        // The saved state is applied before the change listener is attached below, so restoring it
        // does not call onLoggingToggled and write the same value back.
        cardSettingsBinding.enableSwitch.setChecked(sessionPreferencesManager.isDebugEnabled());
        cardSettingsBinding = this.binding;
        if(cardSettingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cardSettingsBinding = null;
        }

        cardSettingsBinding.backButton.setOnClickListener(v -> navigateBack(view, v));
        cardSettingsBinding = this.binding;
        if(cardSettingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cardSettingsBinding = null;
        }

        // The button named resetButton runs the log collection.
        cardSettingsBinding.resetButton.setOnClickListener(v -> showLogsLocation(this, v));
        cardSettingsBinding = this.binding;
        if(cardSettingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cardSettingsBinding = null;
        }

        cardSettingsBinding.enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLoggingToggled(this, buttonView, isChecked));
    }

}
