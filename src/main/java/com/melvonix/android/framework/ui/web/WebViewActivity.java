/*
 * Hosts a WebViewFragment under a toolbar, set up from two intent extras: ARGS_WEB_URL picks the
 * page and ARGS_TITLE sets the action bar title. The up arrow closes the activity. It does not
 * step back through web history, which the fragment's own menu items handle.
 */
package com.melvonix.android.framework.ui.web;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.databinding.ActivityWebViewBinding;

public class WebViewActivity extends AppCompatActivity {

    public static final String ARGS_TITLE = "ARGS_TITLE";
    public static final String ARGS_WEB_URL = "ARGS_WEB_URL";

    private ActivityWebViewBinding mViewBinding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewBinding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);

        // The toolbar becomes the support action bar first, so the getSupportActionBar calls below
        // configure this toolbar.
        setSupportActionBar(mViewBinding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both extras are optional. Without a URL the container stays empty, and without a title
        // the action bar keeps its default title. After re-creation the fragment manager has
        // restored the fragment in the container already.
        if (getIntent().getExtras() != null) {
            String url = getIntent().getStringExtra(ARGS_WEB_URL);
            if (url != null && savedInstanceState == null) {
                // The fragment is tagged with its simple class name and gets no authorization
                // header, because only the URL is passed to newInstance.
                getSupportFragmentManager().beginTransaction()
                        .add(mViewBinding.container.getId(), WebViewFragment.newInstance(url), WebViewFragment.class.getSimpleName())
                        .commit();
            }

            String title = getIntent().getStringExtra(ARGS_TITLE);
            if (title != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up item finishes the activity and reports the item as handled. Any other
                // item goes to the default handling.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
