/*
 * Supplies the creation extras used when building a view model: the wrapped producer's result if
 * it gives one, else the host activity's default extras. SessionFragment passes a null producer,
 * so there it always falls back to the activity.
 */
package app.remote.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class CreationExtrasSupplier extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    final Function0 function;
    final Fragment fragment;


    public CreationExtrasSupplier(final Function0 function, final Fragment fragment) {
        super(0);
        this.function = function;
        this.fragment = fragment;
    }

    @Override
    public final CreationExtras invoke() {
        Function0 producer = this.function;
        CreationExtras extras;
        if (producer != null) {
            extras = (CreationExtras) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }

        // requireActivity throws if the fragment is not attached, so this must run only while it
        // is.
        extras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(extras, "requireActivity().defaultViewModelCreationExtras");
        return extras;
    }
}
