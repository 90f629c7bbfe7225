package com.yandex.metrica.identifiers.impl

import android.os.IBinder

// Uses the local implementation when the binder has one, otherwise wraps the binder in a proxy
internal object OpenDeviceIdConverter : (IBinder) -> OpenDeviceIdentifierService {
    override fun invoke(iBinder: IBinder): OpenDeviceIdentifierService {
        // The descriptor must match the one the service registers, or the local lookup fails and
        // the proxy is used.
        val iInterface = iBinder.queryLocalInterface(OpenDeviceIdentifierService.DESCRIPTOR)
        // The type check also rejects a local interface of another type.
        return if (iInterface is OpenDeviceIdentifierService) {
            iInterface
        } else {
            OpenDeviceIdentifierProxy(iBinder)
        }
    }
}
