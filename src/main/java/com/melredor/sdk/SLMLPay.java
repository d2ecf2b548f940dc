/*
 * Payment adapter that forwards both payment calls to the SLMLSDK singleton and reports every
 * method name as supported.
 */
package com.melredor.sdk;

import android.app.Activity;

import java.util.Map;

public class SLMLPay implements MLPay {
    public SLMLPay(Activity context) {
    }
    @Override
    public void pay(final MLPayParams data) {
        SLMLSDK.getInstance().pay(data);
    }


    @Override
    public void toChannelPayExt(Activity activity, MLPayParams data, Map extraParams) {
        SLMLSDK.getInstance().toChannelPayExt(activity, data, extraParams);
    }


    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }


}
