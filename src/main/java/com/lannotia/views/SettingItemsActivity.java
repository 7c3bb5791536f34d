/*
 * Shows one of three panels chosen by the request extra. Code 102 shows licence text read from a
 * raw resource. Code 103 shows an about list with version and enrollment server. Code 108 shows a
 * log list loaded asynchronously through LogManager. onResume toggles the three containers so the
 * chosen one is the only one visible, and the activity finishes whenever it is paused. For logs, a
 * background task registers a listener whose callback fills the list on the UI thread and stops
 * the spinner. onDestroy unregisters that listener.
 */
package com.lannotia.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanrilor.rm.agent.R;

import app.logging.Logger;

import enrollment.EnrollmentManager;

import model.EnrollmentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import o4.LogsAdapter;

import o8.UiString;

import s1.LogFailure;
import s1.LogManager;

import task.pool.Task;
import task.pool.TaskManager;

import app.net.AppUtil;

public class SettingItemsActivity extends Activity {
    /**
     * Assigned on a TaskManager thread, and only for request 108. Otherwise it stays null.
     */
    LogManager.LogListener logListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int requestCode = 0;
        if(getIntent().hasExtra("request")){
            Bundle extras = getIntent().getExtras();
            requestCode = extras.getInt("request");
        } else {
            // Without a request extra the activity finishes, but the rest of onResume still runs
            // with code 102, so the licence panel is filled.
            finish();
            requestCode = 102;
        }
        ((Button)findViewById(R.id.agree_button)).setText(UiString.LAUNCHER_CLOSE.resolve(getApplicationContext()));
        ((TextView) findViewById(R.id.osl_content_view)).setBackgroundColor(0);

        // The codes are tested independently. An unknown code, such as 104, sets only the
        // label-free parts above and leaves the containers as the layout defines them.
        if (requestCode == 102){
            ((TextView) findViewById(R.id.content_label)).setText(UiString.LAUNCHER_OSL.resolve(getApplicationContext()));
            ((TextView) findViewById(R.id.osl_content_view)).setText(readOslText());
            findViewById(R.id.tvscroll).setVisibility(View.VISIBLE);
            findViewById(R.id.about_conten_lv).setVisibility(View.GONE);
            findViewById(R.id.logsRV).setVisibility(View.GONE);
        }
        if (requestCode == 103){
            ((TextView) findViewById(R.id.content_label)).setText(UiString.ABOUT.resolve(getApplicationContext()));
            findViewById(R.id.tvscroll).setVisibility(View.GONE);
            findViewById(R.id.about_conten_lv).setVisibility(View.VISIBLE);
            findViewById(R.id.logsRV).setVisibility(View.GONE);
            ListView aboutListView = ((ListView) findViewById(R.id.about_conten_lv));
            aboutListView.setAdapter(buildAboutAdapter());
        }
        if (requestCode == 108) {
            ((TextView) findViewById(R.id.content_label)).setText(getString(R.string.logs));
            findViewById(R.id.tvscroll).setVisibility(View.GONE);
            findViewById(R.id.about_conten_lv).setVisibility(View.GONE);
            findViewById(R.id.logsRV).setVisibility(View.VISIBLE);
            final ListView logsList = (ListView) findViewById(R.id.insessionlogslv);
            // The spinner runs and the list stays hidden until the listener delivers results.
            showProgress();
            logsList.setEmptyView(findViewById(R.id.emptyElement));
            logsList.setVisibility(View.GONE);
            // Registration happens off the UI thread. Results arrive later through onLogsLoaded.
            TaskManager.getInstance("").submit(new Task() {
                @Override
                public void run() {
                    logListener = new LogManager.LogListener() {
                        @Override
                        public void onLogsLoaded(final ArrayList list) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty list gets no adapter, so the view set with
                                    // setEmptyView shows instead.
                                    if(list.size() != 0){
                                        LogsAdapter dbAdapter = new LogsAdapter(SettingItemsActivity.this, list);
                                        logsList.setAdapter(dbAdapter);
                                    }
                                    logsList.invalidate();
                                    hideProgress();
                                    logsList.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onLogError(LogFailure logFailure) {

                        }
                    };
                    LogManager.getInstance(getApplicationContext()).addListener(logListener);
                }

            });
        }
    }

    /**
     * titles and values are parallel arrays and form one row per index. The server URL is filled
     * only when enrollment status is Enrolled, otherwise it is an empty string. SimpleAdapter maps
     * titleKey to text1 and detailKey to text2.
     */
    private ListAdapter buildAboutAdapter() {
        List<Map<String, String>> aboutData = new ArrayList<>();
        String enroll_server = "";
        if(EnrollmentManager.getInstance(getApplicationContext()).getEnrollment().status == EnrollmentInfo.Status.Enrolled) {
            enroll_server = EnrollmentManager.getInstance(getApplicationContext()).getEnrollment().serverUrl;
        }
        String titles[] = {getString(R.string.app_version), getString(R.string.ENROLL_SERVER)};
        String values[] = {AppUtil.getInstance(getApplicationContext()).getVersionName(), enroll_server};
        for (int i = 0; i < titles.length; i++) {
            Map row = new HashMap<String, String>();
            row.put("titleKey", titles[i]);
            row.put("detailKey", values[i]);
            aboutData.add(row);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                this,
                aboutData,
                R.layout.about_list_item,
                new String[] {"titleKey", "detailKey"},
                new int[] {R.id.text1, R.id.text2});
        return simpleAdapter;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause closes the panel, so returning to the app never shows a stale one.
        finish();
    }

    public void privacyAccepted(View v) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reads the raw resource in 4096-byte chunks and decodes each chunk with the default charset.
     * Two line separators are added after a complete read. If reading fails, the text read so far
     * is returned without those separators.
     */
    private String readOslText() {
        InputStream oslStream = getResources().openRawResource (R.raw.osl_android);
        StringBuilder builder = new StringBuilder();
        byte[] buffer = new byte[4096];
        int length;

        try
        {
            // read returns -1 at end of stream, which ends the loop.
            while ((length = oslStream.read(buffer)) > 0)
            {
                builder.append(new String(buffer, 0, length, Charset.defaultCharset()));
            }
            builder.append(System.lineSeparator());
            builder.append(System.lineSeparator());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }finally {
            try {
                // A failure to close is logged and otherwise ignored. The text already built is
                // still returned.
                oslStream.close();
            } catch (IOException e) {
                Logger.logDebug("Exception while closing file. not major issue");
                Logger.logException(e);
            }
        }
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null unless the logs panel was opened, so there is nothing to remove in that case.
        if(logListener != null){
            LogManager.getInstance(getApplicationContext()).removeListener(logListener);
        }
    }

    private void showProgress() {
        runOnUiThread(() -> startProgressAnimation());
    }

    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) findViewById(R.id.progress_logs);
                imageView.clearAnimation();
                imageView.setVisibility(View.GONE);
            }
        });
    }

    private void startProgressAnimation() {

        // Spins the image about its own centre, one full turn per 1000 ms, forever, at constant
        // speed thanks to the linear interpolator.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView imageView = (ImageView) findViewById(R.id.progress_logs);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(rotate);
    }

}
