// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (library not served).
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
