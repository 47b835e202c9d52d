package android.databinding;

/**
 * Supplies the binding adapters that layouts name. No layout of this app names one, so it has no
 * members; the data-binding compiler that would generate it doesn't run here.
 */
public interface DataBindingComponent {
}
