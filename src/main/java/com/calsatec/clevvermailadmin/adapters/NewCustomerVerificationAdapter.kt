/*
 * Lists the verification cases of a new customer, each with its document state and two buttons.
 * Library and camera both go through start, which stores the case's task name and document type on
 * the activity before launching. This leaves on the activity which case the returning image is
 * for. The camera path also stores the target file there.
 */
package com.calsatec.clevvermailadmin.adapters

import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.customer.AddCustomerActivity
import com.calsatec.clevvermailadmin.databinding.ItemVerificationCaseBinding
import com.calsatec.clevvermailadmin.models.VerificationCase
import java.io.File

class NewCustomerVerificationAdapter(
    private val activity: AddCustomerActivity,
    private val list: Array<VerificationCase>?
) : RecyclerView.Adapter<NewCustomerVerificationAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemVerificationCaseBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemVerificationCaseBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list!![position]
        holder.binding.textName.text = item.name
        // A case with a file name shows it; one without shows the no-document text.
        holder.binding.textDocument.text = item.file_name?.let { activity.getString(R.string.document_on_file, it) }
            ?: activity.getString(R.string.no_document)
        holder.binding.buttonLibrary.setOnClickListener {
            start(item, Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), AddCustomerActivity.LIBRARY_PHOTO)
        }
        holder.binding.buttonCamera.setOnClickListener {
            // Falls back to internal storage when the external files directory is unavailable; the
            // time in the name keeps each photo apart.
            val file = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "photo_${System.currentTimeMillis()}.jpg")
            // The camera writes the photo into this file, so the activity keeps it to read the
            // photo afterwards.
            activity.imageFile = file
            // The authority must match a FileProvider declared for the app that covers this
            // directory, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(activity, "com.calsatec.clevvermailadmin.fileprovider", file)
            start(item, Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), AddCustomerActivity.TAKE_PHOTO)
        }
    }

    private fun start(item: VerificationCase, intent: Intent, requestCode: Int) {
        // Both are set before launching, since the pick comes back through the activity and not
        // through this adapter.
        activity.baseTaskName = item.base_taskname
        activity.documentType = item.document_type
        activity.startActivity(intent, requestCode)
    }
}
