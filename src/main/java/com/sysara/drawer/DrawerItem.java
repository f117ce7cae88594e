/*
 * Holds one navigation drawer entry, made either from a name, an icon number and a menu type, or
 * from just a title.
 */
package com.sysara.drawer;

public class DrawerItem {


    public DrawerItem(String title ){
        // A title-only item chains to the full constructor with a null name, icon 0 and a null
        // type, then sets the title; the other constructor leaves the title null.
        this(null,0,null);
        this.title = title;
    }

    public DrawerItem(String itemName, int faIcon, NavigationMenuItemTypes type){
        ItemName = itemName;
        this.faIcon = faIcon;
        this.type = type;
    }

    String ItemName;
    int faIcon;
    String title;
    NavigationMenuItemTypes type;

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getFaIcon() {
        return faIcon;
    }

    public void setFaIcon(int faIcon) {
        this.faIcon = faIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NavigationMenuItemTypes getType() {
        return type;
    }

    public void setType(NavigationMenuItemTypes type) {
        this.type = type;
    }

}
