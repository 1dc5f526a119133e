package util.named;

/**
 * Shared empty instance.
 */
public interface Placeholder {
    /**
     * One shared anonymous instance, so callers can compare against EMPTY by identity.
     */
    Placeholder EMPTY = new Placeholder() {};
}
