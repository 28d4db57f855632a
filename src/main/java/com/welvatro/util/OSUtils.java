package com.welvatro.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class OSUtils {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setClipboardText(Context context, String text){
		
		ClipboardManager clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Before Honeycomb only the text-only setText exists. From Honeycomb the clip carries the
		// label "text".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			//deprecated setText for versions before Honeycomb
			clipboardManager.setText(text);
		}else{
			//ClipData API for Honeycomb and later
			ClipData clip = ClipData.newPlainText("text", text);
			clipboardManager.setPrimaryClip(clip);
		}
	}

	/**
	 * Helper utility for formatted text - deprecated in API-level 24.
	 *
	 * @param text - Text to format
	 * @return - Formatted text
     */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static Spanned fromHtml(final String text){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// FROM_HTML_MODE_LEGACY gives the same result as the single-argument call used on
			// older versions.
			return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		}else{
			return Html.fromHtml(text);
		}
	}
}
