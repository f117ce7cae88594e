/*
 * Gives each menu entry kind a fixed int code, returned by getType and independent of declaration
 * order.
 */
package com.sysara.drawer;

public enum NavigationMenuItemTypes {
    BIODYNAMIC_CALENDAR_AND_NOTES (1),
    GARDEN_PLAN (2),
    SENSOR (3),
    SHOPS (4),
    SEEDS_EXCHANGE (5),
    PESTS_DISEASES_RECOGNITION (6),
    AI_ASSISTANT (7),

    /**
     * Codes jump to 101 and later to 201, so the three groups keep separate hundreds.
     */
    NEWS (101),
    FORUM (102),
    GENERAL (103),
    SOWING_INFO (104),
    VEGETABLE_INFO (105),
    BY_MONTHS (106),
    PROBLEMS (107),
    BIODYNAMICS (108),

    RATE_US (201),
    SHARE (202),
    GO_PRO (203);

    private final int type;
    NavigationMenuItemTypes(int type) { this.type = type; }
    public int getType() { return type; }
}
