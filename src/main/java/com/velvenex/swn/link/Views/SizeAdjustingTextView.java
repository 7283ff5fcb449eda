package com.velvenex.swn.link.Views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;

/**
 * Text view that shrinks its text size one pixel at a time until the text fits the view's inner
 * width, height and maxNbLines, stopping at minTextSize.
 */
public class SizeAdjustingTextView extends TextView {
	
	String tag = "";
	
	/**
     * Maximum number of lines for this TextView.
     */
    private int maxNbLines = 1;
    
    /**
     * True if this TextView needs to be resized, false otherwise.
     */
    private boolean needsResize = false;
    
    /**
     * Upper text size limit, in pixels. Set to the original text size
     * when that size is restored.
     */
    private float maxTextSize = 0;
    
    /**
     * The minimum text size, in pixels, allowed for this TextView. Default is 12
     * pixels.
     */
    private float minTextSize = 12;
    
    /**
     * Text size multiplicator for line height and space between lines.
     */
    private float lineSpacingMultiplier = 1.0f;
    
    /**
     * Additional text size for line height and space between lines.
     */
    private float lineSpacingExtra = 0.0f;
    
    /**
     * Ellipsis flag; stored but not applied when resizing.
     */
    private boolean addEllipsis = true;
    
    /**
     * Original text size of the view
     */
    private float originalTextSize;
    
    /**
     * Height in pixels of the last layout measured by findNewTextSize; getNewHeigth adds the
     * compound padding to it.
     */
    public int textHeight;
    
    public WidgetIcon listener;
	
	/**
	 * Resize the text size with default width and height.
	 */
	public void resizeToView() {
		// Uses plain padding, while onLayout subtracts compound padding, so drawables around the
		// text are not deducted here.
		int heightLimit = getHeight() - this.getPaddingBottom() - this.getPaddingTop();
		
		resizeText(getWidth() - getPaddingLeft() - getPaddingRight(), heightLimit);
	}
	
	public SizeAdjustingTextView(Context context) {
		this(context, null);
	}

	public SizeAdjustingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SizeAdjustingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Captured after super so the size from XML attributes is the one restored when the text
		// changes.
		originalTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		// Every text change first resets to the original size so a longer text cannot keep a size
		// shrunk for an earlier one and a shorter text can grow back.
		needsResize = true;
		//Restore original text size when text is changed
		restoreOriginalTextSize();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Before the first layout getWidth and getHeight are 0, so resizeText returns early and
		// the resize waits for onLayout.
		resizeToView();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}
	
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);

		// Any explicit size change becomes the new original; the sizes applied by
		// applyTextSize during a resize do not.
		originalTextSize = getTextSize();
	}
	
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		
		originalTextSize = getTextSize();
	}
	
	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
	
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}
	
	/**
	 * Set the maximum number of lines.
	 */
	public void setMaxNblines(final int maxNbLines) {
		this.maxNbLines = maxNbLines;
	}
	
	/**
	 * Set the upper text size limit and invalidate the view.
	 */
	public void setMaxTextSize(final float maxTextSize) {
		this.maxTextSize = maxTextSize;
		requestLayout();
		invalidate();
	}
	
	/**
	 * Return upper text size limit.
	 */
	public float getMaxTextSize() {
		return this.maxTextSize;
	}
	
	/**
	 * Set the lower text size limit and invalidate the view.
	 */
	public void setMinTextSize(final float minTextSize) {
		this.minTextSize = minTextSize;
		requestLayout();
		invalidate();
	}
	
	/**
	 * Return lower text size limit.
	 */
	public float getMinTextSize() {
		return this.minTextSize;
	}

	/**
	 * Set the ellipsis flag.
	 */
	public void setAddEllipsis(boolean addEllipsis) {
		this.addEllipsis = addEllipsis;
	}
	
	/**
	 * Return the ellipsis flag.
	 */
	public boolean getAddEllipsis() {
		return this.addEllipsis;
	}
	
	/**
	 * Reset the text to the original size.
	 */
	public void restoreOriginalTextSize() {
		if (originalTextSize > 0) {
			// Calls the superclass directly so originalTextSize is not overwritten by the override
			// below.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			maxTextSize = originalTextSize;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		AppUtils.log(tag, "onLayout changed", changed);
		AppUtils.log(tag, "onLayout mNeedsResize", needsResize);
		
		// With needsResize always set by resizeText, every layout pass measures the text again.
		if (changed || needsResize) {
			resizeText(r - l - getCompoundPaddingLeft() - getCompoundPaddingRight(),
						b - t - getCompoundPaddingBottom() - getCompoundPaddingTop());
		}
		
		AppUtils.log(tag, "onLayout textHeight", textHeight);
		AppUtils.log(tag, "onLayout top", t);
		AppUtils.log(tag, "onLayout bottom", b);
		
		super.onLayout(changed, l, t, r, b);
	}
	
	public int getNewHeigth(){
		return textHeight 
				+ getCompoundPaddingBottom() 
				+ getCompoundPaddingTop();
	}
	
	/**
	 * Resize the text size with specified width and height
	 */
	public void resizeText(int width, int height) {
		
		final CharSequence text = getText();
		
		// Do not resize if the view does not have dimensions or there is no text
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || originalTextSize == 0) {
			return;
		}
		
		// Get the current text size in pixels
		final float curTextSize = getCurrentTextSize();
		AppUtils.log(tag, "resizeText curTextSize", curTextSize);
		
		// Resize the text so that it fits within the view.
		final float newTextSize = findNewTextSize(width, height, text);
		AppUtils.log(tag, "resizeText newTextSize", newTextSize);
		
		//Apply the new text size
		applyTextSize(newTextSize);
				
		// Left true after resizing, so the next onLayout resizes again.
		needsResize = true;
	}
	
	private void applyTextSize(float newTextSize) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
		// Reapplies the stored spacing after the size change.
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
	}
	
	private float getCurrentTextSize() {
		final TextPaint tp = new TextPaint(getPaint());

		return tp.getTextSize();
	}
	
	private float findNewTextSize(int width, int height, CharSequence text) {
		// A copy so the trial sizes set while measuring never change the view's own paint.
		final TextPaint textPaint = new TextPaint(getPaint());
		float curTextSize = getCurrentTextSize();
		float targetTextSize = curTextSize;
		
		//Compute the initial height and width and number of lines of the default font size
		textHeight = measureHeight(text, textPaint, width, curTextSize);
		int textWidth = measureWidth(text, textPaint, width, curTextSize);
		int lineCount = measureLineCount(text, textPaint, width, curTextSize);
		
		//Loop until the text fits within the view or the minimum size is reached
		while ((textHeight > height || textWidth > width || lineCount > maxNbLines)
				&& targetTextSize > minTextSize) {
			// Clamped so a fractional gap, such as 12.5 to 12, lands exactly on minTextSize.
			targetTextSize = Math.max(targetTextSize - 1, minTextSize);

			//Compute the height and width and number of lines for the decreased font size
			textHeight = measureHeight(text, textPaint, width, targetTextSize);
			textWidth = measureWidth(text, textPaint, width, targetTextSize);
			lineCount = measureLineCount(text, textPaint, width, targetTextSize);
		}
		AppUtils.log(tag, "findNewTextSize targetTextSize", targetTextSize);
		
		return targetTextSize;
	}
	
	/**
	 * Compute the height of the text with the specified font size
	 */
	private int measureHeight(CharSequence text, TextPaint textPaint, int width, float textSize) {
		textPaint.setTextSize(textSize);

		// The layout is wrapped to the given width, so height and line count reflect line breaking
		// at that width.
		return new StaticLayout(text,  
					textPaint, width,
					Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,  
					lineSpacingExtra,  
					true
		).getHeight();
	}
	
	
	/**
	 * Compute the width of the text with the specified font size
	 */
	private int measureWidth(CharSequence text, TextPaint textPaint, int width, float textSize) {
		textPaint.setTextSize(textSize);

		return new StaticLayout(text,  
								textPaint, width,
								Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,  
								lineSpacingExtra,  
								true
				).getWidth();
	}
	
	/**
	 * Compute the number of lines of the text with the specified font size
	 */
	private int measureLineCount(CharSequence text, TextPaint textPaint, int width, float textSize) {
		textPaint.setTextSize(textSize);

		return new StaticLayout(text,  
								textPaint, width,
								Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,  
								lineSpacingExtra,  
								true
				).getLineCount();
	}
}
