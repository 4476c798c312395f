// Stand-in for the Dropbox SDK v1 Session: the access type and whether an account is linked.
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        APP_FOLDER
    }

    boolean isLinked();
}
