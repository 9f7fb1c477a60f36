/*
 * Shows or changes one call-barring setting on the default phone, chosen by the integer extra
 * callbarring_reason. Indexes 0 to 4 query a barring facility as soon as the screen opens. Index 6
 * reveals the password-change panel and waits for the user, and index 5 makes no request on
 * opening. Each request first passes an airplane-mode and service-state check, waits for service
 * to return if the radio is powered off, then goes to the Phone with a reply message for
 * responseCBHandler. Replies are reduced to a status code, 100 for success and others naming an
 * error, and setAppState turns that code into the matching progress dialog or blocking error
 * dialog.
 */
package com.sec.android.app.callsetting.voicecall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.callsetting.R;

public class CallBarringStatus extends Activity  {

	/**
	 * Tracks what the screen is doing so setAppState can reject impossible steps: INITIAL_QUERY,
	 * BUSY_NETWORK_CONNECT and NETWORK_ERROR may each only be left for INPUT_READY.
	 */
	private enum AppState {
		INPUT_READY, // Waiting for user input.
		BUSY_NETWORK_CONNECT, // Current work is in progress.
		NETWORK_ERROR, // Some error occurred at last operation.
		INITIAL_QUERY // Initial query is in progress.
	};

	EditText mInputPassword = null;
	/**
	 * These three fields sit in the change-password panel, which is only made visible for index 6;
	 * doConfirm reads them and a successful change empties them.
	 */
	EditText mOldPassword = null;
	EditText mNewPassword = null;
	EditText mConfirmPassword = null;
	/**
	 * Progress dialog shown for a busy state, or null when none; deleteBusyDialog dismisses it and
	 * resets it to null.
	 */
	private ProgressDialog mWaitDialog = null;
	private LinearLayout mCBChangePwdLayout;
	private AppState mAppState ;
	/**
	 * Default phone, used for the service state, barring queries, password changes and the
	 * service-state registration that onDestroy drops.
	 */
	private Phone mPhone;
	private TelephonyManager mTelMan;
	 private int mSubState; 
	 
	private InputMethodManager imm;

	/**
	 * Which barring screen was opened, following the log labels in onCreate: 0 all outgoing, 1
	 * international, 2 international except home, 3 all incoming, 4 incoming when roaming, 5
	 * cancel all, 6 change password. It picks the facility code and the error message.
	 */
	private int mSelectedIndex = 0;

	/**
	 * Receives Phone replies: what 5 is a barring query, and what 1 is a password change whose
	 * arg1 carries the request kind given to requestCBChangePassword.
	 */
	Handler responseCBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops a reply that comes after the screen closed, as when its reading was cancelled.
			if (isFinishing()) {
				return;
			}
			// The phone places its reply in obj as an AsyncResult holding either a result or an
			// exception.
			AsyncResult ar = (AsyncResult) msg.obj;
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(), "responseCBHandler() "+msg+", msg.what:"+msg.what);
			// 100 is the success code from the two handle methods; any other value is passed to
			// setAppState as the error reason.
			int nextStatus = 0;
			switch (msg.what) {
			case 5: // query result
				nextStatus = handleQueryCBMessage(ar);
				if (nextStatus == 100) {
					setAppState(AppState.INPUT_READY);
				} else {
					setAppState(AppState.NETWORK_ERROR, nextStatus);
				}
				break;
			case 1: // set / change password result
				nextStatus = handleSetCBMessage(ar, msg.arg1);

				if (nextStatus == 100) {
					// Cancel-all and change-password screens close themselves after success
					if (mSelectedIndex == 5
							|| mSelectedIndex == 6) {
								setAppState(AppState.INPUT_READY);
								// The finish runs 1000 ms later on the activity's own handler,
								// leaving a moment for the outcome to be seen.
								handler.postDelayed(new Runnable() 
								{
									public void run() {
										finish();
									}
								}, 1000);
					}
				} else 
				{
					setAppState(AppState.NETWORK_ERROR, nextStatus);
				}

				break;
			}
		}
	};
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView(R.layout.callbarringstatus);
        
		mCBChangePwdLayout = (LinearLayout) findViewById(R.id.changePasswordPanel);
		mOldPassword = (EditText) findViewById(R.id.oldPasswordValue);
		mNewPassword = (EditText) findViewById(R.id.newPasswordValue);
		mConfirmPassword = (EditText) findViewById(R.id.confirmPasswordValue);	
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Defaults to 0, so a missing extra opens the all-outgoing query.
		mSelectedIndex = getIntent().getIntExtra( "callbarring_reason",0 );

		switch ( mSelectedIndex )
		{
			case 0:
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName() + "/onCreate","##### Start of CB_INDEX_ALL_OUTGOING_CALLS #####");
			break;
			
			case 1:
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName() + "/onCreate","##### Start of CB_INDEX_INTL_CALLS #####");
			break;
			
			case 2:
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName() + "/onCreate","##### Start of CB_INDEX_INTL_CALLS_EXCEPT_HOME #####");
			break;
			
			case 3:
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName() + "/onCreate","##### Start of CB_INDEX_ALL_INCOMING_CALLS #####");
			break;
			
			case 4:
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName() + "/onCreate","##### Start of CB_INDEX_INCOMING_WHEN_ROAMING #####");
			break;
			
			case 5:
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName() + "/onCreate","##### Start of CB_INDEX_CANCELALL #####");
			break;
			
			case 6:
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName() + "/onCreate","##### Start of CB_INDEX_CHANGEPASSWORD #####");
			break;
		}

		if(mSelectedIndex == 6)
		{
			mCBChangePwdLayout.setVisibility(View.VISIBLE);
		}
	
	    // Validates the fields in order and toasts the first failure. The old, new and confirm
	    // passwords each need at least four characters, then new and confirm must match. For
	    // example old 1234, new 5678, confirm 5679 passes every length check but fails the match.
	    // Only when all checks pass does it request the change with kind 3, which
	    // handleSetCBMessage treats as a confirmed password change.
	    doConfirm = new Runnable() {
	        public void run() {
	        	
	            String dispErrMsg = null;
	            
	            String l_oldPasswordStr = mOldPassword.getText().toString();
	            String l_newPasswordStr = mNewPassword.getText().toString();
	            String l_confirmPasswordStr = mConfirmPassword.getText()
	                    .toString();

	            // These logs name the fields without writing their values.
	            Log.e( CallBarring.class.getSimpleName(), "[##### View l_oldPasswordStr #####]" );
				Log.e( CallBarring.class.getSimpleName(), "[##### View l_newPasswordStr #####]" );
				Log.e( CallBarring.class.getSimpleName(), "[##### View l_confirmPasswordStr #####]" );

	            if (l_oldPasswordStr == null || l_oldPasswordStr.length() < 4) {
	                dispErrMsg = getString(R.string.callsettings_body_check_old_password);
	            } else if (l_newPasswordStr == null || l_newPasswordStr.length() < 4) {
	                dispErrMsg = getString(R.string.callsettings_body_check_new_password);
	            } else if (l_confirmPasswordStr == null || l_confirmPasswordStr.length() < 4) {
	                dispErrMsg = getString(R.string.callsettings_body_check_confirm_password);
	            } else if (!l_newPasswordStr.equals(l_confirmPasswordStr)) {
	                dispErrMsg = 
	                        getString(R.string.callsettings_body_not_matched_confirm_password);
	            } else {
	            	
	            	 getString(R.string.callsettings_sfk_ok);

	                changePasswordCallBarring(3,
	                        l_oldPasswordStr,
	                        l_newPasswordStr,
	                        l_confirmPasswordStr);
	                // Returning skips the toast below, which is only reached once an error message
	                // has been set.
	                return;
	            }
	           
	            displayToast(dispErrMsg);

	        }
	    };

		mAppState = AppState.INPUT_READY;
		mPhone = PhoneFactory.getDefaultPhone();
		mTelMan = TelephonyManager.getDefault();
		
		// With no usable SIM the error dialog is shown directly rather than through setAppState,
		// so mAppState stays INPUT_READY and no request is sent.
		if (mTelMan.getSimState()== TelephonyManager.SIM_STATE_ABSENT ||mTelMan.getSimState()== TelephonyManager.SIM_STATE_UNKNOWN)
		{
			displayDialog(200);
			Log.e( "CallDiverting", "skip set or get CallForwarding");
		}
		else
		{
			// Indexes 0 to 4 start the status query at once; index 6 waits for the confirm action
			// and index 5 sends nothing here.
			switch ( mSelectedIndex )
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				mSubState = 1;
				getCallBarring();
				break;

			case 6:
				mSubState = 3;
				break;
			}			
		}

	}
    /**
     * Built in onCreate and posted by softkeyRun1.
     */
    Runnable doConfirm;
	
	/*****************
	 * Screen Display
	 ****************/


    private void getCallBarring() {
		// Airplane mode on, a setting above 0, ends with error 800 before any busy dialog appears.
		// Otherwise INITIAL_QUERY first shows the cancelable reading dialog, then the service
		// state decides. In service sends the query now. Powered off registers for service-state
		// updates with no passwords, so the later retry is a query. Any other state, such as out
		// of service, fails with 200.
		if (Settings.System.getInt(getContentResolver(),
	    Settings.System.AIRPLANE_MODE_ON, 0) <= 0) {

	        setAppState(AppState.INITIAL_QUERY);

	        int radioState = mPhone.getServiceState().getState();
	        Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"getCallBarring() radioState:"+radioState);
	        Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"mPhone : "+mPhone);
	        if (radioState == ServiceState.STATE_IN_SERVICE) {
	        	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"STATE_IN_SERVICE");
	            requestCBQueryCommand();
	        }
	        else if(radioState == ServiceState.STATE_POWER_OFF)
	        {
	        	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"STATE_POWER_OFF");
	            log("onCreate: radio not ready, waiting for signal.");
	            mPhone.registerForServiceStateChanged(
	                    mNetworkServiceHandler, 100,
	                    null);
	        }
	        else{
	        	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"MSG_EXCEPTION");
	            setAppState(AppState.NETWORK_ERROR, 200);
	        }
	    } else {
	    	log("setDisplayMode: radio is off!");
		      setAppState(AppState.NETWORK_ERROR, 800);
		 }
	}
    
    /**
     * Same flow as getCallBarring but for a password change. It enters BUSY_NETWORK_CONNECT, whose
     * dialog cannot be cancelled. When the radio is off, it stores the three passwords as the
     * registration's user object so mNetworkServiceHandler can resend them as a kind-3 change.
     */
    private void changePasswordCallBarring(int changePwd, String oldPassword, String newPassword, String confirm) 
    {
		if (Settings.System.getInt(getContentResolver(),
	    Settings.System.AIRPLANE_MODE_ON, 0) <= 0) 
		{
	        
	       setAppState(AppState.BUSY_NETWORK_CONNECT);

	        int radioState = mPhone.getServiceState().getState();
	        Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"changePasswordCallBarring() radioState:"+radioState);
	        Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"mPhone : "+mPhone);
	        
	        if (radioState == ServiceState.STATE_IN_SERVICE) 
	        {
	        	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"STATE_IN_SERVICE");
	        	requestCBChangePassword(changePwd, oldPassword, newPassword, confirm); 	            
	        }
	        else if(radioState == ServiceState.STATE_POWER_OFF)
	        {
	        	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"STATE_POWER_OFF");
	            log("onCreate: radio not ready, waiting for signal.");
	            mPhone.registerForServiceStateChanged(
	                    mNetworkServiceHandler, 100,
	                    new String[] { oldPassword, newPassword, confirm });
	        }
	        else{
	        	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"MSG_EXCEPTION");
	            setAppState(AppState.NETWORK_ERROR, 200);
	        }
	    } 
 else 
	    {
	    	log("setDisplayMode: radio is off!");
		      setAppState(AppState.NETWORK_ERROR, 800);
		 }
    }
	

	/**
	 * Maps the screen index to a standard call-barring facility code: AO all outgoing, OI outgoing
	 * international, OX outgoing international except to home, AI all incoming, IR incoming when
	 * roaming, AB all barring services. Any other index, including 6, falls back to AO. The reply
	 * arrives at responseCBHandler as what 5.
	 */
	private void requestCBQueryCommand() {

		String facility = "AO";
		switch (mSelectedIndex) {
		case 0:
			facility = "AO";
			break;
		case 1:
			facility = "OI";
			break;
		case 2:
			facility = "OX";
			break;
		case 3:
			facility = "AI";
			break;
		case 4:
			facility = "IR";
			break;
		case 5:
			facility = "AB";
			break;
		}

		mPhone.getCallBarringOption(facility, responseCBHandler.obtainMessage(
				5, responseCBHandler));

	}

	/**
	 * The password is changed for facility AB, covering all barring services, whatever the screen
	 * index. changePwd travels in arg1 of the reply so handleSetCBMessage knows which kind of
	 * request finished.
	 */
	private void requestCBChangePassword(int changePwd, String oldPass,
			String newPass, String confirm) {
		String facility = "AB";

		mPhone.changeBarringPassword(facility, oldPass, newPass, confirm,
				responseCBHandler.obtainMessage(1,
						changePwd, 0, responseCBHandler));

	}
	
	/**
	 * Returns 100 when the network reports a usable status and 200 otherwise. The first int is
	 * read as a bitmask: 0 toasts deactivated, and any value with bit 0 set toasts activated. For
	 * instance 5 has bit 0 set and gives activated and 100, while 2 has it clear and returns 200
	 * with no toast. An exception or an empty array also gives 200.
	 */
	private int handleQueryCBMessage(AsyncResult ar) {
		int result = 200;
		if (ar.exception != null) {
			log("handleQueryCBMessage() ar:" + ar.exception);
			result = 200;
		} else {

			int[] ints = (int[]) ar.result;
			log("handleQueryCBMessage() ints.length:" + ints.length);
			if (ints.length != 0) 
			{
				log("handleQueryCBMessage() ints[0]:" + ints[0]);
				if (ints[0] == 0) {
					displayToast(getString(R.string.callsettings_body_deactivate));
				} else {
					if ((ints[0] & 1) != 0) {

						displayToast(getString(R.string.callsettings_body_activate));
					} else {
						result = 200;
						return result;
					}
				}
				result = 100;
			} else {
				result = 200;
			}
		}

		return result;
	}

	/**
	 * Maps a change reply to a status code. On failure, a wrong password gives 400 and SIM_PUK2
	 * toasts and gives 200. Any other command error gives 600 for indexes 0 to 5 and 500 for index
	 * 6, and a non-command exception gives 200. On success, kinds 2 and 3 return 100 at once, with
	 * kind 3 first clearing the fields and toasting. Other kinds send a fresh query before
	 * returning 100.
	 */
	private int handleSetCBMessage(AsyncResult ar, int changePwd) {
		int result = 200;
		if (ar.exception != null) {
			log("handleSetCBMessage() ar:" + ar.exception);
			if (ar.exception instanceof CommandException) {

				CommandException.Error error = ((CommandException) ar.exception)
						.getCommandError();
				if (error == CommandException.Error.PASSWORD_INCORRECT) {

					result = 400;

				} else if (error == CommandException.Error.SIM_PUK2) {

					displayToast("SIM_PUK2");
					result = 200;

				} else {
					switch (mSelectedIndex) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						result = 600;
						break;
					case 6:
						result = 500;

						break;
					default:
						result = 200;
						break;
					}
				}
			} else {
				result = 200;
			}
		} else {

			if (changePwd == 0) {
				log("handleSetCBMessage() has been processed ACTIVATE");
			} else if (changePwd == 1) {
				log("handleSetCBMessage() has been processed DEACTIVATE");
			} else if (changePwd == 2) {
				log("handleSetCBMessage() has been processed CANCELALL");
				result = 100;
				return result;
			}

			else if (changePwd == 3) {
				log("handleSetCBMessage() has been processed CONFIRM");
				mOldPassword.setText("");
				mNewPassword.setText("");
				mConfirmPassword.setText("");
				displayToast(getString(R.string.callsettings_body_changed));
				result = 100;
				return result;
			}
			
			// after set call barring settings, query the current setting to display it
			requestCBQueryCommand();
			result = 100;
		}
		
		return result;
	}

	/**
	 * Handles what 600, sent when the reading dialog is cancelled, and what 100, a service-state
	 * update registered while the radio was off.
	 */
	private Handler mNetworkServiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			Log.e("##OSK## " + CallBarringStatus.class.getSimpleName()+"/mNetworkServiceHandler", "handleMessage() msg.what:"+msg.what);

            switch (msg.what) {
            case 600:
                log("mNetworkServiceHandler: cancel query requested.");
                dismissCallBarring();
                break;
					
				// getCallBarring and changePasswordCallBarring register for this while the radio
				// is powered off. Once service returns, the registration is dropped so later state
				// changes are not delivered, and the request that waited goes out: the password
				// change whose passwords came back with the update, else the query.
				case 100 :
                    AsyncResult result=(AsyncResult)msg.obj;
                    ServiceState service=(ServiceState)result.result;
                    if (service.getState() == ServiceState.STATE_IN_SERVICE) {
                        log("mNetworkServiceHandler: network available for queries.");
                        displayToast(service.toString());
                         
                        mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
                        String[] passwords = (String[]) result.userObj;
                        if (passwords == null) {
                            requestCBQueryCommand();
                        } else {
                            requestCBChangePassword(3, passwords[0], passwords[1], passwords[2]);
                        }
                    }
                      break;
					
			}
        }
    };
    
    /**
     * Form for non-error states; it passes 100 as the reason, which the non-error branch does not
     * read.
     */
    private void setAppState(AppState requestedState) throws IllegalStateException {
    	
        // Error state requires a reason.
        if (requestedState == AppState.NETWORK_ERROR) {
        	log("setAppState: illegal error state without reason.");
            throw new IllegalStateException("illegal error state without reason.");
        }
        setAppState(requestedState, 100);
    }

    /**
     * Ignores a request for the state already held, so a second error while in NETWORK_ERROR shows
     * no new dialog. For NETWORK_ERROR it drops any busy dialog and shows the error dialog for the
     * code. Code 800 skips the dismissal, as its callers raise it before any busy dialog is shown.
     * An unlisted code such as 100 shows nothing but still records the error state. Other requests
     * are checked against the current state, and a forbidden step throws IllegalStateException.
     */
    private void setAppState(AppState requestedState, int msgStatus) throws IllegalStateException {
    	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(), "setAppState() mAppState:"+mAppState+" ,requestedState:"+requestedState+",msgStatus:"+msgStatus);
        if (requestedState == mAppState) {
        	log("setAppState: requestedState same as current state. ignoring.");
            return;
        }

        // set UI mode according to the reason for the error.
        if (requestedState == AppState.NETWORK_ERROR) {
        	log("setAppState: " + requestedState + ": " + msgStatus);

            switch (msgStatus) {
              case 200:
                {
                    deleteBusyDialog();
            	    displayDialog(200);
            	    
                }
                break;
            case 300:
            	{
                     deleteBusyDialog();
            	     displayDialog(300);
            	     
            	}
                break;
            case 400:
            	{
                    deleteBusyDialog();
            	    displayDialog(400);
            	    
            	}
            	
                break;
            case 600:
            	{
                    deleteBusyDialog();
                    displayDialog(600);
            	}
            	break;
            case 500:
            	{
                    deleteBusyDialog();
                    displayDialog(500);
                    
                }
                break;
            case 800:
                {
                    displayDialog(800);
                }
            	break;
            }
            mAppState = requestedState;
        } else {

            log("setAppState:" + mAppState);

            switch (mAppState) {
            case NETWORK_ERROR:
            	// Leaving an error for INPUT_READY dismisses nothing; the error dialog stays until
            	// its button is pressed.
            	if (requestedState == AppState.INPUT_READY) {
        	       break;
                } else {
                	log("setAppState: illegal transition from NETWORK_ERROR");
                    throw new IllegalStateException("illegal transition from NETWORK_ERROR");
                }
            // Equal and error requests never reach here, so only the two busy states arrive:
            // INITIAL_QUERY gets the reading dialog 900, BUSY_NETWORK_CONNECT the updating dialog
            // 100.
            case INPUT_READY:
            	log("setAppState: displaying busy dialog, reason: " + requestedState);
                // Display busy dialog.
                if (requestedState == AppState.INITIAL_QUERY) {
                    displayDialog(900);
                } else if (requestedState == AppState.BUSY_NETWORK_CONNECT) {
                    displayDialog(100);
                }
                break;
            case INITIAL_QUERY:
                if (requestedState == AppState.INPUT_READY) {
                    deleteBusyDialog();
                    break;
                } else {
                	log("setAppState: illegal transition from INITIAL_QUERY");
                    throw new IllegalStateException("illegal transition from INITIAL_QUERY");
                }
            case BUSY_NETWORK_CONNECT:
                if (requestedState == AppState.INPUT_READY) {
                    deleteBusyDialog();
                    
                } else {
                	log("setAppState: illegal transition from BUSY_NETWORK_CONNECT");
                    throw new IllegalStateException("illegal transition from BUSY_NETWORK_CONNECT");
                }
                
                break;

            }
            mAppState = requestedState;
           }
    }
	
	/**
	 * Shows the dialog for an id. The error codes 200, 300, 400, 500, 600 and 800 give a
	 * non-cancelable alert whose only button finishes the activity. Ids 100 and 900 create the
	 * busy progress dialog kept in mWaitDialog, and any other id toasts the invalid-password
	 * message.
	 */
	private void displayDialog(int id) 
	{
		Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(), "id : " + id);
           switch ( id )
           {
           case 200:
    	   case 300:
    	   case 400:
    	   case 600:
    	   case 500:
    	   case 800:
           {
                   // The inner switch always replaces this default, since it lists the same ids as
                   // the outer case.
                   int  msgId = R.string.exception_error;
                   switch(id)
                   {
 						case 200: 						    
 							msgId = R.string.exception_error;
                         break;
 						case 300:
 							msgId = R.string.response_error;
 						    break;
 						case 400:  	
 							msgId = R.string.callsettings_body_invalid_password;
                         break; 							 					
 						case 600:
 							msgId = R.string.callsettings_body_cb_reject;
 						     break;
 						case 500:
 							msgId = R.string.callsettings_body_pwd_reject;
 						     break;
 						case 800:
 						     msgId = R.string.radio_off_error;
 						     break;
 				
 				}
 						    
                   AlertDialog.Builder mErrAlertBuilder = new AlertDialog.Builder(this);

                   mErrAlertBuilder.setCancelable(false);
                   mErrAlertBuilder.setTitle(getString(R.string.error_updating_title));
                   mErrAlertBuilder.setMessage(getString(msgId));
                   mErrAlertBuilder.setPositiveButton(getText(R.string.callsettings_sfk_cancel),
                           new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,
									int which) {
						  		Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),
									"mErrAlertPopup.onClick() which:"+which);
								finish();
							}                           	
                   });
                   mErrAlertBuilder.show();
           }
           break;
           case 100: // busy network connect
           case 900: // initial query
                   
                   switch(id)
                   {
                         case 100:
                             mWaitDialog = ProgressDialog.show(this, "",
                                   getText(R.string.updating_settings), true);
                             mWaitDialog.setCancelable(false);
                              break;
                         case 900:
                             mWaitDialog = ProgressDialog.show(this, "",
                                   getText(R.string.reading_settings), true);
                              // Only the reading dialog can be cancelled; doing so sends what 600
                              // to mNetworkServiceHandler, which closes the screen.
                              mWaitDialog.setCancelable(true);
           		              mWaitDialog.setCancelMessage(mNetworkServiceHandler.obtainMessage(600));
                              break;
                   }
                   break;
           default:
        	   
		         displayToast(getString(R.string.callsettings_body_invalid_password));
            	   
            	   break;
         
           }
	}

    
    /**
     * Moving from INITIAL_QUERY to INPUT_READY dismisses the reading dialog before the activity
     * finishes.
     */
    private void dismissCallBarring() {
        setAppState(AppState.INPUT_READY);
        
        finish();
    }
    
    /**
     * Does nothing when no dialog is shown; clearing the field lets the next busy state create a
     * fresh one.
     */
    private void deleteBusyDialog() 
    {
    	Log.e("##OSK## " + CallBarringStatus.class.getSimpleName(),"#### deleteBusyDialog mWaitPopup:"+mWaitDialog+" ####");
    	
        if( mWaitDialog != null )
        {
        	mWaitDialog.dismiss();

        	mWaitDialog = null;
        }
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still waiting for the radio goes with the screen.
        mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);  
       Log.i("Configuration", "changed");
	   	
    }
    
    /**
     * Posts doConfirm to the activity's handler, so validation runs on a later pass of the looper
     * rather than inside the caller.
     */
    public void softkeyRun1(View v) {    
    	handler.post(doConfirm);
    }

    /**
     * Handler with no handling of its own, used only to post runnables: doConfirm and the delayed
     * finish after a successful cancel-all or password change.
     */
    private Handler handler = new Handler()
	{
    	
    };
    
    /**
     * Writes at error level under a fixed tag.
     */
    private static void log(String msg) {
        Log.e("## CallBarring ##", msg);
    }
    
    private void displayToast(String str) {
    	// Short toast built on the application context.
    	Toast toastMessage = Toast.makeText(getApplicationContext(), str,
                Toast.LENGTH_SHORT);
    	
    	toastMessage.show();	
    }
    
    
}
