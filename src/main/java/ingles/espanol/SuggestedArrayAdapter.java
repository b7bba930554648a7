/*
 * Spinner adapter whose drop-down draws the first few entries with a suggested-row layout and the
 * rest with the plain spinner row. The closed spinner view comes from ArrayAdapter using the given
 * resource.
 */
package ingles.espanol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SuggestedArrayAdapter extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] items;
	private final int suggestedCount;
	
	SuggestedArrayAdapter(Context aContext, int aResId, String[] objects, int aSuggestedCount) {
		super(aContext, aResId, objects);

		context = aContext;

		// The count is capped at 3: a count of 5 marks positions 0 to 2, a count of 2 marks 0 and
		// 1, and zero or less marks none.
		suggestedCount = (aSuggestedCount < 3) ? aSuggestedCount : 3; // up to 3 suggestions
		items = objects;
	}


	private View createRowView(int aPosition, ViewGroup aParent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rowView;
		
		if (aPosition < suggestedCount) {
			rowView = inflater.inflate(R.layout.spinner_custom_row_suggested, aParent, false);
		} else {
			rowView = inflater.inflate(R.layout.spinner_custom_row, aParent, false);
		}
		
		TextView text = rowView.findViewById(R.id.textV1);
		text.setText(items[aPosition]);

		return rowView;
	}
	
	@Override
	public View getDropDownView(int aPosition, View aConvertView, ViewGroup aParent) {
		
		return createRowView(aPosition, aParent);
	}

}
