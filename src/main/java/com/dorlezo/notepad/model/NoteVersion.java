/*
 * Pairs a note id with a version string so two records can be matched by id and then compared by
 * their version text.
 */
package com.dorlezo.notepad.model;

public class NoteVersion {
    private int mNoteId;
    private String mNoteVersion;

    public NoteVersion(int id, String version) {
        this.mNoteId = id;
        this.mNoteVersion = version;
    }

    public boolean isSameNoteAs(NoteVersion note) {
        return mNoteId == note.mNoteId;
    }

    public boolean isVersionDiffers(NoteVersion note) {
        return !mNoteVersion.equals(note.mNoteVersion);
    }

}
