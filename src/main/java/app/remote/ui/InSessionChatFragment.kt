/*
 * Shows the chat for the current remote-control session and lets the device user send messages to
 * a participant picked in a spinner. onViewCreated wires the listeners and the list, then collects
 * the session's stored messages from the database. For each emission it switches between the empty
 * hint and the list, marks incoming broadcast messages as SEEN and hands the list to the adapter.
 * Sending builds a ChatMessageData, saves it on the IO dispatcher and then posts it through the
 * activity-scoped UxViewModel. The binding is created in onCreateView, so every later step depends
 * on that call having run first.
 */
package app.remote.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.agent4.CoroutineContexts
import app.audit.store.ChatMessageData
import app.binding.EditorBinding
import app.logging.Logger
import app.remotecontrol.RemoteControlSession
import app.session.ParticipantStateHolder
import app.session3.NotificationHelper
import app.toolstate.ToolState
import app.ux.UxViewModel
import com.lanrilor.rm.agent.R
import com.lannotia.aplistener.messages.Participants.Participant
import com.lannotia.aplistener.messages.Participants
import com.lannotia.core.dao.AssistDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.MessageStatus
import message.MessageType2
import java.net.URI
import java.nio.charset.Charset

class InSessionChatFragment : Fragment(R.layout.fragment_chat), View.OnClickListener, AdapterView.OnItemSelectedListener {
    
    /**
     * Set in onCreateView; any access before that throws because the property is lateinit.
     */
    private lateinit var binding: EditorBinding
    private lateinit var viewModel: TextViewModel
    /**
     * Activity-scoped, so the session data and the chat posting are shared with other fragments of
     * the same activity.
     */
    private val uxViewModel: UxViewModel by activityViewModels()
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EditorBinding.inflate(layoutInflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.viewModel = ViewModelProvider(this)[TextViewModel::class.java]
        binding.hint.setOnClickListener(this)
        binding.avatar.setOnClickListener(this)
        binding.title.setOnClickListener(this)
        binding.subtitle.setOnClickListener(this)
        binding.spinner.onItemSelectedListener = this
        binding.actionButton.setOnClickListener {
            onSendClicked()
        }
        
        binding.closeButton.setOnClickListener {
            onSendDefaultClicked()
        }
        
        val adapter = MessageAdapter()
        
        // Each time new rows are inserted, the first one is aligned to the top edge; submitting a
        // list that adds row 5 puts row 5 at the top.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                val layoutManager = binding.list.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(positionStart, 0)
            }
        })
        
        val layoutManager = LinearLayoutManager(requireContext())
        // Short lists sit at the bottom of the view, above the input.
        layoutManager.stackFromEnd = true
        binding.list.layoutManager = layoutManager
        binding.list.addItemDecoration(VerticalSpacingDecoration(10))
        binding.list.adapter = adapter
        
        // The hint stays visible until the first database emission arrives.
        binding.hint.visibility = View.VISIBLE
        binding.list.visibility = View.GONE
        // The database is observed only if a session handle exists when the view is created;
        // without one, no messages load.
        uxViewModel.sessionData.value?.sessionHandle?.let { sessionHandle ->
            lifecycle.coroutineScope.launch {
                // flowWithLifecycle pauses collection whenever the view drops below STARTED and
                // resumes it on return.
                AssistDatabase.getInstance(requireContext()).observeChatMessages(sessionHandle)
                    .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                    .collect { messages ->
                        if (messages.isEmpty()) {
                            binding.hint.visibility = View.VISIBLE
                            binding.list.visibility = View.GONE
                        } else {
                            binding.hint.visibility = View.GONE
                            binding.list.visibility = View.VISIBLE
                        }
                        messages.forEach { msg ->
                            if (msg.toId == 0 || msg.toId == 65535) {
                                msg.state = MessageStatus.SEEN.ordinal
                                // The write happens off the main thread; the flag is already set
                                // on the object that the adapter receives below.
                                CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Saving Chat Message from UI")) {
                                    AssistDatabase.getInstance(requireContext()).saveChatMessage(msg)
                                }
                            }
                        }
                        // Submitted after the SEEN flags are set, so the adapter sees the updated
                        // state values.
                        adapter.submitList(messages)
                    }
            }
        }
        
        // The send button follows every change in session state.
        uxViewModel.sessionData.observe(viewLifecycleOwner) { session ->
            updateSendButtonState(session)
        }
        ParticipantStateHolder.getParticipants().observe(viewLifecycleOwner) { participants ->
            updateParticipantSpinner(participants)
        }
        
        // Seeds the spinner from the current participants. It stays null if none are known yet,
        // until the observer above replaces it.
        binding.spinner.adapter =
            ParticipantStateHolder.getParticipants().value?.let { ParticipantSpinnerAdapter(
                requireContext(),
                it
            ) }
        CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Querying Participants from UI")) {
            uxViewModel.unlock()
        }
        
        // Scrolling waits 500 ms on the main thread, giving the first database emission time to
        // fill the adapter.
        Handler(Looper.getMainLooper()).postDelayed({
            scrollToTargetMessage()
        }, 500)
        // Opening the chat clears all notifications.
        NotificationHelper.cancelAllNotifications(requireContext())
    }
    
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            // Taps on the header views or the input move focus to the input; any other registered
            // view, such as the hint, only logs a warning.
            R.id.avatar, R.id.title, R.id.subtitle, R.id.input -> {
                binding.input.requestFocus()
            }
            
            else -> {
                Logger.logWarning("FragmentInSessionChat", "onClick", "Ignore this event: onClick(${v.id})")
            }
        }
    }
    
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Do nothing
    }
    
    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Do nothing
    }
    
    private fun onSendClicked() {
        // Null or blank input is ignored. The text is cleared only if a Participant is selected,
        // so nothing is lost when no recipient is chosen.
        val text = binding.input.text ?: return
        if (text.isBlank()) return
        val participant = binding.spinner.selectedItem
        if (participant is Participant) {
            sendChatMessage(participant.id, text.toString())
            text.clear()
        }
    }
    
    // Scrolls to the message named by a "chat" URI in the parent's arguments, else to the last message.
    private fun scrollToTargetMessage() {
        val input1 = parentFragment?.arguments?.getString("inputData")
        val messageId: String?
        if (input1 != null) {
            val uri: URI? = URI.create(input1)
            if (uri == null || uri.scheme != "chat") return
            val parts = uri.path.split("/")
            if (parts.size > 2) messageId = parts[2]
            else return
            (binding.list.adapter as MessageAdapter?)?.let {
                val position = it.indexOfMessage(messageId)
                Logger.logDebug("FragmentInSessionChat", "Position: $position, MessageId: $messageId")
                binding.list.scrollToPosition(position)
            }
        } else binding.list.adapter?.let { it1 -> binding.list.scrollToPosition(it1.itemCount - 1) }
    }
    
    private fun onSendDefaultClicked() {
        val participant = binding.spinner.selectedItem
        if (participant is Participant) {
            val targetId = participant.id
            // The preset text comes from a string resource; it is sent only if a Participant is
            // selected.
            val text = requireContext().getString(R.string.participant_latest_screen)
            sendChatMessage(targetId, text)
        }
    }
    
    private fun updateSendButtonState(session: RemoteControlSession) {
        // Enabled and clickable only while the session state is OPEN.
        binding.actionButton.isEnabled = session.sessionState == ToolState.OPEN
        binding.actionButton.isClickable = session.sessionState == ToolState.OPEN
    }
    
    private fun updateParticipantSpinner(participants: Participants) {
        // A fresh adapter is built from each new participant list.
        binding.spinner.adapter = ParticipantSpinnerAdapter(requireContext(), participants)
    }
    
    private fun sendChatMessage(targetId: Int, text: String) {
        val uxSessionData = uxViewModel.sessionData.value
        // Without a session handle, the message is stored under the literal "NO_HANDLE".
        val sessionHandle = uxSessionData?.sessionHandle ?: "NO_HANDLE"
        
        val msg = ChatMessageData(
            sessionHandle = sessionHandle,
            timeStamp = System.currentTimeMillis(),
            messageType = MessageType2.CHAT.ordinal,
            from = "Device",
            fromId = 0,
            to = if (targetId == 0) "Everyone" else ParticipantStateHolder
                .getParticipantName(targetId.toShort()),
            toId = if (targetId == 0) -1 else targetId,
            messageData = text.toByteArray(Charset.forName("UTF-8")),
            state = MessageStatus.SENDING.ordinal
        )
        // The message is saved with SENDING status before it is posted, so it appears in the
        // observed list regardless of how the post turns out.
        CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Sending Chat Message from UI")) {
            Logger.logDebug("Chat Message: $msg")
            AssistDatabase.getInstance(requireContext()).saveChatMessage(msg)
            uxViewModel.postChatMessage(msg)
        }
        
    }
}
