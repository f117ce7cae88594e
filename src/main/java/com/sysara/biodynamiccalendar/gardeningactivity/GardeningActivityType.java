/*
 * Enumerates the five gardening activity kinds, each tied to a lowercase string that is compared
 * against stored activity values and returned by toString.
 */
package com.sysara.biodynamiccalendar.gardeningactivity;

public enum GardeningActivityType {
    FLOWER("flower"),
    FRUIT("fruit"),
    LEAF("leaf"),
    TUBER("tuber"),
    TRANSPLANTING("transplanting");

    private String mActivity;

    GardeningActivityType(String activity) {
        mActivity = activity;
    }

    public String getActivity() {
        return mActivity;
    }

    @Override
    public String toString() {
        return mActivity;
    }

    /**
     * Compares case-insensitively against each constant's string; returns null for null input or
     * for input that matches no constant.
     */
    public static GardeningActivityType fromString(String activity) {
        if(activity != null) {
            for(GardeningActivityType t : values()) {
                if(activity.equalsIgnoreCase(t.mActivity)) {
                    return t;
                }
            }
        }

        return null;
    }

    /**
     * Overloads equals with a String parameter rather than overriding Object.equals; the
     * comparison is case-sensitive.
     */
    public boolean equals(String activity) {
        return mActivity.equals(activity);
    }
}
