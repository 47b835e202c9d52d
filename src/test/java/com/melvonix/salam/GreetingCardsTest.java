/*
 * Robolectric tests of the greeting card feature, from the grid of backgrounds on the main screen
 * through the editor to the saved or shared picture. The helpers build on each other: openGrid
 * waits until every background and the ad are bound, tap clicks a cell and picks out the editor's
 * intent, and the editor is then built from that intent. chooseSticker, openTab, drag and choose
 * act on the open editor. Grid, editor and assertions meet in the controller from cards(), whose
 * current project carries the tapped background into the editor. The last three tests call
 * BlurBuilder, Project.produceCard and the model classes directly, with no activity.
 */
package com.melvonix.salam;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.tagmanager.TagManager;
import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.controller.GreetingCardsController.Project;
import com.melvonix.salam.model.greetingcard.CardBackground;
import com.melvonix.salam.model.greetingcard.Sticker;
import com.melvonix.salam.ui.greetingcard.GreetingCardEditActivity;
import com.melvonix.salam.ui.greetingcard.GreetingCardEditFragment.Toolbox;
import com.melvonix.salam.ui.greetingcard.StickerImageView;
import com.melvonix.salam.util.BlurBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Greeting cards: the grid of backgrounds, the editor and its toolbox, saving and sharing, and the
 * rules the card rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class GreetingCardsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from whatever state AppTestSupport.reset()
        // sets up rather than from the previous test's leftovers.
        AppTestSupport.reset();
    }

    /**
     * Tests compare objects from separate calls with assertSame, so they rely on this returning
     * the same controller for the application each time.
     */
    private static GreetingCardsController cards() {
        return GreetingCardsController.getSharedController(RuntimeEnvironment.getApplication());
    }

    /**
     * The drawer's greeting cards screen, once its grid holds the server's backgrounds and the ad.
     */
    private static MainActivity openGrid() throws Exception {
        // Marked before the activity is built; without it the first launch starts the tutorial
        // instead of leaving the home screen in front.
        AppTestSupport.tutorialSeen();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.openFromDrawer(activity, R.string.title_greeting_cards);
        // The expected cell count comes from the same endpoint's JSON array, plus one cell for the
        // ad; with 3 backgrounds the wait ends at 4 children.
        final int backgrounds = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/greeting_card")).length();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragment_greeting_cards_rv_backgrounds);
        // getChildCount only counts laid-out cells, so this wait also relies on the whole grid
        // fitting the w360dp-h800dp screen set in @Config.
        waitFor(() -> grid.getChildCount() == backgrounds + 1);
        return activity;
    }

    /**
     * Taps the grid's cell at the position and gives the intent that then starts the editor.
     */
    private static Intent tap(MainActivity activity, int position) throws Exception {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragment_greeting_cards_rv_backgrounds);
        // The position counts the ad cell, so position 1 is the first background and position 2 is
        // background index 1.
        grid.getChildAt(position).performClick();
        // A non-null current project means the controller has taken the tapped background; only
        // then is the editor's intent looked for.
        waitFor(() -> cards().getCurrentProject() != null);
        // The home screen also asks for the location permissions.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(GreetingCardEditActivity.class.getName())) {
                return started;
            }
        }
        // Reached when no consumed intent names the editor class, for instance when the tap was
        // ignored.
        throw new AssertionError("The editor was not started");
    }

    private static GreetingCardEditActivity openEditor() throws Exception {
        // Opens the card for the first background, since the ad holds position 0.
        return Robolectric.buildActivity(GreetingCardEditActivity.class, tap(openGrid(), 1)).setup().get();
    }

    private static Sticker chooseSticker(GreetingCardEditActivity editor, final int index) throws Exception {
        final RecyclerView list = (RecyclerView) editor.findViewById(R.id.fragment_stickers_rv_stickers);
        // The list binds its cells after the sticker data arrives, so the cell at index must exist
        // before it is clicked.
        waitFor(() -> list.getChildCount() > index);
        list.getChildAt(index).findViewById(R.id.cell_sticker_v_selection).performClick();
        final StickerImageView sticker = (StickerImageView) editor.findViewById(R.id.view_sticker_iv_sticker);
        // The wait ends when the editor's sticker view holds a bitmap, not when the fade is over.
        waitFor(() -> sticker.getBitmap() != null);
        // The sticker fades in.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Relies on the list showing stickers in the controller's order, so cell index and list
        // index name the same sticker.
        return cards().getStickers().get(index);
    }

    private static List<Object> tabs(GreetingCardEditActivity editor) {
        TabLayout tabs = (TabLayout) editor.findViewById(R.id.fragment_greeting_card_edit_tabs_toolbox);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tags are the Toolbox values, in the order the tabs are shown; the tests compare
            // this list with lists of Toolbox constants.
            tags.add(tabs.getTabAt(i).getTag());
        }
        return tags;
    }

    private static void openTab(GreetingCardEditActivity editor, Toolbox toolbox) {
        TabLayout tabs = (TabLayout) editor.findViewById(R.id.fragment_greeting_card_edit_tabs_toolbox);
        // The toolbox must be among the tabs: indexOf gives -1 otherwise, getTabAt(-1) gives null
        // and select() fails; FONTS and COLORS only appear once a sticker is chosen.
        tabs.getTabAt(tabs(editor).indexOf(toolbox)).select();
        // The short idle lets the newly selected tab's page attach before its views are looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void drag(GreetingCardEditActivity editor, int seekBarId, int progress) {
        SeekBar seekBar = (SeekBar) editor.findViewById(seekBarId);
        // setProgress reports the change with fromUser false; the next line calls the listener
        // again with fromUser true, as a drag by the user would.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    /**
     * "Done", then the choice of the completion dialog with the text.
     */
    private static void choose(GreetingCardEditActivity editor, int choice) {
        // The dialog's list is read back by text, so the choice is given as a string resource
        // rather than a position.
        shadowOf(editor).clickMenuItem(R.id.action_greeting_card_share);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their text; if none matches the string, nothing is clicked and
            // the dialog stays open.
            if (list.getAdapter().getItem(i).equals(editor.getString(choice))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Runs the work the click posted, such as a permission request or a started chooser,
        // before the caller checks it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void gridShowsTheServersBackgroundsAndATapOpensTheEditorWithThatBackground() throws Exception {
        MainActivity activity = openGrid();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragment_greeting_cards_rv_backgrounds);
        // With nine backgrounds or fewer the ad comes first.
        assertNotNull(grid.getChildAt(0).findViewById(R.id.cell_dfpadvertisement_vg_advertisement));
        // Cell 2 is the second background; its thumbnail is a BitmapDrawable only once the
        // downloaded image is set.
        final ImageView thumbnail = (ImageView) grid.getChildAt(2).findViewById(R.id.cell_card_background_iv_background);
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        GreetingCardEditActivity editor = Robolectric.buildActivity(GreetingCardEditActivity.class, tap(activity, 2)).setup().get();
        Project project = cards().getCurrentProject();
        // Tapping cell 2 selects background index 1, because the ad sits at cell 0.
        assertSame(cards().getCardBackgrounds().get(1), project.getCardBackground());
        // The served images are 256 px wide, so this width shows that the full image was
        // downloaded into the project.
        assertEquals(256, project.getCardBackgroundImage().getWidth());
        ImageView background = (ImageView) editor.findViewById(R.id.fragment_greeting_card_canvas_iv_card_background);
        assertSame(project.getCardBackgroundImage(), ((BitmapDrawable) background.getDrawable()).getBitmap());
        // Before a sticker is chosen only these two tabs are shown; the font and colour tabs come
        // with a sticker.
        assertEquals(Arrays.asList(Toolbox.STICKERS, Toolbox.SETTINGS), tabs(editor));
    }

    @Test
    public void theProgressDialogClosesWhenACardIsAlreadyOpenAndWhenTheScreenIsLeft() throws Exception {
        MainActivity activity = openGrid();
        // Opens a project for the first background and drains the started intents, so that project
        // is still current when the next cell is tapped.
        tap(activity, 1);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragment_greeting_cards_rv_backgrounds);
        grid.getChildAt(2).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // Tapping another cell while a card is open shows a progress dialog, and the test only
        // needs that dialog to close again.
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());

        // A second tap shows a new loading dialog, which must close when the drawer moves to
        // another screen.
        grid.getChildAt(3).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(progress, loading);
        AppTestSupport.openFromDrawer(activity, R.string.menu_about);
        assertFalse(loading.isShowing());
    }

    @Test
    public void choosingAStickerPutsItAndItsMessageOnTheCardAndBringsTheFontAndColourTabs() throws Exception {
        GreetingCardEditActivity editor = openEditor();
        Sticker sticker = chooseSticker(editor, 1);

        // The chosen sticker object itself is stored in the project, not a copy made from the same
        // data.
        assertSame(sticker, cards().getCurrentProject().getSticker());
        assertEquals(sticker.getMessage(), ((TextView) editor.findViewById(R.id.view_sticker_message_tv_sticker_message)).getText().toString());
        // A positive width shows that the sticker view has been laid out with the loaded image.
        assertTrue(editor.findViewById(R.id.view_sticker_iv_sticker).getWidth() > 0);
        // Choosing a sticker inserts the font and colour tabs between the sticker and settings
        // tabs.
        assertEquals(Arrays.asList(Toolbox.STICKERS, Toolbox.FONTS, Toolbox.COLORS, Toolbox.SETTINGS), tabs(editor));
    }

    @Test
    public void aStickerLoadOvertakenByAnotherChoiceIsDropped() throws Exception {
        GreetingCardEditActivity editor = openEditor();
        chooseSticker(editor, 1);
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.fragment_stickers_rv_stickers);
        list.getChildAt(0).findViewById(R.id.cell_sticker_v_selection).performClick();
        // The second sticker's image is cached: it shows at once, before the first one's is back.
        list.getChildAt(1).findViewById(R.id.cell_sticker_v_selection).performClick();
        StickerImageView shown = (StickerImageView) editor.findViewById(R.id.view_sticker_iv_sticker);
        Bitmap second = shown.getBitmap();
        // A one-element array lets the callback set a flag that the wait can read.
        final boolean[] firstLoaded = {false};
        // Loading the first sticker's image here through the same utility gives its answer time to
        // come back; after that the bitmap shown must still be the one for the later choice.
        APTVolleyImageUtils.loadImage(editor, cards().getStickers().get(0).getJawiArtImageUrl(),
                (bitmap, error) -> firstLoaded[0] = bitmap != null);
        waitFor(() -> firstLoaded[0]);
        assertSame(second, shown.getBitmap());
    }

    @Test
    public void fontSizeColourOpacityShadowAndBlurChangeTheProjectAndTheCard() throws Exception {
        GreetingCardEditActivity editor = openEditor();
        chooseSticker(editor, 0);
        Project project = cards().getCurrentProject();
        TextView message = (TextView) editor.findViewById(R.id.view_sticker_message_tv_sticker_message);
        // The parent of the sticker container is the view whose alpha the opacity setting changes.
        View stickerView = (View) editor.findViewById(R.id.view_sticker_vg_sticker_container).getParent();

        openTab(editor, Toolbox.FONTS);
        RecyclerView fonts = (RecyclerView) editor.findViewById(R.id.fragment_fonts_rv_fonts);
        fonts.getChildAt(3).findViewById(R.id.cell_font_v_selection).performClick();
        // The font of cell 3 is stored in the project as the controller's own font object, and the
        // message takes that font's typeface.
        assertSame(cards().getAvailableFonts().get(3), project.getFont());
        assertSame(project.getFont().getTypeface(), message.getTypeface());
        // The stored size is not the bar's progress: progress 22 gives a text size of 30.
        drag(editor, R.id.fragment_fonts_sb_text_size, 22);
        assertEquals(30, project.getTextSizeValue());
        // The text size is 30 sp, compared in pixels for the test's display metrics with 0.5 px of
        // tolerance.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, editor.getResources().getDisplayMetrics()), message.getTextSize(), 0.5f);

        openTab(editor, Toolbox.COLORS);
        RecyclerView colors = (RecyclerView) editor.findViewById(R.id.fragment_colors_rv_colors);
        colors.getChildAt(3).findViewById(R.id.cell_color_v_selection).performClick();
        // Cell 3 is expected to give hue 180, saturation 3/7 and full value; the same int must
        // reach both the project and the message.
        int color = Color.HSVToColor(new float[]{180, 3 / 7f, 1});
        assertEquals(color, project.getColor());
        assertEquals(color, message.getCurrentTextColor());

        openTab(editor, Toolbox.SETTINGS);
        // Opacity 40 and shadow 12 are stored as given, while blur progress 5 is stored as 6.
        drag(editor, R.id.fragment_card_settings_sb_opacity, 40);
        drag(editor, R.id.fragment_card_settings_sb_shadow, 12);
        drag(editor, R.id.fragment_card_settings_sb_blur, 5);
        assertEquals(40, project.getOpacityValue());
        // Opacity is a percentage: 40 gives the sticker view an alpha of 0.4.
        assertEquals(0.4f, stickerView.getAlpha(), 0.001f);
        assertEquals(12, project.getShadowValue());
        assertEquals(12f, message.getShadowRadius(), 0);
        assertEquals(6, project.getBlurValue());
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.fragment_greeting_card_canvas_iv_card_background)).getDrawable()).getBitmap();
        // Blur puts a new bitmap on the background view and leaves the project's background image
        // unblurred, at the same width.
        assertNotSame(project.getCardBackgroundImage(), shown);
        assertEquals(project.getCardBackgroundImage().getWidth(), shown.getWidth());
    }

    @Test
    public void saveAsksForStorageThenWritesAJpegOfTheComposedCard() throws Exception {
        GreetingCardEditActivity editor = openEditor();
        chooseSticker(editor, 0);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public pictures directory is created first, so that listFiles() below returns an
        // array.
        pictures.mkdirs();

        choose(editor, R.string.action_save_greeting_card);
        // Save asks for storage access before writing anything, and the request holds only
        // WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(editor.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request by itself, so the permission is granted and the
        // result is passed to the editor by hand.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // The file name is KadUcapan- followed by 14 digits and .jpg.
        assertTrue(saved[0].getName().matches("KadUcapan-\\d{14}\\.jpg"));
        Bitmap card = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(1000, card.getWidth());
        // The sticker in the project's colour, black on this light background, where it stands.
        View stickerView = (View) editor.findViewById(R.id.view_sticker_vg_sticker_container).getParent();
        // Scales on-screen positions to the 1000 px card; for a canvas 500 px wide the scale is 2,
        // so a sticker centred at x 120 is sampled at x 240.
        float scale = 1000f / ((View) stickerView.getParent()).getWidth();
        // The sticker's centre, mapped onto the card, must be almost black, with its channels
        // summing to less than 60.
        int centre = card.getPixel((int) ((stickerView.getX() + stickerView.getWidth() / 2f) * scale),
                (int) ((stickerView.getY() + stickerView.getHeight() / 2f) * scale));
        assertTrue(Color.red(centre) + Color.green(centre) + Color.blue(centre) < 60);
        // The card's corner must keep the background's colour: red and blue together may differ
        // from the background's top-left pixel by less than 12.
        int background = cards().getCurrentProject().getCardBackgroundImage().getPixel(0, 0);
        int corner = card.getPixel(5, 5);
        assertTrue(Math.abs(Color.red(corner) - Color.red(background)) + Math.abs(Color.blue(corner) - Color.blue(background)) < 12);
        // The message, centred where it stands.
        View messageView = (View) editor.findViewById(R.id.view_sticker_message_vg_sticker_message_container).getParent();
        int left = 1000;
        int right = -1;
        // The rows cover the message view's height mapped onto the card, clamped to 1000; dark
        // pixels in those rows give the text's left and right bounds.
        for (int y = (int) (messageView.getY() * scale); y < Math.min(1000, (messageView.getY() + messageView.getHeight()) * scale); y++) {
            for (int x = 0; x < 1000; x++) {
                int pixel = card.getPixel(x, y);
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 60) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The text's midpoint must lie within 10 px of the centre of the message view mapped onto
        // the card.
        assertEquals((messageView.getX() + messageView.getWidth() / 2f) * scale, (left + right) / 2f, 10);
    }

    @Test
    public void shareSendsTheCardAsAJpegThroughAChooserThatLogsTheChosenApp() throws Exception {
        GreetingCardEditActivity editor = openEditor();
        // Granting storage access up front lets share go on without a permission request.
        shadowOf(editor.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        choose(editor, R.string.action_share_greeting_card);
        // The first activity started after share must be the chooser, which wraps a JPEG
        // ACTION_SEND carrying a stream URI.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Sends the chooser's callback the way the system would after a choice, with the chosen
        // component as an extra.
        chosen.sendIntent(editor, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")), null, null);
        shadowOf(getMainLooper()).idle();
        List<Map<String, Object>> events = TagManager.getInstance(editor).getDataLayer().getPushedEvents();
        // The social action is read from the second-to-last pushed event, so another event is
        // pushed after it.
        Map<String, Object> shared = events.get(events.size() - 2);
        assertEquals("socialAction", shared.get("event"));
        // The network name logged is derived from the chosen component sent above.
        assertEquals("WhatsApp", shared.get("socialNetwork"));
    }

    @Test
    public void shareStopsWhenTheMediaStoreCannotTakeTheCard() throws Exception {
        GreetingCardEditActivity editor = openEditor();
        shadowOf(editor.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // The stream is registered for row 1 of the images table, the URI the card's insert is
        // expected to get; its close() fails as a full disk would.
        shadowOf(editor.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                new OutputStream() {
                    @Override
                    public void write(int b) {
                    }

                    @Override
                    public void close() throws IOException {
                        throw new IOException("No space left on device");
                    }
                });

        choose(editor, R.string.action_share_greeting_card);
        // Every started activity is consumed, and none of them may be the chooser once writing the
        // card has failed.
        for (Intent started; (started = shadowOf(editor).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    @Test
    public void closingTheEditorEndsTheProjectSoASecondCardCanBeStarted() throws Exception {
        MainActivity activity = openGrid();
        ActivityController<GreetingCardEditActivity> editor = Robolectric.buildActivity(GreetingCardEditActivity.class, tap(activity, 1)).setup();
        // Back, then the remaining lifecycle steps up to destroy, must leave the controller with
        // no current project.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        assertNull(cards().getCurrentProject());

        // A new tap then opens a new project, for background index 2 since the ad holds cell 0.
        tap(activity, 3);
        assertSame(cards().getCardBackgrounds().get(2), cards().getCurrentProject().getCardBackground());
    }

    @Test
    public void blurLeavesTheSourceAsItWasAndKeepsItsSize() {
        // The left half, x 0 to 19, is black and the right half is white, so the edge lies between
        // x 19 and x 20.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(source).drawRect(0, 0, 20, 20, black);

        // Radius 4; the result is a new bitmap of the source's size, and the checks that follow
        // show the source is not changed.
        Bitmap blurred = BlurBuilder.blurredBitmap(source, 4);
        assertNotSame(source, blurred);
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        assertEquals(Color.BLACK, source.getPixel(19, 10));
        assertEquals(Color.WHITE, source.getPixel(20, 10));
        // The edge softens; four pixels away from it nothing changes.
        int edge = Color.red(blurred.getPixel(19, 10));
        assertTrue(edge > 0 && edge < 255);
        assertEquals(Color.BLACK, blurred.getPixel(15, 0));
        assertEquals(Color.WHITE, blurred.getPixel(24, 19));
    }

    @Test
    public void producedCardHasTheStickerAndMessageWhereTheirRectanglesSay() throws Exception {
        // Only the light background flag is set; the background and sticker images are given by
        // hand below.
        Project project = new Project(new CardBackground(new JSONObject("{\"light_background\":\"1\"}")));
        Bitmap background = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.WHITE);
        project.setCardBackgroundImage(background);
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.BLUE);
        project.setStickerImage(sticker);
        project.setSticker(new Sticker(new JSONObject("{\"message\":\"Salam\"}")));
        project.setFont(cards().getDefaultFont());
        project.setColor(Color.RED);

        // The sticker goes in the square from 100 to 300 and the message in the rectangle from
        // (500, 600) to (900, 800).
        Bitmap card = project.produceCard(RuntimeEnvironment.getApplication(), new Rect(100, 100, 300, 300), new Rect(500, 600, 900, 800));
        // The sticker image is blue, yet its centre is red: the sticker is drawn in the project's
        // colour.
        assertEquals(Color.RED, card.getPixel(200, 200));
        // The 10 px white background fills the card, so the pixels just outside the sticker square
        // are white.
        assertEquals(Color.WHITE, card.getPixel(90, 200));
        assertEquals(Color.WHITE, card.getPixel(310, 200));
        // The message is centred in the rectangle, in its top rows, and nowhere else.
        int firstRow = -1;
        int lastRow = -1;
        int left = 1000;
        int right = -1;
        // Scanning starts at row 310, below the sticker square, so every red pixel found belongs
        // to the message.
        for (int y = 310; y < 1000; y++) {
            for (int x = 0; x < 1000; x++) {
                int pixel = card.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 100) {
                    firstRow = firstRow < 0 ? y : firstRow;
                    lastRow = y;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The text starts within 40 rows of the rectangle's top and ends above row 700, well short
        // of its bottom at 800.
        assertTrue(firstRow >= 600 && firstRow < 640);
        assertTrue(lastRow < 700);
        // The rectangle's horizontal centre is 700, so left + right must be within 20 of 1400.
        assertTrue(left > 500 && right < 900 && Math.abs(left + right - 1400) < 20);

        // At half opacity the sticker and the message are half red over the white background.
        project.setOpacityValue(50);
        card = project.produceCard(RuntimeEnvironment.getApplication(), new Rect(100, 100, 300, 300), new Rect(500, 600, 900, 800));
        // At opacity 50, red over white keeps half of the white's green: 255 × 0.5 ≈ 128.
        assertEquals(128, Color.green(card.getPixel(200, 200)), 2);
        int darkest = 255;
        // The darkest green within the message's bounds from the first run must also be about 128,
        // so the text fades as the sticker does.
        for (int x = left; x <= right; x++) {
            for (int y = firstRow; y <= lastRow; y++) {
                darkest = Math.min(darkest, Color.green(card.getPixel(x, y)));
            }
        }
        assertEquals(128, darkest, 4);
    }

    @Test
    public void aBackgroundKeepsItsThumbnailThroughAParcelAndStickersOfOneImageAreOneSetEntry() throws Exception {
        CardBackground background = new CardBackground(new JSONObject("{\"s3\":{\"background\":{\"large\":\"l.png\",\"thumbnail\":\"t.png\"}},\"light_background\":\"1\"}"));
        Parcel parcel = Parcel.obtain();
        background.writeToParcel(parcel, 0);
        // Reading starts from where the data was written, so the position is set back to 0 first.
        parcel.setDataPosition(0);
        CardBackground restored = CardBackground.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The large and thumbnail URLs and the light background flag must all survive the parcel;
        // "1" reads as true.
        assertEquals(Arrays.asList("l.png", "t.png", true), Arrays.asList(restored.getBackgroundImageUrl(),
                restored.getBackgroundThumbnailImageUrl(), restored.hasLightBackground()));

        String sticker = "{\"s3\":{\"jawi_photo\":{\"large\":\"s.png\"}},\"message\":\"Salam\"}";
        // Two stickers built from the same JSON must be equal and hash alike, or the set would
        // hold two entries.
        assertEquals(1, new HashSet<>(Arrays.asList(new Sticker(new JSONObject(sticker)), new Sticker(new JSONObject(sticker)))).size());
    }
}
