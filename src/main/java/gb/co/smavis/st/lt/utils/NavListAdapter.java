/*
 * Adapter for the navigation drawer list, where each DrawerMenuItem's type picks a row layout.
 * Each row's touch listener receives this adapter and the views that highlightRow recolours.
 * navigateTo handles types 3, 1, 2 and 7 and closes the drawers after any type. Navigation needs
 * the context to be an Activity, and type 7 needs a SmaTouchActivity. getView reads the stored
 * new-notice ids and the NFC state each time a row binds.
 */
package gb.co.smavis.st.lt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.SmaTouchActivity;
import gb.co.smavis.st.lt.WebViewActivity;

import java.util.ArrayList;

public class NavListAdapter extends BaseAdapter
{
	private ArrayList<DrawerMenuItem> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set to the position of the latest getView call, so it follows binding order, not the user's
	 * choice.
	 */
	private int selectedPosition = 0;
	protected SmaTouchActivity activity;
	float touchX = 0.0f, touchY = 0.0f;
	private View.OnClickListener pendingClickListener = null;
  /**
   * One header listener is shared by every header row.
   */
  private View.OnClickListener headerClickListener = new HeaderIconClickListener(this);
  DrawerLayout drawerLayout;
		
	public NavListAdapter(Context context, ArrayList<DrawerMenuItem> items, DrawerLayout drawerLayout) 
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
    this.drawerLayout = drawerLayout;
	}
	
	public DrawerMenuItem getNavItem(int position) {
    return items.get(position);
  }

  @Override
  protected void finalize() throws Throwable {
    // After this runs the fields are null, and getCount would throw.
    releaseReferences();
    super.finalize();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getNavItem(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Ids are plain positions, so they change whenever the item list changes.
    return position;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Type 4 shares the type 1 layout and is counted as its own type in getViewTypeCount.
    return items.get(position).type;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    selectedPosition = position;
    int viewType;

    AppLog.logDebug("NavListAdapter", "-------------------Position=" + selectedPosition);

    // The list passes a recycled view only for a row of the same view type, so the layout is
    // chosen only when inflating.
    if (convertView == null) {
      viewType = getItemViewType(position);
      switch (viewType) {
      case 0:
        viewType = R.layout.list_header;
        break;
      case 1:
      case 4:
        viewType = R.layout.list_row_item;
        break;
      case 2:
        viewType = R.layout.list_row_item_new;
        break;
      case 3:
        viewType = R.layout.list_row_item_txt;
        break;
      default:
        break;
      }
      convertView = inflater.inflate(viewType, parent, false);
    }
    // The type is read again because the switch above turned viewType into a layout id, and a
    // recycled view skipped that switch.
    viewType = getItemViewType(position);
    switch (viewType) {
    case 0:
      final ImageView headerIcon = (ImageView)convertView.findViewById(R.id.header_icon);
      final LinearLayout headerReadAreaLayout = (LinearLayout)convertView.findViewById(R.id.item_icon_layout);

      headerIcon.setBackgroundResource(items.get(position).iconResId);
      headerIcon.setOnClickListener(headerClickListener);
      break;
    case 1:
    case 4:
      final ImageView menuIcon = (ImageView)convertView.findViewById(R.id.item_icon);
      final TextView menuTextView = (TextView)convertView.findViewById(R.id.item_title);
      final LinearLayout menuReadTextAreaLayout = (LinearLayout)convertView.findViewById(R.id.item_icon_layout);
      final LinearLayout menuRowLayout = (LinearLayout)convertView.findViewById(R.id.row_layout);

      menuIcon.setImageResource(items.get(position).iconResId);
      menuTextView.setText(items.get(position).title);
      // The row's type goes to the listener, so one listener class serves both type 1 and type 4
      // rows.
      menuRowLayout.setOnTouchListener(new SlideMenuTouchListener(this, menuTextView, menuReadTextAreaLayout, viewType));

      break;
    case 2:
      final ImageView newItemIcon = (ImageView)convertView.findViewById(R.id.item_icon);
      final ImageView newItemBadge = (ImageView)convertView.findViewById(R.id.item_new);
      final TextView newItemTextView = (TextView)convertView.findViewById(R.id.item_title);
      final LinearLayout newItemRowLayout = (LinearLayout)convertView.findViewById(R.id.row_new_layout);
      final LinearLayout newItemReadTextAreaLayout = (LinearLayout)convertView.findViewById(R.id.item_icon_layout);

      newItemIcon.setImageResource(items.get(position).iconResId);
      newItemBadge.setBackgroundResource(items.get(position).badgeResId);
      // The badge shows while new notice ids are stored, as updateNewBadge decides.
      newItemBadge.setVisibility(PrefsHelper.hasStringSet("smatouch", "new_bbs_id", context) ? View.VISIBLE : View.INVISIBLE);
      newItemTextView.setText(items.get(position).title);

      newItemRowLayout.setOnTouchListener(new SlideUpTouchListener(this, newItemTextView, newItemReadTextAreaLayout));

      break;
    case 3:
      final ImageView imageView = (ImageView)convertView.findViewById(R.id.item_icon);
      final TextView nfcTxtTextView = (TextView)convertView.findViewById(R.id.item_txt);
      final TextView nfcTextView = (TextView)convertView.findViewById(R.id.item_title);
      final LinearLayout nfcTxtRowLayout = (LinearLayout)convertView.findViewById(R.id.row_txt_layout);
      final LinearLayout nfcTextReadTextAreaLayout = (LinearLayout)convertView.findViewById(R.id.item_icon_layout);

      imageView.setImageResource(items.get(position).iconResId);
      nfcTxtTextView.setText(items.get(position).text);

      // NFC state is read on every bind, so the toggle text follows a settings change once the
      // list redraws.
      int nfcToggleVal = DeviceUtils.getNfcState(context);

      DeviceUtils.applyToggleStyle(nfcToggleVal, nfcTxtTextView, context);
      nfcTextView.setText(items.get(position).title);

      nfcTxtRowLayout.setOnTouchListener(new SlideDownTouchListener(this, nfcTextView, nfcTextReadTextAreaLayout));

      break;
    }

    return convertView;
  }

  /**
   * Touch down paints the text and icon area #FF3B59; release restores white text on a fully
   * transparent background.
   */
  final void highlightRow(boolean isTouchDown, TextView tv, LinearLayout ll) {
    if (isTouchDown) {
    	tv.setTextColor(Color.parseColor("#FF3B59"));
    	ll.setBackgroundColor(Color.parseColor("#FF3B59"));
    } else {
    	tv.setTextColor(Color.parseColor("#FFFFFF"));
    	ll.setBackgroundColor(Color.parseColor("#00000000"));
    }
  }

  private void postToActivity() {
    // Casts at call time, so this throws for a context that is not a SmaTouchActivity.
    activity = ((SmaTouchActivity)context);
    activity.runOnUiThread(new DelayedHideRunnable(this));
  }

  private void releaseReferences()
  {
    // After this, any getView, getCount or navigation through this adapter fails.
    inflater = null;
    items = null;
    context = null;
  }

  final void navigateTo(int navType) {
    AppLog.logDebug("NavListAdapter", "nextActivity type=" + navType);

    // Any unknown type starts nothing but still closes the drawers.
    Intent i = null;

    switch (navType) {
    case 3:
      DeviceUtils.openNfcSettings((Activity)context);
      break;
    case 1:
      i = new Intent(context, WebViewActivity.class);
      i.putExtra("title", 1);
      break;
    case 2:
      i = new Intent(context, WebViewActivity.class);
      i.putExtra("title", 2);

      break;
    case 7:
      // Type 7 leaves i null, so only the posted runnable acts.
      postToActivity();
    }

    if (i != null) {
      // CLEAR_TOP with SINGLE_TOP reuses a WebViewActivity already in the task and drops
      // activities above it instead of stacking a copy; the zero transition then removes the
      // switch animation.
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(i);
      ((Activity)context).overridePendingTransition(0, 0);
    }
    drawerLayout.closeDrawers();
  }

  @Override
  public int getViewTypeCount()
  {
    // Five types, 0 to 4; getItemViewType must stay inside that range.
    return 5;
  }
}
