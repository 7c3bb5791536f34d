package enrollment;

import android.content.Context;

import app.agent3.AnchorChannel;

/**
 * Whether the device holds an enrollment that its anchor accepts.
 */
public class EnrollmentValidator {

    public static boolean isEnrollmentValid(Context context) {
        return AnchorChannel.INSTANCE.isEnrollmentValidSync(context);
    }
}
