/*
 * Abstract serializable base whose subclasses report emptiness; its package-private constructor
 * keeps subclasses inside this package.
 */
package util.describe;

import java.io.Serializable;

public abstract class EmptyAware<T> implements Serializable {
    EmptyAware() {
    }

    public abstract boolean isNotEmpty();
}
