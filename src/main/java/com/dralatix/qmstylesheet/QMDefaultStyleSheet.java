/*
 * Supplies the app's styling through static getters only. They return fixed colors and text sizes,
 * colors parsed on each call from the style strings of QMSnapEvent.STYLE and
 * QMSnapApp.STYLE_COLOR, a resource color that needs a Context, and two typefaces. The parsed
 * getters re-read their style strings every time, so a change to those strings shows at the next
 * call. A string Color.parseColor can't read makes that getter throw IllegalArgumentException. The
 * only state kept is the typeface cache, filled on first request.
 */
package com.dralatix.qmstylesheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;

public class QMDefaultStyleSheet {

	/**
	 * Cached typefaces, null until the matching getter first runs; after that, calls return the
	 * same instance.
	 */
	private static Typeface sansSerifLightTypeface;
	private static Typeface sansSerifTypeface;
	
	public static final int getListingViewBackgroundColor() {
		return Color.TRANSPARENT;
	}
	
	public static final int getDetailsViewBackgroundColor() {
		return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
	}

	public static final int getHeaderTitleColor() {
		return Color.WHITE;
	}
	
	public static final float getHeaderTitleSize() {
		return 17f;
	}
	
	public static final int getRowHeaderTextColor() {
		return Color.WHITE;
	}

	public static final int getRowHeaderBackgroundColor() {
		return Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
	}
	
	public static final int getButtonTextColor() {
		return Color.WHITE;
	}

	public static final int getPrimaryColor() {
		return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
	}
	
	/**
	 * Returns white when the view is drawn over a transparent background, otherwise the event
	 * primary color; for example, passing true gives Color.WHITE whatever PRIMARY_RGB_COLOR holds.
	 */
	public static final int getActivityFeedPrimaryColor(boolean usesTransparentView) {
		
		return usesTransparentView ? Color.WHITE : Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
	}

	public static final int getSecondaryColor() {
		return Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
	}

	public static final int getActivityFeedSecondaryColor(boolean usesTransparentView) {
		return usesTransparentView ? Color.WHITE : Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
	}

	public static final int getTertiaryColor() {
		return Color.parseColor(QMSnapEvent.STYLE.TERTIARY_RGB_COLOR);
	}
	
	public static final int getQuaternaryColor() {
		return Color.parseColor(QMSnapEvent.STYLE.QUATERNARY_RGB_COLOR);
	}
	
	public static final int getQuinaryColor() {
		return Color.parseColor(QMSnapEvent.STYLE.QUINARY_RGB_COLOR);
	}
	
	/**
	 * This style string is upper-cased before parsing, as are the BACKGROUND and NAVIGATION
	 * strings below and the app bar tint, while the primary to quinary strings are parsed as they
	 * are.
	 */
	public static final int getBarTintColor() {
		return Color.parseColor(QMSnapEvent.STYLE.BAR_TINT_RGB_COLOR.toUpperCase());
	}

	public static final int getBackgroundColor() {
		return Color.parseColor(QMSnapEvent.STYLE.BACKGROUND_DEFAULT_COLOR.toUpperCase());
	}
	
	public static final int getNavigationBackgroundColor() {
		return Color.parseColor(QMSnapEvent.STYLE.NAVIGATION_BACKGROUND_RGB_COLOR.toUpperCase());
	}
	
	public static final int getNavigationTextColor() {
		return Color.parseColor(QMSnapEvent.STYLE.NAVIGATION_TEXT_RGB_COLOR.toUpperCase());
	}
	
	public static final int getSnapAppPrimaryColor() {
		return Color.parseColor(QMSnapApp.STYLE_COLOR.PRIMARY_RGB_COLOR);
	}

	public static final int getSnapAppSecondaryColor() {
		return Color.parseColor(QMSnapApp.STYLE_COLOR.SECONDARY_RGB_COLOR);
	}

	public static final int getSnapAppTertiaryColor() {
		return Color.parseColor(QMSnapApp.STYLE_COLOR.TERTIARY_RGB_COLOR);
	}

	public static final int getSnapAppQuaternaryColor() {
		return Color.parseColor(QMSnapApp.STYLE_COLOR.QUATERNARY_RGB_COLOR);
	}

	public static final int getSnapAppQuinaryColor() {
		return Color.parseColor(QMSnapApp.STYLE_COLOR.QUINARY_RGB_COLOR);
	}

	public static final int getSnapAppBarTintColor() {
		return Color.parseColor(QMSnapApp.STYLE_COLOR.BAR_TINT_RGB_COLOR.toUpperCase());
	}

	/**
	 * Text sizes are returned as bare floats; the unit is decided by whichever setter the caller
	 * passes them to.
	 */
	public static final float getDefaultTextSize() {
		return 15f;
	}

	public static final float getDefaultSectionHeaderTextSize() {
		return 14f;
	}

	public static final float getCardTimeTextSize() {
		return 14f;
	}
	
	public static final float getCardTitleTextSize() {
		return 24f;
	}
	
	public static final float getCardSecondaryTextSize() {
		return 18f;
	}

	public static final float getCardThirdTextSize() {
		return 16f;
	}

	public static final float getDefaultNavigationTextSize() {
		return 18f;
	}
	
	public static final float getOptionsTextSize() {
		return 18f;
	}
	
	public static final float getAttendeeTitleTextSize() {
		return 18f;
	}
	
	public static final float getAttendeeSecondaryTextSize() {
		return 14f;
	}
	
	/**
	 * Reads the separator color from the app resources; with no Context there are no resources to
	 * read, so it returns 0, the fully transparent color int.
	 */
	public static final int getSeparatorColor(Context context) {
		return context != null ? context.getResources().getColor(R.color.bg_content_secondary) : 0;
	}
	
	public static final int getPhotoGalleryCaptionColor() {
		return Color.WHITE;
	}
	
	public static final int getPhotoGalleryUnavailablePhotoTextColor() {
		return Color.WHITE;
	}
	
	/**
	 * The left and right edges of a Twitter row both use the event primary color; only the bottom
	 * edge uses the secondary one.
	 */
	public static final int getTwitterRowLeftColor() {
		return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
	}
	
	public static final int getTwitterRowRightColor() {
		return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
	}
	
	public static final int getTwitterRowBottomColor() {

		return Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
	}
	
	public static final int getTwitterCharactersLeftColor() {
		return Color.BLACK;
	}
	
	public static final int getTweetAboutPrefixLabelColor() {
		return Color.BLACK;
	}
	
	public static final int getCurrentTwitterHashTagColor() {
		return Color.BLACK;
	}
	
	/**
	 * Creates the light sans-serif family in normal style on the first call and hands back that
	 * same object afterwards.
	 */
	public static Typeface getSansSerifLightTypeface() {
		if (sansSerifLightTypeface == null) {
			sansSerifLightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		}
		return sansSerifLightTypeface;
	}
	
	public static Typeface getSansSerifTypeface() {
		if (sansSerifTypeface == null) {
			sansSerifTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
		}
		return sansSerifTypeface;
	}
}
