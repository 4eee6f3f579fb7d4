/*
 * Stub server: a stand-in for the app's server, which can't be had here. An HTTP server on a
 * loopback port, keeping its data in memory and computing each answer from the request and that
 * data. Each screen's calls live in a file of their own beside this one; tests and the start
 * example run it and point the app's server setting at url.
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer {

    /** A call refused with the message the app shows. */
    class Refused(message: String) : Exception(message)

    /** One call: its form fields and, for an upload, the file. */
    class Call(val params: Map<String, String>, val fileName: String? = null, val file: ByteArray? = null) {
        fun required(name: String): String = params[name]?.takeIf { it.isNotBlank() } ?: throw Refused("$name is required")
    }

    data class Location(val id: String, val location_name: String)

    val gson = Gson()
    val routes = HashMap<String, (Call) -> Any?>()
    val locations = listOf(Location("1", "Berlin Mitte"), Location("2", "Munich East"), Location("3", "Vienna"))
    val files = LinkedHashMap<String, ByteArray>()
    val incoming = IncomingStub(this)
    val adhoc = AdhocStub(this)
    val customers = CustomerStub(this)
    val receipts = ReceiptStub(this)
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        routes["locations"] = { locations }
        routes["files/upload"] = { store(it) }
        http.createContext("/") { handle(it) }
        http.start()
    }

    fun stop() = http.stop(0)

    /** Keeps an uploaded file and answers the path it can be downloaded under. */
    fun store(call: Call): String {
        val bytes = call.file ?: throw Refused("file is required")
        val path = "uploads/${files.size + 1}/${call.fileName}"
        files[path] = bytes
        return path
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val call = parse(exchange.requestHeaders.getFirst("Content-Type"), exchange.requestBody.readBytes())
        val body = try {
            if (path == "files/download") {
                files[call.required("path")] ?: "file not found".toByteArray()
            } else {
                val route = routes[path] ?: throw Refused("unknown call $path")
                gson.toJson(mapOf("status" to true, "result" to route(call))).toByteArray()
            }
        } catch (e: Refused) {
            gson.toJson(mapOf("status" to false, "message" to e.message)).toByteArray()
        }
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parse(type: String?, body: ByteArray): Call {
        val params = HashMap<String, String>()
        if (type?.startsWith("multipart/") != true) {
            for (pair in String(body).split("&").filter { it.contains("=") }) {
                params[URLDecoder.decode(pair.substringBefore("="), "UTF-8")] = URLDecoder.decode(pair.substringAfter("="), "UTF-8")
            }
            return Call(params)
        }
        var fileName: String? = null
        var file: ByteArray? = null
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--" + type.substringAfter("boundary=")).drop(1).dropLast(1)) {
            val head = part.substringBefore("\r\n\r\n")
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (filename != null) {
                fileName = filename
                file = value
            } else {
                params[Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1]] = String(value)
            }
        }
        return Call(params, fileName, file)
    }
}
