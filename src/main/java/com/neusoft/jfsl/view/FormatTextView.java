/*
 * Draws the view's text one character at a time, wrapping to a new line whenever the next glyph
 * would overflow a fixed width, and optionally cutting off with "..." after a maximum number of
 * lines. The constructor reads sizes from custom XML attributes, scales them by device width
 * relative to 320, and fixes the usable width from the display width minus paddings and margins.
 * onDraw then walks the current text while tracking the x offset within the current line and the
 * line index, and finally sets the view height from the number of lines used.
 */
package com.neusoft.jfsl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.neusoft.jfsl.utils.Util;

public class FormatTextView extends TextView {
	
	private float textSize;
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	private float textShowWidth;
	private String text;
	private int textColor;
	private final String namespace = "http://edu.bit.zb";
	private float rate = 1.0f;
	
	//文字最大行数LINES
	private int LINES = -1;
	
	private Paint paint1 = new Paint();

	public FormatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// 字体大小
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 15);
		// 颜色
		textColor = attrs.getAttributeIntValue(namespace, "textColor", -1);
		// 文字到TextView左侧的距离
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
		// 文字到TextView右侧的距离
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
		//TextView左侧的距离
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		//TextView右侧的距离
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		
		LINES = attrs.getAttributeIntValue(namespace, "lines", -1);
		
		// Scale factor against a 320-wide reference, e.g. a 640-wide device gives rate 2.0, so the
		// default size 15 becomes 30 px.
		rate = Util.getDeviceWidth() / 320.0f;
		textSize = textSize * rate;
		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);
		
		// From here on textSize is used as the line height, not the paint size: 30 + 5 * 2.0 = 40,
		// so line n (counted from 0) has its baseline at 40 * (n + 1).
		textSize = textSize + 5 * rate;
		// The context must be an Activity or this cast throws ClassCastException.
		textShowWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - paddingLeft - paddingRight - marginLeft - marginRight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		text = this.getText().toString();
		if(text != null) {
			char[] textCharArray = text.toCharArray();
			//每个字符的宽
			float textWidth = 0;
			//当前行已绘制的宽度
			float drawedWidth = 0;
			//当前字符的下一个字符的宽
			float nextTextWidth = 0;
			//所占到的行
			int line = 0;
			if(LINES == -1) {
				for (int i = 0; i < textCharArray.length; i ++) {
					textWidth = paint1.measureText(textCharArray, i, 1);
					//如果是换行符
					if(textCharArray[i] == '\n') {
						line ++;
						drawedWidth = 0;
						continue;
					}
					// Wrap when the space left on the line is narrower than this character; the
					// character is then drawn at the start of the next line.
					if(textShowWidth - drawedWidth < textWidth) {
						line ++;
						drawedWidth = 0;
					}
					canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth, textSize * (line + 1), paint1);
					drawedWidth = drawedWidth + textWidth;
				}
			} else {
				for (int i = 0; i < textCharArray.length; i ++) {
					textWidth = paint1.measureText(textCharArray, i, 1);
					// On the last character nextTextWidth keeps the width measured on the previous
					// pass.
					if(i < textCharArray.length - 1) {
						nextTextWidth = paint1.measureText(textCharArray, i + 1, 1);
					}
					//如果是换行符
					if(textCharArray[i] == '\n') {
						// A line break on the last allowed line ends drawing with "..." at the
						// current x position.
						if((line + 1) >= LINES) {
							canvas.drawText("...", 0, 3, paddingLeft + drawedWidth, (line + 1) * textSize, paint1);
							break;
						}
						line ++;
						drawedWidth = 0;
						continue;
					}
					
					
					// On the last allowed line, if the next character would not fit after this
					// one, "..." is drawn in place of this character. Example: width 100, drawn
					// 90, this and next 8 each: 100 - 90 - 8 = 2 < 8, so the ellipsis is drawn.
					if(textShowWidth - drawedWidth - textWidth < nextTextWidth 
							&& (line + 1) >= LINES) {
						canvas.drawText("...", 0, 3, paddingLeft + drawedWidth, (line + 1) * textSize, paint1);
						break;
					}
					
					if(textShowWidth - drawedWidth < textWidth) {
						line ++;
						drawedWidth = 0;
					}
					canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth, textSize * (line + 1), paint1);
					drawedWidth = drawedWidth + textWidth;
				}
			}
			// Height covers every line plus 10 px, e.g. three lines of 40 give 3 * 40 + 10 = 130.
			setHeight((line + 1) * (int) textSize + 10);
		}
	}
}
