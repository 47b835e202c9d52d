package com.melvonix.android.framework.orchestra

import android.content.Context
import com.melvonix.android.framework.authenticate.AuthFramework
import com.melvonix.android.framework.orchestra.identity.IdentitiesController
import com.melvonix.android.framework.orchestra.identity.OrchestraSessionProvider

/**
 * The Orchestrate module of the SDK.
 * Initialize with your Orchestration application key and environment url
 */
class Orchestrate {

    companion object {

        /**
         * Empty until with() is called. Only with() can change these values.
         */
        var baseUrl: String = ""
            private set
        var applicationKey: String = ""
            private set

        /**
         * Initialize Orchestrate
         * @param context The application context
         * @param applicationKey The application api key.
         * @param baseUrl The url of the Orchestration environment.
         */
        fun with(context: Context, applicationKey: String, baseUrl: String, shouldEnableAnonymousSessions: Boolean = false) {
            // Stored before the framework setup below, so anything created there already sees the
            // new values. A second call overwrites both values and runs the setup again.
            Orchestrate.baseUrl = baseUrl
            Orchestrate.applicationKey = applicationKey
            // shouldEnableAnonymousSessions only reaches the session provider. It defaults to
            // false.
            AuthFramework.initializeFramework(context)
                    .enableSessions(OrchestraSessionProvider(context, shouldEnableAnonymousSessions))
                    .enableProfile(IdentitiesController.shared(context))
                    .handleIdentitiesWith(IdentitiesController.shared(context))
        }

    }

}
