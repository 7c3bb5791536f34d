package com.lannotia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.audit.store.SessionData;
import app.net.AppUtil;
import com.lannotia.core.dao.AssistDatabase;
import com.lanrilor.rm.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import java.util.Map;

/** The older settings pages: licences, About (version, enrollment server) and the session logs. */
@RunWith(RobolectricTestRunner.class)
public class SettingItemsActivityTest {

    private SettingItemsActivity open(int request) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingItemsActivity.class).putExtra("request", request);
        return Robolectric.buildActivity(SettingItemsActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheChosenPage() {
        SettingItemsActivity osl = open(102);
        assertTrue(((TextView) osl.findViewById(R.id.osl_content_view)).getText().length() > 0);

        SettingItemsActivity about = open(103);
        ListView rows = about.findViewById(R.id.about_conten_lv);
        assertEquals(View.VISIBLE, rows.getVisibility());
        Map<?, ?> version = (Map<?, ?>) rows.getAdapter().getItem(0);
        assertEquals(AppUtil.getInstance(about).getVersionName(), version.get("detailKey"));
        assertEquals("", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("detailKey"));
    }

    @Test
    public void logsPageListsTheSessionHistory() throws Exception {
        SessionData session = new SessionData("handle-1", 1000L, 2000L, 0, "", "");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                AssistDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).getSessionDao().insertSession(session, cont));
        ListView list = open(108).findViewById(R.id.insessionlogslv);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= "handle-1".equals(((SessionData) list.getAdapter().getItem(i)).getSessionHandle());
        }
        assertTrue(listed);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
