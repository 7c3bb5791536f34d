package androidx.databinding;

/**
 * The binding component that the data-binding runtime names and each app defines: this app's
 * layouts use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
