/*
 * Shows an appcompat MenuBuilder through a MenuPopupHelper anchored to a view. The longest
 * constructor wires both objects: item selections from the builder go to menuItemClickListener,
 * and popup dismissal goes to dismissListener. Each listener is read only when its event fires, so
 * it may be set or replaced after construction. The shorter constructors default to no gravity and
 * the theme's popupMenuStyle attribute.
 */
package dalteza;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.R;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

/**
 * A {@code PopupMenu2} displays a {@link Menu} in a popup window anchored to
 * the view passed to its constructor.
 */
public class PopupMenu2 {
	public final MenuBuilder menu;
	public final MenuPopupHelper popup;

	public OnMenuItemClickListener menuItemClickListener;
	public OnDismissListener dismissListener;


	public PopupMenu2(Context context, View anchor) {
		this(context, anchor, Gravity.NO_GRAVITY);
	}

	public PopupMenu2(
			Context context, View anchor, int gravity) {
		this(context, anchor, gravity, R.attr.popupMenuStyle, 0);
	}

	public PopupMenu2(
			Context context, View anchor, int gravity, int popupStyleAttr,
			int popupStyleRes) {

		menu = new MenuBuilder(context);
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
				// With no listener the selection reports false, which leaves the item unhandled.
				return menuItemClickListener != null
						&& menuItemClickListener.onMenuItemClick(item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder menu) {
				// Do nothing
			}
		});
		// The false argument is the helper's overflow-only flag; the gravity is applied here,
		// before show is ever called.
		popup = new MenuPopupHelper(context, menu, anchor, false, popupStyleAttr, popupStyleRes);
		popup.setGravity(gravity);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
				if (dismissListener != null) 
				{
					dismissListener.onDismiss2(PopupMenu2.this);
				}
			}
		});
	}

	
	public void setOnMenuItemClickListener(PopupMenu2.OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	
	public void show() {
		popup.show();
	}


	public Menu getMenu() {
		return menu;
	}

	
	public interface OnMenuItemClickListener {
		
		boolean onMenuItemClick(MenuItem item);
	}
	
	
	public interface OnDismissListener {
		
		void onDismiss2(PopupMenu2 menu);
	}
}
