/*
 * A mutable holder for a popup menu's view, title, window callback and prepared flag.
 */
package app.dispatch;

import android.view.View;
import android.view.Window;

public final class PopupMenuState {
    public View view;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
