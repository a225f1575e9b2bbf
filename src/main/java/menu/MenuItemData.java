package menu;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

/** A menu item that is not part of a menu, built from a context and a title. */
public final class MenuItemData extends ActionMenuItem {
    public MenuItemData(Context context, CharSequence title) {
        // The item id is android.R.id.home; group, category and order are all 0.
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
