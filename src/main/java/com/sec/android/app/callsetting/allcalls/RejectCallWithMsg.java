/*
 * Activity that lists the saved call-reject messages and lets the user add, edit and delete them
 * through the reject-message content provider. onCreate loads the rows newest first into two
 * parallel lists, one of texts and one of row ids, with matching indexes. Both list adapters are
 * backed by that same text list. An integer mode drives the UI: 1 is an empty list, 2 is a normal
 * list, 3 is multi-select delete and 4 is the edit dialog. Every edit changes the in-memory lists
 * and the provider row together, and then refreshes the adapter.
 */
package com.sec.android.app.callsetting.allcalls;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.android.app.callsetting.R;
import com.sec.android.touchwiz.widget.TwSoftkeyItem;
import com.sec.android.touchwiz.widget.TwSoftkeyView;

import java.util.ArrayList;

public class RejectCallWithMsg extends Activity  {
LinearLayout selectAllLayout, selectAll, createItemLayout, createItem;
CheckBox selectAllCheck;
ListView listView;
/**
 * Projection for the query; showRejectMessage reads the columns by position (0 id, 1 text, 2
 * flag), so the order here matters.
 */
private static String[] FROM =  { "_id", "reject_message", "edit_checked"};
	  
    private int mEdited;
    /**
     * One-based index into rejectMsgList of the message being edited; 0 means a new message, so
     * that index minus one is -1 and matches no entry.
     */
    private int mSelectedItem;
	LayoutInflater factory;
    EditText editText;
    private InputMethodManager imm;
    /**
     * Holds each row's _id as a string at the same index as its text in rejectMsgList; every add
     * or remove must touch both lists.
     */
    private ArrayList<String> rejectMsgList = new ArrayList<String>();
    private ArrayList<String> rejectMsgListID = new ArrayList<String>();
  	/**
  	 * UI mode: 1 empty list, 2 normal list, 3 multi-select delete, 4 edit dialog open; the key,
  	 * menu and click handlers branch on it.
  	 */
  	private int mState;
  	/**
  	 * Both adapters wrap rejectMsgList itself, so changing the list and invalidating an adapter is
  	 * enough to refresh either view.
  	 */
  	private ArrayAdapter<String> mMultiChoiceAdapter, mListAdapter;
  	TwSoftkeyView mSoftkeyView;
  	TwSoftkeyItem mLeftSoftkey;
  	LinearLayout emptyText;
  	
	
	protected final View.OnClickListener mCreateClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        mSelectedItem =0;
	        mState = 4;	 	       
	        alertdialogRejectMessage();
	    }
	};
	 	
  	/**
  	 * Used here as the target of postDelayed for showing the keyboard; a posted Runnable runs
  	 * without going through handleMessage.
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


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.rejectcallwithmsg);
        mEdited = Settings.System.getInt(getContentResolver(),"edit_mode",1);
		        
        selectAllLayout = (LinearLayout) findViewById(R.id.rejectcallwithmsg_selectall_layout);
        selectAll = (LinearLayout) findViewById(R.id.rejectcallwithmsg_selectall);
        selectAllCheck = (CheckBox) findViewById(R.id.rejectcallwithmsg_selectall_checkbox);
        createItemLayout = (LinearLayout)findViewById(R.id.rejectcallwithmsg_create_layout);
        createItem = (LinearLayout) findViewById(R.id.rejectcallwithmsg_create);
        listView = (ListView) findViewById(R.id.rejectcallwithmsg_list);
		emptyText = (LinearLayout)findViewById(R.id.rejectcallwithmsg_empty);
		
        mSoftkeyView = (TwSoftkeyView)findViewById(R.id.softkeyview);
	    mLeftSoftkey = (TwSoftkeyItem)findViewById(R.id.softkeyleft);
        factory = LayoutInflater.from(this);	      
        View textEntryView = factory.inflate(R.layout.fakecall_text, null);
        editText = (EditText)textEntryView.findViewById(R.id.DialogText);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    	// The cursor is drained into the in-memory lists and closed at once, so later code never
    	// reads from it again.
    	Cursor rejectMsgCursor = getRejectMessage();
        showRejectMessage(rejectMsgCursor);

    	if(rejectMsgCursor != null)
        rejectMsgCursor.close();

        // Starts in mode 1 and switches to mode 2 only when at least one message was loaded, which
        // also hides the empty-list view.
        mState = 1;
            		    
	    if (rejectMsgList.size() > 0)
	     {
		 emptyText.setVisibility(View.GONE);
		 mState = 2;
        } 

        mListAdapter = new ArrayAdapter<String> (this, R.layout.simple_list_item,rejectMsgList);
        mMultiChoiceAdapter = new ArrayAdapter<String>(this,             
            				R.layout.simple_list_item_multiple_choice, rejectMsgList); 
        listView.setAdapter(mListAdapter);
        
        // Opens the dialog in new-message mode: mSelectedItem 0 makes alertdialogRejectMessage
        // leave the field empty and makes saveRejectMessage insert.
        createItem.setOnClickListener(new View.OnClickListener(){
     	    
        public void onClick(View v) {
        	mSelectedItem =0;
        	mState = 4;	 	       
   	        alertdialogRejectMessage();
        	}});
        
        // Flips every row to the opposite of the current select-all state; the delete softkey is
        // enabled only when that leaves all rows checked.
        selectAll.setOnClickListener(new View.OnClickListener(){
     	  public void onClick(View v) {   		  
     		 boolean bChecked = selectAllCheck.isChecked();
  			  
  			 for(int i = 0; i < listView.getCount(); i++)
  		        listView.setItemChecked(i, (!bChecked));
  			  
  			 selectAllCheck.setChecked((!bChecked));
  			 mLeftSoftkey.setEnabled(!bChecked);
      }});
    		 
        // In mode 2 a tap edits the tapped row (index 2 gives mSelectedItem 3); in mode 3 it only
        // recounts the checks to update the delete key and the select-all box.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int index, long row){
            	             	
                  if (mState == 2)
                  {
                  mSelectedItem = index + 1;
			      mState = 4;
				  alertdialogRejectMessage();
                  }
                  else if(mState == 3){
                  int chkCount = 0;
                           	  
                  for(int i = 0; i < listView.getCount(); i++)
                        if(listView.isItemChecked(i))
                        	chkCount++;
             
                  if(chkCount > 0)
                  {
                    mLeftSoftkey.setEnabled(true);                            	
                  }
                  else
                  {
                  	mLeftSoftkey.setEnabled(false);                  		
                  }
            		
                  // The select-all box is ticked only once every row is checked, so unchecking any
                  // single row clears it again.
                  if(chkCount >= parent.getCount())
                  {
                	  selectAllCheck.setChecked(true);                           		
                  }
                  else
                	  selectAllCheck.setChecked(false); 
         }}});
	}



    @Override
    protected void onResume() {
    super.onResume();
    Log.i("Rejectcall","OnResume");

    // The create row is hidden at 10 or more messages, and also while selection mode is shown.
    if ((rejectMsgList.size() >= 10) || (selectAllLayout.getVisibility() == View.VISIBLE))
    	createItemLayout.setVisibility(View.GONE);
    else
        createItemLayout.setVisibility(View.VISIBLE);

    mEdited = Settings.System.getInt(getContentResolver(),"edit_mode",0);
		
    // If the activity comes back with the edit dialog open, the keyboard is shown again after a
    // 200 ms delay so the dialog window can take focus first.
    switch (mState) {
        case 4:
            editText.requestFocus();
            handler.postDelayed(new Runnable() 
            {
            public void run() 
            {
            imm.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
            }

            }, 200);
        break; 
    }
      
     
    }
    
    
    /**
     * Deletes every checked row from the provider and from both lists, then leaves selection mode.
     */
    public void softkeyLeftRun(View v) 
	   {  int del_id;
		   boolean deleted = false;
		   // Walks from the end so that removing an index does not shift rows not yet visited;
		   // with rows 1 and 3 checked out of 4, removing 3 first leaves index 1 still pointing at
		   // the right row.
		   for (int i = listView.getCount() - 1; i >= 0; i--)
		   {
		        	if (listView.isItemChecked(i))
		        	{   		            
		           // The provider row id comes from the parallel id list at the same index as the
		           // checked row.
		           del_id = Integer.parseInt(rejectMsgListID.get(i));
		      	   deleteRejectMessage(del_id);
		           rejectMsgList.remove(i);
		           rejectMsgListID.remove(i);

		           deleted = true;
		           if (rejectMsgList.size() >= 10)
		           createItemLayout.setVisibility(View.GONE);
		           else
		           createItemLayout.setVisibility(View.VISIBLE);
		           
		       }    
		   }
		   // The UI is reset only if something was deleted; otherwise selection mode stays open.
		   if (deleted) 
		   {
			   displayToast(getString(R.string.callsettings_body_delete));
		       mListAdapter.notifyDataSetInvalidated();
		       selectAllLayout.setVisibility(View.GONE);	  		    	   
		       mSoftkeyView.setVisibility(View.GONE);
		       listView.setAdapter(mListAdapter);

		       if (rejectMsgList.size() < 10)
		     	   createItemLayout.setVisibility(View.VISIBLE);
		       else
		     	   createItemLayout.setVisibility(View.GONE);

		       // Back to mode 2, or to mode 1 with the empty view shown when every message was
		       // deleted.
		       mState = rejectMsgList.isEmpty() ? 1 : 2;
		       
		       if (mState == 1) {
		     	emptyText.setVisibility(View.VISIBLE);
		       }
		       
		       	
	   }
   }
	 /**
	  * Leaves selection mode without deleting: it restores the single-choice adapter, the create
	  * row (below 10 messages) and the list mode.
	  */
	 public void softkeyRightRun(View v) {
		listView.setAdapter(mListAdapter);

		if (rejectMsgList.size() >= 10)
		  	 createItemLayout.setVisibility(View.GONE);
		else
		   	 createItemLayout.setVisibility(View.VISIBLE);

		selectAllLayout.setVisibility(View.GONE);	  		    	   
        mSoftkeyView.setVisibility(View.GONE);
     
        mState = rejectMsgList.isEmpty() ? 1 : 2;
     }


	 
	 @Override
    	 public void onConfigurationChanged(Configuration homeConfig) 
    	 { 
    		 super.onConfigurationChanged(homeConfig); 	  

    	     Log.i("Configuration", "changed"); 
    	 }
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	        super.onPrepareOptionsMenu(menu);

	        // Only mode 2 offers a menu, a single Delete item with id 2, which
	        // onOptionsItemSelected turns into selection mode.
	        switch (mState)
	        {
	        case 1: // Empty list
	        	menu.clear(); 
                	break;
	        case 2: 
	            menu.clear();
	            menu.add(0, 2, 0, getText(R.string.callsettings_sfk_delete))
	            .setIcon(R.drawable.ic_menu_delete);

	             break;
	        case 3: // Selection mode
		     menu.clear();
		     break;
	        case 4: // Editing mode
		     menu.clear();
		     break;
	        default:
		     break;
	        }
	        return true;
	    }
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        super.onOptionsItemSelected(item);
	        switch (item.getItemId()) {
	        case 2:
	            // Entering selection mode swaps in the multi-choice adapter, hides the create row
	            // and keeps the delete softkey disabled until a row is checked.
	            if (mState ==2)
		     {
	          	selectAllLayout.setVisibility(View.VISIBLE);
	            createItemLayout.setVisibility(View.GONE);
	            selectAllCheck.setChecked(false);
	            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setAdapter(mMultiChoiceAdapter);
            	mLeftSoftkey.setEnabled(false);
            	mSoftkeyView.setVisibility(View.VISIBLE);
                mState = 3;
               }
	
	             return true;
	        default:
	             return false;
	        }
	   }

	 
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        switch (keyCode) {
	       
	        // Back in selection mode undoes the same UI changes as softkeyRightRun and consumes
	        // the key; in any other mode the default handling runs.
	        case KeyEvent.KEYCODE_BACK:
	            /* Check whether we are in select mode and exit it
	             * else exit the activity 
	             */
	            if (mState ==3) 
	            {
		    	listView.setAdapter(mListAdapter);

                if (rejectMsgList.size() >= 10)
                	createItemLayout.setVisibility(View.GONE);
                else
                    createItemLayout.setVisibility(View.VISIBLE);
                
                selectAllLayout.setVisibility(View.GONE);	  		    	   
	            mSoftkeyView.setVisibility(View.GONE);
	            
                mState = rejectMsgList.isEmpty() ? 1 : 2;
	            return true;
	            }
	                // fall through
	            
	        default:
	            return super.onKeyUp(keyCode, event);
	        }
	    }
	    private void alertdialogRejectMessage() {
            // A fresh view is inflated for each dialog and replaces the editText field, so save,
            // cancel and the keyboard calls all work on this dialog's field.
            View textEntryView = factory.inflate(R.layout.fakecall_text, null);
            editText = (EditText)textEntryView.findViewById(R.id.DialogText);
    	    InputFilter[] filterArray = new InputFilter[1];

            // Limits a message to 459 characters.
            filterArray[0] = new InputFilter.LengthFilter(459);
	    editText.setFilters(filterArray);
	    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// For an edit, the field is pre-filled with the current text and fully selected so typing
		// replaces it.
		if (mSelectedItem > 0)
		{
		  editText.setText(rejectMsgList.get(mSelectedItem-1));
	          editText.selectAll();
		}

	    AlertDialog.Builder ad = new AlertDialog.Builder(this);
       	    ad.setTitle(R.string.callsettings_rejectmsg_dialog_title);

	    ad.setView(textEntryView);
	    // Save hands off to saveRejectMessage, which reads editText and mSelectedItem at that
	    // moment.
	    ad.setPositiveButton(R.string.callsettings_sfk_save, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
			
			saveRejectMessage();

	        }});
	        // Cancel, back-cancel and dismiss all return to mode 1 or 2 by list size, so mode 4
	        // never outlives the dialog; dismiss also runs after Save.
	        ad.setNegativeButton(R.string.callsettings_sfk_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
			mState = rejectMsgList.isEmpty() ? 1 : 2;
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            	        	
            }});
            ad.setCancelable(true);        
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	public void onCancel(DialogInterface dialog) { 
		        mState = rejectMsgList.isEmpty() ? 1 : 2; 
			} });
	        AlertDialog d = ad.create();   
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	public void onDismiss(DialogInterface dialog) { 
                	mState = rejectMsgList.isEmpty() ? 1 : 2; 
			} });	
	        d.show();
		
			
	        // The keyboard is requested 200 ms after show, once the dialog window exists.
	        editText.requestFocus();
            handler.postDelayed(new Runnable() 
            {
            public void run() 
            {
            imm.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
            }

            }, 200);

			
	    }
	   
	    /**
	     * The duplicate check runs before the empty check. It compares exactly (case-sensitive)
	     * against every entry but the one being edited.
	     */
	    private void saveRejectMessage(){
	        // Leaves mode 4 first, so the mode is 1 or 2 on every path, including the rejected
	        // ones.
	        mState = rejectMsgList.isEmpty() ? 1 : 2;
	        int update_id;
	        // A duplicate or empty text is only reported with a toast; neither the lists nor the
	        // provider change.
	        if (checkAlreadyInUse(editText.getText().toString())) { 
			 displayToast(editText.getText().toString() + "\n" + getString(R.string.callsettings_body_already_in_use));	 
	        
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	        } 
	        else if(editText.getText().length() == 0) {
				 displayToast(getString(R.string.callsettings_body_reject_msg_empty));	 
	   	         imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	            	}
	         else {
	    	    	   // Editing replaces the text at the same index and updates the provider row
	    	    	   // with the id stored at that index, then clears mSelectedItem.
	    	    	   if (mSelectedItem > 0) 
	    	    	   {
	    	    		   rejectMsgList.remove(mSelectedItem-1);
	    	    		   rejectMsgList.add( mSelectedItem-1, editText.getText().toString() );    	
	    	    		   update_id = Integer.parseInt(rejectMsgListID.get(mSelectedItem-1));
	    	    		   updateRejectMessage(editText.getText().toString(),update_id);
	    	    		   mSelectedItem = 0;
	    	    		  
	    	    	   }
	    	    	   else {
		    	    	   // A new message goes to index 0 in both lists, which matches the
		    	    	   // newest-first order used when loading.
		    	    	   rejectMsgList.add(0,editText.getText().toString());  
		    	    	   
		    	    	   long id = addRejectMessage(editText.getText().toString());
		    	    	   rejectMsgListID.add( 0, String.valueOf(id));
		    	    	   
		    	   			Log.e("TEST","Added ID = " + String.valueOf(id) + " message = " + editText.getText().toString()); 
	    	    	   
	    	    	       // Adding the tenth message hides the create row.
	    	    	       if (rejectMsgList.size() >= 10)
	    	    	           createItemLayout.setVisibility(View.GONE);
	    	    	   }
	    	    	   
	    	    	   
	    	    	   // The list is redrawn from rejectMsgList and the field cleared before the
	    	    	   // mode is set to 2.
	    	    	   mListAdapter.notifyDataSetInvalidated();
	     	    	   editText.setText("");
				   

	    	    	   if (rejectMsgList.size() > 0) {
				       if (emptyText.getVisibility() != View.GONE)
					   emptyText.setVisibility(View.GONE);
				   }
	    	    	   imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	    	    	   mState = 2;
	    	       } 
	    	    }

		/**
		 * For a new message mSelectedItem is 0, so no index is skipped; for an edit, keeping the
		 * same text is not a duplicate.
		 */
		private boolean checkAlreadyInUse(String RejectMessage) {
			boolean isPresent = false;

			for(int i=0 ; i < rejectMsgList.size() ; i++ ) {
				if (i != mSelectedItem - 1 && rejectMsgList.get(i).equals(RejectMessage)) {
					isPresent = true; 
					break;
				}
			}
			return isPresent;
	    }
	    /**
	     * Inserts a user-written row (edit_checked 1) and returns its new id.
	     */
	    private long addRejectMessage(String RejectMessage) {
	       mEdited = 1;
	        /* insert data in the table */
   	    ContentValues values = new ContentValues();
            values.put("reject_message", RejectMessage);
            values.put("edit_checked", mEdited);
            
            Uri new_uri = getContentResolver().insert(ProviderConstants.REJECTMSG_CONTENT_URI,values);
	    // The id is read from the second path segment of the URI returned by insert; a null URI or
	    // a non-numeric segment throws here.
	    long id = Long.parseLong( new_uri.getPathSegments().get(1));
	    
            // The shared edit_mode system setting is set to 1 after each insert or update.
            Settings.System.putInt(getContentResolver(),"edit_mode",mEdited);
    	    return id;
	    }
	    
	    /**
	     * With no selection, every row in the table is deleted.
	     */
	    private void deleteRejectMessage() {
	         getContentResolver().delete(ProviderConstants.REJECTMSG_CONTENT_URI, null, null);
	    }

	    /**
	     * Deletes one row by appending its id to the table URI.
	     */
	    private void deleteRejectMessage(int row_id) {
	        Uri rejectmsgUri = ContentUris.withAppendedId(ProviderConstants.REJECTMSG_CONTENT_URI, row_id);
    	    
	    	getContentResolver().delete(rejectmsgUri, null, null);
	    }
	    
	    
	    
		 /**
		  * Rewrites the text of one row and marks it as user-written (edit_checked 1).
		  */
		 private void updateRejectMessage(String RejectMessage,int row_id) {
			mEdited = 1;
		        /* update the row in the table */
	    	    ContentValues values = new ContentValues();
	            values.put("reject_message", RejectMessage);
	            values.put("edit_checked", mEdited);
	            Uri rejectmsgUri = ContentUris.withAppendedId(ProviderConstants.REJECTMSG_CONTENT_URI, row_id);
	    	    getContentResolver().update(rejectmsgUri, values, null, null);        
	    	    Settings.System.putInt(getContentResolver(),"edit_mode",mEdited);
		 }
	    
	    /**
	     * Newest rows first, by descending _id.
	     */
	    private Cursor getRejectMessage() {
	    	
		String sortOrder = "_id desc";
		return getContentResolver().query(ProviderConstants.REJECTMSG_CONTENT_URI, FROM, null, null,sortOrder);
	    }

	  
	    /**
	     * Fills both lists from the cursor in its order and resolves default entries to localized
	     * text; a null cursor leaves the lists empty.
	     */
	    private void showRejectMessage(Cursor rejectMsgCursor) {
	    	int idx = 0;
	    	mEdited = Settings.System.getInt(getContentResolver(),
				"edit_mode",1);
		mEdited = 1;

	    	if (rejectMsgCursor == null){
	    		return;
	    	}
	    	String message;
	    	
		if (rejectMsgCursor.moveToFirst()) {
	           do {
		   	long id;
		   	  
		   	id = rejectMsgCursor.getLong(0);
		  	
		   	// edit_checked 1 means the stored text is used as is; any other value is taken as a
		   	// string resource id.
		   	mEdited = rejectMsgCursor.getInt(2);
				if(mEdited == 1){
					message = rejectMsgCursor.getString(1);
					Log.i("RejectMsg", "Edited");
				 } else {
					 // Default entries keep their string resource id in edit_checked
					 int Resource = 0;
					 Resource = rejectMsgCursor.getInt(2);
					 message = getString(Resource);
		
				       
		        		    // The text resolved in the current locale is written back with the
		        		    // same resource id, so the row stays a default entry.
		        		    ContentValues values = new ContentValues();
				            values.put("reject_message", message);
				            values.put("edit_checked", Resource);
				            
				            Uri rejectmsgUri = ContentUris.withAppendedId(ProviderConstants.REJECTMSG_CONTENT_URI, id);
				    	    getContentResolver().update(rejectmsgUri, values, null, null); 
					    Log.i("RejectMsg", "default");
				 }
	               	

				 Log.i("TEST", "RejectMsg idx" + idx+ " Reject Message " + message + "ID = " + id);

 				// The text and id share one index per row, which keeps the two lists parallel.
 				rejectMsgList.add(idx, message);
				rejectMsgListID.add(idx,String.valueOf(id));
			        idx++;
			} while (rejectMsgCursor.moveToNext());
		}

	        /* The limit for a reject message list is 10. If more are stored,
	           clear the whole table, and the lists read from it */  
		if (idx > 10)
		{
		   // More than 10 stored rows wipe the table and both lists, so the screen opens empty in
		   // mode 1.
		   deleteRejectMessage(); 		            
		   rejectMsgList.clear();
		   rejectMsgListID.clear();
		}

	   }	    
	    /**
	     * Shows a short toast through the application context.
	     */
	    private void displayToast(String msg){
	    Toast toast;
	   	toast = Toast.makeText(getApplicationContext(), msg , Toast.LENGTH_SHORT);
	   	toast.show();
	    }
	   
}
