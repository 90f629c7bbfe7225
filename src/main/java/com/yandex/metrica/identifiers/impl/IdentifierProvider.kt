/*
 * AdvIdentifiers packs a provider's name, id and limit flag into a Bundle. readBoundService binds
 * a service, waits for its binder and hands it to a reader. IBinder.call performs one raw
 * transaction in the AIDL wire format that the proxies use.
 */
package com.yandex.metrica.identifiers.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal interface IdentifierProvider {
    /** The identifiers this provider finds on the device, or null when there are none. */
    fun getIdentifiers(context: Context): AdvIdentifiers?
}

/** One provider's advertising id and whether its user limits ad tracking. */
internal class AdvIdentifiers(
    private val provider: String,
    private val advId: String?,
    private val limitedAdTracking: Boolean
) {
    fun toBundle() = Bundle().apply {
        putString("provider", provider)
        putString("adv_id", advId)
        putBoolean("limited_ad_tracking", limitedAdTracking)
    }
}

/**
 * Binds the service that intent names, reads it through its binder and unbinds. Null when it
 * can't be bound, gives no binder or doesn't answer in time. Call it off the main thread, which
 * delivers the connection.
 */
internal fun <T> Context.readBoundService(intent: Intent, read: (IBinder) -> T): T? {
    // A one-slot array lets the connection callback, which runs on the main thread, pass the
    // binder back. Counting the latch down after the write makes that write visible once await
    // returns.
    val binder = arrayOfNulls<IBinder>(1)
    val connected = CountDownLatch(1)
    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder[0] = service
            connected.countDown()
        }

        override fun onNullBinding(name: ComponentName?) = connected.countDown()

        override fun onServiceDisconnected(name: ComponentName?) {}
    }
    try {
        if (!bindService(intent, connection, Context.BIND_AUTO_CREATE)) return null
    } catch (e: SecurityException) {
        return null
    }
    return try {
        // The await result is ignored. On timeout the slot is still null, so read is skipped and
        // null is returned; exceptions from read also give null.
        connected.await(5, TimeUnit.SECONDS)
        binder[0]?.let(read)
    } catch (e: Exception) {
        null
    } finally {
        unbindService(connection)
    }
}

/** Calls a method of the remote interface named by descriptor and reads its reply. */
internal fun <T> IBinder.call(descriptor: String, code: Int, read: (Parcel) -> T): T {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()
    try {
        data.writeInterfaceToken(descriptor)
        // Flag 0 makes a two-way call that waits for the reply. readException then rethrows any
        // exception the service reported, before the result is parsed.
        transact(code, data, reply, 0)
        reply.readException()
        return read(reply)
    } finally {
        reply.recycle()
        data.recycle()
    }
}
