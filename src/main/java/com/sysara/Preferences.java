/*
 * Keeps the app's settings and small cached data in the context's default SharedPreferences and
 * reads them back. Most accessors fetch the default preferences from the stored context on each
 * call and write with apply(); the partner, stored-object and promotion members go through the
 * sharedPreferences field instead, which is the same default store, so both paths see each other's
 * values. Notification switches are stored one key per category, built as a prefix plus "_" plus
 * the category name. Single objects and the garden location are kept as Gson JSON, promotion lists
 * as Jackson JSON arrays, and sync times as formatted strings. The banner counter used by
 * getShouldShowLocalPartnerPromotivity persists between calls and between instances.
 */
package com.sysara;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysara.rest.model.PromotivityJson;
import com.sysara.seeds_exchange.CountriesModel;
import com.sysara.seeds_exchange.ProfileModel;
import com.sysara.utils.PrefModel;
import com.sysara.weather.GeoLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no copies of setting values, so several can exist at once and each reads what the
 * others have written.
 */
public class Preferences<T> {
	private static final String LOG_TAG = Preferences.class.getName();

	/**
	 * These strings are the names under which values are persisted on the device, so changing one
	 * makes already stored values unreachable under the new name.
	 */
	public static final String PREF_NOTIFICATION = "notification";
	public static final String PREF_NOTIFICATION_TOKEN = "notification_token";
	public static final String PREF_NOTIFICATION_EMAIL = "notification_email";
	/**
	 * Shared by setNeedUpdate and getNeedToUpdate.
	 */
	public static final String PREF_NEED_UPDATE_TOKEN = "update_token";
	/**
	 * Separate from PREF_NEED_UPDATE_TOKEN and read with a default of false.
	 */
	public static final String PREF_NEED_UPDATE_LOCAL = "need_update_local";
	public static final String PREF_LOCATION_OF_GARDEN = "locationOfGarden";
	public static final String PREF_FIRSTTIME_ONBOARDING = "firstTimeOnboarding";
	public static final String PREF_ONBOARDING_STEP = "onboardingStep";
	public static final String PREF_SKIPPED_LOGIN = "userSkippedLogin";
	public static final String PREF_FEATURES_VERSION = "featuresChangedVersion";
	public static final String PREF_DONT_SHOW_FEATURES_AGAIN = "dontShowFeaturesAgain";

	public static final String PREF_USER_FIRST_TIME_SYNC_FLAG = "firstTimeSyncFlag";
	public static final String PREF_ASK_FOR_GARDEN_LOCATION_FLAG = "gardenLocationFlag";
	public static final String PREF_LAST_PHOTO_FILEPATH = "lastPhotoFilepath";

	public static final String PREF_IS_SE_REGISTERED = "is_se_registered";
	public static final String PREF_SE_INTRODUCTION_STATE = "se_introduction_state";
	/**
	 * The spelling of these key values must stay as it is to keep reading values already saved
	 * under them.
	 */
	public static final String PREF_SE_SETTINGS_1 = "se_setings_1";
	public static final String PREF_SE_SETTINGS_2 = "se_setings_2";
	public static final String PREF_SE_SETTINGS_3 = "se_setings_3";
	public static final String PREF_SE_SELECTED_SEED_ID = "se_selected_id";
	public static final String PREF_SE_SELECTED_SEED_STEP = "se_selected_step";
	public static final String PREF_NEWS_LAST_SYNC = "news_last_sync";

	public static final String PREF_IS_PRO = "userHasValidProLicense";

	public static final String PREF_NOTES_FILTER = "notesFilter";

	public static final String PREF_DISCOUNT_CODE = "discountCode";

	public static final String PREF_PROMO_LAST_SYNC = "promo_last_sync";

	public static final String PREF_PEST_DISEASE_ANALYSIS_AGREEMENT = "pestAnalysisAgreement";

	public static final String PREF_AI_INTRO_SKIP = "aiIntroSkip";

	public static final String PREF_USER_LOCATION_SET = "userLocationSet";

	public static final String PREF_T4S_PARTNER_ID = "t4s_partner_id";
	public static final String PREF_T4S_PARTNER = "t4s_partner";
	public static final String PREF_T4S_PARTNER_MEMBERSHIP = "t4s_partner_membership";
	public static final String PREF_T4S_PARTNER_MEMBERSHIP_AD_COUNT = "t4s_partner_membership_ad_count";
	public static final String PREF_T4S_LOCAL_PARTNER_PROMOTIVITIES = "t4s_partner__local_promotivities";
	public static final String PREF_T4S_BRAND_PARTNERS_PROMOTIVITIES = "t4s_partner_brand_promotivities";



	/**
	 * Jackson reads and writes the two promotion lists; the Gson parser reads the partner JSON.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	private JsonParser parser = new JsonParser();

	private SharedPreferences sharedPreferences;
	/**
	 * Only storeSingleObject replaces this editor, and it takes a fresh one before each write.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Each PrefModel pairs a preference key with the class that getStoredObject uses to rebuild
	 * the stored JSON.
	 */
	public final static PrefModel PREF_PROFILE_MODEL = new PrefModel("USER_MODEL", ProfileModel.class);
	public final static PrefModel PREF_COUNTRIES_MODEL = new PrefModel("COUNTRIES_MODEL", CountriesModel.class);

	private Context mContext;

	/**
	 * The preferences and an editor are taken once here; the context is kept for accessors that
	 * fetch the default preferences again on each call.
	 */
	public Preferences(Context context) {
		mContext = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();
	}

	public void setNotificationToken(String token) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREF_NOTIFICATION_TOKEN, token).apply();
	}

	/**
	 * Written under the same key that getNeedToUpdate reads.
	 */
	public void setNeedUpdate(boolean bValue) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_NEED_UPDATE_TOKEN, bValue).apply();
	}

	/**
	 * Reports false until setLocalUpdate has stored a value.
	 */
	public boolean isLocalUpdate() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_NEED_UPDATE_LOCAL, false);
	}

	public void setLocalUpdate(boolean bValue) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_NEED_UPDATE_LOCAL, bValue).apply();
	}

	/**
	 * Defaults to true, so an update counts as needed until setNeedUpdate(false) has been called
	 * once.
	 */
	public boolean getNeedToUpdate () {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_NEED_UPDATE_TOKEN, true);
	}

	/**
	 * Copies each key whose value reads as a boolean; a value that does not is logged and left
	 * out, so {"GENERAL":true,"NEWS":"x"} gives {GENERAL=true}. An empty object gives an empty
	 * map.
	 */
	private HashMap<String, Boolean> jsonToMap(JSONObject json) {
		HashMap<String, Boolean> t = new HashMap<String, Boolean>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				t.put(key, json.getBoolean(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return t;
	}


	public void setEmailNotificationState(JSONObject state) {
		HashMap<String, Boolean> t = jsonToMap(state);
		setEmailNotificationState(t);
	}

	/**
	 * Each entry goes to its own key, so "GENERAL" is stored as "notification_email_GENERAL".
	 * Categories missing from the map keep their earlier value, each write is applied on its own,
	 * and the map's values must be non-null to unbox.
	 */
	public void setEmailNotificationState(HashMap<String, Boolean> state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		for (String k : state.keySet()) {
			prefs.edit().putBoolean(PREF_NOTIFICATION_EMAIL + "_" + k, state.get(k)).apply();
		}
	}

	/**
	 * This bare key is a separate overall flag; none of the per-category getters read it.
	 */
	public void setEmailNotificationState(boolean state) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_NOTIFICATION_EMAIL, state).apply();
	}

	/**
	 * Tells a category that was never set apart from one set to true, which
	 * getEmailNotificationState cannot do because it defaults to true.
	 */
	public boolean containsEmailNotificationState(String category) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.contains(PREF_NOTIFICATION_EMAIL + "_" + category);
	}

	public boolean getEmailNotificationState(String category) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_NOTIFICATION_EMAIL + "_" + category, true);
	}

	/**
	 * Only these two categories are returned, each true unless stored as false; keys stored for
	 * other categories are not included.
	 */
	public HashMap<String, Boolean> getEmailNotificationStates() {
		HashMap<String, Boolean> state = new HashMap<>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		String[] categories = new String[] {"GENERAL", "SEEDEXCHANGE"};
		for (String category : categories) {
			state.put(category, prefs.getBoolean(PREF_NOTIFICATION_EMAIL + "_" + category, true));
		}

		return state;
	}

	public void setNotificationState(JSONObject state) {
		HashMap<String, Boolean> t = jsonToMap(state);
		setNotificationState(t);
	}

	/**
	 * Same per-category key scheme as the email states, under the plain notification prefix.
	 */
	public void setNotificationState(HashMap<String, Boolean> state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		for (String k : state.keySet()) {
			// The old value is read here with a default of false, before the write below replaces
			// it. Turning NEWS on when it was false or never stored resets the news sync time to
			// now; when NEWS was already true, or the new value is false, the sync time is not
			// touched.
			if (k.equals("NEWS") && state.get(k) && !prefs.getBoolean(PREF_NOTIFICATION + "_" + k, false)) {
				setLastNewsSync(new Date());
			}
			prefs.edit().putBoolean(PREF_NOTIFICATION + "_" + k, state.get(k)).apply();
		}
	}

	/**
	 * Overall flag under the bare key, separate from the per-category keys.
	 */
	public void setNotificationState(boolean state) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_NOTIFICATION, state).apply();
	}

	/**
	 * Unset categories count as enabled.
	 */
	public boolean getNotificationState(String category) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_NOTIFICATION + "_" + category, true);
	}

	/**
	 * Fixed list of six categories; each defaults to true when nothing is stored.
	 */
	public HashMap<String, Boolean> getNotificationStates() {
		HashMap<String, Boolean> state = new HashMap<>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		String[] categories = new String[] {"GENERAL", "SEEDEXCHANGE", "NEWS", "GARDENPLAN", "CALENDAR", "PROMOTIONS"};
		for (String category : categories) {
			state.put(category, prefs.getBoolean(PREF_NOTIFICATION + "_" + category, true));
		}

		return state;
	}

	/**
	 * Returns null until a token has been stored.
	 */
	public String getNotificationToken() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_NOTIFICATION_TOKEN, null);
	}

	/**
	 * Returns null when nothing has been stored; otherwise Gson rebuilds the GeoLocation from the
	 * stored JSON.
	 */
	public GeoLocation getLocationOfGarden() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		String jsonGeoLocation = prefs.getString(PREF_LOCATION_OF_GARDEN, null);
		GeoLocation geo;
		if (jsonGeoLocation != null) {
			Gson gson = new Gson();
			geo = gson.fromJson(jsonGeoLocation, GeoLocation.class);
			return geo;
		}
		return null;
	}

	/**
	 * Gson writes a null location as the text "null", which reads back as null in
	 * getLocationOfGarden.
	 */
	public void setLocationOfGarden(GeoLocation location) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		Gson gson = new Gson();
		String json = gson.toJson(location);

		prefs.edit().putString(PREF_LOCATION_OF_GARDEN, json).apply();
	}

	public Boolean getDontShowFeaturesAgain() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_DONT_SHOW_FEATURES_AGAIN, false);
	}

	public void setDontShowFeaturesAgain(Boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_DONT_SHOW_FEATURES_AGAIN, b).apply();
	}

	/**
	 * Defaults to true, so onboarding counts as first-time until it is set to false.
	 */
	public Boolean getFirstTimeOnboarding() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_FIRSTTIME_ONBOARDING, true);
	}

	public void setFirstTimeOnboarding(Boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_FIRSTTIME_ONBOARDING, b).apply();
	}

	/**
	 * Step 0 until a step has been saved.
	 */
	public int getOnboardingStep() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getInt(PREF_ONBOARDING_STEP, 0);
	}

	public void setOnboardingStep(int step) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putInt(PREF_ONBOARDING_STEP, step).apply();
	}

	public boolean getSkippedLogin() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_SKIPPED_LOGIN, false);
	}

	public void setSkippedLogin(boolean state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_SKIPPED_LOGIN, state).apply();
	}

	public int getFeaturesVersion() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getInt(PREF_FEATURES_VERSION, 0);
	}

	public void setFeaturesVersion(int version) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putInt(PREF_FEATURES_VERSION, version).apply();
	}

	/**
	 * Defaults to true: the app asks for the garden location until the flag is cleared.
	 */
	public Boolean getAskForGardenLocationFlag() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_ASK_FOR_GARDEN_LOCATION_FLAG, true);
	}

	public void setAskForGardenLocationFlag(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_ASK_FOR_GARDEN_LOCATION_FLAG, b).apply();
	}

	/**
	 * Defaults to true until a first sync has been recorded as done.
	 */
	public Boolean getUserFirstTimeSync() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_USER_FIRST_TIME_SYNC_FLAG, true);
	}

	public void setUserFirstTimeSync(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_USER_FIRST_TIME_SYNC_FLAG, b).apply();
	}

	public Boolean getUserLocationSet() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_USER_LOCATION_SET, false);
	}

	public void setUserLocationSet(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_USER_LOCATION_SET, b).apply();
	}

	/**
	 * Returns an empty string, not null, when no path is stored.
	 */
	public String getLastPhotoFilepath() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getString(PREF_LAST_PHOTO_FILEPATH, "");
	}

	public void setPrefLastPhotoFilepath(String filepath) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putString(PREF_LAST_PHOTO_FILEPATH, filepath).apply();
	}

	public Boolean getIntroductionScreensState() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_SE_INTRODUCTION_STATE, false);
	}

	public void setIntroductionScreensState(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_SE_INTRODUCTION_STATE, b).apply();
	}

	public Boolean getRegisterSEstate() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_IS_SE_REGISTERED, false);
	}

	public void setRegisterSEstate(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_IS_SE_REGISTERED, b).apply();
	}

	/**
	 * The three numbered settings flags each default to false.
	 */
	public Boolean getSettingsState1() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_SE_SETTINGS_1, false);
	}

	public void setSettingsStatus1(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_SE_SETTINGS_1, b).apply();
	}

	public Boolean getSettingsState2() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_SE_SETTINGS_2, false);
	}

	public void setSettingsStatus2(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_SE_SETTINGS_2, b).apply();
	}

	public Boolean getSettingsState3() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_SE_SETTINGS_3, false);
	}

	public void setSettingsStatus3(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_SE_SETTINGS_3, b).apply();
	}

	/**
	 * An empty string means no exchange has been selected.
	 */
	public String getSelectedExchangeId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getString(PREF_SE_SELECTED_SEED_ID, "");
	}

	public void setSelectedExchangeId(String id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putString(PREF_SE_SELECTED_SEED_ID, id).apply();
	}

	public int getSelectedExchangeStep() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getInt(PREF_SE_SELECTED_SEED_STEP, 0);
	}

	public void setSelectedExchangeStep(int step) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putInt(PREF_SE_SELECTED_SEED_STEP, step).apply();
	}

	/**
	 * Gson serializes the object under the key of the given model, replacing any earlier value;
	 * getStoredObject with the same model reads it back.
	 */
	public void storeSingleObject(Object object, PrefModel model) {
		editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String json = gson.toJson(object);

		editor.putString(model.getPrefName(), json);
		editor.apply();
	}

	/**
	 * A key that was never written yields null JSON, which Gson turns into a null result;
	 * otherwise the object comes back as the model's class and callers cast it.
	 */
	public Object getStoredObject(PrefModel modelObject)  {
		SharedPreferences appSharedPrefs = sharedPreferences;
		Gson gson
				= new Gson();

		String json = appSharedPrefs
				.getString(modelObject.getPrefName(), null);

		Object result = gson.fromJson(json, modelObject.getClassObject());
		if (result == null) {
			return null;
		}
		return result;
	}

	public Boolean getIsProUser() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_IS_PRO, false);
	}

	public void setIsProUser(boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_IS_PRO, b).apply();
	}

	public int getNotesFilter() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The default 0x7fffffff sets bits 0 to 30, so until a mask is saved every flag in that
		// range is switched on.
		return prefs.getInt(PREF_NOTES_FILTER, 0x7fffffff);
	}

	public void setNotesFilter(int mask) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putInt(PREF_NOTES_FILTER, mask).apply();
	}

	public void setDiscountCode(String code) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREF_DISCOUNT_CODE, code).apply();
	}

	/**
	 * -1 stands for no partner, both when unset and after setT4SPartnerId(null).
	 */
	public Long getT4SPartnerId() {
		return sharedPreferences.getLong(PREF_T4S_PARTNER_ID, -1);
	}

	/**
	 * Read under a literal key that has no constant here; -1 when absent.
	 */
	public Long getReferralPartnerId() {
		return sharedPreferences.getLong("Referral.PartnerId", -1);
	}

	/**
	 * Null is stored as -1, so it reads back the same as a partner id that was never set.
	 */
	public void setT4SPartnerId(Long id) {
		if (id != null) {
			sharedPreferences.edit().putLong(PREF_T4S_PARTNER_ID, id).apply();
		} else {
			sharedPreferences.edit().putLong(PREF_T4S_PARTNER_ID, -1).apply();
		}
	}

	/**
	 * Without a stored partner the default object has id -1 and membershipType "green"; the Gson
	 * parser reads its unquoted keys. The cast requires the stored text to be a JSON object.
	 */
	public JsonObject getT4SPartner() {
		String in = sharedPreferences.getString(PREF_T4S_PARTNER,
				"{id: -1, name: \"Sample Garden Partner\", membershipType: \"green\"}");
		JsonObject json = (JsonObject)parser.parse(in);

		return json;
	}

	/**
	 * Stores the object's JSON text; json must not be null.
	 */
	public void setT4sPartner(JsonObject json) {
		sharedPreferences.edit().putString(PREF_T4S_PARTNER, json.toString()).apply();
	}

	/**
	 * Counts calls and reports when a partner banner is due. The count rises by one on every call
	 * and returns to 0 when a banner is shown, so "green" shows on every 10th call, "red" on every
	 * 4th and "golden" on every 2nd. For green with a stored count of 9, the count becomes 10,
	 * which passes the ">9" test, so the method returns true and stores 0. For any other
	 * membership type it never returns true and the count keeps rising.
	 */
	public boolean getShouldShowLocalPartnerPromotivity() {
		String pt = getT4SPartner().get("membershipType").getAsString();
		int ac = sharedPreferences.getInt(PREF_T4S_PARTNER_MEMBERSHIP_AD_COUNT, 0);

		boolean show = false;
		ac++;
		if (ac > 9 && pt.equals("green")) {
			show = true;
		}
		if (ac > 3 && pt.equals("red")) {
			show = true;
		}
		if (ac > 1 && pt.equals("golden")) {
			show = true;
		}
		if (show) {
			ac = 0;
		}
		Log.d(LOG_TAG, "Banner: mt=" + pt + ", ac=" + ac + ", s=" + show);
		// The count is saved on every call, so the cycle continues across calls and instances.
		sharedPreferences.edit().putInt(PREF_T4S_PARTNER_MEMBERSHIP_AD_COUNT, ac).apply();

		return show;
	}

	/**
	 * A missing key reads as "[]" and gives an empty list. If parsing fails, the error is logged
	 * and an empty list is returned, never null. Each item has updateDateTimes called on it before
	 * the list is returned.
	 */
	public List<PromotivityJson> getT4SLocalPartnerAllPromotivities() {
		String in = sharedPreferences.getString(PREF_T4S_LOCAL_PARTNER_PROMOTIVITIES, "[]");

		try {
			List<PromotivityJson> ares = mapper.readValue(in, new TypeReference<List<PromotivityJson>>(){});
			for (PromotivityJson pj : ares) {
				pj.updateDateTimes();
			}
			return ares;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<PromotivityJson>();
	}

	/**
	 * Same as the local list, but for the brand partners' key.
	 */
	public List<PromotivityJson> getT4SBrandPartnersAllPromotivities() {
		String in = sharedPreferences.getString(PREF_T4S_BRAND_PARTNERS_PROMOTIVITIES, "[]");

		try {
			List<PromotivityJson> ares = mapper.readValue(in, new TypeReference<List<PromotivityJson>>(){});
			for (PromotivityJson pj : ares) {
				pj.updateDateTimes();
			}
			return ares;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<PromotivityJson>();
	}

	/**
	 * Keeps local promotions whose scheduled time is strictly before now and whose end time is
	 * strictly after it. With a schedule of 10:00 and an end of 12:00, the item is kept at 11:00
	 * and dropped at exactly 12:00. Both times must be non-null here.
	 */
	public List<PromotivityJson> getT4SLocalPartnerActivePromotivities() {
		List<PromotivityJson> all = getT4SLocalPartnerAllPromotivities();
		LocalDateTime currentDateTime = new LocalDateTime();
		List<PromotivityJson> ares = new ArrayList<>();

		for (PromotivityJson pj : all) {
			Log.d(LOG_TAG, pj.getId()+" "+pj.getEndTime());
			if (pj.getScheduledForTime().isBefore(currentDateTime) && pj.getEndTime().isAfter(currentDateTime)) {
				ares.add(pj);
			Log.d(LOG_TAG, pj.getId()+" "+pj.getEndTime());
			}
		}

		return ares;
	}

	/**
	 * Like the local filter, except that a null end time means the promotion stays active once it
	 * has started.
	 */
	public List<PromotivityJson> getT4SBrandPartnersActivePromotivities() {
		List<PromotivityJson> all = getT4SBrandPartnersAllPromotivities();
		LocalDateTime currentDateTime = new LocalDateTime();
		List<PromotivityJson> ares = new ArrayList<>();

		for (PromotivityJson pj : all) {
			Log.d(LOG_TAG, pj.getId()+" "+pj.getEndTime());
			if (pj.getScheduledForTime().isBefore(currentDateTime) && ((pj.getEndTime() != null) ? pj.getEndTime().isAfter(currentDateTime) : true)) {
				ares.add(pj);
				Log.d(LOG_TAG, pj.getId()+" "+pj.getEndTime());
			}
		}

		return ares;
	}

	/**
	 * The list is written to JSON and stored; if writing fails, the error is logged and the
	 * earlier stored list is left unchanged.
	 */
	public void setT4SLocalPartnerPromotivities(List<PromotivityJson> all) {
		try {
			String out = mapper.writeValueAsString(all);
			sharedPreferences.edit().putString(PREF_T4S_LOCAL_PARTNER_PROMOTIVITIES, out).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the local setter, for the brand partners' key.
	 */
	public void setT4SBrandPartnersPromotivities(List<PromotivityJson> all) {
		try {
			String out = mapper.writeValueAsString(all);
			sharedPreferences.edit().putString(PREF_T4S_BRAND_PARTNERS_PROMOTIVITIES, out).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getPestAnalysisAgreement() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getBoolean(PREF_PEST_DISEASE_ANALYSIS_AGREEMENT, false);
	}

	public void setPestAnalysisAgreement(boolean agreement) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putBoolean(PREF_PEST_DISEASE_ANALYSIS_AGREEMENT, agreement).apply();
	}

	/**
	 * Reads the time with the same pattern that setLastNewsSync writes. A missing or unparsable
	 * value yields the current time, so the first read after install returns now. A new
	 * SimpleDateFormat is made on each call, so no formatter state is shared between callers.
	 */
	public Date getLastNewsSync() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		String t = prefs.getString(PREF_NEWS_LAST_SYNC, "");
		Date res;

		try {
			res = format.parse(t);
		} catch (ParseException e) {
			res = new Date();
		}

		return res;
	}

	/**
	 * Also called by setNotificationState when NEWS is switched on, to reset this time to now.
	 */
	public void setLastNewsSync(Date d) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		String t = format.format(d);

		prefs.edit().putString(PREF_NEWS_LAST_SYNC, t).apply();
	}

	/**
	 * Returns the current time when nothing has been stored; otherwise Joda parses the stored text
	 * with the pattern that setLastPromotivitySync writes.
	 */
	public LocalDateTime getLastPromotivitySync() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String last = prefs.getString(PREF_PROMO_LAST_SYNC, "");

		final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		if (last != "") {
			return LocalDateTime.parse(last, fmt);
		} else {
			return new LocalDateTime();
		}
	}

	/**
	 * Formats with the same pattern that getLastPromotivitySync parses; d must not be null.
	 */
	public void setLastPromotivitySync(LocalDateTime d) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
		String last = d.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		prefs.edit().putString(PREF_PROMO_LAST_SYNC, last).apply();
	}

	/**
	 * Null until a code has been stored with setDiscountCode.
	 */
	public String getDiscountCode() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_DISCOUNT_CODE, null);
	}

	/**
	 * The AI intro is shown until this flag has been set to true.
	 */
	public boolean getAiIntroSkip() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_AI_INTRO_SKIP, false);
	}

	public void setAiIntroSkip(boolean skip) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_AI_INTRO_SKIP, skip).apply();
	}

}
