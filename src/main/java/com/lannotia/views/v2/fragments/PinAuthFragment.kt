/*
 * Shows a terms page in a web view next to a PIN field and reports the user's consent choice to a
 * session view model shared with the host activity. A fragment-scoped PinAuthViewModel backs the
 * data binding, and its pinValid flag moves focus through focusCallback, which is registered in
 * onViewCreated and removed in onDestroyView. Save posts Accept with the PIN, or Deny when the PIN
 * is null. Cancel opens a confirmation dialog whose key release posts a feature state, and the
 * back key sends Deny through the host activity.
 */
package com.lannotia.views.v2.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.PopupMenu
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.auth.ConsentChoice
import app.binding.SettingsBinding
import com.lanrilor.rm.agent.R
import com.lannotia.views.v2.PinAuthActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.logging.Logger
import app.remote.ui.ConfirmDialogFragment
import app.remote.ui.RemoteKeyListener
import app.assist.viewmodel.PinAuthViewModel
import app.assist.viewmodel.PinAuthViewModelFactory
import app.assist.viewmodel.SessionActionViewModel

class PinAuthFragment : Fragment(R.layout.fragment_pin_auth) {
    private lateinit var binding: SettingsBinding
    private lateinit var viewModel: PinAuthViewModel
    /**
     * Scoped to the activity, so this instance is shared with anything else in the same activity
     * that asks for it.
     */
    private val authViewModelDelegate = activityViewModels<SessionActionViewModel>()
    private val authViewModel get() = authViewModelDelegate.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = SettingsBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so pinValid changes after this point no
        // longer reach the destroyed view's binding.
        viewModel.pinValid.removeOnPropertyChangedCallback(focusCallback)
        binding.executePendingBindings()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The factory is given the application, and the provider is keyed on this fragment, so the
        // same instance is returned while the fragment lives.
        viewModel =
            ViewModelProvider(this, PinAuthViewModelFactory(requireActivity().application))
                .get(PinAuthViewModel::class.java)
        binding.viewModel = viewModel
        binding.webView.apply {
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
            setBackgroundColor(Color.TRANSPARENT)
            loadUrl(viewModel.tncUrl)
            // The web view takes initial focus, not the PIN field.
            requestFocus()
        }

        binding.pinInput.apply {
            setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    // A null event comes from the keyboard action button itself; for hardware keys
                    // only the down event acts, so the up event does not repeat the work.
                    if (event == null ||
                        event.action == KeyEvent.ACTION_DOWN
                    ) {
                        (
                            context.getSystemService(
                                Context.INPUT_METHOD_SERVICE,
                            ) as InputMethodManager
                        ).hideSoftInputFromWindow(windowToken, 0)
                        // Focus is handed on by looking up the id in the fragment's root view.
                        this@PinAuthFragment.view?.findViewById<Button>(R.id.editTextButton)?.requestFocus()
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                false
            }
        }

        binding.toggleModeButton.setOnClickListener {
            PopupMenu(context, it).apply {
                menuInflater.inflate(R.menu.pairing_popup_menu, menu)
                setOnMenuItemClickListener { menuItem ->
                    val action =
                        when (menuItem.itemId) {
                            R.id.support -> R.id.actionSupport
                            R.id.locate -> R.id.actionLocate
                            R.id.info -> R.id.actionInfo
                            R.id.uninstall -> R.id.actionUninstall
                            else -> 0
                        }
                    this@PinAuthFragment.findNavController().navigate(action)
                    dismiss()
                    true
                }
            }.also { popup ->
                MainScope().launch {
                    popup.show()
                }
            }
        }

        viewModel.pinValid.addOnPropertyChangedCallback(focusCallback)

        binding.saveButton.setOnClickListener {
            // Only a null PIN becomes Deny; an empty but non-null PIN is still posted as Accept.
            viewModel.pin.get()?.let {
                authViewModel.postResponse(
                    ConsentChoice.Accept,
                    it,
                )
            } ?: authViewModel.postResponse(ConsentChoice.Deny, "")
        }

        binding.cancelButton.setOnClickListener {
            val remoteKeyListener =
                object : RemoteKeyListener {
                    // A press only logs; the release is what posts the feature id.
                    override fun sendKeyPress(featureId: Short) {
                        Logger.logDebug("FragmentInSessionHome", "Disconnect cancelled")
                    }

                    override fun sendKeyRelease(featureId: Short) {
                        authViewModel.postFeatureState(featureId)
                    }
                }
            val confirmationDialog =
                ConfirmDialogFragment(
                    authViewModel.moduleId,
                    remoteKeyListener,
                    null,
                )
            // The tag carries the module id as an Int, so a module id of 3 gives the tag
            // "DisconnectModule: 3".
            confirmationDialog.show(
                parentFragmentManager,
                "DisconnectModule: ${authViewModel.moduleId.toInt()}",
            )
        }
        // The cast requires the host activity to be a PinAuthActivity. Returning false lets the
        // back event continue to the default handling after Deny is sent.
        view.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                (requireActivity() as PinAuthActivity).sendResponse(ConsentChoice.Deny)
            }
            false
        }
    }

    private val focusCallback =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(
                sender: Observable?,
                propertyId: Int,
            ) {
                // A null sender is ignored.
                sender ?: return
                // The cast holds because the callback is only added to pinValid. When the PIN is
                // valid, focus goes to save and the keyboard is hidden; otherwise focus returns to
                // the PIN field.
                if ((sender as ObservableBoolean).get()) {
                    binding.saveButton.requestFocus()
                    // hide keyboard
                    (requireContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE,
                    ) as InputMethodManager).hideSoftInputFromWindow(
                        binding.saveButton.windowToken,
                        0,
                    )
                } else {
                    binding.pinInput.requestFocus()
                }
            }
        }
}
