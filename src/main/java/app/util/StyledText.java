/*
 * Turns a plain string into a SpannableString by finding given substrings and attaching Android
 * spans to them. Styles are only collected while the object is configured. Nothing touches the
 * text until build() runs, which walks the styles in the order they were added, finds the chosen
 * occurrence of each part with find(), and lets that SpanStyle's applyTo attach its spans. The
 * MatchMode given to the constructor decides for every style whether matching ignores case.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.ArrayList;

/**
 * Styles parts of a text: each SpanStyle names a part (its text) and which occurrence of it to
 * style (ALL = -2, or the 0-based index), and build() gives the styled text. add, addSpan,
 * append and addInfoMessage all add a style.
 */
public class StyledText {

    public enum MatchMode { CaseSensitive, IgnoreCase }

    public interface ClickAction {
        void onClick();
    }

    public interface InfoMessageAction {
        void onAction();
    }

    /**
     * Negative, so it can never equal an occurrence index, which counts from 0 in build().
     */
    public static final int ALL = -2;

    private final String text;
    private final MatchMode matchMode;
    /**
     * Kept in insertion order, so build() sets the spans of earlier styles before those of later
     * ones.
     */
    private final ArrayList<SpanStyle> styles = new ArrayList<>();

    public StyledText(Context context, String text) {
        this(context, text, MatchMode.CaseSensitive);
    }

    /**
     * A null text becomes "", so build() and find() never see null. The Context is not kept. A
     * null matchMode acts as case-sensitive, because find() only switches mode on an exact
     * IgnoreCase match.
     */
    public StyledText(Context context, String text, MatchMode matchMode) {
        this.text = text == null ? "" : text;
        this.matchMode = matchMode;
    }

    public static SpanStyle span(String part, int occurrence) {
        return new SpanStyle(part, occurrence);
    }

    public static SpanStyle createSpan(String part, int occurrence) {
        return new SpanStyle(part, occurrence);
    }

    /**
     * Same result as span and createSpan: a bare SpanStyle whose action is added later with
     * setAction or setOnClickListener-style setters.
     */
    public static SpanStyle createInfoMessage(String part, int occurrence) {
        return new SpanStyle(part, occurrence);
    }

    public StyledText addSpan(SpanStyle style) {
        styles.add(style);
        return this;
    }

    public StyledText add(SpanStyle style) {
        return addSpan(style);
    }

    public StyledText append(SpanStyle style) {
        return addSpan(style);
    }

    public StyledText addInfoMessage(SpanStyle style) {
        return addSpan(style);
    }

    /**
     * Each match is searched for from the end of the previous one, so matches never overlap. For
     * example, with text "a-b-a-b-a", part "a" and occurrence 1, a match at 0 has index 0 and is
     * skipped, and a match at 4 has index 1 and gets styled on [4,5) before the loop breaks. ALL
     * styles 0, 4 and 8. An occurrence past the last match, for example 5, styles nothing.
     */
    public SpannableString build() {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (SpanStyle style : styles) {
            // Besides ignoring unset parts, this keeps the loop finite: an empty needle would be
            // found at the same start again and again, since the next search begins at start + 0.
            if (style.part == null || style.part.isEmpty()) continue;
            int index = 0;
            int start = find(text, style.part, 0);
            while (start >= 0) {
                if (style.occurrence == ALL || style.occurrence == index) {
                    style.applyTo(builder, start, start + style.part.length());
                    // Only one occurrence is wanted, so the search stops here rather than scanning
                    // the rest of the text.
                    if (style.occurrence != ALL) break;
                }
                index++;
                start = find(text, style.part, start + style.part.length());
            }
        }
        return new SpannableString(builder);
    }

    /**
     * In IgnoreCase mode, regionMatches compares char by char over exactly needle.length() chars.
     * A hit therefore always spans part.length(), which is the end build() uses in both modes. The
     * loop does not run when the needle is longer than what remains, and the method returns -1.
     */
    private int find(String haystack, String needle, int from) {
        if (matchMode != MatchMode.IgnoreCase) return haystack.indexOf(needle, from);
        for (int i = from; i <= haystack.length() - needle.length(); i++) {
            if (haystack.regionMatches(true, i, needle, 0, needle.length())) return i;
        }
        return -1;
    }

    public static class SpanStyle {
        final String part;
        final int occurrence;
        /**
         * Integer rather than int, so null means "not set" and stays distinct from the colour
         * value 0.
         */
        private Integer color;
        private Integer linkColor;
        private String url;
        private boolean bold;
        private boolean emphasis;
        private boolean strikethrough;
        /**
         * 0 is the unset default; applyTo only adds a size span when the value is above 0.
         */
        private float textSize;
        private Typeface typeface;
        private ClickAction clickAction;
        private InfoMessageAction infoAction;

        public SpanStyle(String part, int occurrence) {
            this.part = part;
            this.occurrence = occurrence;
        }

        public SpanStyle setColor(int color) {
            this.color = color;
            return this;
        }

        public SpanStyle setTextColor(int color) {
            return setColor(color);
        }

        public SpanStyle setLinkColor(int color) {
            this.linkColor = color;
            return this;
        }

        public SpanStyle setUrl(String url) {
            this.url = url;
            return this;
        }

        public SpanStyle setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public SpanStyle setEmphasis(boolean emphasis) {
            this.emphasis = emphasis;
            return this;
        }

        public SpanStyle setStrikethrough(boolean strikethrough) {
            this.strikethrough = strikethrough;
            return this;
        }

        // In sp.
        public SpanStyle setTextSize(float size) {
            this.textSize = size;
            return this;
        }

        public SpanStyle setTextSize(int size) {
            return setTextSize((float) size);
        }

        public SpanStyle setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public SpanStyle setClickAction(ClickAction action) {
            this.clickAction = action;
            return this;
        }

        public SpanStyle setAction(InfoMessageAction action) {
            this.infoAction = action;
            return this;
        }

        public SpanStyle setOnClickAction(InfoMessageAction action) {
            return setAction(action);
        }

        /**
         * Every span uses SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge later does not
         * take on the style.
         */
        void applyTo(SpannableStringBuilder builder, int start, int end) {
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            // A URLSpan is added only when no clickAction is set. With just an infoAction, both
            // this URLSpan and the ClickableSpan below cover the range.
            if (url != null && clickAction == null) builder.setSpan(new URLSpan(url), start, end, flags);
            if (clickAction != null || infoAction != null) {
                // The click colour is linkColor when given, else color, else nothing.
                final Integer tint = linkColor != null ? linkColor : color;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (clickAction != null) clickAction.onClick();
                        if (infoAction != null) infoAction.onAction();
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        // The super call keeps ClickableSpan's default link look, such as the
                        // underline. The tint then overrides only the colour.
                        super.updateDrawState(paint);
                        if (tint != null) paint.setColor(tint);
                    }
                }, start, end, flags);
            }
            // When they are set, linkColor and color each add their own ForegroundColorSpan on the
            // same range, independent of any click span.
            if (linkColor != null) builder.setSpan(new ForegroundColorSpan(linkColor), start, end, flags);
            if (color != null) builder.setSpan(new ForegroundColorSpan(color), start, end, flags);
            // Bold and emphasis are merged into one StyleSpan, because a single span can carry
            // only one style value.
            if (bold && emphasis) builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, flags);
            else if (bold) builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
            else if (emphasis) builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
            if (strikethrough) builder.setSpan(new StrikethroughSpan(), start, end, flags);
            // The size is rounded to whole units, so 14.6 becomes 15 and 14.4 becomes 14. It is
            // passed with the dip flag set to true.
            if (textSize > 0) builder.setSpan(new AbsoluteSizeSpan(Math.round(textSize), true), start, end, flags);
            // The TypefaceSpan(Typeface) constructor exists only from API 28 on, so on older
            // devices the typeface is not applied.
            if (typeface != null && android.os.Build.VERSION.SDK_INT >= 28) {
                builder.setSpan(new TypefaceSpan(typeface), start, end, flags);
            }
        }
    }
}
