/*
 * Lays out one child per adapter item side by side, shifted left by a scroll offset. rebuild()
 * remakes every child whenever the adapter is set or reports a change. Touch goes through a
 * GestureDetector whose scrolls move the offset and whose taps hit-test children by x. The
 * selected index is kept across rebuilds so its highlight is applied again.
 */
package com.pelmetix.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of adapter views that scrolls sideways; a tap on an item reports it
 * to the {@link AdapterView.OnItemClickListener}
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
  private static final int SELECTED_COLOR = 0x6033B5E5;

  private final GestureDetector gestures;
  private final DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      rebuild();
    }

    @Override
    public void onInvalidated() {
      rebuild();
    }
  };
  private ListAdapter adapter;
  private int offset;
  private int selection = INVALID_POSITION;

  public HorizontalListView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(final MotionEvent e) {
        // Claiming the down event keeps the rest of the gesture coming to this view's
        // onTouchEvent.
        return true;
      }

      @Override
      public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float dx,
                              final float dy) {
        // dx is positive when the finger moves left, which raises the offset and moves the content
        // left.
        scrollByOffset((int) dx);
        return true;
      }

      @Override
      public boolean onSingleTapUp(final MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
          final View child = getChildAt(i);
          // Child bounds already include the offset applied in onLayout, so the hit test matches
          // what is drawn. The child index equals the adapter position because rebuild adds
          // children in order.
          if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
            performItemClick(child, i, adapter.getItemId(i));
            return true;
          }
        }
        return false;
      }
    });
  }

  @Override
  public ListAdapter getAdapter() {
    return adapter;
  }

  @Override
  public void setAdapter(final ListAdapter newAdapter) {
    if (adapter != null) {
      // Unregistering stops the old adapter from rebuilding this view.
      adapter.unregisterDataSetObserver(observer);
    }
    adapter = newAdapter;
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
    // A new adapter starts scrolled to its left edge.
    offset = 0;
    rebuild();
  }

  @Override
  public View getSelectedView() {
    // A selection index beyond the children gives null rather than throwing.
    return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
  }

  @Override
  public void setSelection(final int position) {
    selection = position;
    for (int i = 0; i < getChildCount(); i++) {
      markSelected(getChildAt(i), i == position);
    }
  }

  private static void markSelected(final View child, final boolean selected) {
    child.setSelected(selected);
    child.setBackgroundColor(selected ? SELECTED_COLOR : 0);
  }

  /**
   * Makes one child per adapter item
   */
  private void rebuild() {
    // The InLayout variants skip a layout request per view, and the single requestLayout at the
    // end covers them all. No convertView is passed, so each child is a fresh view.
    removeAllViewsInLayout();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      final View child = adapter.getView(i, null, this);
      LayoutParams params = child.getLayoutParams();
      if (params == null) {
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      }
      addViewInLayout(child, -1, params, true);
      markSelected(child, i == selection);
    }
    requestLayout();
    invalidate();
  }

  private void scrollByOffset(final int dx) {
    int width = 0;
    for (int i = 0; i < getChildCount(); i++) {
      width += getChildAt(i).getMeasuredWidth();
    }
    // Clamps the offset between 0 and content width minus view width. Children of 300+300+300 in a
    // 400-wide view allow 0 to 500, so 480 plus 50 gives 500; content narrower than the view never
    // scrolls.
    offset = Math.max(0, Math.min(offset + dx, Math.max(0, width - getWidth())));
    requestLayout();
  }

  @Override
  protected void onMeasure(final int widthSpec, final int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      // Children get their natural width; their height is capped at the spec size unless the
      // parent leaves it unspecified.
      child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ?
                      MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) :
                      MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.AT_MOST));
      height = Math.max(height, child.getMeasuredHeight());
    }
    // Unless the height is exact, it becomes the tallest child plus vertical padding; the width
    // stays as super measured it.
    if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
      setMeasuredDimension(getMeasuredWidth(), height + getPaddingTop() + getPaddingBottom());
    }
  }

  @Override
  protected void onLayout(final boolean changed, final int l, final int t, final int r,
                          final int b) {
    // Children sit edge to edge, starting the offset's distance left of the padding.
    int left = getPaddingLeft() - offset;
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                   getPaddingTop() + child.getMeasuredHeight());
      left += child.getMeasuredWidth();
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // Events the detector doesn't consume fall back to the default handling.
    return gestures.onTouchEvent(event) || super.onTouchEvent(event);
  }
}
