// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served).
// The stand-in LineChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
