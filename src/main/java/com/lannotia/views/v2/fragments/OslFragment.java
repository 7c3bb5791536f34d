/*
 * Shows a license text read from a raw resource in a scrollable text view, with a button that
 * navigates up. onCreateView stores a TitleBinding in a field. onViewCreated binds an
 * InputViewModel to it and reads the whole resource through readLicenseText. It then passes the
 * text to the view model, makes the subtitle scrollable and wires the button. The resource is read
 * on the thread that runs onViewCreated, each time the view is created.
 */
package com.lannotia.views.v2.fragments;

import androidx.navigation.Navigation;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.TitleBinding;
import app.assist.viewmodel.InputViewModel;

import java.io.InputStream;
import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

public final class OslFragment extends Fragment {
    public OslFragment() {
        super(2131558489);
    }

    private InputViewModel viewModel;

    private TitleBinding binding;
    /**
     * Only delegates to the superclass; nothing is read from the saved state here.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    private static final void navigateBack(View view, View view2) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Navigation.findNavController(view).navigateUp();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        TitleBinding inflate = TitleBinding.inflate(this.getLayoutInflater(), viewGroup, false);
        binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;

        }
        View view = inflate.getRoot();
        Intrinsics.checkNotNullExpressionValue(view, "getRoot(...)");
        return view;
    }

    /**
     * Decodes the resource chunk by chunk, up to 4096 bytes each, with the platform default
     * charset, then appends two line separators. It needs an attached context because of
     * requireContext. A read error leaves unchanged through sneakyThrow.
     */
    public final String readLicenseText() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream open = this.requireContext().getResources().openRawResource(2131951623);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = open.read(buffer);
                // read returns -1 at the end of the stream, which ends the loop; a 0 result would
                // end it too.
                if (read <= 0) {
                    break;
                }
                stringBuilder.append(new String(buffer, 0, read, Charset.defaultCharset()));
            }

            // On Android the separator is a single newline, so a resource holding ABC yields ABC
            // followed by two newlines, a blank line at the end.
            stringBuilder.append(System.lineSeparator()).append(System.lineSeparator());
            open.close();
            String text = stringBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
            return text;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        viewModel = new ViewModelProvider(this).get(InputViewModel.class);
        TitleBinding binding = this.binding;
        TitleBinding titleBinding = null;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;

        }

        InputViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            viewModel = null;

        }

        binding.setModel(viewModel);
        viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            viewModel = null;

        }

        // The model is attached to the binding before its text is set, so the text goes to the
        // view model the layout already holds.
        viewModel.setText(this.readLicenseText());
        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;

        }

        // ScrollingMovementMethod lets the subtitle scroll its own contents when the license text
        // is longer than the view.
        binding.subtitle.setMovementMethod(new ScrollingMovementMethod());
        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            titleBinding = binding;

        }

        // Navigates up using the controller found from the root view.
        titleBinding.button.setOnClickListener(v -> navigateBack(view, v));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast throws the throwable unchanged; the declared return type exists only so
        // callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
