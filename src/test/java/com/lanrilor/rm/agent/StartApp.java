package com.lanrilor.rm.agent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import anchor.AnchorServer;
import com.lannotia.core.dao.AssistDatabase;
import com.lannotia.services.ApService;
import com.lannotia.services.SessionTestKitKt;
import console.ConsoleStandIn;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as its users meet it, under Robolectric, with the anchor and console
 * stand-ins: the managed configuration points at the anchor as an EMM does, the health check
 * enrolls the device, the activity that the manifest names for MAIN/LAUNCHER starts and Start
 * session is pressed; the session opens at the console and the program hands over to the session
 * screen. Prints the texts of both screens and writes target/start-screen.png and
 * target/session-screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConsoleStandIn console = new ConsoleStandIn();
        AnchorServer anchor = new AnchorServer("stcp://127.0.0.1:" + console.port());
        try {
            SessionTestKitKt.enrollWith(context, anchor);
            SessionTestKitKt.prepareSessionDevice(context);

            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> home = Robolectric.buildActivity(launcher, launch).setup();
            Button startSession = home.get().findViewById(R.id.secondary_action);
            SessionTestKitKt.waitFor("session button enabled", startSession::isEnabled);

            List<String> texts = show(home.get(), "target/start-screen.png");
            String versionLabel = context.getString(R.string.knoxAssist_version) + " : "
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            assertTrue(texts.contains(versionLabel));
            System.out.println("Start session enabled: " + startSession.isEnabled());

            Pair<ServiceController<ApService>, Intent> session = SessionTestKitKt.pressStartSession(home);
            Activity sessionScreen = Robolectric.buildActivity(
                    Class.forName(session.getSecond().getComponent().getClassName()).asSubclass(Activity.class),
                    session.getSecond()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(sessionScreen, "target/session-screen.png");
            session.getFirst().get().stopSelf();
        } finally {
            anchor.close();
            console.close();
            SessionTestKitKt.forgetInstances(AssistDatabase.class);
        }
    }

    /** Prints the texts on the activity's screen and writes its screenshot to the given file. */
    private static List<String> show(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println(activity.getClass().getSimpleName() + ":");
        for (String text : texts) {
            System.out.println(text);
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
