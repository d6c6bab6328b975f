/*
 * Calls updateFromSeek only for changes the user drags, so progress set from code does not trigger
 * it. Touch start and stop are ignored.
 */
package com.midarix.keepnotes

import android.widget.SeekBar

class CustomColorSeekListener2(
    private val updateFromSeek: () -> Unit
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) updateFromSeek()
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
