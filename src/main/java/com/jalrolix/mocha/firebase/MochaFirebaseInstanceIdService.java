/*
 * Declares an empty subclass of the Firebase instance-ID service, so it inherits all of the base
 * class's behaviour unchanged.
 */
package com.jalrolix.mocha.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MochaFirebaseInstanceIdService extends FirebaseInstanceIdService {
}
