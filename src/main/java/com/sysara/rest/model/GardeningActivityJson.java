package com.sysara.rest.model;

/**
 * Element of GET /gardening-activity/get/{year}. No code reads its members.
 */
public class GardeningActivityJson {
}
