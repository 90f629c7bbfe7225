/*
 * The three title and text pairs are built once, when the view model is created, for N from 1 to
 * ITEM_COUNT, and exposed only as read-only LiveData. A name with no matching string gives id 0,
 * and getString then throws.
 */
package app.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.RecyclerItem
import tj.yoqubjon.gozal_salavotlar.MyApplication

/**
 * The home list: home_N_title and home_N_text string pairs, looked up by name as DuoViewModel does.
 */
class HomeViewModel : ViewModel() {
    private val items = MutableLiveData((1..ITEM_COUNT).map { RecyclerItem(text("home_${it}_title"), text("home_${it}_text")) })

    fun getItems(): LiveData<List<RecyclerItem>> = items

    private fun text(name: String) = MyApplication.appContext.run {
        getString(resources.getIdentifier(name, "string", packageName))
    }

    private companion object {
        const val ITEM_COUNT = 3
    }
}
