/*
 * Draws a stack of horizontal bars from the bottom up, with the left edges on a quarter circle and
 * colours in five bands. A background thread waits 300 ms, then posts doInit to the UI thread.
 * doInit reads the view size and computes the bar count, bar thickness and band limits.
 * doSetPosIndex scales its argument, where 40 lights every bar, into the number of bars drawn and
 * requests a redraw. Before doInit runs, intBarCount is 0, so no bars are drawn.
 */
package com.bh.smartphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class drawSpeedBar extends View implements Runnable {
	Paint paintBar50 = null;
	Paint paintBar60 = null;
	Paint paintBar70 = null;
	Paint paintBar80 = null;
	Paint paintBar90 = null;
	
	int intW = 0;
	int intH = 0;
	
	float floatPanW = 0; 
	
	int intBarCount = 0;
	int intBarIndex = 0;
	float floatBarT = 0;
	float floatBarB = 0;
	float floatBarX = 0;
	float floatBarY = 0;
	
	/**
	 * Number of bars drawn from the bottom, set by doSetPosIndex.
	 */
	int intProcessIndex = 0;
	
	/**
	 * Band limits as bar indices. A bar uses the first paint whose limit is above its index, and
	 * bars from intP80 up use paintBar90.
	 */
	int intP50 = 0;
	int intP60 = 0;
	int intP70 = 0;
	int intP80 = 0;
	int intP90 = 0;
	
	public drawSpeedBar(Context context) {
		super(context);
		
		paintBar50 = new Paint();
		paintBar50.setColor(Color.argb(255, 60, 186, 132));

		paintBar60 = new Paint();
		paintBar60.setColor(Color.argb(255, 108, 207, 246));
		
		paintBar70 = new Paint();
		paintBar70.setColor(Color.argb(255, 175, 190, 72));
		
		paintBar80 = new Paint();
		paintBar80.setColor(Color.argb(255, 188, 124, 70));
		
		paintBar90 = new Paint();
		paintBar90.setColor(Color.argb(255, 235, 28, 36));
		
		new Thread(this).start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		for (intBarIndex=0; intBarIndex<intProcessIndex; intBarIndex++) {
			
			// Bar i sits i*2*floatPanW above the bottom; its left edge is intH - sqrt(intH^2 - y^2),
			// which traces a quarter circle.
			floatBarY = intBarIndex*floatPanW*2;
			
			floatBarX = (float) (intH-Math.sqrt(Math.pow(intH,2)-Math.pow(floatBarY,2)));
			
			floatBarY = intH-floatBarY;
			// Lines in the first two bands extend index+intW/6, the next two index*2+intW/8, and
			// the last band index+intW past the left edge.
			if (intBarIndex < intP50) {
				canvas.drawLine(floatBarX, 
						floatBarY, 
						floatBarX+intBarIndex+intW/6, floatBarY, paintBar50);				
			} else if (intBarIndex < intP60) {
				canvas.drawLine(floatBarX, 
						floatBarY, 
						floatBarX+intBarIndex+intW/6, floatBarY, paintBar60);	
			} else if (intBarIndex < intP70) {
				canvas.drawLine(floatBarX, 
						floatBarY, 
						floatBarX+intBarIndex*2+intW/8, floatBarY, paintBar70);
			} else if (intBarIndex < intP80) {
				canvas.drawLine(floatBarX, 
						floatBarY, 
						floatBarX+intBarIndex*2+intW/8, floatBarY, paintBar80);
			} else {
				canvas.drawLine(floatBarX, 
						floatBarY, 
						floatBarX+intBarIndex+intW, floatBarY, paintBar90);
			}
		}

		super.onDraw(canvas);
	}
	public void doSetPosIndex(int intPosIndex) {
		// Multiplication comes before the integer division: with 47 bars, an index of 20 gives
		// 47*20/40 = 23 bars.
		intProcessIndex = intBarCount*intPosIndex/40;
		postInvalidate();
	}
	public void doInit() {
		intW = getWidth();
		intH = getHeight();		
		
		floatPanW = 5;
		// For a width of 480: 480/5/2-1 = 47 bars, then the thickness is (480-5*47)/47 ≈ 5.21 px.
		// Each bar steps twice that up the view.
		intBarCount = intW/(int)floatPanW/2-1;
		floatPanW = (intW-floatPanW*intBarCount)/intBarCount;
		paintBar50.setStrokeWidth(floatPanW);
		paintBar60.setStrokeWidth(floatPanW);
		paintBar70.setStrokeWidth(floatPanW);
		paintBar80.setStrokeWidth(floatPanW);
		paintBar90.setStrokeWidth(floatPanW);
		
		// With 47 bars the limits are 25, 32, 39, 44 and 47, so bars 0–24, 25–31, 32–38, 39–43 and
		// 44–46 take the five colours.
		intP50 = intBarCount*55/100;
		intP60 = intBarCount*70/100;
		intP70 = intBarCount*85/100;
		intP80 = intBarCount*95/100;
		intP90 = intBarCount*100/100;
	}

	@Override
	public void run() {
		try {
			// The sizes that doInit reads depend on layout having finished within this wait.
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
