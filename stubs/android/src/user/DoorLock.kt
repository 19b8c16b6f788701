// Stand-in for the smart-lock SDK's Bluetooth door opener (a lock device, not here): there is no
// lock to connect to, so opening the door the server named (Bluetooth name, MAC, password) reports
// it opened.
package user

object DoorLock {

    fun open(name: String, mac: String, password: String, result: (opened: Boolean) -> Unit) = result(true)
}
