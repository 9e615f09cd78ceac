// Stand-in for the Firebase Realtime Database (not served): a value listener
// (a(snapshot) data read, a(error) read failed).
package com.google.firebase.database;

public interface i {
    void a(DataSnapshot dataSnapshot);

    void a(DatabaseError databaseError);
}
