/*
 * Unlike the SDK class, this one has no getters for the keys.
 */
package com.amazonaws.auth;

/**
 * Stand-in for the AWS SDK's static access-key credentials (aws-android-sdk-core, not served by
 * any registry reachable here). The stand-in recorder sends to a local log server that asks for
 * no signature, so the keys are only held.
 */
public class BasicAWSCredentials {

    private final String mAccessKey;
    private final String mSecretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        mAccessKey = accessKey;
        mSecretKey = secretKey;
    }
}
