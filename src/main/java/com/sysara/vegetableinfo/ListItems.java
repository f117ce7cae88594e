/*
 * Builds a fixed, in-memory catalogue of 72 vegetable and herb entries and the 10 categories they
 * belong to, all in a static initializer that runs once when the class is first used. Each entry
 * ties a numeric id and a category id from CategoryType to a string resource for its name, an
 * image path, a gardening activity string and an HTML content path. The four static getters return
 * the shared lists themselves. The two "Si" lists are copies taken after the main lists are
 * filled, so they start with the same elements in the same order but are separate list objects.
 * ListItem can be passed between Android components as a Parcelable, while CategoryListItem is a
 * plain holder.
 */
package com.sysara.vegetableinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.R;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder: nothing here needs an instance, and all state lives in the four static lists
 * below.
 */
public class ListItems {
	/**
	 * Vegetable and herb entries in display-insertion order, not sorted by id or category.
	 */
	private static List<ListItem> mListItems;
	private static List<CategoryListItem> mListCategories;
	/**
	 * Shallow copy of mListCategories. It holds the same CategoryListItem objects, so setId on one
	 * element changes what both lists show, but adding or removing elements affects only one list.
	 */
	private static List<CategoryListItem> mListCategoriesSi;
	/**
	 * Shallow copy of mListItems made after all 72 entries are added. It shares the ListItem
	 * objects but not the list structure.
	 */
	private static List<ListItem> mListItemsSi;
	
	static {
		// Categories
		mListCategories = new ArrayList<CategoryListItem>();
		// Categories are added in CategoryType declaration order, ids 1 through 10, so list
		// position plus one equals the category id. For example, index 0 holds PULSES with id 1,
		// and index 9 holds SPICES with id 10.
		mListCategories.add(new CategoryListItem(CategoryType.PULSES.getId(), R.string.legumes));
		mListCategories.add(new CategoryListItem(CategoryType.BRASSICAS.getId(), R.string.brassicas));
		mListCategories.add(new CategoryListItem(CategoryType.FRUITS.getId(), R.string.fruits));
		mListCategories.add(new CategoryListItem(CategoryType.ROOTS.getId(), R.string.roots));
		mListCategories.add(new CategoryListItem(CategoryType.SPINACH.getId(), R.string.spinaches));
		mListCategories.add(new CategoryListItem(CategoryType.SALADS.getId(), R.string.salads));
		mListCategories.add(new CategoryListItem(CategoryType.BULBS.getId(), R.string.bulbs));
		mListCategories.add(new CategoryListItem(CategoryType.TUBER.getId(), R.string.tubers));
		mListCategories.add(new CategoryListItem(CategoryType.OTHER.getId(), R.string.other_vegetables));
		mListCategories.add(new CategoryListItem(CategoryType.SPICES.getId(), R.string.herbs));
		
        // The copy must come after all ten adds. ArrayList's copy constructor takes a snapshot, so
        // categories added later would not appear here.
        mListCategoriesSi = new ArrayList<CategoryListItem>(mListCategories);
		
		// Vegetables
		mListItems = new ArrayList<ListItem>();
		// Arguments are id, category id, name resource, image file name, gardening activity and
		// HTML pattern. Across the 72 entries, the ids 1 to 72 each appear once, but they are not
		// in list order, so look entries up by id rather than by index. The "%s" in the HTML
		// argument is kept as a literal placeholder; no code in this class fills it.
		mListItems.add(new ListItem(1, CategoryType.OTHER.getId(), R.string.artichoke_title, "artichoke.png", GardeningActivityType.FLOWER.getActivity(), "%s/articoka.html"));
		mListItems.add(new ListItem(18, CategoryType.SPINACH.getId(), R.string.chard_title, "chard.png", GardeningActivityType.LEAF.getActivity(), "%s/blitva.html"));
		mListItems.add(new ListItem(8, CategoryType.PULSES.getId(), R.string.bob_title, "bob.png", GardeningActivityType.FRUIT.getActivity(), "%s/bob.html"));
		mListItems.add(new ListItem(9, CategoryType.BRASSICAS.getId(), R.string.broccoli_title, "broccoli.png", GardeningActivityType.FLOWER.getActivity(), "%s/brokoli.html"));
		mListItems.add(new ListItem(10, CategoryType.BRASSICAS.getId(), R.string.brussel_sprouts_title, "brussel_sprouts.png", GardeningActivityType.LEAF.getActivity(), "%s/brsticniohrovt.html"));
		mListItems.add(new ListItem(62, CategoryType.FRUITS.getId(), R.string.pumpkin_title, "pumpkin.png", GardeningActivityType.FRUIT.getActivity(), "%s/buca.html"));
		mListItems.add(new ListItem(72, CategoryType.FRUITS.getId(), R.string.zucchini_title, "zucchini.png", GardeningActivityType.FRUIT.getActivity(), "%s/bucke.html"));
		mListItems.add(new ListItem(15, CategoryType.BRASSICAS.getId(), R.string.cauliflower_title, "cauliflower.png", GardeningActivityType.FLOWER.getActivity(), "%s/cvetaca.html"));
		mListItems.add(new ListItem(46, CategoryType.BULBS.getId(), R.string.onion_title, "onion.png", GardeningActivityType.TUBER.getActivity(), "%s/cebula.html"));
		mListItems.add(new ListItem(31, CategoryType.BULBS.getId(), R.string.garlic_title, "garlic.png", GardeningActivityType.TUBER.getActivity(), "%s/cesen.html"));
		mListItems.add(new ListItem(19, CategoryType.PULSES.getId(), R.string.chickpea_title, "chickpea.png", GardeningActivityType.FRUIT.getActivity(), "%s/cicerika.html"));
		mListItems.add(new ListItem(7, CategoryType.ROOTS.getId(), R.string.black_salsify_title, "black_salsify.png", GardeningActivityType.TUBER.getActivity(), "%s/crnikoren.html"));
		mListItems.add(new ListItem(21, CategoryType.BULBS.getId(), R.string.chives_title, "chives.png", GardeningActivityType.LEAF.getActivity(), "%s/drobnjak.html"));
		mListItems.add(new ListItem(29, CategoryType.SALADS.getId(), R.string.endivia_title, "endivia.png", GardeningActivityType.LEAF.getActivity(), "%s/endivija.html"));
		mListItems.add(new ListItem(34, CategoryType.FRUITS.getId(), R.string.pepperoni_title, "pepperoni.png", GardeningActivityType.FRUIT.getActivity(), "%s/feferoni.html"));
		mListItems.add(new ListItem(4, CategoryType.PULSES.getId(), R.string.beans_title, "beans.png", GardeningActivityType.FRUIT.getActivity(), "%s/fizol.html"));
		mListItems.add(new ListItem(12, CategoryType.BRASSICAS.getId(), R.string.cabbage_title, "cabbage.png", GardeningActivityType.LEAF.getActivity(), "%s/zelje.html"));
		mListItems.add(new ListItem(50, CategoryType.PULSES.getId(), R.string.peas_title, "peas.png", GardeningActivityType.FRUIT.getActivity(), "%s/grah.html"));
		mListItems.add(new ListItem(33, CategoryType.OTHER.getId(), R.string.horseradish_title, "horseradish.png", GardeningActivityType.TUBER.getActivity(), "%s/hren.html"));
		mListItems.add(new ListItem(28, CategoryType.FRUITS.getId(), R.string.aubergine_title, "aubergine.png", GardeningActivityType.FRUIT.getActivity(), "%s/jajcevec.html"));
		mListItems.add(new ListItem(13, CategoryType.OTHER.getId(), R.string.cardoon_title, "artichoke.png", GardeningActivityType.LEAF.getActivity(), "%s/kardij.html"));
		mListItems.add(new ListItem(20, CategoryType.BRASSICAS.getId(), R.string.chinese_cabbage_title, "chinese_cabbage.png", GardeningActivityType.LEAF.getActivity(), "%s/kitajskozelje.html"));
		mListItems.add(new ListItem(57, CategoryType.BRASSICAS.getId(), R.string.swedes_title, "swedes.png", GardeningActivityType.TUBER.getActivity(), "%s/koleraba.html"));
		mListItems.add(new ListItem(35, CategoryType.BRASSICAS.getId(), R.string.kohlrabi_title, "kohlrabi.png", GardeningActivityType.TUBER.getActivity(), "%s/kolerabica.html"));
		// Category and activity are independent values. Carrot sits in category ROOTS (id 4) but
		// takes the TUBER gardening activity, while fennel further down is in category TUBER (id
		// 8). A value named TUBER therefore means different things in the two columns.
		mListItems.add(new ListItem(14, CategoryType.ROOTS.getId(), R.string.carrot_title, "carrot.png", GardeningActivityType.TUBER.getActivity(), "%s/korencek.html"));
		mListItems.add(new ListItem(23, CategoryType.FRUITS.getId(), R.string.cucumber_title, "cucumber.png", GardeningActivityType.FRUIT.getActivity(), "%s/kumare.html"));
		mListItems.add(new ListItem(70, CategoryType.FRUITS.getId(), R.string.watermelon_title, "watermelon.png", GardeningActivityType.FRUIT.getActivity(), "%s/lubenica.html"));
		mListItems.add(new ListItem(43, CategoryType.FRUITS.getId(), R.string.melon_title, "melon.png", GardeningActivityType.FRUIT.getActivity(), "%s/melona.html"));
		mListItems.add(new ListItem(36, CategoryType.SALADS.getId(), R.string.corn_salad_title, "corn_salad.png", GardeningActivityType.LEAF.getActivity(), "%s/motovilec.html"));
		mListItems.add(new ListItem(45, CategoryType.SPINACH.getId(), R.string.new_zealand_spinach_title, "new_zealand_spinach.png", GardeningActivityType.LEAF.getActivity(), "%s/novozelandskaspinaca.html"));
		mListItems.add(new ListItem(51, CategoryType.FRUITS.getId(), R.string.pepper_title, "pepper.png", GardeningActivityType.FRUIT.getActivity(), "%s/paprika.html"));
		mListItems.add(new ListItem(68, CategoryType.FRUITS.getId(), R.string.tomato_title, "tomato.png", GardeningActivityType.FRUIT.getActivity(), "%s/paradiznik.html"));
		mListItems.add(new ListItem(49, CategoryType.ROOTS.getId(), R.string.parsnip_title, "parsnip.png", GardeningActivityType.TUBER.getActivity(), "%s/pastinak.html"));
		mListItems.add(new ListItem(48, CategoryType.ROOTS.getId(), R.string.parsley_title, "parsley.png", GardeningActivityType.TUBER.getActivity(), "%s/petersilj.html"));
		mListItems.add(new ListItem(39, CategoryType.BULBS.getId(), R.string.leek_title, "leek.png", GardeningActivityType.TUBER.getActivity(), "%s/por.html"));
		mListItems.add(new ListItem(54, CategoryType.OTHER.getId(), R.string.rhubarb_title, "rhubarb.png", GardeningActivityType.LEAF.getActivity(), "%s/rabarbara.html"));
		mListItems.add(new ListItem(52, CategoryType.SALADS.getId(), R.string.chicory_title, "chicory.png", GardeningActivityType.LEAF.getActivity(), "%s/radic.html"));
		mListItems.add(new ListItem(5, CategoryType.ROOTS.getId(), R.string.beetroot_title, "beetroot.png", GardeningActivityType.TUBER.getActivity(), "%s/rdecapesa.html"));
		mListItems.add(new ListItem(6, CategoryType.BRASSICAS.getId(), R.string.radish_title, "radish.png", GardeningActivityType.TUBER.getActivity(), "%s/redkev.html"));
		mListItems.add(new ListItem(53, CategoryType.BRASSICAS.getId(), R.string.radishes_title, "radishes.png", GardeningActivityType.TUBER.getActivity(), "%s/redkvica.html"));
		mListItems.add(new ListItem(25, CategoryType.SALADS.getId(), R.string.dandelion_title, "dandelion.png", GardeningActivityType.LEAF.getActivity(), "%s/regrat.html"));
		mListItems.add(new ListItem(69, CategoryType.BRASSICAS.getId(), R.string.turnip_title, "turnip.png", GardeningActivityType.TUBER.getActivity(), "%s/repa.html"));
		mListItems.add(new ListItem(56, CategoryType.OTHER.getId(), R.string.rocket_title, "rocket.png", GardeningActivityType.LEAF.getActivity(), "%s/rukola.html"));
		mListItems.add(new ListItem(65, CategoryType.OTHER.getId(), R.string.sweet_corn_title, "sweet_corn.png", GardeningActivityType.FRUIT.getActivity(), "%s/sladkakoruza.html"));
		mListItems.add(new ListItem(30, CategoryType.TUBER.getId(), R.string.fennel_title, "fennel.png", GardeningActivityType.TUBER.getActivity(), "%s/sladkikomarcek.html"));
		mListItems.add(new ListItem(40, CategoryType.SALADS.getId(), R.string.lettuce_title, "lettuce.png", GardeningActivityType.LEAF.getActivity(), "%s/solata.html"));
		mListItems.add(new ListItem(60, CategoryType.BULBS.getId(), R.string.shallot_title, "shallot.png", GardeningActivityType.TUBER.getActivity(), "%s/salotka.html"));
		mListItems.add(new ListItem(11, CategoryType.BULBS.getId(), R.string.spring_onion_title, "spring_onion.png", GardeningActivityType.TUBER.getActivity(), "%s/sopastacebula.html"));
		mListItems.add(new ListItem(32, CategoryType.BULBS.getId(), R.string.spring_garlic_title, "spring_onion.png", GardeningActivityType.TUBER.getActivity(), "%s/sopasticesen.html"));
		mListItems.add(new ListItem(2, CategoryType.OTHER.getId(), R.string.asparagus_title, "asparagus.png", GardeningActivityType.LEAF.getActivity(), "%s/spargelj.html"));
		mListItems.add(new ListItem(61, CategoryType.SPINACH.getId(), R.string.spinach_title, "spinach.png", GardeningActivityType.LEAF.getActivity(), "%s/spinaca.html"));
		mListItems.add(new ListItem(16, CategoryType.ROOTS.getId(), R.string.celery_title, "celery.png", GardeningActivityType.TUBER.getActivity(), "%s/zelena.html"));
		mListItems.add(new ListItem(59, CategoryType.BRASSICAS.getId(), R.string.savoy_cabbage_title, "savoy_cabbage.png", GardeningActivityType.LEAF.getActivity(), "%s/glavnatiohrovt.html"));
		mListItems.add(new ListItem(27, CategoryType.TUBER.getId(), R.string.potato_title, "potato.png", GardeningActivityType.TUBER.getActivity(), "%s/zgodnjikrompir.html"));
		// Herb entries pass plain name resources such as R.string.basil instead of the *_title
		// resources used above. All of them are filed under SPICES with the LEAF activity.
		mListItems.add(new ListItem(3, CategoryType.SPICES.getId(), R.string.basil, "basil.png", GardeningActivityType.LEAF.getActivity(), "%s/bazilika.html"));
		mListItems.add(new ListItem(26, CategoryType.SPICES.getId(), R.string.dill, "dill.png", GardeningActivityType.LEAF.getActivity(), "%s/koperc.html"));
		mListItems.add(new ListItem(22, CategoryType.SPICES.getId(), R.string.coriander, "coriander.png", GardeningActivityType.LEAF.getActivity(), "%s/koriander.html"));
		mListItems.add(new ListItem(24, CategoryType.SPICES.getId(), R.string.cumin, "cumin.png", GardeningActivityType.LEAF.getActivity(), "%s/kumina.html"));
		mListItems.add(new ListItem(37, CategoryType.SPICES.getId(), R.string.laurel, "laurel.png", GardeningActivityType.LEAF.getActivity(), "%s/lovor.html"));
		mListItems.add(new ListItem(42, CategoryType.SPICES.getId(), R.string.marjoram, "marjoram.png", GardeningActivityType.LEAF.getActivity(), "%s/majaron.html"));
		mListItems.add(new ListItem(41, CategoryType.SPICES.getId(), R.string.melissa, "melissa.png", GardeningActivityType.LEAF.getActivity(), "%s/melisa.html"));
		mListItems.add(new ListItem(44, CategoryType.SPICES.getId(), R.string.mint, "mint.png", GardeningActivityType.LEAF.getActivity(), "%s/meta.html"));
		mListItems.add(new ListItem(47, CategoryType.SPICES.getId(), R.string.oregano, "oregano.png", GardeningActivityType.LEAF.getActivity(), "%s/origano.html"));
		mListItems.add(new ListItem(66, CategoryType.SPICES.getId(), R.string.tarragon, "tarragon.png", GardeningActivityType.LEAF.getActivity(), "%s/pehtran.html"));
		mListItems.add(new ListItem(55, CategoryType.SPICES.getId(), R.string.rosemary, "rosemary.png", GardeningActivityType.LEAF.getActivity(), "%s/rozmarin.html"));
		mListItems.add(new ListItem(38, CategoryType.SPICES.getId(), R.string.lavender, "lavender.png", GardeningActivityType.LEAF.getActivity(), "%s/sivka.html"));
		mListItems.add(new ListItem(64, CategoryType.SPICES.getId(), R.string.summer_savory, "summer_savory.png", GardeningActivityType.LEAF.getActivity(), "%s/vrtnisetraj.html"));
		mListItems.add(new ListItem(71, CategoryType.SPICES.getId(), R.string.winter_savory, "winter_savory.png", GardeningActivityType.LEAF.getActivity(), "%s/kraskisetraj.html"));
		mListItems.add(new ListItem(67, CategoryType.SPICES.getId(), R.string.thyme, "thyme.png", GardeningActivityType.LEAF.getActivity(), "%s/timijan.html"));
		mListItems.add(new ListItem(17, CategoryType.SPICES.getId(), R.string.chamomile, "chamomile.png", GardeningActivityType.LEAF.getActivity(), "%s/kamilica.html"));
		mListItems.add(new ListItem(58, CategoryType.SPICES.getId(), R.string.sage, "sage.png", GardeningActivityType.LEAF.getActivity(), "%s/zajbelj.html"));
		mListItems.add(new ListItem(63, CategoryType.FRUITS.getId(), R.string.strawberry_title, "strawberry.png", GardeningActivityType.FRUIT.getActivity(), "%s/jagoda.html"));
		
		// Taken last in the initializer, so it sees every entry, including the final strawberry
		// item.
		mListItemsSi = new ArrayList<ListItem>(mListItems);
	}
	
	/**
	 * Returns the live shared list, not a copy. Any caller that adds, removes or reorders items
	 * changes what every other caller sees for the rest of the process.
	 */
	public static List<CategoryListItem> getListCategoryItems()
	{
		return mListCategories;
	}
	
	/**
	 * Starts with the same ten category objects as getListCategoryItems(), but it is a separate
	 * list instance.
	 */
	public static List<CategoryListItem> getListCategoryItemsSi()
	{
		return mListCategoriesSi;
	}
	
	/**
	 * Same sharing rule as the category getter: the returned list is the static field itself, so
	 * treat it as read-only.
	 */
	public static List<ListItem> getListItems()
	{
		return mListItems;
	}
	
	/**
	 * Returns the separate copy of the item list. Structural changes to it do not reach
	 * getListItems(), but the ListItem objects inside are shared.
	 */
	public static List<ListItem> getListItemsSi()
	{
		return mListItemsSi;
	}
	
	/**
	 * One catalogue entry. Its fields are set only by the constructors and have no setters, so an
	 * instance cannot change after it is built.
	 */
	public static class ListItem implements Parcelable {
		/**
		 * Public key names; none of them is read or written anywhere in this class.
		 */
		public static final String NAME = "name";
		public static final String THUN_TYPE = "thun_type";
		public static final String IMAGE = "image";
		public static final String CATEGORY = "category";
		
		private static final String VEGETABLE_DIRECTORY="vegetable_info";
		private static final String VEGETABLE_IMAGE_DIRECTORY="vegetable_info/images";
		private static final String VEGETABLE_CONTENT_DIRECTORY="vegetable_info/content";
		
		private int id;
		private int categoryId;
		private int nameResourceId;
		private String imagePath;
		/**
		 * Holds the string returned by GardeningActivityType.getActivity() for the entry's
		 * activity, such as FRUIT or LEAF.
		 */
		private String thunType;
		/**
		 * Stored with the content directory already prefixed and the "%s" still in place, so it is
		 * a format pattern rather than a finished path.
		 */
		private String htmlFilePath;
		
		/**
		 * Android finds this field by the name CREATOR through reflection when it rebuilds a
		 * ListItem from a Parcel. Renaming it or making it non-static breaks unparcelling.
		 */
		public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {
            public ListItem createFromParcel(Parcel in) {
                return new ListItem(in);
            }

            // Used by the Parcel machinery to size arrays of ListItem. The slots are left null.
            public ListItem[] newArray(int size) {
                return new ListItem[size];
            }
        };
		
		/**
		 * Expects a bare image file name and a bare HTML pattern, because it adds the directory
		 * prefixes itself. Passing an already-prefixed path would double the prefix.
		 */
		public ListItem(int id, int categoryId, int nameResourceId, String imagePath, String thunType, String htmlFilePath)
		{
			this.id = id;
			this.categoryId = categoryId;
			this.nameResourceId = nameResourceId;
			// Example: "carrot.png" becomes "vegetable_info/images/carrot.png".
			this.imagePath = VEGETABLE_IMAGE_DIRECTORY + "/" + imagePath;
			this.thunType = thunType;
			// Example: "%s/solata.html" becomes "vegetable_info/content/%s/solata.html". The
			// placeholder stays between the directory and the file name.
			this.htmlFilePath = VEGETABLE_CONTENT_DIRECTORY + "/" + htmlFilePath;
		}
		
		public int getId() {
			return id;
		}
		
		public int getCategoryId()
		{
			return categoryId;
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
		
		public String getHtmlFilePath() {
			return htmlFilePath;
		}
		
		/**
		 * 0 means the parcelled data contains no file descriptors, which holds here because only
		 * ints and strings are written.
		 */
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		/**
		 * Write order is three ints and then three strings. The Parcel constructor below must read
		 * in exactly this order, because Parcel keeps no field names and a mismatch silently swaps
		 * values.
		 */
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(id);
			dest.writeInt(categoryId);
			dest.writeInt(nameResourceId);
			// Writes the already-prefixed paths, so a receiver gets exactly the values the sender
			// held.
			dest.writeString(imagePath);
			dest.writeString(thunType);
			dest.writeString(htmlFilePath);
		}
		
		/**
		 * Reads the fields back directly instead of calling the public constructor. That matters
		 * because the parcelled paths already carry their directory prefixes, and the public
		 * constructor would prefix them a second time.
		 */
		private ListItem(Parcel in)
		{
			id = in.readInt();
			categoryId = in.readInt();
			nameResourceId = in.readInt();
			imagePath = in.readString();
			thunType = in.readString();
			htmlFilePath = in.readString();
		}
	}
	
	/**
	 * Pairs a category id with a string resource for its display name. Unlike ListItem, it is not
	 * Parcelable.
	 */
	public static class CategoryListItem
	{
		/**
		 * Public key name; no code in this class reads or writes it.
		 */
		public static final String NAME = "name";
		
		private int id;
		private int nameResourceId;
		
		public CategoryListItem(int id, int nameResourceId)
		{
			this.id = id;
			this.nameResourceId = nameResourceId;
		}
		
		public int getId()
		{
			return id;
		}
		
		/**
		 * This is the only setter in the file. Because the two category lists share the same
		 * objects, changing an id here is visible through both getListCategoryItems() and
		 * getListCategoryItemsSi().
		 */
		public void setId(int id)
		{
			this.id = id;
		}
		
		public int getNameResourceId() {
			return nameResourceId;
		}
	}
	
	/**
	 * Supplies the integer ids used for both CategoryListItem.id and ListItem.categoryId. Entries
	 * store the int rather than the enum, so comparisons are done on getId() values.
	 */
	public static enum CategoryType
	{
		PULSES(1),
		BRASSICAS(2),
		FRUITS(3),
		ROOTS(4),
		SPINACH(5),
		SALADS(6),
		BULBS(7),
		TUBER(8),
		OTHER(9),
		SPICES(10);
		
		private int id;
		
		/**
		 * Ids are given explicitly instead of using ordinal(), so reordering the constants would
		 * not change the numbers stored in existing entries.
		 */
		private CategoryType(int id)
		{
			this.id = id;
		}
		
		public int getId()
		{
			return id;
		}
	}
}
