// Stand-in for the Dropbox SDK v1 DropboxException: the checked base of all DropboxAPI errors.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException() {
    }

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
