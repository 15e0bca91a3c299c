// Stand-in for the data-binding runtime's androidx.databinding.DataBindingUtil (not served by a
// registry here): sets an activity's content view from a layout and returns the layout's binding,
// which the build generates (DataBinderMapperImpl maps layout ids to binding classes).
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (T) DataBinderMapperImpl.getDataBinder(root, layoutId);
    }
}
