/*
 * Passed with each cell link to say which way an edge runs.
 */
package io.renbefen.dbandroid.model

enum class Orientation {
    Horizontal, Vertical
}
