package app.cydaria

import android.content.Context
import com.obmeno.tv.network.CydaRiaHolder
import com.obmeno.tv.network.DeviceRepository

object CydaRia {

    private const val PREFS = "device_gate"
    private const val KEY_BOUND_USER = "bound_user"

    // ── Bind thiết bị với user, trả về kết quả bind ──────────────────────────
    suspend fun bindDevice(context: Context, username: String?): BindResult {
        val u = username?.takeIf { it.isNotBlank() } ?: return BindResult.OFFLINE

        val repo     = DeviceRepository()
        val response = repo.bind(context, u).getOrNull() ?: return BindResult.OFFLINE

        return when {
            response.blocked      -> { CydaRiaHolder.INSTANCE.blockedBy = response.blockedBy; BindResult.BLOCKED }
            response.limitReached -> {
                CydaRiaHolder.INSTANCE.username = u
                CydaRiaHolder.INSTANCE.devices  = response.devices
                BindResult.LIMIT
            }
            response.ok && response.bound -> {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BOUND_USER, u).apply()
                BindResult.OK
            }
            else -> BindResult.OFFLINE
        }
    }

    // ── Xóa user đã bind ─────────────────────────────────────────────────────
    fun clearBoundUser(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_BOUND_USER).apply()

    // ── Kiểm tra thiết bị có đang bind với user này không ────────────────────
    fun isBoundTo(context: Context, username: String): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BOUND_USER, null).equals(username, ignoreCase = true)

    // ── Lưu user đã bind trực tiếp ───────────────────────────────────────────
    fun saveBoundUser(context: Context, username: String) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BOUND_USER, username).apply()

    // ── Enum kết quả bind ─────────────────────────────────────────────────────
    enum class BindResult { OK, LIMIT, BLOCKED, OFFLINE }

    // ── Kiểm tra user có bị khóa không ───────────────────────────────────────
    // Trả về true nếu ĐƯỢC PHÉP, false nếu BỊ CHẶN
    suspend fun isAllowed(context: Context, username: String?): Boolean {
        val u = username?.takeIf { it.isNotBlank() } ?: return true
        val repo = DeviceRepository()
        val response = repo.check(context, u).getOrNull() ?: return true // lỗi → cho qua
        return if (response.ok && response.blocked) {
            CydaRiaHolder.INSTANCE.blockedBy = response.blockedBy
            false
        } else true
    }
}
