// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.res;

/** Reply to a request that may need an OTP. */
public class Otp {
    public String otpId;
    public String originalRequestId;
    public String accountBenName;
    public Long transFee;
    public String needOtp;

    public boolean isNeedOtp() {
        return "1".equals(needOtp) || "true".equalsIgnoreCase(needOtp);
    }
}
