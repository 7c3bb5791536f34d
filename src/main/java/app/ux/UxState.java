/*
 * Immutable value pairing a UI phase with a module id, a feature id and an Intent. Equality, hash
 * and toString cover all four fields, though only the phase and the intent have getters.
 */
package app.ux;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;

public final class UxState {
    private final UxPhase state;
    private final short moduleId;
    private final long featureId;
    private final Intent intent;

    public UxState(UxPhase phase, short moduleId, long featureId, Intent intent) {
        Intrinsics.checkNotNullParameter(phase, "state");
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.state = phase;
        this.moduleId = moduleId;
        this.featureId = featureId;
        this.intent = intent;
    }

    public final Intent getIntent() {
        return this.intent;
    }

    public final UxPhase getState() {
        return this.state;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UxState)) {
            return false;
        }
        UxState uxState = (UxState) obj;
        if (this.state != uxState.state || this.moduleId != uxState.moduleId || this.featureId != uxState.featureId || !Intrinsics.areEqual(this.intent, uxState.intent)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Folds the four field hashes with multiplier 31 in declaration order, over the same
        // fields equals compares, so equal states hash alike.
        return (((((this.state.hashCode() * 31) + Short.hashCode(this.moduleId)) * 31) + Long.hashCode(this.featureId)) * 31) + this.intent.hashCode();
    }

    public UxState(UxPhase phase, short moduleId, long featureId, Intent intent, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Mask bit 4 replaces featureId with 0 and bit 8 replaces intent with a new empty Intent,
        // ignoring the passed values. With mask 12 both apply, so a null intent never reaches the
        // null check.
        this(phase, moduleId, (mask & 4) != 0 ? 0 : featureId, (mask & 8) != 0 ? new Intent() : intent);
    }

    /**
     * The engine's two-argument form: featureId 0 and a new empty Intent, as the bridge's defaults.
     */
    public UxState(UxPhase phase, short moduleId) {
        this(phase, moduleId, 0L, null, 12, null);
    }

    public String toString() {
        UxPhase phase = this.state;
        // moduleId is printed widened to int, so a value of 3 reads as moduleId=3.
        return "UxState(state=" + phase + ", moduleId=" + ((int) this.moduleId) + ", featureId=" + this.featureId + ", intent=" + this.intent + ")";
    }
}
