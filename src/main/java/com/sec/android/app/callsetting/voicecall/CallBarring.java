/*
 * Lets the user view and change five network call-barring settings, each shown as a checkbox
 * preference whose list position selects the facility code sent to the phone. On start, unless the
 * SIM is absent or unknown, a sweep queries each facility in turn: getCallBarring calls
 * requestCBQueryCommand, and the query branch of responseCBHandler syncs each checkbox to the
 * network's answer. A user toggle reaches onSharedPreferenceChanged, which records the facility
 * and the wanted value and then asks for a password. A four-character entry then goes through
 * setCallBarring and requestCBSetCommand, and a successful set is followed by a fresh query of
 * that facility. setAppState ties the busy and error dialogs to a small state machine, and while
 * the radio is powered off a request waits on mNetworkServiceHandler until service returns.
 */
package com.sec.android.app.callsetting.voicecall;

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

public class CallBarring extends PreferenceActivity implements
      SharedPreferences.OnSharedPreferenceChangeListener {

   /**
    * INPUT_READY is idle, INITIAL_QUERY is a query in flight (reading dialog 900),
    * BUSY_NETWORK_CONNECT is a set in flight (updating dialog 100), and NETWORK_ERROR follows a
    * failure. setAppState lets a busy state or NETWORK_ERROR move only to INPUT_READY, and throws
    * otherwise.
    */
   private enum AppState {
      INPUT_READY, BUSY_NETWORK_CONNECT, NETWORK_ERROR, INITIAL_QUERY
   }

   /**
    * List position is the facility index used everywhere: 0 AO, 1 OI, 2 OX, 3 AI, 4 IR, the same
    * order as the switch in both request methods.
    */
   private ArrayList<CheckBoxPreference> mPreference = new ArrayList<CheckBoxPreference>();
   /**
    * Facility the next request and its reply refer to; the start-up sweep and user toggles share
    * it, and the sweep resets it to 0 when it ends.
    */
   private int mSelectedIndex = 0;
   /**
    * Value the user just gave the toggled checkbox; OK activates when true, and Cancel or back
    * restores the opposite of it.
    */
   private boolean mCB_Checked = false;
   /**
    * Set just before a programmatic setChecked so the change callback it fires does not open the
    * password dialog. The next callback clears it. Set it only when the value really changes;
    * otherwise no callback clears it, and the user's next toggle is swallowed. No callback comes
    * while paused either, so onResume clears it.
    */
   private boolean mSkipCallBarringReq = false;
   /**
    * True only during the start-up sweep. It silences the per-facility toasts, skips the checkbox
    * revert on errors and keeps the reading dialog up across all five queries.
    */
   private boolean mCheckAllCB = false;
   /**
    * False between onStop and onResume; while false, setAppState shows no busy or error dialogs
    * and only removes the busy one.
    */
   private boolean mCBVisible = true;
   
   private Phone mPhone;
   private TelephonyManager mTelMan;
   private AppState mAppState;
   /**
    * Id of the last busy dialog created, 100 or 900, so deleteBusyDialog removes whichever is up.
    */
   private int mPrevBusyDialog;

   private SharedPreferences mSharedPreferences;

   /**
    * Text read from the password dialog on OK; requestCBSetCommand sends null as an empty string.
    */
   private String callbarring_password;

   private InputMethodManager imm;
   /**
    * Created once in onCreate; dialog 1000 reuses this one view each time, and
    * onSharedPreferenceChanged clears its text before showing it.
    */
   EditText editText;
   LayoutInflater factory;
   View textEntryView;

   /**
    * Receives the phone's replies: what 1 for a set, with the process in arg1, and what 5 for a
    * query.
    */
   Handler responseCBHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         // Drops a reply that comes after the screen closed, as when its reading was cancelled.
         if (isFinishing()) {
            return;
         }

         // The phone replaces the obj passed to obtainMessage with an AsyncResult holding either
         // the result or an exception.
         AsyncResult obj = (AsyncResult) msg.obj;

         Log.e("##OSK## " + CallBarring.class.getSimpleName(), "responseCBHandler() " + msg + ", msg.what:" + msg.what);

         switch (msg.what) {

         case 1:
            // Returns 100 on success, after it has already sent a follow-up query; otherwise it
            // returns an error code that setAppState maps to a dialog.
            int result_setcb = handleSetCBMessage(obj, msg.arg1);
            if (result_setcb == 100) {
               // For facilities 0 to 4 the state stays BUSY_NETWORK_CONNECT, so dialog 100 stays
               // up until the follow-up query's reply moves the state to INPUT_READY.
               if ((mSelectedIndex == 5) || (mSelectedIndex == 6)) {
                  setAppState(AppState.INPUT_READY);
                  handler.postDelayed(new Runnable() {
                     public void run() {
                        finish();
                     }
                  }, 1000);
               }
            } else {
               setAppState(AppState.NETWORK_ERROR, result_setcb);
            }
            break;

         case 5:
            int result_querycb = handleQueryCBMessage(obj);
            if (result_querycb == 100) {
               setAppState(AppState.INPUT_READY);
               // Sweep step: a reply for index 0 leads to a query of 1, and so on up to 4. The
               // reply for 4 ends the sweep by clearing the flag and resetting the index.
               if (mCheckAllCB && mSelectedIndex < 4) {
                  mSelectedIndex++;
                  getCallBarring();
               } else {
                  mCheckAllCB = false;
                  mSelectedIndex = 0;
               }
            } else {
               setAppState(AppState.NETWORK_ERROR, result_querycb);
               if (mCheckAllCB && mSelectedIndex < 4) {
                  mSelectedIndex++;
                  // The error state must be left first, because a move from NETWORK_ERROR to
                  // INITIAL_QUERY inside getCallBarring would throw; so one facility's failure
                  // does not stop the sweep.
                  setAppState(AppState.INPUT_READY);
                  getCallBarring();
               } else {
                  mCheckAllCB = false;
                  mSelectedIndex = 0;
               }
            }
            break;
         }
      }
   };

   /**
    * Handles service-state events, what 100, that get/setCallBarring register for while the radio
    * is powered off, and what 600, sent when the reading dialog is cancelled.
    */
   private Handler mNetworkServiceHandler = new Handler() {
      public void handleMessage(Message msg) {

         Log.e("##OSK## " + CallBarring.class.getSimpleName() + "/mNetworkServiceHandler", "handleMessage() msg.what:" + msg.what);

         switch (msg.what) {

         case 100:

            ServiceState ss = (ServiceState) ((AsyncResult) msg.obj).result;

            // Unregisters only once the state is in service; other states keep the registration.
            // Then the request that waited goes out: the set whose process setCallBarring
            // registered with, else the query.
            if (ss.getState() == ServiceState.STATE_IN_SERVICE) {
               log("mNetworkServiceHandler: network available for queries.");
               displayToast(ss.toString());
               mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
               Integer process = (Integer) ((AsyncResult) msg.obj).userObj;
               if (process == null) {
                  requestCBQueryCommand();
               } else {
                  requestCBSetCommand(process);
               }
            }

            break;

         case 600: // when we're creating the busy
                   // dialog during the queries.
            log("mNetworkServiceHandler: cancel query requested.");
            // Cancelling the reading dialog closes the whole screen; a reply arriving later is
            // dropped by responseCBHandler's isFinishing check.
            dismissCallBarring();
            break;

         }
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.callbarring_list);

      // Checkbox changes, both user taps and setChecked calls from code, are written to these
      // preferences, and that is what fires onSharedPreferenceChanged.
      mSharedPreferences = getPreferenceScreen().getSharedPreferences();
      mCallBarringList1Pref = (CheckBoxPreference) findPreference("callbarring_baoc_pref");
      mCallBarringList2Pref = (CheckBoxPreference) findPreference("callbarring_baoic_pref");
      mCallBarringList3Pref = (CheckBoxPreference) findPreference("callbarring_baoicxh_pref");
      mCallBarringList4Pref = (CheckBoxPreference) findPreference("callbarring_baic_pref");
      mCallBarringList5Pref = (CheckBoxPreference) findPreference("callbarring_baicr_pref");

      // Adding order fixes the index-to-facility mapping, so it must match the keys' indices in
      // onSharedPreferenceChanged.
      mPreference.add(mCallBarringList1Pref);
      mPreference.add(mCallBarringList2Pref);
      mPreference.add(mCallBarringList3Pref);
      mPreference.add(mCallBarringList4Pref);
      mPreference.add(mCallBarringList5Pref);

      factory = LayoutInflater.from(this);
      textEntryView = factory.inflate(R.layout.alertdialog_num, null);
      editText = (EditText) textEntryView.findViewById(R.id.DialogText);
      imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      // Posted after OK when the box was just checked. If the entry is not exactly four
      // characters, for example "12", it shows a toast and unchecks the box again with the skip
      // flag set, so no new password prompt opens.
      doActivate = new Runnable() {
         public void run() {
            if (callbarring_password.length() != 4) {
               displayToast(getString(R.string.callsettings_body_invalid_password));
               mSkipCallBarringReq = true;
               mPreference.get(mSelectedIndex).setChecked(false);
            } else {
               // Process 0 means activate; requestCBSetCommand and handleSetCBMessage both read
               // this value.
               setCallBarring(0);
            }
         }
      };

      doDeactivate = new Runnable() {
         public void run() {
            if (callbarring_password.length() != 4) {
               displayToast(getString(R.string.callsettings_body_invalid_password));
               mSkipCallBarringReq = true;
               mPreference.get(mSelectedIndex).setChecked(true);
            } else {
               // Process 1 means deactivate; it is posted when the box was just unchecked, and a
               // bad password re-checks it.
               setCallBarring(1);
            }
         }
      };

      doCheckStatus = new Runnable() {
         public void run() {
            getCallBarring();
         }
      };

      mAppState = AppState.INPUT_READY;
      mPhone = PhoneFactory.getDefaultPhone();
      mTelMan = TelephonyManager.getDefault();
      
      // Without a usable SIM, no query is sent: dialog 200 shows the general error text and every
      // checkbox is disabled.
      if(mTelMan.getSimState() == TelephonyManager.SIM_STATE_ABSENT || mTelMan.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
         showDialog(200);
         
         Log.e("CallBarring", "skip set or get CallBarring");
         
         for(int i = 0; i < mPreference.size(); i++) {
            mPreference.get(i).setEnabled(false);
         }
         
      } else {
         // Starts the sweep at index 0; each reply then triggers the next query.
         mCheckAllCB = true;
         getCallBarring();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
      mSkipCallBarringReq = false;
      // Lets setAppState show dialogs again after the screen was stopped.
      mCBVisible = true;
   }

   @Override
   protected void onPause() {
      super.onPause();
      mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
   }
   
   @Override
   protected void onStop() {
      super.onStop();
      // From here until onResume, an error reply only removes the busy dialog; no error popup is
      // shown while the screen is hidden.
      mCBVisible = false;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // A request still waiting for the radio goes with the screen.
      mPhone.unregisterForServiceStateChanged(mNetworkServiceHandler);
   }
   
   /**
    * Fires for user taps and for programmatic setChecked alike. Each known key sets the facility
    * index 0 to 4 and the wanted value before the skip flag is tested.
    */
   public void onSharedPreferenceChanged(SharedPreferences sp, final String key) {
      System.out.println("========== onSharedPreferenceChanged : " + key);

      if (key.equals("callbarring_baoc_pref")) {
         boolean checkedAll = sp.getBoolean(key, false);
         mSelectedIndex = 0;
         mCB_Checked = checkedAll;
      }

      if (key.equals("callbarring_baoic_pref")) {
         boolean checkInternational = sp.getBoolean(key, false);
         mSelectedIndex = 1;
         mCB_Checked = checkInternational;
      }

      if (key.equals("callbarring_baoicxh_pref")) {
         boolean checkInternationalFromHome = sp.getBoolean(key, false);
         mSelectedIndex = 2;
         mCB_Checked = checkInternationalFromHome;
      }

      if (key.equals("callbarring_baic_pref")) {
         boolean checkedAll = sp.getBoolean(key, false);
         mSelectedIndex = 3;
         mCB_Checked = checkedAll;
      }

      if (key.equals("callbarring_baicr_pref")) {
         boolean checkRoaming = sp.getBoolean(key, false);
         mSelectedIndex = 4;
         mCB_Checked = checkRoaming;
      }
      // A programmatic change only uses up the flag; only a real user toggle reaches the password
      // dialog.
      if (mSkipCallBarringReq) {
         mSkipCallBarringReq = false;
      }else {
         editText.setText("");
         editText.setHint(R.string.callbarring_password);
         // Set directly rather than through setAppState, so a new request can start even after an
         // error; the later move to BUSY_NETWORK_CONNECT then counts as leaving INPUT_READY and
         // shows dialog 100.
         mAppState = AppState.INPUT_READY;
         showDialog(1000);
         // The keyboard is requested 200 ms later so the dialog's field is on screen first.
         handler.postDelayed(new Runnable() {
            public void run() {
               imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
         }, 200);
      }
   }

   /**
    * Ids 100 and 900 are busy dialogs, 200 to 800 are error popups, and 1000 is the password
    * prompt. The Activity keeps each created dialog until removeDialog, so this runs once per id
    * until then.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      int err_msg;

      switch (id) {
      case 100:
      case 900:

         ProgressDialog dialog = new ProgressDialog(this);

         dialog.setIndeterminate(true);
         // Recorded at creation so deleteBusyDialog removes the matching dialog; a recreated
         // dialog records its id again.
         mPrevBusyDialog = id;
         switch (id) {
         case 100:
            dialog.setCancelable(false);
            dialog.setMessage(getText(R.string.updating_settings));
            break;
         case 900:
            // Only the reading dialog can be cancelled; its cancel message goes to
            // mNetworkServiceHandler as what 600, which closes the screen.
            dialog.setCancelable(true);
            dialog.setMessage(getText(R.string.reading_settings));
            dialog.setCancelMessage(mNetworkServiceHandler
                  .obtainMessage(600));
            break;
         }
         return dialog;

      case 200:
      case 300:
      case 400:
      case 500:
      case 600:
      case 700:
      case 800:

         // All error popups share one title. Ids 200 and anything unmatched get the general error
         // text; setAppState shows 700 for result code 900.
         int err_title = R.string.error_updating_title;

         switch (id) {
         case 400:
            err_msg = R.string.callsettings_body_invalid_password;
            break;
         case 300:
            err_msg = R.string.response_error;
            break;
         case 600:
            err_msg = R.string.callsettings_body_cb_reject;
            break;
         case 500:
            err_msg = R.string.callsettings_body_pwd_reject;
            break;
         case 700:
            err_msg = R.string.fdn_mode_activated;
            break;
         case 800:
            err_msg = R.string.radio_off_error;
            break;
         default:
            err_msg = R.string.exception_error;
         }

         AlertDialog.Builder err_builder = new AlertDialog.Builder(this);
         // The popup can be closed only with OK, and OK only logs.
         err_builder.setCancelable(false);
         err_builder.setTitle(getText(err_title));
         err_builder.setMessage(getText(err_msg));
         err_builder.setPositiveButton(getText(R.string.callsettings_sfk_ok),
               new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     Log.e("##OSK## " + CallBarring.class.getSimpleName(),
                           "mErrAlertPopup.onClick() which:" + which);
                  }
               });
         return err_builder.create();
      
      case 1000:

         AlertDialog.Builder BADialog = new AlertDialog.Builder(this);
         BADialog.setTitle(R.string.callbarring_input_password);
         BADialog.setView(textEntryView);
         BADialog.setPositiveButton(R.string.callsettings_sfk_ok,
               new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                     // The password is read at click time; the posted Runnable checks its length
                     // after the click handler returns.
                     callbarring_password = editText.getText().toString();
                     imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                     // mCB_Checked already holds the new checkbox value, so a just-checked box
                     // leads to activation.
                     if (mCB_Checked) {
                        handler.post(doActivate);
                     } else {
                        handler.post(doDeactivate);
                     }
                  }
               });
         BADialog.setNegativeButton(R.string.callsettings_sfk_cancel,
               new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                     // Setting the flag first keeps the restoring setChecked below from reopening
                     // this dialog.
                     mSkipCallBarringReq = true;
                     imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                     mPreference.get(mSelectedIndex).setChecked(!mCB_Checked);
                  }
               });
         BADialog.setCancelable(true);
         // Back or an outside touch restores the checkbox in the same way as Cancel.
         BADialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
               mSkipCallBarringReq = true;
               mPreference.get(mSelectedIndex).setChecked(!mCB_Checked);
            }
         });

         PasswordTransformationMethod ptm = new PasswordTransformationMethod();
         InputFilter[] filterArray = new InputFilter[1];
         // Caps entry at four characters; the Runnables reject shorter entries, so exactly four
         // are needed.
         filterArray[0] = new InputFilter.LengthFilter(4);

         // Phone-class input with the password variation, and with the text masked by the
         // transformation set next.
         editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
         editText.setTransformationMethod(ptm);
         editText.setFilters(filterArray);
         editText.requestFocus();

         return BADialog.create();
         

      // Any other id only shows a toast with the invalid-password text, and no dialog is created.
      default:
         err_msg = R.string.callsettings_body_invalid_password;
         switch (id) {
         case 400:
            err_msg = R.string.callsettings_body_invalid_password;
            break;
         default:
            break;
         }

         displayToast(getString(err_msg));
         break;
      }
      return null;
   }

   private void getCallBarring() {
      // With airplane mode on, no request is sent and code 800 shows the radio-off popup.
      if (Settings.System.getInt(getContentResolver(),
            Settings.System.AIRPLANE_MODE_ON, 0) <= 0) {
         // From INPUT_READY this shows reading dialog 900; during the sweep the same dialog is
         // shown again rather than a new one.
         setAppState(AppState.INITIAL_QUERY);
         int radioState = mPhone.getServiceState().getState();

         Log.e("##OSK## " + CallBarring.class.getSimpleName(), "getCallBarring() radioState:" + radioState);
         Log.e("##OSK## " + CallBarring.class.getSimpleName(), "mPhone : " + mPhone);
         switch (radioState) {
         case ServiceState.STATE_IN_SERVICE:
            Log.e("##OSK## " + CallBarring.class.getSimpleName(), "STATE_IN_SERVICE");
            requestCBQueryCommand();
            break;
         case ServiceState.STATE_POWER_OFF:
            Log.e("##OSK## " + CallBarring.class.getSimpleName(), "STATE_POWER_OFF");
            log("onCreate: radio not ready, waiting for signal.");
            // A null userObj tells mNetworkServiceHandler that the waiting request is a query, not
            // a set.
            mPhone.registerForServiceStateChanged(mNetworkServiceHandler,
                  100, null);
            break;
         case ServiceState.STATE_OUT_OF_SERVICE:
         case ServiceState.STATE_EMERGENCY_ONLY:
         default:
            Log.e("##OSK## " + CallBarring.class.getSimpleName(), "MSG_EXCEPTION");
            // Out of service, emergency-only or any other state fails at once with code 200
            // instead of waiting.
            setAppState(AppState.NETWORK_ERROR, 200);
            break;
         }
      } else {
         log("setDisplayMode: radio is off!");
         setAppState(AppState.NETWORK_ERROR, 800);
      }
      // An error found here brings no reply, so the sweep ends here as the last reply ends it.
      if (mAppState == AppState.NETWORK_ERROR) {
         mCheckAllCB = false;
         mSelectedIndex = 0;
         // mCheckAllCB is cleared first; otherwise deleteBusyDialog would return early for index 0
         // to 3 and leave the reading dialog up.
         deleteBusyDialog();
      }
   }

   private void setCallBarring(final int process) {
      if (Settings.System.getInt(getContentResolver(),
            Settings.System.AIRPLANE_MODE_ON, 0) <= 0) {
         // From INPUT_READY this shows the non-cancelable updating dialog 100.
         setAppState(AppState.BUSY_NETWORK_CONNECT);

         int radioState = mPhone.getServiceState().getState();
         Log.e("##OSK## " + CallBarring.class.getSimpleName(), "setCallBarring() radioState:" + radioState);
         Log.e("##OSK## " + CallBarring.class.getSimpleName(), "mPhone : " + mPhone);
         switch (radioState) {
         case ServiceState.STATE_IN_SERVICE:
            Log.e("##OSK## " + CallBarring.class.getSimpleName(), "STATE_IN_SERVICE");
            requestCBSetCommand(process);
            break;
         case ServiceState.STATE_POWER_OFF:
            Log.e("##OSK## " + CallBarring.class.getSimpleName(), "STATE_POWER_OFF");
            log("onCreate: radio not ready, waiting for signal.");
            // The process is passed as userObj, so the service-state handler can resend the same
            // set once the radio is in service.
            mPhone.registerForServiceStateChanged(mNetworkServiceHandler,
                  100, process);
            break;
         case ServiceState.STATE_OUT_OF_SERVICE:
         case ServiceState.STATE_EMERGENCY_ONLY:
         default:
            Log.e("##OSK## " + CallBarring.class.getSimpleName(), "MSG_EXCEPTION");
            setAppState(AppState.NETWORK_ERROR, 200);
            break;
         }
      } else {
         log("setDisplayMode: radio is off!");
         setAppState(AppState.NETWORK_ERROR, 800);
      }
   }

   /**
    * Sends one set request for the facility at mSelectedIndex; the reply arrives at
    * responseCBHandler as what 1.
    */
   private void requestCBSetCommand(final int process) {
      String callBarringFacility = "AO";
      String Password = callbarring_password;
      if (Password == null) {
         Password = "";
      }

      boolean bActivate = false;

      // Process 0 activates; 1, 2 and any other value send a deactivation, and unknown values are
      // also logged.
      switch (process) {
      case 0:
         bActivate = true;
         break;
      case 1:
         bActivate = false;
         break;
      case 2:
         bActivate = false;
         break;
      default:
         log("requestCBSetCommand (process) Exception!");
         break;
      }

      // An index outside 0 to 5 keeps the initial "AO".
      switch (mSelectedIndex) {
      case 0:
         callBarringFacility = "AO";
         break;
      case 1:
         callBarringFacility = "OI";
         break;
      case 2:
         callBarringFacility = "OX";
         break;
      case 3:
         callBarringFacility = "AI";
         break;
      case 4:
         callBarringFacility = "IR";
         break;
      case 5:
         callBarringFacility = "AB";
         break;
      }
      // The process travels in arg1 so handleSetCBMessage can tell activate, deactivate and the
      // mode-2 case apart.
      mPhone.setCallBarringOption(bActivate, callBarringFacility, Password,
            responseCBHandler.obtainMessage(1, process,
                  0, responseCBHandler));
   }

   private void requestCBQueryCommand() {
      String callBarringFacility = "AO";

      switch (mSelectedIndex) {
      case 0:
         callBarringFacility = "AO";
         break;
      case 1:
         callBarringFacility = "OI";
         break;
      case 2:
         callBarringFacility = "OX";
         break;
      case 3:
         callBarringFacility = "AI";
         break;
      case 4:
         callBarringFacility = "IR";
         break;
      case 5:
         callBarringFacility = "AB";
         break;
      }
      // The reply comes back as what 5 with no process value; handleQueryCBMessage relies on
      // mSelectedIndex still naming the same facility.
      mPhone.getCallBarringOption(callBarringFacility, responseCBHandler
            .obtainMessage(5, responseCBHandler));
   }

   /**
    * Returns 100 when the checkbox was synced, 900 for an FDN check failure and 200 for any other
    * error or an empty result.
    */
   private int handleQueryCBMessage(AsyncResult ar) {

      int[] ints = null;
      Boolean bActive;

      int result = 100;
      if (ar.exception != null) {
         log("handleQueryCBMessage() ar:" + ar.exception);
         if ((ar.exception instanceof CommandException)) {
            CommandException.Error err = ((CommandException)(ar.exception)).getCommandError();
            if (err == CommandException.Error.FDN_CHECK_FAILURE) { 
               Log.i("## CallBarring ##", "CommandExceptionError = FDN");
               result = 900;
               return result;
            } else {
               Log.i("## CallBarring ##", "CommandExceptionError = EXCEPTION");
            }
         }
         result = 200;
      } else {
         ints = (int[]) ar.result;
         log("handleQueryCBMessage() ints.length:" + ints.length);
         log("mSelectedItem = " + mSelectedIndex);
         for (int i = 0; i < ints.length; i++) {
            log("ints[".concat(Integer.toString(i)).concat("]:").concat(Integer.toString(ints[i])));
         }

         if (ints.length != 0) {
            log("handleQueryCBMessage() ints[0]:" + ints[0]);
            // Only bit 0 of the first value is tested: 1 or 3 mean active, 0 or 2 mean inactive.
            bActive = (ints[0] & 1) != 0;

            // update the button status and let the user know, what just
            // happened.
            if (!bActive) {
               // Toasts only outside the sweep, that is after the follow-up query of a user's set.
               if (!mCheckAllCB)
                  displayToast(getString(R.string.callsettings_body_deactivate));
               // Barring all outgoing calls (index 0) controls the two international outgoing
               // boxes, and barring all incoming calls (index 3) controls the roaming-incoming
               // box: they are enabled while the controlling facility is inactive and disabled
               // while it is active.
               if (mSelectedIndex == 0) {
                  mPreference.get(1).setEnabled(true);
                  mPreference.get(2).setEnabled(true);
               }
               if (mSelectedIndex == 3) {
                  mPreference.get(4).setEnabled(true);
               }
               // setChecked runs only when the value differs, since the skip flag is cleared only
               // by the callback a real change fires.
               if (mPreference.get(mSelectedIndex).isChecked()) {
                  mSkipCallBarringReq = true;
                  mPreference.get(mSelectedIndex).setChecked(false);
               }
            } else {
               if (((ints[0] & 1) == 0)) {
                  result = 200;
                  return result;
               }
               if (!mCheckAllCB)
                  displayToast(getString(R.string.callsettings_body_activate));
               if (mSelectedIndex == 0) {
                  mPreference.get(1).setEnabled(false);
                  mPreference.get(2).setEnabled(false);
               }
               if (mSelectedIndex == 3) {
                  mPreference.get(4).setEnabled(false);
               }
               if (!mPreference.get(mSelectedIndex).isChecked()) {
                  mSkipCallBarringReq = true;
                  mPreference.get(mSelectedIndex).setChecked(true);
               }
            }

         } else {
            // there is an exception.
            result = 200;
         }
      }
      return result;
   }

   /**
    * Maps a failed set to a code for setAppState: 400 for a wrong password, 200 for SIM_PUK2,
    * other command errors, and non-command exceptions, and 600 for any other command error on
    * facilities 0 to 5.
    */
   private int handleSetCBMessage(AsyncResult ar, int mode) {
      int result;

      if (ar.exception != null) {
         log("handleSetCBMessage() ar:" + ar.exception);
         if ((ar.exception instanceof CommandException)) {
            CommandException.Error err = ((CommandException)(ar.exception)).getCommandError();
            if (err == CommandException.Error.PASSWORD_INCORRECT) {

               result = 400;
            } else {
               if (err == CommandException.Error.SIM_PUK2) {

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
                  }
               }
            }
         } else {
            result = 200;
         }
      } else {
         switch (mode) {
         case 0:
            log("handleSetCBMessage() has been processed ACTIVATE");
            break;
         case 1:
            log("handleSetCBMessage() has been processed DEACTIVATE");
            break;
         case 2:
            log("handleSetCBMessage() has been processed CANCELALL");
            return 100;
         }
         // On success the same facility is queried again, and that reply, not this one, brings the
         // state back to INPUT_READY and syncs the checkbox.
         requestCBQueryCommand();
         result = 100;
      }
      return result;
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
   // Methods controlling the state of the UI depending on the status of the
   // application.
   // setAppState()
   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
   private void setAppState(AppState requestedState)
         throws IllegalStateException {
      if (requestedState == AppState.NETWORK_ERROR) {
         // Don't you EVER call with this state without a reason.
         log("setAppState: illegal error state without reason.");
         throw new IllegalStateException("illegal error state without reason.");
      }

      setAppState(requestedState, 100);
   }

   private void setAppState(AppState requestedState, int msgStatus)
         throws IllegalStateException {   

      Log.e("##OSK## " + CallBarring.class.getSimpleName(), "setAppState() mAppState:" + mAppState + " ,requestedState:" + requestedState + ",msgStatus:" + msgStatus);
      
      // A repeated state is dropped whole; a second NETWORK_ERROR shows no popup and does not
      // touch the checkbox.
      if (requestedState == mAppState) {
         // we're trying to transition to the
         // existing state. So we ignore this.
         log("setAppState: requestedState same as current state. ignoring.");
         return;
      } else if (requestedState == AppState.NETWORK_ERROR) {
         // requested state is an error state.
         // this can come from any regular state.
         // i.e. from INITIAL_QUERY or BUSY_NETWORK_CONNECT
         log("setAppState: " + requestedState + ": " + msgStatus + " mCBVisible : " + mCBVisible);
         
         // Codes 200, 300, 400, 500 and 600 show the popup with the same id, 900 shows FDN popup
         // 700, and 800 shows its popup without removing a busy dialog; other codes show nothing.
         if(mCBVisible) {
            switch (msgStatus) {
            case 200:
               deleteBusyDialog();
               showDialog(200);
               break;
            case 300:
               deleteBusyDialog();
               showDialog(300);
               break;
            case 400:
               deleteBusyDialog();
               showDialog(400);
               break;
            case 500:
               deleteBusyDialog();
               showDialog(500);
               break;
            case 800:
               showDialog(800);
               break;
            case 900:
               deleteBusyDialog();
               showDialog(700);
               break;
            case 600:
               deleteBusyDialog();
               showDialog(600);
               break;
            default:
               break;
            }
         } else {
            Log.e("CallBarring", "mCBVisible : " + mCBVisible + " so, skip displaying dialog");
            deleteBusyDialog();
         }
           
         // this will allow, user to check on/off opposite of what it is
         // and can re-check this again.
         if (!mCheckAllCB) {
            mSkipCallBarringReq = true;
            // Example: a user checks box 1 and the set fails with code 400, so the box is
            // unchecked again, and the skip flag stops that from reopening the password prompt.
            mPreference.get(mSelectedIndex).setChecked(
                  !mPreference.get(mSelectedIndex).isChecked());
         }

         // Every listed code disables the facility's box; only 400, a wrong password, leaves it
         // enabled so the user can retry.
         if (msgStatus == 200 || msgStatus == 800
               || msgStatus == 300 || msgStatus == 500
               || msgStatus == 900
               || msgStatus == 600) {
            mPreference.get(mSelectedIndex).setEnabled(false);
         }
         mAppState = requestedState;
         return;

      } else {
         // requested state equals to some other state.
         // this can come from the NETWORK_ERROR state, or
         // from another state.
         log("setAppState:" + mAppState);
         switch (mAppState) {
         case INITIAL_QUERY:
            // we can exit from this state only when we return
            // to the INPUT_READY state.

            if (requestedState != AppState.INPUT_READY) {
               // NETWORK_ERROR was handled above, so from a query the only remaining legal target
               // is INPUT_READY.
               log("setAppState: illegal transition from INITIAL_QUERY");
               throw new IllegalStateException(
                     "illegal transition from INITIAL_QUERY");
            }

            // transition to the INPUT_READY state.
            // dismiss any dialogs that may have existed from the
            // query.
            deleteBusyDialog();
            break;

         case BUSY_NETWORK_CONNECT:
            // we can exit from this state only when we return
            // to the INPUT_READY state.

            if (requestedState != AppState.INPUT_READY) {
               log("setAppState: illegal transition from BUSY_NETWORK_CONNECT");
               throw new IllegalStateException(
                     "illegal transition from BUSY_NETWORK_CONNECT");
            }

            // transition to the INPUT_READY state.
            // dismiss any dialogs that may have existed from the
            // query.
            deleteBusyDialog();
            break;

         case INPUT_READY:
            // we can exit from this state to the INITIAL_QUERY
            // state, or the BUSY_NETWORK_CONNECT state.
            log("setAppState: displaying busy dialog, reason: "
                  + requestedState);
            
            // While the screen is hidden no busy dialog is created and mPrevBusyDialog keeps its
            // old id.
            if(mCBVisible) {
               if (requestedState == AppState.INITIAL_QUERY) {
                  // query the network.
                  showDialog(900);
               } else if (requestedState == AppState.BUSY_NETWORK_CONNECT) {
                  // update the network.
                  showDialog(100);
               }
            } else {
               Log.e("CallBarring", "mCBVisible : " + mCBVisible + " so, skip displaying dialog");
            }
            break;
            
         case NETWORK_ERROR:
            // we can exit from this state only to the INPUT_READY
            // state.
            if (requestedState != AppState.INPUT_READY) {
               // Leaving the error state removes no dialog; the error popup is closed by its own
               // OK button.
               log("setAppState: illegal transition from NETWORK_ERROR");
               throw new IllegalStateException(
                     "illegal transition from NETWORK_ERROR");
            }
            break;
         }
      }
      mAppState = requestedState;
   }

   private void dismissCallBarring() {
      // Removes the reading dialog before closing, because setAppState may throw on any other
      // move.
      setAppState(AppState.INPUT_READY);
      finish();
   }

   /**
    * Built in onCreate because they use the activity's fields; they are run through handler.post.
    */
   Runnable doActivate;
   Runnable doDeactivate;
   Runnable doCheckStatus;

   private void deleteBusyDialog() {
      Log.e("CallBarring", "mCheckAllCB : " + mCheckAllCB + " mSelectedIndex : " + mSelectedIndex + " mPrevBusyDialog : " + mPrevBusyDialog);
      // During the sweep the busy dialog is kept until the last facility: at index 2 this returns,
      // and at index 4 the dialog is removed.
      if(mCheckAllCB){
         if(mSelectedIndex < 4){
            return;
         }
      }
      // removeDialog also drops the cached instance, so the next showDialog builds a new one and
      // records its id again.
      removeDialog(mPrevBusyDialog);
   }

   private CheckBoxPreference mCallBarringList1Pref;

   private CheckBoxPreference mCallBarringList2Pref;

   private CheckBoxPreference mCallBarringList3Pref;

   private CheckBoxPreference mCallBarringList4Pref;

   private CheckBoxPreference mCallBarringList5Pref;

   /**
    * Only menu item; onOptionsItemSelected matches on it.
    */
   private static final int MENU_ID_SET_PASSWORD = Menu.FIRST;

   // ////////////////////////////////////////////////////
   // Interaction with the menu. Creation of the menu.
   // ////////////////////////////////////////////////////
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

      // file the menu with the change password item, etc.
      menu.add(0, MENU_ID_SET_PASSWORD, 0, R.string.callbarring_change_password)
            .setIcon(R.drawable.ic_menu_change_password);

      // Returning true makes the menu visible.
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
      boolean retVal = true;
      switch (item.getItemId()) {
      case MENU_ID_SET_PASSWORD:
         Intent i = new Intent(this, CallBarringStatus.class);
         i.putExtra("callbarring_reason", 6);
         try {
            // If the activity cannot be started, the exception text is shown as a toast instead of
            // the error propagating.
            startActivity(i);
         } catch (ActivityNotFoundException e) {
            displayToast(e.getMessage());
         }
         break;
      default:
         // Other items return false so the framework can handle them.
         retVal = false;
      }
      return retVal;
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
   // Handlers, listeners, callback methods.
   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

   private Handler handler = new Handler() {
      // Handles no messages; it exists only to post work on the main thread, such as the password
      // Runnables, the delayed keyboard and the delayed finish.
      @Override
      public void handleMessage(Message msg) {
      }
   };

   // ////////////////////////////////////////////////////
   // Helper methods and classes.
   // ////////////////////////////////////////////////////

   private static void log(String message) {
      // All logging in this class goes through error level under one fixed tag.
      Log.e("## CallBarring ##", message);
   }

   // function to handle the display of Toast messages.
   private void displayToast(String msg) {
      // Short toast; the application context is used instead of the activity.
      Toast toast = Toast.makeText(getApplicationContext(), msg,
            Toast.LENGTH_SHORT);
      toast.show();
   }
}
