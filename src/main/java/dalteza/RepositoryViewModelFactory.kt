/*
 * Builds a FormDataViewModel from the stored Context for any requested ViewModel class,
 * unchecked-cast to T.
 */
package dalteza

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RepositoryViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FormDataViewModel(context) as T
    }
}
