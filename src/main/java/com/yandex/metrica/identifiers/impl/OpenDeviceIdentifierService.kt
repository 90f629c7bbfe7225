/*
 * The proxy calls the service's two methods over its binder through IBinder.call. Transaction
 * codes follow declaration order: FIRST_CALL_TRANSACTION for getOaid and the next code for
 * isOaidTrackLimited. A boolean reply arrives as an int, and any nonzero value means true.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder
import android.os.IInterface

/** The OAID service's interface, as its AIDL declares it. */
internal interface OpenDeviceIdentifierService : IInterface {
    fun getOaid(): String?
    fun isOaidTrackLimited(): Boolean

    companion object {
        const val DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
    }
}

/** Calls the OAID service in another process across its binder. */
internal class OpenDeviceIdentifierProxy(private val remote: IBinder) : OpenDeviceIdentifierService {
    override fun asBinder() = remote

    override fun getOaid(): String? = remote.call(OpenDeviceIdentifierService.DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION) { it.readString() }

    override fun isOaidTrackLimited() = remote.call(OpenDeviceIdentifierService.DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION + 1) { it.readInt() != 0 }
}
