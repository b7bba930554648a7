package ingles.espanol;

public final class Constants {
}
