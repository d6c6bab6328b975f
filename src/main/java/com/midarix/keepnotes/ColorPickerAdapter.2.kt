/*
 * Adapter that shows each color name next to a tinted swatch. colorNames and colors are parallel
 * arrays indexed by position.
 */
package com.midarix.keepnotes

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class ColorPickerAdapter(
    private val colorNames: Array<String>,
    private val colors: IntArray,
    context: Context,
    resource: Int,
    textViewResourceId: Int
) : ArrayAdapter<String>(context, resource, textViewResourceId, colorNames) {

    /**
     * super.getView inflates or reuses the row from resource, so that layout must contain
     * view_color_preview and text_color_name. colors must be at least as long as colorNames.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val colorPreview = view.findViewById<View>(R.id.view_color_preview)
        val textView = view.findViewById<TextView>(R.id.text_color_name)

        textView.text = colorNames[position]
        colorPreview.backgroundTintList = ColorStateList.valueOf(colors[position])

        // White uses a different background drawable
        if (colors[position] == Color.WHITE) {
            colorPreview.setBackgroundResource(R.drawable.search_bg)
            colorPreview.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            colorPreview.setBackgroundResource(R.drawable.blue_dot)
        }

        return view
    }
}
