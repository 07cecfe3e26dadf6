// Stand-in for Architectury: result of an event listener, telling whether later listeners still run.
package dev.architectury.event;

import org.jetbrains.annotations.Nullable;

/**
 * Only pass and interruptFalse exist in this stub; Architectury's EventResult also offers
 * interruptTrue, interruptDefault and interrupt(Boolean), with isTrue beside isFalse.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult INTERRUPT_FALSE = new EventResult(true, false);

    private final boolean interruptsFurtherEvaluation;
    @Nullable
    private final Boolean value;

    private EventResult(boolean interruptsFurtherEvaluation, @Nullable Boolean value) {
        this.interruptsFurtherEvaluation = interruptsFurtherEvaluation;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptFalse() {
        return INTERRUPT_FALSE;
    }

    public boolean interruptsFurtherEvaluation() {
        return interruptsFurtherEvaluation;
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }

    @Override
    public String toString() {
        return interruptsFurtherEvaluation ? "EventResult[interrupt " + value + "]" : "EventResult[pass]";
    }
}
