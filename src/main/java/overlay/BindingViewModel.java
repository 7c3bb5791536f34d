/*
 * Keeps data-binding fields for a screen: two counters, two visibility values derived from both, a
 * third counter derived from the second, plus a toggle and a busy flag. The constructor hooks
 * callbacks onto firstCounter and secondCounter, so any set on either re-runs updateVisibility.
 * setToggleFlag re-runs it directly because the toggle has no callback. Writes to the derived
 * fields do not feed back, since nothing listens on them, and busyFlag is only exposed, never read
 * here.
 */
package overlay;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

public final class BindingViewModel extends ViewModel {

    private final ObservableField<Integer> leftVisibility;
    /**
     * Every Integer field starts at 8, and nothing is recomputed until a counter or the toggle
     * changes.
     */
    private ObservableField<Integer> firstCounter = new ObservableField<>(8);
    private ObservableField<Integer> secondCounter = new ObservableField<>(8);

    private ObservableBoolean busyFlag = new ObservableBoolean(false);

    private final ObservableField<Integer> rightVisibility = new ObservableField<>(8);
    private ObservableField<Integer> thirdCounter = new ObservableField<>(8);
    private final ObservableBoolean toggleFlag = new ObservableBoolean(false);

    public BindingViewModel() {
        this.leftVisibility = new ObservableField<>(8);
        Observable.OnPropertyChangedCallback firstCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                BindingViewModel.onCounterChanged(BindingViewModel.this);
            }
        };
        ObservableField<Integer> first = this.firstCounter;
        first.addOnPropertyChangedCallback(firstCallback);
        Observable.OnPropertyChangedCallback secondCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                BindingViewModel.onCounterChanged(BindingViewModel.this);
            }
        };
        this.secondCounter.addOnPropertyChangedCallback(secondCallback);
    }

    /**
     * Static entry point that both anonymous callbacks share.
     */
    public static final void onCounterChanged(BindingViewModel bindingViewModel) {
        bindingViewModel.updateVisibility();
    }

    // Both sides are shown (0) only when both counters are 0; otherwise hidden (8).
    // The third value mirrors the second counter while the toggle is on.
    private final void updateVisibility() {
        Integer first = this.firstCounter.get();
        Integer value = 8;
        Integer second;
        // Example: first 0 and second 0 give 0 and 0; first 0 and second 3 or null give 8 and 8. A
        // null counter counts as not zero, and second is read only when first is 0.
        if (first != null && first.intValue() == 0 && (second = this.secondCounter.get()) != null && second.intValue() == 0) {
            this.leftVisibility.set(0);
            this.rightVisibility.set(0);
        } else {
            this.leftVisibility.set(8);
            this.rightVisibility.set(8);
        }
        ObservableField<Integer> third = this.thirdCounter;
        // With the toggle off, value stays 8; with it on, it copies secondCounter, which may be
        // null.
        if (this.toggleFlag.get()) {
            value = this.secondCounter.get();
        }
        third.set(value);
    }

    public final ObservableBoolean getBusyFlag() {
        return this.busyFlag;
    }

    public final ObservableField<Integer> getLeftVisibility() {
        return this.leftVisibility;
    }

    public final ObservableField<Integer> getFirstCounter() {
        return this.firstCounter;
    }

    public final ObservableField<Integer> getRightVisibility() {
        return this.rightVisibility;
    }

    public final ObservableField<Integer> getThirdCounter() {
        return this.thirdCounter;
    }

    public final ObservableField<Integer> getSecondCounter() {
        return this.secondCounter;
    }

    public final void setToggleFlag(boolean enabled) {
        this.toggleFlag.set(enabled);
        updateVisibility();
    }
}
