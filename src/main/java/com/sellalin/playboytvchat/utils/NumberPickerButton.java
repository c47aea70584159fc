/*
 * Image button used for the picker's increment and decrement controls; it ends long-press
 * repetition when released. Touch or trackball up or cancel, and key up of the center or Enter
 * key, all route to onReleased, which stops the picker direction matching this button's id.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sellalin.xpandedlibrary.IdIds;

public class NumberPickerButton extends AppCompatImageButton
{
	private NumberPicker numberPicker;

	public NumberPickerButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public NumberPickerButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NumberPickerButton(Context context)
	{
		super(context);
	}

	/**
	 * Requires setNumberPicker to have been called first; a button with any other id does nothing.
	 */
	private void onReleased()
	{
		if(IdIds.increment == getId())
			numberPicker.stopIncrementing();
		else if(IdIds.decrement== getId())
			numberPicker.stopDecrementing();
	}

	public void setNumberPicker(NumberPicker picker)
	{
		this.numberPicker = picker;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				onReleased();
				break;
			default:
				break;
		}

		// The release handling only observes the event; the base class still processes it.
		return super.onKeyUp(keyCode, event);
	}

	private void handleRelease(final MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			onReleased();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		handleRelease(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		handleRelease(event);
		return super.onTrackballEvent(event);
	}
}
