/*
 * Suspending FirstFragment extension that passes uri straight to exportDataToLocal.
 */
package com.midarix.keepnotes

import android.net.Uri

suspend fun FirstFragment.runExportDataToLocal(uri: Uri) {
    exportDataToLocal(uri)
}
