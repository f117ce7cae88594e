/*
 * Holds the fixed catalog of gardening topics grouped by menu type, built once in the static block
 * and returned by getListItems. Each ListItem carries a title string resource id, an image asset
 * path and an HTML asset path template. The %s in that template is later filled with a language
 * code. Both paths get the gardening_info directory prefix at construction. ListItem is
 * Parcelable, so it can travel in an Intent extra or a saved-state Bundle.
 */
package com.sysara.gardeninginfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItems {

    public enum MenuItemType {GENERAL_INFO, SOWING_INFO, PESTS_INFO};

    /**
     * This map is filled only in the static block. getListItems returns these same list objects,
     * so a caller that modifies one changes it for every later caller.
     */
    private static Map<MenuItemType, List<ListItem>> mListItemMappings = new HashMap<>();
    static {
        // Example: this entry's HTML path becomes
        // "gardening_info/general_info/%s/organization_of_garden.html". Formatted with language
        // "de", it reads "gardening_info/general_info/de/organization_of_garden.html".
        List<ListItem> listItems = new ArrayList<>();
        listItems.add(new ListItem(R.string.garden_arrangement_title,
                "general_info/images/no_image.png",
                "general_info/%s/organization_of_garden.html"));
        listItems.add(new ListItem(R.string.soil_types_title,
                "general_info/images/no_image.png",
                "general_info/%s/soil_types.html"));
        listItems.add(new ListItem(R.string.fertilising_title,
                "general_info/images/no_image.png",
                "general_info/%s/fertilizing.html"));
        listItems.add(new ListItem(R.string.irrigation_title,
                "general_info/images/no_image.png",
                "general_info/%s/irrigation.html"));
        listItems.add(new ListItem(R.string.support_title,
                "general_info/images/no_image.png",
                "general_info/%s/support.html"));
        listItems.add(new ListItem(R.string.tools_title,
                "general_info/images/no_image.png",
                "general_info/%s/tools.html"));
        listItems.add(new ListItem(R.string.gardening_types_title,
                "general_info/images/no_image.png",
                "general_info/%s/garden_types.html"));
        mListItemMappings.put(MenuItemType.GENERAL_INFO, listItems);

        // Each type gets a new list; reusing the earlier list would make the types share entries.
        listItems = new ArrayList<>();
        listItems.add(new ListItem(R.string.seed_sowing_seedlings_title,
                "sowing_info/images/no_image.png",
                "sowing_info/%s/seeds.html"));
        listItems.add(new ListItem(R.string.crop_rotation_title,
                "sowing_info/images/no_image.png",
                "sowing_info/%s/rotation.html"));
        listItems.add(new ListItem(R.string.planting_plan_title,
                "sowing_info/images/no_image.png",
                "sowing_info/%s/seeding_plan.html"));
        mListItemMappings.put(MenuItemType.SOWING_INFO, listItems);

        listItems = new ArrayList<>();
        listItems.add(new ListItem(R.string.healthy_garden_title,
                "pests_info/images/no_image.png",
                "pests_info/%s/healthy_garden.html"));
        listItems.add(new ListItem(R.string.pests_title,
                "pests_info/images/no_image.png",
                "pests_info/%s/garden_pests.html"));
        listItems.add(new ListItem(R.string.diseases_title,
                "pests_info/images/no_image.png",
                "pests_info/%s/diseases.html"));
        listItems.add(new ListItem(R.string.physiological_disorders_title,
                "pests_info/images/no_image.png",
                "pests_info/%s/physiological_disorder.html"));
        listItems.add(new ListItem(R.string.natural_help_title,
                "pests_info/images/no_image.png",
                "pests_info/%s/natural_protection.html"));
        mListItemMappings.put(MenuItemType.PESTS_INFO, listItems);
    }

    /**
     * Returns null for a type with no mapping. All three MenuItemType values are mapped above, so
     * only a null argument yields null.
     */
    public static List<ListItem> getListItems(MenuItemType menuItemType) {
        return mListItemMappings.get(menuItemType);
    }

    public static class ListItem implements Parcelable {

        private int nameResourceId;
        private String imagePath;
        private String htmlFilePath;

        /**
         * NAME and IMAGE are keys for the adapter's row maps, not parcel fields.
         */
        public final static String NAME = "name";
        public final static String IMAGE = "image";
        private final static String GARDENING_INFO_DIRECTORY = "gardening_info";

        public ListItem(int nameResourceId, String imagePath, String htmlFilePath) {
            this.nameResourceId = nameResourceId;
            // The prefix is added here and not in the Parcel constructor, so parcelled paths
            // already contain it and are not prefixed twice.
            this.imagePath = GARDENING_INFO_DIRECTORY + "/" + imagePath;
            this.htmlFilePath = GARDENING_INFO_DIRECTORY + "/" + htmlFilePath;
        }

        public int getNameResourceId() {
            return nameResourceId;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getHtmlFilePath() {
            return htmlFilePath;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no special objects such as file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the reads in the Parcel constructor: the int first, then
            // the image path, then the HTML path.
            dest.writeInt(nameResourceId);
            dest.writeString(imagePath);
            dest.writeString(htmlFilePath);
        }

        // Creator
        public static final Parcelable.Creator<ListItem> CREATOR
                = new Parcelable.Creator<ListItem>() {
            @Override
            public ListItem createFromParcel(Parcel in) {
                return new ListItem(in);
            }

            @Override
            public ListItem[] newArray(int size) {
                // Returns an array of nulls of the requested size for the platform to fill.
                return new ListItem[size];
            }
        };

        // De-parcel object
        private ListItem(Parcel in) {
            nameResourceId = in.readInt();
            imagePath = in.readString();
            htmlFilePath = in.readString();
        }
    }
}
