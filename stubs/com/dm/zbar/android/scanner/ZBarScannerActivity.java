package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the ZBar camera scanner, a device: no camera is read. The code that the camera
 * would read is typed into a field, and Scan hands it back as SCAN_RESULT, as the scanner does.
 */
public class ZBarScannerActivity extends Activity implements ZBarConstants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText code = new EditText(this);
		Button scan = new Button(this);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code.getText().toString()));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(scan);
		setContentView(layout);
	}
}
