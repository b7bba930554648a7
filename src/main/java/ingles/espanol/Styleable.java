package ingles.espanol;

public final class Styleable {
	// Index 0 is the spinner's prompt
	public static final int[] SEARCHABLE_SPINNER_ATTRS = R.styleable.SearchableSpinner;
}
