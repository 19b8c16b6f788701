// Stand-in for the push service's client (a service, not served): hands out this install's
// registration id, made once per process; no messages are ever pushed.
package push

import java.util.UUID

class PushManager private constructor() {
    private val id = UUID.randomUUID().toString().replace("-", "")

    fun registrationId(): String? = id

    companion object {
        val instance = PushManager()
    }
}
