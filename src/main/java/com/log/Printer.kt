/*
 * Three constant border lines, top, divider and bottom, that a box is drawn from; the top and
 * bottom lines are double.
 */
package com.log

/** The box Logger draws around each message. */
object Printer {
	const val TOP_BORDER = "╔════════════════════════════════════════════════════════════════════════════════"
	const val MIDDLE_BORDER = "╟────────────────────────────────────────────────────────────────────────────────"
	const val BOTTOM_BORDER = "╚════════════════════════════════════════════════════════════════════════════════"
}
