/*
 * User implementation that keeps id, email and phone in private fields while every alias and
 * attribute method does nothing.
 */
package co.ab180.airbridge

class AirbridgeUserNullImpl(
    id: String? = null,
    email: String? = null,
    phone: String? = null
) : AirbridgeUser {
    /**
     * Seeded from the constructor arguments; the overriding properties read and write these fields
     * directly.
     */
    private var userId: String? = id
    private var userEmail: String? = email
    private var userPhone: String? = phone
    override var id: String?
        get() = userId
        set(value) {
            userId = value
        }
    override var email: String?
        get() = userEmail
        set(value) {
            userEmail = value
        }
    override var phone: String?
        get() = userPhone
        set(value) {
            userPhone = value
        }
    /**
     * Each read builds a new empty map, so entries put into it are discarded and never seen by
     * later reads.
     */
    override val alias: MutableMap<String, String>
        get() = mutableMapOf()

    override fun setAlias(key: String, value: String) {}
    override fun setAttribute(key: String, value: String) {}
    override fun setAttribute(key: String, value: Boolean) {}
    override fun setAttribute(key: String, value: Long) {}
    override fun setAttribute(key: String, value: Int) {}
    override fun setAttribute(key: String, value: Float) {}
    override val attributes: MutableMap<String, Any>
        get() = mutableMapOf()

    override fun removeAlias(key: String) {}
    override fun removeAttribute(key: String) {}
    override fun clearAlias() {}
    override fun clearAttributes() {}
}
