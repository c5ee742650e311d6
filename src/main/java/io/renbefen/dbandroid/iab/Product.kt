/*
 * Lists the purchasable items, each with its store id, the quantity granted per purchase and
 * whether it is consumable. Lookup by id ignores case and returns null for an unknown id.
 */
package io.renbefen.dbandroid.iab

enum class Product(val id: String, val count: Int, val consumable: Boolean) {
    Adfree("io.renbefen.dbandroid.adfree", 1, false),
    Undo20("io.renbefen.dbandroid.undo20", 20, true),
    Undo50("io.renbefen.dbandroid.undo50", 50, true),
    Undo150("io.renbefen.dbandroid.undo150", 150, true);

    companion object {
        @JvmStatic operator fun get(id: String): Product? = Product.values().firstOrNull { it.id.equals(id, true) }
    }
}
