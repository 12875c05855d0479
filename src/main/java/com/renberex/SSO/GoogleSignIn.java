/*
 * Obtains a Google ID token through Credential Manager and passes it to the Unity game object
 * "SSOManager". silentSignIn asks only for accounts already authorized, auto-selects one and
 * prefers credentials that are available immediately. startSignIn runs the Sign in with Google
 * flow. Both build a request, start it on the UI thread and handle the result on one shared
 * executor. A token is sent as GetIDTokenFromGoogle; any other outcome is sent as GetIDTokenFailed
 * with a reason.
 */
package com.renberex.SSO;

import android.app.Activity;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds no per-call state. The only shared member is the static callback executor.
 */
public class GoogleSignIn
{
	// One thread runs the callbacks of every request, so that no call leaves an idle thread behind.
	private static final Executor callbackExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Needs a live Activity, because the request is started on its UI thread and Credential
	 * Manager uses it as the calling context.
	 */
	public static void silentSignIn( Activity activity, String serverClientId )
	{
		// Only previously authorized accounts, no account picker
		GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
															.setFilterByAuthorizedAccounts( true )
															.setServerClientId( serverClientId )
															.setAutoSelectEnabled( true )
															.build();

		// Because immediately available credentials are preferred, a user with no authorized
		// account reaches onError instead of seeing a prompt.
		GetCredentialRequest request = new GetCredentialRequest.Builder()
																.addCredentialOption( googleIdOption )
																.setPreferImmediatelyAvailableCredentials( true )
																.build();

		// A new manager is created on each call. Nothing is cached between sign-in attempts.
		CredentialManager credentialManager = CredentialManager.create( activity );

		// The request starts on the UI thread, but callbacks run on callbackExecutor.
		activity.runOnUiThread( () ->
		{
			// The null argument is the cancellation signal, so a started request cannot be
			// cancelled from here.
			credentialManager.getCredentialAsync( activity, request,
															null,
															callbackExecutor,
															new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>()
			{
				@Override public void onResult( GetCredentialResponse result )
				{
					// A Google ID token arrives as a CustomCredential with a specific type. Any
					// other credential class or type falls through to the failure message.
					if ( result.getCredential() instanceof CustomCredential )
					{
						CustomCredential customCredential = (CustomCredential) result.getCredential();

						if ( GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals( customCredential.getType() ) )
						{
							GoogleIdTokenCredential credentialToken = GoogleIdTokenCredential.createFrom( customCredential.getData() );

							UnityPlayer.UnitySendMessage( "SSOManager", "GetIDTokenFromGoogle", credentialToken.getIdToken() );
							// Returning here keeps the failure message below from being sent after
							// a success.
							return;
						}
					}

					UnityPlayer.UnitySendMessage( "SSOManager", "GetIDTokenFailed", "Unexpected credential type." );
				}

				@Override public void onError( GetCredentialException e )
				{
					// The exception's message is passed through as the failure reason.
					UnityPlayer.UnitySendMessage( "SSOManager", "GetIDTokenFailed", e.getMessage() );
				}
			} );
		} );
	}

	/**
	 * Unlike silentSignIn, this applies no authorized-account filter and does not prefer immediate
	 * credentials, so the sign-in UI can appear.
	 */
	public static void startSignIn( Activity activity, String serverClientId )
	{
		// The server client ID is given to the option builder instead of being set through a
		// separate setter.
		GetSignInWithGoogleOption signInOption = new GetSignInWithGoogleOption.Builder( serverClientId )
															.build();

		GetCredentialRequest request = new GetCredentialRequest.Builder()
																.addCredentialOption( signInOption )
																.build();

		CredentialManager credentialManager = CredentialManager.create( activity );

		activity.runOnUiThread( () ->
		{
			credentialManager.getCredentialAsync( activity, request,
															null,
															callbackExecutor,
															new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>()
			{
				@Override public void onResult( GetCredentialResponse result )
				{
					if ( result.getCredential() instanceof CustomCredential )
					{
						CustomCredential customCredential = (CustomCredential) result.getCredential();

						if ( GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals( customCredential.getType() ) )
						{
							GoogleIdTokenCredential credentialToken = GoogleIdTokenCredential.createFrom( customCredential.getData() );

							UnityPlayer.UnitySendMessage( "SSOManager", "GetIDTokenFromGoogle", credentialToken.getIdToken() );
							return;
						}
					}

					// This has the same fallback as silentSignIn, so Unity sees one failure
					// message for both paths.
					UnityPlayer.UnitySendMessage( "SSOManager", "GetIDTokenFailed", "Unexpected credential type." );
				}

				@Override public void onError( GetCredentialException e )
				{
					UnityPlayer.UnitySendMessage( "SSOManager", "GetIDTokenFailed", e.getMessage() );
				}
			} );
		} );
	}
}
