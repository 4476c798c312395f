// Stand-in for the Dropbox SDK v1 DropboxParseException: a server answer could not be parsed (never thrown by the local stand-in).
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
}
