/*
 * Returns the ViewModel stored under a key in a ViewModelStore, and creates one through the
 * factory only when that key is empty or holds an object of another class.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.viewmodel.internal.ViewModelDefaults
import kotlin.reflect.KClass

class ViewModelResolver(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras
) {
    /**
     * A new instance replaces whatever was under the key. The given extras are copied before
     * StoreKey is set, so the caller's extras stay unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String = ViewModelDefaults.defaultKey(modelClass)): T =
        (store[key]?.takeIf { modelClass.isInstance(it) } as T?)
            ?: MutableCreationExtras(extras)
                .also { it[ViewModelDefaults.StoreKey] = key }
                .let { createViewModel(factory, modelClass, it) }
                .also { store.put(key, it) }
}
