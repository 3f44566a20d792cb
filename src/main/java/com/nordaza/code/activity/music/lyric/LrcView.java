/*
 * Shows lyric lines as a vertically scrolling list and keeps the playing line centred. The lines
 * are drawn by an inner TextView subclass, which reads this view's fields and draws each line
 * centred, spaced by lineHeight, starting half the view's height down. Because of that offset,
 * scrolling to index * lineHeight brings that line to the middle of the view. setLrcLines must be
 * called first, since it creates that inner view. setIndex moves the highlight and scrolls unless
 * a drag has set seekIndex. Drawing and touch tracking happen only while lrcState equals
 * STATE_TOUCH.
 */
package com.nordaza.code.activity.music.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordaza.code.activity.music.model.LrcLine;
import com.nordaza.xbzgz.R;

import java.util.List;

public class LrcView extends ScrollView implements View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener {
	private static final int STATE_TOUCH = 1;
	private List<LrcLine> lrcLines;
	private Paint activePaint;//当前行
	private Paint otherPaint;//默认的其他行
	private Paint titlePaint;
	private Paint seekPaint;
	private LrcLinesView linesView;
	private Context context;
	private float viewWidth, viewHeight;
	/**
	 * currentIndex is the highlighted line and is -1 after setLrcLines. seekIndex is the line at
	 * the top of the scrolled area during a drag, and -1 when no drag is active.
	 */
	private int currentIndex, seekIndex = -1; // 设置默认行
	private float normalTextSize, activeTextSize, titleTextSize;
	private float lineHeight;// 行距
	private int dragStartY;
	private boolean isDragging = false;
	/**
	 * Only STATE_TOUCH draws lines and handles moves, so the initial -1 draws nothing until
	 * setLrcState is called.
	 */
	private int lrcState = -1;
	private int scrollOffset = 0;
	/**
	 * When false, onTouch consumes every event, so the ScrollView cannot be scrolled.
	 */
	private boolean hasLines = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setOnTouchListener(this);
		initPaints();
	}

	public List<LrcLine> getLrcLines() {
		return lrcLines;
	}

	/**
	 * Adds a fresh child on each call so it is measured again for the new line count. Resetting
	 * currentIndex to -1 makes the next setIndex scroll even for index 0.
	 */
	public void setLrcLines(List<LrcLine> lrcLines) {
		this.lrcLines = lrcLines;
		if (lrcLines == null || lrcLines.size() == 0) {
			hasLines = false;
		} else {
			hasLines = true;
		}
		currentIndex = -1;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linesView = new LrcLinesView(getContext());// 创建一个新的LrcLinesView对象
		linesView.setLayoutParams(params);
		this.removeAllViews();
		this.addView(linesView);
	}

	public int getIndex() {
		return currentIndex;
	}

	/**
	 * Scrolls only when the index changes and no drag is in progress, but currentIndex is always
	 * updated. Example: lineHeight 54 and index 3 give scrollTo(0, 162).
	 */
	public void setIndex(int index) {
		if (currentIndex != index) {
			if (seekIndex == -1) {
				this.scrollTo(0, (int) (index * lineHeight));
			}
		}
		this.currentIndex = index;
	}

	@Override
	public void onScrollChanged() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}

	/**
	 * Returns the last line whose time is at or before the given time, so lines must be sorted by
	 * ascending time. Example: times 0, 5000, 9000 with time 6000 stop at i=2 and return 1. A time
	 * before the first line returns -1, an empty list returns -1, and a null list returns 0.
	 */
	public int findLineIndex(int time) {
		if (lrcLines != null) {
			for (int i = 0; i < lrcLines.size(); i++) {
				if (time < (lrcLines.get(i)).getTime()) {
					return i - 1;
				}
			}
			return lrcLines.size() - 1;
		}
		return 0;
	}

	/**
	 * Only the list is dropped; the child stays and draws nothing because its loop checks for
	 * null.
	 */
	public void clearLrcLines() {
		lrcLines = null;
	}

	public void setLrcState(int state) {
		this.lrcState = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 初始化Paint，设置歌词的大小、颜色等基本信息
	 */
	private void initPaints() {
		this.setFocusable(true);
		// Without this, the ViewGroup skips onDraw.
		this.setWillNotDraw(false);
		this.normalTextSize = spToPx(context, 17);
		this.activeTextSize = spToPx(context, 18);
		this.titleTextSize = spToPx(context, 20);
		// Both sizes are rounded to whole pixels. Example: with scaledDensity and density of 2,
		// this is 34 + 20 = 54 px.
		this.lineHeight = normalTextSize + dpToPx(context, 10);
		activePaint = new Paint();
		activePaint.setAntiAlias(true);
		activePaint.setTextAlign(Paint.Align.CENTER);
		otherPaint = new Paint();
		otherPaint.setAntiAlias(true);
		otherPaint.setTextAlign(Paint.Align.CENTER);
		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		seekPaint = new Paint();
		seekPaint.setAntiAlias(true);
		seekPaint.setTextAlign(Paint.Align.CENTER);
		activePaint.setColor(getResources().getColor(R.color.white));
		// An alpha of 140 out of 255 dims the lines that are not current.
		otherPaint.setColor(Color.argb(140, 255, 255, 255));
		titlePaint.setColor(Color.WHITE);
		seekPaint.setColor(Color.RED);
		activePaint.setTextSize(activeTextSize);
		activePaint.setTypeface(Typeface.SERIF);
		otherPaint.setTextSize(normalTextSize);
		otherPaint.setTypeface(Typeface.DEFAULT);
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setTypeface(Typeface.DEFAULT);
		seekPaint.setTextSize(activeTextSize);
		seekPaint.setTypeface(Typeface.SERIF);
	}

	/**
	 * The lines are painted by the child, so invalidating only this ScrollView would not repaint
	 * them.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (linesView != null) {
			linesView.invalidate();
		}
	}

	public int pxToDp(Context ctx, float px) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel.
	 */
	public int dpToPx(Context ctx, float dp) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public int pxToSp(Context ctx, float px) {
		final float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / scaledDensity + 0.5f);
	}

	public static int spToPx(Context ctx, float sp) {
		final float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}

	/**
	 * A TextView with no text, used only as a drawing surface that reads the outer view's fields.
	 */
	class LrcLinesView extends TextView {
		public LrcLinesView(Context context) {
			this(context, null);
		}

		public LrcLinesView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public LrcLinesView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.setWillNotDraw(false);
		}

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (canvas != null) {
				// Starting at half the height lets the first line sit at the centre when the
				// scroll position is 0.
				int y = (int) viewHeight / 2;
				// 根据不同的状态来绘制歌词
				switch (lrcState) {
				case STATE_TOUCH:
					for (int i = 0; lrcLines != null && i < lrcLines.size(); i++) {
						// If currentIndex and seekIndex are the same line, the active paint wins.
						if (i == currentIndex) {// 当前句高亮显示
							canvas.drawText((lrcLines.get(i)).getContent(), viewWidth / 2, y, activePaint);
						} else if (i == seekIndex) {
							canvas.drawText((lrcLines.get(i)).getContent(), viewWidth / 2, y, seekPaint);
						} else {
							canvas.drawText((lrcLines.get(i)).getContent(), viewWidth / 2, y, otherPaint);
						}
						y += lineHeight;
					}
					break;
				default:
					break;
				}
			}
		}

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The height gives a scroll range of (n - 1) * lineHeight, enough to bring the last
			// line to the centre. Example: 10 lines, 54 px spacing and an 800 px view give 800 +
			// 486 = 1286.
			this.setMeasuredDimension(widthMeasureSpec, (int) (viewHeight + lineHeight * ((lrcLines == null ? 0 : lrcLines.size()) - 1)));
		}
	}

	/**
	 * Returning false in STATE_TOUCH lets the ScrollView still scroll itself; this listener only
	 * tracks the seek line.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!hasLines) {
			return true;
		}
		boolean result = false;
		switch (lrcState) {
		case STATE_TOUCH:
			result = handleTouchAction(event.getAction());
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * On a move, seekIndex becomes the scroll position divided by lineHeight and truncated; for
	 * example 170 / 54 gives 3. On release, seekIndex is cleared so setIndex resumes scrolling.
	 * The method always returns false.
	 */
	boolean handleTouchAction(int action) {
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (seekIndex != -1) {
				isDragging = false;
			}
			seekIndex = -1;
			this.invalidate();
			break;
		case MotionEvent.ACTION_MOVE: {
			dragStartY = this.getScrollY();
			seekIndex = (int) (this.getScrollY() / lineHeight);
			// 设置当前状态为开始拖动
			isDragging = true;
			this.invalidate();
			Log.i("LrcStateView", "ACTION_DOWN");
			break;
		}
		default:
			break;
		}
		return false;
	}

	boolean isTouchEnabled(int action) {
		return true;
	}
}
