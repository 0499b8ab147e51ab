/*
 * Unlike the SDK enum: one region, no fromName.
 */
package com.amazonaws.regions;

/**
 * Stand-in for the AWS SDK's region names (aws-android-sdk-core, not served by any registry
 * reachable here); only the region the app names.
 */
public enum Regions {
    US_EAST_1
}
