/*
 * Turns three server-supplied task lists (whole, start, end) into header/value display rows for a
 * task table. Each getter passes its stored list through buildList, which groups tasks by type
 * key, joins the plant names of the three planting kinds into one row each, and lists every other
 * task's description name on its own row. Rows are rebuilt on every getter call from the
 * Activity's string resources, so the setters must run first; an unset list yields only
 * placeholder rows.
 */
package com.sysara.rest.model;

import android.app.Activity;

import com.sysara.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskJson {

    private List<SingleTaskJson> whole;
    private List<SingleTaskJson> start;
    private List<SingleTaskJson> end;


    /**
     * Output order is fixed: planting, transplanting, seedling planting, then other. A null or
     * empty list still gives four header rows, each with "/" as its value. Type keys that match
     * none of the four strings are dropped.
     */
    private List<TaskDisplay> buildList(List<SingleTaskJson> list, Activity activity) {

        List<TaskDisplay> listTable = new ArrayList<>();
        List<SingleTaskJson> listSeeds = new ArrayList<>();
        List<SingleTaskJson> listTransplant = new ArrayList<>();
        List<SingleTaskJson> listPlant = new ArrayList<>();
        List<SingleTaskJson> listOther = new ArrayList<>();

        if (list != null) {
            for (SingleTaskJson singleTaskJson : list) {
                String typeKey = singleTaskJson.getTypeKey();
                if (typeKey.equals("PLANT")) {
                    listPlant.add(singleTaskJson);
                }
                if (typeKey.equals("TRANSPLANT")) {
                    listTransplant.add(singleTaskJson);
                }
                if (typeKey.equals("PLANT_SEEDLINGS")) {
                    listSeeds.add(singleTaskJson);
                }
                if (typeKey.equals("OTHER")) {
                    listOther.add(singleTaskJson);
                }
            }
        }

        listTable.addAll(displayPlantsList(plantsTasksToString(listPlant), activity.getString(R.string.tasks_planting)));
        listTable.addAll(displayPlantsList(plantsTasksToString(listTransplant), activity.getString(R.string.tasks_transplanting)));
        listTable.addAll(displayPlantsList(plantsTasksToString(listSeeds), activity.getString(R.string.tasks_seedling_planting)));

        // Other tasks are not joined: two other tasks give the header row with an empty value plus
        // two "*" rows, one per description name.
        if (listOther.size() > 0) {
            listTable.add(new TaskDisplay(activity.getString(R.string.tasks_other), ""));
            for (SingleTaskJson singleTaskJson : listOther) {
                listTable.add(new TaskDisplay("*", singleTaskJson.getDescription().getName()));
            }
        } else {
            listTable.add(new TaskDisplay(activity.getString(R.string.tasks_other), "/"));
        }

        return listTable;
    }

    /**
     * Joins names with ", " and lowercases the accumulated text with the root locale, so
     * ["Tomato", "Basil"] gives "tomato, basil". An empty list gives "", which displayPlantsList
     * reads as no tasks.
     */
    private String plantsTasksToString(List<SingleTaskJson> plants) {
        String plantsString = "";
        for (SingleTaskJson plantsTask : plants) {
            if (!plantsString.equals("")) {
                plantsString = plantsString.concat(", ");
            }
            plantsString = plantsString.concat(plantsTask.getPlantName()).toLowerCase(Locale.ROOT);
        }
        return plantsString;
    }

    /**
     * Empty input gives a single header row with "/"; otherwise a header row with an empty value
     * followed by one "*" row holding the joined names.
     */
    private List<TaskDisplay> displayPlantsList(String joinedPlantNames, String header) {
        List<TaskDisplay> listTable = new ArrayList<>();

        if (joinedPlantNames.equals("")) {
            listTable.add(new TaskDisplay(header, "/"));
        } else {
            TaskDisplay firstCol = new TaskDisplay(header, "");

            TaskDisplay plants = new TaskDisplay("*", joinedPlantNames);

            listTable.add(firstCol);
            listTable.add(plants);
        }

        return listTable;
    }


    public void setWhole(List whole) {
        this.whole = whole;
    }


    public List getWhole(Activity activity) {
        return buildList(whole, activity);
    }

    public void setStart(List start) {
        this.start = start;
    }


    public List getStart(Activity activity) {
        return buildList(start, activity);
    }

    public void setEnd(List end) {
        this.end = end;
    }


    public List getEnd(Activity activity) {
        return buildList(end, activity);
    }


}
