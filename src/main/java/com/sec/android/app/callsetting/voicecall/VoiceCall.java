/*
 * Shows the network's call waiting setting as a checkbox and lets the user change it, and mirrors
 * an auto-redial checkbox into a system setting. On create it checks the SIM, then asks the Phone
 * for the call waiting state, first waiting for service if the radio is powered off. A checkbox
 * change posts a set request, and the set reply triggers a fresh query. The query reply syncs the
 * checkbox and returns the screen to INPUT_READY or to an error. setAppState drives an AppState
 * machine that opens and removes the progress and error dialogs, while mSkipCallWaitingReq keeps
 * checkbox changes made by the code from being sent back to the network.
 */
package com.sec.android.app.callsetting.voicecall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.callsetting.R;

/**
 * The preference listener is registered in onResume and removed in onPause, so checkbox writes
 * made while paused reach neither the network nor the auto-redial setting.
 */
public class VoiceCall extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private AlertDialog mWaitPopup = null;
    private AlertDialog mErrAlertPopup = null;
    /**
     * Set just before the query reply calls setChecked, so the change event that follows clears
     * the flag instead of sending the same value back as a set request; onResume also clears it.
     */
    private boolean mSkipCallWaitingReq = false;
    private SharedPreferences mSharedPreferences;
    private CheckBoxPreference mWaitingCall;
    private CheckBoxPreference mAutoRedial;
    /**
     * Current step of the state machine in setAppState; onCreate starts it at INPUT_READY.
     */
    private AppState mAppState;
    private Phone mPhone;
    private TelephonyManager mTelMan;
    /**
     * Holds whichever of BUSY_DIALOG or INITIAL_BUSY_DIALOG was built last, so deleteBusyDialog
     * removes the one actually on screen.
     */
    private int mPrevBusyDialog;
    /**
     * False between onStop and onResume; while false, setAppState skips error dialogs and removes
     * only the progress dialog.
     */
    private boolean mVoiceCallVisible = true;

    /**
     * Posted through handler rather than run inside the preference callback; it sends the request
     * first, then moves INPUT_READY to BUSY_NETWORK_CONNECT, which opens the non-cancelable
     * updating dialog.
     */
    Runnable doActivate = new Runnable() {
        @Override
        public void run() {
            requestCWSetCommand(0);
            setAppState(AppState.BUSY_NETWORK_CONNECT);
        }
    };

    Runnable doDeactivate = new Runnable() {
        @Override
        public void run() {
            requestCWSetCommand(1);
            setAppState(AppState.BUSY_NETWORK_CONNECT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.voicecall_list);

        mSharedPreferences = getPreferenceScreen().getSharedPreferences();
        mWaitingCall = (CheckBoxPreference) findPreference("waitingcall_preference");
        mAutoRedial = (CheckBoxPreference) findPreference("autoredial_preference");

        mAppState = AppState.INPUT_READY;
        mPhone = PhoneFactory.getDefaultPhone();
        mTelMan = TelephonyManager.getDefault();

        // With no usable SIM the exception dialog is shown and no query is made, so mAppState
        // stays INPUT_READY and the box keeps its stored value.
        if ((mTelMan.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
                || mTelMan.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN )  {
            showDialog(EXCEPTION_ERROR);
            Log.e("VoiceCall", "skip set or get CallWaiting");
        } else {
            getCallWaiting();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // A query reply that changed the box while paused left the flag with no change event to
        // clear it.
        mSkipCallWaitingReq = false;
        // Update value changed
        mAutoRedial.setChecked(Settings.System.getInt(getContentResolver(), "autoredial_mode", 0) > 0);
        mVoiceCallVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVoiceCallVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A query still waiting for the radio goes with the screen.
        mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        System.out.println("========== onSharedPreferenceChanged : " + key);

        // The skip flag is checked before anything else, so a change made by handleGetCWMessage
        // never reaches the state checks or the network.
        if (key.equals("waitingcall_preference")) {
            boolean isChecked = sharedPreferences.getBoolean(key, false);
            if (mSkipCallWaitingReq == true) {
                mSkipCallWaitingReq = false;
            } else {
                // setAppState throws when asked to go from NETWORK_ERROR, INITIAL_QUERY or
                // BUSY_NETWORK_CONNECT to BUSY_NETWORK_CONNECT, so the state is forced back to
                // INPUT_READY first and the posted runnable's transition can succeed.
                if (mAppState != AppState.INPUT_READY) {
                    Log.e("##VoiceCall##", " mAppSatate is wrong !! " + mAppState);
                    setAppState(AppState.INPUT_READY);
                }
                if (isChecked) {
                    handler.post(doActivate);
                } else {
                    handler.post(doDeactivate);
                }
            }
        }

        // Stores 1 for checked and 0 for unchecked; onResume reads the value back, treating
        // anything above 0 as on.
        if (key.equals("autoredial_preference")) {
            int autoredial_mode = 0;
            boolean isChecked = sharedPreferences.getBoolean(key, false);

            if (isChecked) {
                autoredial_mode = 1;
            } else {
                autoredial_mode = 0;
            }
            Settings.System.putInt(getContentResolver(), "autoredial_mode", autoredial_mode);
        }
    }

    /**
     * With airplane mode on, the state goes straight to NETWORK_ERROR with MSG_RADIO_OFF without
     * entering INITIAL_QUERY, so there is no reading dialog to remove.
     */
    private void getCallWaiting() {
        boolean isAirplaneModeOn = Settings.System.getInt(this.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) > 0;
        if (!isAirplaneModeOn) {
            // Entered before the radio check so the cancelable reading dialog is up in all three
            // branches below; the error branch removes it again through the MSG_EXCEPTION case.
            setAppState(AppState.INITIAL_QUERY);

            final int radioState = mPhone.getServiceState().getState();
            Log.e("##OSK## " + VoiceCall.class.getSimpleName(), "interrogateCF() radioState:" + radioState);
            if (radioState == ServiceState.STATE_POWER_OFF) {
                // radio off -- wait for the service state to change before querying.
                log("onCreate: radio not ready, waiting for signal.");

                // The first IN_SERVICE event unregisters this and sends the query; onDestroy also
                // unregisters in case that event never comes.
                mPhone.registerForServiceStateChanged(mNetworkServiceHandler,
                        EVENT_NETWORK_SERVICE_UPDATE, null);
            } else if (radioState != ServiceState.STATE_IN_SERVICE) {
                // Any other state, such as out of service or emergency only, ends the read with
                // the generic exception dialog.
                setAppState(AppState.NETWORK_ERROR, MSG_EXCEPTION);
            } else {
                requestCWQueryCommand();
            }
        } else {
            log("setDisplayMode: radio is off!");
            setAppState(AppState.NETWORK_ERROR, MSG_RADIO_OFF);
        }
    }

    /**
     * 0 enables and 1 disables; any other value leaves bActivate false and so disables. The reply
     * goes to mSetOptionComplete.
     */
    private void requestCWSetCommand(int process) {
        log("requestCWSetCommand: requesting set call waiting enable (CW) to" + process);

        boolean bActivate = false;
        switch (process) {
            case 0:
                bActivate = true;
                break;
            case 1:
                bActivate = false;
                break;
        }
        mPhone.setCallWaiting(bActivate, Message.obtain(mSetOptionComplete, MSG_PHONE_COMPLETE));
    }

    private void requestCWQueryCommand() {
        mPhone.getCallWaiting(Message.obtain(mGetCallWaitingComplete, MSG_PHONE_COMPLETE));
    }

    /**
     * Returns MSG_FDN_CHECK_FAILURE for a CommandException with FDN_CHECK_FAILURE, MSG_EXCEPTION
     * for any other exception, and MSG_OK after syncing the checkbox to a good reply.
     */
    private int handleGetCWMessage(AsyncResult ar) {
        int msgStatus = MSG_EXCEPTION;
        if (ar.exception != null) {
            log("handleGetCWMessage: Error getting CW enable state.");
            if (ar.exception instanceof CommandException) {
                CommandException.Error err = ((CommandException) ar.exception)
                        .getCommandError();
                if (err == CommandException.Error.FDN_CHECK_FAILURE) {
                    return MSG_FDN_CHECK_FAILURE;
                }
            }
        } else {
            msgStatus = MSG_OK;
            log("handleGetCWMessage: CW enable state successfully queried.");
            // The result holds the status in element 0 and a service class bitmask in element 1;
            // for example {1, 0x01} counts as enabled, while {1, 0x04} and {0, 0x01} both count as
            // disabled.
            int cwArray[] = (int[]) ar.result;
            log("syncCWState: Setting UI state consistent with CW enable state of "
                    + ((cwArray[0] == 1) ? "ENABLED" : "DISABLED"));
            log("Service Class = " + String.format("%08X", cwArray[1]));

            // bit 1 of the service class is the voice service class
            if (cwArray[0] == 1 && (cwArray[1] & 1) != 0) {
                displayToast(getString(R.string.callsettings_callwaiting_activate));
                if (!mWaitingCall.isChecked()) {
                    // The flag is set only when the value really changes, because an unchanged box
                    // produces no change event to clear it and the user's next tap would then be
                    // swallowed.
                    mSkipCallWaitingReq = true;
                    mWaitingCall.setChecked(true);
                }
            } else {
                displayToast(getString(R.string.callsettings_callwaiting_deactivate));
                if (mWaitingCall.isChecked()) {
                    mSkipCallWaitingReq = true;
                    mWaitingCall.setChecked(false);
                }
            }
        }
        return msgStatus;
    }

    /**
     * The set result is not examined, errors included; the read-back query's reply alone decides
     * the checkbox and whether the state ends in INPUT_READY or NETWORK_ERROR.
     */
    private void handleSetCWMessage() {
        log("handleSetCWMessage: set CW request complete, reading value back from network.");
        mPhone.getCallWaiting(Message.obtain(mGetCallWaitingComplete, MSG_PHONE_COMPLETE));
    }

    /**
     * Both set and query replies use this same what code; which handler receives a reply is what
     * tells them apart.
     */
    private static final int MSG_PHONE_COMPLETE = 400;
    /**
     * Receives both the first query's reply and the read-back that follows each set request.
     */
    private Handler mGetCallWaitingComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops a reply that comes after the screen closed, as when its reading was cancelled.
            if (isFinishing()) {
                return;
            }
            AsyncResult ar = (AsyncResult) msg.obj;
            Log.e("##OSK## " + VoiceCall.class.getSimpleName() + "/mGetCallWaitingComplete",
                    "handleMessage() msg.what:" + msg.what);

            switch (msg.what) {
                case MSG_PHONE_COMPLETE:
                    int msgStatus = handleGetCWMessage(ar);

                    log("mGetCallWaitingComplete: CW query done, all call features queried.");

                    // A failure status picks the error dialog in setAppState, while success moves
                    // from INITIAL_QUERY or BUSY_NETWORK_CONNECT back to INPUT_READY, which
                    // removes the progress dialog.
                    if (msgStatus != MSG_OK) {
                        setAppState(AppState.NETWORK_ERROR, msgStatus);
                    } else {
                        setAppState(AppState.INPUT_READY);
                    }
                    break;
            }
        }
    };

    private Handler mSetOptionComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("##OSK## " + VoiceCall.class.getSimpleName() + "/mSetOptionComplete",
                    "handleMessage() msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_PHONE_COMPLETE:
                    handleSetCWMessage();
                    break;
            }
        }
    };

    private static final int EVENT_NETWORK_SERVICE_UPDATE = 100;
    private static final int EVENT_DISMISS_DIALOG = 600;
    /**
     * Handles two things: service state events while waiting for the radio, and the cancel message
     * of the reading dialog.
     */
    private Handler mNetworkServiceHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Log.e("##OSK## " + VoiceCall.class.getSimpleName() + "/mNetworkServiceHandler",
                    "handleMessage() msg.what:" + message.what);
            switch (message.what) {
                case EVENT_NETWORK_SERVICE_UPDATE:
                    ServiceState state = (ServiceState) ((AsyncResult) message.obj).result;
                    // States other than IN_SERVICE are ignored and the registration stays, so the
                    // query waits until service arrives.
                    if (state.getState() == ServiceState.STATE_IN_SERVICE) {
                        log("mNetworkServiceHandler: network available for queries.");

                        displayToast(state.toString());

                        // in service now, so stop listening for service state changes and query.
                        mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
                        requestCWQueryCommand();
                    }
                    break;
                // Arrives when the user cancels INITIAL_BUSY_DIALOG, through the cancel message
                // set in onCreateDialog.
                case EVENT_DISMISS_DIALOG:
                    log("mNetworkServiceHandler: cancel query requested.");

                    dismissCallWaiting();
                    break;
            }
        }
    };

    /**
     * Main-thread handler with no handleMessage of its own, used here only to post doActivate and
     * doDeactivate.
     */
    private Handler handler = new Handler() {
    };

    /**
     * INPUT_READY may move to INITIAL_QUERY or BUSY_NETWORK_CONNECT, each of which may move back
     * only to INPUT_READY; NETWORK_ERROR can be entered from any state but leaves only for
     * INPUT_READY.
     */
    private enum AppState {
        INPUT_READY,
        BUSY_NETWORK_CONNECT,
        NETWORK_ERROR,
        INITIAL_QUERY
    };

    // message status
    private static final int MSG_OK = 100;
    /**
     * Status codes are mapped to dialog ids by the switch in setAppState, not used as ids, so
     * values shared with the dialog ids below do not link them.
     */
    private static final int MSG_EXCEPTION = 200;
    private static final int MSG_UNEXPECTED_RESPONSE = 300;
    private static final int MSG_RADIO_OFF = 800;
    private static final int MSG_FDN_CHECK_FAILURE = 900;

    // dialog ids
    private static final int BUSY_DIALOG = 100;
    private static final int EXCEPTION_ERROR = 200;
    private static final int RESPONSE_ERROR = 300;
    private static final int FDN_ERROR = 700;
    private static final int RADIO_OFF_ERROR = 800;
    private static final int INITIAL_BUSY_DIALOG = 900;

    /**
     * Refuses NETWORK_ERROR because an error needs a status to choose its dialog; every other
     * state is passed on with MSG_OK.
     */
    private void setAppState(AppState requestedState) throws IllegalStateException {
        if (requestedState == AppState.NETWORK_ERROR) {
            log("setAppState: illegal error state without reason.");
            throw new IllegalStateException("illegal error state without reason.");
        }

        setAppState(requestedState, MSG_OK);
    }

    private void setAppState(AppState requestedState, int msgStatus)
            throws IllegalStateException {
        Log.e("##OSK## " + VoiceCall.class.getSimpleName(), "setAppState() mAppState:" + mAppState + " ,requestedState:" + requestedState + ",msgStatus:" + msgStatus);
        // Repeating the current state does nothing, so a second request for the same state opens
        // no extra dialog.
        if (requestedState == mAppState) {
            log("setAppState: requestedState same as current state. ignoring.");
        } else if (requestedState == AppState.NETWORK_ERROR) {
            log("setAppState: " + requestedState + ": " + msgStatus);
            if (mVoiceCallVisible) {
                // A status outside these four cases still sets NETWORK_ERROR but shows no dialog
                // and leaves any progress dialog up; radio-off skips the removal because
                // getCallWaiting reaches it without a reading dialog.
                switch (msgStatus) {
                    case MSG_EXCEPTION:
                        deleteBusyDialog();
                        showDialog(EXCEPTION_ERROR);
                        break;
                    case MSG_UNEXPECTED_RESPONSE:
                        deleteBusyDialog();
                        showDialog(RESPONSE_ERROR);
                        break;
                    case MSG_RADIO_OFF:
                        showDialog(RADIO_OFF_ERROR);
                        break;
                    case MSG_FDN_CHECK_FAILURE:
                        deleteBusyDialog();
                        showDialog(FDN_ERROR);
                        break;
                }
            } else {
                Log.e("VoiceCall", "mVoiceCallVisible : " + mVoiceCallVisible + " so, skip displaying dialog");
                deleteBusyDialog();
            }
            mAppState = requestedState;
        } else {
            log("setAppState:" + mAppState);

            // validate additional states
            switch (mAppState) {
                case INITIAL_QUERY:
                    if (requestedState != AppState.INPUT_READY) {
                        log("setAppState: illegal transition from INITIAL_QUERY");
                        throw new IllegalStateException("illegal transition from INITIAL_QUERY");
                    }
                    deleteBusyDialog();
                    break;

                case BUSY_NETWORK_CONNECT:
                    if (requestedState != AppState.INPUT_READY) {
                        log("setAppState: illegal transition from BUSY_NETWORK_CONNECT");
                        throw new IllegalStateException("illegal transition from BUSY_NETWORK_CONNECT");
                    }
                    deleteBusyDialog();
                    break;

                // The error alert is non-cancelable and closed by its OK button, so no dialog is
                // removed on the way back to INPUT_READY.
                case NETWORK_ERROR:
                    if (requestedState != AppState.INPUT_READY) {
                        log("setAppState: illegal transition from NETWORK_ERROR");
                        throw new IllegalStateException("illegal transition from NETWORK_ERROR");
                    }

                    break;

                // Leaving INPUT_READY opens the progress dialog for the new state: the cancelable
                // reading dialog for INITIAL_QUERY, the non-cancelable updating dialog for
                // BUSY_NETWORK_CONNECT.
                case INPUT_READY:
                    log("setAppState: displaying busy dialog, reason: " + requestedState);

                    if (requestedState == AppState.INITIAL_QUERY) {
                        showDialog(INITIAL_BUSY_DIALOG);
                    } else if (requestedState == AppState.BUSY_NETWORK_CONNECT) {
                        showDialog(BUSY_DIALOG);
                    }
                    break;
            }
            mAppState = requestedState;
        }
    }

    /**
     * Called by showDialog the first time an id is shown; the activity keeps that dialog until
     * removeDialog, which is why deleteBusyDialog removes the progress dialogs so the next showing
     * builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.e("##OSK## " + VoiceCall.class.getSimpleName(), "displayDialog() mWaitPopup:" + mWaitPopup + ", id:" + id);
        Dialog dialog;
        switch (id) {
            case BUSY_DIALOG:
            case INITIAL_BUSY_DIALOG:
                mPrevBusyDialog = id;   //to save a dialog type to delete dialog
                ProgressDialog prgDialog = new ProgressDialog(this);
                dialog = prgDialog;
                prgDialog.setIndeterminate(true);

                switch (id) {
                    case BUSY_DIALOG:
                        prgDialog.setCancelable(false);
                        prgDialog.setMessage(getText(R.string.updating_settings));
                        break;

                    case INITIAL_BUSY_DIALOG:
                        prgDialog.setCancelable(true);
                        prgDialog.setMessage(getText(R.string.reading_settings));
                        // Pressing back on the reading dialog sends EVENT_DISMISS_DIALOG, which
                        // leads to dismissCallWaiting and closes the screen.
                        prgDialog.setCancelMessage(mNetworkServiceHandler.
                                obtainMessage(EVENT_DISMISS_DIALOG));
                        break;
                    default:
                        dialog = null;
                        break;
                }
                break;

            case RESPONSE_ERROR:
            case EXCEPTION_ERROR:
            case RADIO_OFF_ERROR:
            case FDN_ERROR:
                int msgId;

                switch (id) {
                    case RESPONSE_ERROR:
                        msgId = R.string.response_error;
                        break;
                    case FDN_ERROR:
                        msgId = R.string.fdn_mode_activated;
                        break;
                    case RADIO_OFF_ERROR:
                        msgId = R.string.radio_off_error;
                        break;
                    default:    /* EXCEPTION_ERROR */
                        msgId = R.string.exception_error;
                        break;
                }

                AlertDialog.Builder b = new AlertDialog.Builder(this);


                b.setCancelable(false);
                b.setTitle(getText(R.string.error_updating_title));
                b.setMessage(getText(msgId));
                b.setPositiveButton(getText(R.string.callsettings_sfk_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.e("##OSK## " + VoiceCall.class.getSimpleName(), "mErrAlertPopup.onClick() which:" + whichButton);
                                // After any error is acknowledged, the call waiting checkbox stays
                                // disabled for the life of this activity.
                                mWaitingCall.setEnabled(false);
                            }
                        });

                dialog = b.create();
                break;

            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Going from INITIAL_QUERY to INPUT_READY removes the reading dialog before finishing; a query
     * reply that arrives later is dropped by the isFinishing check.
     */
    private void dismissCallWaiting() {
        setAppState(AppState.INPUT_READY);
        finish();
    }

    private void deleteBusyDialog() {
        Log.e("##CallWaiting## ", "#### deleteBusyDialog mPrevBusyDialog:" + mPrevBusyDialog + " ####");
        removeDialog(mPrevBusyDialog);
    }

    /**
     * Logs every message at error level under one fixed tag.
     */
    private static void log(String msg) {
        Log.e("## CallWaiting ##", msg);
    }

    /**
     * Shows query results and the service state text as a short toast.
     */
    private void displayToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT);
        toast.show();
    }
}
