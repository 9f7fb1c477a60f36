/*
 * Shows five video-call barring types as check boxes, reads each type's state from the network,
 * and changes a type when the user toggles its box and enters a four-digit password. On create,
 * unless the SIM is absent or unknown, a check-all pass queries indexes 0 to 4 one at a time: each
 * reply reaching responseCBHandler moves mSelectedIndex on and calls getCallBarring again. A
 * toggle arrives through onSharedPreferenceChanged, which opens the password dialog; its OK button
 * posts doActivate or doDeactivate, which call setCallBarring, and a successful set is followed by
 * a fresh query of the same index. mSelectedIndex, mAppState, mCheckAllCB and mSkipCallBarringReq
 * are shared by all of these steps, while setAppState moves between the AppState values and shows
 * or removes the busy and error dialogs. When the radio is powered off, a request waits in
 * mNetworkServiceHandler until service returns.
 */
package com.sec.android.app.callsetting.videocall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.callsetting.R;

import java.util.ArrayList;

/**
 * It listens to its own shared preferences only between onResume and onPause, so a check-box
 * change made in that window reaches onSharedPreferenceChanged.
 */
public class VideoCallBarring extends PreferenceActivity 
										implements SharedPreferences.OnSharedPreferenceChangeListener{

	private SharedPreferences mSharedPreferences;
	private TelephonyManager mTelMan;

	/**
	 * Holds the five check boxes in barring-type order, so an index from 0 (CB_TYPE_ALL_OUTGOING)
	 * to 4 (CB_TYPE_ROAMING_INCOMING) picks the matching box.
	 */
	private ArrayList<CheckBoxPreference> mPreference = new ArrayList<CheckBoxPreference>();

	private AppState                        mAppState;
	private Phone                           mPhone;
	/**
	 * The barring type that the current request, reply or dialog action applies to; a toggle or
	 * the check-all loop sets it, and every request and reply handler reads it.
	 */
	private int mSelectedIndex = 0;
	/**
	 * The password typed into PW_DIALOG, read when OK is pressed and sent with the next set
	 * request.
	 */
	private String callbarring_password;
	/**
	 * The new checked value of the box just toggled: true makes the OK button activate, false
	 * makes it deactivate, and cancelling restores the opposite value.
	 */
	private boolean mVCB_Checked = false;
	/**
	 * Set just before a programmatic setChecked, so the resulting onSharedPreferenceChanged call
	 * clears it and returns without opening the password dialog. Set it only when the checked
	 * value really changes; otherwise no change event arrives and the user's next toggle is
	 * swallowed instead. No change event arrives while paused either, so onResume clears it.
	 */
	private boolean mSkipCallBarringReq  = false;
	/**
	 * Id of the last busy dialog created, so deleteBusyDialog removes the right one.
	 */
	private int mPrevBusyDialog;
	/**
	 * True while onCreate's query of all five types runs; it suppresses the activated/deactivated
	 * toasts and keeps the busy dialog up between the queries.
	 */
	private boolean mCheckAllCB = false;
	/**
	 * False between onStop and onResume; while false, setAppState shows no busy or error dialog.
	 */
	private boolean mVCBVisible = true; 

  
	/**
	 * Password entry view inflated once in onCreate and reused by every showing of PW_DIALOG.
	 */
	View        textEntryView;
	LayoutInflater factory;
	EditText    editText;

	private InputMethodManager imm;

	/**
	 * Posted to handler by the PW_DIALOG OK button and built in onCreate.
	 */
	Runnable  doActivate;
	Runnable  doDeactivate;
	Runnable  doCheckStatus;

	/**
	 * Receives the replies to both setCallBarringOption and getCallBarringOption; msg.obj arrives
	 * as an AsyncResult.
	 */
	Handler responseCBHandler =  new Handler(){
        public void handleMessage(Message msg) {
        	// Drops a reply that comes after the screen closed, as when its reading was cancelled.
        	if (isFinishing()) {
        		return;
        	}
        	AsyncResult ar = (AsyncResult) msg.obj;
        	int messageStatus;
			Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(),
					"responseCBHandler() " + msg + ", msg.what:" + msg.what);
            switch (msg.what) {
	            case MSG_SET_CALLBARRING:
	            	// msg.arg1 holds the set mode that requestCBSetCommand put there.
	            	messageStatus = handleSetCBMessage(ar, msg.arg1);
	            	// For indexes 0 to 4, a successful set has already sent a fresh query, so the
	            	// busy state lasts until that query's reply. Only reset and password change
	            	// end here, and they close the screen one second later.
	            	if (messageStatus == MSG_IDLE) {
	            		if (mSelectedIndex == CB_TYPE_RESET || mSelectedIndex == CB_TYPE_CHANGE_PW) {
		    				setAppState(AppState.INPUT_READY);
		    				handler.postDelayed(new Runnable() {
		    					public void run() {
		    						finish();
		    					}
		    				}, 1000);
	            		}
	            	} else {
	            		setAppState(AppState.NETWORK_ERROR, messageStatus);
	            	}
	                break;
	
	            case MSG_QUERY_CALLBARRING:
	            	messageStatus = handleQueryCBMessage(ar);
	            	if (messageStatus == MSG_IDLE) {
	            		setAppState(AppState.INPUT_READY);
	            		// Check-all: indexes 0 to 3 move on to the next type and query it, so each
	            		// of indexes 0 through 4 is queried once. After index 4, the loop ends and
	            		// the index goes back to 0.
	            		if ( mCheckAllCB == true &&  mSelectedIndex < 4) {
		                    mSelectedIndex++;
		                    getCallBarring();
		            	} else {
		            		mCheckAllCB = false;
		        			mSelectedIndex = 0;
		            	}
	            	} else {
	            		// An error on one type still moves check-all on to the next type.
	            		// INPUT_READY is set first because setAppState allows no move out of
	            		// NETWORK_ERROR except to INPUT_READY, so getCallBarring's move to
	            		// INITIAL_QUERY would otherwise throw.
	            		setAppState(AppState.NETWORK_ERROR, messageStatus);
	            		if ( mCheckAllCB == true &&  mSelectedIndex < 4) {
		                    mSelectedIndex++;
		                    setAppState(AppState.INPUT_READY);
		                    getCallBarring();
		            	}else {
		            		mCheckAllCB = false;
		        			mSelectedIndex = 0;
		            	}
	            	}
	
	            	break;
	
	            default:
	                break;
            }
        }
    };

	/**
	 * Registered for service-state changes only while a request waits for a powered-off radio; it
	 * also receives the cancel message of the reading-settings dialog.
	 */
	private Handler mNetworkServiceHandler = new Handler () {
        public void handleMessage(Message msg) {
			Log.e("##OSK## " + VideoCallBarring.class.getSimpleName() + "/mNetworkServiceHandler",
					"handleMessage() msg.what:" +msg.what);

            switch (msg.what) {
	            // Once in service this unregisters and sends the request that waited for the
	            // radio: the set whose mode setCallBarring registered with, else the query.
	            case MSG_NETWORK_READY:
	                ServiceState radioState = (ServiceState) ((AsyncResult) msg.obj).result;
	
	                // Any other state keeps the registration, so the waiting request goes out on
	                // the first change that reports in service.
	                if ( radioState.getState()== ServiceState.STATE_IN_SERVICE ) {
	                    log("mNetworkServiceHandler: network available for queries.");
	                    displayToast(radioState.toString());
	                    mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
	                    // userObj is the Integer mode given by setCallBarring, or null when the
	                    // registration came from getCallBarring.
	                    Integer process = (Integer) ((AsyncResult) msg.obj).userObj;
	                    if (process == null)
	                    	requestCBQueryCommand();
	                    else
	                    	requestCBSetCommand(process);
	                }
	
	                // POWER_OFF, OUT_OF_SERVICE, EMERGENCY_ONLY
	                // keep listening in all three different cases
	                break;
	            // Arrives when the user cancels the reading-settings dialog; the screen then
	            // closes, and responseCBHandler drops any reply that comes later.
	            case EVENT_DIALOG_CANCELLED:
	                log("mNetworkServiceHandler: cancel query requested.");
	                dismissCallBarring();
	                break;
            }
        }
    };

	@Override  
	public void onCreate(Bundle icicle) {  
	    super.onCreate(icicle);  
	      
	    // The five keys looked up below must exist in this XML, because each one becomes an entry
	    // of mPreference.
	    addPreferencesFromResource(R.xml.videocallbarring_list);
	    
		mSharedPreferences = getPreferenceScreen().getSharedPreferences(); 

		mCallBarringList1Pref = (CheckBoxPreference) findPreference("vcallbarring_baoc_pref");
		mCallBarringList2Pref = (CheckBoxPreference) findPreference("vcallbarring_baoic_pref");
		mCallBarringList3Pref = (CheckBoxPreference) findPreference("vcallbarring_baoicxh_pref");
		mCallBarringList4Pref = (CheckBoxPreference) findPreference("vcallbarring_baic_pref");
		mCallBarringList5Pref = (CheckBoxPreference) findPreference("vcallbarring_baicr_pref");
		
		
		// The order of these adds must match the CB_TYPE index values 0 to 4, since every handler
		// uses mSelectedIndex to look up a box.
		mPreference.add(mCallBarringList1Pref);
		mPreference.add(mCallBarringList2Pref);
		mPreference.add(mCallBarringList3Pref);
		mPreference.add(mCallBarringList4Pref);
		mPreference.add(mCallBarringList5Pref);
		factory = LayoutInflater.from(this); 
		textEntryView = factory.inflate( R.layout.alertdialog_num, null ); 
		editText = (EditText)textEntryView.findViewById( R.id.DialogText );
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Runs after OK when the box was just checked. The LengthFilter caps input at four
		// characters, so only shorter input such as "123" fails here: a toast shows, and the box
		// is unchecked again with the skip flag set, so no second dialog opens.
		doActivate = new Runnable() {
            public void run() {
            	if(callbarring_password.length() != 4){
            		 displayToast(getString(R.string.callsettings_body_invalid_password));
            		 mSkipCallBarringReq = true;
				     mPreference.get(mSelectedIndex).setChecked(false);
					 
            	}
            	else
            		setCallBarring(CB_MODE_ACTIVATE);
            }
        };

        // Mirror of doActivate for a box just unchecked; a bad password checks the box again.
        doDeactivate = new Runnable() {
            public void run() {
            	if(callbarring_password.length() != 4){
            		displayToast(getString(R.string.callsettings_body_invalid_password));
            		mSkipCallBarringReq = true;
            		mPreference.get(mSelectedIndex).setChecked(true);
            	}
            	else
            		setCallBarring(CB_MODE_DEACTIVATE);
            }
        };
		
		doCheckStatus = new Runnable() {
			public void run() {
				getCallBarring();
			}
		};
		
		// Starts in INPUT_READY so the first getCallBarring can move to INITIAL_QUERY and show the
		// reading dialog.
		mAppState = AppState.INPUT_READY;
		mPhone = PhoneFactory.getDefaultPhone();
		mTelMan = TelephonyManager.getDefault();
		
		// With no SIM, or an unknown SIM state, no request is sent: an exception dialog shows and
		// all five boxes are disabled.
		if(mTelMan.getSimState() == TelephonyManager.SIM_STATE_ABSENT ||
					mTelMan.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN){
			showDialog(EXCEPTION_DIALOG);
			Log.e("CallDiverting", "skip set or get CallBarring");
			for(int i = 0; i < mPreference.size(); i++){
				mPreference.get(i).setEnabled(false);
			}
		} else{
			// query every barring type one after another
			mCheckAllCB = true;

			// Begins the check-all pass at index 0; the reply for each type starts the next query.
			getCallBarring();
		}
	}
  
	@Override
	protected void onResume() {
		super.onResume();

		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);		
		mSkipCallBarringReq = false;
		// Set again because onStop cleared it; busy and error dialogs can show again from here on.
		mVCBVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// From here on, setAppState removes busy dialogs but shows no new ones.
		mVCBVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still waiting for the radio goes with the screen.
		mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
	}
 	/**
 	 * Runs for every change to this screen's preferences, including changes made by code while the
 	 * listener is registered. Each of the five keys selects its index and records the new value;
 	 * any other key leaves both mSelectedIndex and mVCB_Checked as they were.
 	 */
 	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
 		System.out.println("========== onSharedPreferenceChanged : " + key);
		if(key.equals("vcallbarring_baoc_pref")){
			boolean checked = sharedPreferences.getBoolean(key, false);
			mSelectedIndex = CB_TYPE_ALL_OUTGOING;
			mVCB_Checked = checked;
		}
		if(key.equals("vcallbarring_baoic_pref")){
			boolean checked = sharedPreferences.getBoolean(key, false);
			mSelectedIndex = CB_TYPE_INTER_OUTGOING;
			mVCB_Checked = checked;
		}
		if(key.equals("vcallbarring_baoicxh_pref")){
			boolean checked = sharedPreferences.getBoolean(key, false);
			mSelectedIndex = CB_TYPE_INTER_OUTGOING_EXCEPT_SELF;
			mVCB_Checked = checked;
		}
		if(key.equals("vcallbarring_baic_pref")){
			boolean checked = sharedPreferences.getBoolean(key, false);
			mSelectedIndex = CB_TYPE_ALL_INCOMING;
			mVCB_Checked = checked;
		}
		if(key.equals("vcallbarring_baicr_pref")){
			boolean checked = sharedPreferences.getBoolean(key, false);
			mSelectedIndex = CB_TYPE_ROAMING_INCOMING;
			mVCB_Checked = checked;
		}

		if ( mSkipCallBarringReq == true) {
			mSkipCallBarringReq = false;
			return;
		}

	    // Clears the previous entry, because the dialog and its edit text are reused.
	    editText.setText("");
	    editText.setHint(R.string.callbarring_password);
	    // The state is set directly rather than through setAppState, so the set request that
	    // follows can move to BUSY_NETWORK_CONNECT even after an earlier failure left the state at
	    // NETWORK_ERROR.
	    mAppState = AppState.INPUT_READY;
	    showDialog(PW_DIALOG);
	    // The keyboard request runs 200 ms later through handler, after showDialog has been
	    // called.
	    handler.postDelayed(new Runnable() {
			public void run() {
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
		
		
	}

	/**
	 * showDialog calls this once per id until removeDialog drops that id, so the PW_DIALOG setup
	 * runs once and later showings reuse it. Ids 200 to 800 only pick a message, and the shared
	 * error alert is built after the switch.
	 */
	@Override
	protected Dialog onCreateDialog(int reason) 
	{
	    int msgId;
	    Dialog dialog;
	    switch (reason) {
        case PW_DIALOG:
        	AlertDialog.Builder BADialog = new AlertDialog.Builder(this);
        	BADialog.setTitle(R.string.callbarring_input_password);
        	BADialog.setView(textEntryView);
        	BADialog.setPositiveButton(R.string.callsettings_sfk_ok,
        		    new DialogInterface.OnClickListener() { 
        		        public void onClick(DialogInterface dialog, int whichButton) {
        		    	callbarring_password = editText.getText().toString();
        		    	
        						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        		    	
        		    	
        		    	 // mVCB_Checked is true when the box was just checked, so activation is
        		    	 // requested; otherwise deactivation is.
        		    	 if(mVCB_Checked)
        		    		 handler.post(doActivate);
        		    	 else
        		    		 handler.post(doDeactivate);
        		    	 
        		   		
        		        }
        		    });
        	
        	// Cancel puts the box back to its previous value; the skip flag stops that setChecked
        	// from reopening this dialog.
        	BADialog.setNegativeButton(R.string.callsettings_sfk_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	mSkipCallBarringReq = true;
	            	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	            	mPreference.get(mSelectedIndex).setChecked(!mVCB_Checked);
	            }
	        });
        	BADialog.setCancelable(true);
        	// The back key restores the box in the same way as the Cancel button.
        	BADialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	            	mSkipCallBarringReq = true;
	            	mPreference.get(mSelectedIndex).setChecked(!mVCB_Checked);
	            }
        	});
        			
	    	TransformationMethod ptm = new PasswordTransformationMethod();
	    	InputFilter[] filterArray = new InputFilter[1];
	    	// Caps the entry at four characters; doActivate and doDeactivate still reject shorter
	    	// entries.
	    	filterArray[0] = new InputFilter.LengthFilter(4);
	    	editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	editText.setTransformationMethod(ptm);
	    	editText.setFilters(filterArray);
	    	editText.requestFocus();
	        dialog = BADialog.create();
	    	return dialog;
        // Each of the error ids below sets msgId and then falls through to the shared alert.
        case EXCEPTION_DIALOG:
            msgId = R.string.exception_error;
            break;
        case RESPONSE_ERROR:
            msgId = R.string.response_error;
            break;
        case PASSWORD_ERROR:
            msgId = R.string.callsettings_body_invalid_password;
            break;
        case PW_MISMATCH_ERROR:
            msgId = R.string.callsettings_body_pwd_reject;
            break;
        case CALL_BARRED_ERROR:
            msgId = R.string.callsettings_body_cb_reject;
            break;
        case CB_FDN_MODE_ACTIVATED:
            msgId = R.string.fdn_mode_activated;
            break;
        case ERROR_DIALOG:
            msgId = R.string.radio_off_error;
            break;
        // Both busy dialogs are indeterminate progress dialogs; mPrevBusyDialog records which one
        // was built, so deleteBusyDialog removes that id.
        case EVENT_DIALOG_PROGRESS:
        case EVENT_DIALOG_QUERY_REQUESTED:
            dialog = new ProgressDialog(this);

            ((ProgressDialog) dialog).setIndeterminate(true);

            mPrevBusyDialog = reason;
            
            switch (reason) {
	            case EVENT_DIALOG_PROGRESS:
	                // The updating dialog can't be cancelled; only a reply or an error removes it.
	                dialog.setCancelable(false);
	                msgId = R.string.updating_settings;
	
	                ((ProgressDialog) dialog).setMessage(getText(msgId));
	                break;
	
	            case EVENT_DIALOG_QUERY_REQUESTED:
	                // cancelling the query closes the screen
	                dialog.setCancelable(true);
	                msgId = R.string.reading_settings;
	
	                ((ProgressDialog) dialog).setMessage(getText(msgId));
	
	                ((ProgressDialog) dialog).setCancelMessage(
	                        mNetworkServiceHandler.obtainMessage(
	                                EVENT_DIALOG_CANCELLED));
	                break;
	
	            default:
	                dialog = null;
	                break;
            }
            return dialog;
        // Any other id shows the invalid-password toast and creates no dialog.
        default:
            msgId = R.string.callsettings_body_invalid_password;
            displayToast(getString(msgId));
            return null;
	    }
	
	    // Builds the error alert for the message picked above.
	    AlertDialog.Builder err_builder = new AlertDialog.Builder(this);
	
	    // The alert can't be dismissed with the back key; its OK button only logs.
	    err_builder.setCancelable(false);
	    err_builder.setTitle(getText(R.string.error_updating_title));
	    err_builder.setMessage(getText(msgId));
	    err_builder.setPositiveButton(getText(R.string.callsettings_sfk_ok),
	                           new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	    			Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(),
	    					"mErrAlertPopup.onClick() which:" + which);
	            }
	    });
	    dialog = err_builder.create();
	    return dialog;
	}

    /**
     * Dialog ids for showDialog. Several of them also serve as status codes that setAppState
     * receives.
     */
    static final int EXCEPTION_DIALOG  = 200;
    static final int RESPONSE_ERROR    = 300;
    static final int PASSWORD_ERROR    = 400;
    static final int PW_MISMATCH_ERROR = 500;
    static final int CALL_BARRED_ERROR = 600;
    static final int CB_FDN_MODE_ACTIVATED = 700;
	static final int ERROR_DIALOG = 800;
	static final int PW_DIALOG = 1000;

	// handler messages
	private static final int MSG_SET_CALLBARRING = 1;
	private static final int MSG_QUERY_CALLBARRING = 5;
	/**
	 * MSG_NETWORK_READY and EVENT_DIALOG_CANCELLED are message codes for mNetworkServiceHandler
	 * only, so their values may repeat those of dialog ids or statuses without clashing.
	 */
	private static final int MSG_NETWORK_READY = 100;
	private static final int EVENT_DIALOG_CANCELLED = 600;

	// result status of a request
	private static final int MSG_IDLE = 100;
	/**
	 * MSG_EXCEPTION has the value 200, the same as EXCEPTION_DIALOG, so setAppState shows the
	 * exception dialog for it.
	 */
	private static final int MSG_EXCEPTION = 200;
	private static final int EVENT_AIRPLANE_MODE_ON = 800;
	/**
	 * setAppState turns this status into the CB_FDN_MODE_ACTIVATED dialog.
	 */
	private static final int EVENT_FDN_ENABLED = 900;

	// busy dialogs
	private static final int EVENT_DIALOG_PROGRESS = 100;
	/**
	 * The cancelable reading dialog; EVENT_DIALOG_PROGRESS is the updating dialog, which can't be
	 * cancelled.
	 */
	private static final int EVENT_DIALOG_QUERY_REQUESTED = 900;

	// set modes
	private static final int CB_MODE_ACTIVATE = 0;
	private static final int CB_MODE_DEACTIVATE = 1;
	/**
	 * A successful CANCELALL reply returns MSG_IDLE without a fresh query.
	 */
	private static final int CB_MODE_CANCELALL = 2;

	// barring types (index of the selected preference)
	private static final int CB_TYPE_ALL_OUTGOING = 0;
	private static final int CB_TYPE_INTER_OUTGOING = 1;
	private static final int CB_TYPE_INTER_OUTGOING_EXCEPT_SELF = 2;
	private static final int CB_TYPE_ALL_INCOMING = 3;
	private static final int CB_TYPE_ROAMING_INCOMING = 4;
	/**
	 * Reset and password change have no check box; requestCBSetCommand maps index 5 to facility
	 * "AB", and handleSetCBMessage maps a failure at index 6 to PW_MISMATCH_ERROR.
	 */
	private static final int CB_TYPE_RESET = 5;
	private static final int CB_TYPE_CHANGE_PW = 6;
    
    private CheckBoxPreference mCallBarringList1Pref;
    private CheckBoxPreference mCallBarringList2Pref;
    private CheckBoxPreference mCallBarringList3Pref;
    private CheckBoxPreference mCallBarringList4Pref;
    private CheckBoxPreference mCallBarringList5Pref;

    /**
     * Queries the type at mSelectedIndex. With airplane mode on, it goes straight to the radio-off
     * error. Otherwise it shows the reading dialog and then queries at once when in service, waits
     * when the radio is powered off, or reports MSG_EXCEPTION for any other service state.
     */
    private void getCallBarring()
    {
	    if ( Settings.System.getInt(
	            getContentResolver(),
	            Settings.System.AIRPLANE_MODE_ON,
	            0) > 0 ) {
	        log("setDisplayMode: radio is off!");
	        setAppState(AppState.NETWORK_ERROR, EVENT_AIRPLANE_MODE_ON);
	    } else {
	        // From INPUT_READY, this move shows the cancelable reading dialog.
	        setAppState(AppState.INITIAL_QUERY);
	
	    	int radioState = mPhone.getServiceState().getState();
			Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
	        		"getCallBarring() radioState:" + radioState);
	    	
	        Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
	        		"mPhone : " + mPhone);
	        
	        if ( radioState== ServiceState.STATE_IN_SERVICE ) {	        	
	        	// request a call barring query
				Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
		        		"STATE_IN_SERVICE");
		        requestCBQueryCommand();
	        } else if (radioState == ServiceState.STATE_POWER_OFF ) {
				Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
		        		"STATE_POWER_OFF");
	            log("onCreate: radio not ready, waiting for signal.");
	            // A null userObj tells mNetworkServiceHandler to send a query rather than a set.
	            mPhone.registerForServiceStateChanged(mNetworkServiceHandler,
	                    MSG_NETWORK_READY, null);
	        } else {
				Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
		        		"MSG_EXCEPTION");
	        	setAppState(AppState.NETWORK_ERROR, MSG_EXCEPTION);
	        }
	    }
	    // An error found here brings no reply, so check-all ends here as the last reply ends it.
	    if (mAppState == AppState.NETWORK_ERROR) {
	        mCheckAllCB = false;
	        mSelectedIndex = 0;
	        deleteBusyDialog();
	    }
    }
    
    /**
     * Same flow as getCallBarring for a set request: it shows the updating dialog, then sends the
     * request now or waits for a powered-off radio.
     */
    private void setCallBarring(int process)
    {
	    if ( Settings.System.getInt(
	            getContentResolver(),
	            Settings.System.AIRPLANE_MODE_ON,
	            0) > 0 ) {
	        log("setDisplayMode: radio is off!");
	        setAppState(AppState.NETWORK_ERROR, EVENT_AIRPLANE_MODE_ON);
	    } else {
	        setAppState(AppState.BUSY_NETWORK_CONNECT);
	
	    	int radioState = mPhone.getServiceState().getState();
			Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
	        		"setCallBarring() radioState:" + radioState);
	    	
	        Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
	        		"mPhone : " + mPhone);
	        
	        if ( radioState== ServiceState.STATE_IN_SERVICE ) {	        	
	        	// request a call barring change
				Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
		        		"STATE_IN_SERVICE");
				requestCBSetCommand(process);
	        } else if (radioState == ServiceState.STATE_POWER_OFF ) {
				Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
		        		"STATE_POWER_OFF");
	            log("onCreate: radio not ready, waiting for signal.");
	            // The mode goes in as userObj, so the set is sent again with the same mode once
	            // service returns.
	            mPhone.registerForServiceStateChanged(mNetworkServiceHandler,
	                    MSG_NETWORK_READY, process);
	        } else {
				Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
		        		"MSG_EXCEPTION");
	        	setAppState(AppState.NETWORK_ERROR, MSG_EXCEPTION);
	        }
	    }
    }
    
    /**
     * Builds the set request: the mode gives the action, the index gives the facility code, and
     * the typed password and video service class go with them.
     */
    private void requestCBSetCommand(
            int process) {
    	
        String number = callbarring_password;

        // An unset password is sent as an empty string.
        if ( number == null ) {
            number = "";
        }

        // request a call barring command
        boolean action = false;
        String facility = "AO";
        int timeSeconds = 0;

        switch ( process ) {
            case CB_MODE_ACTIVATE:
                action = true;
                break;
            case CB_MODE_DEACTIVATE:
                action = false;
                break;
            case CB_MODE_CANCELALL:
                action = false;
                break;
            // An unknown mode leaves action false, as DEACTIVATE and CANCELALL do.
            default:
                log("requestCBSetCommand (process) Exception!");
                break;
        }
        
        // Index 6 matches no case and keeps the default "AO".
        switch ( mSelectedIndex ) {
        	case CB_TYPE_ALL_OUTGOING:
        		facility = "AO";
        		break;
        		 
        	case CB_TYPE_INTER_OUTGOING:
        		facility = "OI";
        		break;
        		
        	case CB_TYPE_INTER_OUTGOING_EXCEPT_SELF:
        		facility = "OX";
        		break;
        		
        	case CB_TYPE_ALL_INCOMING:
        		facility = "AI";
        		break;
        	case CB_TYPE_ROAMING_INCOMING:
        		facility = "IR";
				break;        		
        	case CB_TYPE_RESET:
        		facility = "AB";
        		break;
        	default:
        		break;
        }

        /*service class for videocall barring*/
        int serviceClass = 16;
        
        // The reply message carries process in arg1 and 0 in arg2, and comes back to
        // responseCBHandler as MSG_SET_CALLBARRING.
        mPhone.setCallBarringOption(
                action,
                facility,
                number,
                serviceClass,
                responseCBHandler.obtainMessage(
                        MSG_SET_CALLBARRING,
                        process,
                        timeSeconds,
                        responseCBHandler)); // any object can get in
    }

    /**
     * Uses the same index-to-facility mapping as requestCBSetCommand. No password is sent, and the
     * reply comes back as MSG_QUERY_CALLBARRING.
     */
    private void requestCBQueryCommand() {

    	// selectedIndex : 0-5
		String facility = "AO";

        switch ( mSelectedIndex ) {
        	case CB_TYPE_ALL_OUTGOING:
        		facility = "AO";
        		break;
        		 
        	case CB_TYPE_INTER_OUTGOING:
        		facility = "OI";
        		break;
        		
        	case CB_TYPE_INTER_OUTGOING_EXCEPT_SELF:
        		facility = "OX";
        		break;
        		
        	case CB_TYPE_ALL_INCOMING:
        		facility = "AI";
        		break;
        	case CB_TYPE_ROAMING_INCOMING:
        		facility = "IR";
				break;        		
        	case CB_TYPE_RESET:
        		facility = "AB";
        		break;
        	default:
        		break;
        }
        mPhone.getCallBarringOption(
                facility,
                responseCBHandler.obtainMessage(MSG_QUERY_CALLBARRING, responseCBHandler));
    }

    /**
     * Turns a query reply into a status and syncs the screen. It returns MSG_IDLE when ints[0]
     * could be read, EVENT_FDN_ENABLED for an FDN check failure, and MSG_EXCEPTION for any other
     * failure or an empty array. Example: ints[0] = 0x11 has bit 0x10 set, so the type counts as
     * active; ints[0] = 0x01 counts as inactive.
     */
    private int handleQueryCBMessage(AsyncResult ar) {
    	
    	int msgStatus = MSG_IDLE;
    	
        if (ar.exception != null) {
        	
			log("handleQueryCBMessage() ar:" + ar.exception);

            if ( ar.exception instanceof CommandException ) {
                CommandException.Error err = ((CommandException) ar.exception).getCommandError();
                if ( err == CommandException.Error.FDN_CHECK_FAILURE ) {
                    // When the query fails under FDN mode, show the alert dialog
                    msgStatus = EVENT_FDN_ENABLED;
                }
                else{
                	msgStatus = MSG_EXCEPTION;
                }
            } else {
            	msgStatus = MSG_EXCEPTION;
            }
        } else {
            // check ar.result; this should be an int[]
            // depending on the status bitmask, we set the check box values.
            int ints[] = (int[]) ar.result;

    		log("handleQueryCBMessage() ints.length:" + ints.length);
    		log("mSelectedItem = "+ mSelectedIndex);
            for (int i = 0; i < ints.length; i++) {
            	log("ints[".concat(Integer.toString(i)).concat("]:").concat(Integer.toString(ints[i])));
            } 
                      
            if (ints.length == 0) {
            	msgStatus = MSG_EXCEPTION;
            } else {
            				
        		log("handleQueryCBMessage() ints[0]:" + ints[0]);
        
                // bit 0x10 marks the video service class as barred
                if ((ints[0] & 0x10) == 0) {
                	// not activated

                	if ( mCheckAllCB == false )
                		displayToast(getString(R.string.callsettings_body_deactivate));
                	
                	// All outgoing being off makes the two international outgoing boxes usable
                	// again; all incoming being off does the same for roaming incoming.
                	if ( mSelectedIndex == CB_TYPE_ALL_OUTGOING ) {
                		mPreference.get(CB_TYPE_INTER_OUTGOING).setEnabled(true);
                		mPreference.get(CB_TYPE_INTER_OUTGOING_EXCEPT_SELF).setEnabled(true);
                	}
                	
                	if ( mSelectedIndex == CB_TYPE_ALL_INCOMING )
                		mPreference.get(CB_TYPE_ROAMING_INCOMING).setEnabled(true);
                	                	
                	// The skip flag is set only when the box really changes, so the one change
                	// event it expects does arrive.
                	if (mPreference.get(mSelectedIndex).isChecked() == true ) {
                		mSkipCallBarringReq = true;
                		mPreference.get(mSelectedIndex).setChecked(false);
                	} 
                } else if ((ints[0] & 0x10) == 0) {
                	// error case
                	msgStatus = MSG_EXCEPTION;
                } else {
                	// activated
                
                	if ( mCheckAllCB == false )
                		displayToast(getString(R.string.callsettings_body_activate));
                	
                	// All outgoing being active disables the two narrower outgoing boxes, and all
                	// incoming being active disables roaming incoming.
                	if ( mSelectedIndex == CB_TYPE_ALL_OUTGOING ) {
                		mPreference.get(CB_TYPE_INTER_OUTGOING).setEnabled(false);
                		mPreference.get(CB_TYPE_INTER_OUTGOING_EXCEPT_SELF).setEnabled(false);
                	}
            	
                	if ( mSelectedIndex == CB_TYPE_ALL_INCOMING )
                		mPreference.get(CB_TYPE_ROAMING_INCOMING).setEnabled(false);
                		
                	
                	if (mPreference.get(mSelectedIndex).isChecked() == false ) {
                		mSkipCallBarringReq = true;
                		mPreference.get(mSelectedIndex).setChecked(true);
                	} 
                }
            }
        }
        return msgStatus;
    }
    
    /**
     * Maps a set reply to a status. On success it sends a fresh query of the same index, whose
     * reply ends the busy state; CANCELALL is the only mode that returns at once instead.
     */
    private int handleSetCBMessage(AsyncResult ar, int process) {
    	
    	int msgStatus = MSG_IDLE;
    	
        if (ar.exception != null) {
        	
    		log("handleSetCBMessage() ar:" + ar.exception);

            if ( ar.exception instanceof CommandException ) {
                CommandException.Error err = ((CommandException) ar.exception).getCommandError();
                // A wrong password shows its own dialog and, unlike the other errors, leaves the
                // box enabled so the user can try again.
                if ( err == CommandException.Error.PASSWORD_INCORRECT ) {
                    msgStatus = PASSWORD_ERROR;
                }else if ( err == CommandException.Error.SIM_PUK2 ) {
                	// Shows a toast, then returns MSG_EXCEPTION, which leads to EXCEPTION_DIALOG.
                	displayToast("SIM_PUK2");
                	msgStatus = MSG_EXCEPTION;
                }else {
                	// select barred menu
                    switch (mSelectedIndex) {
                       	case CB_TYPE_ALL_OUTGOING:
                    	case CB_TYPE_ALL_INCOMING:
                    	case CB_TYPE_INTER_OUTGOING:
                    	case CB_TYPE_ROAMING_INCOMING:
                    	case CB_TYPE_INTER_OUTGOING_EXCEPT_SELF:
                    	case CB_TYPE_RESET:
                    		msgStatus = CALL_BARRED_ERROR;
            				break;
            				
                    	case CB_TYPE_CHANGE_PW:
                    		msgStatus = PW_MISMATCH_ERROR;
                    		break;
                           
                    	default:
                        	msgStatus = MSG_EXCEPTION;
                            break;
                    }
                }
            }else{
        		msgStatus = MSG_EXCEPTION;        		
        	}
        } else {	
        	
        	// ACTIVATE, DEACTIVATE and any unknown mode all reach the query below; these branches
        	// only log.
        	if ( process == CB_MODE_ACTIVATE ) {
        		log("handleSetCBMessage() has been processed ACTIVATE");
        	} else if ( process == CB_MODE_DEACTIVATE ) {
        		log("handleSetCBMessage() has been processed DEACTIVATE");        		
        	} else if ( process == CB_MODE_CANCELALL ) {
        		log("handleSetCBMessage() has been processed CANCELALL");
        		return MSG_IDLE;
        	}
        	
        	// query the barring status again after setting it
        	requestCBQueryCommand();
        }
        
        return msgStatus;
    }
    
    /**
     * Shortcut for moves that need no reason; NETWORK_ERROR always needs a status, so it throws
     * here.
     */
    private void setAppState(
            AppState requestedState
            ) throws IllegalStateException {   
        if ( requestedState == AppState.NETWORK_ERROR ) {
            log("setAppState: illegal error state without reason.");
            throw new IllegalStateException("illegal error state without reason.");
        } else {
            setAppState(requestedState, MSG_IDLE);
        }
    }

    /**
     * A request for the current state is ignored, so a second error while already in NETWORK_ERROR
     * shows nothing. NETWORK_ERROR can be entered from any other state. INPUT_READY moving to
     * INITIAL_QUERY or BUSY_NETWORK_CONNECT shows the matching busy dialog. The other three states
     * may only return to INPUT_READY, and any other move throws IllegalStateException.
     */
    private void setAppState(
            AppState requestedState, 
            int msgStatus
            ) throws IllegalStateException {
    	Log.e("##OSK## " + VideoCallBarring.class.getSimpleName(), 
    			"setAppState() mAppState:" + mAppState + " ,requestedState:"
			+ requestedState + ",msgStatus:" + msgStatus);
        if (requestedState == mAppState) {
            log("setAppState: requestedState same as current state. ignoring.");
        } else if ( requestedState == AppState.NETWORK_ERROR ) {
            log("setAppState: " +
                    requestedState + ": " + msgStatus);
            	if ( mVCBVisible == true ) {
		            // A status with no case here shows no dialog; MSG_EXCEPTION takes the
		            // EXCEPTION_DIALOG case because both equal 200.
		            switch (msgStatus) {
		                case EXCEPTION_DIALOG:
		                	deleteBusyDialog();
		                    showDialog(EXCEPTION_DIALOG);
		                    break;
		                case RESPONSE_ERROR:
		                	deleteBusyDialog();
		                    showDialog(RESPONSE_ERROR);
		                    break;
		                case PASSWORD_ERROR:
		                	deleteBusyDialog();
		                    showDialog(PASSWORD_ERROR);
		                    break;
		                case PW_MISMATCH_ERROR:
		                	deleteBusyDialog();
		                    showDialog(PW_MISMATCH_ERROR);
		                    break;
		                case CALL_BARRED_ERROR:
		                	deleteBusyDialog();
		                    showDialog(CALL_BARRED_ERROR);
		                    break;
		                case EVENT_FDN_ENABLED:
		                	deleteBusyDialog();
		                    showDialog(CB_FDN_MODE_ACTIVATED);
		                    break;
		                case EVENT_AIRPLANE_MODE_ON:
		                    showDialog(ERROR_DIALOG);
		                    break;
		            }
		        }else{
					Log.e("VideoCallBarring", 
							"mVCBVisible : " + mVCBVisible + " so, skip displaying error dialog");		
					deleteBusyDialog();
				}

	            // Outside check-all, a failure flips the selected box back, so a box the user just
	            // checked becomes unchecked. The skip flag stops that flip from opening the
	            // password dialog.
	            if( mCheckAllCB == false){
	            	mSkipCallBarringReq = true;
	            	mPreference.get(mSelectedIndex).setChecked(!mPreference.get(mSelectedIndex).isChecked());
	            }
	            // Each status listed here also disables the box, and MSG_EXCEPTION counts as
	            // EXCEPTION_DIALOG. PASSWORD_ERROR is not among them.
	            if ( msgStatus == EXCEPTION_DIALOG ||
		            	msgStatus == EVENT_AIRPLANE_MODE_ON || 
		            	msgStatus == RESPONSE_ERROR ||
		            	msgStatus == PW_MISMATCH_ERROR ||
		            	msgStatus == EVENT_FDN_ENABLED ||
		            	msgStatus == CALL_BARRED_ERROR )
	            	mPreference.get(mSelectedIndex).setEnabled(false);
            mAppState = requestedState;
        } else {
            log("setAppState:" + mAppState);

            switch (mAppState) {
                case NETWORK_ERROR:
                    if (requestedState != AppState.INPUT_READY) {
                        log("setAppState: illegal transition from " +
                                "NETWORK_ERROR");
                        throw new IllegalStateException("illegal transition from " +
                        "NETWORK_ERROR");
                    }
                    break;
                case INPUT_READY:
                    log("setAppState: displaying busy dialog, reason: " +
                            requestedState);
                    // The busy dialog is shown only while the screen is visible; the state still
                    // changes either way.
                    if( mVCBVisible == true){
	                    if (requestedState == AppState.INITIAL_QUERY)
	                        showDialog(EVENT_DIALOG_QUERY_REQUESTED);   
	                    else if (requestedState == AppState.BUSY_NETWORK_CONNECT)
	                    	showDialog(EVENT_DIALOG_PROGRESS);
                    }else{
						Log.e("CallBarring", 
								"mVCBVisible : " + mVCBVisible + " so, skip displaying init dialog");
					}
                    break;
                case INITIAL_QUERY:
                    if (requestedState != AppState.INPUT_READY) {
                        log("setAppState: illegal transition from " +
                                "INITIAL_QUERY");
                        throw new IllegalStateException("illegal transition from " +
                        "INITIAL_QUERY");
                    }
                    // Leaving a busy state removes its dialog, subject to the check-all rule in
                    // deleteBusyDialog.
                    deleteBusyDialog();
                    break;
                case BUSY_NETWORK_CONNECT:
                    if (requestedState != AppState.INPUT_READY) {
                        log("setAppState: illegal transition from " +
                                "BUSY_NETWORK_CONNECT");
                        throw new IllegalStateException("illegal transition from " +
                        "BUSY_NETWORK_CONNECT");
                    }
                    deleteBusyDialog();
                    break;
            }
            mAppState = requestedState;
        }
    }

    /**
     * Moves to INPUT_READY, which removes the reading dialog when leaving INITIAL_QUERY, then
     * closes the screen.
     */
    private void dismissCallBarring() {
        setAppState(AppState.INPUT_READY);
        finish();
    }

    /**
     * During check-all, the dialog stays until index 4 is reached, so one reading dialog covers
     * all five queries. removeDialog also discards the dialog, so the next showDialog builds it
     * again.
     */
    private void deleteBusyDialog() {
    	Log.e("CallBarring", 
        		"mCheckAllCB : " + mCheckAllCB+ " mSelectedIndex : " + mSelectedIndex
        		+ " mPrevBusyDialog : " + mPrevBusyDialog);		
    	
    	if( mCheckAllCB != true || mSelectedIndex >= 4  ) 
    		removeDialog(mPrevBusyDialog);
    }
    
	/**
	 * All debug output in this class uses the error log level.
	 */
	private static void log(String msg) {
	 	Log.e("## VideoCallBarring ##", msg);
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Adds a single item, which opens the password change screen.
		menu.add(0, MENU_RESET_PW, 0, R.string.callbarring_change_password)
		.	setIcon(R.drawable.ic_menu_change_password);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		boolean ret = false;

		switch(item.getItemId()) {
		
		case MENU_RESET_PW:
			// The extra passes 6 (CB_TYPE_CHANGE_PW) as callbarring_reason.
			Intent intent = new Intent(this, VideoCallBarringStatus.class);
			intent.putExtra("callbarring_reason", CB_TYPE_CHANGE_PW);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// A missing activity shows the exception message in a toast instead of ending the
				// screen.
				displayToast(ex.getMessage());
			}
			ret = true;
			break;
		}

		return ret;
	} 

	private static final int MENU_RESET_PW = Menu.FIRST;
	
	/**
	 * INPUT_READY is idle; INITIAL_QUERY and BUSY_NETWORK_CONNECT mean a query or a set is in
	 * flight with its busy dialog; NETWORK_ERROR follows a failure until INPUT_READY is set again.
	 */
	private enum AppState {
		INPUT_READY,
		BUSY_NETWORK_CONNECT,
		NETWORK_ERROR,
		INITIAL_QUERY,
	}
	/**
	 * Empty main-thread handler, used only to post runnables and delay them.
	 */
	private Handler handler = new Handler () {
		 
	};
	
	 /**
	  * A short toast made with the application context.
	  */
	 private void displayToast(String str)
	    {
	    	Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
	    	toast.show();
	    }
}
