/*
 * Pairs an edge with an integer score for that move.
 */
package io.renbefen.dbandroid.ai

import io.renbefen.dbandroid.model.Edge

data class Move(var edge: Edge, var score: Int)
