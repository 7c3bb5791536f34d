package notification.sidechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {

    @Test
    public void aCallThroughTheBinderReachesTheService() throws Exception {
        List<String> calls = new ArrayList<>();
        NotificationSideChannel.Stub service = new NotificationSideChannel.Stub() {
            @Override
            public void notifyChannel(String packageName, int id, String tag, Notification notification) {
                calls.add(packageName + " " + id + " " + tag + " " + notification.getChannelId());
            }
        };
        assertSame(service, NotificationSideChannel.Stub.asInterface(service));

        // A binder of another process: no local interface, so the client gets the proxy.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                data.setDataPosition(0);
                return service.transact(code, data, reply, flags);
            }
        };
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "alerts").build();
        NotificationSideChannel.Stub.asInterface(remote).notifyChannel("com.example", 7, "tag", notification);

        assertEquals(List.of("com.example 7 tag alerts"), calls);
    }
}
