package dalteza

import android.content.Context
import dataon.decimal.dataBase.DbMiddleware

class FormDataViewModel(context: Context) : ViewModelBase() {
    val groupedData = cc<LinkedHashMap<String, ArrayList<String>>>()

    /**
     * Runs at construction, so each instance requests the grouped debug logs once before any
     * caller sees groupedData.
     */
    init {
        loadGroupedData(context)
    }

    fun loadGroupedData(context: Context) {
        groupedData.a(DbMiddleware.getDebugLogs(context))
    }
}
