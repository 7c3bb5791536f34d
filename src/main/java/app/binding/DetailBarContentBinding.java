package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.assist.viewmodel.DialogViewModel;
import textbinding.TextViewBinding;

/**
 * Binds four string fields and one int field of the dialog view model to text, content
 * descriptions and an icon. Each field has its own dirty bit.
 */
public class DetailBarContentBinding extends DetailBarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    // Dirty flags
    private  long mDirtyFlags = -1;
    /* flag mapping
        flag 0 (0x1L): viewModel.title
        flag 1 (0x2L): viewModel.subtitle
        flag 2 (0x4L): viewModel.message
        flag 3 (0x8L): viewModel.footer
        flag 4 (0x10L): viewModel.icon
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/

    public DetailBarContentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 view slots, indices 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DetailBarContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 observed fields, ids 0 to 4, which match the onFieldChange cases and flag bits 0x1 to
        // 0x10.
        super(bindingComponent, root, 5
            , (Button) bindings[5], (Button) bindings[4]
            , (AppCompatTextView) bindings[3], (AppCompatImageView) bindings[2]
            , (TextView) bindings[1]
            );
        // The tags used for lookup are cleared once each view is held in a field.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.titleText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.icon.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every mask below, so this makes the next pass rewrite every view.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != 11) {
            return false;
        }
        setViewModel((DialogViewModel) variable);
        return true;
    }

    @Override
    public void setViewModel(@Nullable DialogViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is in every mask, so a new model, or null, re-reads all five fields and moves
            // the registrations.
            mDirtyFlags |= 0x20L;
        }
        // Notifies listeners of this binding under property id 11.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSubtitle((ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMessage((ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelFooter((ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelIcon((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTitle(ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
        // Only fieldId 0, a whole-value change, marks the field dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubtitle(ObservableField<java.lang.String> ViewModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMessage(ObservableField<java.lang.String> ViewModelMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFooter(ObservableField<java.lang.String> ViewModelFooter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIcon(ObservableInt ViewModelIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared together under the lock, so changes during the pass schedule
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitleGet = null;
        ObservableField<java.lang.String> viewModelTitle = null;
        java.lang.String viewModelMessageGet = null;
        ObservableInt viewModelIcon = null;
        ObservableField<java.lang.String> viewModelSubtitle = null;
        java.lang.String viewModelSubtitleGet = null;
        DialogViewModel viewModel = mViewModel;
        int viewModelIconGet = 0;
        java.lang.String viewModelFooterGet = null;
        ObservableField<java.lang.String> viewModelFooter = null;
        ObservableField<java.lang.String> viewModelMessage = null;

        if ((dirtyFlags & 0x61L) != 0) {

                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                // This runs even when the field is null, which drops the listener on the previous
                // model's field.
                updateRegistration(0, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    viewModelTitleGet = viewModelTitle.get();
                }
        }
        if ((dirtyFlags & 0x62L) != 0) {

                if (viewModel != null) {
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getSubtitle();
                }
                updateRegistration(1, viewModelSubtitle);


                if (viewModelSubtitle != null) {
                    // read viewModel.subtitle.get()
                    viewModelSubtitleGet = viewModelSubtitle.get();
                }
        }
        if ((dirtyFlags & 0x64L) != 0) {

                if (viewModel != null) {
                    // read viewModel.message
                    viewModelMessage = viewModel.getMessage();
                }
                updateRegistration(2, viewModelMessage);


                if (viewModelMessage != null) {
                    // read viewModel.message.get()
                    viewModelMessageGet = viewModelMessage.get();
                }
        }
        if ((dirtyFlags & 0x68L) != 0) {

                if (viewModel != null) {
                    // read viewModel.footer
                    viewModelFooter = viewModel.getFooter();
                }
                updateRegistration(3, viewModelFooter);


                if (viewModelFooter != null) {
                    // read viewModel.footer.get()
                    viewModelFooterGet = viewModelFooter.get();
                }
        }
        if ((dirtyFlags & 0x70L) != 0) {

                if (viewModel != null) {
                    // read viewModel.icon
                    viewModelIcon = viewModel.getIcon();
                }
                updateRegistration(4, viewModelIcon);


                if (viewModelIcon != null) {
                    // read viewModel.icon.get()
                    viewModelIconGet = viewModelIcon.get();
                }
        }
        // message fills firstButton, footer fills secondButton, subtitle fills titleText, and
        // title fills subtitleText. Each view gets the same string as both text and content
        // description.
        if ((dirtyFlags & 0x64L) != 0) {

            // The content description is set only when the build SDK is 4 or above.
            if(getBuildSdkInt() >= 4) {
                this.firstButton.setContentDescription(viewModelMessageGet);
            }
            TextViewBinding.setTextIfChanged(this.firstButton, viewModelMessageGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            if(getBuildSdkInt() >= 4) {
                this.secondButton.setContentDescription(viewModelFooterGet);
            }
            TextViewBinding.setTextIfChanged(this.secondButton, viewModelFooterGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            if(getBuildSdkInt() >= 4) {
                this.titleText.setContentDescription(viewModelSubtitleGet);
            }
            TextViewBinding.setTextIfChanged(this.titleText, viewModelSubtitleGet);
        }
        // Without a model or field, bindIcon receives 0.
        if ((dirtyFlags & 0x70L) != 0) {

                DialogViewModel.bindIcon(this.icon, viewModelIconGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            if(getBuildSdkInt() >= 4) {
                this.subtitleText.setContentDescription(viewModelTitleGet);
            }
            TextViewBinding.setTextIfChanged(this.subtitleText, viewModelTitleGet);
        }
    }
}
