package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for appcompat's SearchView: the served one keeps mOnQueryTextFocusChangeListener
 * package-private, and FocusChangeHandler reads it. A plain View with that field public.
 */
public class SearchView extends View {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}
