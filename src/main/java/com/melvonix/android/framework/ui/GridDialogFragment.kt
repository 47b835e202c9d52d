/*
 * Shows a titled dialog whose single list row holds a three-column RecyclerView grid of items;
 * each item has an optional image and an optional label. The caller must set the listener and the
 * item list before the dialog is created, because onCreateDialog reads both when it builds the
 * adapter. newInstance puts the title in the arguments, and onCreate reads it back. Tapping a grid
 * cell passes that cell's item to the listener, and the dialog's own row-click handler does
 * nothing.
 */
package com.melvonix.android.framework.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.melvonix.android.framework.R
import java.io.Serializable

class GridDialogFragment : BottomSheetDialogFragment() {
    companion object {
        const val GRID_ITEM_LISTENER_ARG = "listenerArg"
        const val TITLE_ARG = "title"

        fun newInstance(title: String? = null): GridDialogFragment {
            val fragment = GridDialogFragment()
            val args = Bundle()
            args.putString(TITLE_ARG, title)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var listener: GridDialogRecyclerViewAdapter.GridDialogItemViewHolder.GridDialogItemListener
    /**
     * The empty default is kept only when the fragment has no arguments.
     */
    var title: String? = ""
    var gridDialogItems = ArrayList<GridDialogItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or null title falls back to the built-in "select action" string.
            title = it.getString(TITLE_ARG) ?: getString(R.string.aapt_action_select_action)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The grid adapter is given the list held at this moment. A later setDialogItemDataset
        // call does not reach a dialog that is already open.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setAdapter(SourcesAdapter(this.context, listener, gridDialogItems)) { _, _ -> }
            .setNegativeButton(R.string.apt__action_cancel, null)
            .create()
    }

    fun setDialogItemDataset(gridDialogItems: ArrayList<GridDialogItem>) {
        this.gridDialogItems = gridDialogItems
    }

    interface GridDialogItem {
        fun getTitleRes(): Int?
        fun getDrawableRes(): Int?
    }

    /**
     * The ArrayAdapter base class gets resource 0 and no items, because getCount and getView are
     * both overridden.
     */
    class SourcesAdapter(context: Context, var listener: GridDialogRecyclerViewAdapter.GridDialogItemViewHolder.GridDialogItemListener, var gridDialogItems: ArrayList<GridDialogItem>) :
        ArrayAdapter<ListDialogFragment.DialogListItem>(context, 0) {
        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        // A single row hosts the whole grid of items
        override fun getCount(): Int {
            return 1
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A reused view already holds the grid from an earlier call.
            val view = convertView ?: layoutInflater.inflate(R.layout.aapt_grid_dialog, parent, false)
            val container = view?.findViewById<View>(R.id.container) as ViewGroup
            val cellBottomSheetDialog = View.inflate(context, R.layout.aapt_cell_bottom_sheet_dialog, null)
            val recyclerView = cellBottomSheetDialog.findViewById<View>(R.id.bottomSheetRecyclerView) as RecyclerView
            recyclerView.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            recyclerView.adapter = GridDialogRecyclerViewAdapter(listener, gridDialogItems)
            // The spacing is one unit scaled by scaledDensity and truncated to an int, so a
            // scaledDensity of 2.75 gives 2 px between the three columns.
            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, (1 * context.resources.displayMetrics.scaledDensity).toInt()))
            // A grid is attached only to an empty container. On a reused view, the grid built
            // above is thrown away and the one already attached stays.
            if (container.childCount == 0) {
                container.addView(cellBottomSheetDialog)
            }
            return view
        }
    }

    /**
     * Binds a list of any GridDialogItem subtype to grid cells. updateDataSet swaps in a new list
     * and redraws every cell.
     */
    class GridDialogRecyclerViewAdapter<T: GridDialogItem>(private var listener: GridDialogItemViewHolder.GridDialogItemListener, private var gridDialogItems: ArrayList<T> = ArrayList()) : RecyclerView.Adapter<GridDialogRecyclerViewAdapter.GridDialogItemViewHolder<in T>>() {
        class GridDialogItemViewHolder<T: GridDialogItem>(itemView: View, listener: GridDialogItemListener) : RecyclerView.ViewHolder(itemView) {
            private lateinit var gridDialogItem: T

            /**
             * The click listener is set once for each holder and reads the item at click time, so
             * a recycled holder reports the item it was bound to most recently.
             */
            init {
                itemView.setOnClickListener {
                    listener.onDialogItemClicked(gridDialogItem)
                }
            }

            fun updateData(gridDialogItem: T) {
                this.gridDialogItem = gridDialogItem
                // When the image or label resource is null, that view is not touched.
                gridDialogItem.getDrawableRes()?.let{(itemView.findViewById<ImageView>(R.id.gridItemImageView)).setImageResource(it)}
                gridDialogItem.getTitleRes()?.let {(itemView.findViewById<TextView>(R.id.gridItemTextView)).setText(it)}
            }

            /**
             * Serializable, so a listener can be stored in a Bundle, for example under
             * GRID_ITEM_LISTENER_ARG.
             */
            interface GridDialogItemListener : Serializable {
                fun onDialogItemClicked(gridDialogItem: GridDialogItem)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridDialogItemViewHolder<T> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.aapt_cell_bottom_sheet_item, parent, false)
            return GridDialogItemViewHolder(view, listener)
        }

        override fun onBindViewHolder(holder: GridDialogItemViewHolder<in T>, position: Int) {
            // The position comes from getItemCount, so it always falls inside the current list.
            val data = gridDialogItems[position]
            holder.updateData(data)
        }

        override fun getItemCount(): Int {
            return gridDialogItems.size
        }

        fun updateDataSet(gridDialogItems: ArrayList<T>) {
            this.gridDialogItems = gridDialogItems
            // Every cell is redrawn, because no finer change information is available.
            notifyDataSetChanged()
        }

    }

}
