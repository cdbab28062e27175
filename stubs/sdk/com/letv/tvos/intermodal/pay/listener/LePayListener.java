/*
 * Stand-in for the LeTV intermodal SDK's pay callback (see LeIntermodalSdk).
 */
package com.letv.tvos.intermodal.pay.listener;

public interface LePayListener {

    void onLePaySuccess();

    void onLePayFailure(int errorCode, String errorMsg);
}
