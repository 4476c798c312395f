// Stand-in for the Dropbox SDK v1 DropboxFileSizeException: a file is too big to upload (never thrown by the local stand-in).
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {
}
