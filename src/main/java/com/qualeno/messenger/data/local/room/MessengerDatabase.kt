/*
 * Declares the Room database over six entity tables and keeps one shared instance per process;
 * callers reach the tables through the abstract DAO getters, which Room generates.
 */
package com.qualeno.messenger.data.local.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        ContactEntity::class,
        ConversationEntity::class,
        MessageEntity::class,
        OutboxEntity::class,
        DeviceRegistrationEntity::class,
        SyncMetaEntity::class,
    ],
    version = 2,
    exportSchema = false,
)
abstract class MessengerDatabase : RoomDatabase() {

    abstract fun contactDao(): ContactDao

    abstract fun conversationDao(): ConversationDao

    abstract fun messageDao(): MessageDao

    abstract fun outboxDao(): OutboxDao

    abstract fun syncMetaDao(): SyncMetaDao

    companion object {
        const val DB_NAME = "messenger_s1.db"

        /**
         * Volatile, so a thread that skips the lock still sees an instance another thread has
         * finished building.
         */
        @Volatile
        private var instance: MessengerDatabase? = null

        fun getInstance(context: Context): MessengerDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both missed the
                // first check from each building a database. The destructive fallback drops and
                // recreates the tables when the schema version changes without a migration.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    MessengerDatabase::class.java,
                    DB_NAME,
                ).fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}
