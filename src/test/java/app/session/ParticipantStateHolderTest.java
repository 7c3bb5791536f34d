package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lannotia.aplistener.messages.Participants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParticipantStateHolderTest {

    private static Participants list(int hostId, Object... idsAndNames) {
        Participants participants = new Participants();
        participants.hostId = hostId;
        participants.participants = new Participants.Participant[idsAndNames.length / 2];
        for (int i = 0; i < participants.participants.length; i++) {
            Participants.Participant p = new Participants.Participant();
            p.id = (Integer) idsAndNames[2 * i];
            p.name = (String) idsAndNames[2 * i + 1];
            participants.participants[i] = p;
        }
        return participants;
    }

    private static void update(Context context, Participants participants) {
        ParticipantStateHolder.updateParticipants(context, "stcp://127.0.0.1:1/s", participants);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rosterChangesAreReportedAndNamesResolved() {
        Context context = RuntimeEnvironment.getApplication();

        // The first list reports only the device's own entry (id 0).
        update(context, list(1, 0, "Device", 1, "Agent", 2, "Expert"));
        assertEquals("Device joined the session", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ParticipantStateHolder.getParticipants().getValue().participants.length);

        // A shorter list reports who left; a new host id in the list is reported too.
        update(context, list(2, 0, "Device", 2, "Expert"));
        assertTrue(ShadowToast.showedToast("Agent left"));
        assertFalse(ShadowToast.showedToast("Expert left"));
        assertEquals("Expert is host", ShadowToast.getTextOfLatestToast());

        // A longer list reports who joined.
        update(context, list(2, 0, "Device", 2, "Expert", 5, "Guest"));
        assertEquals("Guest joined", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Expert joined"));

        // Names come from the held list; an unknown id is labelled with its unsigned value.
        assertEquals("Expert", ParticipantStateHolder.getParticipantName((short) 2));
        assertEquals("Participant(65535)", ParticipantStateHolder.getParticipantName((short) -1));
    }
}
