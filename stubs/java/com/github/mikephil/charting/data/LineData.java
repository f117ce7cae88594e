// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (library not served).
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> mDataSets;

    /**
     * Unlike MPAndroidChart, only wraps the array in a fixed-size list and computes no min or max.
     */
    public LineData(LineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
