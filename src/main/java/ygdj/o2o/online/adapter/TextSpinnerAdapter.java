package ygdj.o2o.online.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Plain text choices for a Spinner; getItem gives the String shown.
 */
public class TextSpinnerAdapter extends ArrayAdapter<String> {

	public TextSpinnerAdapter(Context ctx, String[] items) {
		super(ctx, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
