/*
 * Wraps the shared OrchestraRestClient's installation and subscription requests behind an app-wide
 * singleton and relays each result to the caller's listener. Callers get the instance through
 * shared(), which also stores the application context that every request method reads, so shared()
 * must run before any request. Each method passes its arguments through unchanged and adapts the
 * client's JsonRequestError callback to this class's Exception-based listener interfaces.
 */
package com.melvonix.android.framework.orchestra.installation

import android.content.Context
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import com.melvonix.android.framework.volley.JsonRequestError
import java.util.ArrayList

class InstallationsController {
    /**
     * Gets one call per request, with a null error meaning success.
     */
    interface SimpleListener {
        fun onComplete(error: Exception?)
    }

    /**
     * Gets the fetched records and the error together in one call.
     */
    interface ListListener<T> {
        fun onComplete(records: ArrayList<T>, error: Exception?)
    }

    fun createInstallation(installation: Installation, listener: InstallationsController.SimpleListener) {
        OrchestraRestClient.shared(context).createInstallation(
            installation,
            object : OrchestraRestClient.SimpleRequestListener {
                override fun onComplete(error: JsonRequestError?) {
                    listener.onComplete(error)
                }
            })
    }

    /**
     * With a null listener the request still runs, but its outcome is dropped.
     */
    fun updateInstallation(installation: Installation, listener: InstallationsController.SimpleListener?) {
        OrchestraRestClient.shared(context).updateInstallation(
            installation,
            object : OrchestraRestClient.SimpleRequestListener {
                override fun onComplete(error: JsonRequestError?) {
                    listener?.onComplete(error)
                }
            })
    }

    fun unlinkUserFromInstallation(installation: Installation, listener: InstallationsController.SimpleListener?) {
        OrchestraRestClient.shared(context).unlinkUserFromInstallation(
            installation,
            object : OrchestraRestClient.SimpleRequestListener {
                override fun onComplete(error: JsonRequestError?) {
                    listener?.onComplete(error)
                }
            })
    }

    /**
     * The listener is required here, so the subscription list always reaches the caller.
     */
    fun fetchSubscriptionsForInstallation(installation: Installation, listener: InstallationsController.ListListener<Subscription>) {
        OrchestraRestClient.shared(context).fetchSubscriptionsForInstallation(
            installation,
            object : OrchestraRestClient.ListRequestListener<Subscription> {
                override fun onComplete(subscriptions: ArrayList<Subscription>, error: JsonRequestError?) {
                    listener.onComplete(subscriptions, error)
                }
            })
    }

    fun createSubscription(subscription: Subscription, forInstallation: Installation, listener: InstallationsController.SimpleListener?) {
        OrchestraRestClient.shared(context).createSubscription(
            subscription, forInstallation,
            object : OrchestraRestClient.SimpleRequestListener {
                override fun onComplete(error: JsonRequestError?) {
                    listener?.onComplete(error)
                }
            })
    }

    companion object {
        private var singleton: InstallationsController? = null
        /**
         * Stays unset until shared() first runs; reading it earlier throws, so every request
         * method depends on shared() having run.
         */
        private lateinit var context: Context

        fun shared(context: Context): InstallationsController {
            singleton = singleton ?: InstallationsController()
            // Keeps the application context rather than the caller's, so the stored value does not
            // hold on to an Activity.
            InstallationsController.context = context.applicationContext
            return singleton!!
        }
    }
}
