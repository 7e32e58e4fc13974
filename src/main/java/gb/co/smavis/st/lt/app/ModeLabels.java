package gb.co.smavis.st.lt.app;

import android.content.Context;

import gb.co.smavis.st.lt.R;

public class ModeLabels {

	/**
	 * Returns the empty string unless the switch picks case 2 or 3; a failed resource lookup also
	 * leaves it empty.
	 */
	public static String getModeLabel(Context context)
	{
		String mode = "";
		// The init mode is fixed at 1 in this build, so no label is chosen
		switch(1)
		{
			case 2:
				try {
					mode = context.getString(R.string.pilot_mode);					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					mode = context.getString(R.string.test_wide_mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

		return mode;
	}
	
}
