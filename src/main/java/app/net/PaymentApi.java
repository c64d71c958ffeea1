/*
 * Declares the Retrofit calls of the payment service. Every method POSTs its request object to the
 * same relative "postData" path, so nothing in the URL tells operations apart; only the request
 * body differs. ApiConverterFactory turns each body into a signed form and parses each reply as a
 * Rep envelope, whose data type is set by the return type.
 */
package app.net;

import com.obritec.sdk.model.server.req.Active;
import com.obritec.sdk.model.server.req.DefaultBank;
import com.obritec.sdk.model.server.req.FeeRequest;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.req.GetMerchant;
import com.obritec.sdk.model.server.req.Gift;
import com.obritec.sdk.model.server.req.Payment;
import com.obritec.sdk.model.server.req.Register;
import com.obritec.sdk.model.server.req.Transfer;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.FeeResponse;
import com.obritec.sdk.model.server.res.Merchant;
import com.obritec.sdk.model.server.res.Otp;
import com.obritec.sdk.model.server.res.Rep;
import com.obritec.sdk.model.server.res.Transaction;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PaymentApi {
    /**
     * Transfer, Gift and Payment each have an OTP method further down that posts the same body
     * type but expects an Otp reply.
     */
    @POST("postData")
    Call<Rep<Transaction>> submitTransfer(@Body Transfer payment);

    @POST("postData")
    Call<Rep<Transaction>> submitGift(@Body Gift payment);

    @POST("postData")
    Call<Rep<Transaction>> submitPayment(@Body Payment payment);

    /**
     * getAccount, getAccountBalance and getAccountDetails send the same GetAccount type and all
     * expect Account, so any difference between them lies in the field values the caller sets.
     */
    @POST("postData")
    Call<Rep<Account>> getAccount(@Body GetAccount req);

    @POST("postData")
    Call<Rep<Account>> getAccountBalance(@Body GetAccount req);

    /**
     * Rep<Void> calls carry no data; only the envelope's status, code and message matter.
     */
    @POST("postData")
    Call<Rep<Void>> setDefaultBank(@Body DefaultBank req);

    @POST("postData")
    Call<Rep<Merchant>> getMerchant(@Body GetMerchant req);

    @POST("postData")
    Call<Rep<Account>> getAccountDetails(@Body GetAccount req);

    @POST("postData")
    Call<Rep<Otp>> requestTransferOtp(@Body Transfer payment);

    @POST("postData")
    Call<Rep<Otp>> requestGiftOtp(@Body Gift payment);

    @POST("postData")
    Call<Rep<Otp>> requestPaymentOtp(@Body Payment payment);

    @POST("postData")
    Call<Rep<Void>> registerUser(@Body Register register);

    @POST("postData")
    Call<Rep<Otp>> requestRegisterOtp(@Body Register register);

    @POST("postData")
    Call<Rep<Void>> activateAccount(@Body Active active);

    @POST("postData")
    Call<Rep<FeeResponse>> getFee(@Body FeeRequest fee);
}
