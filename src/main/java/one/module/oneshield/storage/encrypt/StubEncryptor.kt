/*
 * Supplies an internal implementation of the Encryptor interface, visible only within this module.
 */
package one.module.oneshield.storage.encrypt

import one.module.oneshield.face.ResultListener

internal class StubEncryptor : Encryptor {

    override fun encrypt(data: String, listener: ResultListener<String>) = TODO("Not yet implemented")

}
