package app.alert;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

// Serialized to JSON with the fields of the extending classes.
public abstract class AlertData {

    /**
     * Produces JSON for this alert, including the fields of the concrete subclass.
     */
    public final String toJson() {
        String s = new Gson().toJson(this);
        Intrinsics.checkNotNullExpressionValue(s, "toJson(...)");
        return s;
    }
}
