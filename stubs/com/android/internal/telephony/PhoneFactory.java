// Stand-in for the platform's internal PhoneFactory and the radio behind it, a device this app
// cannot reach: one network kept in memory. It answers each request later, through the Message it
// is given, from the state it keeps: the service state, call waiting, the barred service classes
// of each barring facility, and the barring password, 0000 at start.
package com.android.internal.telephony;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests reach the in-memory network through getDefaultPhone, and each reply returns on the
 * caller's Message as an AsyncResult. setServiceState and failNextRequest have no counterpart in
 * the platform's PhoneFactory; they let a caller change the service state or make a single request
 * fail.
 */
public class PhoneFactory {
    private static final int SERVICE_CLASS_VOICE = 1;
    private static final String[] FACILITIES = { "AO", "OI", "OX", "AI", "IR" };

    private static final Network sPhone = new Network();

    /**
     * Unlike the platform's PhoneFactory, which throws IllegalStateException if the default phones
     * have not been made yet, this stub always returns the same network.
     */
    public static Phone getDefaultPhone() {
        return sPhone;
    }

    /** Puts the network in a service state and tells the registered handlers. */
    public static void setServiceState(int state) {
        sPhone.mState = state;
        for (Map.Entry<Handler, Message> r : sPhone.mRegistrants.entrySet()) {
            Message m = Message.obtain(r.getKey(), r.getValue().what, r.getValue().obj);
            AsyncResult.forMessage(m, sPhone.getServiceState(), null);
            m.sendToTarget();
        }
    }

    /** Makes the next request fail with this error, leaving the network as it is. */
    public static void failNextRequest(CommandException.Error error) {
        sPhone.mNextError = error;
    }

    private static class Network implements Phone {
        private int mState = ServiceState.STATE_IN_SERVICE;
        private final Map<Handler, Message> mRegistrants = new HashMap<Handler, Message>();
        private boolean mCallWaiting = false;
        private final Map<String, Integer> mBarred = new HashMap<String, Integer>();
        private String mPassword = "0000";
        private CommandException.Error mNextError;

        public ServiceState getServiceState() {
            ServiceState ss = new ServiceState();
            ss.setState(mState);
            return ss;
        }

        public void registerForServiceStateChanged(Handler h, int what, Object obj) {
            mRegistrants.put(h, Message.obtain(h, what, obj));
        }

        public void unregisterForServiceStateChanged(Handler h) {
            mRegistrants.remove(h);
        }

        public void getCallWaiting(Message onComplete) {
            if (!failed(onComplete)) {
                answer(onComplete, new int[] { mCallWaiting ? 1 : 0, SERVICE_CLASS_VOICE });
            }
        }

        public void setCallWaiting(boolean enable, Message onComplete) {
            if (!failed(onComplete)) {
                mCallWaiting = enable;
                answer(onComplete, null);
            }
        }

        public void getCallBarringOption(String facility, Message onComplete) {
            if (!failed(onComplete)) {
                answer(onComplete, new int[] { barred(facility) });
            }
        }

        public void setCallBarringOption(boolean lockState, String facility, String password,
                Message onComplete) {
            setCallBarringOption(lockState, facility, password, SERVICE_CLASS_VOICE, onComplete);
        }

        public void setCallBarringOption(boolean lockState, String facility, String password,
                int serviceClass, Message onComplete) {
            if (failed(onComplete) || wrongPassword(password, onComplete)) {
                return;
            }
            // AB stands for every facility at once.
            for (String f : "AB".equals(facility) ? FACILITIES : new String[] { facility }) {
                mBarred.put(f, lockState ? barred(f) | serviceClass : barred(f) & ~serviceClass);
            }
            answer(onComplete, null);
        }

        public void changeBarringPassword(String facility, String oldPwd, String newPwd,
                String newPwdAgain, Message onComplete) {
            if (failed(onComplete) || wrongPassword(oldPwd, onComplete)) {
                return;
            }
            mPassword = newPwd;
            answer(onComplete, null);
        }

        private int barred(String facility) {
            Integer mask = mBarred.get(facility);
            return mask == null ? 0 : mask;
        }

        private boolean failed(Message onComplete) {
            if (mNextError == null) {
                return false;
            }
            fail(onComplete, mNextError);
            mNextError = null;
            return true;
        }

        private boolean wrongPassword(String password, Message onComplete) {
            if (mPassword.equals(password)) {
                return false;
            }
            fail(onComplete, CommandException.Error.PASSWORD_INCORRECT);
            return true;
        }

        private void fail(Message onComplete, CommandException.Error error) {
            AsyncResult.forMessage(onComplete, null, new CommandException(error));
            onComplete.sendToTarget();
        }

        private void answer(Message onComplete, Object result) {
            AsyncResult.forMessage(onComplete, result, null);
            onComplete.sendToTarget();
        }
    }
}
