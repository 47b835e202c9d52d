// The views of layout aaf__fragment_network_video that NetworkVideoFragment reads. Kotlin's
// synthetic-view plugin would generate these; it doesn't run here.
package kotlinx.android.synthetic.main.aaf__fragment_network_video

import android.support.v4.app.Fragment
import android.view.View
import android.widget.VideoView
import com.melvonix.android.framework.R

val Fragment.video_view: VideoView get() = view!!.findViewById(R.id.video_view) as VideoView

val Fragment.play_button: View get() = view!!.findViewById(R.id.play_button)

val Fragment.video_tint: View get() = view!!.findViewById(R.id.video_tint)
