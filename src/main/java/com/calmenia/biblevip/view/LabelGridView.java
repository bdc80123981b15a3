/*
 * Grid view that grows to the full height of all its items instead of scrolling inside itself.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LabelGridView extends GridView
{

	public LabelGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LabelGridView(Context context)
	{
		super(context);

	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 展开全部内容，不在内部滚动
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
		
		// Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, so AT_MOST gives the grid as
		// much height as its rows need.
		super.onMeasure(widthMeasureSpec, expandSpec);
		
	}

}
