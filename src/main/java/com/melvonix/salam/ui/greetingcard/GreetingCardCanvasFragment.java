/*
 * Shows the greeting card being edited and lets the user save or share it. A background image and
 * a watermark are shown when the view is created; the watermark is tinted to suit a light or dark
 * background. A draggable sticker and message overlay appear on the first sticker change. While
 * resumed, the fragment observes the shared current project and updates the matching overlay or
 * background for each change type. The share menu action opens a completion dialog that leads to
 * saving a JPEG to public Pictures, or to sharing it through a chooser. A storage-permission
 * callback resumes whichever of the two actions asked for the permission, and on API 22+ a
 * receiver pushes the chosen app to the Tag Manager data layer.
 */
package com.melvonix.salam.ui.greetingcard;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.controller.GreetingCardsController.Project;
import com.melvonix.salam.model.greetingcard.CardBackground;
import com.melvonix.salam.model.greetingcard.Font;
import com.melvonix.salam.model.greetingcard.Sticker;
import com.melvonix.salam.util.BlurBuilder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as the project observer, the touch listener that drags both overlays, and the selection
 * listener that keeps only one overlay selected at a time.
 */
public class GreetingCardCanvasFragment extends SLMBaseFragment implements Project.ProjectObserver, View.OnTouchListener, CardOverlayViewHolder.OnSelectListener {
    /**
     * Permission request code used when a plain save needs storage access; a grant with this code
     * resumes with saveGreetingCard(true).
     */
    private static final int PERMISSIONS_REQUEST_SAVE = 100;
    /**
     * Permission request code used when a save is part of sharing; a grant with any code other
     * than the save code resumes with shareGreetingCard.
     */
    private static final int PERMISSIONS_REQUEST_SHARE = 200;
    /**
     * Only the pre-API-22 chooser is started for a result; its return reopens the completion
     * dialog.
     */
    private static final int REQUEST_SHARE = 300;

    private ImageView mCardBackgroundImageView;
    private ImageView mWatermarkImageView;

    /**
     * Both overlay holders stay null until the first STICKER change and are then created together,
     * so they are either both null or both set.
     */
    private StickerViewHolder mStickerViewHolder;
    private StickerMessageViewHolder mStickerMessageViewHolder;

    /**
     * Absolute path of the last successfully saved JPEG, or null. When set, it adds the finish
     * choice to the completion dialog, and sharing reuses that file instead of rendering the card
     * again.
     */
    private String mGreetingCardPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the share menu action.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_greeting_card_canvas, container, false);
        mCardBackgroundImageView = (ImageView) view.findViewById(R.id.fragment_greeting_card_canvas_iv_card_background);
        mWatermarkImageView = (ImageView) view.findViewById(R.id.fragment_greeting_card_canvas_iv_watermark);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A click on the bare canvas, outside either overlay, clears the selection on both
        // overlays.
        if (getView() != null) {
            // unselect all selected view
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStickerViewHolder != null) {
                        mStickerViewHolder.setSelected(false);
                    }
                    if (mStickerMessageViewHolder != null) {
                        mStickerMessageViewHolder.setSelected(false);
                    }
                }
            });
        }

        Project project = GreetingCardsController.getSharedController(getContext()).getCurrentProject();
        CardBackground cardBackground = project.getCardBackground();
        mCardBackgroundImageView.setImageBitmap(project.getCardBackgroundImage());
        // With MULTIPLY, a black filter draws the watermark black on a light background, while a
        // white filter leaves its colours unchanged on a dark one.
        mWatermarkImageView.setColorFilter(cardBackground.hasLightBackground() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observation only lasts from resume to pause, so project changes made while paused are
        // not applied to these views.
        GreetingCardsController.getSharedController(getContext()).getCurrentProject().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GreetingCardsController.getSharedController(getContext()).getCurrentProject().removeObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        // The share action does not share directly; it records the tap and lets the user pick
        // save, share, continue or finish.
        if (id == R.id.action_greeting_card_share) {
            trackUserAction("Reka Kad Ucapan", "Selesai", "Selesai");
            showCompletionDialog();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since each request asks for a single permission. A
        // denial shows the save-titled message whichever request code was used.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSIONS_REQUEST_SAVE) {
                mGreetingCardPath = saveGreetingCard(true);
            } else {
                shareGreetingCard();
            }
        } else {
            new AlertDialog.Builder(getContext())
                    .setCancelable(true)
                    .setTitle(R.string.action_save_greeting_card)
                    .setMessage(R.string.save_greeting_card_permission_denied_message)
                    .setNegativeButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reopened regardless of resultCode, so the user can save, share again or finish after the
        // chooser closes.
        if (requestCode == REQUEST_SHARE) {
            showCompletionDialog();
        }
    }

    /**
     * Show the completion dialog
     */
    private void showCompletionDialog() {
        // Choices are added in a fixed order, with finish last and only present once a save has
        // succeeded. The click handler maps the clicked index back to a label and compares the
        // strings.
        final List<String> choices = new ArrayList<>();
        choices.add(getContext().getResources().getString(R.string.action_save_greeting_card));
        choices.add(getContext().getResources().getString(R.string.action_share_greeting_card));
        choices.add(getContext().getResources().getString(R.string.action_continue_edit_greeting_card));
        if (mGreetingCardPath != null) {
            choices.add(getContext().getResources().getString(R.string.action_finish_edit_greeting_card));
        }

        // Not cancelable, so the dialog must be closed by picking an entry; continue editing has
        // no branch and simply dismisses it.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_greeting_cards)
                .setCancelable(false)
                .setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                        choices), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        String choice = choices.get(id);
                        if (choice.equals(getContext().getResources().getString(R.string.action_save_greeting_card))) {
                            mGreetingCardPath = saveGreetingCard(true);
                        } else if (choice.equals(getContext().getResources().getString(R.string.action_share_greeting_card))) {
                            shareGreetingCard();
                        } else if (choice.equals(getContext().getResources().getString(R.string.action_finish_edit_greeting_card))) {
                            getActivity().finish();
                        }
                    }
                }).show();
    }

    /**
     * Save the greeting card to the disk
     */
    private String saveGreetingCard(boolean showSavedDialog) {
        String cardPath = null;

        // Without storage permission the method returns null at once, and the save is retried from
        // the permission callback. The request code records whether a save or a share was in
        // progress.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request permission from the user; without the saved dialog the save is part of sharing
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    showSavedDialog ? PERMISSIONS_REQUEST_SAVE : PERMISSIONS_REQUEST_SHARE);
        } else {
            // Get the bounds of the sticker and sticker message
            Rect stickerRect = null;
            Rect stickerMessageRect = null;
            // Overlay bounds are passed only when both holders exist; before any sticker is added
            // both rects stay null.
            if (mStickerViewHolder != null && mStickerMessageViewHolder != null) {
                stickerRect = mStickerViewHolder.getRect();
                stickerMessageRect = mStickerMessageViewHolder.getRect();
            }

            // Produce the card bitmap
            Project project = GreetingCardsController.getSharedController(getContext()).getCurrentProject();
            Bitmap bitmap = project.produceCard(getContext(), stickerRect, stickerMessageRect);

            // Save the card to the disk
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date();
            try
            {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "KadUcapan-" + simpleDateFormat.format(now) + ".jpg");
                // If the file cannot be opened, the FileNotFoundException is caught below as an
                // IOException and cardPath stays null.
                OutputStream fout = new FileOutputStream(file);
                // JPEG quality 90 on the 0–100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.close();

                // Show card saved dialog
                if (showSavedDialog) {
                    new AlertDialog.Builder(getContext())
                            .setCancelable(false)
                            .setTitle(R.string.action_save_greeting_card)
                            .setMessage(R.string.save_greeting_card_message)
                            .setPositiveButton(R.string.action_continue_edit_greeting_card, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.action_finish_edit_greeting_card, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }).show();
                }

                // Set only after the write completes; show() above does not block, so the path is
                // returned while the dialog is still open.
                cardPath = file.getAbsolutePath();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return cardPath;
    }

    private void shareGreetingCard() {
        // Save the greeting card if not yet saved
        if (mGreetingCardPath == null) {
            // A null result means either the permission request is pending or the write failed. In
            // the first case, sharing resumes from the permission callback under
            // PERMISSIONS_REQUEST_SHARE.
            mGreetingCardPath = saveGreetingCard(false);
            if (mGreetingCardPath == null) {
                return;
            }
        }

        // Open share chooser
        try {
            // This copies the saved file into the media store and returns its content URI as a
            // string. A missing file at mGreetingCardPath throws FileNotFoundException; a media
            // store that refuses the picture gives null, and nothing is shared.
            String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), mGreetingCardPath, mGreetingCardPath, mGreetingCardPath);
            if (path == null) {
                return;
            }
            // A single JPEG is sent as a stream extra pointing at the media store copy.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            sendIntent.setType("image/jpeg");

            // On API 22+ the chooser reports the picked app through an IntentSender rather than an
            // activity result. Because startActivity is used here, onActivityResult does not fire
            // and the completion dialog is not reopened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // From API 22, start chooser with IntentSender
                Intent receiverIntent = new Intent(getContext(), SharingIntentReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent for
                // every share, updating its extras each time.
                PendingIntent chosenDeliver = PendingIntent.getBroadcast(getContext(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Open sharing options
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.greeting_card_share_chooser_title), chosenDeliver.getIntentSender()));
            } else {
                // For API < 22, start chooser the usual way
                Intent chooser = Intent.createChooser(sendIntent, getResources().getString(R.string.greeting_card_share_chooser_title));
                startActivityForResult(chooser, REQUEST_SHARE);
            }


        } catch (FileNotFoundException error) {
            error.printStackTrace();
        }
    }


    /**
     * The first call inflates both overlay layouts into the fragment root, which must be a
     * ViewGroup, and registers this fragment as their select listener. Later calls reuse the same
     * views and only swap the sticker.
     */
    private void onStickerChange(@NonNull Sticker sticker) {
        if (mStickerViewHolder == null) {
            // Add sticker view
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_sticker, (ViewGroup) getView(), false);
            StickerViewHolder stickerViewHolder = new StickerViewHolder(view, this);
            ((ViewGroup) getView()).addView(view);
            mStickerViewHolder = stickerViewHolder;

            // Add sticker message view
            View stickerMessageView = inflater.inflate(R.layout.view_sticker_message, (ViewGroup) getView(), false);
            StickerMessageViewHolder stickerMessageViewHolder = new StickerMessageViewHolder(stickerMessageView, this);
            ((ViewGroup) getView()).addView(stickerMessageView);
            mStickerMessageViewHolder = stickerMessageViewHolder;
        }

        // Get the current fields
        Project project = GreetingCardsController.getSharedController(getContext()).getCurrentProject();
        // The current project colour is reapplied so a newly chosen sticker keeps the colour
        // already picked.
        int color = project.getColor();

        // Update the sticker and color
        mStickerViewHolder.setSticker(sticker);
        mStickerViewHolder.setColor(color);
        mStickerMessageViewHolder.setSticker(sticker);
        mStickerMessageViewHolder.setColor(color);

        // Enable dragging on sticker and message
        mStickerViewHolder.getView().setOnTouchListener(this);
        mStickerMessageViewHolder.getView().setOnTouchListener(this);
    }

    private void onFontChange(@NonNull Font font) {
        mStickerMessageViewHolder.setFont(font);
    }

    private void onTextSizeChange(int textSize) {
        mStickerMessageViewHolder.setTextSize(textSize);
    }

    private void onColorChange(int color) {
        mStickerViewHolder.setColor(color);
        mStickerMessageViewHolder.setColor(color);
    }

    private void onOpacityChange(int value) {
        // The value is a percentage, so 50 gives an alpha of 0.5 and 100 gives fully opaque.
        mStickerViewHolder.getView().setAlpha(value / 100.0f);
        mStickerMessageViewHolder.getView().setAlpha(value / 100.0f);
    }

    private void onShadowRadiusChange(int value) {
        mStickerViewHolder.setShadowRadius(value * 1.0f);
        mStickerMessageViewHolder.setShadowRadius(value * 1.0f);
    }

    private void onBlurRadiusChange(Project project, int value) {
        // Values of 0 or 1 restore the unblurred original. Larger values, for example 5, blur from
        // the original image each time, so blurs never stack.
        if (value <= 1) {
            mCardBackgroundImageView.setImageBitmap(project.getCardBackgroundImage());
        } else {
            Bitmap blurredBitmap = BlurBuilder.blurredBitmap(project.getCardBackgroundImage(), value);
            mCardBackgroundImageView.setImageBitmap(blurredBitmap);
        }
    }

    @Override
    public void onProjectChange(Project project, Project.ChangeType changeType) {
        // Changes arriving after the view is gone are dropped. Change types without a case fall
        // through the switch and are ignored.
        if (getView() != null) {
            // Handle the change accordingly
            switch (changeType) {
                case STICKER:
                    onStickerChange(project.getSticker());
                    break;
                case FONT:
                    onFontChange(project.getFont());
                    break;
                case TEXT_SIZE:
                    onTextSizeChange(project.getTextSizeValue());
                    break;
                case COLOR:
                    onColorChange(project.getColor());
                    break;
                case OPACITY:
                    onOpacityChange(project.getOpacityValue());
                    break;
                case SHADOW:
                    onShadowRadiusChange(project.getShadowValue());
                    break;
                case BLUR:
                    onBlurRadiusChange(project, project.getBlurValue());
                    break;
            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;

        if (getView() != null) {
            // For the sticker view, the event is ignored unless the sticker is selected; the same
            // holds for the message view. Any other view falls through to the drag branch.
            if (view == mStickerViewHolder.getView() ? !mStickerViewHolder.isSelected() : view == mStickerMessageViewHolder.getView() && !mStickerMessageViewHolder.isSelected()) {
                // Do nothing
            } else {
                // Only a move with at least one batched historical sample repositions the view.
                // Down, up and single-sample moves return false, so the event continues to other
                // handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0) {
                    // Assumes the canvas is centred horizontally on screen. The integer difference
                    // is halved before conversion, so a 1080 px screen with a 1000 px canvas gives
                    // 40, and an odd gap of 81 also gives 40.
                    float viewLeftMargin = (getContext().getResources().getDisplayMetrics().widthPixels - getView().getMeasuredWidth()) / 2;
                    // Treats the parent fragment's view as filling the bottom of the screen: a
                    // 1920 px screen with a 1600 px parent view leaves a 320 px top offset.
                    float viewTopMargin = getContext().getResources().getDisplayMetrics().heightPixels;
                    if (getParentFragment().getView() != null) {
                        viewTopMargin -= getParentFragment().getView().getMeasuredHeight();
                    }
                    // Centres the view under the finger. With rawX 500, a left margin of 40 and
                    // width 200, x becomes 500 − 40 − 100 = 360.
                    view.setX(event.getRawX() - viewLeftMargin - view.getMeasuredWidth() / 2);
                    view.setY(event.getRawY() - viewTopMargin - view.getMeasuredHeight() / 2);
                    handled = true;
                }
            }
        }

        return handled;
    }

    @Override
    public void onSelect(CardOverlayViewHolder viewholder) {
        // keep exclusive selection
        if (viewholder == mStickerViewHolder && mStickerMessageViewHolder.isSelected()) {
            mStickerMessageViewHolder.setSelected(false);
        } else if (viewholder == mStickerMessageViewHolder && mStickerViewHolder.isSelected()) {
            mStickerViewHolder.setSelected(false);
        }
    }

    /**
     * Static, with a public no-argument constructor, so the framework can create it without a
     * fragment instance.
     */
    public static class SharingIntentReceiver extends BroadcastReceiver {
        public SharingIntentReceiver() { }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // Takes the app picked in the chooser from the broadcast extras.
                ComponentName componentName = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
                String packageName = componentName.getPackageName();
                String socialName = packageName;

                // Checks are tried in order and the first substring match wins, so "com.whatsapp"
                // becomes "WhatsApp". An unmatched package is reported by its raw package name.
                if (packageName.contains("facebook")) {
                    socialName = "Facebook";
                } else if (packageName.contains("twitter")) {
                    socialName = "Twitter";
                } else if (packageName.contains("weibo")) {
                    socialName = "Weibo";
                } else if (packageName.contains("whatsapp")) {
                    socialName = "WhatsApp";
                } else if (packageName.contains("wechat")) {
                    socialName = "WeChat";
                } else if (packageName.contains("instagram")) {
                    socialName = "Instagram";
                } else if (packageName.contains("pinterest")) {
                    socialName = "Pinterest";
                }

                // Track user action for social sharing
                DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
                Map<String, Object> socialAttributes = DataLayer.mapOf("screenName", "Reka Kad Ucapan", "eventCategory", "Social Share", "socialAction", "Share", "socialNetwork", socialName, "eventValue", 1);
                dataLayer.pushEvent("socialAction", socialAttributes);
                Map<String, Object> eventAttributes = DataLayer.mapOf("screenName", "Reka Kad Ucapan", "eventCategory", "Social Share", "eventAction", "Share", "eventLabel", socialName, "eventValue", 1);
                dataLayer.pushEvent("userAction", eventAttributes);
            }
        }
    }
}
