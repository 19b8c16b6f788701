/*
 * Picture picker: initData checks the read-images permission for this Android version, then loads
 * image paths off the main thread into a grid adapter. Checked paths live in selectImages, a list
 * that the adapter is also given. A tap adds or removes a path there and then redraws that cell.
 * The right title button returns the list as RESULT_OK, and the one-time result handler from start
 * passes it to the listener.
 */
package com.calnelix.yxt.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ImageSelectAdapter
import app.base.BaseAdapter
import app.ui.AppActivity
import com.calnelix.yxt.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * desc   : 选择图片: the device's pictures (MediaStore), newest first, in a grid; a tap checks or
 *          unchecks one, and the title bar's right button hands the checked files' paths back
 */
class ImageSelectActivity : AppActivity(), BaseAdapter.OnItemClickListener {

    /** Hears the paths of the pictures picked, in the order they were checked. */
    interface OnPhotoSelectListener {
        fun onSelected(data: MutableList<String>)
    }

    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_image_select_list) }
    /**
     * Insertion order is the order in which the user checked pictures, which is also the order
     * returned.
     */
    private val selectImages = ArrayList<String>()
    private val adapter: ImageSelectAdapter by lazy { ImageSelectAdapter(this, selectImages) }

    /** The pictures are read once the user has answered the storage permission request. */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { loadImages() }

    override fun getLayoutId(): Int = R.layout.image_select_activity

    override fun initView() {
        super.initView()
        adapter.onItemClickListener = this
        recyclerView?.adapter = adapter
    }

    override fun initData() {
        // Android 13 and later use the images-only media permission; earlier versions use the
        // external storage read permission.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) loadImages() else permissionLauncher.launch(permission)
    }

    private fun loadImages() {
        lifecycleScope.launch {
            val images = withContext(Dispatchers.IO) {
                val list = ArrayList<String>()
                // Only the file path column is read, newest modified first.
                contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")?.use { cursor ->
                    val column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    while (cursor.moveToNext()) {
                        val path = cursor.getString(column)
                        // Rows with no path, or whose file no longer exists, are skipped.
                        if (!path.isNullOrEmpty() && File(path).isFile) list.add(path)
                    }
                }
                list
            }
            // Runs back on the main thread, since lifecycleScope launches there.
            adapter.setItems(images)
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val image = adapter.getItem(position)
        // remove returns false when the path was not checked, so the same tap checks it; a second
        // tap unchecks it.
        if (!selectImages.remove(image)) selectImages.add(image)
        adapter.notifyItemChanged(position)
    }

    override fun onRightClick(view: View) {
        // With nothing checked, the screen stays open and only shows a hint.
        if (selectImages.isEmpty()) {
            toast(R.string.image_select_empty)
            return
        }
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST, selectImages))
        finish()
    }

    companion object {
        private const val INTENT_KEY_OUT_IMAGE_LIST = "imageList"

        /** Opens the picker over [activity]; [listener] hears the picked paths (nothing when the user backs out). */
        fun start(activity: ComponentActivity, listener: OnPhotoSelectListener) {
            var launcher: ActivityResultLauncher<Intent>? = null
            // A fresh key per call keeps each launch separate; the handler unregisters itself
            // after one result.
            launcher = activity.activityResultRegistry.register("image_select_" + System.nanoTime(), ActivityResultContracts.StartActivityForResult()) { result ->
                launcher?.unregister()
                val data = result.data?.getStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST)
                // A cancelled picker or an empty list calls nothing.
                if (result.resultCode == Activity.RESULT_OK && !data.isNullOrEmpty()) listener.onSelected(data)
            }
            launcher.launch(Intent(activity, ImageSelectActivity::class.java))
        }
    }
}
