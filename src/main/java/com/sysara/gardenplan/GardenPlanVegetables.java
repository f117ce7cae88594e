/*
 * Holds a fixed catalogue of 54 vegetables that is shared across the process. The static
 * initializer builds it when the class is first used, and getListItems hands it out. Each entry is
 * a ListItem pairing a name string resource with an image path, an activity type from
 * GardeningActivityType (FLOWER, LEAF, FRUIT or TUBER here) and an HTML content path. The
 * constructor files both paths under vegetable_info. ListItem is Parcelable, so a single entry can
 * be passed between Android components and rebuilt from a Parcel without the prefixes being
 * applied again.
 */
package com.sysara.gardenplan;

import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.R;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivityType;

import java.util.ArrayList;
import java.util.List;

public class GardenPlanVegetables {

    /**
     * Static initializers run in textual order, so this initializer must stay above the static
     * block. If it were moved below, it would replace the filled list with an empty one.
     */
    private static List<ListItem> mListItems = new ArrayList<>();

    /**
     * Returns the same mutable list on every call, not a copy. An add, remove or reorder by one
     * caller changes the catalogue for every other caller for the rest of the process.
     */
    public static List<ListItem> getListItems() {
        return mListItems;
    }

    static {

        // Insertion order is the order callers see, so index 0 is artichoke and index 53 is
        // potato. Each html argument keeps a literal %s before the file name, and the constructor
        // does not fill it: this entry's path becomes vegetable_info/content/%s/articoka.html.
        mListItems.add(new ListItem(
                R.string.artichoke_title,
                "artichoke.png",
                GardeningActivityType.FLOWER.getActivity(),
                "%s/articoka.html"));

        mListItems.add(new ListItem(R.string.chard_title, "chard.png",
                GardeningActivityType.LEAF.getActivity(), "%s/blitva.html"));

        mListItems.add(new ListItem(R.string.bob_title, "bob.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/bob.html"));

        mListItems.add(new ListItem(R.string.broccoli_title, "broccoli.png",
                GardeningActivityType.FLOWER.getActivity(), "%s/brokoli.html"));

        mListItems.add(new ListItem(R.string.brussel_sprouts_title, "brussel_sprouts.png",
                GardeningActivityType.LEAF.getActivity(), "%s/brsticniohrovt.html"));

        mListItems.add(new ListItem(R.string.pumpkin_title, "pumpkin.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/buca.html"));

        mListItems.add(new ListItem(R.string.zucchini_title, "zucchini.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/bucke.html"));

        mListItems.add(new ListItem(R.string.cauliflower_title, "cauliflower.png",
                GardeningActivityType.FLOWER.getActivity(), "%s/cvetaca.html"));

        mListItems.add(new ListItem(R.string.onion_title, "onion.png",
                GardeningActivityType.TUBER.getActivity(), "%s/cebula.html"));

        mListItems.add(new ListItem(R.string.garlic_title, "garlic.png",
                GardeningActivityType.TUBER.getActivity(), "%s/cesen.html"));

        mListItems.add(new ListItem(R.string.chickpea_title, "chickpea.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/cicerika.html"));

        mListItems.add(new ListItem(R.string.black_salsify_title, "black_salsify.png",
                GardeningActivityType.TUBER.getActivity(), "%s/crnikoren.html"));

        mListItems.add(new ListItem(R.string.chives_title, "chives.png",
                GardeningActivityType.LEAF.getActivity(), "%s/drobnjak.html"));

        mListItems.add(new ListItem(R.string.endivia_title, "endivia.png",
                GardeningActivityType.LEAF.getActivity(), "%s/endivija.html"));

        mListItems.add(new ListItem(R.string.pepperoni_title, "pepperoni.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/feferoni.html"));

        // The low and high bean entries differ only in their name resource; they share beans.png
        // and fizol.html, so an image or html path alone does not identify an entry.
        mListItems.add(new ListItem(R.string.beans_low_title, "beans.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/fizol.html"));

        mListItems.add(new ListItem(R.string.beans_high_title, "beans.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/fizol.html"));

        mListItems.add(new ListItem(R.string.cabbage_title, "cabbage.png",
                GardeningActivityType.LEAF.getActivity(), "%s/glavnatiohrovt.html"));

        mListItems.add(new ListItem(R.string.peas_title, "peas.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/grah.html"));

        mListItems.add(new ListItem(R.string.horseradish_title, "horseradish.png",
                GardeningActivityType.TUBER.getActivity(), "%s/hren.html"));

        mListItems.add(new ListItem(R.string.aubergine_title, "aubergine.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/jajcevec.html"));

        mListItems.add(new ListItem(R.string.chinese_cabbage_title, "chinese_cabbage.png",
                GardeningActivityType.LEAF.getActivity(), "%s/kitajskozelje.html"));

        mListItems.add(new ListItem(R.string.swedes_title, "swedes.png",
                GardeningActivityType.TUBER.getActivity(), "%s/koleraba.html"));

        mListItems.add(new ListItem(R.string.kohlrabi_title, "kohlrabi.png",
                GardeningActivityType.TUBER.getActivity(), "%s/kolerabica.html"));

        mListItems.add(new ListItem(R.string.carrot_title, "carrot.png",
                GardeningActivityType.TUBER.getActivity(), "%s/korencek.html"));

        mListItems.add(new ListItem(R.string.cucumber_title, "cucumber.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/kumare.html"));

        mListItems.add(new ListItem(R.string.watermelon_title, "watermelon.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/lubenica.html"));

        mListItems.add(new ListItem(R.string.melon_title, "melon.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/melona.html"));

        mListItems.add(new ListItem(R.string.corn_salad_title, "corn_salad.png",
                GardeningActivityType.LEAF.getActivity(), "%s/motovilec.html"));

        mListItems.add(new ListItem(R.string.new_zealand_spinach_title, "new_zealand_spinach.png",
                GardeningActivityType.LEAF.getActivity(), "%s/novozelandskaspinaca.html"));

        mListItems.add(new ListItem(R.string.pepper_title, "pepper.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/paprika.html"));

        mListItems.add(new ListItem(R.string.tomato_title, "tomato.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/paradiznik.html"));

        mListItems.add(new ListItem(R.string.parsnip_title, "parsnip.png",
                GardeningActivityType.TUBER.getActivity(), "%s/pastinak.html"));

        mListItems.add(new ListItem(R.string.parsley_title, "parsley.png",
                GardeningActivityType.TUBER.getActivity(), "%s/petersilj.html"));

        mListItems.add(new ListItem(R.string.leek_title, "leek.png",
                GardeningActivityType.TUBER.getActivity(), "%s/por.html"));

        mListItems.add(new ListItem(R.string.rhubarb_title, "rhubarb.png",
                GardeningActivityType.LEAF.getActivity(), "%s/rabarbara.html"));

        mListItems.add(new ListItem(R.string.chicory_title, "chicory.png",
                GardeningActivityType.LEAF.getActivity(), "%s/radic.html"));

        mListItems.add(new ListItem(R.string.beetroot_title, "beetroot.png",
                GardeningActivityType.TUBER.getActivity(), "%s/rdecapesa.html"));

        mListItems.add(new ListItem(R.string.radish_title, "radish.png",
                GardeningActivityType.TUBER.getActivity(), "%s/redkev.html"));

        mListItems.add(new ListItem(R.string.radishes_title, "radishes.png",
                GardeningActivityType.TUBER.getActivity(), "%s/redkvica.html"));

        mListItems.add(new ListItem(R.string.dandelion_title, "dandelion.png",
                GardeningActivityType.LEAF.getActivity(), "%s/regrat.html"));

        mListItems.add(new ListItem(R.string.turnip_title, "turnip.png",
                GardeningActivityType.TUBER.getActivity(), "%s/repa.html"));

        mListItems.add(new ListItem(R.string.rocket_title, "rocket.png",
                GardeningActivityType.LEAF.getActivity(), "%s/rukola.html"));

        mListItems.add(new ListItem(R.string.sweet_corn_title, "sweet_corn.png",
                GardeningActivityType.FRUIT.getActivity(), "%s/sladkakoruza.html"));

        mListItems.add(new ListItem(R.string.fennel_title, "fennel.png",
                GardeningActivityType.TUBER.getActivity(), "%s/sladkikomarcek.html"));

        mListItems.add(new ListItem(R.string.lettuce_title, "lettuce.png",
                GardeningActivityType.LEAF.getActivity(), "%s/solata.html"));

        mListItems.add(new ListItem(R.string.shallot_title, "shallot.png",
                GardeningActivityType.TUBER.getActivity(), "%s/salotka.html"));

        mListItems.add(new ListItem(R.string.spring_onion_title, "spring_onion.png",
                GardeningActivityType.TUBER.getActivity(), "%s/sopastacebula.html"));

        mListItems.add(new ListItem(R.string.spring_garlic_title, "spring_onion.png",
                GardeningActivityType.TUBER.getActivity(), "%s/sopasticesen.html"));

        mListItems.add(new ListItem(R.string.asparagus_title, "asparagus.png",
                GardeningActivityType.LEAF.getActivity(), "%s/spargelj.html"));

        mListItems.add(new ListItem(R.string.spinach_title, "spinach.png",
                GardeningActivityType.LEAF.getActivity(), "%s/spinaca.html"));

        mListItems.add(new ListItem(R.string.celery_title, "celery.png",
                GardeningActivityType.TUBER.getActivity(), "%s/zelena.html"));

        // cabbage_title is used a second time here, with other image and html files, so the name
        // resource id alone does not identify an entry either.
        mListItems.add(new ListItem(R.string.cabbage_title, "savoy_cabbage.png",
                GardeningActivityType.LEAF.getActivity(), "%s/zelje.html"));

        mListItems.add(new ListItem(R.string.potato_title, "potato.png",
                GardeningActivityType.TUBER.getActivity(), "%s/zgodnjikrompir.html"));
    }

    /**
     * Fields are private with no setters and are assigned only in the two constructors, so an item
     * does not change after it is built.
     */
    public static class ListItem implements Parcelable {

        public static final String NAME        = "name";
        public static final String IMAGE       = "image";
        public static final String THUN_TYPE   = "thun_type";

        /**
         * The constructor joins these prefixes to file names with "/", so images sit under
         * vegetable_info/images and content under vegetable_info/content.
         */
        private static final String VEGETABLE_DIRECTORY         = "vegetable_info";
        private static final String VEGETABLE_IMAGE_DIRECTORY   = VEGETABLE_DIRECTORY + "/images";
        private static final String VEGETABLE_CONTENT_DIRECTORY = VEGETABLE_DIRECTORY + "/content";


        private int     nameResourceId;
        private String  imagePath;
        private String  thunType;
        private String  htmlFilePath;

        /**
         * Builds both paths by prefixing bare file names: "chard.png" becomes
         * vegetable_info/images/chard.png and "%s/blitva.html" becomes
         * vegetable_info/content/%s/blitva.html. Passing an already prefixed path would prefix it
         * twice.
         */
        public ListItem(int nameResourceId, String imageFileName, String thunType, String htmlFileName) {
            this.nameResourceId = nameResourceId;
            this.imagePath      = VEGETABLE_IMAGE_DIRECTORY + "/" + imageFileName;
            this.thunType       = thunType;
            this.htmlFilePath   = VEGETABLE_CONTENT_DIRECTORY + "/" + htmlFileName;
        }

        public int getNameResourceId() {
            return nameResourceId;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getThunType() {
            return thunType;
        }

        /**
         * The returned path still contains the %s specifier given at construction; nothing in
         * ListItem fills it.
         */
        public String getHtmlFilePath() {
            return htmlFilePath;
        }

        @Override
        public int describeContents() {
            // 0 because the parcel carries only an int and three strings, no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads in this same order: the int, then the image, activity
            // type and html strings. Adding or reordering a field means changing both together, or
            // values land in the wrong fields.
            dest.writeInt(this.nameResourceId);
            dest.writeString(this.imagePath);
            dest.writeString(this.thunType);
            dest.writeString(this.htmlFilePath);
        }

        /**
         * Takes the stored paths as they are, without the prefixes the public constructor adds, so
         * a parceled item comes back with identical paths rather than double-prefixed ones.
         */
        private ListItem(Parcel in) {
            this.nameResourceId = in.readInt();
            this.imagePath      = in.readString();
            this.thunType       = in.readString();
            this.htmlFilePath   = in.readString();
        }

        /**
         * Android finds this field by the exact name CREATOR when unparceling a ListItem, so it
         * must stay public, static and named CREATOR.
         */
        public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {
            @Override
            public ListItem createFromParcel(Parcel source) {
                return new ListItem(source);
            }

            @Override
            public ListItem[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new ListItem[size];
            }
        };
    }
}
