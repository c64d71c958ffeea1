// Stand-in for the class Android's data-binding compiler generates into each app
// (androidx.databinding.DataBindingComponent): not the real generated code. The app declares no
// instance binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
