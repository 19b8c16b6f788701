package app.school

import com.calnelix.yxt.app.AppApplication
import com.tencent.mmkv.MMKV

/**
 * desc   : 应用设置: login token, tenant, server address (public, or the private domain a school
 *          sets), consent, and the server's pages
 */
class AppConfig private constructor() {

    private val store: MMKV get() = MMKV.defaultMMKV()

    var token: String?
        get() = store.decodeString(KEY_TOKEN, null)
        set(value) { store.encode(KEY_TOKEN, value) }

    var tenantId: String?
        get() = store.decodeString(KEY_TENANT, null)
        set(value) { store.encode(KEY_TENANT, value) }

    /** The public server's address, ending with "/"; a setting (the start command and tests set it). */
    var serverUrl: String
        get() = store.decodeString(KEY_SERVER, "") ?: ""
        set(value) { store.encode(KEY_SERVER, value) }

    /** A school's own server, ending with "/"; "" means the public server. */
    var privateDomain: String
        get() = store.decodeString(KEY_DOMAIN, "") ?: ""
        set(value) { store.encode(KEY_DOMAIN, value) }

    var isAgreementAllowed: Boolean
        get() = store.decodeBool(KEY_AGREEMENT, false)
        set(value) { store.encode(KEY_AGREEMENT, value) }

    fun hasPrivateDomain(): Boolean = privateDomain.isNotEmpty()

    /** Where requests go: the private domain when one is set, else the public server. */
    fun getHost(): String = if (hasPrivateDomain()) privateDomain else serverUrl

    val userAgreementUrl: String get() = getHost() + "page/agreement"

    val privacyPolicyUrl: String get() = getHost() + "page/privacy"

    val aboutUsUrl: String get() = getHost() + "page/about"

    val versionName: String
        get() {
            val context = AppApplication.application
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }

    companion object {
        private const val KEY_TOKEN = "token"
        private const val KEY_TENANT = "tenant_id"
        private const val KEY_SERVER = "server_url"
        private const val KEY_DOMAIN = "private_domain"
        private const val KEY_AGREEMENT = "agreement_allowed"

        val instance = AppConfig()
    }
}
