// Stand-in for the UnionPay plugin's pay screen, written for this project.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views are built in code. It shows the trade number and always answers unpaid: the result is
 * RESULT_CANCELED with the extra "pay_result" = "cancel", however the screen is left.
 */
public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView tn = new TextView(this);
		tn.setText("交易号: " + getIntent().getStringExtra("tn"));
		root.addView(tn);
		Button cancel = new Button(this);
		cancel.setText("取消支付");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(cancel);
		setContentView(root);
	}
}
