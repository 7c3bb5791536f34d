/*
 * Displays a privacy policy HTML page from the app assets in a WebView, chosen by the current
 * locale, with a confirm button. Confirming records through PrivacySettings that the policy was
 * shown. It then calls PrivacyCallback.onPrivacyAccepted(true), or navigates up when no callback
 * was given. Pressing back calls the callback with false, or navigates up. The accept flag chooses
 * the button label; it comes from the callback constructor or the accept argument, both set before
 * onCreateView reads it.
 */
package com.lannotia.views.v2.fragments;

import app.logging.Logger;

import androidx.navigation.Navigation;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.binding.WebPageBinding;
import app.auth.PrivacySettings;

import util.locale.LocaleUtils;

import java.io.InputStream;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PrivacyFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    private WebPageBinding binding;
    /**
     * Null when built by the no-argument constructor; the click and key handlers then fall back to
     * navigating up.
     */
    private PrivacyCallback callback;
    /**
     * False unless set by the callback constructor or the accept argument; onCreateView reads it
     * to choose the button label.
     */
    private boolean accept;

    /**
     * Picks a per-language asset, e.g. language "fr" gives privacy_fr.html. A language-country
     * matching zh-cn or zh-tw, ignoring case, selects the regional file instead. If the chosen
     * asset is missing, privacy.html is used.
     */
    private String getPrivacyUrl() {
        String format = String.format("privacy_%s.html", Arrays.copyOf(new Object[]{LocaleUtils.getLanguage()}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        // The comparison ignores case but needs the exact hyphenated form, so ZH-cn matches while
        // zh_CN does not.
        if(StringsKt.equals(LocaleUtils.getLanguageCountry(),"zh-cn", true)) {
            format = "privacy_zh_rCN.html";
        }else if(StringsKt.equals(LocaleUtils.getLanguageCountry(), "zh-tw", true)) {
            format = "privacy_zh_rTW.html";
        }

        String string = this.assetExists(format) ? "file:///android_asset/" + format : "file:///android_asset/privacy.html";
        Logger.logDebug("Privacy File Path: " + string);
        return string;
    }

    /**
     * Probes the asset by opening and closing it. Any exception, not only a missing file, counts
     * as absent and is logged, so a missing language file logs an exception on every call.
     */
    private boolean assetExists(String path) {
        AssetManager assetManager = this.requireContext().getAssets();
        boolean exists;
        try {
            InputStream inputStream = assetManager.open(path);
            inputStream.close();
            exists = true;
        } catch (Exception e) {
            Logger.logException(e);
            exists = false;
        }

        return exists;
    }

    /**
     * The shown flag is stored before the callback or navigation runs, and it is set to true
     * whether or not the fragment was opened in accept mode.
     */
    private static final void onAcceptClick(PrivacyFragment privacyFragment, View view, View view2) {
        Intrinsics.checkNotNullParameter(privacyFragment, "this$0");
        Intrinsics.checkNotNullParameter(view, "$view");
        PrivacySettings privacySettings = PrivacySettings.INSTANCE;
        Context requireContext = privacyFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        privacySettings.setPrivacyPolicyShown(requireContext, true);
        PrivacyCallback callback = privacyFragment.callback;
        if(callback != null) {
            callback.onPrivacyAccepted(true);
        } else {
            Navigation.findNavController(view).navigateUp();
        }

    }

    /**
     * Acts only on the back key going down, so the matching up event does not repeat it. Returns false so the event is never consumed.
     */
    private static final boolean onBackKey(PrivacyFragment privacyFragment, View view, View view2, int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(privacyFragment, "this$0");
        Intrinsics.checkNotNullParameter(view, "$view");
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Unlike the confirm button, back never stores the shown flag and reports false to the
            // callback.
            if(privacyFragment.callback != null) {
                PrivacyCallback callback = privacyFragment.callback;
                if(callback != null) {
                    callback.onPrivacyAccepted(false);
                }
            } else {
                Navigation.findNavController(view).navigateUp();
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        // Logs null when there are no arguments, and false when the arguments lack the key, since
        // getBoolean defaults to false.
        Logger.logDebug("Privacy Fragment onCreate Accept: " + (arguments != null ? arguments.getBoolean("accept") : null));
        bundle = this.getArguments();
        // Only a present arguments bundle overwrites accept, so a constructor value survives when
        // none is set. If arguments exist but lack the accept key, getBoolean yields false and
        // overwrites it.
        if(bundle != null) {
            accept = bundle.getBoolean("accept");
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Here the inflater parameter is used directly rather than the fragment's own inflater.
        WebPageBinding webPageBinding = WebPageBinding.inflate(layoutInflater, viewGroup, false);
        this.binding = webPageBinding;
        if(webPageBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            webPageBinding = null;
        }

        WebView webView = webPageBinding.webView;
        WebSettings webSettings = webView.getSettings();
        // With JavaScript off, the page renders only its static HTML and CSS.
        webSettings.setJavaScriptEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Color 0 is fully transparent, so the fragment's background shows through the page.
        webView.setBackgroundColor(0);
        webView.loadUrl(this.getPrivacyUrl());
        webView.requestFocus();
        Logger.logDebug("Privacy Fragment WebView initialized and loaded file");
        WebPageBinding currentBinding = this.binding;
        if(currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        // The accept flag chooses between two string resources for the button label.
        currentBinding.okbutton.setText(this.accept ? 2132017306 : 2132017305);
        currentBinding = this.binding;
        if(currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        View root = currentBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        WebPageBinding webPageBinding = this.binding;
        if(webPageBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            webPageBinding = null;
        }

        (webPageBinding).okbutton.setOnClickListener(v -> onAcceptClick(this, view, v));
        // Both handlers capture the root view so they can find the nav controller when no callback
        // is set.
        view.setOnKeyListener((v, keyCode, keyEvent) -> onBackKey(this, view, v, keyCode, keyEvent));
        Logger.logDebug("PrivacyFragment View Created");
    }

    public PrivacyFragment() {
        super(2131558492);
    }

    /**
     * Requires a non-null callback; acc is the starting accept flag, which onCreate can still
     * overwrite from arguments.
     */
    public PrivacyFragment(PrivacyCallback callback, boolean acc) {
        super(2131558492);
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        accept = acc;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Receives true from the confirm button and false from the back key.
     */
    public interface PrivacyCallback {
        void onPrivacyAccepted(boolean bl);
    }
}
