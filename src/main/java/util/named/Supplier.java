package util.named;

import java.util.LinkedList;
import java.util.List;

/**
 * Supplies a result.
 * @param <T> The result's type.
 */
public interface Supplier<T> {
    /**
     * @return The supplied result.
     */
    T get();

    /**
     * Supplier that can be looked up by name.
     * @param <T> The result's type {@link Supplier#get()} method in parent interface.
     */
    interface NamedSupplier<T> extends Supplier<T> {
        /**
         * @return The name this supplier is looked up by.
         */
        String getName();

        /**
         * Utility methods for {@link NamedSupplier} objects.
         */
        class NamedSuppliers {

            /**
             * Search by <code>referName</code> inside the list <code>namedSuppliers</code>.
             * @param namedSuppliers A list of named suppliers where the object to call is searched
             *                       inside this one.
             * @param referName The key to search the method to call in {@link NamedSupplier#getName()}.
             * @param <T> The result's type of the {@link Supplier#get()} method to call.
             * @return The result of {@link Supplier#get()} of the first supplier in
             *         <code>namedSuppliers</code> with that name, or null if there is none.
             */
            public static <T> T findByName(List<NamedSupplier<T>> namedSuppliers, String referName) {
                // A null list gives the same null result as no match.
                if (namedSuppliers != null) {
                    for (NamedSupplier<T> supplier : namedSuppliers) {
                        // Names must match exactly, including case. A supplier whose getName()
                        // returns null throws here.
                        if (supplier.getName().equals(referName)) {
                            // Only the first supplier with this name is called. Later ones with
                            // the same name are never invoked.
                            return supplier.get();
                        }
                    }
                }
                // Callers cannot tell this apart from a matching supplier whose get() returned
                // null.
                return null;
            }

            /**
             * @param namedSuppliers A list of {@link NamedSupplier} objects to get all refer names.
             * @param <T> The result's type of objects inside the list.
             * @return The list of all {@link NamedSupplier#getName()} of objects in
             *         <code>namedSuppliers</code>.
             */
            public static <T> List<String> namesOf(List<NamedSupplier<T>> namedSuppliers) {
                // Unlike findByName, a null list throws here. Names keep the list's order, and
                // duplicates are kept.
                List<String> result = new LinkedList<>();
                for (NamedSupplier<T> s : namedSuppliers) {
                    result.add(s.getName());
                }
                return result;
            }
        }
    }
}
