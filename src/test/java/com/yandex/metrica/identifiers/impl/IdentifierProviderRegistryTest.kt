/*
 * Checks that IdentifierProviderRegistry reads an advertising id and a limit-ad-tracking flag from
 * a bound remote service for the huawei and yandex providers, and gives null in every other case.
 * Each test first registers a fake Binder for one intent with Robolectric's shadow application. It
 * then asks for the bundle on a worker thread while the test thread runs the main looper, because
 * binding callbacks arrive only through that looper.
 */
package com.yandex.metrica.identifiers.impl

import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class IdentifierProviderRegistryTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A service in another process: it answers through onTransact only, with no local interface. */
    private fun remoteService(descriptor: String, id: String) = object : Binder() {
        // enforceInterface throws when the caller wrote a different interface token, so a proxy
        // with the wrong descriptor fails here.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(descriptor)
            reply!!.writeNoException()
            // The first transaction returns the id as a string, and every other code returns the
            // int 1, which the tests read back as limited_ad_tracking true.
            if (code == FIRST_CALL_TRANSACTION) reply.writeString(id) else reply.writeInt(1)
            return true
        }
    }

    /** Asks off the main thread, as the library does, while the main looper delivers the binding. */
    private fun bundle(provider: String?): Bundle? {
        val answer = Executors.newSingleThreadExecutor().submit<Bundle?> { IdentifierProviderRegistry().getBundle(app, provider) }
        // Each pass delivers any queued service connection; without it the worker's call would
        // never see the bound service.
        while (!answer.isDone) shadowOf(Looper.getMainLooper()).idle()
        return answer.get()
    }

    private fun bind(action: String, pkg: String, binder: Binder) = shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent(action).setPackage(pkg), ComponentName(pkg, "Service"), binder
    )

    @Test
    fun huaweiReadsTheOaidThroughTheProxy() {
        bind("com.uodis.opendevice.OPENIDS_SERVICE", "com.huawei.hwid", remoteService(OpenDeviceIdentifierService.DESCRIPTOR, "oaid-1"))
        val bundle = bundle("huawei")!!
        assertEquals("oaid-1", bundle.getString("adv_id"))
        assertEquals(true, bundle.getBoolean("limited_ad_tracking"))
    }

    @Test
    fun yandexReadsTheIdThroughTheProxy() {
        bind("com.yandex.android.advid.IDENTIFIER_SERVICE", "com.yandex.android.advid", remoteService(YandexAdvIdInterface.Stub.DESCRIPTOR, "yandex-1"))
        val bundle = bundle("yandex")!!
        assertEquals("yandex-1", bundle.getString("adv_id"))
        assertEquals(true, bundle.getBoolean("limited_ad_tracking"))
    }

    @Test
    fun noServiceNoPlayServicesOrUnknownProviderGiveNull() {
        // Nothing is bound in this test, so both service providers find no service, while
        // "google", an unknown name and null also give null.
        assertNull(bundle("huawei"))
        assertNull(bundle("yandex"))
        assertNull(bundle("google"))
        assertNull(bundle("other"))
        assertNull(bundle(null))
    }
}
