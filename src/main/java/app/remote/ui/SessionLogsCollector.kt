/*
 * Passes every list emitted by the session event flow straight to the adapter's submitList,
 * replacing the shown rows.
 */
package app.remote.ui

import com.lannotia.core.dao.AuditSessionEventData
import kotlinx.coroutines.flow.FlowCollector

internal class SessionLogsCollector(private val adapter: ToolAdapter2) :
    FlowCollector<List<AuditSessionEventData>> {
    override suspend fun emit(value: List<AuditSessionEventData>) {
        adapter.submitList(value)
    }
}
