/*
 * Holds one mutable, nullable File reference, empty unless one is passed.
 */
package app.keysub

import java.io.File

internal class FileHolder(var file: File? = null) {
}
