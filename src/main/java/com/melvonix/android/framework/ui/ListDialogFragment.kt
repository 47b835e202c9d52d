/*
 * Shows a titled list dialog with one row per DialogListItem plus a trailing cancel row, and
 * reports the tapped item to a listener. The title travels through the fragment arguments set by
 * newInstance and is read back in onCreate. Items and listener exist only in the instance and must
 * be supplied through setDataSource before onCreateDialog builds the SourcesAdapter from itemList.
 * A tap on an item row calls the listener. Any tap, including one on the cancel row, dismisses the
 * dialog.
 */
package com.melvonix.android.framework.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.melvonix.android.framework.R

class ListDialogFragment : DialogFragment() {
    private val itemList = ArrayList<DialogListItem>()
    private var title = ""

    private lateinit var sourcesAdapter: SourcesAdapter<DialogListItem>
    private lateinit var listener: DialogListItemListener<DialogListItem>

    companion object {
        const val TITLE_ARG = "title"

        fun newInstance(title: String): ListDialogFragment =
                ListDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(TITLE_ARG, title)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the title argument the dialog title stays the empty string.
        if (arguments.containsKey(TITLE_ARG))
            title = arguments.getString(TITLE_ARG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The adapter copies the items present at this moment, so setDataSource has to be called
        // before the dialog is created.
        sourcesAdapter = SourcesAdapter(context, itemList)

        // Index which equals itemList.size only for the cancel row, e.g. with 3 items a tap on row
        // 3 skips the listener and just dismisses.
        return AlertDialog.Builder(context).setTitle(title).setAdapter(sourcesAdapter, DialogInterface.OnClickListener { dialog, which ->
            if (which < itemList.size) listener.onDialogItemSelected(sourcesAdapter.getItem(which))
            dialog.dismiss()
        }).create()
    }

    /**
     * Replaces the previous contents rather than appending, so repeated calls leave only the
     * latest items.
     */
    fun setDataSource(itemList: ArrayList<DialogListItem>, listener: DialogListItemListener<DialogListItem>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        this.listener = listener
    }

    /**
     * Resource 0 is passed because getView inflates its own row layout; the adapter holds its own
     * copy of sources, added one by one in init.
     */
    class SourcesAdapter<T : DialogListItem>(context: Context, val sources: ArrayList<T>) : ArrayAdapter<DialogListItem>(context, 0) {
        private val layoutInflater = LayoutInflater.from(context)
        private var cancelTitle = ""

        init {
            // The cancel label is read once here, from the context given at construction.
            cancelTitle = context.getString(R.string.apt__action_cancel)
            sources.forEach { add(it) }
        }

        // One extra row is shown at the end for the cancel action
        override fun getCount(): Int = super.getCount() + 1

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.aapt_cell_generic_list_dialog, parent, false)
            val titleTextView = view.findViewById<View>(R.id.listItemTitleTextView) as TextView

            // Position sources.size is the extra row counted by getCount; with 2 sources,
            // positions 0 and 1 are items and 2 is cancel.
            if (position == sources.size) {
                titleTextView.text = cancelTitle
            } else {
                val item = getItem(position)
                // The type check also rules out a null item.
                if (item is DialogListItem) {
                    titleTextView.text = context.getString(item.titleResource)
                    titleTextView.setTextColor(ContextCompat.getColor(context, item.textColorResource))
                }
            }

            return view
        }
    }

    interface DialogListItem {
        val titleResource: Int
        val nameIdentifier: String
        val textColorResource: Int
    }

    interface DialogListItemListener<in T : DialogListItem> {
        fun onDialogItemSelected(listItem: T)
    }
}
