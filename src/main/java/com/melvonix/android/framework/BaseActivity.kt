/*
 * Gives activities that extend it shared behaviour: Up-button handling, showing and hiding the
 * soft keyboard, AlertDialog and ProgressDialog builders, and Google Analytics screen and event
 * hits. Overloads that take string resource ids resolve them with getString and pass them to the
 * String overloads, so each dialog is configured in one place. Every dialog here is made
 * non-cancelable, so Back does not close it and it ends only through a button or a dismiss call.
 * Analytics goes through the tracker property, which is null when the application is not a
 * BaseApplication; the tracking methods then do nothing.
 */
package com.melvonix.android.framework

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import com.melvonix.android.framework.util.IntentUtils
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

/**
 * Base activity extends appcompat. All common methods will be placed here.
 */

open class BaseActivity : AppCompatActivity() {

    /**
     * The toolbar home/Up item finishes this activity rather than navigating to a parent screen.
     * Any other item, and a null item (whose null itemId never equals home), goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

//------------------------------------------------------------------------------------------------
//      Keyboard Interaction
//------------------------------------------------------------------------------------------------

    protected fun showSoftInputKeyboard() {
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already open closes it. SHOW_FORCED keeps it open until it is hidden explicitly.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    protected fun hideSoftInputKeyboard() {
        // The decor view's window token belongs to the whole window, so this hides the keyboard
        // whichever view has focus.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

//------------------------------------------------------------------------------------------------
//      Simple Dialog Generation - Personalized
//------------------------------------------------------------------------------------------------

    protected fun getAlertDialog(@StringRes titleResource: Int,
                                 @StringRes messageResource: Int): AlertDialog {
        // The dialog is shown at once and returned because it has no buttons and cannot be
        // cancelled; it stays on screen until the caller dismisses it.
        return AlertDialog
                .Builder(this)
                .setCancelable(false)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .show()
    }

    protected fun showSimpleDialog(@StringRes titleResource: Int,
                                   @StringRes messageResource: Int,
                                   @StringRes dismissButtonTitleResource: Int,
                                   listener: DialogInterface.OnClickListener? = null) {
        val title = getString(titleResource)
        val message = getString(messageResource)
        val dismissButtonMessage = getString(dismissButtonTitleResource)
        // Calls the String overload with all three texts resolved, including the dismiss label.
        showSimpleDialog(title, message, dismissButtonMessage, listener)
    }

    protected fun showSimpleDialog(title: String,
                                   message: String,
                                   dismissMessage: String,
                                   listener: DialogInterface.OnClickListener? = null) {
        // The only button is the negative one. With a null listener a click still closes the
        // dialog, because AlertDialog buttons dismiss it by default.
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(dismissMessage, listener)
                .show()
    }

//------------------------------------------------------------------------------------------------
//      Dialog Generation with Actions
//------------------------------------------------------------------------------------------------

    protected fun showDialogWithActions(title: String,
                                        message: String,
                                        @StringRes positiveButtonTitleResource: Int,
                                        @StringRes negativeButtonTitleResource: Int,
                                        positiveButtonListener: DialogInterface.OnClickListener,
                                        negativeButtonListener: DialogInterface.OnClickListener?) {
        // Title and message arrive as strings, but both button labels stay resource ids and are
        // resolved by the builder.
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeButtonTitleResource, negativeButtonListener)
                .setPositiveButton(positiveButtonTitleResource, positiveButtonListener)
                .show()
    }

    protected fun showDialogWithActions(@StringRes titleResource: Int,
                                        @StringRes messageResource: Int,
                                        @StringRes positiveButtonTitleResource: Int,
                                        @StringRes negativeButtonTitleResource: Int,
                                        positiveButtonListener: DialogInterface.OnClickListener,
                                        negativeButtonListener: DialogInterface.OnClickListener?) {
        val title = getString(titleResource)
        val message = getString(messageResource)
        // Only title and message are resolved here; the button labels go through unchanged as ids.
        showDialogWithActions(title, message, positiveButtonTitleResource, negativeButtonTitleResource, positiveButtonListener, negativeButtonListener)
    }

    protected fun showDialogForNeverAskAgain(@StringRes titleResource: Int, @StringRes messageResource: Int) {
        // Used after a permission request is denied with "never ask again". Okay opens this app's
        // settings screen and Later just closes the dialog.
        AlertDialog.Builder(this)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .setCancelable(false)
                .setPositiveButton(R.string.okay, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // this@BaseActivity is needed because plain `this` inside the object
                        // expression is the click listener, not a Context.
                        val settingsIntent = IntentUtils.getApplicationSettingsIntent(this@BaseActivity)
                        startActivity(settingsIntent)
                        dialog?.dismiss()
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show()
    }

//------------------------------------------------------------------------------------------------
//      Error Dialog Generation
//------------------------------------------------------------------------------------------------

    protected fun createErrorDialog(error: Error): AlertDialog.Builder {
        // Returns the builder without showing it, so the caller can add buttons or listeners
        // before calling show(). Its content matches showErrorDialog.
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok), null)

        // A null, empty or whitespace-only message falls back to the generic text. Error("  ")
        // shows the generic message; Error("Timeout") shows "Timeout".
        if (error.message.isNullOrBlank()) {
            builder.setMessage(R.string.message_generic_message)
        } else {
            builder.setMessage(error.message)
        }

        return builder
    }

    protected fun showErrorDialog(error: Error): AlertDialog {
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok), null)

        if (error.message.isNullOrBlank()) {
            builder.setMessage(R.string.message_generic_message)
        } else {
            builder.setMessage(error.message)
        }

        // Unlike createErrorDialog, this shows the dialog and returns it so the caller can dismiss
        // it later.
        return builder.show()
    }

//------------------------------------------------------------------------------------------------
//      Create Progress Dialog
//------------------------------------------------------------------------------------------------

    protected fun createProgressDialog(title: String, message: String): ProgressDialog {
        // Built but not shown. Because it is indeterminate and cannot be cancelled, the caller
        // must call show() and later dismiss() itself.
        val progressDialog = ProgressDialog(this)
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

    @get:Synchronized
    protected val tracker: Tracker?
        get() {
            // The cast throws ClassCastException when the application class is not a
            // BaseApplication. That case yields null, so tracking is skipped rather than crashing.
            // @get:Synchronized locks the getter on this activity instance.
            try {
                return (application as BaseApplication).defaultTracker
            } catch (e: ClassCastException) {
                return null
            }

        }

    /**
     * Locks on the same activity monitor as the tracker getter. Calls through this activity
     * therefore cannot interleave between setting the screen name and sending the hit.
     */
    @Synchronized
    fun trackScreenView(screenName: String) {
        // A local copy lets the null check smart-cast, which a property with a custom getter does
        // not allow. It also runs the getter only once.
        val tracker = tracker
        if (tracker != null) {
            tracker.setScreenName(screenName)
            // The screen name set on the tracker just above is carried by this hit.
            tracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    fun trackEvent(eventCategory: String, eventAction: String, eventLabel: String?, additionalAttributes: Map<String, String>?) {
        val tracker = tracker
        if (tracker != null) {
            // The activity's title becomes the screen name so the event is tied to the current
            // screen. When the title is null, whatever screen name the tracker already holds is
            // kept.
            title?.let {
                tracker.setScreenName(it.toString())
            }

            // Every event carries a value of 1.
            val eventAttributesBuilder = HitBuilders.EventBuilder()
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .setValue(1)

            // The label is optional; with null the hit carries no label field.
            if (eventLabel != null) {
                eventAttributesBuilder.setLabel(eventLabel)
            }

            // build() gives the hit's parameter map. The extra entries are merged into it, and an
            // extra key equal to a built key replaces the built value.
            val attributes = eventAttributesBuilder.build()

            additionalAttributes?.let {
                attributes.putAll(it)
            }

            // No hit is sent when the tracker is null, and no error is raised.
            tracker.send(attributes)
        }

    }
}
