package model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One row of an information list: a label and its value, with an optional numeric id.
 */
public final class InfoItem {
    private final Integer id;
    private final String label;
    private final String value;

    public InfoItem(Integer id, String label, String value) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(value, "value");
        this.id = id;
        this.label = label;
        this.value = value;
    }

    /**
     * Bit 1 of mask set means the id was omitted and is null. The marker is ignored.
     */
    public InfoItem(Integer id, String label, String value, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : id, label, value);
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getValue() {
        return this.value;
    }
}
