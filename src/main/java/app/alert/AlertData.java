package app.alert;

import W4.r_2;

import q4.e_2;

// Serialized to JSON with the fields of the extending classes.
public abstract class AlertData {

    /**
     * Produces JSON for this alert, including the fields of the concrete subclass.
     */
    public final String toJson2() {
        String s = new e_2().s(this);
        r_2.e(s, "toJson(...)");
        return s;
    }
}
