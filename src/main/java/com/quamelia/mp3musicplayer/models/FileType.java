/*
 * Pairs a numeric id with a display name and fixes one pair per file kind in an enum. The service
 * stores the MP3 id in the file_type_id column.
 */
package com.quamelia.mp3musicplayer.models;

public class FileType {

    public int id;
    public String name;

    public FileType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public enum FileTypeKind {
        /**
         * The ids are 1, 2 and 3, then 99 for OTHER, so ids are not contiguous and must not be
         * used as ordinal positions.
         */
        IMAGE(new FileType(1, "Image")), VIDEO(new FileType(2, "Video")), MP3(new FileType(3, "Mp3")), OTHER(new FileType(99, "Other"));
        private FileType type;

        FileTypeKind(FileType type) {
            this.type = type;
        }

        public FileType getType() {
            return type;
        }
    }
}
