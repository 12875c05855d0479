/*
 * Wraps the Android TextToSpeech engine for Unity. init stores the callback game object name and
 * the locale, then creates the engine, which starts up asynchronously. When the engine calls
 * onInit, it applies the stored locale, registers a progress listener and reports onInit or
 * onInitError to Unity. The listener forwards utterance start, done and error events to that game
 * object through UnitySendMessage. When the callback name is null, no messages are sent.
 */
package com.lantelor.unity.plugin.texttospeech;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;

// --------------------------------------------------------------------------------------------- //

public class TextToSpeechController implements TextToSpeech.OnInitListener
{
	// Private properties ======================================================================== //
	private static final String LOGTAG = "TextToSpeechController";

	/**
	 * Taken from UnityPlayer.currentActivity at construction and used only to get the application
	 * context in init.
	 */
	private Activity activity;
	/**
	 * Receives every UnitySendMessage callback. Null suppresses all callbacks.
	 */
	private String   callbackGameObjectName;
	/**
	 * Kept so that onInit can apply it once the engine is ready, since the engine cannot take a
	 * language before then.
	 */
	private Locale   locale;
	private TextToSpeech textToSpeech;

	// Public voids ============================================================================== //
	public TextToSpeechController()
	{
		this.activity = UnityPlayer.currentActivity;
	}

	/**
	 * Init voice synthesizer
	 */
	public void init( String callbackGameObjectName, String locale )
	{
		this.callbackGameObjectName = callbackGameObjectName;

		// The constructor treats the whole string as the language code, so "en" works but "en_US"
		// is not split into language and country.
		this.locale = new Locale( locale );

		// The engine calls onInit later, so callbackGameObjectName and locale must already be set
		// before this line. speak, setPitch and setSpeechRate need this line to have run, because
		// they use textToSpeech without a null check.
		textToSpeech = new TextToSpeech( activity.getApplicationContext(), this );
	}

	/**
	 * Set synthesizer language
	 */
	public void setLanguage( String language )
	{
		Log.d( LOGTAG, "setLanguage:" + language );

		this.locale = new Locale( language );

		int result = textToSpeech.setLanguage( this.locale );

		// Both failure codes are only logged. The caller gets no return value or Unity message.
		if ( result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED )
		{
			Log.e( LOGTAG, "Language is not available." );
		}
	}

	/**
	 * Destroy synthesizer
	 */
	public void destroy()
	{
		if ( textToSpeech !=  null )
			textToSpeech.shutdown();
	}

	/**
	 * Say something
	 */
	public void speak( String text )
	{
		// While speech is in progress, the new text is dropped rather than queued. As a result,
		// QUEUE_FLUSH never cuts off an utterance started here.
		if ( !textToSpeech.isSpeaking() )
		{
			HashMap<String, String> params = new HashMap<>();
			// The text itself serves as the utterance ID, so onStart and onError send the spoken
			// text back to Unity.
			params.put( TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text );
			
			textToSpeech.speak( text, TextToSpeech.QUEUE_FLUSH, params );
		}
	}

	/**
	 * Check if synthesizer already speaking
	 */
	public boolean isSpeaking()
	{
		// The null check lets Unity poll before init without an exception. It returns false in
		// that case.
		return textToSpeech != null && textToSpeech.isSpeaking();
	}

	/**
	 * Stop speaking
	 */
	public void stop()
	{
		if ( textToSpeech != null )
			textToSpeech.stop();
	}

	/**
	 * Set synthesizer pitch
	 */
	public void setPitch( float pitch )
	{
		textToSpeech.setPitch( pitch );
	}

	/**
	 * Set synthesizer speech rate
	 */
	public void setSpeechRate( float speechRate )
	{
		textToSpeech.setSpeechRate( speechRate );
	}

	// Inherited voids =========================================================================== //
	@Override public void onInit( int status )
	{
		if ( status == TextToSpeech.SUCCESS )
		{
			int result = textToSpeech.setLanguage( locale );

			if ( result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED )
			{
				Log.e( LOGTAG, "Language is not available." );
			}

			// Setup a listener to track what the synthesizer is doing
			textToSpeech.setOnUtteranceProgressListener( new UtteranceProgressListener()
			{
				@Override public void onStart( String utteranceId )
				{
					if ( callbackGameObjectName != null )
						UnityPlayer.UnitySendMessage( callbackGameObjectName, "onUtteranceStart", utteranceId );
				}

				@Override public void onDone( String utteranceId )
				{
					if ( callbackGameObjectName != null )
						UnityPlayer.UnitySendMessage( callbackGameObjectName, "onUtteranceDone", "" );
				}

				@Override public void onError( String utteranceId )
				{
					if ( callbackGameObjectName != null )
						UnityPlayer.UnitySendMessage( callbackGameObjectName, "onUtteranceError", utteranceId );
				}
			} );

			// This is sent after the listener is registered, so speech requested in response to it
			// will already report progress.
			if ( callbackGameObjectName != null )
				UnityPlayer.UnitySendMessage( callbackGameObjectName, "onInit", "" );
		}
		else
		{
			Log.e( LOGTAG, "Could not initialize TextToSpeech." );

			if ( callbackGameObjectName != null )
				UnityPlayer.UnitySendMessage( callbackGameObjectName, "onInitError", "" );
		}
	}
}
