package ui

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State of the remote-control permission walkthrough (PermissionConsentActivity): the step shown,
 * whether its buttons and the request button are enabled, and the action tags its buttons send
 * (1 request, 2 retry-or-cancel dialog, 3 done).
 */
class PermissionViewModel(context: Context, val moduleId: Short, val enabledFeatures: Int) : ViewModel() {
    val buttonsEnabled = MutableLiveData<Boolean>()
    val requestEnabled = MutableLiveData(false)
    val step = MutableLiveData(0)
    private val actionEvents = MutableLiveData<Int>()

    fun updateStep() = step.postValue((step.value ?: 0) + 1)

    fun enableRequest() = requestEnabled.postValue(true)

    fun getActionEvents(): LiveData<Int> = actionEvents

    fun sendAction(tag: Int) = actionEvents.postValue(tag)

    companion object {
        @JvmStatic
        fun bindIcon(view: ImageView, resId: Int) = view.setImageResource(resId)
    }
}
