// The views of layout aaf__activity_network_video that NetworkVideoActivity reads. Kotlin's
// synthetic-view plugin would generate these; it doesn't run here.
package kotlinx.android.synthetic.main.aaf__activity_network_video

import android.app.Activity
import android.view.View
import com.melvonix.android.framework.R

/** The included toolbar template, a v7 Toolbar. */
val Activity.toolbar: View get() = findViewById(R.id.toolbar)

val Activity.container: View get() = findViewById(R.id.container)
