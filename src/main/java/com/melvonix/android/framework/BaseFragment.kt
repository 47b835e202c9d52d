/*
 * Gives fragments the same helpers as the base activity: keyboard control, alert, error and
 * progress dialogs built on the fragment's context, plus Google Analytics calls that are forwarded
 * to the hosting BaseActivity. Overloads that take string resource ids resolve them with getString
 * and pass them to the String overloads. The placeholder helpers swap a data container and a
 * placeholder container between VISIBLE and GONE. Showing the placeholder inflates its layout and
 * hiding it clears it, so shouldShowPlaceholder can be called after each data update.
 */
package com.melvonix.android.framework

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.melvonix.android.framework.util.IntentUtils

/**
 * BaseFragment to be extend by all fragments.
 */
open class BaseFragment : Fragment() {

//------------------------------------------------------------------------------------------------
//      Keyboard Interactions
//------------------------------------------------------------------------------------------------

    protected fun showSoftInputKeyboard() {
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already open closes it.
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    protected fun hideSoftInputKeyboard() {
        // view is null before onCreateView and after onDestroyView. Then nothing happens;
        // otherwise the fragment root's window token identifies the window whose keyboard is
        // hidden.
        view?.let {
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

//------------------------------------------------------------------------------------------------
//      Dialog Generation
//------------------------------------------------------------------------------------------------

    protected fun getAlertDialog(@StringRes titleResource: Int,
                                 @StringRes messageResource: Int): AlertDialog {
        // The dialog is shown and returned because it has no buttons and cannot be cancelled; the
        // caller must dismiss it.
        return AlertDialog
                .Builder(context)
                .setCancelable(false)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .show()
    }

    protected fun showSimpleDialog(@StringRes titleResource: Int,
                                   @StringRes messageResource: Int,
                                   @StringRes dismissButtonTitleResource: Int,
                                   listener: DialogInterface.OnClickListener? = null) {
        // Only title and message are resolved here; the dismiss label stays a resource id for the
        // builder to resolve.
        val title = getString(titleResource)
        val message = getString(messageResource)
        showSimpleDialog(title, message, dismissButtonTitleResource, listener)
    }

    protected fun showSimpleDialog(title: String,
                                   message: String,
                                   @StringRes dismissButtonTitleResource: Int,
                                   listener: DialogInterface.OnClickListener? = null) {
        // A null listener still lets the button close the dialog, because AlertDialog buttons
        // dismiss it by default.
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(dismissButtonTitleResource, listener)
                .show()
    }

    /**
     * Here the button labels are already resolved strings and are passed straight to the builder.
     */
    protected fun showDialogWithActions(title: String,
                                        message: String,
                                        @StringRes positiveButtonMessage: String,
                                        @StringRes negativeButtonMessage: String,
                                        positiveButtonListener: DialogInterface.OnClickListener,
                                        negativeButtonListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeButtonMessage, negativeButtonListener)
                .setPositiveButton(positiveButtonMessage, positiveButtonListener)
                .show()
    }

    protected fun showDialogWithActions(@StringRes titleResource: Int,
                                        @StringRes messageResource: Int,
                                        @StringRes positiveButtonTitleResource: Int,
                                        @StringRes negativeButtonTitleResource: Int,
                                        positiveButtonListener: DialogInterface.OnClickListener,
                                        negativeButtonListener: DialogInterface.OnClickListener?) {
        // All four texts are resolved before delegating, so this overload and the String one build
        // the same dialog.
        val title = getString(titleResource)
        val message = getString(messageResource)
        val positiveButtonMessage = getString(positiveButtonTitleResource)
        val negativeButtonMessage = getString(negativeButtonTitleResource)

        showDialogWithActions(title, message, positiveButtonMessage, negativeButtonMessage, positiveButtonListener, negativeButtonListener)
    }

    protected fun showDialogForNeverAskAgain(@StringRes titleResource: Int, @StringRes messageResource: Int) {
        // Okay opens this app's settings screen so the user can grant a permission that can no
        // longer be requested. Later closes the dialog with no action.
        AlertDialog.Builder(context)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .setCancelable(false)
                .setPositiveButton(R.string.okay, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // this@BaseFragment is needed because plain `this` inside the object
                        // expression is the listener. startActivity is the fragment's own method.
                        val settingsIntent = IntentUtils.getApplicationSettingsIntent(this@BaseFragment.context)
                        startActivity(settingsIntent)
                        dialog?.dismiss()
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show()
    }

//------------------------------------------------------------------------------------------------
//      Create Error Dialog
//------------------------------------------------------------------------------------------------

    protected fun showErrorDialog(error: Error) {
        // Shows the error dialog immediately and returns nothing, so it can only be closed by its
        // OK button.
        val builder = AlertDialog.Builder(context)
                .setTitle(R.string.title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok), null)

        // A null, empty or whitespace-only message falls back to the generic text;
        // Error("Timeout") shows "Timeout".
        if (error.message.isNullOrBlank()) {
            builder.setMessage(R.string.message_generic_message)
        } else {
            builder.setMessage(error.message)
        }

        builder.show()
    }

    protected fun createErrorDialog(error: Error): AlertDialog.Builder {
        // Returns the builder unshown so the caller can add buttons or listeners and then call
        // show().
        val builder = AlertDialog.Builder(context)
                .setTitle(R.string.title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok), null)

        if (error.message.isNullOrBlank()) {
            builder.setMessage(R.string.message_generic_message)
        } else {
            builder.setMessage(error.message)
        }

        return builder
    }

//------------------------------------------------------------------------------------------------
//      Create Progress Dialog
//------------------------------------------------------------------------------------------------

    protected fun createProgressDialog(title: String, message: String): ProgressDialog {
        // Built but not shown, indeterminate and not cancelable, so the caller must call show()
        // and dismiss() itself.
        val progressDialog = ProgressDialog(context)
        progressDialog.isIndeterminate = true
        progressDialog.setTitle(title)
        progressDialog.setMessage(message)
        progressDialog.setCancelable(false)
        return progressDialog
    }

    protected fun createProgressDialog(@StringRes titleResource: Int, @StringRes messageResource: Int): ProgressDialog {
        return createProgressDialog(getString(titleResource), getString(messageResource))
    }

//------------------------------------------------------------------------------------------------
//      Google Analytics Tracking
//------------------------------------------------------------------------------------------------

    fun trackScreenView(screenTitle: String) {
        // The cast throws if the host activity is not a BaseActivity, or if activity is null
        // because the fragment is detached. Screen tracking works only while attached to a
        // BaseActivity.
        val baseActivity = activity as BaseActivity
        baseActivity.trackScreenView(screenTitle)
    }

    fun trackEvent(eventCategory: String, eventAction: String, eventLabel: String?, additionalAttributes: Map<String, String>?) {
        val baseActivity = activity as BaseActivity
        // Forwards to the activity, which adds the activity's title as the screen name and sends
        // nothing when no tracker is available.
        baseActivity.trackEvent(eventCategory, eventAction, eventLabel, additionalAttributes)
    }

//------------------------------------------------------------------------------------------------
//      Generic Placeholder Showing, Hiding, and Showing based on entry
//------------------------------------------------------------------------------------------------

    protected fun showGenericPlaceholder(viewToHide: ViewGroup, placeholderViewContainer: ViewGroup) {
        // The container's own visibility, not isShown (false while it is detached or an ancestor is
        // hidden), stops repeated calls from inflating a second placeholder.
        if (placeholderViewContainer.visibility != View.VISIBLE) {
            placeholderViewContainer.visibility = View.VISIBLE
            // Inflating with attachToRoot false and then calling addView applies the container's
            // layout params to the placeholder.
            placeholderViewContainer.addView(activity.layoutInflater.inflate(R.layout.aaf__cell_search_placeholder, placeholderViewContainer, false))
        }

        if (viewToHide.visibility == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the data view takes no layout space while the
            // placeholder shows.
            viewToHide.visibility = View.GONE
        }
    }

    protected fun shouldShowPlaceholder(dataObjectViewContainer: ViewGroup, placeholderViewContainer: ViewGroup, dataObjects: List<*>) {
        // Picks a state from the list's emptiness. A search returning [] inflates the placeholder
        // and hides the data view. A later result with three items shows the data view again,
        // removes the placeholder's views and hides its container.
        if (dataObjects.isEmpty()) {
            showGenericPlaceholder(dataObjectViewContainer, placeholderViewContainer)
        } else {
            hideGenericPlaceholder(dataObjectViewContainer, placeholderViewContainer)
        }
    }

    protected fun hideGenericPlaceholder(viewToDisplay: ViewGroup, placeholderViewContainer: ViewGroup) {
        // The placeholder's children are removed only when the data view comes back from a hidden
        // state. Together with the visibility check in showGenericPlaceholder, this keeps one
        // inflated placeholder per show/hide cycle.
        if (viewToDisplay.visibility != View.VISIBLE) {
            viewToDisplay.visibility = View.VISIBLE
            placeholderViewContainer.removeAllViews()
        }

        // GONE lets the empty container take no space while data is shown. Its non-VISIBLE state
        // also lets the next showGenericPlaceholder inflate a new placeholder.
        if (placeholderViewContainer.visibility == View.VISIBLE) {
            placeholderViewContainer.visibility = View.GONE
        }
    }
}
