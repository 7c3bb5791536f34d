/*
 * Shows the audit event log for one session as a list. onViewCreated builds a ToolAdapter2 with
 * this fragment as click listener. It then collects the database's observeSessions flow for the
 * stored handle and hands each emitted list to the adapter through SessionLogsCollector. Whenever
 * rows are inserted, the list scrolls so the first inserted row sits at the top.
 */
package app.remote.ui

import com.lanrilor.rm.agent.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemListBinding
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.core.dao.AuditSessionEventData
import kotlinx.coroutines.launch

class SessionLogsFragment() : Fragment(R.layout.item_list),
    AuditEventClickListener {

    // The handle is kept in the arguments, so the fragment the system re-creates still has it.
    constructor(sessionHandle: String) : this() {
        arguments = bundleOf("sessionHandle" to sessionHandle)
    }

    private lateinit var binding: ItemListBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ItemListBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ToolAdapter2(this@SessionLogsFragment)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // positionStart is where the new rows begin; inserting at 0 scrolls back to the top,
            // while rows appended at the end are brought to the top edge.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    positionStart, 0
                )
            }
        })

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.addItemDecoration(VerticalSpacingDecoration(5))
        binding.recyclerView.adapter = adapter

        // The coroutine lives in the fragment lifecycle, but flowWithLifecycle on the view
        // lifecycle collects only while the view is at least STARTED and ends when the view is
        // destroyed, so lists are not submitted to a dead view.
        lifecycle.coroutineScope.launch {
            // requireArguments and the !! throw unless the fragment was built with a session
            // handle in its arguments.
            AssistDatabase.getInstance(requireContext())
                .observeSessions(requireArguments().getString("sessionHandle")!!)
                .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
                .collect(SessionLogsCollector(adapter))
        }

    }

    override fun onEventClick(data: AuditSessionEventData) {
    }
}
