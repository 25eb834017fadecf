/*
 * Implements the DataStore contract for any model type: save reports through a Unit listener, and
 * load through a model listener.
 */
package one.module.oneshield.storage.local

import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.DataStore

internal class StubModelStorage<Model> : DataStore<Model> {

    override fun save(model: Model, listener: ResultListener<Unit>) = TODO("Not yet implemented")

    override fun load(listener: ResultListener<Model>) = TODO("Not yet implemented")
}
