/*
 * Builds an About screen as a vertical list of two label/value rows: the app version and an anchor
 * URL. onCreateView inflates PageListBinding and keeps it in a field. onViewCreated then reads
 * that field to bind a PlaceholderViewModel, wire the action button to navigate up, and fill the
 * RecyclerView from buildItems. The list is built once, synchronously, each time the view is
 * created, so changing the version or URL source means changing buildItems.
 */
package com.lannotia.views.v2.fragments;

import androidx.navigation.Navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.InfoAdapter;
import app.binding.PageListBinding;
import app.audit.store.EnrollmentData;
import model.InfoItem;
import app.net.AppUtil;
import app.assist.viewmodel.PlaceholderViewModel;

import com.lannotia.core.dao.AssistDatabase;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AboutFragment extends Fragment {
    public AboutFragment() {
        super(2131558478);
    }

    private PlaceholderViewModel viewModel;

    private PageListBinding binding;
    /**
     * Returns exactly two rows in display order, version first and URL second. Any failure,
     * including a null version name, leaves through sneakyThrow with its original type rather than
     * being wrapped.
     */
    private List<InfoItem> buildItems(Context context) {
        try {
            String version = AppUtil.getInstance(context).getVersionName();
            // The home enrollment is read by calling get() on the returned value. A null record
            // and a record with a null anchor URL both fall back to the string resource below.
            EnrollmentData homeAsync = AssistDatabase.Companion.getInstance(context).getHomeEnrollmentAsync().get();
            String url = homeAsync != null ? homeAsync.getAnchorUrl() : null;
            if (url == null) {
                url = context.getString(2132017326);
                Intrinsics.checkNotNullExpressionValue(url, "getString(...)");
            }

            String v = context.getString(2132017906);
            Intrinsics.checkNotNullExpressionValue(v, "getString(...)");
            // Throws NullPointerException when the version name is null, so the version row is
            // never built with a null value.
            Intrinsics.checkNotNull(version);
            InfoItem infoItem = new InfoItem(null, v, version, 1, null);
            String a = context.getString(2132017246);
            Intrinsics.checkNotNullExpressionValue(a, "getString(...)");
            return CollectionsKt.listOf(
                    new InfoItem[]{
                            infoItem,
                            new InfoItem(null, a, url, 1, null)});
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The fragment's own inflater is used rather than the layoutInflater parameter. The
        // binding is kept in a field because onViewCreated reads it several times.
        PageListBinding pageListBinding = PageListBinding.inflate(this.getLayoutInflater(), viewGroup, false);
        this.binding = pageListBinding;
        // The helper throws before the assignment under it runs, so reaching the next line means
        // the binding is set; each such check in this class works the same way.
        if (pageListBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            pageListBinding = null;
        }

        return pageListBinding.getRoot();
    }

    private static final void navigateBack(View view, View view2) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Navigation.findNavController(view).navigateUp();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // The view model is scoped to this fragment's ViewModelStore, so it is kept across
        // configuration changes of the fragment.
        viewModel = new ViewModelProvider(this).get(PlaceholderViewModel.class);
        PageListBinding pageListBinding = binding;
        if (pageListBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            pageListBinding = null;
        }

        PlaceholderViewModel placeholderViewModel = viewModel;
        if (placeholderViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            placeholderViewModel = null;
        }

        pageListBinding.setViewModel(placeholderViewModel);
        PageListBinding pageListBinding2 = binding;
        if (pageListBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            pageListBinding2 = null;
        }

        // The nav controller is found from the root view passed to onViewCreated, so a tap pops
        // back to the previous destination.
        pageListBinding2.actionButton.setOnClickListener(v -> navigateBack(view, v));
        PageListBinding pageListBinding3 = binding;
        if (pageListBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            pageListBinding3 = null;
        }

        RecyclerView recyclerView = pageListBinding3.pageList;
        Context context = requireContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        PageListBinding pageListBinding4 = binding;
        if (pageListBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            pageListBinding4 = null;
        }

        RecyclerView recyclerView2 = pageListBinding4.pageList;
        // VERTICAL matches the vertical LinearLayoutManager above.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        // If the drawable resolves to null, the decoration keeps its default divider instead of
        // being dropped.
        Drawable drawable = AppCompatResources.getDrawable(requireContext(), 2131231022);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        recyclerView2.addItemDecoration(dividerItemDecoration);
        PageListBinding pageListBinding5 = binding;
        if (pageListBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            pageListBinding5 = null;
        }

        RecyclerView recyclerView3 = pageListBinding5.pageList;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        // The items are rebuilt on every view creation, so returning to this screen after its view
        // was destroyed reads the version and enrollment again.
        List<InfoItem> items = buildItems(requireContext);
        recyclerView3.setAdapter(new InfoAdapter(items));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // method needs no return after the call.
        throw (T) thrown;
    }
}
