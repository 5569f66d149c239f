package dalteza

/**
 * Argument names of the sync screens and the database kind of the server client.
 */
class SyncFragmentArgs {
    object ArgumentKeys {
        fun databaseConfig(): String = DatabaseProvider.SQLITE
        fun intParam1Key(): String = "INT_PARAM_1"
        fun intParam2Key(): String = "INT_PARAM_2"
    }
}
