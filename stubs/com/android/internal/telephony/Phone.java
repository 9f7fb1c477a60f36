// Stand-in for the platform's internal telephony Phone, which only the phone process has: the
// requests this app sends to the radio and the network. PhoneFactory hands out the one in-memory
// network that answers them.
package com.android.internal.telephony;

import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;

public interface Phone {
    ServiceState getServiceState();

    void registerForServiceStateChanged(Handler h, int what, Object obj);

    void unregisterForServiceStateChanged(Handler h);

    void getCallWaiting(Message onComplete);

    void setCallWaiting(boolean enable, Message onComplete);

    void getCallBarringOption(String facility, Message onComplete);

    void setCallBarringOption(boolean lockState, String facility, String password, Message onComplete);

    void setCallBarringOption(boolean lockState, String facility, String password, int serviceClass,
            Message onComplete);

    void changeBarringPassword(String facility, String oldPwd, String newPwd, String newPwdAgain,
            Message onComplete);
}
