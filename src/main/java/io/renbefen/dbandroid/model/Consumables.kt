/*
 * Keeps one persisted currency balance. Every assignment through the private setter writes the new
 * value via Persistence, so addToBalance and decrementByOne save at once.
 */
package io.renbefen.dbandroid.model

import io.renbefen.dbandroid.DnBUtils
import io.renbefen.dbandroid.Persistence

object Consumables {
	@JvmStatic
	val initBalance: Int = 3 // set before balance, whose first load falls back on it

	@JvmStatic
	var balance: Int = Persistence.loadBalance()
		private set(amount) {
			field = amount
			Persistence.saveBalance(balance)
		}

	/* *** Rewards ******* */
	@JvmStatic
	val ultimateWinBonus: Int = 2
	@JvmStatic
	val hardWinBonus: Int = 1
	@JvmStatic
	val shareResultBonus: Int = 1

	@JvmStatic
	fun addToBalance(amount: Int) {
		// Negative amounts are accepted and subtract, and the setter persists the result.
		balance += amount
		DnBUtils.dd("Inc amount: $amount. Currency balance is now $balance.")
	}

	@JvmStatic
	fun decrementByOne() {
		balance--
		DnBUtils.dd("Dec amount by one. Currency balance is now $balance.")
	}
}
