package com.telvitor.grill.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvitor.grill.adapter.WheelViewAdapter;
import com.telvitor.grill.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows the visible rows around the current item, taken from a
 * WheelViewAdapter. Dragging moves the rows; on release the nearest row becomes current.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private int itemHeight = 0;
	/** Drag distance in pixels; positive when the rows were pulled down. */
	private int scrollOffset = 0;
	private float downY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/** Item views reused by row slot. */
	private final List<View> rowViews = new ArrayList<View>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemHeight = 0;
		rowViews.clear();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index (kept within the adapter's items) current; on a change, redraws and tells the
	 * changing listeners the old and new index.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		scrollOffset = 0;
		if (index == currentItem) {
			invalidate();
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/** One row's height: the first item view measured at its natural height. */
	protected int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View view = measureRow(0, 0);
			itemHeight = view == null ? 0 : view.getMeasuredHeight();
		}
		if (itemHeight <= 0)
			return Math.max(1, getHeight() / Math.max(1, visibleItems));
		return itemHeight;
	}

	/** Drawn over the rows; subclasses draw the frame around the current row. */
	protected void drawLineBack(Canvas canvas) {
	}

	private View measureRow(int index, int slot) {
		while (rowViews.size() <= slot)
			rowViews.add(null);
		View view = viewAdapter.getItem(index, rowViews.get(slot), null);
		if (view == null)
			return null;
		rowViews.set(slot, view);
		if (view.getLayoutParams() == null)
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View view = measureRow(0, 0);
			if (view != null)
				width = Math.max(width, view.getMeasuredWidth());
		}
		int height = getItemHeight() * visibleItems;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			int h = getItemHeight();
			int top = (getHeight() - h) / 2 + scrollOffset;
			// One extra row each side, for the rows coming into view while dragging.
			int half = visibleItems / 2 + 1;
			int slot = 0;
			for (int i = currentItem - half - scrollOffset / h; i <= currentItem + half - scrollOffset / h; i++) {
				if (i < 0 || i >= viewAdapter.getItemsCount())
					continue;
				View view = measureRow(i, slot++);
				if (view == null)
					continue;
				view.layout(0, 0, getWidth(), h);
				canvas.save();
				canvas.translate(0, top + (i - currentItem) * h);
				canvas.clipRect(0, 0, getWidth(), h);
				view.draw(canvas);
				canvas.restore();
			}
		}
		drawLineBack(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragTo(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragTo(event.getY());
			int rows = Math.round(scrollOffset / (float) getItemHeight());
			setCurrentItem(currentItem - rows);
			return true;
		}
		return true;
	}

	/** Moves the rows with the finger; they stop where the first or last item is in the middle. */
	private void dragTo(float y) {
		int h = getItemHeight();
		scrollOffset = Math.max((currentItem - viewAdapter.getItemsCount() + 1) * h,
				Math.min((int) (y - downY), currentItem * h));
		invalidate();
	}
}
