package dalteza

/**
 * Names shared by the server client: the encryption-mode header, the system services whose
 * answers change the stored configuration, and the sync screen's extras and arguments.
 */
class HeaderKeys {
    companion object {
        fun getEncryptionModeKey(): String = "encryptionmode"
    }

    object ArgumentKeys {
        val keys: List<String> = listOf("REGISTERAPP", "AUTH", "PWSYNCCONFIG", "PROPERTYMASTER")

        const val bgImageKey = "USE_BG_IMAGE"
        const val firstKey = "BG_COLOR"
        const val secondKey = "BACKGROUND_COLOR"

        fun useBgImageKey(): String = bgImageKey
        fun accentColorKey(): String = firstKey
        fun textColorKey(): String = secondKey
    }
}
