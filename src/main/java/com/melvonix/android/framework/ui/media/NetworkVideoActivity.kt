/*
 * Hosts a NetworkVideoFragment under a toolbar with up navigation. The video link, an optional
 * serializable OnVideoListener and a media-controls flag come from intent extras. Link and flag go
 * to the fragment's arguments, while the listener is handed over directly on every onCreate.
 * Pressing up finishes the activity with RESULT_OK.
 */
package com.melvonix.android.framework.ui.media

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.R
import kotlinx.android.synthetic.main.aaf__activity_network_video.*

open class NetworkVideoActivity : BaseActivity() {
    var listener: NetworkVideoFragment.OnVideoListener? = null

    companion object {
        val ARG_LINK = "link"
        val ARG_LISTENER = "listener"
        val ARG_MEDIA_CONTROLS = "controls"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aaf__activity_network_video)

        setSupportActionBar(toolbar as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        val link = intent.getStringExtra(ARG_LINK)
        // The safe cast leaves the listener null when the extra holds some other type.
        if (intent.hasExtra(ARG_LISTENER)) listener = (intent.getSerializableExtra(ARG_LISTENER) as? NetworkVideoFragment.OnVideoListener)
        // Media controls are on unless the caller passes false.
        val hasMediaControls = intent.getBooleanExtra(ARG_MEDIA_CONTROLS, true)

        // After re-creation the fragment manager has restored the fragment in the container; it
        // only needs the listener again, which is not part of its state.
        val videoFragment = supportFragmentManager.findFragmentById(container.id) as NetworkVideoFragment?
                ?: NetworkVideoFragment.newInstance(link, hasMediaControls)
        videoFragment.listener = listener

        // Adding only on first creation avoids a second copy next to the fragment restored by the
        // fragment manager.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(container.id, videoFragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // The up press still reaches the superclass after finishing.
        return super.onOptionsItemSelected(item)
    }
}
