package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import overlay.BindingViewModel;

/**
 * Drives the control bar buttons from five observable fields of the view model. Each field owns
 * one dirty bit (0x1 to 0x10), so a change to one field rewrites only the views that depend on it.
 */
public class ControlBarBinding extends AbstractControlBarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // Dirty flags
    private  long mDirtyFlags = -1;
    /* flag mapping
        flag 0 (0x1L): viewModel.titleCount
        flag 1 (0x2L): viewModel.pageCount
        flag 2 (0x4L): viewModel.itemCount
        flag 3 (0x8L): viewModel.loadingState
        flag 4 (0x10L): viewModel.selectedIndex
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/

    static {
        // Slot 6 is the repeat button. No expression binds it, so it keeps its tag, is never
        // written in executeBindings, and only needs its id to be found.
        sViewsWithIds.put(com.lanrilor.rm.agent.R.id.repeat_button, 6);
    }

    public ControlBarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the number of view slots, indices 0 to 6. Every index cast in the private
        // constructor must be below it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ControlBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the count of observed fields. Their ids 0 to 4 must agree with updateRegistration,
        // the onFieldChange cases and the flag bits.
        super(bindingComponent, root, 5
            , (View) bindings[4], (AppCompatImageButton) bindings[3]
            , (AppCompatImageButton) bindings[6], (LinearLayoutCompat) bindings[0]
            , (AppCompatImageButton) bindings[2], (AppCompatImageButton) bindings[5]
            , (AppCompatImageButton) bindings[1]
            );
        // Clears the tags that marked these views for lookup, so the tags no longer carry binding
        // data.
        this.divider.setTag(null);
        this.nextButton.setTag(null);
        this.controlContainer.setTag(null);
        this.infoButton.setTag(null);
        this.shuffleButton.setTag(null);
        this.forwardButton.setTag(null);
        setRootTag(root);
        // Starts with every flag set, so the first pass writes every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is part of every mask in executeBindings, so it alone forces a full pass.
                // For example, 0x40 & 0x61 = 0x40, which is nonzero.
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
        // 11 is the viewModel variable, the id setViewModel notifies.
        if (11 == variableId) {
            setViewModel((BindingViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable BindingViewModel ViewModel) {
        // 0x20 is also in every mask, so a new model, or null, re-reads all five fields and moves
        // each registration to the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        // Notifies listeners of this binding under property id 11 before the rebind is scheduled.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration. Returning false for an unknown id
        // means no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitleCount((ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelPageCount((ObservableField<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelItemCount((ObservableField<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelLoadingState((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelSelectedIndex((ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTitleCount(ObservableField<java.lang.Integer> ViewModelTitleCount, int fieldId) {
        // Only fieldId 0, a change of the whole value, marks the field dirty. Any other id is
        // ignored and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPageCount(ObservableField<java.lang.Integer> ViewModelPageCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelItemCount(ObservableField<java.lang.Integer> ViewModelItemCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadingState(ObservableBoolean ViewModelLoadingState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSelectedIndex(ObservableField<java.lang.Integer> ViewModelSelectedIndex, int fieldId) {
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
        // The flags are copied and cleared under the lock. A change that arrives during this pass
        // sets a fresh bit and gets a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelTitleCountGet = null;
        java.lang.Integer viewModelSelectedIndexGet = null;
        java.lang.Integer viewModelItemCountGet = null;
        int viewModelTitleCountViewGONEViewVISIBLE = 0;
        int viewModelSelectedIndexViewGONEViewVISIBLE = 0;
        BindingViewModel viewModel = mViewModel;
        java.lang.Integer viewModelPageCountGet = null;
        ObservableField<java.lang.Integer> viewModelTitleCount = null;
        int viewModelItemCountViewGONEViewVISIBLE = 0;
        ObservableField<java.lang.Integer> viewModelItemCount = null;
        ObservableField<java.lang.Integer> viewModelSelectedIndex = null;
        ObservableField<java.lang.Integer> viewModelPageCount = null;
        int viewModelPageCountViewGONEViewVISIBLE = 0;
        ObservableBoolean viewModelLoadingState = null;
        boolean viewModelLoadingStateGet = false;

        // 0x61 is titleCount (0x1), a new model (0x20) and a full refresh (0x40).
        if ((dirtyFlags & 0x61L) != 0) {

                if (viewModel != null) {
                    // read viewModel.titleCount
                    viewModelTitleCount = viewModel.getFirstCounter();
                }
                // This is called even when the field is null, so the listener on the previous
                // model's field is removed.
                updateRegistration(0, viewModelTitleCount);


                if (viewModelTitleCount != null) {
                    // read viewModel.titleCount.get()
                    viewModelTitleCountGet = viewModelTitleCount.get();
                }


                // safeUnbox turns null into 0. The integer goes straight to setVisibility, so the
                // field must hold a View visibility constant. A missing model or value gives 0,
                // which is VISIBLE.
                viewModelTitleCountViewGONEViewVISIBLE = safeUnbox(viewModelTitleCountGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

                if (viewModel != null) {
                    // read viewModel.pageCount
                    viewModelPageCount = viewModel.getLeftVisibility();
                }
                updateRegistration(1, viewModelPageCount);


                if (viewModelPageCount != null) {
                    // read viewModel.pageCount.get()
                    viewModelPageCountGet = viewModelPageCount.get();
                }


                viewModelPageCountViewGONEViewVISIBLE = safeUnbox(viewModelPageCountGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

                if (viewModel != null) {
                    // read viewModel.itemCount
                    viewModelItemCount = viewModel.getSecondCounter();
                }
                updateRegistration(2, viewModelItemCount);


                if (viewModelItemCount != null) {
                    // read viewModel.itemCount.get()
                    viewModelItemCountGet = viewModelItemCount.get();
                }


                viewModelItemCountViewGONEViewVISIBLE = safeUnbox(viewModelItemCountGet);
        }
        // Without a model or field the boolean stays false, which leaves the forward button not
        // clickable.
        if ((dirtyFlags & 0x68L) != 0) {

                if (viewModel != null) {
                    // read viewModel.loadingState
                    viewModelLoadingState = viewModel.getBusyFlag();
                }
                updateRegistration(3, viewModelLoadingState);


                if (viewModelLoadingState != null) {
                    // read viewModel.loadingState.get()
                    viewModelLoadingStateGet = viewModelLoadingState.get();
                }
        }
        if ((dirtyFlags & 0x70L) != 0) {

                if (viewModel != null) {
                    // read viewModel.selectedIndex
                    viewModelSelectedIndex = viewModel.getThirdCounter();
                }
                updateRegistration(4, viewModelSelectedIndex);


                if (viewModelSelectedIndex != null) {
                    // read viewModel.selectedIndex.get()
                    viewModelSelectedIndexGet = viewModelSelectedIndex.get();
                }


                viewModelSelectedIndexViewGONEViewVISIBLE = safeUnbox(viewModelSelectedIndexGet);
        }
        // pageCount sets the visibility of both the divider and the shuffle button.
        if ((dirtyFlags & 0x62L) != 0) {
            this.divider.setVisibility(viewModelPageCountViewGONEViewVISIBLE);
            this.shuffleButton.setVisibility(viewModelPageCountViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.nextButton.setVisibility(viewModelTitleCountViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            this.infoButton.setVisibility(viewModelItemCountViewGONEViewVISIBLE);
        }
        // The forward button takes its clickability from loadingState and its visibility from
        // selectedIndex. Each has its own bit and updates on its own.
        if ((dirtyFlags & 0x68L) != 0) {
            this.forwardButton.setClickable(viewModelLoadingStateGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            this.forwardButton.setVisibility(viewModelSelectedIndexViewGONEViewVISIBLE);
        }
    }
}
