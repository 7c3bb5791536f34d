/*
 * Binds a DialogViewModel to the button, title, icon and message views of DialogFooterBinding,
 * which it extends. Four ObservableField<String> values and one ObservableInt feed those views. A
 * new view model, a full invalidation, or a change notice from one observable sets bits in
 * dirtyFlags. executeBindings then reads and clears the flags once, re-registers a listener on
 * each observable whose bit is set, and writes each new value to its view. Local field ids 0 to 4
 * tie each observable to its registration and to its change handler.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import app.assist.viewmodel.DialogViewModel;
import textbinding.TextViewBinding;

public class ScreenContentBindingImpl extends DialogFooterBinding {
    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    /**
     * With no key table, mapBindings locates all six slots by layout tag; slot 0 is the root.
     */
    private static final SparseIntArray VIEW_INDEXES = null;
    /**
     * -1 keeps every bit set until the constructor's invalidateAll replaces the flags with 64.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    public ScreenContentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, NO_INCLUDES, VIEW_INDEXES));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 11 is accepted, and its value must be a DialogViewModel or the cast
        // throws ClassCastException.
        if (variableId != 11) {
            return false;
        }
        this.viewModel = (DialogViewModel) variable;
        synchronized (this) {
            // Bit 5 (32) marks a new view model. Every per-field mask in executeBindings includes
            // it, so all five observables are re-read and re-registered.
            this.dirtyFlags |= 32;
        }
        requestRebind();
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bits 0-4 track the observed fields; bit 6 requests a full rebind.
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 to 4 are the ones passed to updateRegistration in executeBindings, so each id maps
        // back to one observable. Returning true tells the base class a rebind is needed.
        if (localFieldId == 0) {
            return onChangeTitle((ObservableField) object, fieldId);
        }
        if (localFieldId == 1) {
            return onChangeSubtitle((ObservableField) object, fieldId);
        }
        if (localFieldId == 2) {
            return onChangeDetail((ObservableField) object, fieldId);
        }
        if (localFieldId == 3) {
            return onChangeIcon((ObservableField) object, fieldId);
        }
        if (localFieldId != 4) {
            return false;
        }
        return onChangeCount((ObservableInt) object, fieldId);
    }

    private boolean onChangeTitle(ObservableField<String> observableField, int fieldId) {
        // Field id 0 is what an ObservableField reports when its value is set; other ids are
        // ignored and return false, causing no rebind.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 0 (1) selects only the title branch, which writes messageView.
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeSubtitle(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 1 (2) selects only the subtitle branch, which writes titleView.
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeDetail(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 2 (4) selects only the message branch, which writes the positive button.
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeIcon(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 3 is registered to getFooter(), so bit 3 (8) refreshes the negative
            // button.
            this.dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeCount(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 4 (16) refreshes the icon from the ObservableInt.
            this.dirtyFlags |= 16;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        String viewModelSubtitleGet;
        String viewModelMessageGet;
        String viewModelNegativeButtonTextGet;
        int viewModelIconGet;
        long dirtyFlags2;
        String viewModelTitleGet;
        synchronized (this) {
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DialogViewModel viewModel = this.viewModel;
        // 127 covers bits 0 to 6. When none is set, every value keeps its default and each write
        // block below is skipped, since every mask is a subset of 127.
        if ((dirtyFlags2 & 127) != 0) {
            // Each mask is 96 (bit 5 for a new view model plus bit 6 for a full rebind) plus one
            // field bit: 97 title, 98 subtitle, 100 message, 104 footer, 112 icon. For example,
            // after onChangeSubtitle the flags are 2, so only 98 matches and only titleView is
            // rewritten.
            if ((dirtyFlags2 & 97) != 0) {
                ObservableField<String> viewModelTitle = viewModel != null ? viewModel.getTitle() : null;
                // Registering under local id 0 attaches a listener to this observable and drops
                // the one held for that id before; a null observable leaves the id unregistered.
                updateRegistration(0, viewModelTitle);
                // A null view model or a null observable yields null text, and that null is still
                // written to the view below.
                if (viewModelTitle != null) {
                    viewModelTitleGet = viewModelTitle.get();
                } else {
                    viewModelTitleGet = null;
                }
            } else {
                viewModelTitleGet = null;
            }
            if ((dirtyFlags2 & 98) != 0) {
                ObservableField<String> viewModelSubtitle = viewModel != null ? viewModel.getSubtitle() : null;
                updateRegistration(1, viewModelSubtitle);
                if (viewModelSubtitle != null) {
                    viewModelSubtitleGet = viewModelSubtitle.get();
                } else {
                    viewModelSubtitleGet = null;
                }
            } else {
                viewModelSubtitleGet = null;
            }
            if ((dirtyFlags2 & 100) != 0) {
                ObservableField<String> viewModelMessage = viewModel != null ? viewModel.getMessage() : null;
                updateRegistration(2, viewModelMessage);
                if (viewModelMessage != null) {
                    viewModelMessageGet = viewModelMessage.get();
                } else {
                    viewModelMessageGet = null;
                }
            } else {
                viewModelMessageGet = null;
            }
            if ((dirtyFlags2 & 104) != 0) {
                ObservableField<String> viewModelNegativeButtonText = viewModel != null ? viewModel.getFooter() : null;
                updateRegistration(3, viewModelNegativeButtonText);
                if (viewModelNegativeButtonText != null) {
                    viewModelNegativeButtonTextGet = viewModelNegativeButtonText.get();
                } else {
                    viewModelNegativeButtonTextGet = null;
                }
            } else {
                viewModelNegativeButtonTextGet = null;
            }
            if ((dirtyFlags2 & 112) != 0) {
                // A missing ObservableInt yields 0 rather than null.
                ObservableInt viewModelIcon = viewModel != null ? viewModel.getIcon() : null;
                updateRegistration(4, viewModelIcon);
                if (viewModelIcon != null) {
                    viewModelIconGet = viewModelIcon.get();
                } else {
                    viewModelIconGet = 0;
                }
            } else {
                viewModelIconGet = 0;
            }
        } else {
            viewModelTitleGet = null;
            viewModelSubtitleGet = null;
            viewModelMessageGet = null;
            viewModelNegativeButtonTextGet = null;
            viewModelIconGet = 0;
        }
        if ((dirtyFlags2 & 100) != 0) {
            // The content description is set only when getBuildSdkInt() is at least 4, while the
            // text is set in every case.
            if (getBuildSdkInt() >= 4) {
                // Both the positive button's content description and its text come from the
                // message observable.
                this.positiveButton.setContentDescription(viewModelMessageGet);
            }
            TextViewBinding.setTextIfChanged(this.positiveButton, viewModelMessageGet);
        }
        if ((dirtyFlags2 & 104) != 0) {
            if (getBuildSdkInt() >= 4) {
                // The negative button takes its text and description from getFooter().
                this.negativeButton.setContentDescription(viewModelNegativeButtonTextGet);
            }
            TextViewBinding.setTextIfChanged(this.negativeButton, viewModelNegativeButtonTextGet);
        }
        if ((dirtyFlags2 & 98) != 0) {
            if (getBuildSdkInt() >= 4) {
                // titleView takes the subtitle value.
                this.titleView.setContentDescription(viewModelSubtitleGet);
            }
            TextViewBinding.setTextIfChanged(this.titleView, viewModelSubtitleGet);
        }
        if ((dirtyFlags2 & 112) != 0) {
            // The icon is written through DialogViewModel.bindIcon with the int value, which is 0
            // when the view model or observable is null.
            DialogViewModel.bindIcon(this.iconView, viewModelIconGet);
        }
        if ((dirtyFlags2 & 97) != 0) {
            if (getBuildSdkInt() >= 4) {
                // messageView takes the title value.
                this.messageView.setContentDescription(viewModelTitleGet);
            }
            TextViewBinding.setTextIfChanged(this.messageView, viewModelTitleGet);
        }
    }

    private ScreenContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 5 matches ids 0 to 4 used with updateRegistration. Slots 5 down
        // to 1 become the positive button, negative button, title, icon and message.
        super(bindingComponent, root, 5, (Button) bindings[5], (Button) bindings[4], (AppCompatTextView) bindings[3], (AppCompatImageView) bindings[2], (TextView) bindings[1]);
        // Clears the tags mapBindings used to find these views; setRootTag then stores this
        // binding on the root view.
        this.positiveButton.setTag((Object) null);
        this.negativeButton.setTag((Object) null);
        this.titleView.setTag((Object) null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.iconView.setTag((Object) null);
        this.messageView.setTag((Object) null);
        setRootTag(root);
        // Sets bit 6 and schedules the first pass, which reads every observable of whatever view
        // model has been set by then.
        invalidateAll();
    }
}
