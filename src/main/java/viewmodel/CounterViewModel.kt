/*
 * Serves the stored User entries to the counter screens and writes changes back. users is Room's
 * live query, which emits again after each write. Updates and inserts are launched in
 * viewModelScope, so a write is cancelled together with the view model.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.brasazo.tasbeehcounter.data.UserDatabase
import com.brasazo.tasbeehcounter.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shared by the counter's fragments through their activity; writes run on the IO dispatcher.
 */
class CounterViewModel(application: Application) : AndroidViewModel(application) {
    private val userDao = UserDatabase.getDatabase(application).userDao
    val users: LiveData<List<User>> = userDao.getAllUsers()

    fun updateUser(user: User) {
        viewModelScope.launch(Dispatchers.IO) { userDao.updateUser(user) }
    }

    fun addUser(user: User) {
        viewModelScope.launch(Dispatchers.IO) { userDao.addUser(user) }
    }
}
