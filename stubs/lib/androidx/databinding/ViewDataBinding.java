// Stand-in for the data-binding runtime's androidx.databinding.ViewDataBinding (not served by a
// registry here): the base of the binding classes that the build generates from <layout> layouts.
// It holds the root view; binding expressions are not evaluated.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
