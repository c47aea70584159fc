/*
 * Compound widget that edits an integer between a minimum and maximum using a text field plus
 * increment and decrement buttons. An input filter checks typed text on each keystroke, and the
 * text is committed on focus loss or on any button click. Button clicks and long presses go
 * through setValue, which wraps around the range. A long press keeps posting repeatRunnable until
 * the NumberPickerButton release calls stopIncrementing or stopDecrementing. Each committed change
 * calls the listener with previous and current, then updateDisplay rewrites the field and, in
 * cm-to-inches mode, a second field with SettingsModel's conversion.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.Formatter;

public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener
{
	private EditText inchesInput;
	private String[] displayedValues;
	/**
	 * Holds the value before the last committed change, so the listener receives both the old and
	 * the new value.
	 */
	protected int previous;
	protected int current;
	protected int minValue;
	protected int maxValue;
	private OnValueChangeListener onChangeListener;
	private ValueFormatter formatter;
	/**
	 * Created in the constructor, so repeat steps run on the constructing thread's looper.
	 */
	private final Handler handler;
	/**
	 * Each run steps by exactly one, ignoring inchesStep, and reposts itself after speed ms until
	 * the release clears the flag. If both flags are set, incrementing wins.
	 */
	private final Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (incrementing) {
				setValue(current + 1);
				handler.postDelayed(this, speed);
			} else if (decrementing) {
				setValue(current - 1);
				handler.postDelayed(this, speed);
			}
		}
	};
	private final EditText inputField;
	private final InputFilter numericFilter;
	private NumberPickerButton incrementButton;
	private NumberPickerButton decrementButton;
	private boolean incrementing;
	private boolean decrementing;
	/**
	 * Delay in milliseconds between repeated steps during a long press; 100 gives about ten steps
	 * a second.
	 */
	private long speed = 100L;
	private boolean convertCmToInches = false;
	/**
	 * Extra amount added to each button click step; it stays 0 unless cm-to-inches mode is
	 * switched on.
	 */
	private double inchesStep = 0;

	/**
	 * Constructor
	 * @param context
	 */
	public NumberPicker(Context context) {
		this(context, null);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attributeSet
	 */
	public NumberPicker(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attach set to true puts the layout's children inside this LinearLayout,
		// which lets the findViewById calls below find the buttons and the field.
		inflater.inflate(LayoutIds.number_picker_extended, this, true);

		handler = new Handler();

		InputFilter inputFilter = new NumberPicker.DisplayedValuesFilter();

		numericFilter = new NumericKeyListener();

		incrementButton = (NumberPickerButton) findViewById(IdIds.increment);
		incrementButton.setOnClickListener(this);
		incrementButton.setOnLongClickListener(this);
		// The button needs a reference to the picker so it can stop repetition when released.
		incrementButton.setNumberPicker(this);

		decrementButton = (NumberPickerButton) findViewById(IdIds.decrement);
		decrementButton.setOnClickListener(this);
		decrementButton.setOnLongClickListener(this);
		decrementButton.setNumberPicker(this);

		inputField = (EditText) findViewById(IdIds.timepicker_input);
		inputField.setOnFocusChangeListener(this);

		// DisplayedValuesFilter is the field's only filter; it falls back to numericFilter when no
		// displayed values are set.
		inputField.setFilters(new InputFilter[] { inputFilter });
		inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// Pushes a disabled state from XML down to the buttons and the field through the
		// overridden setEnabled.
		if (!isEnabled()) {
			setEnabled(false);
		}

		// Default range, used until setRange replaces it.
		minValue = 40;
		maxValue = 213;
	}

	/**
	 * Pads to at least two digits, e.g. 7 becomes 07 and 123 stays 123. The one static builder is
	 * cleared and reused on every call, so all callers share its state.
	 */
	private static final ValueFormatter twoDigitFormatter = new ValueFormatter() {
		final StringBuilder builder = new StringBuilder();
		final Formatter formatter = new Formatter(builder);
		final Object[] args = new Object[1];
		@Override
		public String format(int value) {
			args[0] = value;
			builder.delete(0, builder.length());
			formatter.format("%02d", args);
			return formatter.toString();
		}
	};

	private String formatValue(int value) {
		return (formatter != null)
				? formatter.format(value)
				: String.valueOf(value);
	}

	protected void notifyValueChanged() {
		if (onChangeListener != null) {
			onChangeListener.onValueChange(this, previous, current);
		}
	}

	private void commitInput(View v)
	{
		String inputText = String.valueOf(((TextView)v).getText());
		// Empty text is never committed.
		if(!"".equals(inputText)) {
			setValueFromText(inputText);
		} else {
			// we dont allow non-entry so show the current value again
			updateDisplay();
		}

	}

	protected void updateDisplay()
	{
		if (convertCmToInches)
		{
			// inchesInput is looked up only in setConvertCmToInches, which also sets this flag, so
			// the field exists whenever this branch runs.
			inchesInput.setText(SettingsModel.convertCentimeterToFeetInches(current));
		}

		if (displayedValues == null)
		{
			inputField.setText(formatValue(current));
		}
		else
		{
			// displayedValues[0] belongs to minValue, so with a minimum of 40 the value 42 shows
			// entry 2.
			inputField.setText(displayedValues[current-minValue]);
		}
		// Moves the cursor to the end after each rewrite.
		inputField.setSelection(inputField.getText().length());
	}

	private void setValueFromText(CharSequence inputText)
	{
		final int current = parseValue(inputText.toString());
		// Out-of-range or unchanged values are not committed and fire no listener, but the display
		// is still rewritten. With a minimum of 40, a typed 30 reverts to the current value.
		if (current >= minValue && current <= maxValue && this.current != current)
		{
			previous = this.current;
			this.current = current;
			notifyValueChanged();
		}
		updateDisplay();
	}

	private int parseValue(String input)
	{
		if (displayedValues == null)
		{
			return Integer.parseInt(input);
		}
		else
		{
			for (int i = 0; i < displayedValues.length; i++)
			{
				// Don't force the user to type in jan when ja will do
				input = input.toLowerCase();
				// A case-insensitive prefix match returns the first displayed value that fits, so
				// with Jan before Jun, typing j picks Jan.
				if (displayedValues[i].toLowerCase().startsWith(input))
				{
					return minValue + i;
				}
			}

			try
			{
				return Integer.parseInt(input);
			}
			catch (NumberFormatException e)
			{
				// Text that matches no entry and is not a number maps to minValue.
				return minValue;
			}
		}
	}

	protected void setValue(int value)
	{
		// Wraps around the ends: with range 40 to 213, stepping up from 213 gives 40 and stepping
		// down from 40 gives 213. The listener is called even when the value does not change.
		if (value > maxValue)
		{
			value = minValue;
		}
		else if (value < minValue)
		{
			value = maxValue;
		}
		previous = current;
		current = value;
		notifyValueChanged();
		updateDisplay();
	}

	public void setRange(int minValue, int maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		// Resets the value to the new minimum without calling the listener.
		current = minValue;
		updateDisplay();
	}

	public int getCurrent()
	{
		return current;
	}

	public void setCurrent(int current)
	{
		// Does no range check and calls no listener, and previous keeps its old value.
		this.current = current;
		updateDisplay();
	}

	@Override
	public void onClick(View view)
	{
		// Commits any typed text first, so the step applies to what the user entered.
		commitInput(inputField);

		if(!inputField.hasFocus())
		{
			inputField.requestFocus();
		}

		if (IdIds.increment == view.getId())
		{
			// inchesStep is added before truncation: with a step of 1.5 from 100, increment gives
			// (int)102.5 = 102 and decrement gives (int)97.5 = 97.
			setValue((int) (current + 1 + inchesStep));
		}
		else if (IdIds.decrement == view.getId())
		{
			setValue((int) (current - 1 - inchesStep));
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
		{
			commitInput(v);
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Clearing focus commits any typed text through onFocusChange before repetition starts.
		inputField.clearFocus();
		if (IdIds.increment == v.getId())
		{
			incrementing = true;
			handler.post(repeatRunnable);
		}
		else if (IdIds.decrement == v.getId())
		{
			decrementing = true;
			handler.post(repeatRunnable);
		}
		// Returning true consumes the long press, so releasing the button does not also deliver a
		// click.
		return true;
	}

	public void stopIncrementing()
	{
		incrementing = false;
	}

	public void stopDecrementing()
	{
		decrementing = false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		incrementButton.setEnabled(enabled);
		decrementButton.setEnabled(enabled);
		inputField.setEnabled(enabled);
	}

	public void setOnChangeListener(OnValueChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public void setFormatter(ValueFormatter formatter) {
		this.formatter = formatter;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Rapid incr Speed
	//////////////////////////////////////////////////////////////////////////////////
	public void setSpeed(long speed) {
		this.speed = speed;
	}



	/**
	 * Accepts only input that is a prefix of one of the displayed values;
	 * without displayed values the numeric filter is used.
	 */
	private class DisplayedValuesFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			if (displayedValues == null)
			{
				// Without displayed values, the numeric rules apply instead.
				return numericFilter.filter(source, start, end, dest, dstart, dend);
			}

			CharSequence filtered = String.valueOf(source.subSequence(start, end));
			// Builds the text as it would read after the edit: the kept prefix, then the new
			// characters, then the kept suffix.
			String result = String.valueOf(dest.subSequence(0, dstart)) + filtered
					+ dest.subSequence(dend, dest.length());
			String str = String.valueOf(result).toLowerCase();
			for (String val : displayedValues)
			{
				String valLowerCase = val.toLowerCase();
				// The edit is kept if the result is a case-insensitive prefix of any displayed
				// value, e.g. ja for Jan. Otherwise the empty return drops the new characters.
				if (valLowerCase.startsWith(str))
				{
					return filtered;
				}
			}
			return "";
		}
	}

	/**
	 * Interface to listen for changes of the current value.
	 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface ValueFormatter {
		String format(int value);
	}


	/**
	 * Filter accepting only digits that keep the value at or below the maximum.
	 */
	private class NumericKeyListener extends NumberKeyListener {


		@Override
		protected char[] getAcceptedChars() {
			return acceptedChars;
		}

		/**
		 * Constructor
		 */
		public NumericKeyListener() {
			super();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.text.method.KeyListener#getInputType()
		 */
		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER;
		}

		// Accepted chars
		private final char[] acceptedChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		/*
		 * (non-Javadoc)
		 *
		 * @see android.text.method.NumberKeyListener#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			// accept default (empty string)
			CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
			// A null result from the base filter means every character was accepted unchanged, so
			// the raw source range is used.
			if (filtered == null)
			{
				filtered = source.subSequence(start, end);
			}

			String result = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());

			// An empty field is allowed so the user can delete everything; commitInput then
			// restores the current value.
			if("".equals(result))
				return result;

			// Only the maximum is checked while typing, because a value below the minimum may
			// still be the start of a valid one. With a maximum of 213, typing 4 after 21 is
			// rejected and typing 3 is accepted.
			if (parseValue(result) > maxValue) {
				return "";
			} else {
				return filtered;
			}
		}
	}
	public void setInputEnabled(boolean enabled)
	{
		// Toggles typing only; the buttons stay usable.
		inputField.setClickable(enabled);
		inputField.setFocusable(enabled);
	}

	public void setConvertCmToInches(boolean convertCmToInches)
	{
		// Both fields become non-focusable, so the user changes the value only through the
		// buttons, and the second field is shown.
		this.convertCmToInches = convertCmToInches;

		inputField.setClickable(false);
		inputField.setFocusable(false);

		inchesInput = (EditText) findViewById(IdIds.timepicker_input_inches);
		inchesInput.setClickable(false);
		inchesInput.setFocusable(false);
		inchesInput.setVisibility(View.VISIBLE);

		// Makes each button click move by more than one.
		inchesStep = 1.5;
	}
}
