/*
 * Builds a horizontal row that holds a checkable start icon and a prefix text view, sets it up
 * from the owning TextInputLayout's styled attributes, and sits at the start edge of that layout.
 * Whenever the icon or prefix changes, updateVisibility works out again whether the row should
 * show: it is visible when either child is visible. updatePrefixPadding lines the prefix text up
 * with the edit text's padding, and it runs again after each measure and each time the icon's
 * visibility flips. setStartIconDrawable reads the tint fields, so they must be set before a
 * drawable is applied.
 */
package app.inputlayout;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.textfield.TextInputLayout;

import online.dalvalor.atelier.R;

/**
 * Instances are only built in code from a TextInputLayout and its attributes, so the usual
 * inflation constructors are absent and the lint check for them is suppressed.
 */
@SuppressLint("ViewConstructor")
public final class PrefixLayout extends LinearLayout {
    /**
     * Owning layout: it supplies the edit text used for padding and is asked to lay out again
     * after each visibility change.
     */
    public final TextInputLayout inputLayout;
    public final AppCompatTextView prefixTextView;
    public final CheckableImageButton startIconView;
    /**
     * Tint list and mode are applied only in setStartIconDrawable, so changing them later does not
     * retint an icon that is already shown.
     */
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;
    public View.OnLongClickListener startIconLongClickListener;
    /**
     * Kept null rather than empty, so updateVisibility only has to test for null.
     */
    public CharSequence prefixText;
    /**
     * When true, the prefix stays GONE even if prefixText is set.
     */
    public boolean hidden;

    public PrefixLayout(TextInputLayout textInputLayout, TintTypedArray attributes) {
        super(textInputLayout.getContext());
        this.inputLayout = textInputLayout;
        // Starts hidden; updateVisibility at the end of the constructor decides the real state.
        setVisibility(View.GONE);
        setOrientation(LinearLayout.HORIZONTAL);
        // Matches the parent's height and sits at the start gravity, so the row covers the full
        // height of the input box.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        // Inflated without attaching so the icon keeps the layout params from its layout file; it
        // is added explicitly further down.
        this.startIconView = (CheckableImageButton)LayoutInflater.from(this.getContext()).inflate(R.layout.design_text_input_start_icon, this, false);
        this.prefixTextView = new AppCompatTextView(this.getContext(), null);
        // At font scales of 1.3 and above the icon's end margin is removed, leaving more width for
        // the prefix and the input.
        if (MaterialResources.isFontScaleAtLeast1_3(this.getContext())) {
            MarginLayoutParamsCompat.setMarginEnd((ViewGroup.MarginLayoutParams)this.startIconView.getLayoutParams(), 0);
        }
        // start without click handlers on the icon
        this.startIconView.setOnClickListener(null);
        IconHelper.setIconClickable(this.startIconView, this.startIconLongClickListener);
        this.startIconLongClickListener = null;
        this.startIconView.setOnLongClickListener(null);
        IconHelper.setIconClickable(this.startIconView, null);
        // Tint list and mode are read before the drawable below, because setStartIconDrawable
        // applies whatever tint is stored at that moment.
        if (attributes.hasValue(R.styleable.TextInputLayout_startIconTint)) {
            this.startIconTintList = MaterialResources.getColorStateList(this.getContext(), attributes, R.styleable.TextInputLayout_startIconTint);
        }
        if (attributes.hasValue(R.styleable.TextInputLayout_startIconTintMode)) {
            // An unreadable mode value falls back to null, meaning no explicit tint mode.
            this.startIconTintMode = ViewUtils.parseTintMode(attributes.getInt(R.styleable.TextInputLayout_startIconTintMode, -1), null);
        }
        if (attributes.hasValue(R.styleable.TextInputLayout_startIconDrawable)) {
            this.setStartIconDrawable(attributes.getDrawable(R.styleable.TextInputLayout_startIconDrawable));
            if (attributes.hasValue(R.styleable.TextInputLayout_startIconContentDescription)) {
                final CharSequence contentDescription = attributes.getText(R.styleable.TextInputLayout_startIconContentDescription);
                // Compares references rather than text, so an equal but different CharSequence is
                // still set.
                if (this.startIconView.getContentDescription() != contentDescription) {
                    this.startIconView.setContentDescription(contentDescription);
                }
            }
            // Checkable defaults to true when the attribute is absent, but only when a start icon
            // drawable attribute exists.
            this.startIconView.setCheckable(attributes.getBoolean(R.styleable.TextInputLayout_startIconCheckable, true));
        }
        this.prefixTextView.setVisibility(View.GONE);
        this.prefixTextView.setId(R.id.textinput_prefix_text);
        this.prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A polite live region makes accessibility services announce prefix changes without
        // interrupting.
        ViewCompat.setAccessibilityLiveRegion(this.prefixTextView, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
        // A missing appearance attribute yields resource id 0.
        TextViewCompat.setTextAppearance(this.prefixTextView, attributes.getResourceId(R.styleable.TextInputLayout_prefixTextAppearance, 0));
        if (attributes.hasValue(R.styleable.TextInputLayout_prefixTextColor)) {
            this.prefixTextView.setTextColor(attributes.getColorStateList(R.styleable.TextInputLayout_prefixTextColor));
        }
        final CharSequence text = attributes.getText(R.styleable.TextInputLayout_prefixText);
        // An empty prefix is stored as null so the prefix stays hidden, while the view still
        // receives the raw text.
        this.prefixText = (TextUtils.isEmpty(text) ? null : text);
        this.prefixTextView.setText(text);
        this.updateVisibility();
        // Icon is added before the prefix, so it comes first at the start edge.
        this.addView(this.startIconView);
        this.addView(this.prefixTextView);
    }

    /**
     * Example: no icon and prefixText "€" with hidden false gives a visible prefix and a visible
     * row; the same state with hidden true leaves both children GONE, so the row is GONE and takes
     * no space.
     */
    public final void updateVisibility() {
        final int prefixVisibility = (this.prefixText == null || this.hidden) ? View.GONE : View.VISIBLE;
        int rowVisibility;
        if (this.startIconView.getVisibility() == View.VISIBLE || prefixVisibility == View.VISIBLE) {
            rowVisibility = View.VISIBLE;
        }
        else {
            rowVisibility = View.GONE;
        }
        this.setVisibility(rowVisibility);
        this.prefixTextView.setVisibility(prefixVisibility);
        // The owning layout is asked to lay out again so it can measure again around the row's new
        // size.
        this.inputLayout.requestLayout();
    }

    public final void setStartIconVisible(final boolean startIconVisible) {
        final boolean visible = this.startIconView.getVisibility() == View.VISIBLE;
        // Does nothing when the state is unchanged, which avoids extra padding and layout passes.
        if (visible != startIconVisible) {
            int visibility;
            if (startIconVisible) {
                visibility = View.VISIBLE;
            }
            else {
                visibility = View.GONE;
            }
            this.startIconView.setVisibility(visibility);
            // Padding is recomputed first because the prefix's start padding depends on whether
            // the icon is visible.
            this.updatePrefixPadding();
            this.updateVisibility();
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Padding is derived after measuring, once the edit text's own padding is settled.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.updatePrefixPadding();
    }

    public final void setStartIconDrawable(final Drawable drawable) {
        this.startIconView.setImageDrawable(drawable);
        // A non-null drawable is tinted and then shown; null hides the icon and removes its
        // listeners and content description so a hidden icon keeps no stale behaviour.
        if (drawable != null) {
            IconHelper.applyIconTint(this.inputLayout, this.startIconView, this.startIconTintList, this.startIconTintMode);
            this.setStartIconVisible(true);
            IconHelper.refreshIconDrawableState(this.inputLayout, this.startIconView, this.startIconTintList);
        }
        else {
            this.setStartIconVisible(false);
            this.startIconView.setOnClickListener(null);
            IconHelper.setIconClickable(this.startIconView, this.startIconLongClickListener);
            this.startIconLongClickListener = null;
            this.startIconView.setOnLongClickListener(null);
            IconHelper.setIconClickable(this.startIconView, null);
            if (this.startIconView.getContentDescription() != null) {
                this.startIconView.setContentDescription(null);
            }
        }
    }

    /**
     * Nothing to align against until inputLayout has its edit text.
     */
    public final void updatePrefixPadding() {
        final TextView editText = this.inputLayout.getEditText();
        if (editText == null) {
            return;
        }
        // Example: with the icon visible the prefix start padding is 0, because the icon already
        // fills the start; without it, an edit text start padding of 16px is copied so the prefix
        // begins where typed text would.
        final boolean iconVisible = this.startIconView.getVisibility() == View.VISIBLE;
        int paddingStart;
        if (iconVisible) {
            paddingStart = 0;
        }
        else {
            paddingStart = ViewCompat.getPaddingStart(editText);
        }
        // Top and bottom come from the edit text's compound padding so the prefix lines up
        // vertically with the input text, and the end gap is a fixed dimension.
        ViewCompat.setPaddingRelative(prefixTextView, paddingStart, editText.getCompoundPaddingTop(), this.getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding), editText.getCompoundPaddingBottom());
    }

}
