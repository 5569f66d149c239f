package dalteza

import android.content.Context

class RepositoryViewModelFactory(private val context: Context) : ic.a {
    /**
     * Ignores modelClass and always builds a FormDataViewModel, cast unchecked to T.
     */
    override fun <T : ViewModelBase> a(modelClass: Class<T>): T {
        return FormDataViewModel(context) as T
    }
}
