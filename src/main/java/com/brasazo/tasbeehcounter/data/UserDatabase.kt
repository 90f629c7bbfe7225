/*
 * Room database holding the User table, built from the bundled dhikirs.db asset and kept as one
 * shared instance returned by getDatabase.
 */
package com.brasazo.tasbeehcounter.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.brasazo.tasbeehcounter.model.User
import dao.UserDao

@Database(
    version = 1,
    entities = [User::class],
)
abstract class UserDatabase : RoomDatabase() {
    abstract val userDao: UserDao

    companion object {
        @Volatile
        private var instance: UserDatabase? = null
        fun getDatabase(context: Context): UserDatabase {
            // A null instance takes the lock and builds with the application context, so the
            // cached singleton holds no Activity; a schema version change without a migration
            // rebuilds the tables.
            return instance ?: synchronized(this) {
                val db = Room.databaseBuilder(
                    context.applicationContext,
                    UserDatabase::class.java,
                    "db2"
                ).fallbackToDestructiveMigration()
                    .createFromAsset("dhikirs.db")
                    .build()
                instance = db
                db

            }
        }
    }
}
