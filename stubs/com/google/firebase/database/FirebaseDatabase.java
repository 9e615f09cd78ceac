// Stand-in for the Firebase Realtime Database (not served): the database is a JSON file named by the
// system property "firebase.database.file"; without it, or when the file can't be read, reads fail.
package com.google.firebase.database;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase a() {
        return instance;
    }

    public d b() {
        return new d(null);
    }
}
