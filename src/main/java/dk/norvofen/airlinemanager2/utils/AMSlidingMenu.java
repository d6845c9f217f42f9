package dk.norvofen.airlinemanager2.utils;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A menu that slides in over the activity's content from the left or the right side. The menu
 * layout is inflated into the activity's window by the constructor, so its views can be looked up
 * with findViewById right after.
 */
public class AMSlidingMenu {
    public enum LeftMenuType {
        LEFT,
        RIGHT
    }

    private final DrawerLayout drawer;
    private final View menuView;

    /**
     * Wraps the activity's current content in a DrawerLayout holding the menu on its side.
     *
     * @param showing whether the menu starts open
     * @param slideEnabled whether a swipe opens and closes the menu, besides toggle()
     * @param shadowWidth the width in dp of the shadow the open menu casts on the content
     */
    public AMSlidingMenu(Activity activity, LeftMenuType type, int layoutId, int width, boolean showing,
                         boolean slideEnabled, int shadowWidth) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View main = content.getChildAt(0);
        content.removeView(main);

        drawer = new DrawerLayout(activity);
        drawer.addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menuView = activity.getLayoutInflater().inflate(layoutId, drawer, false);
        drawer.addView(menuView, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                type == LeftMenuType.LEFT ? Gravity.LEFT : Gravity.RIGHT));
        drawer.setDrawerElevation(shadowWidth * activity.getResources().getDisplayMetrics().density);
        content.addView(drawer);

        setSlideEnabled(slideEnabled);
        if (showing) {
            drawer.openDrawer(menuView, false);
        }
    }

    /**
     * Opens and closes at once, without the slide animation, which advances only while the window is
     * drawn.
     */
    public void toggle() {
        if (isMenuShowing()) {
            hide();
        } else {
            drawer.openDrawer(menuView, false);
        }
    }

    public boolean isMenuShowing() {
        return drawer.isDrawerVisible(menuView);
    }

    public void hide() {
        drawer.closeDrawer(menuView, false);
    }

    public void setSlideEnabled(boolean enabled) {
        drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                menuView);
    }

    /**
     * Shows the submenu under its header button, or hides it when it is already shown. The header
     * is marked selected while its submenu is open.
     */
    public void openSubMenu(int subMenuId, int buttonId) {
        View subMenu = menuView.findViewById(subMenuId);
        boolean open = subMenu.getVisibility() != View.VISIBLE;
        subMenu.setVisibility(open ? View.VISIBLE : View.GONE);
        menuView.findViewById(buttonId).setSelected(open);
    }
}
