/*
 * Prepares comment text for display: getString flattens it to one line. getEmotionContent scans
 * the text for bracket tags and lays an image span over each one, using the emotion that
 * EmotionUtils.getImgByName finds, sized to the TextView's text size.
 */
package com.pelderix.roadnews.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论文字的显示：表情标签（如 "[哈哈]"）换成 EmotionUtils 中对应的图片
 */
public class StringUtils {

	// 一个方括号标签，里面不含方括号
	private static final Pattern EMOTION_TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * 评论预览用的纯文字：预览只占一行，换行换成空格
	 */
	public static String getString(String text, Context context) {
		// The context is unused. Each run of CR and LF characters becomes one space, so "a\r\n\nb"
		// gives "a b".
		return text.replaceAll("[\\r\\n]+", " ");
	}

	/**
	 * 表情图片与 TextView 的字一样大
	 */
	public static SpannableString getEmotionContent(Context context, TextView tv, String text) {
		return getEmotionContentSize(context, (int) tv.getTextSize(), text);
	}

	/**
	 * 每个已知的表情标签画成 size 像素见方的图片，图片盖在标签原来的字上，
	 * 所以文字长度和光标位置不变；不认识的标签照原样显示
	 */
	public static SpannableString getEmotionContentSize(Context context, int size, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = EMOTION_TAG.matcher(text);
		while (matcher.find()) {
			// In "hi[x]" the match spans indexes 2 to 5. A result of -1 leaves that tag as plain
			// text.
			int imgId = EmotionUtils.getImgByName(matcher.group());
			if (imgId == -1) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(imgId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
