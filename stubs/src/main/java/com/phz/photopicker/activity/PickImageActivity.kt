// Stand-in for photopicker's picker screen (com.phz.photopicker), written from this app's caller
// (UpdateUserActivity): lists the device's images from MediaStore in a grid, each with its file name
// (with a camera tile when asked); the chosen path goes back in the result Intent as the ArrayList<String>
// "pathList_result".
package com.phz.photopicker.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.phz.photopicker.config.SelectMode
import java.io.File

class PickImageActivity : Activity() {

    companion object {
        const val EXTRA_SELECT_MODE = "select_mode"
        const val EXTRA_SHOW_CAMERA = "show_camera"
        const val EXTRA_SELECT_COUNT = "select_count"
        const val RESULT_PATHS = "pathList_result"
        private const val REQUEST_CAMERA = 1
    }

    private val paths = ArrayList<String>()
    private var showCamera = false
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The select count that setSelectedCount puts in the Intent is never read here, so at most
        // one path comes back, while the library's picker uses that count as the limit in its
        // multi-select mode.
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)
        loadImages()

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        val title = TextView(this)
        title.text = "选择图片"
        title.textSize = 18f
        title.gravity = Gravity.CENTER
        title.setPadding(0, 24, 0, 24)
        root.addView(title)
        val grid = GridView(this)
        grid.numColumns = 3
        grid.adapter = GridAdapter()
        grid.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
    }

    private fun loadImages() {
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA), null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        ) ?: return
        cursor.use {
            while (it.moveToNext()) {
                val path = it.getString(0)
                if (path != null && File(path).exists()) paths.add(path)
            }
        }
    }

    private fun onItemClick(position: Int) {
        if (showCamera && position == 0) {
            openCamera()
            return
        }
        val path = paths[if (showCamera) position - 1 else position]
        // Only SelectMode.SINGLE exists: the tapped picture is the answer.
        if (intent.getIntExtra(EXTRA_SELECT_MODE, SelectMode.SINGLE) == SelectMode.SINGLE) finishWith(path)
    }

    private fun openCamera() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        cameraUri = uri
        try {
            startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_CAMERA
            )
        } catch (e: ActivityNotFoundException) {
            contentResolver.delete(uri, null, null)
            cameraUri = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA) return
        val uri = cameraUri ?: return
        cameraUri = null
        if (resultCode != RESULT_OK) {
            contentResolver.delete(uri, null, null)
            return
        }
        contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst() && it.getString(0) != null) finishWith(it.getString(0))
        }
    }

    private fun finishWith(path: String) {
        setResult(RESULT_OK, Intent().putStringArrayListExtra(RESULT_PATHS, arrayListOf(path)))
        finish()
    }

    private inner class GridAdapter : BaseAdapter() {
        override fun getCount(): Int = paths.size + if (showCamera) 1 else 0

        override fun getItem(position: Int): Any =
            if (showCamera && position == 0) "camera" else paths[if (showCamera) position - 1 else position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val size = resources.displayMetrics.widthPixels / 3
            if (showCamera && position == 0) {
                val camera = TextView(this@PickImageActivity)
                camera.text = "拍照"
                camera.gravity = Gravity.CENTER
                camera.setBackgroundColor(Color.LTGRAY)
                camera.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                return camera
            }
            // Each picture shows its file name (text1) under it.
            val cell = LinearLayout(this@PickImageActivity)
            cell.orientation = LinearLayout.VERTICAL
            cell.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            val image = ImageView(this@PickImageActivity)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            cell.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            val name = TextView(this@PickImageActivity)
            name.id = android.R.id.text1
            name.text = File(getItem(position) as String).name
            name.gravity = Gravity.CENTER
            cell.addView(name)
            Glide.with(this@PickImageActivity).load(File(getItem(position) as String)).into(image)
            return cell
        }
    }
}
