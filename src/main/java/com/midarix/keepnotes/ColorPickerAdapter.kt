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

/**
 * Colors are matched by position to colorNames, so both arrays must have the same length and
 * order.
 */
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
        val textColorName = view.findViewById<TextView>(R.id.text_color_name)

        textColorName.text = colorNames[position]
        // White gets a different background drawable, likely so it stays visible against a light
        // row, while every other color uses the dot tinted by backgroundTintList.
        colorPreview.backgroundTintList = ColorStateList.valueOf(colors[position])
        if(colors[position] == Color.WHITE){
            colorPreview.setBackgroundResource(R.drawable.search_bg)
            colorPreview.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            colorPreview.setBackgroundResource(R.drawable.blue_dot)
        }

        return view
    }
}
