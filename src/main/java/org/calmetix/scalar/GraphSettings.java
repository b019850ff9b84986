/*
 * Plain mutable holder for one plot request that PlotTask reads and writes. It holds up to three
 * expressions, each with an enable flag, title, color, bar-or-line style and sampling step. It
 * also holds the x range, viewport, optional user y limits and view toggles, plus the results list
 * and y range that the task fills in.
 */
package org.calmetix.scalar;

import com.jjoe64.graphview.GraphView;

import java.util.List;

import memory.EvalContext;
import memory.Expression;

class GraphSettings {
    static double OUTLIER_RATIO = 5.0;
    EvalContext evalContext = null;
    boolean enabled1 = false;
    boolean enabled2 = false;
    boolean enabled3 = false;
    Expression expression1 = null;
    Expression expression2 = null;
    Expression expression3 = null;
    String title1 = null;
    String title2 = null;
    String title3 = null;
    int seriesColor1;
    int seriesColor2;
    int seriesColor3;
    boolean barStyle1 = true;
    boolean barStyle2 = true;
    boolean barStyle3 = true;
    double xMin = Double.NaN;
    double xMax = Double.NaN;
    double step1 = Double.NaN;
    double step2 = Double.NaN;
    double step3 = Double.NaN;
    double viewportXMin = Double.NaN;
    double viewportXMax = Double.NaN;
    boolean userYMinSet = false;
    boolean userYMaxSet = false;
    /**
     * These start at +infinity and -infinity so that the first finite series minimum and maximum
     * found in computeSeries replace them.
     */
    double yMin = +Double.POSITIVE_INFINITY;
    double yMax = Double.NEGATIVE_INFINITY;
    double userYMin = Double.NaN;
    double userYMax = Double.NaN;
    boolean truncated = false;
    GraphView graphView;
    boolean cursorEnabled = false;
    boolean scalableX = false;
    boolean scalableY = false;
    boolean legendVisible = false;
    List results = null;

}
