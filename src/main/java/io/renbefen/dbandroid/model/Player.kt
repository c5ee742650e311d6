package io.renbefen.dbandroid.model

enum class Player {
    None, Human, Computer;

    companion object {
        val names = Player.values().map(Player::name)
        /**
         * Null or unknown names give Computer, never None.
         */
        operator fun get(name: String?) = if (names.contains(name)) Player.valueOf(name ?: "Computer") else Player.Computer // Return Computer for err case NOT None
    }
}
