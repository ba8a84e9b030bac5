package com.dallero.sdk.ADView.ADUtils;

/**
 * Server codes are four digits whose first digit is their type: 2 success, 3 server failure,
 * 4 refused request.
 */
public class ErrorCodes {

    public static int serverResponseType(int responseCode) {
        return responseCode / 1000;
    }
}
