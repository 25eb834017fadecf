/*
 * Implements DataStore for a generic model type and holds two inner stores that are each created
 * only on first access.
 */
package one.module.oneshield.storage.local

import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.DataStore

internal open class LazyStubStorage<Model> : DataStore<Model> {

    /**
     * The lazy delegate builds this store once and reuses it afterwards.
     */
    private val deviceDataStore by lazy { StubStorage<Model>() }

    private val model by lazy { StubModelStorage<Model>() }

    override fun save(model: Model, listener: ResultListener<Unit>) = TODO("Not yet implemented")

    override fun load(listener: ResultListener<Model>) = TODO("Not yet implemented")
}
