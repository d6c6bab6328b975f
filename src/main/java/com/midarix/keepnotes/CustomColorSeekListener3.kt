/*
 * Forwards user-made SeekBar changes to updateFromSeek and skips programmatic ones. It does
 * nothing when tracking starts or stops.
 */
package com.midarix.keepnotes

import android.widget.SeekBar

class CustomColorSeekListener3(
    private val updateFromSeek: () -> Unit
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) updateFromSeek()
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
