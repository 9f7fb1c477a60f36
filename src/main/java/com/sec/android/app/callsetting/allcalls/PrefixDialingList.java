package com.sec.android.app.callsetting.allcalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.callsetting.R;
import com.sec.android.touchwiz.widget.TwSoftkeyItem;
import com.sec.android.touchwiz.widget.TwSoftkeyView;

import java.util.ArrayList;

/*
 * mState values: 1 = empty list, 2 = normal list, 3 = multi-select (delete) mode,
 * 4 = edit dialog shown.
 */
public class PrefixDialingList extends Activity{
	
	private PrefixNumAdapter prefixNumAdapter;
	/**
	 * prefixNumList and mPrefixNumList are kept parallel: same length and order, index i in one
	 * matches index i in the other. Every add, remove or replace touches both at the same index.
	 */
	private ArrayList<String> prefixNumList = new ArrayList<String>();
	private ArrayList<PrefixItem> mPrefixNumList = new ArrayList<PrefixItem>();
	private int mState, mSelectedItem;
	
	ListView listView;
	LinearLayout createItemLayout, 
						selectAllLayout, selectAll, createItem, emptyText;
	CheckBox selectAllCheck;
	TwSoftkeyView mSoftkeyView;
	private ArrayAdapter<String> mMultiChoiceAdapter;
	
	private int[] checkListInDelete = new int[5];
	
	TwSoftkeyItem mLeftSoftkey;
	
	LayoutInflater factory;
	EditText editText;
	private InputMethodManager imm;
	
	/**
	 * Column order fixes the cursor indexes read in showPrefixNumber: 0 is the id, 1 the number, 2
	 * the checked flag.
	 */
	private static String[] FROM = {
											ProviderConstants._ID,
											"prefix_number",
											"prefix_checked"
											};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.prefixdialing);

		PrefixDialingLayoutInit();

		PrefixDialingSetInitValue();

		PrefixDialingEventInit();

	}
	
	protected void onResume(){
		super.onResume();
		updateCreateItem();
		switch (mState) {
			// Returning while the edit dialog is open (state 4) asks for the keyboard again, using
			// the same 200 ms delay as when the dialog opens.
			case 4 : {
				
				editText.requestFocus();
				handler.postDelayed(new Runnable() {
					public void run() {
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
						
					}
				}, 200);
				break;
			}
		}
		
		
	}
	
	
	private void PrefixDialingLayoutInit(){


		selectAllLayout = (LinearLayout)findViewById(R.id.prefixdialing_selectall_layout);		
		selectAll = (LinearLayout)findViewById(R.id.prefixdialing_selectall);		
		createItemLayout = (LinearLayout)findViewById(R.id.prefixdialing_create_layout);
		createItem = (LinearLayout)findViewById(R.id.prefixdialing_create);		
		selectAllCheck = (CheckBox)findViewById(R.id.prefixdialing_selectall_checkbox);
		listView = (ListView)findViewById(R.id.prefixdialing_list);
		emptyText = (LinearLayout)findViewById(R.id.prefixdialing_empty);

		
		
		mSoftkeyView = (TwSoftkeyView)findViewById(R.id.softkeyview);
		mLeftSoftkey = (TwSoftkeyItem)findViewById(R.id.softkeyleft);

		factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alertdialog_num, null);
		editText = (EditText)textEntryView.findViewById(R.id.DialogText);
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		
	}
	
	public void softkeyLeftRun(View v){	
		
		// Walks from the last position down, so removing index i never shifts the lower indexes
		// still to be visited. The row id is read before the item is removed from mPrefixNumList.
		for (int i = listView.getCount()-1; i >= 0; i--) {				
		   if (listView.isItemChecked(i)) {		   
			   prefixNumList.remove(i);
			   int del_id = mPrefixNumList.get(i).id;
			   deletePrefixNumber(del_id);
			   mPrefixNumList.remove(i);
		   }
		}
		displayToast(getString(R.string.callsettings_body_delete));
		selectAllLayout.setVisibility(View.GONE);
		updateCreateItem();		
		mSoftkeyView.setVisibility(View.GONE);
		listView.setAdapter(prefixNumAdapter);
		
		// After deletion, the state falls back to empty (1) or normal (2) and the list adapter is
		// restored.
		mState = mPrefixNumList.isEmpty() == true ? 1 : 2;
		if (mState == 1) {
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	public void softkeyRightRun(View v){
		selectAllLayout.setVisibility(View.GONE);
		updateCreateItem();		
		mSoftkeyView.setVisibility(View.GONE);
		listView.setAdapter(prefixNumAdapter);
		mState = mPrefixNumList.isEmpty() == true ? 1 : 2;
	}
	
	private void PrefixDialingEventInit() {
		/*
		 * This button click event adds a new prefix number.
		 * After clicked, create the edit alertdialog.
		 */
		createItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mSelectedItem is 1-based: 0 means a new number is being added, and n means the
				// item at index n-1 is being edited.
				mSelectedItem = 0;
				mState = 4;				
				alertdialogPrefixNumber();
			}
		});
		
		/*
		 * Toggles the check state of every item in multi-select mode.
		 */
		selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the current box state and sets every row and the Delete softkey to its
				// opposite. One tap selects all, the next clears all.
				boolean checkIdentify = selectAllCheck.isChecked();
				for (int i = 0; i < listView.getCount(); i++) {
					listView.setItemChecked(i, !checkIdentify);
				}				
				selectAllCheck.setChecked(!checkIdentify);
				mLeftSoftkey.setEnabled(!checkIdentify);
			}
		});

		/*
		 * if normal mode
		 * The edit alertdialog appears when a list item is clicked.
		 * 
		 * if multi mode
		 * Count all of the checked items. When no item is checked the soft key
		 * left is disabled. Otherwise, soft key left is enabled. 
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long row_index) {

				if (mState == 2) {
					mSelectedItem = pos + 1;
					mState = 4;
					alertdialogPrefixNumber();
				} else if (mState == 3) {
					int cnt = 0;
					for (int i = 0; i < listView.getCount(); i++) {
						if (listView.isItemChecked(i)) cnt++;
						}
					mLeftSoftkey.setEnabled( cnt > 0);
					// The select-all box is ticked only when every row is checked.
					selectAllCheck.setChecked(cnt >= listView.getCount() ? true : false);
				}
			}
		});
	}
	
	/*
	 * Initialize the listView and emptyText. The emptyText
	 * takes the role of either hint or empty notice. If there is no
	 * item, the emptyText appears. The emptyText goes away the moment
	 * any item is added.
	 */
	private void PrefixDialingSetInitValue() {

		Cursor fillData = getPrefixNumber();		
		showPrefixNumber(fillData);
		// The cursor can be closed here because its values have already been copied into the
		// lists.
		if (fillData != null)
			fillData.close();
		
		// Starts as empty (1) and becomes normal (2) only if the provider returned rows.
		mState = 1;

		if (mPrefixNumList.size() > 0) {	
			emptyText.setVisibility(View.GONE);
			mState = 2;
		}
		
		prefixNumAdapter = new PrefixNumAdapter(PrefixDialingList.this, mPrefixNumList);
		mMultiChoiceAdapter =new ArrayAdapter<String>(PrefixDialingList.this, 
								R.layout.simple_list_item_multiple_choice, prefixNumList);
		listView.setAdapter(prefixNumAdapter);
	}

	
	/*
	 * Dialog offering to edit or delete the selected prefix item.
	 * Editing simply opens alertdialogPrefixNumber().
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id){
			case 100: {
				AlertDialog.Builder EditDeleteDialog = new AlertDialog.Builder(PrefixDialingList.this);
				CharSequence[] items = { getText(R.string.callsettings_sfk_edit), 
										getText(R.string.callsettings_sfk_delete)};
				// Requires mSelectedItem >= 1, since the title is the selected item's number.
				EditDeleteDialog.setTitle(mPrefixNumList.get(mSelectedItem-1).prefix_num);
				EditDeleteDialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch(item)
						{
						case 0 :
							mState = 4;
							alertdialogPrefixNumber();
							break;
						case 1 :
							// Removes the item from both lists and deletes its provider row. The
							// id is read before the PrefixItem is removed.
							prefixNumList.remove(mSelectedItem-1);
							int del_id = mPrefixNumList.get(mSelectedItem-1).id;
							deletePrefixNumber(del_id);
							mPrefixNumList.remove(mSelectedItem-1);							
							updateCreateItem();
							
							displayToast(getString(R.string.callsettings_body_delete));
							prefixNumAdapter.notifyDataSetInvalidated();								
							mState = mPrefixNumList.size() > 0 ? 2 : 1;
							if (mState == 1) {
								emptyText.setVisibility(View.VISIBLE);
							}
							break;								
						}
					}
				});
				dialog = EditDeleteDialog.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface mdialog) {
						
					}
				});
				break;
			}			
		}
		return dialog;		
	}
	
	

	@Override        
	public void onConfigurationChanged(Configuration myConfig) {
	            super.onConfigurationChanged(myConfig);           

	  Log.i("Configuration", "changed");
	}
	
	
	/*
	 * Only the normal list state offers a menu item, which enters
	 * the multi-select delete mode.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);		
		switch (mState) {
			case 1: {
				menu.clear();
				break;
			}
			case 2: {
				menu.clear();
				menu.add(0, 2, 0, getText(R.string.callsettings_sfk_delete))
				.setIcon(R.drawable.ic_menu_delete);
				break;
			}
			case 3: {
				menu.clear();
				break;
			}
			case 4: {
				menu.clear();
				break;
			}
		}
		return true;
	}
	
	
	/*
	 * Item 1 opens the add dialog; item 2 switches to multi-select
	 * mode, where the delete function exists on the left softkey.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		boolean result = false;
		switch (item.getItemId()) {
			case 1: {
				mSelectedItem = 0;
				mState = 4;	
				alertdialogPrefixNumber();
				result = true;
				break;
			}				
			case 2: {
				if (mState ==  2) {
					createItemLayout.setVisibility(View.GONE);
					selectAllLayout.setVisibility(View.VISIBLE);
					mSoftkeyView.setVisibility(View.VISIBLE);
					selectAllCheck.setChecked(false);
					mLeftSoftkey.setEnabled(false);
					// Multi-select uses the plain string list. The ListView tracks checks by
					// position, which matches mPrefixNumList because the two lists are parallel.
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					listView.setAdapter(mMultiChoiceAdapter);
					mState = 3;				
				}
				result = true;
				break;
			}				
		}
		return result;
	} 

	
	/*
	 * Handles what happens when back key is pressed.
	 * In multi-select mode it returns to the normal list.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK : {
				
				if (mState == 3) {
					selectAllLayout.setVisibility(View.GONE);
					mSoftkeyView.setVisibility(View.GONE);
					updateCreateItem();
					listView.setAdapter(prefixNumAdapter);
					mState = prefixNumList.isEmpty() == true ? 1 : 2;
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	
	/*
	 * The edit alertdialog is done by simply setting editText's
	 * content as the selected item. When the positive button
	 * is pressed the method savePrefixNumber() gets executed. 
	 */
	private void alertdialogPrefixNumber() {
		
		// Inflates a fresh view for every dialog and replaces the editText field, so
		// savePrefixNumber and the keyboard calls act on the field of the dialog now shown.
		View textEntryView = factory.inflate(R.layout.alertdialog_num, null);
		editText = (EditText)textEntryView.findViewById(R.id.DialogText);
		if (mSelectedItem > 0) {
			editText.setText(mPrefixNumList.get(mSelectedItem-1).prefix_num);
			editText.selectAll();
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.callsettings_prefix_dialog_title);
		ad.setView(textEntryView);
		ad.setPositiveButton(R.string.callsettings_sfk_save, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {								
								savePrefixNumber();
				}
		});
		ad.setNegativeButton(R.string.callsettings_sfk_cancel, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {								
								mState = prefixNumList.isEmpty() == true ? 1 : 2;
								imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);								
				}
		});
		ad.setCancelable(true);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				mState = prefixNumList.isEmpty() == true ? 1 : 2;
			}
		});
		
		AlertDialog alertDialog = ad.create();
		// Dismiss also fires after Save, Cancel and back-cancel, so mState always ends at 1 or 2
		// from the list size once the dialog closes.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface mdialog) {
				mState = prefixNumList.isEmpty() == true ? 1 : 2;
				
			}
		});
		alertDialog.show(); 	
		editText.requestFocus();
		
		// Posted 200 ms later, so the keyboard request runs after the dialog window has been shown
		// and has taken focus.
		handler.postDelayed(new Runnable() {
			public void run() {
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				
			}
		}, 200);			
		
	}
	
	/*
	 * Validates the entered number, then either updates the selected
	 * item (mSelectedItem > 0, keeping its checked value) or adds a new one.
	 * prefixNumList holds the plain strings for the multi-select list and
	 * mPrefixNumList holds the PrefixItem objects for the default list.
	 */
	private void savePrefixNumber(){
		
		// mState is reset first, so every rejection path below leaves the screen in the plain list
		// state (1 or 2).
		mState = prefixNumList.isEmpty() == true ? 1 : 2;
		String prefix_num = editText.getText().toString();

		// Duplicates are checked before emptiness, leaving out the item being edited. Numbers must
		// stay unique because the adapter finds items by number.
		if (checkAlreadyInUse(prefix_num)) {
			displayToast(editText.getText().toString() + "\n" + getString(R.string.callsettings_body_already_in_use));
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);		
		} else if(editText.getText().length() == 0) {
			displayToast(getString(R.string.callsettings_body_prefix_empty));
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} else {
			// stripSeparators drops characters that are not dialable, so any difference means the
			// input held such characters. For example, "12 34" becomes "1234" and is rejected.
			String output = PhoneNumberUtils.stripSeparators(prefix_num);
			if(output.equals(prefix_num) == false)
			{
				displayToast(getString(R.string.callsettings_body_prefix_wrong));
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			else
			{
				if (mSelectedItem > 0) {				
					prefixNumList.remove(mSelectedItem-1);
					prefixNumList.add(mSelectedItem-1, prefix_num);					
					// Editing keeps the row id and checked value and replaces the item at the same
					// index, so the position and the radio selection are preserved.
					int checked_value = mPrefixNumList.get(mSelectedItem-1).checked;
					int update_id = mPrefixNumList.get(mSelectedItem-1).id;
					updatePrefixNumber(prefix_num, checked_value, update_id);
					mPrefixNumList.remove(mSelectedItem-1);
					mPrefixNumList.add(mSelectedItem-1,new PrefixItem(prefix_num, update_id, checked_value));
					mSelectedItem = 0;				
				} else {
					prefixNumList.add(prefixNumList.size(), prefix_num);
					long id = addPrefixNumber(prefix_num);
					// A new number is always stored unchecked. The long row id is narrowed to int
					// to match PrefixItem.
					mPrefixNumList.add(new PrefixItem(prefix_num, (int)id, 0));	
					Log.e("TEST", "Added ID = " + String.valueOf(id)+ " prefix num = " + editText.getText().toString());
				}
				prefixNumAdapter.notifyDataSetInvalidated();

				editText.setText("");
				if (mPrefixNumList.size() > 0) {
					if (emptyText.getVisibility() != View.GONE) {
						emptyText.setVisibility(View.GONE);
					}
				}
				updateCreateItem();
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// Saving always leaves at least one item, so the state is normal (2).
				mState = 2;
			}
		}
	}
	
	private boolean checkAlreadyInUse(String prefix_num) {
		boolean inUse = false;
		for (int i = 0; i < prefixNumList.size(); i++){				
			if (i != mSelectedItem - 1 && mPrefixNumList.get(i).prefix_num.equals(prefix_num)) {	
				inUse = true;
				break;
			}
		}
		return inUse;
	}
	
	/*
	 * Inserts the row through the content resolver and parses
	 * the id of the added row from the returned Uri.
	 */
	private long addPrefixNumber(String prefix){

		ContentValues values = new ContentValues();

		values.put("prefix_number", prefix);
		values.put("prefix_checked", 0);	
		Uri new_uri = getContentResolver().insert(ProviderConstants.PREFIX_CONTENT_URI, values);

		// Expects the returned Uri to be .../prefix_num/<id>, so path segment 1 is the new row id.
		// A null Uri or a non-numeric segment makes this throw.
		long id = Long.parseLong(new_uri.getPathSegments().get(1));
		return id;		
	}

	
	/*
	 * The delete function is simply searching for the
	 * Uri of the row we want to delete and call delete
	 * function with that Uri. 
	 */
	private void deletePrefixNumber(int row_id) {

		Uri prefixnumUri = ContentUris.withAppendedId(ProviderConstants.PREFIX_CONTENT_URI, row_id);
		getContentResolver().delete(prefixnumUri, null, null);	
	}

	/*
	 * Similar with the delete function we start with searching for 
	 * the Uri of the row we want to change.
	 */
	private void updatePrefixNumber(String prefix, Integer checked, int row_id){

		ContentValues values = new ContentValues();
		values.put("prefix_number", prefix);
		values.put("prefix_checked", checked);
				
		Uri prefixnumUri = ContentUris.withAppendedId(ProviderConstants.PREFIX_CONTENT_URI, row_id);		 
		getContentResolver().update(prefixnumUri, values, null, null);
	}

	
	private Cursor getPrefixNumber(){		
		
		Cursor cur = getContentResolver().query(ProviderConstants.PREFIX_CONTENT_URI, FROM, null, null, null);		
		return cur;				
	}
	
	/*
	 * We show the PrefixNumber in database using the cursor.
	 * cursor's 0th element is the id of the row.
	 * cursor's 1st element is the prefix number field value.
	 * cursor's 2nd element is the checked value of the corresponding
	 * 1st element prefix number.
	 * The mPrefixNumList is simply an array of PrefixItem used by
	 * the prefix dialing list.
	 */
	private void showPrefixNumber(Cursor cur){		
		
		int idx = 0;
		// A null or empty cursor leaves both lists empty.
		if(cur != null && cur.moveToFirst() == true)
		{
			do {
				long mId = cur.getLong(0);
				String prefix  = cur.getString(1);
				int checked = cur.getInt(2);
				Log.i("TEST", "PrefixNum idx"+idx+" Number " + prefix + "ID = " + mId + "checked =" + checked);
				prefixNumList.add(idx++, prefix);
				mPrefixNumList.add(new PrefixItem(prefix, (int)mId, checked));
			} while (cur.moveToNext() == true);
		}
	}

	private void displayToast(String text) {
		Context context = getApplicationContext();		
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();	
	}

	
	/*
	 * Used to post the delayed soft input requests.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:					
					System.out.println("DONE");	
					break;
			}
		}
	};	
	
	
	/*
	 * Adapter for the default list. Each item has a RadioButton region
	 * that selects the active prefix, and a text region that opens the
	 * edit dialog on click and the edit/delete dialog on long click.
	 */
	private class PrefixNumAdapter extends BaseAdapter {
		
		private Activity context;
		private ArrayList<PrefixItem> prefixNumList;
		private LayoutInflater mInflater;
		
		public PrefixNumAdapter(Activity _context, ArrayList<PrefixItem> _prefixNumList) {			
			context = _context;
			mInflater = LayoutInflater.from(context);
			prefixNumList = _prefixNumList;
		}
						
		public int getCount() {
			return prefixNumList.size();
		}
		
		public Object getItem(int position) {
			return prefixNumList.get(position);
		}
		
		public long getItemId(int position) {
			// The row position is returned as the id, not the provider row id.
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final PrefixItem item = prefixNumList.get(position);
			ViewHolder viewHolder;
			if (v == null) {
				v = mInflater.inflate(R.layout.prefixdialingitem, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) v.findViewById(R.id.prefixnum_item_text);
				viewHolder.radio = (RadioButton) v.findViewById(R.id.prefixnum_item_radio);
				viewHolder.radio_layout = (LinearLayout) v.findViewById(R.id.prefixnum_radio_layout);
				viewHolder.text_layout = (LinearLayout) v.findViewById(R.id.prefixnum_text_layout);					
				v.setTag(viewHolder);
				Log.e("getView", "convertView is null");
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}			
			viewHolder.text.setText(item.prefix_num);			
			int checked = item.checked;			
			// Any nonzero checked value shows the radio as selected.
			viewHolder.radio.setChecked(checked == 0 ? false : true);			
			Log.e("getView", "prefix idx : " + position + " prefixNum = " + prefixNumList.get(position).prefix_num);
			
			// A recycled row may still show a pressed state from its previous use.
			if (viewHolder.radio_layout.isPressed()) {
				viewHolder.radio_layout.setPressed(false);				
			}
			viewHolder.radio_layout.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					Log.e("Prefix", "id = " + item.id + " number = " + item.prefix_num + " checked = " + item.checked);
					// Only acts when an unchecked item is tapped. It marks that one item checked
					// in memory and in the provider, then clears every other checked item, so at
					// most one prefix stays selected.
					if (item.checked <= 0) {
						item.checked = 1;						
						RadioButton radio = (RadioButton)v.findViewById(R.id.prefixnum_item_radio);
						radio.setChecked(true);					
						int update_id = item.id;									
						updatePrefixNumber(item.prefix_num, 1, update_id);
						for (int i = 0; i < prefixNumList.size(); i++){
							// Items are told apart by number, which works because numbers are
							// unique.
							if(!prefixNumList.get(i).prefix_num.equals(item.prefix_num)){
								if(prefixNumList.get(i).checked != 0){
									prefixNumList.get(i).checked = 0;
									update_id = prefixNumList.get(i).id;
									updatePrefixNumber(prefixNumList.get(i).prefix_num, 0, update_id);
									notifyDataSetChanged();
								}
							}
						}						
					}
				}
			});
			
			viewHolder.text_layout.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					int i = 0;					
					// Finds the index by number rather than by position, relying on numbers being
					// unique.
					while (i < mPrefixNumList.size() && !mPrefixNumList.get(i).prefix_num.equals(item.prefix_num)) {
						i++;
					}				
					mSelectedItem = i + 1;
					mState = 4;
					alertdialogPrefixNumber();
				}
			});
			
			viewHolder.text_layout.setOnLongClickListener(new View.OnLongClickListener() {					
				public boolean onLongClick(View v) {
					int i = 0;		
					while (i < mPrefixNumList.size() && !mPrefixNumList.get(i).prefix_num.equals(item.prefix_num)) {
						i++;
					}
					Log.e("Prefix", " i = "+i  + " mState = " + mState);
					boolean ret = true;
					if (mState == 2) {
						mSelectedItem = i + 1;	
						// Recreate the dialog so its title reflects the selected item
						removeDialog(100);
						showDialog(100);   
					} else ret = false;
					return ret;
				}
			});			
						
			return v;
		}

		class ViewHolder {
			TextView text;
			RadioButton radio;
			LinearLayout text_layout;
			LinearLayout radio_layout;
		}
		
	}

	private void updateCreateItem() {
		// At most five prefixes. The create row is also hidden while the multi-select layout is
		// visible.
		if (mPrefixNumList.size() < 5
				&& selectAllLayout.getVisibility() != View.VISIBLE) {
			createItemLayout.setVisibility(View.VISIBLE);
		} else {
			createItemLayout.setVisibility(View.GONE);
		}

	}


	public class PrefixItem {
		public String prefix_num;
		public int id;
		public int checked;
		
		public PrefixItem(String num, int _id, int check) {
			prefix_num = num;
			id = _id;
			checked = check;
		}
	}
}
