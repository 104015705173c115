// Stand-in for Firebase's instance id. Google's push service is not rebuilt here, so there is no
// remote id to delete: deleting succeeds at once and the app goes on to clear its own records.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() throws IOException {
    }
}
