package app.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tj.yoqubjon.gozal_salavotlar.MyApplication

class DuoViewModel: ViewModel(){

    val items=MutableLiveData<List<ViewItem>>()
    init {
        // Runs once per ViewModel on IO. Observers get the whole list only after all five sections
        // load.
        viewModelScope.launch(Dispatchers.IO) {

            // Every section uses offset 1000, so ids such as 1001 repeat across sections and are
            // unique only within one.
            val items1 = fetchItems("Тонгги зикрлар", "tonggi", 29, 1000)
            val items2 = fetchItems("Тунги зикрлар", "tungi", 26, 1000)
            val items3 = fetchItems("Масжиддаги зикрлар", "masjiddagi", 4, 1000)
            val items4 = fetchItems("Намоздаги зикрлар", "namozdagi", 14, 1000)
            // Each count must match the strings present: a missing name resolves to id 0,
            // getString throws, and nothing is posted.
            val items5 = fetchItems("Кундалик зикрлар", "kundalik", 77, 1000)

            val allItems = ArrayList<ViewItem>()
            allItems.addAll(items1)
            allItems.addAll(items2)
            allItems.addAll(items3)
            allItems.addAll(items4)
            allItems.addAll(items5)

            items.postValue(allItems)
        }
    }

    /**
     * Helper method that returns a list of ViewItem objects.
     *
     * @param header the header standing atop this section
     * @param idPrefix the id tag of each element in this section. Ids begin at 1, i.e.
     * idPrefix_1_title, idPrefix_1_desc, idPrefix_2_title, idPrefix_2_desc...
     * @param itemCount how many items in this list, starting from the idOffset+1
     * @param idOffset how much to shift the item by. For example, passing 10 would shift
     * by 10, i.e. if idOffset is 10 and itemCount is 3, the items would be
     * (11, 12, 13).
     */
    private suspend fun fetchItems(
        header: String,
        idPrefix: String,
        itemCount: Int,
        idOffset: Int
    ): List<ViewItem> {
        val itemList = ArrayList<ViewItem>()
        // The header's count always equals itemCount.
        itemList.add(ViewItem.HeaderItem(header, itemCount))

        for (i in 1..itemCount) { //inclusive
            val idTitle = "${idPrefix}_${i}_title"
            val idDesc = "${idPrefix}_${i}_desc"
            val itemTitle = MyApplication.appContext.resources.getString(
                MyApplication.appContext.resources.getIdentifier(idTitle, "string", MyApplication.appContext.packageName)
            )
            val itemDesc = MyApplication.appContext.resources.getString(
                MyApplication.appContext.resources.getIdentifier(idDesc, "string", MyApplication.appContext.packageName)
            )
            // For example, i = 3 with offset 1000 gives id 1003.
            itemList.add(ViewItem.DuoRowItem(Duo(i+ idOffset, itemTitle, itemDesc)))
        }
        return itemList
    }
}
