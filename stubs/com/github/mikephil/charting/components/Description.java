// Stand-in for MPAndroidChart's Description: a flag only, nothing is drawn for it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
