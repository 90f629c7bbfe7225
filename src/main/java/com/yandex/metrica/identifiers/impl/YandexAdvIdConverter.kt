/*
 * Turns a service binder into YandexAdvIdInterface through the generated Stub.asInterface.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder

internal object YandexAdvIdConverter : (IBinder) -> YandexAdvIdInterface {
    override fun invoke(iBinder: IBinder): YandexAdvIdInterface = YandexAdvIdInterface.Stub.asInterface(iBinder)
}
