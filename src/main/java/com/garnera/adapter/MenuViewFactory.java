/*
 * Builds side-menu item views by handing a destination, a text resource and an icon resource to a
 * MenuItemFactory. Two inputs are used separately: type selects the destination and menuId selects
 * the text and icon. For example, type "chat" with menuId "CHAT" gives O_GROUP_CHAT with
 * R.string.chat and R.drawable.groupchat. Both maps are filled once, in the constructor, before
 * any view can be built.
 */
package com.garnera.adapter;

import android.view.View;

import com.garnera.config.AppConfig;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;
import com.garnera.model.MenuItemFactory;

import java.util.HashMap;

public class MenuViewFactory {
    private HomeBaseActivity activity = null;
    /**
     * Maps each menu id to the string resource used as the item's label.
     */
    private HashMap<String, Integer> textMap = null;
    /**
     * Maps each menu id to the drawable used as the item's icon. It has the same eleven keys as
     * textMap.
     */
    private HashMap<String, Integer> iconMap = null;

    public MenuViewFactory(HomeBaseActivity activity) {
        this.activity = activity;
        textMap = new HashMap<String, Integer>();
        iconMap = new HashMap<String, Integer>();

        populateMaps();
    }

    /**
     * "HOME" has entries in both maps but no type branch in buildView, so it can only supply text
     * and an icon when paired with another type.
     */
    private void populateMaps() {
        textMap.put("HOME", R.string.home);
        textMap.put("ARTICLES", R.string.articles);
        textMap.put("NTF", R.string.ntf);
        textMap.put("CTLG", R.string.ctlg);
        textMap.put("CHAT", R.string.chat);
        textMap.put("PHSTRM", R.string.phstrm);
        textMap.put("BOOKINGS", R.string.bookings);
        textMap.put("BILLING", R.string.billing);
        textMap.put("SETTINGS", R.string.settings);
        textMap.put("CTUS", R.string.ctus);
        textMap.put("ABTUS", R.string.abtus);

        iconMap.put("HOME", R.drawable.home);
        iconMap.put("ARTICLES", R.drawable.articles);
        iconMap.put("NTF", R.drawable.notification);
        iconMap.put("CTLG", R.drawable.catalog);
        iconMap.put("CHAT", R.drawable.groupchat);
        iconMap.put("PHSTRM", R.drawable.photostream);
        iconMap.put("BOOKINGS", R.drawable.booking);
        iconMap.put("BILLING", R.drawable.billinfo_icon);
        iconMap.put("SETTINGS", R.drawable.settings);
        iconMap.put("CTUS", R.drawable.contact_us);
        iconMap.put("ABTUS", R.drawable.aboutus);
    }

    /**
     * Returns null when type matches none of the ten branches, for example "HOME" or an empty
     * string.
     */
    public View buildView(MenuItemFactory factory, String type, String menuId) {
        View view = null;

        // The type is compared case-insensitively, but the map lookup is case-sensitive. An ID
        // missing from the maps throws a NullPointerException when its null is unboxed.
        if (type.equalsIgnoreCase("ARTICLES")) {
            // The type "ARTICLES" leads to the O_HOME destination.
            view = factory.createMenuItem(AppConfig.Destination.O_HOME, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("CTLG")) {
            view = factory.createMenuItem(AppConfig.Destination.O_CATALOG, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("CHAT")) {
            view = factory.createMenuItem(AppConfig.Destination.O_GROUP_CHAT, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("PHSTRM")) {
            view = factory.createMenuItem(AppConfig.Destination.O_PHOTO_STREAM, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("BOOKINGS")) {
            view = factory.createMenuItem(AppConfig.Destination.O_BOOKING, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("BILLING")) {
            view = factory.createMenuItem(AppConfig.Destination.O_BILLING_INFO, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("NTF")) {
            view = factory.createMenuItem(AppConfig.Destination.O_NOTIFICATION, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("SETTINGS")) {
            view = factory.createMenuItem(AppConfig.Destination.O_SETTINGS, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("CTUS")) {
            view = factory.createMenuItem(AppConfig.Destination.O_CONTACT_US, textMap.get(menuId), iconMap.get(menuId));
        } else if (type.equalsIgnoreCase("ABTUS")) {
            view = factory.createMenuItem(AppConfig.Destination.O_ABOUT_US, textMap.get(menuId), iconMap.get(menuId));
        }

        return view;
    }

}
