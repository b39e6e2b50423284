/*
 * Wraps an Android SpannableString so it can pass through Java serialization, writing it as the
 * HTML from Html.toHtml and rebuilding it with Html.fromHtml on read. Only StyleSpan and
 * ForegroundColorSpan survive the read; any other span type is dropped.
 */
package net.dortevo.xitool;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import annotation.ModelMarker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@ModelMarker
public class XISpannableString implements Serializable {
    private SpannableString spannable;

    public XISpannableString() {
        spannable = new SpannableString("");
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The stream must hold the single object written by writeObject; its string form is parsed
        // back into text with spans.
        Spanned spanned = Html.fromHtml(stream.readObject().toString());
        String str = spanned.toString();
        SpannableString parsed = new SpannableString(spanned);
        // Spans are collected from the untrimmed parse because their positions refer to that text,
        // before the trailing newlines the HTML round trip can add are cut off.
        StyleSpan[] styleSpans = parsed.getSpans(0, parsed.length(), StyleSpan.class);
        ForegroundColorSpan[] colorSpans = parsed.getSpans(0, parsed.length(), ForegroundColorSpan.class);
        // Drop trailing newlines from the parsed text
        while (str.length() > 0 && str.charAt(str.length() - 1) == '\n') {
            str = str.substring(0, str.length() - 1);
        }
        spannable = new SpannableString(str);
        // Copy the spans over, clamped to the trimmed text
        for (StyleSpan span : styleSpans) {
            int start = parsed.getSpanStart(span);
            int end = parsed.getSpanEnd(span);
            int flags = parsed.getSpanFlags(span);
            // Clamping keeps spans inside the shorter string: with parsed text "Hi\n\n" of length
            // 4 trimmed to "Hi", a bold span 0..4 becomes 0..2 and one starting at 3 becomes 2..2.
            if (start >= spannable.length()) {
                start = spannable.length();
            }
            if (end >= spannable.length()) {
                end = spannable.length();
            }
            spannable.setSpan(span, start, end, flags);
        }
        for (ForegroundColorSpan span : colorSpans) {
            int start = parsed.getSpanStart(span);
            int end = parsed.getSpanEnd(span);
            int flags = parsed.getSpanFlags(span);
            if (start >= spannable.length()) {
                start = spannable.length();
            }
            if (end >= spannable.length()) {
                end = spannable.length();
            }
            spannable.setSpan(span, start, end, flags);
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Only the HTML string is written, matching the single readObject call on the reading
        // side.
        stream.writeObject(Html.toHtml(spannable));
    }

	public SpannableString getSpannable() { return spannable; }

    @Override
    public String toString() {
        return spannable.toString();
    }

	/**
	 * Keeps the given instance without copying, so later setSpan calls on sstr show here; the
	 * constructor below copies instead.
	 */
	public XISpannableString(SpannableString sstr) {
        this.spannable = sstr;
    }

	public XISpannableString(XISpannableString sstr) {
        this.spannable = new SpannableString(sstr.spannable);
    }

	public XISpannableString(String str) {
        this.spannable = new SpannableString(str);
    }

}
