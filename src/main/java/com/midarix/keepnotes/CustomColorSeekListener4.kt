/*
 * Runs updateFromSeek when the user moves the SeekBar, and not when code sets its progress. Start
 * and stop tracking events are ignored.
 */
package com.midarix.keepnotes

import android.widget.SeekBar

class CustomColorSeekListener4(
    private val updateFromSeek: () -> Unit
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) updateFromSeek()
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
