// Stand-in for androidx.databinding:databinding-runtime (not served): the per-app component interface.
package androidx.databinding;

public interface DataBindingComponent {
}
