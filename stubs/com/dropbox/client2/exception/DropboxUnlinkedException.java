// Stand-in for the Dropbox SDK v1 DropboxUnlinkedException: a call was made without a linked session.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("The session is not linked to an account");
    }
}
