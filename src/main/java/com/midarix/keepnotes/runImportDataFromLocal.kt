/*
 * Suspending FirstFragment extension that passes uri straight to importDataFromLocal.
 */
package com.midarix.keepnotes

import android.net.Uri

suspend fun FirstFragment.runImportDataFromLocal(uri: Uri) {
    importDataFromLocal(uri)
}
