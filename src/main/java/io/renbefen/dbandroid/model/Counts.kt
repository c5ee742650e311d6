/*
 * Serializable tally of wins, draws and losses, each starting at zero.
 */
package io.renbefen.dbandroid.model

import java.io.Serializable

data class Counts(var wins: Int = 0, var draws: Int = 0, var losses: Int = 0) : Serializable {
	companion object {
		@Suppress("unused") val serialVersionUID: Long = 1L
	}
}
