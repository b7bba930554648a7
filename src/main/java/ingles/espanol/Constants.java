package ingles.espanol;

public final class Constants {
	// The recognizer's language names in its language details, beside RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES
	public static final String EXTRA_SUPPORTED_LANGUAGE_NAMES = "android.speech.extra.SUPPORTED_LANGUAGE_NAMES";
}
