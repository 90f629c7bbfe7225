/*
 * Stub.asInterface returns the service object itself when it lives in this process, and otherwise
 * wraps the binder in Proxy. Proxy's calls send the descriptor and use FIRST_CALL_TRANSACTION and
 * the next code in method order. The tracking flag is read as an int, where nonzero means true.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder
import android.os.IInterface

/** The Yandex advertising id service's interface, as its AIDL declares it. */
internal interface YandexAdvIdInterface : IInterface {
    fun getAdvId(): String?
    fun isAdvIdTrackingLimited(): Boolean

    object Stub {
        const val DESCRIPTOR = "com.yandex.android.advid.service.YandexAdvIdInterface"

        /** The local object in the same process, else a proxy over the binder. */
        fun asInterface(binder: IBinder): YandexAdvIdInterface =
            binder.queryLocalInterface(DESCRIPTOR) as? YandexAdvIdInterface ?: Proxy(binder)

        private class Proxy(private val remote: IBinder) : YandexAdvIdInterface {
            override fun asBinder() = remote

            override fun getAdvId(): String? = remote.call(DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION) { it.readString() }

            override fun isAdvIdTrackingLimited() = remote.call(DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION + 1) { it.readInt() != 0 }
        }
    }
}
