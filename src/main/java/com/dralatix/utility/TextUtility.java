package com.dralatix.utility;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Static helpers for text views, section headers, clickable email/phone/web links and small
 * string tasks. The view helpers do nothing when given a null view, so a layout may leave out an
 * optional view.
 */
public class TextUtility {

	/**
	 * Used as a regular expression through toString(), e.g. value.matches(EMAIL_ADDRESS_PATTERN.toString()).
	 */
	public static final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;

	/**
	 * Told about taps on the links set up by the setClickable* methods. The link itself starts the
	 * email composer, the dialer or the browser; the callback only learns of the tap.
	 */
	public interface TextUtilsCallback {
		void emailClicked(String email);

		void phoneClicked(String phone);

		void urlClicked(String url);
	}

	private TextUtility() {
	}

	/**
	 * A non-empty text also shows the view, so a row view hidden for an earlier item shows again
	 * with its new text.
	 */
	public static void setText(TextView tv, CharSequence text) {
		if (tv != null) {
			tv.setText(text);
			if (!TextUtils.isEmpty(text)) {
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets the text and shows the text view and its dependents (a heading, a label) when the text is
	 * not empty; hides them all when it is.
	 */
	public static void setTextWithDependents(TextView tv, String text, View... dependents) {
		int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
		setText(tv, text);
		setViewVisibility(tv, visibility);
		setViewVisibility(visibility, dependents);
	}

	/**
	 * The stored text for the key; the view's current text is the fallback.
	 */
	public static void setLocalizedText(TextView tv, L key) {
		if (tv != null) {
			tv.setText(L.getString(key, tv.getText().toString()));
		}
	}

	public static void setLocalizedText(TextView tv, L key, String fallback) {
		setText(tv, L.getString(key, fallback));
	}

	public static void setHtmlTextInTextView(TextView tv, String html) {
		setText(tv, TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
	}

	public static void setTextColor(TextView tv, int color) {
		if (tv != null) {
			tv.setTextColor(color);
		}
	}

	/**
	 * Size in scaled pixels (sp).
	 */
	public static void setTextSize(TextView tv, float size) {
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public static void setTextTypeFace(TextView tv, Typeface typeface) {
		if (tv != null) {
			tv.setTypeface(typeface);
		}
	}

	/**
	 * Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC of the default font.
	 */
	public static void setTextTypeFace(TextView tv, int style) {
		setTextTypeFace(tv, Typeface.defaultFromStyle(style));
	}

	public static void setTextStyle(TextView tv, float size, int color, int style) {
		setTextSize(tv, size);
		setTextColor(tv, color);
		setTextTypeFace(tv, style);
	}

	public static void setTextStyle(TextView tv, float size, int color, Typeface typeface) {
		setTextSize(tv, size);
		setTextColor(tv, color);
		setTextTypeFace(tv, typeface);
	}

	/**
	 * Titles: default size, the event's primary colour, bold.
	 */
	public static void setTextStylePrimary(TextView tv) {
		setTextStyle(tv, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
	}

	/**
	 * Body text: default size, the event's secondary colour, normal weight.
	 */
	public static void setTextStyleSecondary(TextView tv) {
		setTextStyle(tv, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	public static void setTextGravity(TextView tv, int gravity) {
		if (tv != null) {
			tv.setGravity(gravity);
		}
	}

	/**
	 * Padding in pixels.
	 */
	public static void setTextPadding(TextView tv, int left, int top, int right, int bottom) {
		if (tv != null) {
			tv.setPadding(left, top, right, bottom);
		}
	}

	public static void setTextBackgroundColor(View view, int color) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	public static void setTextVisibility(View view, int visibility) {
		setViewVisibility(view, visibility);
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void setViewVisibility(int visibility, View... views) {
		if (views != null) {
			for (View view : views) {
				setViewVisibility(view, visibility);
			}
		}
	}

	/**
	 * A section header is either a TextView or a view holding one with the id
	 * sectionHeaderTextView. The title is bold.
	 */
	public static void setLocalizedSectionHeaderView(View header, L key, String fallback, int color, float size) {
		setLocalizedSectionHeaderView(header, key, fallback, color, size, Typeface.BOLD);
	}

	public static void setLocalizedSectionHeaderView(View header, L key, String fallback, int color, float size, int style) {
		setSectionHeaderView(header, L.getString(key, fallback), color, size, style, 0);
	}

	/**
	 * backgroundColor 0 leaves the header's own background.
	 */
	public static void setSectionHeaderView(View header, String title, int color, float size, int style, int backgroundColor) {
		TextView tv = getSectionHeaderTextView(header);
		setText(tv, title);
		setTextStyle(tv, size, color, style);
		if (backgroundColor != 0) {
			setTextBackgroundColor(header, backgroundColor);
		}
	}

	private static TextView getSectionHeaderTextView(View header) {
		if (header instanceof TextView) {
			return (TextView) header;
		}
		return header == null ? null : (TextView) header.findViewById(R.id.sectionHeaderTextView);
	}

	/**
	 * Shows text that opens the email composer for email, or hides the view when email is empty.
	 * underline draws the text as a link.
	 */
	public static void setClickableEmailTextView(TextView tv, String text, final String email, int color,
			final Context context, boolean underline, final TextUtilsCallback callback) {
		setViewVisibility(tv, TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
		setClickableTextView(tv, text, color, underline, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.emailClicked(email);
				}
				ActivityUtility.showEmailComposer(context, email, "", "");
			}
		});
	}

	/**
	 * Shows text that opens the dialer with phoneNumber, without calling, or hides the view when
	 * phoneNumber is empty. textIsLabel tells that the text is a label such as "Call" rather than
	 * the number; either way the number is dialled.
	 */
	public static void setClickablePhoneNumberTextView(TextView tv, String text, final String phoneNumber, int color,
			final Context context, boolean underline, boolean textIsLabel, final TextUtilsCallback callback) {
		setViewVisibility(tv, TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
		setClickableTextView(tv, text, color, underline, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.phoneClicked(phoneNumber);
				}
				ActivityUtility.dialNumber(context, Uri.parse("tel:" + phoneNumber));
			}
		});
	}

	/**
	 * Shows text that opens url in the device browser.
	 */
	public static void setClickableTextViewToURL(TextView tv, String text, final String url, int color,
			final Context context, boolean underline, final TextUtilsCallback callback) {
		setClickableTextView(tv, text, color, underline, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.urlClicked(url);
				}
				ActivityUtility.openInDeviceBrowser(context, url);
			}
		});
	}

	private static void setClickableTextView(TextView tv, String text, int color, boolean underline,
			View.OnClickListener listener) {
		if (tv == null) {
			return;
		}
		tv.setText(text);
		tv.setTextColor(color);
		if (underline) {
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			tv.setPaintFlags(tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
		tv.setOnClickListener(listener);
	}

	/**
	 * Turns every match of regex in the view's text into a link; scheme is put in front of the
	 * matched text to make the link's URL.
	 */
	public static void linkifyTextView(TextView tv, String regex, String scheme,
			Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
		if (tv != null) {
			Linkify.addLinks(tv, Pattern.compile(regex), scheme, matchFilter, transformFilter);
		}
	}

	/**
	 * Wraps the content in a page whose body text has the given CSS colour, e.g. "#000000".
	 */
	public static String getHTMLStringContentForWebView(String content, String color) {
		return "<html><head><style type=\"text/css\">body{color:" + color + ";font-family:sans-serif;}</style></head>"
				+ "<body>" + (content == null ? "" : content) + "</body></html>";
	}

	/**
	 * As getHTMLStringContentForWebView, laid out to the device width.
	 */
	public static String getHTMLStringContentForMobileWebView(String content, String color) {
		return getHTMLStringContentForWebView(content, color).replace("<head>",
				"<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
	}

	public static void setTextInWebView(WebView webView, String content, String color, boolean hideWhenEmpty) {
		setTextInWebView(webView, content, color, hideWhenEmpty, (View[]) null);
	}

	/**
	 * Loads the content as UTF-8 HTML in the given text colour. With hideWhenEmpty, empty content
	 * hides the web view and its dependents instead.
	 */
	public static void setTextInWebView(WebView webView, String content, String color, boolean hideWhenEmpty,
			View... dependents) {
		if (webView == null) {
			return;
		}
		if (hideWhenEmpty && TextUtils.isEmpty(content)) {
			webView.setVisibility(View.GONE);
			setViewVisibility(View.GONE, dependents);
			return;
		}
		if (hideWhenEmpty) {
			webView.setVisibility(View.VISIBLE);
			setViewVisibility(View.VISIBLE, dependents);
		}
		webView.loadDataWithBaseURL(null, getHTMLStringContentForWebView(content, color), "text/html", "utf-8", null);
	}

	public static String stripHTMLTagsFromText(String text) {
		return text == null ? null : text.replaceAll("<[^>]*>", "");
	}

	/**
	 * Joins the non-empty parts of an address. A part that begins with a comma continues the line
	 * before it (", ON M5V"); any other part starts a new line.
	 */
	public static String formatAddress(String... parts) {
		StringBuilder address = new StringBuilder();
		for (String part : parts) {
			if (TextUtils.isEmpty(part)) {
				continue;
			}
			if (address.length() > 0 && !part.startsWith(",")) {
				address.append("\n");
			}
			address.append(part);
		}
		return address.toString();
	}

	public static String capitalizeFirstLetter(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * "true" or "false" in any case; anything else, or nothing, gives defaultValue.
	 */
	public static boolean parseString(String value, boolean defaultValue) {
		if (value != null) {
			String trimmed = value.trim();
			if (trimmed.equalsIgnoreCase("true")) {
				return true;
			}
			if (trimmed.equalsIgnoreCase("false")) {
				return false;
			}
		}
		return defaultValue;
	}

	/**
	 * 26 random characters from 0-9 and a-v.
	 */
	public static String generateRandomString() {
		return new BigInteger(130, new SecureRandom()).toString(32);
	}

	public static String getTextFromResource(Context context, int resourceId) {
		return context.getResources().getString(resourceId);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideKeyboardFromTextView(TextView tv) {
		if (tv != null) {
			InputMethodManager imm = (InputMethodManager) tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
		}
	}

	/**
	 * Focuses the view and asks the window to show the soft keyboard.
	 */
	public static void showKeyboardFrom(Window window, View view) {
		view.requestFocus();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
