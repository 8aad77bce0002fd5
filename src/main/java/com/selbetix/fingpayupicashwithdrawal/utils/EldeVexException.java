package com.selbetix.fingpayupicashwithdrawal.utils;

/**
 * A failed request or response, with a message to show and, when there is one, a detailed one.
 */
public class EldeVexException extends Exception {

    public EldeVexException(String displayMessage, String detailedMessage) {
        super(Utils.isValidString(detailedMessage) ? displayMessage + " (" + detailedMessage + ")" : displayMessage);
    }
}
