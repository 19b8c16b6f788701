// Stand-in for the school's server (not served): reading one request. Parameters come from the
// query string, a JSON object body, an urlencoded form body and multipart/form-data (file parts
// become uploads); values may be JSON numbers or strings. Also the error type handlers throw.
package school.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8

/** A failure answered as `{"code":code,"msg":message}` (401 = login needed, 400/500 otherwise). */
internal class ApiError(val code: Int, message: String) : RuntimeException(message)

internal class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

internal class Req(
    val path: String,
    val headers: Map<String, String>,
    val params: Map<String, String>,
    val uploads: List<Upload>,
) {
    fun header(name: String): String? = headers[name.lowercase()]

    /** The first of [names] that carries a value; "", "null" and "undefined" count as absent. */
    fun opt(vararg names: String): String? = names.firstNotNullOfOrNull { n ->
        params[n]?.trim()?.takeIf { it.isNotEmpty() && it != "null" && it != "undefined" }
    }

    fun str(vararg names: String): String = opt(*names) ?: throw ApiError(400, "缺少参数 ${names[0]}")

    fun optInt(vararg names: String): Int? = opt(*names)?.let {
        it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: throw ApiError(400, "参数 ${names[0]} 格式错误")
    }

    fun int(vararg names: String): Int = optInt(*names) ?: throw ApiError(400, "缺少参数 ${names[0]}")

    fun optBool(vararg names: String): Boolean? = opt(*names)?.let { it == "true" || it == "1" }

    /** A time given as epoch milliseconds or as "yyyy-MM-dd HH:mm[:ss]" text. */
    fun optTime(vararg names: String): Long? = opt(*names)?.let { v ->
        v.toLongOrNull() ?: v.toDoubleOrNull()?.toLong() ?: parseDateTime(v)
        ?: throw ApiError(400, "参数 ${names[0]} 格式错误")
    }

    fun withParam(name: String, value: String) = Req(path, headers, params + (name to value), uploads)
}

/** Reads path, headers and every parameter source of [ex]. */
internal fun readRequest(ex: HttpExchange): Req {
    val params = LinkedHashMap<String, String>()
    val uploads = ArrayList<Upload>()
    // The app's paths may carry their own query ("...List?pageNo=1"); an encoded '?' is split too.
    var path = ex.requestURI.path ?: ""
    val q = path.indexOf('?')
    if (q >= 0) {
        parseForm(path.substring(q + 1), params); path = path.substring(0, q)
    }
    ex.requestURI.rawQuery?.let { parseForm(it, params) }
    path = path.split('/').filter { it.isNotEmpty() }.joinToString("/")

    val body = ex.requestBody.readBytes()
    val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
    if (body.isNotEmpty()) {
        val text by lazy { String(body, UTF_8).trim() }
        when {
            type.contains("multipart/form-data", true) -> parseMultipart(body, boundaryOf(type), params, uploads)
            type.contains("x-www-form-urlencoded", true) -> parseForm(String(body, UTF_8), params)
            text.startsWith("{") -> parseJson(text, params)
            text.contains('=') -> parseForm(text, params)
        }
    }
    val headers = ex.requestHeaders.entries.associate { (k, v) -> k.lowercase() to (v.firstOrNull() ?: "") }
    return Req(path, headers, params, uploads)
}

private fun parseForm(text: String, into: MutableMap<String, String>) {
    for (pair in text.split('&')) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val key = decode(if (i < 0) pair else pair.substring(0, i))
        val value = if (i < 0) "" else decode(pair.substring(i + 1))
        if (value.isNotEmpty() && value != "null" || !into.containsKey(key)) into[key] = value
    }
}

private fun decode(s: String) = try { URLDecoder.decode(s, UTF_8) } catch (e: IllegalArgumentException) { s }

private fun parseJson(text: String, into: MutableMap<String, String>) {
    val obj: JsonObject = try {
        JsonParser.parseString(text).asJsonObject
    } catch (e: Exception) {
        throw ApiError(400, "请求体不是合法的 JSON")
    }
    for ((k, v) in obj.entrySet()) {
        into[k] = when {
            v.isJsonNull -> "null"
            v.isJsonPrimitive -> v.asString
            else -> v.toString()
        }
    }
}

private fun boundaryOf(contentType: String): String =
    contentType.split(';').map { it.trim() }.firstOrNull { it.startsWith("boundary=", true) }
        ?.substringAfter('=')?.trim('"') ?: throw ApiError(400, "multipart 缺少 boundary")

private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, uploads: MutableList<Upload>) {
    val delim = "--$boundary".toByteArray(ISO_8859_1)
    val crlf = "\r\n".toByteArray(ISO_8859_1)
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        pos += delim.size
        if (pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte()) break
        if (pos + 1 < body.size && body[pos] == '\r'.code.toByte()) pos += 2
        val headEnd = indexOf(body, "\r\n\r\n".toByteArray(ISO_8859_1), pos)
        if (headEnd < 0) break
        val next = indexOf(body, crlf + delim, headEnd + 4)
        if (next < 0) break
        val head = String(body, pos, headEnd - pos, UTF_8).lines()
        val content = body.copyOfRange(headEnd + 4, next)
        val disposition = head.firstOrNull { it.startsWith("content-disposition", true) } ?: ""
        val name = Regex("""[; ]name="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: ""
        val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        val partType = head.firstOrNull { it.startsWith("content-type", true) }?.substringAfter(':')?.trim()
        if (fileName != null) {
            uploads += Upload(fileName, partType ?: "application/octet-stream", content)
        } else {
            params[name] = String(content, UTF_8)
        }
        pos = next + crlf.size
    }
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from.coerceAtLeast(0)..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}
