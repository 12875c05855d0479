package com.renberex.SSO;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google sign-in service behind Android's CredentialManager (not rebuilt): a
 * Robolectric shadow that answers "no credential" unless a test's own call has set what it answers.
 */
@Implements(value = android.credentials.CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
    private static String type;
    private static Bundle data;

    /** Answers with a Google ID token credential holding idToken. */
    public static void setIdToken(String idToken) {
        setCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
                new GoogleIdTokenCredential.Builder().setId("user@example.com").setIdToken(idToken).build().getData());
    }

    /** Answers with a credential of the given type and data. */
    public static void setCredential(String credentialType, Bundle credentialData) {
        type = credentialType;
        data = credentialData;
    }

    /** Back to answering "no credential". */
    public static void reset() {
        type = null;
        data = null;
    }

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        // The answer is read at call time, and the request, context and cancellation signal are
        // ignored, unlike the platform's CredentialManager, which matches the request's options
        // and can be cancelled.
        String answerType = type;
        Bundle answerData = data;
        executor.execute(() -> {
            if (answerType == null) {
                callback.onError(new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available"));
            } else {
                callback.onResult(new GetCredentialResponse(new Credential(answerType, answerData)));
            }
        });
    }
}
