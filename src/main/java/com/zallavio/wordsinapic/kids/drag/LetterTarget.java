package com.zallavio.wordsinapic.kids.drag;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavio.wordsinapic.kids.R;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;

/**
 * One slot of a word row. It wants the letter in letter and shows the tile put in it, currentLetter;
 * a tile in a slot is hidden (GONE) in the tray. A filled, unlocked slot can be touched to lift its
 * tile out again; a locked slot keeps its tile.
 */
public class LetterTarget extends TextView implements View.OnTouchListener {

	public interface LetterTargetListener {
		public void checkCorrect();
	}

	public char letter;
	public Button currentLetter;

	private boolean locked;
	private LetterTargetListener eventListener;
	private DragController dragController;
	private DragLayer dragLayer;

	public LetterTarget(Context context, DragController dragController, DragLayer dragLayer) {
		super(context);
		this.dragController = dragController;
		this.dragLayer = dragLayer;

		// The same size as a tile in the tray
		int pixels = (int) ((getResources().getDisplayMetrics().widthPixels - 20) / 8.0f + 0.5f);
		setLayoutParams(new LinearLayout.LayoutParams(pixels, (int) (pixels * 1.12)));
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/LilitaOne-Regular.ttf"));
		setTextColor(0xFF0F0F0F);
		setOnTouchListener(this);
		showLetter();
	}

	public void setLetter(char c) {
		letter = c;
	}

	public void setEventListener(LetterTargetListener eventListener) {
		this.eventListener = eventListener;
	}

	public boolean isSet() {
		return currentLetter != null;
	}

	public boolean isCorrect() {
		return currentLetter != null && currentLetter.getText().toString().equals(letter + "");
	}

	public boolean isLocked() {
		return locked;
	}

	public void lockLetter() {
		locked = true;
		setTextColor(0xFF1B7F2A);
		playFlip();
	}

	/**
	 * Puts the tile in this slot and hides it in the tray; a tile the slot held before shows in the
	 * tray again. null empties the slot.
	 */
	public void setButton(Button button) {
		if (currentLetter != null && currentLetter != button) {
			currentLetter.setVisibility(View.VISIBLE);
		}
		currentLetter = button;
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		showLetter();
	}

	/**
	 * Shows the tile that was set in currentLetter and locks the slot.
	 */
	public void reveal() {
		showLetter();
		lockLetter();
	}

	/**
	 * A tile dropped here by the DragController.
	 */
	void onDrop(Button tile) {
		setButton(tile);
		WordsInAPic wordsInAPic = (WordsInAPic) getContext().getApplicationContext();
		if (wordsInAPic.getGameSounds(getContext())) {
			wordsInAPic.playDrop();
		}
		if (eventListener != null) {
			eventListener.checkCorrect();
		}
	}

	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN || currentLetter == null || locked) {
			return false;
		}
		// Lift the tile: its image is taken from this slot, which then shows empty while it is dragged
		dragController.startDrag(this, dragLayer, currentLetter, DragController.DRAG_ACTION_MOVE);
		currentLetter = null;
		showLetter();
		return true;
	}

	private void showLetter() {
		if (currentLetter != null) {
			setText(currentLetter.getText());
			setBackgroundDrawable(getResources().getDrawable(R.drawable.letter));
		} else {
			setText("");
			setBackgroundColor(0xFFC8C8C8);
		}
	}

	private void playFlip() {
		WordsInAPic wordsInAPic = (WordsInAPic) getContext().getApplicationContext();
		if (wordsInAPic.getGameSounds(getContext())) {
			wordsInAPic.playFlip();
		}
	}
}
