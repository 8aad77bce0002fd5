/*
 * Holds process-wide mutable state as public static fields, so any class can read or replace the
 * current card details, device, user, session and reference ids, keys, merchant data, EMV
 * parameters, last transaction response and error message without passing objects around; nothing
 * here synchronizes or resets them.
 */
package garteto;

import com.eldevex.microatmsdk.data.CardDetails;
import com.eldevex.microatmsdk.data.EmvAidParamsRespModel;
import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MerchantPermissionData;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.mf.mpos.pub.param.ReadCardParam;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class AppState {
    public static CardDetails cardDetails;
    public static String deviceId;
    public static KeysResponseModel keysResponse;
    public static MerchantPermissionData merchantPermission;
    public static String userId;
    public static String referenceId;
    public static String sessionId;
    public static MerchantMasterData merchantMasterData;
    public static ReadCardParam readCardParam;
    public static String errorMessage;
    public static int timeoutSeconds;
    public static int attemptCount;
    public static EmvAidParamsRespModel emvAidParams;
    public static MicroAtmTransactionResponse transactionResponse;
}
