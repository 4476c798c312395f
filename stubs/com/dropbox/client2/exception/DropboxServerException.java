// Stand-in for the Dropbox SDK v1 DropboxServerException: an error answer with its HTTP status in
// error and a message in body.error.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    public static final int _304_NOT_MODIFIED = 304;
    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _406_NOT_ACCEPTABLE = 406;
    public static final int _415_UNSUPPORTED_MEDIA = 415;
    public static final int _507_INSUFFICIENT_STORAGE = 507;

    public final int error;
    public final Body body;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
        this.body = new Body();
        this.body.error = message;
    }

    public static class Body {
        public String error;
        public String userError;
    }
}
