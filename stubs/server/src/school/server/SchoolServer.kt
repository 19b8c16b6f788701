// Stand-in for the school's server (not served): the entry point. It runs the JDK's HTTP server on
// 127.0.0.1, finds the handler for each path, checks the `Authorization: Bearer <token>` and
// `tenant-id` headers, wraps every answer as HTTP 200 `{"code":0,"msg":..,"data":..}`, serves the
// files it keeps under files/, and main() runs it alone.
package school.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SchoolServer(seed: InputStream? = null) {
    private val store = Store.load(seed ?: SchoolServer::class.java.getResourceAsStream("/seed.json") ?: error("seed.json is not on the classpath"))
    private val routes = Routes(store)
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private var port = 0

    /** "http://127.0.0.1:PORT/" once started. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Binds 127.0.0.1 on [port] (0 = any free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        check(http == null) { "already started" }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "school-server").apply { isDaemon = true } }
        server.createContext("/") { ex -> handle(ex) }
        server.executor = pool
        server.start()
        http = server; executor = pool
        this.port = server.address.port
        println("school server: listening on $baseUrl")
        return this.port
    }

    fun stop() {
        http?.stop(0); executor?.shutdownNow()
        http = null; executor = null
    }

    /** The answer of the captcha [captchaId] (also printed to the log), or null. */
    fun captchaAnswer(captchaId: String): String? = synchronized(store) { store.captchas[captchaId]?.answer }

    /** The feedback stored so far (userId, content, shotCut, time), for tests. */
    fun feedbacks(): List<Map<String, Any?>> = synchronized(store) { store.feedbacks.toList() }

    /** The last SMS code "sent" to [mobile], or null. */
    fun lastSmsCode(mobile: String): String? = synchronized(store) { store.lastSms[mobile] }

    private fun handle(ex: HttpExchange) {
        try {
            val req = readRequest(ex)
            val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port") + "/"
            if (req.path.startsWith("files/")) return serveFile(ex, req.path.removePrefix("files/"))
            if (req.path.startsWith("page/")) return servePage(ex, req.path.removePrefix("page/"))
            val (code, msg, data) = routes.dispatch(req, base)
            if (code != 0) println("school server: ${req.path} -> $code $msg")
            val body = JsonObject().apply {
                addProperty("code", code); addProperty("msg", msg); add("data", json.toJsonTree(data))
            }
            send(ex, 200, "application/json; charset=utf-8", json.toJson(body).toByteArray())
        } catch (e: Throwable) {
            e.printStackTrace()
            runCatching { send(ex, 200, "application/json; charset=utf-8", """{"code":500,"msg":"服务器错误","data":null}""".toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun serveFile(ex: HttpExchange, name: String) {
        val file = synchronized(store) { store.files[name] }
        if (file == null) send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
        else send(ex, 200, file.contentType, file.bytes)
    }

    /** The school's agreement, privacy and about pages, plain HTML. */
    private fun servePage(ex: HttpExchange, name: String) {
        val title = mapOf("agreement" to "用户协议", "privacy" to "隐私政策", "about" to "关于我们")[name]
            ?: return send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
        val school = store.seed.school.name
        val html = "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$school</p></body></html>"
        send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod.equals("HEAD", true)) { ex.sendResponseHeaders(status, -1); return }
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private companion object {
        val json = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    }
}

/** One request being answered: its parameters, the caller (if logged in) and the store. */
internal class Call(val req: Req, val store: Store, val base: String, val token: String?, private val caller: User?) {
    val now = System.currentTimeMillis()
    val user: User get() = caller ?: throw ApiError(401, "请先登录")

    /** Absolute address for a stored relative one ("files/x.png"); absolute ones pass through. */
    fun url(path: String?): String = when {
        path.isNullOrEmpty() -> ""
        path.startsWith("http://") || path.startsWith("https://") || path.startsWith("data:") -> path
        else -> base + path.trimStart('/')
    }

    /** The relative form of an address on this server, so it survives a change of host. */
    fun relative(address: String): String =
        Regex("^https?://[^/]+/(files/.+)$").find(address)?.groupValues?.get(1) ?: address

    /** One page of [items]: pageNo (or pageIndex/pageNum, from 1) and pageSize (default 20). */
    fun <T> page(items: List<T>): List<T> {
        val no = (req.optInt("pageNo", "pageIndex", "pageNum", "page") ?: 1).coerceAtLeast(1)
        val size = (req.optInt("pageSize", "size", "limit") ?: 20).coerceIn(1, 200)
        return items.drop((no - 1) * size).take(size)
    }

    fun pageOf(items: List<Any?>) = mapOf("list" to page(items), "total" to items.size)
}

/** A success whose msg is not the default one. */
internal class Reply(val data: Any?, val msg: String)

internal class Routes(private val store: Store) {
    private class Route(val open: Boolean, val handler: (Call) -> Any?)
    private val table = HashMap<String, Route>()

    /** Paths that need a logged-in caller. */
    fun on(vararg paths: String, handler: (Call) -> Any?) = paths.forEach { table[it] = Route(false, handler) }

    /** Paths anyone may call. */
    fun open(vararg paths: String, handler: (Call) -> Any?) = paths.forEach { table[it] = Route(true, handler) }

    init {
        authRoutes(); bookingRoutes(); roomRoutes(); courseRoutes(); contentRoutes()
    }

    fun dispatch(request: Req, base: String): Triple<Int, String, Any?> = synchronized(store) {
        try {
            var req = request
            // A trailing path variable ("room/getExclusiveDetail/12") arrives as parameter id.
            val route = table[req.path] ?: req.path.substringBeforeLast('/', "").let { parent ->
                table[parent]?.also { req = req.withParam("id", req.path.substringAfterLast('/')) }
            } ?: throw ApiError(500, "接口不存在：${req.path}")
            val token = req.header("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
            val user = token?.let { store.tokens[it] }?.let { store.user(it) }
            if (!route.open && user == null) throw ApiError(401, if (token == null) "请先登录" else "登录已过期，请重新登录")
            val tenant = req.header("tenant-id")?.trim()
            if (user != null && !tenant.isNullOrEmpty() && tenant != "null" && tenant != store.seed.school.tenantId) {
                throw ApiError(400, "租户不存在")
            }
            when (val out = route.handler(Call(req, store, base, token, user))) {
                is Reply -> Triple(0, out.msg, out.data)
                else -> Triple(0, "success", out)
            }
        } catch (e: ApiError) {
            Triple(e.code, e.message ?: "error", null)
        }
    }
}

fun main(args: Array<String>) {
    val server = SchoolServer()
    server.start(args.getOrNull(0)?.toIntOrNull() ?: 0)
    println(server.baseUrl)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
