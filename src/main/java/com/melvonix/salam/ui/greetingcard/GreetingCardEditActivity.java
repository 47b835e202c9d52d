package com.melvonix.salam.ui.greetingcard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.controller.GreetingCardsController;

/**
 * Hosts the editor of the current greeting card project, with a "done" action that the canvas
 * handles. Closing the editor ends the project.
 */
public class GreetingCardEditActivity extends SLMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_greeting_cards);
        setScreenName("Reka Kad Ucapan");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GreetingCardEditFragment(), GreetingCardEditFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_greeting_card_edit, menu);
        return true;
    }

    /**
     * The canvas asks for the storage permission on this activity, so the answer is handed on to
     * it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment editFragment = getSupportFragmentManager().findFragmentByTag(GreetingCardEditFragment.TAG);
        if (editFragment != null) {
            Fragment canvasFragment = editFragment.getChildFragmentManager()
                    .findFragmentById(R.id.fragment_greeting_card_edit_vg_card_canvas);
            if (canvasFragment != null) {
                canvasFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            GreetingCardsController.getSharedController(this).finishCurrentProject();
        }
    }
}
