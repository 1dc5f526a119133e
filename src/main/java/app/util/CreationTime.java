package app.util;

/**
 * Memorizza l'istante di creazione dell'oggetto; il valore passato al costruttore non viene usato
 */
public class CreationTime {
    /**
     * Milliseconds since the epoch, taken at construction.
     */
    public final long createdAt;

    public CreationTime(long createdAt) {
        this.createdAt = System.currentTimeMillis();
    }
}
