package contract;

import com.lannotia.core.dao.AuditSessionEventRecord;

/**
 * Told which session audit event the user picked.
 */
public interface SessionEventListener {
    void onRecordSelected(AuditSessionEventRecord record);
}
