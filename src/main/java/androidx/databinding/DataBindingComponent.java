package androidx.databinding;

/**
 * The binding component that the data-binding compiler writes for each app: it holds the binding
 * adapters that need an instance, and this app has none, so it is empty.
 */
public interface DataBindingComponent {
}
