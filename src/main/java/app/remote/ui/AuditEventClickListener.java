/*
 * Callback through which an audit event row reports its tapped item to the owner.
 */
package app.remote.ui;

import com.lannotia.core.dao.AuditSessionEventData;

public interface AuditEventClickListener {
    void onEventClick(AuditSessionEventData item);
}
