/*
 * Every accessor reopens the private "cache_util" preferences file through App.mContext unless a
 * context is given, and every write uses apply, which saves in the background. The user is stored
 * as Gson JSON and rebuilt on each read, so getUser returns a new object every time.
 */
package me.hgj.jetpackmvvm.demo.app.util

import android.content.Context
import android.content.SharedPreferences
import com.garrotec.duoshua.app.App
import com.garrotec.duoshua.entity.UserInfo
import com.google.gson.Gson

/**
 * The app's stored login state, kept in SharedPreferences (the user as Gson JSON).
 */
object CacheUtil {
    private fun sp(context: Context = App.mContext): SharedPreferences =
        context.getSharedPreferences("cache_util", Context.MODE_PRIVATE)

    @JvmStatic
    fun getUser(): UserInfo? {
        val json = sp().getString("user", null)
        // A missing or empty entry reads as no user.
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, UserInfo::class.java)
    }

    @JvmStatic
    fun setUser(user: UserInfo?) {
        // Storing null removes the user entry, so getUser then returns null.
        sp().edit().putString("user", if (user == null) null else Gson().toJson(user)).apply()
    }

    @JvmStatic
    fun getToken(): String? = sp().getString("token", null)

    @JvmStatic
    fun setToken(token: String?) {
        sp().edit().putString("token", token).apply()
    }

    @JvmStatic
    fun getDeviceId(): String? = sp().getString("deviceId", null)

    @JvmStatic
    fun setDeviceId(deviceId: String?) {
        sp().edit().putString("deviceId", deviceId).apply()
    }

    /**
     * Reads true until setIsFirst has run once; there is no way here to set it back.
     */
    @JvmStatic
    fun getIsFirst(): Boolean = sp().getBoolean("isFirst", true)

    @JvmStatic
    fun setIsFirst() {
        sp().edit().putBoolean("isFirst", false).apply()
    }

    @JvmStatic
    fun setIsLogin(isLogin: Boolean) {
        sp().edit().putBoolean("isLogin", isLogin).apply()
    }

    /**
     * Logs out: clears the stored user, token and login flag.
     */
    @JvmStatic
    fun setquitLogin(context: Context) {
        // The token is overwritten with "" rather than removed, so getToken returns "" after
        // logout, not null.
        sp(context).edit().remove("user").putString("token", "").putBoolean("isLogin", false).apply()
    }
}
