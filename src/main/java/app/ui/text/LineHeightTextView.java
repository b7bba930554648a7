/*
 * Text view that gives its text appearance's line height to itself unless the view already sets a
 * line height of its own. The constructor wraps the context with ThemeOverlay and then runs
 * applyStyle. applyStyle checks the lineHeightEnabled flag, looks for an explicit line height in
 * the view's attributes and style, and otherwise applies the one from textAppearance.
 * setTextAppearance applies the appearance's line height again when the appearance changes later.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import resources.AttributeUtils;
import resources.ResourceUtils;
import styles.Attr;
import styles.Styleable;
import themes.ThemeOverlay;

public class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * A value below 0 means neither line height attribute resolved, and the current line height is
     * left unchanged.
     */
    private void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray a = theme.obtainStyledAttributes(resId, Styleable.textAppearance);
        Context context = getContext();
        int value = firstResolvedValue(
                context,
                a,
                Styleable.textAppearanceLineHeight,
                Styleable.textAppearanceLineHeightFallback
        );
        a.recycle();

        if (value >= 0) {
            setLineHeight(value);
        }
    }

    /**
     * Defaults to true when the theme does not define the attribute.
     */
    private static boolean isAttrEnabled(Context context) {
        return AttributeUtils.resolveBoolean(context, Attr.lineHeightEnabled, true);
    }

    private static int resolveLineHeightAttr(Resources.Theme theme, AttributeSet attrs, int defStyleAttr,
                                             int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(attrs, Styleable.textView, defStyleAttr, defStyleRes);
        // -1 marks "no textAppearance set", and callers test for it.
        int resId = a.getResourceId(Styleable.textViewTextAppearance, -1);
        a.recycle();
        return resId;
    }

    private void applyStyle(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isAttrEnabled(context)) {
            return;
        }

        Resources.Theme theme = context.getTheme();
        // An explicit line height on the view wins. With lineHeight set to 20sp and an appearance
        // giving 24sp, the view keeps 20sp.
        if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;// line height attribute is explicitly defined
        }

        int resId = resolveLineHeightAttr(theme, attrs, defStyleAttr, defStyleRes);
        if (resId != -1) {
            applyLineHeight(theme, resId);
        }
    }

    /**
     * Tries each attribute in order and stops at the first one that resolves to 0 or more pixels.
     * It returns -1 if none resolves, and also for an empty list.
     */
    private static int firstResolvedValue(Context context, TypedArray a, int... attrIds) {
        int value = -1;
        for (int i = 0; i < attrIds.length && value < 0; i++) {
            value = ResourceUtils.getDimensionPixelSize(context, a, attrIds[i], -1);
        }
        return value;
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(attrs, Styleable.textView, defStyleAttr, defStyleRes);
        int value = firstResolvedValue(
                context,
                a,
                Styleable.textViewLineHeight, Styleable.textViewLineHeightFallback
        );
        a.recycle();
        return value != -1;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Unlike construction, this path does not check for an explicit view line height, so a
        // later appearance change replaces it.
        if (isAttrEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Wraps the context before super runs, so the parent constructor and applyStyle resolve
        // attributes against the wrapped theme.
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyStyle(attrs, defStyleAttr, 0);
    }
}
