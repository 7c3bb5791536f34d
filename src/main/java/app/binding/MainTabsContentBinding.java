package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.assist.viewmodel.InSessionViewDataModel;
import app.assist.viewmodel.ToasterViewModel;

import com.lanrilor.rm.agent.R;

/**
 * Shows the settings button according to the view model's state LiveData. The view model is itself
 * observed, so a change notified for the whole object re-reads the state.
 */
public class MainTabsContentBinding extends MainTabsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // Dirty flags
    private  long mDirtyFlags = -1;
    /* flag mapping
        flag 0 (0x1L): viewModel.state
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/

    static {
        sViewsWithIds.put(R.id.container_2, 2);
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.label, 4);
        sViewsWithIds.put(R.id.tab_layout, 5);
        sViewsWithIds.put(R.id.pager, 6);
        sViewsWithIds.put(R.id.toaster_status_text, 7);
        sViewsWithIds.put(R.id.container, 8);
        sViewsWithIds.put(R.id.toaster_icon, 9);
    }

    public MainTabsContentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 view slots, indices 0 to 9. Slots 0 and 1 have no id and are found through their
        // tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private MainTabsContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed fields. Id 0 is the state LiveData and id 1 is the view model.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[2], (TabLayout) bindings[5]
            , (ViewPager2) bindings[6], (ConstraintLayout) bindings[0]
            , (ImageView) bindings[3], (TextView) bindings[4]
            , (ImageButton) bindings[1], (ImageView) bindings[9]
            , (LinearLayout) bindings[8], (TextView) bindings[7]
            );
        // Only the root and the button were tagged, so only their tags are cleared.
        this.root.setTag(null);
        this.button.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 makes the first pass run the single block in executeBindings.
                mDirtyFlags = 0x4L;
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
        if (com.lanrilor.rm.agent.BR.viewModel == variableId) {
            setViewModel((ToasterViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ToasterViewModel ViewModel) {
        // Registered before the field is assigned, so the listener moves from the old model to the
        // new one, or is removed when the model is null.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners of this binding under property id 12.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((LiveData<InSessionViewDataModel>) object, fieldId);
            case 1 :
                return onChangeViewModel((ToasterViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData(LiveData<InSessionViewDataModel> Data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(ToasterViewModel ViewModel, int fieldId) {
        // Only fieldId 0, a whole-object change, marks the model dirty. Changes to single
        // properties are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelDataSettingsMenuEnabled = 0;
        LiveData<InSessionViewDataModel> data = null;
        ToasterViewModel viewModel = mViewModel;
        InSessionViewDataModel viewModelDataGet = null;

        // 0x7 covers all three bits, so any change re-reads the whole chain from the model down to
        // the flag.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.state
                    data = viewModel.getState();
                }
                // LiveData is observed only while the binding has a lifecycle owner set. Without
                // one, later values do not trigger a rebind.
                updateLiveDataRegistration(0, data);


                if (data != null) {
                    // read viewModel.state.getValue()
                    viewModelDataGet = data.getValue();
                }


                // getValue is null until a first value is posted. The result then stays 0.
                if (viewModelDataGet != null) {
                    // read viewModel.state.getValue().settingsMenuEnabled
                    viewModelDataSettingsMenuEnabled = viewModelDataGet.getSettingsMenuEnabled();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The int goes straight to setVisibility, so getSettingsMenuEnabled must return a View
            // visibility constant. A missing value gives 0, which is VISIBLE.
            this.button.setVisibility(viewModelDataSettingsMenuEnabled);
        }
    }
}
