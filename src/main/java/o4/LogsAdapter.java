package o4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.audit.store.SessionData;
import com.lanrilor.rm.agent.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per session of the history: its handle and when it started.
 */
public class LogsAdapter extends ArrayAdapter<SessionData> {

    public LogsAdapter(Context context, List<SessionData> sessions) {
        super(context, R.layout.session_logs_list_item, sessions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(getContext()).inflate(R.layout.session_logs_list_item, parent, false);
        SessionData session = getItem(position);
        row.setText(session.getSessionHandle() + "\n" + DateFormat.getDateTimeInstance().format(new Date(session.getSessionStart())));
        return row;
    }
}
