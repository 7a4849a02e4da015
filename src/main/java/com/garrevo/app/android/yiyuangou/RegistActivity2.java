/*
 * Activity that shows the activity_regist layout and wires only the back control, which finishes
 * it; no other view in that layout gets a listener here, so nothing on the form responds.
 */
package com.garrevo.app.android.yiyuangou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class RegistActivity2 extends Activity {

	private TextView backTextView, registokTextView;
	private EditText usernamEditText, nicknameEditText, passwordEditText,
			passwordEditText2, emailEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
				
		backTextView = (TextView) findViewById(R.id.back);		
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
