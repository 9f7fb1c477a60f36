/*
 * Shows the network status of one call barring facility, or changes the barring password,
 * depending on an index passed in the launching intent. onCreate checks the SIM. It then either
 * starts a query through getCallBarring or waits for the user to submit the password panel through
 * softkeyRun1 and doConfirm. Both paths check airplane mode and the phone's service state. They
 * then send the request with a reply message for responseCBHandler, or hold it on
 * mNetworkServiceHandler until service returns. handleQueryCBMessage or handleSetCBMessage turns
 * each reply into a MessageType code, and setAppState moves mAppState between its four values,
 * showing or dismissing the progress dialog and choosing error dialogs whose button closes the
 * screen.
 */
package com.sec.android.app.callsetting.videocall;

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

public class VideoCallBarringStatus extends Activity {
	/**
	 * Index values match the "callbarring_reason" intent extra; they select the facility queried
	 * and the error code chosen when the network rejects a request.
	 */
	private static final int CB_INDEX_ALL_OUTGOING_CALLS = 0;
	private static final int CB_INDEX_INTL_CALLS = 1;
	private static final int CB_INDEX_INTL_CALLS_EXCEPT_HOME = 2;
	private static final int CB_INDEX_ALL_INCOMING_CALLS = 3;
	private static final int CB_INDEX_INCOMING_WHEN_ROAMING = 4;
	private static final int CB_INDEX_CANCELALL = 5;
	private static final int CB_INDEX_CHANGEPASSWORD = 6;

	/**
	 * Action codes carried in arg1 of a change request and handed back to handleSetCBMessage; the
	 * password change passes STATE_CONFIRM.
	 */
	private static final int STATE_ACTIVATE = 0;
	private static final int STATE_DEACTIVATE = 1;
	private static final int STATE_CANCELALL = 2;
	private static final int STATE_CONFIRM = 3;

	/**
	 * EVENT_SET_CBFUNC_COMPLETE and STATE_DIALOG mark the replies to the password change and to
	 * the status query on responseCBHandler; the other two codes arrive on mNetworkServiceHandler.
	 */
	private static final int EVENT_SET_CBFUNC_COMPLETE = 1;
	private static final int STATE_DIALOG = 5;
	private static final int EVENT_SERVICE_STATE_CHANGED = 100;
	private static final int EVENT_CANCEL_QUERY = 600;

	/**
	 * Each of the three password fields must hold at least this many characters before a change is
	 * sent.
	 */
	private static final int MIN_INPUT_PASSWORD_LENGTH = 4;

	/**
	 * requestCBQueryCommand picks one of these by mSelectedIndex, while the password change always
	 * uses CB_FACILITY_BA_ALL.
	 */
	private static final String CB_FACILITY_BAOC = "AO";
	private static final String CB_FACILITY_BAOIC = "OI";
	private static final String CB_FACILITY_BAOICxH = "OX";
	private static final String CB_FACILITY_BAIC = "AI";
	private static final String CB_FACILITY_BAICr = "IR";
	private static final String CB_FACILITY_BA_ALL = "AB";

	// Result codes of the call barring requests
	private static final class MessageType {
		/**
		 * Each error code equals the displayDialog id that setAppState opens for it, e.g.
		 * MSG_RADIO_OFF 800 opens dialog 800.
		 */
		static final int MSG_SUCCESS = 100;
		static final int MSG_EXCEPTION = 200;
		static final int MSG_NETWORK_EXCEPTION = 300;
		static final int MSG_INVALID_PC_PASSWORD_EXCEPTION = 400;
		static final int MSG_PWD_REJECT_EXCEPTION = 500;
		static final int MSG_CB_REJECT_EXCEPTION = 600;
		static final int MSG_RADIO_OFF = 800;
	}

	private Phone mPhone;
	private TelephonyManager mTelMan;
	/**
	 * Any state can enter NETWORK_ERROR; otherwise INPUT_READY may move to either busy state, and
	 * each busy state or NETWORK_ERROR may move back only to INPUT_READY.
	 */
	private enum AppState {
		INPUT_READY, BUSY_NETWORK_CONNECT, NETWORK_ERROR, INITIAL_QUERY
	}
	EditText mInputPassword = null;
	EditText mOldPassword = null;
	EditText mNewPassword = null;
	EditText mConfirmPassword = null;
	private LinearLayout mCBChangePwdLayout;
	private int mSubState;
	private AppState mAppState;
	/**
	 * Progress dialog of the current busy state, or null when none is open.
	 */
	private ProgressDialog mWaitDialog = null;
	private int mSelectedIndex = 0;
	/**
	 * Validates the password panel and starts the change; built in onCreate after the fields are
	 * found, and run through handler.
	 */
	Runnable doConfirm ;
	private InputMethodManager imm;
	/**
	 * Receives the reply to each phone request; msg.obj holds the AsyncResult, as the cast below
	 * requires.
	 */
	Handler responseCBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops a reply that comes after the screen closed, as when its reading was cancelled.
			if (isFinishing()) {
				return;
			}
			AsyncResult ar = (AsyncResult) msg.obj;
			int msgStatus = 0;
			Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "responseCBHandler() " + msg + ", msg.what:" + msg.what);
			switch (msg.what) {
			// A query reply such as ints {16} gives MSG_SUCCESS; any other code goes to the error
			// dialog matching it.
			case STATE_DIALOG:
				msgStatus = handleQueryCBMessage(ar);
				
				// Moving from INITIAL_QUERY to INPUT_READY dismisses the reading dialog.
				if(msgStatus == MessageType.MSG_SUCCESS){
					setAppState(AppState.INPUT_READY);
				} else {
					setAppState(AppState.NETWORK_ERROR, msgStatus);
				}
				break;
			case EVENT_SET_CBFUNC_COMPLETE:
				// arg1 carries the action code given in requestCBChangePassword, STATE_CONFIRM for
				// a password change.
				msgStatus = handleSetCBMessage(ar, msg.arg1);
				if(msgStatus == MessageType.MSG_SUCCESS){
					// On success only these two indices close the screen, one second later through
					// handler.
					if(mSelectedIndex == CB_INDEX_CANCELALL || mSelectedIndex == CB_INDEX_CHANGEPASSWORD)
					{
						// Leaving BUSY_NETWORK_CONNECT for INPUT_READY dismisses the updating
						// dialog before the delayed finish.
						setAppState(AppState.INPUT_READY);
						
						handler.postDelayed(new Runnable() {	
							@Override
							public void run() {
								finish();
							}
						}, 1000);
					}
				} else {
					setAppState(AppState.NETWORK_ERROR, msgStatus);
				}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callbarringstatus);
		mCBChangePwdLayout = (LinearLayout) findViewById(R.id.changePasswordPanel);
		mOldPassword = (EditText) findViewById(R.id.oldPasswordValue);
		mNewPassword = (EditText) findViewById(R.id.newPasswordValue);
		mConfirmPassword = (EditText) findViewById(R.id.confirmPasswordValue);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A missing extra gives 0, so the screen then acts on all outgoing calls.
		mSelectedIndex = getIntent().getIntExtra("callbarring_reason", 0);
		// Only logs which case started; nothing else changes here.
		switch(mSelectedIndex)
		{
			case CB_INDEX_ALL_OUTGOING_CALLS:
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/onCreate", "##### Start of CB_INDEX_ALL_OUTGOING_CALLS #####");
				break;
			case CB_INDEX_INTL_CALLS:
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/onCreate", "##### Start of CB_INDEX_INTL_CALLS #####");
				break;
			case CB_INDEX_INTL_CALLS_EXCEPT_HOME:
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/onCreate", "##### Start of CB_INDEX_INTL_CALLS_EXCEPT_HOME #####");
				break;
			case CB_INDEX_ALL_INCOMING_CALLS:
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/onCreate", "##### Start of CB_INDEX_ALL_INCOMING_CALLS #####");
				break;
			case CB_INDEX_INCOMING_WHEN_ROAMING:
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/onCreate", "##### Start of CB_INDEX_INCOMING_WHEN_ROAMING #####");
				break;
			case CB_INDEX_CANCELALL:
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/onCreate", "##### Start of CB_INDEX_CANCELALL #####");
				break;
			case CB_INDEX_CHANGEPASSWORD:
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/onCreate", "##### Start of CB_INDEX_CHANGEPASSWORD #####");
				break;
		}
		
		// The password panel is made visible only for the change-password index.
		if(mSelectedIndex == CB_INDEX_CHANGEPASSWORD){
			mCBChangePwdLayout.setVisibility(View.VISIBLE);
		}
		doConfirm = new Runnable(){
			public void run(){
				
					// errorStr keeps this exact reference unless a check fails, so the reference
					// test at the end tells whether any check failed.
					String LOCAL_STR_NULLVALUE = "";
					String l_oldPasswordStr = mOldPassword.getText().toString();
					String l_newPasswordStr = mNewPassword.getText().toString();
					String l_confirmPasswordStr = mConfirmPassword.getText().toString();
	
					String errorStr = LOCAL_STR_NULLVALUE;
					
					Log.e(VideoCallBarring.class.getSimpleName(), "[##### View l_oldPasswordStr length #####] " + l_oldPasswordStr.length());
					Log.e(VideoCallBarring.class.getSimpleName(), "[##### View l_newPasswordStr length #####] " + l_newPasswordStr.length());
					Log.e(VideoCallBarring.class.getSimpleName(), "[##### View l_confirmPasswordStr length #####] " + l_confirmPasswordStr.length());
					
					// Checks run in the order old, new, confirm, match, and only the first failure
					// is reported; e.g. old "1234", new "5678", confirm "567" fails the confirm
					// length check.
					if (l_oldPasswordStr != null && l_oldPasswordStr
							.length() >= MIN_INPUT_PASSWORD_LENGTH) {
						
						if (l_newPasswordStr != null && l_newPasswordStr
								.length() >= MIN_INPUT_PASSWORD_LENGTH) {
							
							if (l_confirmPasswordStr != null && l_confirmPasswordStr
									.length() >= MIN_INPUT_PASSWORD_LENGTH) {
								
								// Equal new and confirm values send the change, and
								// changePasswordCallBarring moves the state to
								// BUSY_NETWORK_CONNECT.
								if (l_newPasswordStr.equals(l_confirmPasswordStr)) {
									getString(R.string.callsettings_sfk_ok);
									changePasswordCallBarring(STATE_CONFIRM,l_oldPasswordStr,l_newPasswordStr,l_confirmPasswordStr);
									
								} else {
									errorStr = getString(R.string.callsettings_body_not_matched_confirm_password);
								}
							} else {
								errorStr = getString(R.string.callsettings_body_check_confirm_password);
								
							}
						} else {
							errorStr = getString(R.string.callsettings_body_check_new_password);
						}
					} else {
						errorStr = getString(R.string.callsettings_body_check_old_password);
					}
				
				
					if(errorStr != LOCAL_STR_NULLVALUE){
						displayToast(errorStr);
					}
			}
		};
		
		// Starting in INPUT_READY lets getCallBarring move to INITIAL_QUERY and show the reading
		// dialog.
		mAppState = AppState.INPUT_READY;
		
		mPhone = PhoneFactory.getDefaultPhone();
		mTelMan = TelephonyManager.getDefault();
		
		// With no SIM or an unknown SIM state nothing is requested; dialog 200 shows the exception
		// error and its button closes the screen.
		boolean simInsertionStatusTest = (mTelMan.getSimState() == TelephonyManager.SIM_STATE_ABSENT || mTelMan
				.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN);
		
		if (simInsertionStatusTest) {
			displayDialog(200);
			Log.e("CallDiverting", "skip set or get CallForwarding");
			
		} else {// case that sim inserted case
			// The five barring indices query their status at once; the change-password index waits
			// for the user to submit.
			switch (mSelectedIndex) {
			case CB_INDEX_ALL_OUTGOING_CALLS:
			case CB_INDEX_INTL_CALLS:
			case CB_INDEX_INTL_CALLS_EXCEPT_HOME:
			case CB_INDEX_ALL_INCOMING_CALLS:
			case CB_INDEX_INCOMING_WHEN_ROAMING:
				mSubState = 1;
				getCallBarring();
				break;
			case CB_INDEX_CHANGEPASSWORD:
				mSubState = STATE_CONFIRM;
				break;
			}
		}
	}
	
	/**
	 * Starts the status query, holds it until the radio is on, or ends in an error dialog.
	 */
	private void getCallBarring() {
		// A nonzero airplane setting ends in the radio-off dialog 800; mAppState is still
		// INPUT_READY then, so no progress dialog needs dismissing.
		int inAirplaneMode = Settings.System.getInt(getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		if (inAirplaneMode <= 0) {
			
			// Set before the radio check, so the cancelable reading dialog also covers the wait
			// for service.
			setAppState(AppState.INITIAL_QUERY);
			final int radioState = mPhone.getServiceState().getState();
			Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "getCallBarring() radioState:" + radioState);
			Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "mPhone : " + mPhone);
			if (radioState == ServiceState.STATE_IN_SERVICE) {
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "STATE_IN_SERVICE");
				requestCBQueryCommand();
			} else if (radioState == ServiceState.STATE_POWER_OFF) {
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "STATE_POWER_OFF");
				log("onCreate: radio not ready, waiting for signal.");

				// The listener stays registered until an update with STATE_IN_SERVICE arrives,
				// which then sends the query.
				mPhone.registerForServiceStateChanged(mNetworkServiceHandler, EVENT_SERVICE_STATE_CHANGED, null);
			} else {
				// Any other service state, such as out of service, ends in NETWORK_ERROR with
				// MSG_EXCEPTION, which dismisses the reading dialog and opens dialog 200.
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "MSG_EXCEPTION");
				setAppState(AppState.NETWORK_ERROR,
						MessageType.MSG_EXCEPTION);
			}

		} else {
			log("setDisplayMode: radio is off!");
			setAppState(AppState.NETWORK_ERROR,
					MessageType.MSG_RADIO_OFF);
		}
	}
	
	/**
	 * Runs the same checks as getCallBarring, but shows the non-cancelable updating dialog of
	 * BUSY_NETWORK_CONNECT; process is STATE_CONFIRM from doConfirm.
	 */
	private void changePasswordCallBarring(int process, String oldPassword, String newPassword, String confirm) {
		int inAirplaneMode = Settings.System.getInt(getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		if (inAirplaneMode <= 0) {
			
			setAppState(AppState.BUSY_NETWORK_CONNECT);
			final int radioState = mPhone.getServiceState().getState();
			Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "changePasswordCallBarring() radioState:" + radioState);
			Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "mPhone : " + mPhone);
			if (radioState == ServiceState.STATE_IN_SERVICE) {
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "STATE_IN_SERVICE");
				requestCBChangePassword(process, oldPassword, newPassword, confirm);
			} else if (radioState == ServiceState.STATE_POWER_OFF) {
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "STATE_POWER_OFF");
				log("onCreate: radio not ready, waiting for signal.");

				// The passwords come back with the update, for the change sent once in service.
				mPhone.registerForServiceStateChanged(mNetworkServiceHandler, EVENT_SERVICE_STATE_CHANGED,
						new String[] { oldPassword, newPassword, confirm });
			} else {
				Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "MSG_EXCEPTION");
				setAppState(AppState.NETWORK_ERROR,
						MessageType.MSG_EXCEPTION);
			}

		} else {
			log("setDisplayMode: radio is off!");
			setAppState(AppState.NETWORK_ERROR,
					MessageType.MSG_RADIO_OFF);
		}
	}
	
	/**
	 * Maps mSelectedIndex to a facility, e.g. CB_INDEX_INTL_CALLS 1 gives CB_FACILITY_BAOIC, and
	 * an index outside the cases keeps CB_FACILITY_BAOC; the reply reaches responseCBHandler as
	 * STATE_DIALOG.
	 */
	private void requestCBQueryCommand() {
			String facility = CB_FACILITY_BAOC;
			switch (mSelectedIndex) {
			case CB_INDEX_ALL_OUTGOING_CALLS:
				facility = CB_FACILITY_BAOC;
				break;
			case CB_INDEX_INTL_CALLS:
				facility = CB_FACILITY_BAOIC;
				break;
			case CB_INDEX_INTL_CALLS_EXCEPT_HOME:
				facility = CB_FACILITY_BAOICxH;
				break;
			case CB_INDEX_ALL_INCOMING_CALLS:
				facility = CB_FACILITY_BAIC;
				break;
			case CB_INDEX_INCOMING_WHEN_ROAMING:
				facility = CB_FACILITY_BAICr;
				break;
			case CB_INDEX_CANCELALL:
				facility = CB_FACILITY_BA_ALL;
				break;
			}
			mPhone.getCallBarringOption(facility, responseCBHandler.obtainMessage(STATE_DIALOG, responseCBHandler));
			
	}
	
	/**
	 * process rides in arg1, so handleSetCBMessage learns which action finished.
	 */
	private void requestCBChangePassword(int process, String oldPassword, String newPassword, String confirm) {
		String facility = CB_FACILITY_BA_ALL;
		mPhone.changeBarringPassword(facility, oldPassword, newPassword, confirm, responseCBHandler.obtainMessage(EVENT_SET_CBFUNC_COMPLETE, process, 0, responseCBHandler));
	}
	
	// This is the method to handle "CallBarring Query" Message.
	private int handleQueryCBMessage(AsyncResult ar) {
		// The result is an int array whose first element gives the status; an exception gives
		// MSG_EXCEPTION.
		int msgStatus = MessageType.MSG_SUCCESS;
		
		if (ar.exception != null) {
			log("handleQueryCBMessage() ar:" + ar.exception ); 
			msgStatus = MessageType.MSG_EXCEPTION;
			
		} else {
			int[] ints = (int[]) ar.result;
			log("handleQueryCBMessage() ints.length:" + ints.length );
			// An empty array counts as a failed query.
			if (ints.length != 0) {
				int seterr = 0;
				log("handleQueryCBMessage() ints[0]:" + ints[0] );
				// 0 shows the deactivated toast; a nonzero value needs bit 4 (value 16) to count
				// as active, so 16 or 17 shows the activated toast while 1 gives MSG_EXCEPTION and
				// the error dialog.
				if (ints[0] ==0) {
					displayToast(getString(R.string.callsettings_body_deactivate));
				} else  {
					seterr = ints[0];
					if ((seterr & (1 <<4)) == 0) {
						msgStatus = MessageType.MSG_EXCEPTION;
					} else {
						displayToast(getString(R.string.callsettings_body_activate));
					}
				}
				
			} else {
                msgStatus = MessageType.MSG_EXCEPTION;
            }
		}
	
		return msgStatus;
	}
	
	/**
	 * Maps the reply to a change request to a MessageType code; action is the arg1 sent with the
	 * request.
	 */
	private int handleSetCBMessage(AsyncResult ar, int action) {
		int msgStatus = MessageType.MSG_SUCCESS;
		
		if (ar.exception != null) {
			log("handleSetCBMessage() ar:" + ar.exception );
			
			// A wrong password gives dialog 400; SIM_PUK2 shows a toast and the generic dialog
			// 200; other command errors give dialog 600 for the barring indices or 500 for the
			// password change.
			if (ar.exception instanceof CommandException) {
				CommandException.Error err = ((CommandException) ar.exception).getCommandError();
				
				if (err == CommandException.Error.PASSWORD_INCORRECT) {
					msgStatus = MessageType.MSG_INVALID_PC_PASSWORD_EXCEPTION;
				} else if (err == CommandException.Error.SIM_PUK2) {
					displayToast("SIM_PUK2");
					msgStatus = MessageType.MSG_EXCEPTION;
				} else {
					switch (mSelectedIndex) {
					case CB_INDEX_ALL_OUTGOING_CALLS:
					case CB_INDEX_INTL_CALLS:
					case CB_INDEX_INTL_CALLS_EXCEPT_HOME:
					case CB_INDEX_ALL_INCOMING_CALLS:
					case CB_INDEX_INCOMING_WHEN_ROAMING:
					case CB_INDEX_CANCELALL:
						msgStatus = MessageType.MSG_CB_REJECT_EXCEPTION;
						break;
					case CB_INDEX_CHANGEPASSWORD:
						msgStatus = MessageType.MSG_PWD_REJECT_EXCEPTION;
						break;
					default:
						msgStatus = MessageType.MSG_EXCEPTION;
					}					
				}
			}else {
				// Exceptions that are not CommandException get the generic code.
				msgStatus = MessageType.MSG_EXCEPTION;
			}
		} else {
			// For activate and deactivate a fresh status query is sent before success is returned,
			// so its reply later shows the current status.
			if (action == STATE_ACTIVATE) {
				log("handleSetCBMessage() has been processed ACTIVATE");
			} else if (action == STATE_DEACTIVATE) {
				log("handleSetCBMessage() has been processed DEACTIVATE");
			} else if (action == STATE_CANCELALL) {
				log("handleSetCBMessage() has been processed CANCELALL");
				return MessageType.MSG_SUCCESS;
			} else if (action == STATE_CONFIRM) {
				// A finished change empties all three fields and shows the changed toast before
				// returning success.
				log("handleSetCBMessage() has been processed CONFIRM");
				mOldPassword.setText("");
				mNewPassword.setText("");
				mConfirmPassword.setText("");
				displayToast(getString(R.string.callsettings_body_changed));
				return MessageType.MSG_SUCCESS;
			}
			requestCBQueryCommand();
		}
		
		return msgStatus;
	}
	
	/**
	 * Waits for the radio to come into service or for the reading dialog to be cancelled.
	 */
	private Handler mNetworkServiceHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName() + "/mNetworkServiceHandler", "handleMessage() msg.what:" + msg.what);
			switch (msg.what) {
			case EVENT_SERVICE_STATE_CHANGED:
					ServiceState ss = (ServiceState)((AsyncResult)msg.obj).result;
					int state = ss.getState();
					// Updates with any other state are ignored, and the handler stays registered.
					if (state == ServiceState.STATE_IN_SERVICE) {
						log("mNetworkServiceHandler: network available for queries.");
						displayToast(ss.toString());
						// Unregistering first keeps later updates from sending the request again.
						mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
						// userObj is the object given at registration: null for a query, or the
						// three passwords from changePasswordCallBarring.
						String[] passwords = (String[]) ((AsyncResult) msg.obj).userObj;
						if (passwords == null) {
							requestCBQueryCommand();
						} else {
							requestCBChangePassword(STATE_CONFIRM, passwords[0], passwords[1], passwords[2]);
						}
					}
					break;		
			// Sent when the user cancels the reading dialog, through the cancel message set in
			// displayDialog for id 900.
			case EVENT_CANCEL_QUERY:
					log("mNetworkServiceHandler: cancel query requested.");
					dismissCallBarring();
				break;
			}
		}
	};
	
	/**
	 * An error state needs a reason code to choose its dialog, so this overload refuses
	 * NETWORK_ERROR. The MSG_SUCCESS passed below is read only for error states.
	 */
	private void setAppState(AppState requestedState) throws IllegalStateException {
		if (requestedState == AppState.NETWORK_ERROR) {
			log("setAppState: illegal error state without reason.");
			throw new IllegalStateException("illegal error state without reason.");
		}
		
		setAppState(requestedState, MessageType.MSG_SUCCESS);
		
	};
	
	/**
	 * Error states take effect whatever the current state, with the reason choosing the dialog; an
	 * unlisted reason such as MSG_SUCCESS opens none. MSG_RADIO_OFF skips deleteBusyDialog because
	 * both radio-off paths run before any busy state.
	 */
	private void setAppState(AppState requestedState, int reason) throws IllegalStateException {
		Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "setAppState() mAppState:" + mAppState + " ,requestedState:" + requestedState + ",msgStatus:" + reason );
		/* check for incorrect transition. */
		if (requestedState == mAppState) {
			log("setAppState: requestedState same as current state. ignoring.");
			return;
		} else if (requestedState == AppState.NETWORK_ERROR) {
			log("setAppState: " + requestedState + ": " + reason);
			switch(reason) {
				case MessageType.MSG_NETWORK_EXCEPTION:
					deleteBusyDialog();
					displayDialog(300); // Response Error
					break;
				case MessageType.MSG_EXCEPTION:
					deleteBusyDialog();
					displayDialog(200); // Exception Error
					break;
				case MessageType.MSG_RADIO_OFF:
					displayDialog(800); // Radio off error
					break;
				case MessageType.MSG_CB_REJECT_EXCEPTION:
					deleteBusyDialog();
					displayDialog(600); // CB exception Error
					break;
				case MessageType.MSG_PWD_REJECT_EXCEPTION:
					deleteBusyDialog();
					displayDialog(500); // Change Password Failed 
					break;
				case MessageType.MSG_INVALID_PC_PASSWORD_EXCEPTION:
					deleteBusyDialog();
					displayDialog(400); // Invalid Password Error
					break;
			}

			// The cleanup switch below is skipped, so NETWORK_ERROR is stored directly.
			mAppState = requestedState;
			return;
		} else {
			log("setAppState:" + mAppState);
		}
		
		/* set cleanup based on current state. */
		switch (mAppState) {
			// From INPUT_READY, INITIAL_QUERY opens dialog 900 and BUSY_NETWORK_CONNECT opens
			// dialog 100; each busy state returns only to INPUT_READY, dismissing its dialog, and
			// NETWORK_ERROR returns only to INPUT_READY; any other move throws.
			case NETWORK_ERROR:
				if (requestedState == AppState.INPUT_READY)
					break;
				log("setAppState: illegal transition from NETWORK_ERROR");
				throw new IllegalStateException("illegal transition from NETWORK_ERROR");
	
			case INPUT_READY: // Display Popup
				log("setAppState: displaying busy dialog, reason: " + requestedState);
				if(requestedState == AppState.INITIAL_QUERY) {
					displayDialog(900);
				} else if (requestedState == AppState.BUSY_NETWORK_CONNECT) {
					displayDialog(100);
				}
				break;
	
			case INITIAL_QUERY: // Dismiss Popup
				if (requestedState == AppState.INPUT_READY) {
					deleteBusyDialog();
					break;
				}
				log("setAppState: illegal transition from INITIAL_QUERY");
				throw new IllegalStateException("illegal transition from INITIAL_QUERY");
				
			case BUSY_NETWORK_CONNECT: // Dismiss Popup
				if(requestedState == AppState.INPUT_READY) {
					deleteBusyDialog();
					break;
				}
				log("setAppState: illegal transition from BUSY_NETWORK_CONNECT");
				throw new IllegalStateException("illegal transition from BUSY_NETWORK_CONNECT");
		}
		mAppState = requestedState;
	};
	
	/**
	 * Ids 900 and 100 open progress dialogs kept in mWaitDialog; 200 to 800 open a non-cancelable
	 * alert whose only button closes the screen; other ids show an invalid-password toast.
	 */
	private void displayDialog(final int id) {
		switch (id) {		
		case 900: /* initial querying */
		case 100: /* updating settings */
			final int resId =
				(id == 900) ? R.string.reading_settings : R.string.updating_settings;
			mWaitDialog = ProgressDialog.show(this, "", getText(resId), true);
			if (id == 900) {
				// Cancelling sends EVENT_CANCEL_QUERY to mNetworkServiceHandler, which ends the
				// screen.
				mWaitDialog.setCancelable(true);
				mWaitDialog.setCancelMessage(mNetworkServiceHandler.obtainMessage(EVENT_CANCEL_QUERY));
			} else {
				// The updating dialog stays until a reply moves setAppState away from
				// BUSY_NETWORK_CONNECT.
				mWaitDialog.setCancelable(false);
			}
			break;
		
		case 200: /* exception error */
		case 300: /* network response error */
		case 400: /* Invalid password error */
		case 500: /* CS PWD change failed */
		case 600: /* CB exception error */
		case 800: /* radio off error */
			// Id 200 keeps this default exception text.
			int msgId = R.string.error_updating_title;
			int reasonId = R.string.exception_error;
			switch (id) {
			case 300:
				reasonId = R.string.response_error ; // " Response error 
				break;
			case 400:
				reasonId = R.string.callsettings_body_invalid_password;
				break;
			case 500:
				reasonId = R.string.callsettings_body_pwd_reject;
				break;
			case 600:
				reasonId = R.string.callsettings_body_cb_reject;
				break;
			case 800:
				reasonId = R.string.radio_off_error;
				break;
			}
			AlertDialog.Builder err_builder = new AlertDialog.Builder(this);
			err_builder.setCancelable(false);
			err_builder.setTitle(getString(msgId));
			err_builder.setMessage(getString(reasonId));
			err_builder.setPositiveButton(getText(R.string.callsettings_sfk_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "mErrAlertPopup.onClick() which:" + which);
				     finish();
				}});
			err_builder.show();
			break;
		
		default: /* invalid password */
			reasonId = R.string.callsettings_body_invalid_password;
			switch (id) {
		   		case 400:
		   			reasonId = R.string.callsettings_body_invalid_password;
		   			break;
		   		default :reasonId = R.string.callsettings_body_invalid_password;
			}
			displayToast(getString(reasonId));
			break;
		}
	}
	/**
	 * Leaving INITIAL_QUERY for INPUT_READY dismisses the reading dialog before the screen
	 * finishes.
	 */
	private void dismissCallBarring() {
		setAppState(AppState.INPUT_READY);
		finish();
	
	}
	
	/**
	 * Does nothing when no progress dialog is open; clearing the field lets the next busy state
	 * store a new one.
	 */
	private void deleteBusyDialog() {
		Log.e("##OSK## " + VideoCallBarringStatus.class.getSimpleName(), "#### deleteBusyDialog mWaitPopup:" + mWaitDialog + " ####");
		if (mWaitDialog != null) {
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

	/**
	 * Only logs the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("Configuration", "changed");
	}
	
	/**
	 * Writes at error level under one fixed tag.
	 */
	private static void log(String msg) {
		Log.e("## VideoCallBarring ##", msg);
	}
	/**
	 * Uses the application context, so the toast is not tied to this activity's window.
	 */
	private void displayToast(final String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void softkeyRun1(View v) {
		// The confirm control of the shared layout; doConfirm runs on a later pass of the looper.
		handler.post(doConfirm);
	}

	/**
	 * Posts doConfirm, and the delayed finish after a successful cancel-all or password change.
	 */
	private Handler handler = new Handler() {
    };
}
