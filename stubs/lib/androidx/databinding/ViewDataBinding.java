// Stand-in for the data-binding runtime's androidx.databinding.ViewDataBinding (not served by a
// registry here): the base of the binding classes that the build generates from <layout> layouts.
// It holds the root view and sets the texts of android:text="@{...}" views, which the build tags
// with their expression; other binding expressions are not evaluated.
package androidx.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Sets the text of every view whose android:text is the expression. */
    protected void setText(String expression, Object value) {
        setText(root, "text:" + expression, value == null ? "" : String.valueOf(value));
    }

    private static void setText(View view, String tag, String text) {
        if (view instanceof TextView && tag.equals(view.getTag())) ((TextView) view).setText(text);
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) setText(group.getChildAt(i), tag, text);
    }
}
