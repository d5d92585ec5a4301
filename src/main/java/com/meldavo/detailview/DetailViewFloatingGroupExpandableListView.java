package com.meldavo.detailview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose current group header stays drawn at the top while that group's
 * children scroll under it. When the next group's header arrives it pushes the floating one up.
 * A tap on the floating header acts like a tap on the group itself.
 */
public class DetailViewFloatingGroupExpandableListView extends ExpandableListView {

	private FragmentActivity context;
	private boolean floatingGroupEnabled = true;

	private View floatingGroupView;
	private View cachedGroupView;
	private int floatingGroupPosition = -1;
	private int floatingGroupOffset;
	private boolean tapOnFloatingGroup;
	private float downX;
	private float downY;

	public DetailViewFloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public void setFloatingGroupEnabled(boolean floatingGroupEnabled) {
		this.floatingGroupEnabled = floatingGroupEnabled;
		floatingGroupView = null;
		cachedGroupView = null;
		invalidate();
	}

	@Override
	protected void layoutChildren() {
		cachedGroupView = null;
		super.layoutChildren();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updateFloatingGroup();
		if (floatingGroupView != null) {
			int saveCount = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + floatingGroupOffset);
			floatingGroupView.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	/**
	 * The floating header is the group of the first visible row, shown only while that group is
	 * expanded and its own header row has scrolled off the top.
	 */
	private void updateFloatingGroup() {
		floatingGroupView = null;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (!floatingGroupEnabled || adapter == null || getChildCount() == 0) {
			return;
		}
		int firstPosition = getFirstVisiblePosition();
		long packedPosition = getExpandableListPosition(firstPosition);
		int groupPosition = getPackedPositionGroup(packedPosition);
		if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_NULL || groupPosition < 0
				|| !isGroupExpanded(groupPosition)) {
			return;
		}
		if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}

		// The header view is built again only when another group starts floating or the list
		// lays out anew.
		if (groupPosition != floatingGroupPosition || cachedGroupView == null) {
			cachedGroupView = adapter.getGroupView(groupPosition, true, null, this);
			floatingGroupPosition = groupPosition;
		}
		View groupView = cachedGroupView;
		if (groupView.getVisibility() != View.VISIBLE) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		groupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (groupView.getMeasuredHeight() == 0) {
			return;
		}
		groupView.layout(0, 0, width, groupView.getMeasuredHeight());

		// The next group's header pushes the floating one up as it reaches it.
		floatingGroupOffset = 0;
		if (groupPosition + 1 < adapter.getGroupCount()) {
			int nextGroupIndex = getFlatListPosition(getPackedPositionForGroup(groupPosition + 1)) - firstPosition;
			if (nextGroupIndex >= 0 && nextGroupIndex < getChildCount()) {
				int nextGroupTop = getChildAt(nextGroupIndex).getTop() - getPaddingTop();
				if (nextGroupTop < groupView.getMeasuredHeight()) {
					floatingGroupOffset = nextGroupTop - groupView.getMeasuredHeight();
				}
			}
		}
		floatingGroupView = groupView;
	}

	/**
	 * A tap that starts and ends on the floating header clicks its group instead of the row below
	 * it. Drags pass to the list, so the list still scrolls from there.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tapOnFloatingGroup = floatingGroupView != null && isInFloatingGroup(ev);
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
					tapOnFloatingGroup = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tapOnFloatingGroup && floatingGroupView != null && isInFloatingGroup(ev)) {
					tapOnFloatingGroup = false;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					int groupPosition = floatingGroupPosition;
					playSoundEffect(SoundEffectConstants.CLICK);
					performItemClick(floatingGroupView, getFlatListPosition(getPackedPositionForGroup(groupPosition)),
							getExpandableListAdapter().getGroupId(groupPosition));
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isInFloatingGroup(MotionEvent ev) {
		float top = getPaddingTop() + floatingGroupOffset;
		return ev.getY() >= top && ev.getY() < top + floatingGroupView.getHeight();
	}
}
