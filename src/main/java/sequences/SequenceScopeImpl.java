package sequences;

/**
 * Declares no members; everything is inherited from SequenceScope.
 */
public final class SequenceScopeImpl<T> extends SequenceScope<T> {
}
