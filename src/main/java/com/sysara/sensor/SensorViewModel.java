/*
 * Declares an empty lifecycle ViewModel subclass holding no state or behavior.
 */
package com.sysara.sensor;

import androidx.lifecycle.ViewModel;

public class SensorViewModel extends ViewModel {
}
