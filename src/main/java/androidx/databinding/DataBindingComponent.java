package androidx.databinding;

/**
 * The component that data binding generates for the app: the bindings' adapters are all static,
 * so it declares no getters.
 */
public interface DataBindingComponent {
}
