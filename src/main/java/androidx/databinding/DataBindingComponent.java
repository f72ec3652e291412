package androidx.databinding;

/**
 * The component that carries instance binding adapters to the bindings. The data-binding build step writes it; this
 * app has no instance adapters, so it is empty.
 */
public interface DataBindingComponent {
}
