/*
 * Shows a logs screen with tabs over a ViewPager2 whose pages come from LogsPagerAdapter, plus a
 * back button that navigates up. onCreateView stores the TabsBinding in a field. onViewCreated
 * then binds a BadgeViewModel, styles the tab indicator and sets the pager adapter. Only after
 * that does it attach a TabLayoutMediator that names each tab through bindTab.
 */
package com.lannotia.views.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import adapter.LogsPagerAdapter;
import app.binding.TabsBinding;
import app.assist.viewmodel.BadgeViewModel;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import kotlin.jvm.internal.Intrinsics;

public final class LogsFragment extends Fragment {
    public LogsFragment() {
        super(2131558487);
    }

    private BadgeViewModel viewModel;

    private TabsBinding binding;
    /**
     * Finds the controller from the fragment itself rather than from a view, so it works whichever
     * view was clicked.
     */
    private static final void navigateBack(LogsFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        NavHostFragment.findNavController(fragment).navigateUp();
    }

    /**
     * Position 0 gets the first title; every other position, not only 1, gets the second, so a
     * third page would reuse the second title.
     */
    private static final void bindTab(LogsFragment logsFragment, TabLayout.Tab tab, int position) {
        Intrinsics.checkNotNullParameter(logsFragment, "this$0");
        Intrinsics.checkNotNullParameter(tab, "tab");
        if (position == 0) {
            tab.setText(logsFragment.getString(2132017882));

        } else {
            tab.setText(logsFragment.getString(2132017602));

        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        TabsBinding tabsBinding = TabsBinding.inflate(this.getLayoutInflater(), viewGroup, false);
        binding = tabsBinding;
        // The helper throws before the assignment under it runs, so getRoot is only reached with a
        // set binding; the same holds for each check below.
        if (tabsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tabsBinding = null;

        }
        View view = tabsBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(view, "getRoot(...)");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        viewModel = new ViewModelProvider(this).get(BadgeViewModel.class);
        TabsBinding tabsBinding = binding;
        // Starts as null and is assigned only in the last binding check below, which throws first
        // if the binding is missing.
        TabsBinding tabsBinding2 = null;
        if (tabsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tabsBinding = null;
        }

        BadgeViewModel badgeViewModel = viewModel;
        if (badgeViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            badgeViewModel = null;
        }

        tabsBinding.setModel(badgeViewModel);
        TabsBinding tabsBinding3 = binding;
        if (tabsBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tabsBinding3 = null;
        }

        tabsBinding3.button.setOnClickListener(v -> navigateBack(this, v));
        TabsBinding tabsBinding4 = binding;
        if (tabsBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tabsBinding4 = null;
        }

        TabLayout tabLayout = tabsBinding4.tabLayout;
        // Replaces the selected-tab indicator with a drawable resource for the whole tab layout.
        tabLayout.setSelectedTabIndicator(AppCompatResources.getDrawable(requireContext(), 2131231021));
        TabsBinding tabsBinding5 = binding;
        if (tabsBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tabsBinding5 = null;
        }

        // The adapter has to be set before attach() below, because TabLayoutMediator.attach throws
        // IllegalStateException when the ViewPager2 has no adapter.
        tabsBinding5.viewPager.setAdapter(new LogsPagerAdapter(this));
        TabsBinding tabsBinding6 = binding;
        if (tabsBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tabsBinding6 = null;
        }

        TabLayout tabLayout2 = tabsBinding6.tabLayout;
        TabsBinding tabsBinding7 = binding;
        if (tabsBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            tabsBinding2 = tabsBinding7;
        }

        ViewPager2 viewPager2 = tabsBinding2.viewPager;
        // attach() creates one tab per adapter page, calls bindTab with each tab and its position,
        // and keeps tab selection and page scrolling in step.
        new TabLayoutMediator(tabLayout2, viewPager2, (tab, position) -> bindTab(this, tab, position)).attach();
    }

}
