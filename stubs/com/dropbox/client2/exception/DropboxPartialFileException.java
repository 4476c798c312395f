// Stand-in for the Dropbox SDK v1 DropboxPartialFileException: a transfer was cancelled part way (never thrown by the local stand-in).
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
}
