/*
 * Concrete binding for the card settings layout. It maps the inflated view tree into an array by
 * view id, hands seven views to the base constructor, and keeps the root ConstraintLayout itself.
 * No expression reads the view model, so a rebind only clears the dirty flags, and setVariable and
 * setViewModel merely store the model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.assist.viewmodel.StubViewModel;

public class CardSettingsBindingImpl extends CardSettingsBinding
{
	// Views
	private final ConstraintLayout rootLayout;

	/**
	 * Non-zero means a rebind is pending. invalidateAll sets it to 0x2 and executeBindings resets
	 * it to 0, both under the lock on this.
	 */
	private long dirtyFlags;

	// includes and ids
	private static final ViewDataBinding.IncludedLayouts includes = null;

	/**
	 * Maps view ids to slots of the array that mapBindings returns. Slot 0 is the root, so the ids
	 * fill slots 1 to 7 and the array size is 8.
	 */
	private static final SparseIntArray viewIdToIndex =
			new SparseIntArray();

	static
	{
		viewIdToIndex.put(2131361997, 1);
		viewIdToIndex.put(2131362645, 2);
		viewIdToIndex.put(2131362012, 3);
		viewIdToIndex.put(2131362651, 4);
		viewIdToIndex.put(2131362650, 5);
		viewIdToIndex.put(2131362649, 6);
		viewIdToIndex.put(2131361985, 7);
	}

	public CardSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingCircuit, View root)
	{
		this(bindingCircuit, root, ViewDataBinding.mapBindings(bindingCircuit, root, 8, includes, viewIdToIndex));
	}

	private CardSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingCircuit, View root, Object[] bindings)
	{
		// The slot-to-parameter order decides which view lands in which base field; for example,
		// slot 7 becomes backButton and slot 1 becomes titleText. The 0 means this binding
		// registers no observable slots.
		super(bindingCircuit, root, 0, (Button) bindings[7],
				(TextView) bindings[1], (CardView) bindings[3], (ScrollView) bindings[2], (Button) bindings[6],
				(TextView) bindings[5], (SwitchCompat) bindings[4]);

		// Overwritten right away by invalidateAll at the end of the constructor.
		dirtyFlags = -1;

		rootLayout = (ConstraintLayout) bindings[0];

		rootLayout.setTag(null);

		// Stores this binding in the root's tag, so the binding can be found again from the view.
		setRootTag(root);

		invalidateAll();

	}

	@Override
	protected void executeBindings()
	{
		synchronized (this)
		{
			// clear dirty flag
			this.dirtyFlags = 0;
		}
	}

	@Override
	public boolean hasPendingBindings()
	{
		synchronized (this)
		{
			if (dirtyFlags != 0)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll()
	{
		synchronized (this)
		{
			dirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int binding, Object nativeController, int fieldId)
	{
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable)
	{
		if (com.lanrilor.rm.agent.BR.viewModel == variableId)
		{
			setViewModel((StubViewModel) variable);
			return true;
		}
		return false;
	}

	@Override
	public void setViewModel(StubViewModel viewModel1)
	{
		// Only stored: executeBindings reads nothing from the model, so no dirty bit or rebind is
		// involved.
		viewModel = viewModel1;
	}
}
