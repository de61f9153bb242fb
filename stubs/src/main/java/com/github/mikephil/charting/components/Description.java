// Stand-in for MPAndroidChart (not served): the chart's description; this stand-in has no text
// to show, so only its on/off switch matters.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
