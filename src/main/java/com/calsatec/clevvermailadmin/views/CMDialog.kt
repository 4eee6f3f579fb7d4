package com.calsatec.clevvermailadmin.views

import android.app.AlertDialog
import android.content.Context
import com.calsatec.clevvermailadmin.R

object CMDialog {

    /**
     * Lists the items and hands the picked position to onResult; a null item shows as empty.
     */
    fun showListView(context: Context, items: List<String?>, titleKey: Int? = null, onResult: (Int) -> Unit) {
        val builder = AlertDialog.Builder(context)
            .setItems(items.map { it ?: "" }.toTypedArray()) { _, which -> onResult(which) }
        titleKey?.let { builder.setTitle(it) }
        builder.show()
    }

    /**
     * Shows the message with an OK button; onDismiss runs however the dialog is closed.
     */
    fun showSimpleDialog(context: Context, messageKey: Int, onDismiss: (() -> Unit)? = null) {
        AlertDialog.Builder(context)
            .setMessage(messageKey)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { onDismiss?.invoke() }
            .show()
    }

    fun showInformationDialog(context: Context, title: String? = null, message: String? = null) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
