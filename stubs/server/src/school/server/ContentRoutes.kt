// Stand-in for the school's server (not served): notices (paged, read flag per user, marked read
// when opened, all at once, the latest one), the caller's messages and the home banners.
package school.server

internal fun Routes.contentRoutes() {
    on("app/notify/list") { c ->
        c.pageOf(c.store.seed.notices.sortedByDescending { it.createTime }.map { notice(it, c.user.id) })
    }

    on("app/notify/get") { c ->
        val id = c.req.int("id")
        val n = c.store.seed.notices.firstOrNull { it.id == id } ?: throw ApiError(500, "通知不存在")
        n.readBy += c.user.id
        notice(n, c.user.id)
    }

    on("app/notify/getLast") { c ->
        c.store.seed.notices.maxByOrNull { it.createTime }?.let { notice(it, c.user.id) }
    }

    // Marks every notice and every message of the caller read.
    on("app/notify/oneClickRead") { c ->
        (c.store.seed.notices + c.mine()).forEach { it.readBy += c.user.id }
        true
    }

    on("message/list") { c ->
        c.pageOf(c.mine().sortedByDescending { it.createTime }.map {
            mapOf("id" to it.id.toString(), "msgTitle" to it.title, "context" to it.content, "pushTime" to it.createTime,
                "readFlag" to (c.user.id in it.readBy))
        })
    }

    open("app/banner/list") { c ->
        c.store.seed.banners.map {
            mapOf("id" to it.id, "name" to it.name, "picture" to c.url(it.picture), "redirect" to it.redirect, "type" to it.type)
        }
    }
}

private fun Call.mine() = store.seed.messages.filter { it.userId == 0 || it.userId == user.id }

private fun notice(n: Notice, userId: Int) = mapOf(
    "id" to n.id, "title" to n.title, "desc" to n.desc, "content" to n.content, "createTime" to n.createTime,
    "updateTime" to fmt(n.createTime, "yyyy-MM-dd HH:mm:ss"), "readFlag" to (userId in n.readBy),
)
