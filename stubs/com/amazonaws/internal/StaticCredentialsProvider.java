/*
 * Unlike the SDK provider, this one has no getCredentials.
 */
package com.amazonaws.internal;

import com.amazonaws.auth.BasicAWSCredentials;

/**
 * Stand-in for the AWS SDK's provider of fixed credentials (aws-android-sdk-core, not served by
 * any registry reachable here). Fixed credentials never change, so refreshing does nothing.
 */
public class StaticCredentialsProvider {

    private final BasicAWSCredentials mCredentials;

    public StaticCredentialsProvider(BasicAWSCredentials credentials) {
        mCredentials = credentials;
    }

    public void refresh() {
    }
}
