package com.zallavio.wordsinapic.kids.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Moves a letter tile from where it was touched to the slot under the finger when it is lifted.
 * The tile itself stays in its row, hidden, while an image of the touched view follows the finger
 * in the DragLayer. All positions are screen coordinates.
 */
public class DragController {

	/**
	 * The one kind of drag there is: the tile leaves where it was.
	 */
	public static final int DRAG_ACTION_MOVE = 0;

	private Context context;
	private ArrayList<LetterTarget> dropTargets = new ArrayList<LetterTarget>();

	private boolean dragging;
	private Button dragTile;
	private DragLayer dragLayer;
	private ImageView dragView;

	// Where the finger went down, and where it sits inside the dragged view
	private float motionDownX;
	private float motionDownY;
	private float touchOffsetX;
	private float touchOffsetY;

	public DragController(Context context) {
		this.context = context;
	}

	/**
	 * Slots are never removed; only those shown on screen take a drop.
	 */
	public void addDropTarget(LetterTarget target) {
		dropTargets.add(target);
	}

	/**
	 * Starts dragging dragInfo, the tile, from the view v that was touched (the tile itself, or the
	 * slot it is lifted from). Called on ACTION_DOWN, after the layer has seen where it went down.
	 */
	public void startDrag(View v, DragLayer source, Object dragInfo, int dragAction) {
		dragLayer = source;
		dragTile = (Button) dragInfo;

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		touchOffsetX = motionDownX - location[0];
		touchOffsetY = motionDownY - location[1];

		Bitmap image = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(image));
		dragView = new ImageView(context);
		dragView.setImageBitmap(image);
		dragLayer.addView(dragView, new FrameLayout.LayoutParams(v.getWidth(), v.getHeight()));

		// A tile from the tray leaves an empty place there while it is dragged
		if (dragTile.getVisibility() == View.VISIBLE) {
			dragTile.setVisibility(View.INVISIBLE);
		}
		dragging = true;
		moveDragView(motionDownX, motionDownY);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			motionDownX = ev.getRawX();
			motionDownY = ev.getRawY();
			return false;
		}
		// The event that is intercepted does not reach onTouchEvent, so it is handled here
		return dragging && onTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveDragView(ev.getRawX(), ev.getRawY());
				break;
			case MotionEvent.ACTION_UP:
				endDrag(findDropTarget(ev.getRawX(), ev.getRawY()));
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag(null);
				break;
		}
		return true;
	}

	private void moveDragView(float x, float y) {
		int[] location = new int[2];
		dragLayer.getLocationOnScreen(location);
		dragView.setX(x - touchOffsetX - location[0]);
		dragView.setY(y - touchOffsetY - location[1]);
	}

	/**
	 * The shown, unlocked slot whose rectangle on screen holds the point, or null.
	 */
	private LetterTarget findDropTarget(float x, float y) {
		int[] location = new int[2];
		for (LetterTarget target : dropTargets) {
			if (target.isShown() && !target.isLocked()) {
				target.getLocationOnScreen(location);
				if (x >= location[0] && x < location[0] + target.getWidth()
						&& y >= location[1] && y < location[1] + target.getHeight()) {
					return target;
				}
			}
		}
		return null;
	}

	/**
	 * Drops the tile on the target, or puts it back in the tray when there is none.
	 */
	private void endDrag(LetterTarget target) {
		dragging = false;
		dragLayer.removeView(dragView);
		dragView = null;
		if (target != null) {
			target.onDrop(dragTile);
		} else {
			dragTile.setVisibility(View.VISIBLE);
		}
		dragTile = null;
	}
}
