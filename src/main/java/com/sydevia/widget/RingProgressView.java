/*
 * An ImageView that shows a running count of seconds as text over its image. startCutTimer swaps
 * the image, resets the count and starts a single-thread scheduler that increments cutTimes once a
 * second off the main thread. Each tick sends message 0 to the handler, which requests a redraw.
 * onDraw prints the count with an apostrophe only while running. stopCutTimer shuts the scheduler
 * down and sets a record selector image, using the word variant when DeviceUtils asks for it. Both
 * timer methods synchronize on lock. setPosition turns on clicks, which report the stored position
 * to an OnPositionClickListener.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elsys.app.elsys.pro.R;

import app.util.DeviceUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RingProgressView extends ImageView implements View.OnClickListener {
	public int position;
	public Paint textPaint;
	public float textHeight;
	public Paint.FontMetrics fontMetrics;
	/**
	 * Seconds since start. It is written on the scheduler thread and read on the UI thread.
	 */
	public int cutTimes = 0;
	/**
	 * Ratio of cutTimes to baseTimes, updated on each tick.
	 */
	public float progress;
	public int baseTimes = 0;
	public CutTimeTask cutTask;
	public ScheduledExecutorService cutTimer;
	public boolean running = false;
	public Bitmap bitmap;
	public float density;
	/**
	 * Monitor shared by startCutTimer and stopCutTimer.
	 */
	public byte[] lock = new byte[1];

	public RingProgressView(final Context context) {
		super(context);
		initPaint(context);
	}

	public RingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public final void initPaint(Context context) {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xffffffff);
		// 25 px until setDensity scales it.
		textPaint.setTextSize(25);
		fontMetrics = textPaint.getFontMetrics();
		// Full line height from top to bottom, used by onDraw to centre the baseline.
		textHeight = fontMetrics.bottom - fontMetrics.top;
	}

	public void setDensity(float density) {
		this.density = density;
		// Density 2 gives 50 px text. The metrics are recomputed so the centred baseline in onDraw
		// stays correct.
		textPaint.setTextSize(25 * density);
		fontMetrics = textPaint.getFontMetrics();
		textHeight = fontMetrics.bottom - fontMetrics.top;
		this.postInvalidate();
	}

	public int getCutTimes() {
		return cutTimes;
	}

	@Override
	public Handler getHandler() {
		if (handler != null) {
			return handler;
		}
		return null;
	}

	public void setImageSrc(int srcId) {
		// The previous decoded bitmap is recycled first, so at most one is held.
		recycleBitmap();
		Resources res = this.getResources();
		bitmap = BitmapFactory.decodeResource(res, srcId);
		bitmap.getWidth();
		bitmap.getHeight();
		setImageBitmap(bitmap);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public OnPositionClickListener clickListener;

	public void setOnMyClickListener(OnPositionClickListener lis) {
		this.clickListener = lis;
	}

	public interface OnPositionClickListener {
		public void onPositionClick(int index, View v);
	}

	public void setPosition(int pos) {
		position = pos;
		// Clicks reach onClick only after a position has been set.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onPositionClick(position, v);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		recycleBitmap();
		super.onDetachedFromWindow();
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline centres the text vertically: height 100, textHeight 30 and bottom 7 give y
		// = 100 - 35 - 7 = 58.
		float y = getHeight()
				- (getHeight() - textHeight) / 2f
				- fontMetrics.bottom;
		if (running) {
			
			canvas.drawText(cutTimes + "'", this.getWidth() / 2, y, textPaint);
		} else {
			canvas.drawText("", this.getWidth() / 2, y, textPaint);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the view, where message 0 triggers a
	 * redraw.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				RingProgressView.this.postInvalidate();
			}
			super.handleMessage(msg);
		};
	};

	public class CutTimeTask implements Runnable {
		@Override
		public void run() {
			cutTimes++;
			// The count is cast to float before dividing, so 3 of 10 gives 0.3 and not 0.
			progress = (float) cutTimes / baseTimes;
			handler.sendEmptyMessage(0);
		}
	}

	public void startCutTimer() {
		synchronized (lock) {
			this.running = true;
			setImageResource(R.drawable.montage_sel);
			// Restarting shuts the old scheduler down first, so only one ticking task exists.
			if (cutTask != null && cutTimer != null) {
				cutTimer.shutdown();
				cutTimer = null;
				cutTask = null;
			}
			cutTask = new CutTimeTask();
			cutTimer = Executors.newScheduledThreadPool(1);
			// The first tick comes after 1 s, then one every 1 s.
			cutTimer.scheduleAtFixedRate(cutTask, 1000, 1000,
					TimeUnit.MILLISECONDS);
			// The reset happens after scheduling, but the first tick is a second away, so it
			// counts from 0 to 1.
			cutTimes = 0;
		}
	}

	public void stopCutTimer() {
		synchronized (lock) {
			this.running = false;
			// Does nothing when no timer is running, so the image changes only when a timer was
			// actually stopped.
			if (cutTask != null && cutTimer != null) {
				cutTimer.shutdown();
				cutTimer = null;
				cutTask = null;
				this.postInvalidate();
				if (DeviceUtils.useWordIcons(getContext())) {
					setImageResource(R.drawable.record_selector_word);
				} else {
					setImageResource(R.drawable.record_selector);
				}
			}
		}
	}

	/**
	 * 回收
	 */
	public final void recycleBitmap() {
		if (bitmap != null) {
			// 回收并且置为null
			bitmap.recycle();
			bitmap = null;
		}
	}
}
