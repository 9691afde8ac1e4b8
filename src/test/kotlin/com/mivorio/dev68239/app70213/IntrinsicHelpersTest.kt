/*
 * Checks the Compose intrinsic helpers for a single-content and a multi-content measure policy.
 * Each policy only measures its children and adds up their sizes, and the helpers must turn that
 * into intrinsic sizes. Every child answers each intrinsic query with its own fixed formula, so
 * the expected totals can be worked out by hand and each child's share stays visible in the sum.
 */
package com.mivorio.dev68239.app70213

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.layout.maxIntrinsicHeight
import androidx.compose.ui.layout.maxIntrinsicHeightMulti
import androidx.compose.ui.layout.maxIntrinsicWidth
import androidx.compose.ui.layout.maxIntrinsicWidthMulti
import androidx.compose.ui.layout.minIntrinsicHeight
import androidx.compose.ui.layout.minIntrinsicHeightMulti
import androidx.compose.ui.layout.minIntrinsicWidth
import androidx.compose.ui.layout.minIntrinsicWidthMulti
import androidx.compose.ui.unit.LayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Test

/** Intrinsic helpers, plain JUnit: a policy that adds up its children's measured sizes. */
class IntrinsicHelpersTest {
    /** Each intrinsic of the child is its own multiple of [base], plus the size it is given. */
    private class Child(val base: Int) : IntrinsicMeasurable {
        override val parentData: Any? = null
        /**
         * With base 10 and a given height of 100, the min width is 110 and the max width 120;
         * heights use 3 and 4 times the base plus the given width.
         */
        override fun minIntrinsicWidth(height: Int) = base + height
        override fun maxIntrinsicWidth(height: Int) = 2 * base + height
        override fun minIntrinsicHeight(width: Int) = 3 * base + width
        override fun maxIntrinsicHeight(width: Int) = 4 * base + width
    }

    /**
     * The summing policies never read density, font scale or direction; the scope only has to
     * exist.
     */
    private val scope = object : IntrinsicMeasureScope {
        override val density = 1f
        override val fontScale = 1f
        override val layoutDirection = LayoutDirection.Ltr
    }
    private val children = listOf(Child(1), Child(10))

    @Test
    fun measurePolicyIntrinsicsAreItsMeasuredSizeOverTheChildrensIntrinsics() {
        val sum = MeasurePolicy { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints) }
            layout(placeables.sumOf { it.width }, placeables.sumOf { it.height }) {}
        }
        // Min width at height 100: Child(1) gives 101 and Child(10) gives 110, and the policy's
        // width sum makes 211.
        assertEquals(101 + 110, minIntrinsicWidth(sum, scope, children, 100))
        assertEquals(102 + 120, maxIntrinsicWidth(sum, scope, children, 100))
        assertEquals(53 + 80, minIntrinsicHeight(sum, scope, children, 50))
        assertEquals(54 + 90, maxIntrinsicHeight(sum, scope, children, 50))
    }

    @Test
    fun multiContentIntrinsicsKeepTheSlots() {
        // The second slot counts twice, so slots mixed up or merged change the result.
        val weighted = MultiContentMeasurePolicy { contents, constraints ->
            val sizes = contents.mapIndexed { slot, ms -> ms.map { (slot + 1) to it.measure(constraints) } }.flatten()
            layout(sizes.sumOf { (w, p) -> w * p.width }, sizes.sumOf { (w, p) -> w * p.height }) {}
        }
        // Each child sits alone in its own slot, so Child(1) gets weight 1 and Child(10) gets
        // weight 2.
        val slots = listOf(listOf(children[0]), listOf(children[1]))
        // 101 + 2 * 110 = 321; if the helper merged both slots into one, both weights would be 1
        // and the result would be 211.
        assertEquals(101 + 2 * 110, minIntrinsicWidthMulti(weighted, scope, slots, 100))
        assertEquals(102 + 2 * 120, maxIntrinsicWidthMulti(weighted, scope, slots, 100))
        assertEquals(53 + 2 * 80, minIntrinsicHeightMulti(weighted, scope, slots, 50))
        assertEquals(54 + 2 * 90, maxIntrinsicHeightMulti(weighted, scope, slots, 50))
    }
}
