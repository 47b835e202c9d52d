/*
 * Keeps one shared catalogue of card backgrounds, stickers and fonts, plus the one greeting-card
 * project being edited. Construction starts two SalamRestAPI loads whose callbacks replace the
 * background and sticker lists and call notifyListeners. Fonts are built at once from bundled
 * assets. newProjectWithCardBackground makes the current Project with a default font and a
 * contrast colour. The nested Project holds the editing settings, tells its observers which
 * setting changed, and renders the final 1000×1000 card in produceCard. finishCurrentProject drops
 * the observers and the project.
 */
package com.melvonix.salam.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.R;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.greetingcard.CardBackground;
import com.melvonix.salam.model.greetingcard.Font;
import com.melvonix.salam.model.greetingcard.Sticker;
import com.melvonix.salam.util.BlurBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class GreetingCardsController extends BaseAsyncController {
    /**
     * The load callback fills this list in place with clear and addAll, so a reference returned
     * earlier by getCardBackgrounds sees later results. It stays empty until the first successful
     * load.
     */
    private final List<CardBackground> mCardBackgrounds = new ArrayList<>();
    private final List<Sticker> mStickers = new ArrayList<>();
    private final List<Font> mAvailableFonts = new ArrayList<>();
    /**
     * Null before newProjectWithCardBackground is called and again after finishCurrentProject.
     */
    private Project mCurrentProject;
    private Context mContext;
    private static GreetingCardsController sSharedController;

    private GreetingCardsController(Context context) {
        // The application context is stored so that the statically held instance does not keep the
        // caller's context.
        mContext = context.getApplicationContext();
        // Background and sticker results arrive through callbacks that refill the lists and call
        // notifyListeners. Callers should wait for a listener call rather than read the lists
        // right after construction.
        loadCardBackgrounds();
        loadStickers();
        loadAvailableFonts();
    }

    /**
     * Creates the instance on the first call only. Later calls ignore their context argument.
     */
    public static GreetingCardsController getSharedController(Context context) {
        if (sSharedController == null) {
            sSharedController = new GreetingCardsController(context);
        }

        return sSharedController;
    }

    public List<Sticker> getStickers() {
        return mStickers;
    }

    public List<CardBackground> getCardBackgrounds() {
        return mCardBackgrounds;
    }

    public List<Font> getAvailableFonts() {
        return mAvailableFonts;
    }

    /**
     * The fixed font list always has its twelve entries, so index 0 exists. It is the first name
     * in loadAvailableFonts.
     */
    public Font getDefaultFont() {
        return mAvailableFonts.get(0);
    }

    public Project getCurrentProject() {
        return this.mCurrentProject;
    }

    private void loadCardBackgrounds() {
        SalamRestAPI.getInstance(mContext).getModel(
                CardBackground.class, "greeting_card?per_page=200", true,
                new SalamRestAPI.OnLoadListener<CardBackground>() {
                    @Override
                    public void onSuccess(List<CardBackground> items) {
                        // Clearing before adding replaces the list rather than appending, so a
                        // repeated callback does not duplicate entries.
                        GreetingCardsController.this.mCardBackgrounds.clear();
                        GreetingCardsController.this.mCardBackgrounds.addAll(items);
                        GreetingCardsController.this.notifyListeners();
                    }

                    @Override
                    public void onError(APTJsonVolleyError error) {
                        // Listeners are notified on failure as well. The list keeps its previous
                        // contents.
                        GreetingCardsController.this.notifyListeners();
                    }
                });
    }

    private void loadStickers() {
        SalamRestAPI.getInstance(mContext).getModel(
                Sticker.class, true, new SalamRestAPI.OnLoadListener<Sticker>() {
                    @Override
                    public void onSuccess(List<Sticker> items) {
                        GreetingCardsController.this.mStickers.clear();
                        GreetingCardsController.this.mStickers.addAll(items);
                        // Stickers are ordered by message with String.compareTo, which compares
                        // UTF-16 code units, so uppercase sorts before lowercase: "Zikir" comes
                        // before "amin".
                        Collections.sort(GreetingCardsController.this.mStickers,
                                new Comparator<Sticker>() {
                                    @Override
                                    public int compare(Sticker sticker, Sticker anotherSticker) {
                                        return sticker.getMessage().compareTo(anotherSticker.getMessage());
                                    }
                                });
                        GreetingCardsController.this.notifyListeners();
                    }

                    @Override
                    public void onError(APTJsonVolleyError error) {
                        GreetingCardsController.this.notifyListeners();
                    }
                });
    }

    /**
     * Each file under assets/fonts becomes a Font whose display name comes from the file name. The
     * text before the first dot is split on underscores, and each piece is capitalised and
     * followed by a space, so "abril_fatface.otf" gives "Abril Fatface " with a trailing space.
     * The array order sets the order of getAvailableFonts and the default font.
     */
    private void loadAvailableFonts() {
        String[] availableFonts = new String[]{"abril_fatface.otf",
                "balooda.ttf",
                "bungee.otf",
                "vast_shadow.ttf",
                "taviraj.otf",
                "bavro.ttf",
                "bellaboo.otf",
                "rozha_one.ttf",
                "gant.ttf",
                "selima.otf",
                "clearlight.ttf",
                "melo.otf"};

        for (String fontName : availableFonts) {
            // Typeface.createFromAsset throws a RuntimeException when the asset cannot be read,
            // which fails construction of the controller.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s", fontName));
            StringTokenizer tokenizer = new StringTokenizer(fontName.substring(0, fontName.indexOf(".")), "_");
            StringBuilder prettyNameBuilder = new StringBuilder();

            while (tokenizer.hasMoreTokens()) {
                String element = tokenizer.nextToken();

                // Only the first character is upper-cased; the rest of the piece keeps its case.
                prettyNameBuilder.append(element.substring(0, 1)
                        .toUpperCase());
                prettyNameBuilder.append(element.substring(1, element.length()));
                prettyNameBuilder.append(" ");
            }

            Font font = new Font(prettyNameBuilder.toString(), typeface);
            mAvailableFonts.add(font);
        }
    }

    /**
     * Replaces any current project. Text colour is black on light backgrounds and white otherwise.
     * A fresh Project has no observers yet, so these setters only store values.
     */
    public Project newProjectWithCardBackground(@NonNull CardBackground cardBackground, @NonNull Bitmap backgroundBitmap) {
        mCurrentProject = new Project(cardBackground);
        mCurrentProject.setFont(getDefaultFont());
        mCurrentProject.setColor((cardBackground.hasLightBackground() ? Color.BLACK : Color.WHITE));
        mCurrentProject.setCardBackgroundImage(backgroundBitmap);


        return mCurrentProject;
    }

    /**
     * Requires a current project. With none, mCurrentProject is null and this call throws a
     * NullPointerException.
     */
    public void finishCurrentProject() {
        mCurrentProject.clearObservers();
        mCurrentProject = null;
    }

    /**
     * Editing state for one card. Each observed setter notifies only when the value actually
     * changes, passing a ChangeType that names the setting. The bitmap setters notify nobody.
     * produceCard reads all of this state.
     */
    public static class Project {
        private Sticker mSticker;
        private Font mFont;
        private int mColor;
        /**
         * Defaults: text size in sp, opacity in percent (100 gives alpha 255 in produceCard), and
         * blur 0 for none.
         */
        private int mTextSizeValue = 20;
        private int mOpacityValue = 100;
        private int mBlurValue = 0;
        /**
         * Used as the shadow blur radius and, divided by 10, as its x and y offset. A value of 20
         * gives radius 20 and offset (2, 2).
         */
        private int mShadowValue;
        private final List<ProjectObserver> mObservers = new ArrayList<>();
        private CardBackground mCardBackground;
        private Bitmap mCardBackgroundImage;
        private Bitmap mStickerImage;

        public interface ProjectObserver {
            void onProjectChange(Project project, ChangeType changeType);
        }

        public enum ChangeType {
            STICKER,
            FONT,
            TEXT_SIZE,
            COLOR,
            OPACITY,
            SHADOW,
            BLUR,
        }

        public Project(@NonNull CardBackground cardBackground) {
            super();
            mCardBackground = cardBackground;
        }

        public CardBackground getCardBackground() {
            return mCardBackground;
        }

        public Sticker getSticker() {
            return mSticker;
        }

        public void setSticker(Sticker sticker) {
            // The comparison is by reference, so an equal but distinct Sticker object still counts
            // as a change and notifies observers.
            if (mSticker != sticker) {
                mSticker = sticker;
                this.notifyObservers(ChangeType.STICKER);
            }
        }

        public Font getFont() {
            return mFont;
        }

        public void setFont(Font font) {
            if (mFont != font) {
                mFont = font;
                this.notifyObservers(ChangeType.FONT);
            }
        }

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            if (mColor != color) {
                mColor = color;
                this.notifyObservers(ChangeType.COLOR);
            }
        }

        public int getTextSizeValue() {
            return mTextSizeValue;
        }

        public void setTextSizeValue(int textSizeValue) {
            if (mTextSizeValue != textSizeValue) {
                mTextSizeValue = textSizeValue;
                this.notifyObservers(ChangeType.TEXT_SIZE);
            }
        }

        public int getOpacityValue() {
            return mOpacityValue;
        }

        public void setOpacityValue(int opacityValue) {
            if (mOpacityValue != opacityValue) {
                mOpacityValue = opacityValue;
                this.notifyObservers(ChangeType.OPACITY);
            }
        }

        public int getBlurValue() {
            return mBlurValue;
        }

        public void setBlurValue(int blurValue) {
            if (mBlurValue != blurValue) {
                mBlurValue = blurValue;
                this.notifyObservers(ChangeType.BLUR);
            }
        }

        public int getShadowValue() {
            return mShadowValue;
        }

        public void setShadowValue(int shadowValue) {
            if (mShadowValue != shadowValue) {
                mShadowValue = shadowValue;
                this.notifyObservers(ChangeType.SHADOW);
            }
        }

        /**
         * No ChangeType exists for images, so replacing either bitmap notifies no observer.
         */
        public void setCardBackgroundImage(Bitmap cardBackgroundImage) {
            mCardBackgroundImage = cardBackgroundImage;
        }

        public Bitmap getCardBackgroundImage() {
            return mCardBackgroundImage;
        }

        public void setStickerImage(Bitmap stickerImage) {
            mStickerImage = stickerImage;
        }

        private void notifyObservers(@NonNull ChangeType changeType) {
            // Observers are called in the order they were added. An observer must not add or
            // remove observers inside onProjectChange, because this list is iterated directly.
            for (ProjectObserver observer : mObservers) {
                observer.onProjectChange(this, changeType);
            }
        }

        public void addObserver(@NonNull ProjectObserver projectObserver) {
            // contains uses equals, so adding the same observer twice is ignored and it hears each
            // change once.
            if (!mObservers.contains(projectObserver)) {
                mObservers.add(projectObserver);
            }
        }

        public void removeObserver(@NonNull ProjectObserver projectObserver) {
            if (mObservers.contains(projectObserver)) {
                mObservers.remove(projectObserver);
            }
        }

        public void clearObservers() {
            mObservers.clear();
        }

        /**
         * Draws into a new 1000×1000 ARGB bitmap in this order: the background scaled to fill,
         * optionally blurred; a tinted logo watermark at the bottom right; then, if both rects are
         * given, the sticker and its message. The rects are in the bitmap's pixel coordinates. The
         * background image must be set. With both rects, the sticker image, sticker and font must
         * be set too.
         */
        public Bitmap produceCard(@NonNull Context context, @Nullable Rect stickerRect, @Nullable Rect stickerMessageRect) {
            Bitmap editedBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
            Canvas editCanvas = new Canvas(editedBitmap);

            // Blur values 0 and 1 both skip BlurBuilder and draw the background directly.
            if (mBlurValue <= 1) {
                // A null source rect uses the whole bitmap, scaled into the square, so a
                // non-square image is stretched.
                editCanvas.drawBitmap(mCardBackgroundImage, null, new Rect(0, 0, 1000, 1000), null);
            } else {
                editCanvas.drawBitmap(BlurBuilder.blurredBitmap(mCardBackgroundImage, mBlurValue),
                        null, new Rect(0, 0, 1000, 1000), null);
            }

            int watermarkColor;
            if (mCardBackground.hasLightBackground()) {
                watermarkColor = Color.BLACK;
            } else {
                watermarkColor = Color.WHITE;
            }

            final Paint watermarkPaint = new Paint();
            watermarkPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            watermarkPaint.setAntiAlias(true);
            // 0.8 × 255 = 204 alpha, so the watermark is 80% opaque black or white.
            watermarkPaint.setColor(Color.argb((int) (0.8f * 255.0f), Color.red(watermarkColor), Color.green(watermarkColor),
                    Color.blue(watermarkColor)));
            watermarkPaint.setStyle(Paint.Style.FILL);

            // Sizes use the system display density, so the watermark's pixel size on the fixed
            // 1000-pixel card depends on the device. At density 3 this gives 210×123 px with a 48
            // px margin.
            float watermarkWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f, Resources.getSystem().getDisplayMetrics());
            float watermarkHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41.0f, Resources.getSystem().getDisplayMetrics());
            float watermarkMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, Resources.getSystem().getDisplayMetrics());
            Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_white);
            // extractAlpha keeps only the logo's alpha mask, so watermarkPaint fills the logo's
            // shape with its colour. At density 3 the rect is left 1000 − 258 = 742, top 1000 −
            // 171 = 829, right and bottom 952.
            editCanvas.drawBitmap(watermark.extractAlpha(), null,
                    new Rect((int) (editCanvas.getWidth() - (watermarkWidth + watermarkMargin)),
                            (int) (editCanvas.getHeight() - (watermarkHeight + watermarkMargin)),
                            (int) (editCanvas.getWidth() - watermarkMargin),
                            (int) (editCanvas.getHeight() - watermarkMargin)), watermarkPaint);

            // Without both rects the card has only the background and the watermark.
            if (stickerRect != null && stickerMessageRect != null) {
                Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                stickerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                stickerPaint.setAntiAlias(true);
                stickerPaint.setColor(mColor);
                // Opacity 0 to 100 scales the alpha, as the editor's preview does.
                stickerPaint.setAlpha(mOpacityValue * 255 / 100);
                stickerPaint.setStyle(Paint.Style.FILL);
                // Shadow value 30 gives a black shadow of radius 30 offset by (3, 3).
                stickerPaint.setShadowLayer(mShadowValue, mShadowValue / 10.0f, mShadowValue / 10.0f, Color.BLACK);
                // As with the watermark, the sticker's alpha mask is filled with mColor at the
                // chosen opacity, so the sticker's own colours are not kept.
                editCanvas.drawBitmap(mStickerImage.extractAlpha(), null, stickerRect, stickerPaint);

                TextPaint messagePaint = new TextPaint();
                messagePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                messagePaint.setColor(mColor);
                // Integer arithmetic: opacity 50 gives 50 × 255 / 100 = 127.
                messagePaint.setAlpha(mOpacityValue * 255 / 100);
                messagePaint.setTypeface(mFont.getTypeface());
                // The layout centres each line; the paint draws it from there.
                messagePaint.setTextAlign(Paint.Align.LEFT);
                // Converted with the system metrics, including the user's font scale. 20 sp at
                // density 3 and scale 1 gives 60 px on the card.
                messagePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSizeValue, Resources
                        .getSystem().getDisplayMetrics()));
                messagePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                messagePaint.setShadowLayer(mShadowValue, mShadowValue / 10.0f, mShadowValue / 10.0f, Color.BLACK);

                // save and restore bracket the translate, so the canvas origin returns to (0, 0)
                // afterwards.
                editCanvas.save();
                // The layout wraps the message to the rect's width and centres each line. The
                // rect's height does not limit the text.
                StaticLayout staticLayout = new StaticLayout(mSticker.getMessage(), messagePaint,
                        stickerMessageRect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                editCanvas.translate(stickerMessageRect.left, stickerMessageRect.top);
                staticLayout.draw(editCanvas);
                editCanvas.restore();
            }

            return editedBitmap;
        }
    }
}
