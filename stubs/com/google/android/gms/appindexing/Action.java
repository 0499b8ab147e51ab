package com.google.android.gms.appindexing;

/**
 * Stand-in for App Indexing's Action (play-services-appindexing): what the user does (a
 * schema.org action type) with which {@link Thing}.
 */
public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String mType;
    private final Thing mObject;

    private Action(String type, Thing object) {
        mType = type;
        mObject = object;
    }

    public static class Builder {

        private final String mType;
        private Thing mObject;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject);
        }
    }
}
