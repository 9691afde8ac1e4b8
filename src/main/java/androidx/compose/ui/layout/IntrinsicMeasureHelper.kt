/*
 * Computes the min and max intrinsic widths and heights of a single-content layout by running the
 * layout's own measure logic with every child wrapped for an intrinsic query. Each of the four
 * main functions wraps every child in DefaultIntrinsicMeasurable, tagged Min or Max and Width or
 * Height. It then hands the wrapped children to MeasurePolicy.measure inside an
 * IntrinsicsMeasureScope built from the caller's scope and layout direction, and returns one axis
 * of the result. The opposite axis is passed as the only maximum constraint, and the forward
 * functions just give each call a second name.
 */
package androidx.compose.ui.layout

import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.util.fastMap

/**
 * Asks how narrow the layout can be at height h; only maxHeight is bounded, so h = 100 gives
 * Constraints with min width 0, unbounded max width, min height 0 and max height 100.
 */
fun minIntrinsicWidth(
    measurePolicy: MeasurePolicy,
    measureScope: IntrinsicMeasureScope,
    measurables: List<IntrinsicMeasurable>,
    h: Int
) = with(measurePolicy) {
    // with(measurePolicy) brings the policy's measure extension into scope, and the wrapping scope
    // carries the caller's layout direction so a direction-aware policy behaves as it would in a
    // real pass.
    IntrinsicsMeasureScope(measureScope, measureScope.layoutDirection).measure(
    measurables.fastMap {
        DefaultIntrinsicMeasurable(it, IntrinsicMinMax.Min, IntrinsicWidthHeight.Width)
    },
    Constraints(maxHeight = h)
).width
}


fun minIntrinsicHeight(
    measurePolicy: MeasurePolicy,
    measureScope: IntrinsicMeasureScope,
    measurables: List<IntrinsicMeasurable>,
    w: Int
) = with(measurePolicy) {
    IntrinsicsMeasureScope(measureScope, measureScope.layoutDirection).measure(
    measurables.fastMap {
        DefaultIntrinsicMeasurable(
            it,
            IntrinsicMinMax.Min,
            IntrinsicWidthHeight.Height
        )
    },
    Constraints(maxWidth = w)
).height
}

fun maxIntrinsicWidth(
    measurePolicy: MeasurePolicy,
    measureScope: IntrinsicMeasureScope,
    measurables: List<IntrinsicMeasurable>,
    h: Int
) = with(measurePolicy) {
    IntrinsicsMeasureScope(measureScope, measureScope.layoutDirection).measure(
    measurables.fastMap {
        DefaultIntrinsicMeasurable(it, IntrinsicMinMax.Max, IntrinsicWidthHeight.Width)
    },
    Constraints(maxHeight = h)
).width
}

fun maxIntrinsicHeight(
    measurePolicy: MeasurePolicy,
    measureScope: IntrinsicMeasureScope,
    measurables: List<IntrinsicMeasurable>,
    w: Int
) = with(measurePolicy) {
    IntrinsicsMeasureScope(measureScope, measureScope.layoutDirection).measure(
    measurables.fastMap {
        DefaultIntrinsicMeasurable(
            it,
            IntrinsicMinMax.Max,
            IntrinsicWidthHeight.Height
        )
    },
    Constraints(maxWidth = w)
).height
}

// Forwarding helpers that delegate to the functions above
fun forwardMinIntrinsicWidth(
    measurePolicy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, h: Int
): Int = minIntrinsicWidth(measurePolicy, scope, measurables, h)

/**
 * Takes a width w and returns a height, the reverse of the width helpers above.
 */
fun forwardMinIntrinsicHeight(
    measurePolicy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, w: Int
): Int = minIntrinsicHeight(measurePolicy, scope, measurables, w)

fun forwardMaxIntrinsicWidth(
    measurePolicy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, h: Int
): Int = maxIntrinsicWidth(measurePolicy, scope, measurables, h)

fun forwardMaxIntrinsicHeight(
    measurePolicy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, w: Int
): Int = maxIntrinsicHeight(measurePolicy, scope, measurables, w)
