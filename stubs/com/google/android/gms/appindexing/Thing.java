package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for App Indexing's Thing (play-services-appindexing): the page an {@link Action} is
 * about, by name, URL and id.
 */
public class Thing {

    private final String mName;
    private final Uri mUrl;
    private final String mId;

    private Thing(String name, Uri url, String id) {
        mName = name;
        mUrl = url;
        mId = id;
    }

    public static class Builder {

        private String mName;
        private Uri mUrl;
        private String mId;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Builder setId(String id) {
            mId = id;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mUrl, mId);
        }
    }
}
