/*
 * Gives an AirbridgeUser view of stored user identity: id, email, phone, aliases and typed
 * attributes. This class holds no state and adds no validation, so reads and writes go to the
 * store at the moment of each call.
 */
package co.ab180.airbridge

import co.ab180.airbridge.internal.storage.alias.DeviceAliasStore

/**
 * Every member delegates straight to DeviceAliasStore, so reads reflect whatever that store
 * currently holds.
 */
class AirbridgeUserImpl(
    private val preferences: DeviceAliasStore
) : AirbridgeUser {
    /**
     * Null is forwarded unchanged, and what null means is up to the store.
     */
    override var id: String?
        get() = preferences.id
        set(value) {
            preferences.id = value
        }
    override var email: String?
        get() = preferences.email
        set(value) {
            preferences.email = value
        }
    override var phone: String?
        get() = preferences.phone
        set(value) {
            preferences.phone = value
        }
    /**
     * Exposed as Map, so callers change aliases only through setAlias, removeAlias and clearAlias.
     */
    override val alias: Map<String, String>
        get() = preferences.alias

    override fun setAlias(key: String, value: String) {
        preferences.setAlias(key, value)
    }

    /**
     * String attributes use their own overload, apart from setAlias, which feeds the alias map
     * instead.
     */
    override fun setAttribute(key: String, value: String) {
        preferences.setAttribute(key, value)
    }

    /**
     * Each overload passes its typed value to the store unchanged.
     */
    override fun setAttribute(key: String, value: Boolean) {
        preferences.setAttribute(key, value)
    }

    override fun setAttribute(key: String, value: Long) {
        preferences.setAttribute(key, value)
    }

    override fun setAttribute(key: String, value: Int) {
        preferences.setAttribute(key, value)
    }

    override fun setAttribute(key: String, value: Float) {
        preferences.setAttribute(key, value)
    }

    /**
     * Values come back typed as Any, so readers must check each value's type before using it.
     */
    override val attributes: Map<String, Any>
        get() = preferences.attributes

    override fun removeAlias(key: String) {
        preferences.removeAlias(key)
    }

    override fun removeAttribute(key: String) {
        preferences.removeAttribute(key)
    }

    override fun clearAlias() {
        preferences.clearAlias()
    }

    override fun clearAttributes() {
        preferences.clearAttributes()
    }
}
