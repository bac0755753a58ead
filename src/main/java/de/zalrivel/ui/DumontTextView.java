/*
 * TextView that sets the PragatiNarrow regular font from the shared FontManager in each of its
 * three constructors. This way XML-inflated and code-created instances look the same.
 */
package de.zalrivel.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.zalrivel.util.FontManager;

public class DumontTextView extends TextView {

	public DumontTextView(Context context) 
	{
		super(context);
		setFont();
	}
	public DumontTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setFont();
	}
	public DumontTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		setFont();
	}
	
	private void setFont()
	{
		Typeface font = FontManager.getInstance(getContext().getAssets())
				.getFont("Fonts/PragatiNarrow-Regular.ttf");
		setTypeface(font, Typeface.NORMAL);
	}

}
