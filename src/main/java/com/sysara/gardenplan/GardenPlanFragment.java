package com.sysara.gardenplan;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.MainActivity;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.GardenClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.ActivityRecord.ActivityObjects;
import com.sysara.rest.model.ActivityRecord.ActivityTypes;
import com.sysara.rest.model.Bed;
import com.sysara.rest.model.GardenJson;
import com.sysara.rest.model.GardenPlanJson;
import com.sysara.utils.FeaturesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * GardenPlanFragment is the main fragment that holds the garden plan drawing of
 * a garden retrieved from the API.
 */
public class GardenPlanFragment extends Fragment{

    private static final String LOG_TAG = GardenPlanFragment.class.getName();
    public static final String TAG = GardenPlanFragment.class.getName();


    // Centimetres represented by one unit of the garden grid.
    private int scale = 5;

    // holds retrieved gardens that have garden plan
    private List<GardenJson> mGardens;
    // holds retrieved garden
    private GardenJson mGarden;
    // holds data on the garden plan retrieved from the API
    private List<GardenPlanJson> mGardenPlan;
    // index of the plan for the currently selected year
    private int currPlanIndex;

    // holds the list of vegetables from vegetables.json
    private List<GardenPlanVegetables.ListItem> mVegetablesList;

    // user credentials for communication with the API
    private String mUsername, mPassword;

    // The menu.
    private Menu mMenu;

    private DateTime currDate;

    // UI object representing the garden bed grid in real time
    @BindView(R.id.garden)
    protected RelativeLayout mViewGarden;

    //Floating View for changing gardens
    @BindView(R.id.next_garden_placeholder)
    protected FrameLayout floatingNextGardenButton;

    private int xStart;
    private int yStart;
    private int xMargin;
    private int yMargin;

    // holds garden dimensions
    private double mGardenWidth, mGardenHeight;
    // holds pixels per unit ratios for device display and current garden
    private double mWidthPxPerUnit, mHeightPxPerUnit;

    // ActionBar
    private ActionBar mActB;

    // currently selected bed
    private Bed mSelectedBed;

    // tracking of user activity
    ActivityTrackingClient atc;

    // for codes for returns from parseGPJSON method
    private static final int CORRUPTED_GARDEN_PLAN = -2;
    private static final int NO_GARDEN_PLAN = -1;
    private static final int OLD_GARDEN_PLAN = 0;
    private static final int GARDEN_PLAN_OK = 1;

    /**
     * Index into mGardens of the shown garden; nextGarden advances it.
     */
    private int mSelectedGarden;

    private String id;

    /**
     * Create fragment with garden id argument.
     *
     * @param gardenId The garden id.
     * @return Returns created fragment.
     */
    public static GardenPlanFragment newInstance(String gardenId) {
        Bundle bundle = new Bundle();
        // The "garden_id" key must match the one read in onCreateView.
        bundle.putString("garden_id", gardenId);

        GardenPlanFragment gpFragment = new GardenPlanFragment();
        gpFragment.setArguments(bundle);
        return gpFragment;
    }

    /**
     * Method is called when fragment UI should be created.
     *
     * @param inflater           The layout inflater.
     * @param container          The container.
     * @param savedInstanceState The saved instance state.
     * @return Return newly created fragment view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_garden_plan, container, false);
        ButterKnife.bind(this, rootView);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("garden_id")) {
            Log.d(TAG, "onCreateView: \n\n\n Garden id: " + arguments.getString("garden_id"));
            // Compared later with each garden's id as a string to choose the garden to open.
            id = arguments.getString("garden_id");
        }

        return rootView;
    }

    /**
     * Method is called when fragment is finished creating its UI.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Initialize user credentials and start downloading the garden data with default
        // settings (System's date). An instance of ActivityTrackingClient is created afterwards.
        initUserCredentials();

        // get list of gardens with garden plans
        new GardensInfoDownloadTask().execute(mUsername, mPassword);

        // get current day's date at midnight in specific timezone
        currDate = new DateTime(DateTimeZone.UTC).withTime(0, 0, 0, 0);

        Log.d(LOG_TAG, "currTime " + String.valueOf(currDate.getMillis()));

        // access the vegetables list
        mVegetablesList = GardenPlanVegetables.getListItems();

        // Tapping the garden background clears any bed selection and redraws, but only once a plan
        // has been parsed.
        mViewGarden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // for google analytics
                Bundle params = new Bundle();
                params.putString("event_category", "bed");
                params.putString("event_action", "clicked");
                params.putString("event_label", "garden");
                FirebaseAnalytics.getInstance(getActivity()).logEvent("garden_plan_event", params);

                // log tracking of user activity
                trackUserActivity(ActivityObjects.GARDEN_PLAN, ActivityTypes.VIEW, "garden_clicked");

                if (mGardenPlan != null) {
                    selectBed(null);
                    clearBeds();
                    drawBeds();
                }
            }
        });

        mActB = ((AppCompatActivity) getActivity()).getSupportActionBar();

        String credentials = getUserCredentials();
        if (credentials == null) {
            atc = new ActivityTrackingClient(
                    this.getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext())
            );
        } else {
            // limit the split so that a password containing ':' stays whole
            String[] parts = credentials.split(":", 2);
            atc = new ActivityTrackingClient(
                    this.getString(R.string.api_end_point),
                    parts[0],
                    parts[1]
            );
        }
    }

    /**
     * Method is invoked when the fragment returns to the foreground. Redraws the garden
     * if its data has already been downloaded.
     */
    @Override
    public void onResume() {
        // if the data has already been downloaded and the drawing can be done, even though on RESUME
        if (mGardens != null && mGarden != null) {
            // Redraws only after the download has set both the garden list and the chosen garden.
            // Passing false keeps the plan matching currDate's year.
            redrawGarden(false);
            setGardenChangerButton();
        }

        super.onResume();
    }


    /**
     * Redraw the garden by first clearing the drawing, then selecting the current plan, displaying
     * the current date, preparing for drawing by getting the dimensions, pixels per units and
     * finally drawing.
     *
     * @param displayLatest whether to display the latest
     *                      records or the ones corresponding to currDate
     */
    public void redrawGarden(boolean displayLatest) {
        clearBeds();
        selectGardenPlan(displayLatest);
        // The date is shown as day.month.year without zero padding. A reply that comes before
        // the menu exists leaves it to onCreateOptionsMenu.
        if (mMenu != null) mMenu.findItem(R.id.menu_item_currDate).setTitle(currDate.getDayOfMonth() + "." + currDate.getMonthOfYear() + "." + currDate.getYear());
        initView();
        // Clearing the selection also resets the action bar title to the garden name, year and
        // size.
        selectBed(null);
        drawBeds();
    }


    public void nextGarden() {
        // Wraps to the first garden after the last one.
        mSelectedGarden = mSelectedGarden < mGardens.size() - 1 ? mSelectedGarden + 1 : 0;
        mGarden = mGardens.get(mSelectedGarden);
        if (parseGPJSON() == GARDEN_PLAN_OK) {
            Iterator<GardenPlanJson> iterator = mGardenPlan.iterator();
            while (iterator.hasNext()) {
                Log.d(LOG_TAG, iterator.next().toString());
            }
            redrawGarden(true);
        }
        else {
            // A garden whose plan does not parse is skipped by moving on to the following one.
            nextGarden();
        }
    }

    /**
     * Specify the options menu for the fragment and display the current date in it.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater The layout inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_garden_plan, menu);
        mMenu = menu;
        mMenu.findItem(R.id.menu_item_currDate).setTitle(currDate.getDayOfMonth() + "." + currDate.getMonthOfYear() + "." + currDate.getYear());
    }

    private void setGardenChangerButton() {
        // The changer is shown only when there is more than one garden with a plan to cycle
        // through.
        if (mGardens.size() > 1) {
            floatingNextGardenButton.setVisibility(View.VISIBLE);
            floatingNextGardenButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Raw screen coordinates are used because the view itself moves while being
                    // dragged.
                    final int X = (int) motionEvent.getRawX();
                    final int Y = (int) motionEvent.getRawY();
                    // Milliseconds since the finger went down; this decides between tap and drag.
                    long currTime = motionEvent.getEventTime() - motionEvent.getDownTime();
                    Log.i(LOG_TAG, "Touch " + X + "," + Y);
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            xStart = X;
                            yStart = Y;
                            xMargin = lParams.rightMargin;
                            yMargin = lParams.bottomMargin;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only a press held longer than 500 ms drags the button. The button
                            // sits on right and bottom margins, so a finger moving 30 px left
                            // makes the right margin 30 px larger.
                            if (currTime > 500) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                layoutParams.rightMargin = xMargin + (xStart - X);
                                layoutParams.bottomMargin = yMargin + (yStart - Y);
                                view.setLayoutParams(layoutParams);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.w(LOG_TAG, "Event up");
                            // A release within 500 ms of the press counts as a tap and switches to
                            // the next garden. A longer press counts as a drag and does not switch
                            // gardens.
                            if (currTime < 500) {
                                nextGarden();
                            }
                            break;
                    }
                    // Consuming every event keeps the MOVE and UP events of the same gesture
                    // coming to this listener.
                    return true;
                }
            });
        } else {
            floatingNextGardenButton.setVisibility(View.GONE);
        }
    }


    /**
     * This hook is called whenever an item in your options menu
     * is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed,
     * true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_prevWeek:
                changeWeek(-1);
                return true;
            case R.id.menu_item_nextWeek:
                changeWeek(+1);
                return true;
            default:
                return false;
        }
    }

    /**
     * Log user activity.
     *
     * @param objectType   The object of the action.
     * @param activityType The type of the action.
     * @param description  The description of the action.
     */
    private void trackUserActivity(
            ActivityObjects objectType,
            ActivityTypes activityType,
            String description
    ) {
        ActivityRecord activity = new ActivityRecord(
                objectType,
                activityType,
                description
        );
        atc.postActivity(activity);
    }

    /**
     * Method is called when username and password should be initialized from user credentials.
     */
    private void initUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        mUsername = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    /**
     * Parses mGarden's plan into mGardenPlan and returns one of the codes above. mGardenPlan is
     * replaced only on GARDEN_PLAN_OK.
     */
    private int parseGPJSON() {
        if (mGarden.getGardenPlan() != null && mGarden.getGardenPlan().length() >= 1) {
            // Only a plan starting with '[' is parsed. Its '|' characters become double quotes
            // before Jackson reads it. The converted text is written back to mGarden, so a second
            // call finds no '|' left and the conversion has no further effect.
            if (mGarden.getGardenPlan().charAt(0) == '[') {
                mGarden.setGardenPlan(mGarden.getGardenPlan().replace('|', '"'));
            } else {
                // A non-empty plan that does not start with '[' is reported as OLD_GARDEN_PLAN and
                // a toast is shown. A null or empty plan gives NO_GARDEN_PLAN with no toast.
                Toast.makeText(getActivity(), getString(R.string.garden_plan_error), Toast.LENGTH_LONG).show();
                return OLD_GARDEN_PLAN;
            }
            ObjectMapper mapper = new ObjectMapper();
            try {
                mGardenPlan = mapper.readValue(mGarden.getGardenPlan(),
                        new TypeReference<List<GardenPlanJson>>() {
                        });
                return GARDEN_PLAN_OK;
            } catch (IOException e) {
                e.printStackTrace();
                return CORRUPTED_GARDEN_PLAN;
            }
        }
        return NO_GARDEN_PLAN;
    }

    /**
     * Change the currently displayed week to whichever is dictated by the value o.
     *
     * @param o The weeks to change to.
     */
    private void changeWeek(int o) {
        // Each step is seven days, e.g. o = -1 goes one week back. The menu date changes even when
        // there is no plan to redraw.
        currDate = currDate.plusDays(o * 7);
        mMenu.findItem(R.id.menu_item_currDate).setTitle(currDate.getDayOfMonth() + "." + currDate.getMonthOfYear() + "." + currDate.getYear());

        if (mGardenPlan != null) {
            // for google analytics
            Bundle params = new Bundle();
            params.putString("event_category", "menu");
            params.putString("event_action", "change");
            params.putString("event_label", "week_" + o);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("overflow_menu_event", params);

            // log tracking of user activity
            trackUserActivity(
                    ActivityObjects.GARDEN_PLAN,
                    ActivityTypes.VIEW,
                    o < 0 ? "previous_week" : "next_week"
            );

            // The plan is reselected because the new week may lie in another year.
            selectGardenPlan(false);
            clearBeds();
            drawBeds();
        } else {
            Toast.makeText(getActivity(), getString(R.string.garden_plan_no_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Select the right garden plan by finding the one with the same year as the displayed date.
     *
     * @param displayLatest whether to display the latest
     *                      records or the ones corresponding to currDate
     */
    private void selectGardenPlan(boolean displayLatest) {
        for (GardenPlanJson g : mGardenPlan) {
            // The first plan whose year equals currDate's year wins. With displayLatest, the last
            // plan is taken if no earlier plan matched. If nothing matches and displayLatest is
            // false, currPlanIndex and the title stay as they were.
            if (currDate.getYear() == g.getYear() || (displayLatest && mGardenPlan.indexOf(g) == mGardenPlan.size() - 1)) {
                // Moves currDate into the chosen plan's year, keeping day and month, so
                // isBedVisible compares against bed times from that plan.
                currDate = currDate.year().setCopy(g.getYear());
                // Analytics, activity tracking and the action bar title run only when the plan
                // actually changes. On a first draw of plan 0 the title comes from selectBed(null)
                // instead.
                if (currPlanIndex != mGardenPlan.indexOf(g)) {
                    // for google analytics
                    Bundle params = new Bundle();
                    params.putString("event_category", "plan");
                    params.putString("event_action", "select");
                    params.putString("event_label", "year_" + currDate.getYear());
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("garden_plan_event", params);

                    // log tracking of user activity
                    trackUserActivity(
                            ActivityObjects.GARDEN_PLAN,
                            ActivityTypes.VIEW,
                            "year_" + currDate.getYear()
                    );

                    currPlanIndex = mGardenPlan.indexOf(g);

                    // Same title format as selectBed(null), set here when the selected year
                    // changes.
                    String title = (mGarden.getName() != null ? mGarden.getName() : getString(R.string.my_garden)) +
                            ": " + mGardenPlan.get(currPlanIndex).getYear() + ", " +
                            mGardenPlan.get(currPlanIndex).getSizeWidth() / 100 + "x" +
                            mGardenPlan.get(currPlanIndex).getSizeHeight() / 100 + "m";
                    if (mActB != null)
                        mActB.setTitle(title);
                }
                break;
            }
        }
    }

    /**
     * Method is called when drawing should be previewed.
     */
    private void initView() {
        if (mViewGarden.getWidth() != 0 && mViewGarden.getHeight() != 0) {
            mGardenWidth = mViewGarden.getWidth();
            mGardenHeight = mViewGarden.getHeight();

            getRatio();
        } else {
            // Before the first layout pass the view reports a size of 0, so the ratios are
            // computed on the first global layout instead. The listener removes itself so it runs
            // only once.
            mViewGarden.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mGardenWidth = mViewGarden.getWidth();
                            mGardenHeight = mViewGarden.getHeight();

                            getRatio();

                            mViewGarden.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            clearBeds();
                            drawBeds();
                        }
                    });
        }
    }

    private void getRatio() {
        // Pixels per grid unit, where one unit is scale centimetres. A plan 1000 cm wide holds
        // 1000 / 5 = 200 units; drawn in an 800 px wide view that gives 4 px per unit.
        mWidthPxPerUnit = mGardenWidth / (mGardenPlan.get(currPlanIndex).getSizeWidth() / scale);
        mHeightPxPerUnit = mGardenHeight /
                (mGardenPlan.get(currPlanIndex).getSizeHeight() / scale);
    }

    /**
     * Method is called when all beds should be cleared.
     */
    private void clearBeds() {
        mViewGarden.removeAllViews();
    }

    /**
     * Method is called when beds should be drawn.
     */
    private void drawBeds() {
        // Draws the beds of the previous, current and next plan, clamped to the list, so that a
        // bed stored in a neighbouring year's plan still shows when its time frame covers
        // currDate. With currPlanIndex 0 the start of -1 is bumped to 0 and plans 0 and 1 are
        // drawn; with index 3 of 5 plans, 2, 3 and 4 are drawn.
        for (int k = currPlanIndex - 1; k < currPlanIndex + 2 && k < mGardenPlan.size(); k++) {

            if (k < 0) {
                k++;
            }

            for (int index = 0; index < mGardenPlan.get(k).getBeds().size(); index++) {
                Log.d(LOG_TAG, "drawing " + mGardenPlan.get(k).getBeds().get(index).toString());

                // access the specific Bed object
                final Bed b = mGardenPlan.get(k).getBeds().get(index);

                if (isBedVisible(b)) {
                    // rounded rectangle (background for vegetable picture)
                    RelativeLayout roundedRectContainer = new RelativeLayout(getActivity());

                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(getBedColor(b));
                    shape.setCornerRadius(20);

                    // bed selected - applies a border to the rounded rectangle
                    if (mSelectedBed == b) {
                        shape.setStroke(5, 0xff3FA280);
                    }

                    roundedRectContainer.setBackgroundDrawable(shape);

                    // add rounded rectangle to main layout
                    RelativeLayout.LayoutParams rrcParams = new RelativeLayout.LayoutParams(getBedWidth(b) - 8, getBedHeight(b) - 8);

                    rrcParams.setMargins(
                            getLeftMargin(b) + 4,
                            getTopMargin(b) + 4,
                            4,
                            4
                    );

                    mViewGarden.addView(roundedRectContainer, rrcParams);

                    // get bed icon
                    ImageView icon = getBedIcon(b);
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // add icon to the rounded rectangle
                    roundedRectContainer.addView(icon, iconParams);

                    roundedRectContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Selecting stores the bed; the full redraw then moves the border onto
                            // it.
                            selectBed(b);

                            clearBeds();
                            drawBeds();
                        }
                    });
                }
            }
        }
    }

    private boolean isBedVisible(Bed b) {
        // Both ends are inclusive. currDate is midnight UTC, so a bed shows on a day whose
        // midnight falls within its from/until range.
        return b.getTimeFrom() <= currDate.getMillis() && currDate.getMillis() <= b.getTimeUntil();
    }

    private int getBedWidth(Bed b) {
        return (int) (b.getSizeX() * mWidthPxPerUnit);
    }

    private int getBedHeight(Bed b) {
        return (int) (b.getSizeY() * mHeightPxPerUnit);
    }

    private int getLeftMargin(Bed b) {
        return (int) (b.getCol() * mWidthPxPerUnit);
    }

    private int getTopMargin(Bed b) {
        return (int) (b.getRow() * mHeightPxPerUnit);
    }

    private int getBedColor(Bed b) {
        // Id 991 is handled apart from the vegetable list. Every other id is used directly as an
        // index into mVegetablesList and must be within its range.
        if (b.getVegetableId() == 991) {
            return getResources().getColor(R.color.thun_nothun);
        } else {
            String value = mVegetablesList.get((int) b.getVegetableId()).getThunType();
            switch (value) {
                case ("leaf"): {
                    return getResources().getColor(R.color.thun_leaf);
                }
                case ("tuber"): {
                    return getResources().getColor(R.color.thun_tuber);
                }
                case ("flower"): {
                    return getResources().getColor(R.color.thun_flower);
                }
                case ("fruit"): {
                    return getResources().getColor(R.color.thun_fruit);
                }
                default:
                    // A thun type other than the four listed gets the same colour as id 991.
                    return getResources().getColor(R.color.thun_nothun);
            }
        }
    }

    private ImageView getBedIcon(Bed b) {
        ImageView im = new ImageView(getActivity());
        // Id 991 uses the bundled placeholder image. If the asset cannot be opened, the error is
        // logged and the ImageView is returned without a drawable.
        String astPath = b.getVegetableId() == 991 ?
                "vegetable_info/images/placeholder.png" :
                mVegetablesList.get((int) b.getVegetableId()).getImagePath();
        try {
            Log.d(LOG_TAG, "Opening vegetable image: " + astPath);
            InputStream in = im.getContext().getAssets().open(astPath);
            try {
                im.setImageDrawable(Drawable.createFromStream(in, null));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to load the vegetable image: " + e.getMessage(), e);
        }

        return im;
    }

    private String shortenBedName(String s, int maxLength) {
        // Strings longer than maxLength are cut to maxLength - 3 characters plus "...". With the
        // default of 20, a 25-character name becomes 17 characters plus "...", 20 in total. Names
        // of 20 characters or fewer stay unchanged.
        return s.length() > maxLength ? (s.substring(0, Math.min(s.length(), maxLength - 3)) + "...") : s;
    }

    private String shortenBedName(String s) {
        return shortenBedName(s, 20);
    }

    public void selectBed(Bed b) {

        mSelectedBed = b;

        String title;

        if (b != null) {
            // begin event params for bed select
            Bundle params = new Bundle();
            params.putString("event_category", "bed");
            params.putString("event_action", "select");

            // Bed times are epoch milliseconds shown in the device's default time zone, as
            // day.month only.
            DateTime tmpTme1 = new DateTime(mSelectedBed.getTimeFrom()),
                    tmpTime2 = new DateTime(mSelectedBed.getTimeUntil());

            String dateRange = tmpTme1.getDayOfMonth() + "." + tmpTme1.getMonthOfYear() + "." + " - "
                    + tmpTime2.getDayOfMonth() + "." + tmpTime2.getMonthOfYear() + ".";
            // Bed sizes are in grid units, so multiplying by scale gives centimetres: 4 units
            // shows as 20cm.
            String bedSize = mSelectedBed.getSizeX() * scale + "cm x " + mSelectedBed.getSizeY() * scale + "cm";

            if (b.getVegetableId() == 991) {
                if (mSelectedBed.getPhTitle() != null) {
                    title = shortenBedName(mSelectedBed.getPhTitle()) + " " + bedSize + " " + dateRange;
                    // for google analytics
                    params.putString("event_label",
                            mSelectedBed.getPhTitle().toLowerCase()
                                    .replace(' ', '_')
                                    .replace('ž', 'z')
                                    .replace('š', 's')
                                    .replace('č', 'c')
                                    .replace('ć', 'c'));
                } else {
                    title = "?, " + bedSize + ", " + dateRange;
                    params.putString("event_label", "no_name");
                }
            } else {
                title = shortenBedName(getString(mVegetablesList.get((int) mSelectedBed.getVegetableId()).getNameResourceId())) +
                        " " + bedSize + " " + dateRange;

                // for google analytics
                params.putString("event_label",
                        getString(mVegetablesList.get((int) mSelectedBed.getVegetableId()).getNameResourceId())
                                .replace(' ', '_')
                                .replace('ž', 'z')
                                .replace('š', 's')
                                .replace('č', 'c')
                                .replace('ć', 'c'));
            }

            // log event
            FirebaseAnalytics.getInstance(getActivity()).logEvent("garden_plan_event", params);

            // log tracking of user activity
            trackUserActivity(
                    ActivityObjects.GARDEN_PLAN,
                    ActivityTypes.VIEW,
                    "bed"
            );
        } else {
            // With no bed selected, the title shows the garden name (or the default name) with the
            // plan's year and its width and height divided by 100, read as metres.
            title = (mGarden.getName() != null ? mGarden.getName() : getString(R.string.my_garden)) +
                    ": " + mGardenPlan.get(currPlanIndex).getYear() + ", " +
                    mGardenPlan.get(currPlanIndex).getSizeWidth() / 100 + "x" +
                    mGardenPlan.get(currPlanIndex).getSizeHeight() / 100 + "m";
        }

        // Read again: on the garden_action path onActivityCreated runs before MainActivity sets
        // its action bar in onResume.
        mActB = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mActB != null) {
            mActB.setTitle(title);
        }
    }

    /**
     * Returns "username:password", or null when the account has no username.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            String password = sysaraAccountManager.getPassword();
            return username + ":" + password;
        }
        return null;
    }


    private class GardensInfoDownloadTask extends AsyncTask<String, Void, List<GardenJson>> {

        // store supplied email and password
        private String mEmail;
        private String mPassword;

        @Override
        protected List<GardenJson> doInBackground(String... params) {
            Log.i(LOG_TAG, "Retrieving the data about the garden from the server.");

            // store supplied email and password
            mEmail = params[0];
            mPassword = params[1];

            List<GardenJson> gardens;

            try {
                // check if Android can access WWW
                if (!InetAddress.getByName("api.gardenplan.example").equals("")) {
                    GardenClient client = new GardenClient(
                            getString(R.string.api_end_point),
                            mEmail,
                            mPassword
                    );
                    gardens = client.getGardensForUser();
                } else {
                    gardens = new ArrayList<>();
                    gardens.add(new GardenJson(
                            (long) -1,
                            (double) -1,
                            (double) -1,
                            "",
                            ""
                    ));
                    // ERROR object is sent to onPostExecute method
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Garden info data retrieval failed.", e);
                gardens = new ArrayList<>();
                gardens.add(new GardenJson(
                        (long) -1,
                        (double) -1,
                        (double) -1,
                        "",
                        ""
                )); // ERROR object is sent to onPostExecute method
            }
            return gardens;
        }

        @Override
        protected void onPostExecute(List<GardenJson> gardens) {
            // The result is dropped if the fragment has been detached while the download ran,
            // since the handlers below need its activity.
            if (isAdded()) {
                // begin sorting through the received gardens in search of garden plan records
                if (gardens != null && gardens.size() > 0) {
                    // A userId of -1 marks the placeholder built by doInBackground when retrieval
                    // failed.
                    if (gardens.size() == 1 && gardens.get(0).getUserId() == -1) {
                        Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
                        ((MainActivity) getActivity()).selectItem(1, 0);
                        return;
                    }
                    // check for valid garden plans
                    mGardens = getGardensWithPlan(gardens);

                    if (mGardens.size() > 0) {
                        Log.w(LOG_TAG, "Gardens size: " + mGardens.size());
                        // With a garden id argument, only the matching garden is opened. If no
                        // garden matches, the loop ends and nothing is drawn.
                        if (!TextUtils.isEmpty(id)) {
                            Iterator<GardenJson> checker = mGardens.iterator();
                            while (checker.hasNext()) {
                                GardenJson g = checker.next();
                                if (g.getId().toString().equals(id)) {
                                    mGarden = g;
                                    mSelectedGarden = mGardens.indexOf(mGarden);
                                    // fastforward week
                                    currDate = currDate.plusDays(7);
                                    if (parseGPJSON() == GARDEN_PLAN_OK) {
                                        Iterator<GardenPlanJson> iterator = mGardenPlan.iterator();
                                        while (iterator.hasNext()) {
                                            Log.d(LOG_TAG, iterator.next().toString());
                                        }
                                        redrawGarden(true);
                                        setGardenChangerButton();
                                    }
                                    else {
                                        ((MainActivity) getActivity()).selectItem(1, 1);
                                    }
                                    return;
                                }
                            }

                        } else {
                            // Without an id, the first garden with a plan is shown.
                            mSelectedGarden = 0;
                            mGarden = mGardens.get(0);
                            if (parseGPJSON() == GARDEN_PLAN_OK) {
                                Iterator<GardenPlanJson> iterator = mGardenPlan.iterator();
                                while (iterator.hasNext()) {
                                    Log.d(LOG_TAG, iterator.next().toString());
                                }

                                redrawGarden(true);
                                setGardenChangerButton();
                            }
                            else {
                                ((MainActivity) getActivity()).selectItem(1, 1);
                            }
                        }

                    }
                    else {
                        Log.d(LOG_TAG, "User has no gardens with plan.");
                        ((MainActivity) getActivity()).selectItem(1, 1);
                    }
                } else {
                    // if no gardens, call up GardenPlanError class
                    Log.d(LOG_TAG, "User has no gardens.");
                    // An empty or null list opens GardenPlanError instead of drawing.
                    Intent intent = new Intent(getContext(), GardenPlanError.class);
                    startActivity(intent);
                }
            } else {
                Log.d(LOG_TAG, "Fragment not added");
            }

        }
    }

    private List<GardenJson> getGardensWithPlan(List<GardenJson> gardens) {
        List<GardenJson> gardensWithPlan = new ArrayList<>();
        for (int i = 0; i < gardens.size(); i++) {
            int gardenPlanResult = isValidGP(gardens.get(i));
            // Only gardens whose plan parses (GARDEN_PLAN_OK) are kept; null, empty, old-format
            // and corrupted plans are dropped.
            if (gardenPlanResult == 1) {
                gardensWithPlan.add(gardens.get(i));
            }
        }
        return gardensWithPlan;
    }

    /**
     * Runs the same checks as parseGPJSON on any garden without storing the parsed list. It still
     * rewrites the garden's plan string in place and shows a toast for every garden with an
     * old-format plan.
     */
    private int isValidGP(GardenJson g) {
        if (g.getGardenPlan() != null && g.getGardenPlan().length() >= 1) {
            if (g.getGardenPlan().charAt(0) == '[') {
                g.setGardenPlan(g.getGardenPlan().replace('|', '"'));
            } else {
                Toast.makeText(getActivity(), getString(R.string.garden_plan_error), Toast.LENGTH_LONG).show();
                return OLD_GARDEN_PLAN;
            }

            ObjectMapper mapper = new ObjectMapper();
            try {
                List<GardenPlanJson> tmp = mapper.readValue(g.getGardenPlan(),
                        new TypeReference<List<GardenPlanJson>>() {
                        });
                return GARDEN_PLAN_OK;
            } catch (IOException e) {
                e.printStackTrace();
                return CORRUPTED_GARDEN_PLAN;
            }
        }
        return NO_GARDEN_PLAN;
    }

    private class GardenInfoDownloadTask extends AsyncTask<String, Void, GardenJson> {

        // store supplied email and password
        private String mEmail;
        private String mPassword;

        @Override
        protected GardenJson doInBackground(String... params) {
            Log.i(LOG_TAG, "Retrieving the data about the garden from the server.");

            // store supplied email and password
            mEmail = params[0];
            mPassword = params[1];

            GardenJson garden;

            try {
                // check if Android can access WWW
                if (!InetAddress.getByName("api.gardenplan.example").equals("")) {
                    GardenClient client = new GardenClient(getString(R.string.api_end_point), mEmail, mPassword);
                            garden = client.getForUser();
                }
                else {
                    garden = new GardenJson(
                            (long) -1,
                            (double) -1,
                            (double) -1,
                            "",
                            ""
                    ); // ERROR object is sent to onPostExecute method
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Garden info data retrieval failed.", e);
                garden = new GardenJson(
                        (long) -1,
                        (double) -1,
                        (double) -1,
                        "",
                        ""
                ); // ERROR object is sent to onPostExecute method
            }
            return garden;
        }

        @Override
        protected void onPostExecute(GardenJson garden) {
            if (isAdded()) {
                // begin sorting through the received gardens in search of garden plan records
                if (garden != null) {
                    // A userId of -1 marks the placeholder built by doInBackground when retrieval
                    // failed.
                    if (garden.getUserId() != -1) {
                        mGarden = garden;

                        if (parseGPJSON() == GARDEN_PLAN_OK) {
                            Iterator<GardenPlanJson> iterator = mGardenPlan.iterator();
                            while (iterator.hasNext()) {
                                Log.d(LOG_TAG, iterator.next().toString());
                            }

                            // Unlike redrawGarden, this path keeps the plan matching currDate's
                            // year and leaves the menu date untouched.
                            selectGardenPlan(false);
                            initView();
                            selectBed(null);
                            drawBeds();
                        }
                        else {
                            ((MainActivity) getActivity()).selectItem(1, 1);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
                        ((MainActivity) getActivity()).selectItem(1, 0);
                    }
                } else {
                    // if no gardens, call up GardenPlanError class
                    Log.d(LOG_TAG, "User has no gardens.");
                    Intent errorMesasge = new Intent(getActivity().getApplicationContext(), GardenPlanError.class);
                    startActivity(errorMesasge);
                }
            } else {
                Log.d(LOG_TAG, "Fragment not added");
            }
        }
    }

}
