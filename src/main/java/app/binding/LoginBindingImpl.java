/*
 * Binds a PinAuthViewModel to the PIN layout in both directions. The view model is observable slot
 * 3, and three of its values are slots 0 to 2: a validity flag, a LiveData UI state and the PIN
 * text field. Each change sets one dirty bit, and executeBindings rereads only the affected values
 * before updating the save button, PIN input, toggle button and title label. Text typed into the
 * input flows back through inputListener into the PIN field, and the model's TextWatcher is
 * attached through a cached TextChangedListener.
 */
package app.binding;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.assist.viewmodel.PinAuthViewDataModel;
import app.assist.viewmodel.PinAuthViewModel;
import textbinding.TextViewBinding;

public class LoginBindingImpl extends SettingsBinding
{
    /**
     * Reused across binds, so each bind points the same adapter object at the model's current
     * watcher.
     */
    private TextChangedListener viewDataModelTextViewbindingAfterTextChangedListenerNull;

    /**
     * Bits: 0x1 is the validity flag (slot 0), 0x2 the UI state (slot 1), 0x4 the PIN field (slot
     * 2), 0x8 the view model and 0x10 a full rebind. For example, 0x19 = 0x10 | 0x8 | 0x1, so the
     * save button updates on its own flag, a new model or a full rebind.
     */
    private long dirtyFlags;

    /**
     * Inverse side of the two-way PIN binding. It is passed to bindTextWatcher, and when called it
     * copies the input's current text into the model's PIN field.
     */
    private androidx.databinding.InverseBindingListener inputListener =
            new androidx.databinding.InverseBindingListener()
            {
                @Override
                public void onChange()
                {
                    String dataBinding = TextViewBinding.getTextString(pinInput);
                    // Data controller
                    PinAuthViewModel dataController = viewModel;

                    // With no model or no PIN field, the typed text is dropped.
                    if (dataController != null)
                    {
                        ObservableField<String> dataSource = dataController.getPin();

                        if (dataSource != null)
                        {
                            // Setting the field can notify slot 2, which sets 0x4 and schedules a
                            // bind that passes the text back to setTextIfChanged.
                            dataSource.set(dataBinding);
                        }
                    }
                }
            };

    // Includes
    private static final ViewDataBinding.IncludedLayouts includes = null;

    // Ids
    private static final SparseIntArray idMap =
            new SparseIntArray();

    /**
     * Slots 5 to 13 come from view ids. Slots 0 to 4 are the bound views that mapBindings finds by
     * their binding tags, hence the array size of 14.
     */
    static
    {
        idMap.put(2131362115, 5);
        idMap.put(2131362419, 6);
        idMap.put(2131362420, 7);
        idMap.put(2131362591, 8);
        idMap.put(2131362585, 9);
        idMap.put(2131362579, 10);
        idMap.put(2131362053, 11);
        idMap.put(2131361946, 12);
        idMap.put(2131361944, 13);
    }

    public LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 14, includes, idMap));
    }

    private LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root,
                                    Object[] bindings)
    {
        // The 4 is the observable slot count (0 to 3). Slot 2 becomes pinInput, 4 saveButton, 3
        // titleLabel and 1 toggleModeButton.
        super(bindingComp, root, 4, (Button) bindings[4], (Button) bindings[13],
                (LinearLayout) bindings[12], (EditText) bindings[2], (WebView) bindings[11],
                (LinearLayout) bindings[5], (ConstraintLayout) bindings[0], (TextView) bindings[3], (ImageView) bindings[6],
                (TextView) bindings[7], (ImageButton) bindings[1], (TextView) bindings[10],
                (TextView) bindings[9], (TextView) bindings[8]);

        dirtyFlags = -1L;

        // Clears the binding tags of the five bound views before setRootTag stores this binding on
        // the root.
        saveButton.setTag(null);

        pinInput.setTag(null);

        constraintLayout.setTag(null);

        titleLabel.setTag(null);

        toggleModeButton.setTag(null);

        setRootTag(root);

        // Replaces the -1 above with 0x10 and schedules the first full bind.
        invalidateAll();// rebind
    }

    @Override
    protected void executeBindings()
    {
        long localVar;
        synchronized (this)
        {
            // Taking and clearing the bits together under the lock means changes that arrive
            // mid-bind set new bits for the next pass.
            localVar = dirtyFlags;

            this.dirtyFlags = 0;
        }

        // These defaults reach the views when the model or a value is missing: false disables the
        // save button, and 0 becomes the toggle button's visibility.
        boolean isEnabled = false;

        int dataModelSettingsMenuEnabled = 0;

        String pin = null;

        PinAuthViewModel dataController = viewModel;// Data Controller

        PinAuthViewDataModel dataSource = null;

        TextChangedListener lvTextWatcher = null;

        // Any of the five bits leads into the loads below. Each inner mask adds 0x8 and 0x10 to
        // its own bit, so a new model or a full rebind reloads everything.
        if ((localVar & 0x1fL) != 0L)
        {
            ObservableField<String> dataModelPin;
            ObservableBoolean dataModelPinValid = null;
            TextWatcher dataModelPinWatcher = null;
            LiveData<PinAuthViewDataModel> dataModelState = null;
            // The watcher is not observed, so it is reread only on a new model or a full rebind.
            if ((localVar & 0x18L) != 0L)
            {
                if (dataController != null)
                {
                    dataModelPinWatcher = dataController.getPinWatcher();
                }

                if (dataModelPinWatcher != null)
                {
                    TextChangedListener cachedListener = viewDataModelTextViewbindingAfterTextChangedListenerNull;

                    if (cachedListener == null)
                    {
                        cachedListener = new TextChangedListener();
                        viewDataModelTextViewbindingAfterTextChangedListenerNull = cachedListener;
                    }
                    // bind returns the adapter itself for a non-null watcher, which is the only
                    // case that reaches here.
                    lvTextWatcher = cachedListener.bind(dataModelPinWatcher);
                }
            }

            if ((localVar & 0x19L) != 0L)
            {
                if (dataController != null)
                {
                    dataModelPinValid = dataController.getPinValid();
                }
                // Registers the validity flag as slot 0, replacing any previous registration; a
                // null drops the old listener.
                updateRegistration(0, dataModelPinValid);
                // enabled
                if (dataModelPinValid != null)
                {
                    isEnabled = dataModelPinValid.get();
                }
            }

            if ((localVar & 0x1aL) != 0L)
            {
                if (dataController != null)
                {
                    dataModelState = dataController.getState();
                }
                // LiveData uses its own registration call; its updates arrive as slot 1 and set
                // 0x2.
                updateLiveDataRegistration(1, dataModelState);

                if (dataModelState != null)
                {
                    dataSource = dataModelState.getValue();
                }
                if (dataSource != null)
                {
                    // This int is used below directly as a view visibility value.
                    dataModelSettingsMenuEnabled = dataSource.getSettingsMenuEnabled();
                }
            }

            if ((localVar & 0x1cL) != 0L)
            {
                if (dataController != null)
                {
                    dataModelPin = dataController.getPin();
                }
                else dataModelPin = null;

                updateRegistration(2, dataModelPin);

                if (dataModelPin != null)
                {
                    pin = dataModelPin.get();
                }
            }
        }

        if ((localVar & 0x19L) != 0L)
        {
            // Pin validated
            saveButton.setEnabled(isEnabled);
        }

        // user input
        if ((localVar & 0x1cL) != 0L)
        {
            TextViewBinding.setTextIfChanged(pinInput, pin);
        }

        if ((localVar & 0x18L) != 0L)
        {
            // Attaches the watcher adapter (null when the model has none) together with the
            // inverse listener to the PIN input.
            TextViewBinding.bindTextWatcher(pinInput, null,
                    null, lvTextWatcher, this.inputListener);
        }

        // Only invalidateAll sets 0x10, so the title's HTML string resource is parsed on full
        // rebinds and not on model or field changes.
        if ((localVar & 0x10L) != 0L)
        {
            TextViewBinding.setTextIfChanged(titleLabel, Html.fromHtml(titleLabel.getResources().
            getString(2132017323)));
        }

        if ((localVar & 0x1aL) != 0L)
        {
            // Passed straight to setVisibility. The default 0 equals View.VISIBLE, so without a
            // state value the button is shown.
            toggleModeButton.setVisibility(dataModelSettingsMenuEnabled);
        }
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int binding, Object viewModel, int fieldId)
    {
        // The binding argument is the slot given at registration: 0 is the validity flag, 1 the UI
        // state, 2 the PIN field and 3 the view model.
        switch (binding)
        {
            case 0:
                return onChangeLoading(
                        (ObservableBoolean) viewModel, fieldId);
            case 1:
                return onChangeUiState(
                        (LiveData<PinAuthViewDataModel>) viewModel, fieldId);
            case 2:
                return onChangeInput(
                        (ObservableField<String>) viewModel, fieldId);
            case 3:
                return onChangeViewModel(
                        (PinAuthViewModel) viewModel, fieldId);
        }
        return false;
    }

    private boolean onChangeLoading(ObservableBoolean dataBinding,
                                    int n)
    {
        // Field id 0 is the whole-object change that ObservableBoolean.set sends. Other ids are
        // ignored and return false.
        switch (n)
        {
            case 0:
            {
                synchronized (this)
                {
                    dirtyFlags |= 0x1L;
                }
                return true;

            }
        }

        return false;
    }

    private boolean onChangeUiState(
            LiveData<PinAuthViewDataModel> dataController, int n)
    {
        // LiveData updates are reported with field id 0, so each new value marks 0x2.
        switch (n)
        {
            case 0:
            {
                synchronized (this)
                {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }

        return false;
    }

    private boolean onChangeInput(ObservableField<String> reference, int n)
    {
        switch (n)
        {
            case 0:
            {
                synchronized (this)
                {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(PinAuthViewModel dataSource,
                                      int n)
    {
        // Only whole-model notifications (id 0) mark the model dirty; property-specific ids are
        // ignored.
        switch (n)
        {
            case 0:
            {
                synchronized (this)
                {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        // Only variable id 12 is accepted, and setViewModel notifies the same id.
        if (variableId != 12)
        {
            return false;
        }
        setViewModel((PinAuthViewModel) variable);
        return true;
    }

    @Override
    public void setViewModel(PinAuthViewModel viewModel1)
    {
        // Registers the new model as slot 3 before storing it, so its whole-object notifications
        // set 0x8. A null model drops the old listener.
        updateRegistration(3, viewModel1);
        viewModel = viewModel1;
        synchronized (this)
        {
            // 0x8 passes every inner mask, so the next bind reloads all model-derived values.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    

    /**
     * Adapter from the binding helper's after-text callback to the model's TextWatcher. One
     * instance is kept per binding and rebound on each bind.
     */
    public static class TextChangedListener implements TextViewBinding.AfterTextChangedListener
    {
        private TextWatcher watcher;

        public TextChangedListener bind(TextWatcher valueWatcher)
        {
            this.watcher = valueWatcher;
            // Returning null for a null watcher lets the caller attach no adapter at all.
            return (valueWatcher == null) ? null : this;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Forwards only the after-change callback; the watcher's other two methods are not
            // called from here.
            this.watcher.afterTextChanged(s);
        }
    }
}
