/*
 * Multi-content counterpart of the intrinsic helpers, which takes a list of content groups and
 * wraps every child of every group for a Min or Max, Width or Height query. The group nesting is
 * kept, and MultiContentMeasurePolicy.measure runs inside an IntrinsicsMeasureScope built from the
 * caller's scope. Only the axis asked for is returned, and the other axis is given as the sole
 * maximum constraint.
 */
package androidx.compose.ui.layout

import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.util.fastMap

fun minIntrinsicWidthMulti(
    policy: MultiContentMeasurePolicy,
    scope: IntrinsicMeasureScope,
    contents: List<List<IntrinsicMeasurable>>,
    h: Int
) = with(policy) {
    // The nested fastMap keeps group order and group sizes, so the policy can still tell which
    // slot each child came from, and an empty group stays an empty list.
    IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(
    contents.fastMap { ms ->
        ms.fastMap {
            DefaultIntrinsicMeasurable(it, IntrinsicMinMax.Min, IntrinsicWidthHeight.Width)
        }
    },
    Constraints(maxHeight = h)
).width
}

fun minIntrinsicHeightMulti(
    policy: MultiContentMeasurePolicy,
    scope: IntrinsicMeasureScope,
    contents: List<List<IntrinsicMeasurable>>,
    w: Int
) = with(policy) {
    IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(
    contents.fastMap { ms ->
        ms.fastMap {
            DefaultIntrinsicMeasurable(it, IntrinsicMinMax.Min, IntrinsicWidthHeight.Height)
        }
    },
    Constraints(maxWidth = w)
).height
}

fun maxIntrinsicWidthMulti(
    policy: MultiContentMeasurePolicy,
    scope: IntrinsicMeasureScope,
    contents: List<List<IntrinsicMeasurable>>,
    h: Int
) = with(policy) {
    IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(
    contents.fastMap { ms ->
        ms.fastMap {
            DefaultIntrinsicMeasurable(it, IntrinsicMinMax.Max, IntrinsicWidthHeight.Width)
        }
    },
    Constraints(maxHeight = h)
).width
}

fun maxIntrinsicHeightMulti(
    policy: MultiContentMeasurePolicy,
    scope: IntrinsicMeasureScope,
    contents: List<List<IntrinsicMeasurable>>,
    w: Int
) = with(policy) {
    IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(
    contents.fastMap { ms ->
        ms.fastMap {
            DefaultIntrinsicMeasurable(it, IntrinsicMinMax.Max, IntrinsicWidthHeight.Height)
        }
    },
    Constraints(maxWidth = w)
).height
}
