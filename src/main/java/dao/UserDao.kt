/*
 * Room access to the User table: a live list ordered by _id, plus update or insert of one row.
 */
package dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.brasazo.tasbeehcounter.model.User

@Dao
interface UserDao {
    @Query("SELECT * FROM User ORDER BY _id")
    fun getAllUsers(): LiveData<List<User>>

    @Update
    fun updateUser(user: User)

    @Insert
    fun addUser(user: User)
}
