/*
 * Highlights parts of a string shown in a TextView by giving chosen substrings a color and an
 * absolute size, with sp converted to pixels. Integer inputs go through convertString first, so
 * numbers match how they appear in the content. styleText marks the first occurrence of one text.
 * styleTexts finds each text in order, starting each search just past the previous match, and
 * collects SpanInfo records before applying them all to one SpannableStringBuilder.
 */
package com.fenrozo.smartwatch.app.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改文字中部分内容的颜色和大小
 */

public class TextStyleUtils {
    /**
     * 将数字格式化成字符串
     */
    public static String convertString(int num) {
        // Formats with the default locale, and the result must match the digits exactly as they
        // appear in the content string being searched.
        return String.format("%d", num);
    }

    /**
     * 修改文字的值颜色
     */
    public static void styleText(TextView view, int sp, int textColor, String content, int text) {
        styleText(view, sp, textColor, content, convertString(text));
    }


    /**
     * 修改文字的值颜色
     */
    public static void styleTexts(TextView view, int sp, int textColor, String content, int... texts) {
        // Each int is converted as in the single-int overload and keeps its position, so the i-th
        // string is searched after the match for the one before it.
        String[] strings = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            strings[i] = convertString(texts[i]);
        }
        styleTexts(view, sp, textColor, content, strings);
    }

    /**
     * 如果是整数则重新格式化，否则原样返回
     */
    public static String convertString(String value) {
        // Only strings that NumberUtils.isInteger accepts are reparsed and reformatted with %d;
        // any other string is returned unchanged.
        return NumberUtils.isInteger(value) ? convertString(Integer.valueOf(value).intValue()) : value;
    }

    /**
     * Pairs a color span and a size span with the range they cover. start and end are read
     * directly when the spans are applied, and getEnd sets where the next search begins.
     */
    private static class SpanInfo {
        int start;
        int end;
        private ForegroundColorSpan colorSpan;
        private AbsoluteSizeSpan sizeSpan;

        public SpanInfo(ForegroundColorSpan colorSpan, AbsoluteSizeSpan sizeSpan, int start, int end) {
            this.colorSpan = colorSpan;
            this.sizeSpan = sizeSpan;
            this.start = start;
            this.end = end;
        }

        public AbsoluteSizeSpan getSizeSpan() {
            return sizeSpan;
        }

        public int getEnd() {
            return end;
        }

        public ForegroundColorSpan getColorSpan() {
            return colorSpan;
        }
    }

    /**
     * 修改文字的值颜色
     */
    public static void styleText(TextView view, int sp, int textColor, String content, String text) {
        // Style 0 is Typeface.NORMAL, so this overload adds no bold or italic, only color and
        // size.
        styleText(view,sp,textColor,content,text,0);
    }

    /**
     * 修改文字的值颜色
     */
    public static void styleText(TextView view, int sp, int textColor, String content, String text,int style) {
        if (NumberUtils.isInteger(text)) {
            text = convertString(Integer.parseInt(text));
        }
        // Only the first occurrence is marked, and text must occur in content, since indexOf
        // returns -1 otherwise. Example: content "Steps 500 today" with text "500" gives start 6
        // and end 9.
        int start = content.indexOf(text);
        int end = start + text.length();
        SpannableStringBuilder styledText = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ConvertUtils.sp2px(sp));
        StyleSpan span = new StyleSpan(style);

        // EXCLUSIVE_EXCLUSIVE keeps the spans from spreading to text inserted at either edge of
        // the range.
        styledText.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(styledText);
    }

    /**
     * 修改文字的值颜色
     */
    public static void styleTexts(TextView view, int sp, int textColor, String content, String... strings) {
        // Spans are gathered first and applied after the loop; unlike styleText, no StyleSpan is
        // added here.
        List<SpanInfo> spans = new ArrayList<>();

        SpannableStringBuilder styledText = new SpannableStringBuilder(content);
        for (int i = 0; i < strings.length; i++) {
            String text = strings[i];
            if (NumberUtils.isInteger(text)) {
                text = convertString(Integer.parseInt(text));
            }
            SpanInfo spanInfo = null;
            if (i == 0) {
                spanInfo = getSpan(sp, textColor, content, text, 0);
            } else {
                // Each later text is searched from one past the previous match's end, so repeated
                // values map to successive occurrences. Example: content "5 of 5" with strings
                // "5","5" gives a first match at 0..1; the second search starts at 2 and finds
                // index 5.
                spanInfo = getSpan(sp, textColor, content, text, spans.get(i - 1).getEnd() + 1);
            }
            spans.add(spanInfo);
        }

        for (SpanInfo span : spans) {
            styledText.setSpan(span.getSizeSpan(), span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(span.getColorSpan(), span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(styledText);
    }

    /**
     * New span objects are built on every call, because passing one span object to setSpan again
     * moves it rather than adding a second range.
     */
    public static SpanInfo getSpan(int sp, int textColor, String content, String text, int searchFrom) {
        // searchFrom is the index where the search starts. The result has start -1 when the text is
        // not found from there.
        int start = content.indexOf(text, searchFrom);
        int end = start + text.length();
        return new SpanInfo(new ForegroundColorSpan(textColor), new AbsoluteSizeSpan(ConvertUtils.sp2px(sp)), start, end);
    }

    /**
     * 获取格式化后的资源字符串
     */
    public static String getString(int resource, String value) {
        // Normalizes an integer value first, then lets StringUtils.getString format the resource
        // string with it as the single argument.
        return StringUtils.getString(resource,convertString(value));
    }
}
