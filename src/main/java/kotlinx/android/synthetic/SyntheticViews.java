// Stands in for the Kotlin Android Extensions generator's view lookup (its cached find): the view with the id, or null
// where there is none (a fragment whose view is gone, a layout without the id). Like the generated one, its result is a
// platform type, which the accessors keep, so their callers read a view as non-null or as possibly null.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.view.View;

public final class SyntheticViews {
    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T find(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }
}
