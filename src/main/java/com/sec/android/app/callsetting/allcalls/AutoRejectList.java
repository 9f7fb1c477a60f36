/*
 * Lets the user manage a list of phone numbers stored as rows of a content provider table
 * (reject_number, reject_checked), plus a leading row whose check box mirrors the system setting
 * unknown_mode. Two parallel lists back the screen: plain strings for the multiple-choice delete
 * view and AutoRejectItem objects for the custom adapter, and each add, edit or delete writes to
 * both lists and to the provider. mState drives the screen: 1 is only the unknown row, 2 is a list
 * with numbers, 3 is multiple-choice delete mode with the unknown row taken out, and 4 is the
 * add/edit dialog. Menu items, the back key, dialogs and picker results move between these states,
 * and onResume reloads the lists from the provider.
 */
package com.sec.android.app.callsetting.allcalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.callsetting.R;
import com.sec.android.touchwiz.widget.TwSoftkeyItem;
import com.sec.android.touchwiz.widget.TwSoftkeyView;

import java.util.ArrayList;

public class AutoRejectList extends Activity {
    /**
     * Column order matters: every reader takes getLong(0) as the row id, getString(1) as the
     * number and getInt(2) as the checked flag.
     */
    private static String[] FROM = { "_id", "reject_number", "reject_checked"};
    /**
     * onActivityResult reads index 1 of this projection, the number, from the picked contact row.
     */
    private static final String[] NUM_PROJECTION = new String[] {
      ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
      ContactsContract.CommonDataKinds.Phone.NUMBER,
      };
    /**
     * Asks a picker for a single contact phone data item; the MIME type is set once in the static
     * block below.
     */
    private static final Intent CONTACT_IMPORT_INTENT = new Intent(Intent.ACTION_GET_CONTENT);
    static {
    	CONTACT_IMPORT_INTENT.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    }
    /**
     * Shown only in delete mode, where tapping selectAll flips every list item and the select-all
     * box together.
     */
    LinearLayout selectAllLayout;
	LinearLayout selectAll;
	CheckBox selectAllCheck;
	/**
	 * Switches between autoRejectAdapter in states 1, 2 and 4 and mMultiChoiceAdapter in delete
	 * mode.
	 */
	ListView listView;
    LayoutInflater factory;
    /**
     * Starts as a field from an unattached layout, so it is never null before the first dialog;
     * each add/edit dialog replaces it with its own field.
     */
    EditText editText;
    /**
     * Wraps autoRejectNumList itself, so clearing and refilling that list changes what this
     * adapter shows.
     */
    private ArrayAdapter<String> mMultiChoiceAdapter;
    private AutoRejectAdapter autoRejectAdapter;
    private InputMethodManager imm;
    /**
     * Shown only in delete mode; the left key deletes the checked rows and stays disabled while
     * nothing is checked.
     */
    TwSoftkeyView mSoftkeyView;
    TwSoftkeyItem mLeftSoftkey;
    /**
     * Same length and order as mAutoRejectNumList, so one index addresses both; index 0 is the
     * unknown row except in state 3.
     */
    private ArrayList<String> autoRejectNumList = new ArrayList<String>();
    /**
     * Row 0 is the unknown row with a null id in every state except 3; the other rows carry
     * provider ids as strings.
     */
    private ArrayList<AutoRejectItem> mAutoRejectNumList = new ArrayList<AutoRejectItem>();
    /**
     * 0 only until the first onResume; afterwards 1 to 4 as described above.
     */
    private int mState = 0;
    /**
     * Index into mAutoRejectNumList of the row being edited or acted on; 0 means a new number,
     * since row 0 is the unknown row.
     */
    private int mSelectedItem = 0;
    private int[] checkListInDelete = new int[30];
    /**
     * Row count held before AutoRejectUpdateValue compares it with the provider's count.
     */
    private int mPrevNumCnt = 0;
    /**
     * Last add/edit dialog, kept so onResume can close it.
     */
    private AlertDialog createDialog = null;
    /**
     * Set when a number picker is started from the add/edit dialog, until the next resume.
     */
    private boolean mPicking = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autoreject);
        // Views are looked up first because the next two calls set the list adapter and attach
        // listeners to them.
        AutoRejectLayoutInit();
        AutoRejectSetInitValue();
        AutoRejectEventInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the edit/delete list dialog if it is showing; the helper swallows the exception
        // thrown when it was never shown.
        dismissDialogSafely(100);
        // Only an edit dialog for an existing row is closed here; an add dialog (mSelectedItem 0)
        // stays open, and so does an edit dialog that a picker has just put a number in.
        if (createDialog != null && mSelectedItem != 0 && !mPicking) {
        	createDialog.dismiss();
        	createDialog = null;
        }
        mPicking = false;
        // Does nothing outside delete mode.
        AutoRejectUpdateValue();

        if (mState == 0) {
        	// First resume after onCreate, which already filled the lists; a size above 1 means at
        	// least one stored number besides the unknown row.
        	mState = (mAutoRejectNumList.size() > 1) ? 2 : 1;
        } else {
        	Cursor c = null;
        	switch (mState) {
        	case 1:
        	case 2:
			    // Rebuilds both lists from the provider, so rows changed by another screen show
			    // up, then re-derives the state from the new size.
			    c = getAutoRejectNumber();
			    showAutoRejectNumber(c);
			    if (c != null) {
			    	c.close();
			    }
			    mState = (mAutoRejectNumList.size() > 1) ? 2 : 1;
			    listView.setAdapter(autoRejectAdapter);
        		break;
        	case 3:
	            // Delete mode with no numbers left: leave it and put the unknown row back;
	            // mAutoRejectNumList is already empty, so only the string list needs clearing.
	            if (mAutoRejectNumList.size() == 0) {
                    selectAllLayout.setVisibility(View.GONE);
                    mSoftkeyView.setVisibility(View.GONE);
                    int unknown_mode = Settings.System.getInt(getContentResolver(), "unknown_mode", 0);
                    autoRejectNumList.clear();
                    autoRejectNumList.add(0, getString(R.string.callsettings_allcalls_autoreject_unknown));
                    mAutoRejectNumList.add(0, new AutoRejectItem(getString(R.string.callsettings_allcalls_autoreject_unknown), null, unknown_mode));
                    listView.setAdapter(autoRejectAdapter);
                    mState = 1;
	            } else {
	            	// Otherwise keeps the select-all box and the delete key in step with the
	            	// current checks.
	            	updateDeleteItems();
	            }
	            break;
        	case 4:
				// The add/edit dialog survived a picker; reload the rows and give the field focus
				// and the keyboard again after 200 ms.
				c = getAutoRejectNumber();
				showAutoRejectNumber(c);
				if (c != null) {
					c.close();
				}
				listView.setAdapter(autoRejectAdapter);
			    editText.requestFocus();
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		            }
		        }, 200);
				break;
			default:
				break;
			}
		    // Refreshes the rows for whichever state was handled above.
		    autoRejectAdapter.notifyDataSetChanged();
        }
    }

    private void AutoRejectLayoutInit() {
    	selectAllLayout = (LinearLayout)findViewById(R.id.autoreject_selectall_layout);
    	selectAll = (LinearLayout)findViewById(R.id.autoreject_selectall);
    	selectAllCheck = (CheckBox)findViewById(R.id.autoreject_selectall_checkbox);

        listView = (ListView)findViewById(R.id.autoreject_list);
        mSoftkeyView = (TwSoftkeyView)findViewById(R.id.softkeyview);
        mLeftSoftkey = (TwSoftkeyItem)findViewById(R.id.softkeyleft);
        factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.alertdialog_num, null);
        editText = (EditText) textEntryView.findViewById(R.id.DialogText);
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    }

    private void AutoRejectSetInitValue() {
        int unknown_mode = Settings.System.getInt(getContentResolver(), "unknown_mode", 0);
		Cursor c = getAutoRejectNumber();
		showAutoRejectNumber(c);
		if (c != null) {
			c.close();
		}
        autoRejectAdapter = new AutoRejectAdapter(this, mAutoRejectNumList);
        mMultiChoiceAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_multiple_choice, autoRejectNumList);

        listView.setAdapter(autoRejectAdapter);
    }

    public void softkeyLeftRun(View v) {
    	// Walks from the last position down, so removing a row never shifts the index of a row
    	// still to be visited; with positions 1 and 3 checked, 3 goes first, then 1.
    	for (int i = listView.getCount() - 1; i >= 0; i--) {
    		if (listView.isItemChecked(i)) {
    			autoRejectNumList.remove(i);
    			// In delete mode every row has a provider id, since the unknown row with its null
    			// id was taken out on entry.
    			int del_id = Integer.parseInt(mAutoRejectNumList.get(i).id);
    			deleteAutoRejectNumber(del_id);
    			mAutoRejectNumList.remove(i);
    		}
    	}
        displayToast(getString(R.string.callsettings_body_delete));
        selectAllLayout.setVisibility(View.GONE);
		mSoftkeyView.setVisibility(View.GONE);
        int unknown_mode = Settings.System.getInt(getContentResolver(), "unknown_mode", 0);
        // Leaving delete mode: the unknown row goes back at index 0 of both lists before the
        // custom adapter is rebound.
        autoRejectNumList.add(0, getString(R.string.callsettings_allcalls_autoreject_unknown));
        mAutoRejectNumList.add(0, new AutoRejectItem(getString(R.string.callsettings_allcalls_autoreject_unknown), null, unknown_mode));
        listView.setAdapter(autoRejectAdapter);
        mState = (mAutoRejectNumList.size() > 1) ? 2 : 1;
    }
    public void softkeyRightRun(View v) {
        // Leaves delete mode without deleting, restoring the unknown row the same way the back key
        // does.
        int unknown_mode = Settings.System.getInt(getContentResolver(), "unknown_mode", 0);
        selectAllLayout.setVisibility(View.GONE);
		mSoftkeyView.setVisibility(View.GONE);
        autoRejectNumList.add(0, getString(R.string.callsettings_allcalls_autoreject_unknown));
        mAutoRejectNumList.add(0, new AutoRejectItem(getString(R.string.callsettings_allcalls_autoreject_unknown), null, unknown_mode));
        listView.setAdapter(autoRejectAdapter);
        mState = (mAutoRejectNumList.size() > 1) ? 2 : 1;
    }

    private void AutoRejectUpdateValue() {
    	// Works only in delete mode, where the lists hold stored numbers only.
    	if (mState != 3) return;

    	Cursor c = null;
    	int idx = 0;
    	mPrevNumCnt = mAutoRejectNumList.size();

		c = getAutoRejectNumber();
	    // First pass only counts provider rows; with 3 rows shown and 4 stored, idx 4 differs from
	    // mPrevNumCnt 3 and the lists are rebuilt.
	    if (c != null && c.moveToFirst()) {
	    	do {
	    		idx++;
	    	} while (c.moveToNext());
	    }
	    Log.i("AutoReject", "AutoRejectNum idx" + idx + " mPrevNumCnt " + mPrevNumCnt);
	    if (idx == mPrevNumCnt) {
	    	Log.i("AutoReject", "No change AutoRejectList Item");
	    	if (c != null) {
	    		c.close();
	    	}
	    } else {
        	idx = 0;
		    autoRejectNumList.clear();
		    mAutoRejectNumList.clear();
		    // Rebuilt without the unknown row, because delete mode keeps it out.
		    if (c != null && c.moveToFirst()) {
		    	do {
		    		long id = c.getLong(0);
			        String num = c.getString(1);
					int checked = c.getInt(2);
					Log.i("AutoReject", "AutoRejectNum idx" + idx + " Number " + num + "ID = " + id +"checked =" + checked);
					autoRejectNumList.add(idx++, num);
					mAutoRejectNumList.add(new AutoRejectItem(num, String.valueOf(id), checked));
		    	} while (c.moveToNext());
		    }
		    if (c != null) {
		    	c.close();
		    }
		    // Rebinding makes the multiple-choice view show the rebuilt list.
		    listView.setAdapter(mMultiChoiceAdapter);
	    }
    }

    private void AutoRejectEventInit() {
    	selectAll.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				// The new state is the opposite of the select-all box, so one tap checks all items
				// and the next unchecks all.
				boolean check = selectAllCheck.isChecked();
				for (int i = 0; i < listView.getCount(); i++) {
                    listView.setItemChecked(i, !check);
				}
				selectAllCheck.setChecked(!check);
	    		// The delete key is enabled exactly when all items were just checked.
	    		mLeftSoftkey.setEnabled(!check);
    		}
    	});
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mState == 1 || mState == 2) {
                	// Row 0's view has no click listeners of its own, so its taps reach this
                	// listener; other rows handle taps in their own sub-layouts.
                	if (position == 0) {
                		// Flips the unknown-row flag between 0 and 1 and stores it in the system
                		// setting at once.
                		int checked = (mAutoRejectNumList.get(0).checked == 0 ? 1 : 0);
                		mAutoRejectNumList.get(0).checked = checked;
                        Settings.System.putInt(getContentResolver(), "unknown_mode", checked);
	    				autoRejectAdapter.notifyDataSetInvalidated();
                	}
                } else if (mState == 3) {
                    // The list view has already toggled the tapped item, so only the count-driven
                    // controls need refreshing.
                    updateDeleteItems();
                }
            }
        });
    }

    protected Dialog onCreateDialog(int id) {
        AlertDialog alert = null;
        // Dialog 100 is the edit/delete list for the row at mSelectedItem; long-click calls
        // removeDialog first, so this runs again and the title matches the current row.
        switch (id) {
            case 100:
                // Title is the selected number
                AlertDialog.Builder EditDeleteDialog = new AlertDialog.Builder(this);
                CharSequence[] items = {
                        getText(R.string.callsettings_sfk_edit),
                        getText(R.string.callsettings_sfk_delete)
                };
                EditDeleteDialog.setTitle(mAutoRejectNumList.get(mSelectedItem).reject_num);
                EditDeleteDialog.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0: {
                                // Edit
                            	mState = 4;
                                // mSelectedItem is above 0 here, so the add/edit dialog opens
                                // filled with this row's number.
                                alertdialogAutoRejectNumber();
                                break;
                            }
                            case 1: {
                            	// Delete - no Dialog
                            	autoRejectNumList.remove(mSelectedItem);
                            	int del_id = Integer.parseInt(mAutoRejectNumList.get(mSelectedItem).id);
                    			deleteAutoRejectNumber(del_id);
                            	mAutoRejectNumList.remove(mSelectedItem);
                        		displayToast(getString(R.string.callsettings_body_delete));
                                autoRejectAdapter.notifyDataSetInvalidated();
                                // One number left besides the unknown row gives size 1 and state
                                // 1.
                                mState = (mAutoRejectNumList.size() > 1) ? 2 : 1;
                                break;
                            }
                            default:
                                break;
                        } /* switch (position) */
                    } /* onClick(DialogInterface dialog, int position) */
                }); /* setItems() */
                alert = EditDeleteDialog.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                break;
            default:
                break;
        }

        return alert;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs after the superclass call; no views or lists are rebuilt here.
		super.onConfigurationChanged(newConfig);
		
		Log.i("Configuration", "changed ");
	}


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    	// The menu is rebuilt from mState every time it is prepared.
    	switch (mState) {
      	case 1:
  			menu.clear();
  			menu.add(0, 1, 0, R.string.callsettings_sfk_create).setIcon(R.drawable.ic_menu_create);;
  			break;
      	case 2:
  			menu.clear();
  			// The size includes the unknown row: 29 numbers give size 30 and still offer Create,
  			// while 30 numbers give 31 and hide it, so Create stops at 30 stored numbers.
  			if (mAutoRejectNumList.size() <= 30) {
  				menu.add(0, 1, 0, R.string.callsettings_sfk_create).setIcon(R.drawable.ic_menu_create);
  			}
  			menu.add(0, 2, 0, R.string.callsettings_sfk_delete).setIcon(R.drawable.ic_menu_delete);
  			break;
        // Delete mode and the open dialog offer no menu items.
        case 3:
  			menu.clear();
        	break;
  		case 4:
  			menu.clear();
  			break;
      	}
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean ret = false;
        switch (item.getItemId()) {
        case 1:
        	// mSelectedItem 0 tells the dialog and the save step that this is a new number.
        	mSelectedItem = 0;
            mState = 4;
            alertdialogAutoRejectNumber();
            ret = true;
        	break;
        case 2:
            if (mState == 2) {
                // Entering delete mode: the unknown row is dropped from both lists so list
                // positions match stored rows, and the delete key waits for a check.
                mState = 3;
                selectAllLayout.setVisibility(View.VISIBLE);
        		selectAllCheck.setChecked(false);
                autoRejectNumList.remove(0);
                mAutoRejectNumList.remove(0);
                mLeftSoftkey.setEnabled(false);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setAdapter(mMultiChoiceAdapter);
                mSoftkeyView.setVisibility(View.VISIBLE);
            }
            ret = true;
        	break;
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // In delete mode, back leaves that mode instead of closing the screen.
                if (mState == 3) {
				    selectAllLayout.setVisibility(View.GONE);
					mSoftkeyView.setVisibility(View.GONE);
				    int unknown_mode = Settings.System.getInt(getContentResolver(), "unknown_mode", 0);
				    autoRejectNumList.add(0, getString(R.string.callsettings_allcalls_autoreject_unknown));
				    mAutoRejectNumList.add(0, new AutoRejectItem(getString(R.string.callsettings_allcalls_autoreject_unknown), null, unknown_mode));
				    listView.setAdapter(autoRejectAdapter);

                	// Counted after the unknown row is re-added, so one stored number gives size 2
                	// and state 2.
                	mState = (autoRejectNumList.size() > 1) ? 2 : 1;
                    ret = true;
                } else {
                    ret = super.onKeyUp(keyCode, event);
                }
                break;
            }
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }

        return ret;
    }


	private void alertdialogSearch() {
        AlertDialog.Builder SearchListDialog = new AlertDialog.Builder(this);
	    SearchListDialog.setTitle(R.string.callsettings_allcalls_search);
	    SearchListDialog.setItems(R.array.autoreject_alert, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int position) {
            	// Set before either picker starts, so the next onResume keeps the add/edit dialog
            	// open to receive the number.
            	mPicking = true;
            	switch (position) {
            	case 0:
            		// Request code 1: the picked number comes back in the NUMBER extra, read in
            		// onActivityResult.
            		Intent intent = new Intent("com.sec.android.app.dialertab.calllog.LogsListActivity");
                    intent.putExtra("OPTION", 1);
                    AutoRejectList.this.startActivityForResult(intent, 1);
                	break;
            	case 1:
            		// Request code 2: the result is a contact data URI, queried in
            		// onActivityResult.
            		AutoRejectList.this.startActivityForResult(CONTACT_IMPORT_INTENT, 2);
        			break;
            	default:
            		break;
            	}
    	  		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
	    SearchListDialog.show();
	}

    private void alertdialogAutoRejectNumber() {
        // Each call builds a new view and rebinds editText, so later saves and picker results use
        // the field of the newest dialog.
        View textEntryView = factory.inflate(R.layout.autoreject_dialog, null);
        editText = (EditText) textEntryView.findViewById(R.id.autoreject_dialog_text);
        ImageButton searchButton = (ImageButton)textEntryView.findViewById(R.id.autoreject_dialog_search_button);
    	// Only an existing row is prefilled, with all text selected so typing replaces it.
    	if (mSelectedItem > 0) {
			editText.setText(mAutoRejectNumList.get(mSelectedItem).reject_num);
			editText.selectAll();
    	}
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.callsettings_autoreject_dialog_title);
        ad.setView(textEntryView);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertdialogSearch();
            }
        });
        // The button closes the dialog even when the save is refused for a duplicate, empty or
        // malformed number.
        ad.setPositiveButton(R.string.callsettings_sfk_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAutoRejectNumber();
            }
        });
        ad.setNegativeButton(R.string.callsettings_sfk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel, back and dismiss all re-derive the state from the list size, leaving
                // state 4.
                mState = (autoRejectNumList.size() > 1) ? 2 : 1;
        	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mState = (autoRejectNumList.size() > 1) ? 2 : 1;
            }
        });

        createDialog = ad.create();
        // Runs after the button handlers too, so after a save the final state comes from the list
        // size: the first saved number gives size 2 and state 2.
        createDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mState = (autoRejectNumList.size() > 1) ? 2 : 1;
            }
        });
        createDialog.show();

	    editText.requestFocus();
        // The keyboard request is posted 200 ms after the dialog is shown rather than made at
        // once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
    /**
     * Builds row views for mAutoRejectNumList: position 0 uses the unknown-row layout, and the
     * rest get a check area and a text area with separate listeners.
     */
    private class AutoRejectAdapter extends BaseAdapter {
        class ViewHolder {
        	TextView text;
            CheckBox checkbox;
        	LinearLayout checkbox_layout;
        	LinearLayout text_layout;
        }
        public AutoRejectAdapter(Activity _context, ArrayList<AutoRejectItem> _autoRejectList) {
            context = _context;
            mInflater = LayoutInflater.from(context);
            autoRejectList = _autoRejectList;
        }

        public int getCount() {
            return autoRejectList.size();
        }

        public AutoRejectItem getItem(int position) {
            return autoRejectList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A new view is inflated on every call; convertView and the holder are not reused.
            ViewHolder viewHolder = new ViewHolder();
        	Log.e("getView", "autoreject idx : " + position + " rejectNum = " + autoRejectList.get(position).reject_num);
        	final AutoRejectItem item = autoRejectList.get(position);

            if (item != null) {
            	if (position == 0) {
            		v = mInflater.inflate(R.layout.autorejectunknown, null);
	            	viewHolder.text = (TextView)v.findViewById(R.id.autoreject_item_text);
	                viewHolder.checkbox = (CheckBox)v.findViewById(R.id.autoreject_item_checkbox);
            	} else {
	            	v = mInflater.inflate(R.layout.autorejectitem, null);

	            	viewHolder.text = (TextView)v.findViewById(R.id.autoreject_item_text);
	                viewHolder.checkbox = (CheckBox)v.findViewById(R.id.autoreject_item_checkbox);
	            	viewHolder.checkbox_layout = (LinearLayout)v.findViewById(R.id.autoreject_checkbox_layer);
	            	viewHolder.text_layout = (LinearLayout)v.findViewById(R.id.autoreject_text_layout);
	
	            	// Tapping the check area flips the row's flag and stores it right away, in the
	            	// system setting for the unknown row or in the provider row otherwise.
	            	viewHolder.checkbox_layout.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        if (mState == 1 || mState == 2) {
	                            Log.e("AutoReject", "id = " + item.id + " number = " + item.reject_num);
	                            Log.e("AutoReject", "View id : " + String.format("%08X",  v.getId()));
	            				// Flags are kept as 0 or 1; any value above 0 counts as checked.
	            				item.checked = (item.checked > 0 ? 0 : 1);
	                            CheckBox checkbox = (CheckBox)v.findViewById(R.id.autoreject_item_checkbox);
	                            checkbox.setChecked((item.checked == 0) ? false : true);
	            				if (item.id == null) {
			                        Settings.System.putInt(getContentResolver(), "unknown_mode", item.checked);
	            				} else {
			            			updateAutoRejectNumber(item.reject_num, item.checked, Integer.parseInt(item.id));
	            				}
	                        }
	                    }
	            	});
	            	// Tapping the text of a stored number opens it for editing; for the unknown
	            	// row it toggles the flag instead.
	            	viewHolder.text_layout.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        if (mState == 1 || mState == 2) {
	                        	if (item.id == null) {
		            				item.checked = (item.checked > 0 ? 0 : 1);
		                            // The unknown row is the first child of the list view, so its
		                            // check box is found there.
		                            CheckBox checkbox = (CheckBox)listView.getChildAt(0).findViewById(R.id.autoreject_item_checkbox);
		                            checkbox.setChecked((item.checked == 0) ? false : true);
	                                Settings.System.putInt(getContentResolver(), "unknown_mode", item.checked);
	                        	} else {
	                        		int i;
	                                // The row index is found by number; duplicates are refused on
	                                // save, so the first match is normally the row itself.
	                                for (i = 0; i < mAutoRejectNumList.size(); i++ ) {
	                                	if (mAutoRejectNumList.get(i).reject_num.equals(item.reject_num)) {
	                                		break;
	                                	}
	                                }
		                        	mSelectedItem = i;
		                            mState = 4;
		                            alertdialogAutoRejectNumber();
	                        	}
	                        }
	                    }
	                });
	                // Long press opens the edit/delete list only in state 2 and never for row 0.
	                viewHolder.text_layout.setOnLongClickListener(new View.OnLongClickListener() {
	                    @Override
	                    public boolean onLongClick(View v) {
	                    	boolean ret = false;
	                		int i;
	                        for (i = 0; i < mAutoRejectNumList.size(); i++ ) {
	                        	if (mAutoRejectNumList.get(i).reject_num.equals(item.reject_num)) {
	                        		break;
	                        	}
	                        }
	                        Log.e("AutoReject", " i = " + i + " mState = " + mState);
	                        if (i != 0) {
	                        	if (mState == 2) {
	                        		mSelectedItem = i;
	                                // Removing the cached dialog makes onCreateDialog build it
	                                // again with the current number as title.
	                                removeDialog(100);
	                                showDialog(100);
	                                ret = true;
	                        	}
	                        }
	            	    	return ret;
	                    }
	            	});

            	}
            	viewHolder.text.setText(item.reject_num);
				int checked = item.checked; 
				Log.i("TEST", "mState " + mState + "position = " + position + " checked = " + checked);
            	// Any flag above 0 shows as checked.
            	viewHolder.checkbox.setChecked((checked > 0 ? true : false));
			}
			return v;
        }

        private Activity context;
        private ArrayList<AutoRejectItem> autoRejectList;
        private LayoutInflater mInflater;
    }


    /**
     * Returns 3 for null, -1 for an empty string, 0 when all characters are digits, 2 when all are
     * non-digits and 1 when digits and non-digits are mixed; a leading '+' is skipped only if more
     * characters follow.
     */
    public static int isNum(String str) {
        byte[] buf;
        int type = -1;

        if (str == null) {
    	    return 3; // it is not string type
        }

        buf = str.getBytes();

        if (buf == null) {
            return 3;
        }

        int index = 0;

        if (buf.length > 1 && buf[0] == '+') {
            index++;
        }

        for (; index < buf.length; index++) {
            // The bounds '/' and ':' take in exactly the characters '0' to '9'.
            if (buf[index] > '/' && buf[index] < ':') { // it is number
                if (type == -1) {
                    type = 0;
                } else if (type == 0) {
                    /* do nothing */
                } else {
                    // A digit after non-digits turns type 2 into 1: "a5" goes -1, 2, 1.
                    type = 1;
                }
            } else { // it is not number
                if (type == -1) {
                    type = 2; // it is string type
                } else if (type == 0) {
                    // A non-digit after digits gives mixed: "5a" goes -1, 0, 1, while "+123" stays
                    // 0 and "+" alone gives 2.
                    type = 1; // it is mixed type
                } else {
                    /* do nothing */
                }
            }
        }

        return type;
    }

    /**
     * Digits pass at any position; '+' passes only as the first character.
     */
    public static final boolean isNonSeparator(char c, int pos) {
	        if (pos == 0)
	            return (c >= '0' && c <= '9') || c == '+';
	        else
	            return (c >= '0' && c <= '9');
	}

    /**
     * Keeps digits and a leading '+': "+1-234" becomes "+1234", while "1+2" becomes "12" because
     * its '+' is not first.
     */
    public String stripSeparators(String str) {
        if (str == null) {
            return null;
        }

        int len = str.length();
        StringBuilder ret = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);

            if (isNonSeparator(c, i)) {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        String num = "";
        switch (requestCode) {
        case 1:
        	// A result other than RESULT_OK leaves the field unchanged and num empty, so only the
        	// keyboard is shown again.
        	if (resultCode == RESULT_OK) {
	            Log.i("TEST", "[LogsPickerActivity.onActivityResult] uri:" + data.getDataString());
	            String logsNum = data.getStringExtra("NUMBER");
	            editText.setText(logsNum);
	            num = logsNum;
			}
        	break;
        case 2:
            // A cancelled or empty contact pick returns early, before the keyboard is shown again.
            if (resultCode != RESULT_OK) {
                Log.i("AutoReject", "onActivityResult: cancelled.");
                return;
            }

            Cursor c = getContentResolver().query(data.getData(), NUM_PROJECTION,
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                // The contact's number is reduced to digits and a leading '+' before it goes into
                // the field.
                String contactNum = stripSeparators(c.getString(1));
                c.close();
                editText.setText(contactNum);
                num = contactNum;
            } else {
                if (c != null) {
                    c.close();
                }
                Log.w("AutoReject", "onActivityResult: bad contact data, no results found.");
                return;
            }

    	    break;
        default:
            break;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
        

        // Puts the cursor after the inserted number.
        if (num != null && num.length() > 0) {
	        editText.setSelection(num.length());
        }
    }

    /**
     * Used for the delayed keyboard requests; handleMessage reacts only to what 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                System.out.println("DONE");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Checks run in this order: duplicate, then empty, then format. The duplicate scan covers
     * every row but the one being edited, including the unknown row's label. An isNum result above
     * 0 rejects anything with a non-digit other than a leading '+'.
     */
    private void saveAutoRejectNumber() {
    	// Set first so a refused save still leaves state 4, matching the dialog the button has
    	// already closed.
    	mState = (autoRejectNumList.size() > 1) ? 2 : 1;
	    if (checkAlreadyInUse(editText.getText().toString())) {
	        displayToast((editText.getText().toString() + "\n" + getString(R.string.callsettings_body_already_in_use)));
	        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	    } else if (editText.getText().length() == 0) {
	        displayToast(getString(R.string.callsettings_body_autoreject_empty));
	        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	    } else if (isNum(editText.getText().toString()) > 0) {
	        displayToast(getString(R.string.callsettings_body_autoreject_wrong));
	        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	    } else if (editText.getText().toString().length() != 0) {
	    	// Editing replaces the row in place in both lists and turns its flag back on (1),
	    	// whatever it was before.
	    	if(mSelectedItem > 0) {
	    		autoRejectNumList.remove(mSelectedItem);
	    		autoRejectNumList.add(mSelectedItem, editText.getText().toString());
    			int update_id = Integer.parseInt(mAutoRejectNumList.get(mSelectedItem).id);
    			updateAutoRejectNumber(editText.getText().toString(), 1, update_id);
    			mAutoRejectNumList.remove(mSelectedItem);
    			mAutoRejectNumList.add(mSelectedItem, new AutoRejectItem(editText.getText().toString(), String.valueOf(update_id), 1));
	    		// Reset so the next dialog counts as a new number unless a row is chosen again.
	    		mSelectedItem = 0;
	    	} else {
		        // A new number goes at the end of both lists, with the id the provider returned.
		        autoRejectNumList.add(autoRejectNumList.size(), editText.getText().toString());
		        long id = addAutoRejectNumber(editText.getText().toString());
	            mAutoRejectNumList.add(new AutoRejectItem(editText.getText().toString(), String.valueOf(id), 1));
                Log.e("TEST", "Added ID = " + String.valueOf(id) + " autoreject num = " + editText.getText().toString());
	    	}
	        autoRejectAdapter.notifyDataSetInvalidated();

	        editText.setText("");
    	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    	    mState = 2;
	    }
    }
    /**
     * The unknown row's label is always compared; when editing, the edited row is skipped, so
     * saving row 2 with its own number returns false.
     */
    private boolean checkAlreadyInUse(String Num) {
        for (int i = 0; i < mAutoRejectNumList.size(); i++) {
        	if ((i == 0 || i != mSelectedItem) && mAutoRejectNumList.get(i).reject_num.equals(Num)) {
        		return true;
        	}
        }
    	return false;
    }

    /**
     * One list row: the number or label, the provider id as a string (null for the unknown row)
     * and the flag, 0 or 1.
     */
    public class AutoRejectItem {
        public AutoRejectItem(String num, String _id, int check) {
        	reject_num = num;
        	id = _id;
        	checked = check;
        }
        public String reject_num;
        public String id;
        public int checked;
    }

	/**
	 * New rows always start checked (1).
	 */
	private long addAutoRejectNumber(String number) {
		ContentValues values = new ContentValues();
		values.put("reject_number", number);
		values.put("reject_checked", 1);

		Uri new_uri = getContentResolver().insert(ProviderConstants.AUTOREJECT_CONTENT_URI, values);
        // Expects path segment 1 of the returned URI to be the numeric id, as in a path of
        // /table/7 giving 7.
        long id = Long.parseLong(new_uri.getPathSegments().get(1));
		return id;
	}

	/**
	 * Addresses one row by appending its id to the table URI.
	 */
	private void deleteAutoRejectNumber(int rowId) {
		Uri autorejectnumUri = ContentUris.withAppendedId(ProviderConstants.AUTOREJECT_CONTENT_URI, rowId);
		getContentResolver().delete(autorejectnumUri, null, null);
	}

	/**
	 * Writes both number and flag, so a flag toggle also rewrites the number unchanged.
	 */
	private void updateAutoRejectNumber(String number, Integer checked, int rowId) {
		ContentValues values = new ContentValues();
		values.put("reject_number", number);
		values.put("reject_checked", checked);

		Uri autorejectnumUri = ContentUris.withAppendedId(ProviderConstants.AUTOREJECT_CONTENT_URI, rowId);
		getContentResolver().update(autorejectnumUri, values, null, null);
	}

	/**
	 * Returns every row in the provider's default order, with no selection or sort; callers close
	 * the cursor.
	 */
	private Cursor getAutoRejectNumber() {
		Cursor c = getContentResolver().query(ProviderConstants.AUTOREJECT_CONTENT_URI,
				FROM,
                null, 
                null,
                null);
		return c;
	}

	/**
	 * Refills both lists in place, so the adapters that hold them see the change; the unknown row
	 * is left out only in delete mode, and the cursor stays open for the caller to close.
	 */
	private void showAutoRejectNumber(Cursor c) {
    	int idx = 0;
    	autoRejectNumList.clear();
    	mAutoRejectNumList.clear();
    	if (mState != 3) {
            int unknown_mode = Settings.System.getInt(getContentResolver(), "unknown_mode", 0);
			autoRejectNumList.add(idx++, getString(R.string.callsettings_allcalls_autoreject_unknown));
			mAutoRejectNumList.add(new AutoRejectItem(getString(R.string.callsettings_allcalls_autoreject_unknown), null, unknown_mode));
    	}
        if (c != null) {
		    if (c.moveToFirst()) {
		    	do {
			        long rowId = c.getLong(0);
			        String num = c.getString(1);
					int checked = c.getInt(2);

					Log.i("TEST", "AutoRejectNum idx" + idx + " Number " + num + "ID = " + rowId +"checked =" + checked);
					autoRejectNumList.add(idx++, num);
					mAutoRejectNumList.add(new AutoRejectItem(num, String.valueOf(rowId), checked));
	        	} while (c.moveToNext());
		    }
        }
		Log.e("AutoReject", "State : " + mState + " Prev cnt : " + mPrevNumCnt + "  Cnt : " + mAutoRejectNumList.size());
	}

	private void displayToast(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Enables the delete key when at least one item is checked, and checks select-all only when
	 * all are; an empty list gives 0 >= 0 and a checked box.
	 */
	private void updateDeleteItems() {
		int checked_cnt = 0;
		for (int i = 0; i < listView.getCount(); i++) {
			if (listView.isItemChecked(i)) {
			    checked_cnt++;
			}
		}
		mLeftSoftkey.setEnabled(checked_cnt > 0);
		selectAllCheck.setChecked((checked_cnt >= listView.getCount() ? true : false));
	}

	/**
	 * dismissDialog throws IllegalArgumentException for a dialog id never shown through
	 * showDialog, and that case is ignored.
	 */
	private void dismissDialogSafely(int id) {
		try {
			dismissDialog(id);
		} catch (IllegalArgumentException e) {
			// NOP
		}
	}
}
