// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): answers with
// the id and token held here.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public volatile String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    public volatile String token = "fcm-token-" + id;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(new InstanceIdResult(id, token));
    }
}
