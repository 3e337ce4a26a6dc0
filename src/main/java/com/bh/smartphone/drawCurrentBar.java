package com.bh.smartphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;

/**
 * Row of 15 bars; bars below intProcessIndex are filled and the rest are drawn as outlines.
 */
public class drawCurrentBar extends View implements Runnable {
	Paint paintBround = null;
	Paint paintProcess = null;
	Paint paintWaitProcess = null;
	int intW = 0;
	int intH = 0;
	
	float floatPanW = 0; 
	
	int intBarCount = 0;
	int intBarIndex = 0;
	float floatBarT = 0;
	float floatBarB = 0;
	float floatBarX = 0;
	
	int intProcessIndex = 0;
	
	public drawCurrentBar(Context context) {
		super(context);
		
		paintBround = new Paint();
		paintBround.setColor(Color.argb(255, 58, 32, 126));

		
		paintProcess = new Paint();
		paintProcess.setColor(Color.argb(255, 255, 255, 255));
		
		paintWaitProcess = new Paint();
		paintWaitProcess.setColor(Color.argb(255, 255, 255, 255));
		
		new Thread(this).start();
	}
	public void doSetPosIndex(int intPosIndex) {
		// intPosIndex runs over 0..30; for example, 20 gives 15*20/30 = 10 filled bars.
		intProcessIndex = intBarCount*intPosIndex/30;
		postInvalidate();
	}
	public void doInit() {
		intW = getWidth();
		intH = getHeight();
		intBarCount = 15;
		// The width is split into 46 units: each bar steps 3 (a gap of 1 and a bar of 2) and 1 is
		// left on the right; for example, width 460 gives a unit of 10, a step of 30 and a drawn
		// width of 450.
		floatPanW = intW/23/2;
		intW = (int)(intBarCount*floatPanW*3);
		floatBarT = floatPanW;
		floatBarB = intH-floatPanW;
		
		paintBround.setStrokeWidth(floatPanW);
		
		paintProcess.setStrokeWidth(floatPanW*2);
		paintWaitProcess.setStrokeWidth(floatPanW/3);
		paintWaitProcess.setStyle(Paint.Style.STROKE);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		canvas.drawRect(0, 0, intW, intH, paintBround);
		
		for (intBarIndex=0; intBarIndex<intProcessIndex; intBarIndex++) {
			
			floatBarX = intBarIndex*floatPanW*3 + floatPanW*2;
			
			canvas.drawLine(floatBarX, 
					floatBarT, floatBarX, floatBarB, paintProcess);
		}
		for (intBarIndex=intProcessIndex; intBarIndex<intBarCount; intBarIndex++) {
			
			floatBarX = intBarIndex*floatPanW*3 + floatPanW;
			
			canvas.drawRect(floatBarX, 
					floatBarT, floatBarX+floatPanW*2, floatBarB, paintWaitProcess);
		}
		super.onDraw(canvas);
	}

	/**
	 * Waits 300 ms so that layout has given the view a size before doInit reads it.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// doInit sets the fields and paints that onDraw reads, so it runs on the UI thread.
		post(new Runnable() {
			public void run() {
				doInit();
				invalidate();
			}
		});
	}
}
