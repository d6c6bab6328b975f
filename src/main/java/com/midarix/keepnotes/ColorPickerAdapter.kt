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
        } else {
            colorPreview.setBackgroundResource(R.drawable.blue_dot)
        }

        return view
    }
}
