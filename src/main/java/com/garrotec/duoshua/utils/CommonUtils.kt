/*
 * Helpers for the app's version info, for opening the video pager and user pages, and for finding
 * a file path behind a content uri. Both video launchers build their intent through
 * videoDetailsIntent, so the list, position and type extras always use the same keys, and the user
 * variant only adds its two extras on top.
 */
package com.garrotec.duoshua.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.garrotec.duoshua.activity.UserInfoActivity
import com.garrotec.duoshua.activity.VideoDetailsActivity
import com.garrotec.duoshua.entity.TCVideoInfo

object CommonUtils {

    fun getLocalVersionName(context: Context): String {
        // versionName may be null, so an empty string is returned instead.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * versionCode is deprecated on newer APIs but still returns the plain integer code, hence the
     * suppression.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    /**
     * Opens the video pager on [list] at [position]; [type] picks the list the pager loads more from.
     */
    fun startVideoDetailsActivity(context: Context, position: Int, list: ArrayList<TCVideoInfo>, type: Int) {
        context.startActivity(videoDetailsIntent(context, position, list, type))
    }

    /**
     * As startVideoDetailsActivity, for a user's lists: [mineType] and [mineUid] go with the load-more requests.
     */
    fun startUserInfoVideoDetailsActivity(
        context: Context, position: Int, list: ArrayList<TCVideoInfo>, type: Int, mineType: Int, mineUid: Int
    ) {
        // The base intent already carries list, position and type; only the user-list extras are
        // added here.
        val intent = videoDetailsIntent(context, position, list, type)
        intent.putExtra(VideoDetailsActivity.EXTRA_MINE_TYPE, mineType)
        intent.putExtra(VideoDetailsActivity.EXTRA_MINE_UID, mineUid)
        context.startActivity(intent)
    }

    private fun videoDetailsIntent(context: Context, position: Int, list: ArrayList<TCVideoInfo>, type: Int): Intent {
        val intent = Intent(context, VideoDetailsActivity::class.java)
        // putParcelableArrayListExtra requires TCVideoInfo to be Parcelable; the whole list is
        // copied into the intent.
        intent.putParcelableArrayListExtra(VideoDetailsActivity.EXTRA_DATA, list)
        intent.putExtra(VideoDetailsActivity.EXTRA_POSITION, position)
        intent.putExtra(VideoDetailsActivity.EXTRA_TYPE, type)
        return intent
    }

    fun startUserInfoActivity(context: Context, uid: Int) {
        val intent = Intent(context, UserInfoActivity::class.java)
        // The uid travels under the literal key "uid", not a constant like the video extras.
        intent.putExtra("uid", uid)
        context.startActivity(intent)
    }

    /**
     * The file path behind a content:// uri (MediaStore's DATA column), or null when it has none.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        // query may return null (then the result is null); use closes the cursor on every path,
        // including the early return.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                // getColumnIndex gives -1 when the provider has no DATA column, which falls
                // through to null.
                if (index >= 0) return cursor.getString(index)
            }
        }
        return null
    }
}
