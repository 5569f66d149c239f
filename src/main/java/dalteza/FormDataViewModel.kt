/*
 * Keeps debug logs read through DbMiddleware in LiveData. They are loaded once at construction,
 * and each later loadGroupedData call replaces the whole value.
 */
package dalteza

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dataon.decimal.dataBase.DbMiddleware

class FormDataViewModel(context: Context) : ViewModel() {
    val groupedData = MutableLiveData<LinkedHashMap<String, ArrayList<String>>>()

    init {
        loadGroupedData(context)
    }

    fun loadGroupedData(context: Context) {
        groupedData.value = DbMiddleware.getDebugLogs(context)
    }
}
