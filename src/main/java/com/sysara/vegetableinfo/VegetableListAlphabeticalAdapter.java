/*
 * Builds a SimpleAdapter over vegetable items sorted by their localized names, with an optional
 * "other" row at the end. newInstance sorts the given list in place using a collator for the
 * chosen locale. It turns each item into a map whose FROM keys feed the row views in TO, and keeps
 * the sorted list in a static field. getItem maps a row position back to that list, and positions
 * match only because the maps are built in sorted order.
 */
package com.sysara.vegetableinfo;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.sysara.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VegetableListAlphabeticalAdapter extends SimpleAdapter {

    /**
     * FROM and TO pair up by index: key i fills view i, so "category" drives R.id.pro_only.
     */
    private static final String FROM[] = new String[]{"name", "image", "thun_type", "category"};
    private static final int TO[] = new int[]{R.id.vegetable_info_name, R.id.vegetable_info_image, R.id.vegetable_info_thun_type, R.id.pro_only};

    private static final String AVAILABLE_LOCALES[] = new String[]{"en_GB", "sl_SI", "de_DE", "it_IT"};
    /**
     * Fixed once when the class loads. The default locale is used only if it exactly matches an
     * entry, so "de_DE" stays, while "fr_FR" or a plain "de" becomes "en_GB".
     */
    private static final String LOCALE = (Arrays.asList(AVAILABLE_LOCALES).indexOf(Locale.getDefault().toString()) == -1) ? AVAILABLE_LOCALES[0] : Locale.getDefault().toString();

    /**
     * All instances share this list; each newInstance call replaces it, so getItem reads the list
     * passed to the most recent call.
     */
    private static List<ListItems.ListItem> mListItems;

    public static VegetableListAlphabeticalAdapter newInstance(Context context, List<ListItems.ListItem> listItems) {
        return newInstance(context, listItems, false);
    }

    public static VegetableListAlphabeticalAdapter newInstance(Context context, List<ListItems.ListItem> listItems, boolean addOther) {
        mListItems = listItems;

        // Sort the list by title
        Collections.sort(mListItems, new VegetableListComparator(LOCALE, context));

        List<Map<String, String>> data = new ArrayList<>();
        ListItems.ListItem item;

        for (Iterator<ListItems.ListItem> I = mListItems.iterator(); I.hasNext(); ) {
            item = I.next();

            Map<String, String> map = new HashMap<String, String>();

            map.put(FROM[0], context.getString(item.getNameResourceId()));
            map.put(FROM[1], item.getImagePath());
            map.put(FROM[2], item.getThunType());
            // Spice items become "pro" and everything else "regular"; the view binder shows the
            // badge only for "pro".
            map.put(FROM[3], (item.getCategoryId() == ListItems.CategoryType.SPICES.getId()) ? "pro" : "regular");

            data.add(map);
        }

        if (addOther) {
            Map<String, String> otherItem = new HashMap<String, String>();

            otherItem.put(FROM[0], context.getString(R.string.other_vegetable));
            // The other row has no category key and an empty Thun type, which the binder turns
            // into a hidden Thun icon.
            otherItem.put(FROM[1], "vegetable_info/images/other.png");
            otherItem.put(FROM[2], "");

            data.add(otherItem);
        }

        return new VegetableListAlphabeticalAdapter(context, data);
    }

    public VegetableListAlphabeticalAdapter(Context context, List<Map<String, String>> data) {
        super(context, data, R.layout.vegetable_info_list_row, FROM, TO);
    }

    @Override
    public ListItems.ListItem getItem(int position) {
        // With addOther, the extra row sits at index size(), one past the last item; with 5 items,
        // position 5 returns null.
        if (position == mListItems.size()) {
            // The "other" row has no list item behind it.
            return null;
        }
        return mListItems.get(position);
    }

    private static class VegetableListComparator implements Comparator<ListItems.ListItem> {

        private Collator languageCollator;

        private Context mContext;

        public VegetableListComparator(String locale, Context context) {
            String[] parts = locale.split("_", 2);
            // "en_GB" splits into language "en" and country "GB"; a value without "_" yields a
            // locale with the language only.
            this.languageCollator = Collator.getInstance(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
            this.languageCollator.setStrength(Collator.PRIMARY);  /* Set the language, and only compare base letters */

            this.mContext = context;
        }

        @Override
        public int compare(ListItems.ListItem vegetableOne, ListItems.ListItem vegetableTwo) {
            // Names are compared as resolved from the current resources, so at primary strength
            // "éclair" and "Eclair" count as equal.
            return languageCollator.compare(mContext.getString(vegetableOne.getNameResourceId()), mContext.getString(vegetableTwo.getNameResourceId()));
        }
    }
}
