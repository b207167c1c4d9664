/*
 * Builds a vertical form entirely in code: two lines of text, then a horizontal row holding a
 * single-line e-mail field and a "Join" button. The field and button get fixed ids (10011 and
 * 10012), so the owner of the view finds them with findViewById and attaches the handlers. Without
 * those ids this class has no way to report the entered address.
 */
package org.evlavio.android.iconic;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialogView extends LinearLayout {
	private TextView tvName, tvPass;
	private EditText etMail, etPass;
	
	public CustomDialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(10, 0, 10, 0);

		tvName = new TextView(context);
		tvName.setPadding(0, 0, 0, 2);
		tvName.setText("WeeklyAndroid is our newsletter about games, apps, events and other Android news. We would love to have you as a reader!");
		addView(tvName, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView tv2 = new TextView(context);

		tv2.setPadding(0, 6, 0, 2);

		tv2.setText("Join with your email:");
		addView(tv2, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setOrientation(LinearLayout.HORIZONTAL);

		Button b1 = new Button(context);
		// The button id must stay exactly one above the field id. Iconic.showWADialog looks up
		// both views by these same numbers.
		b1.setId(10011+1);
		b1.setText("Join");		
		
		etMail = new EditText(context);
		etMail.setId(10011);
		etMail.setSingleLine();
		etMail.setWidth(220);
		// Moving focus right or down from the field lands on the Join button. This lets a keypad
		// user reach it without touching the screen.
		etMail.setNextFocusRightId(10011+1);
		etMail.setNextFocusDownId(10011+1);
		ll2.addView(etMail, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		ll2.addView(b1, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
		addView(ll2, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
}
