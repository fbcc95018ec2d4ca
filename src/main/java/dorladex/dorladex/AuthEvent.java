package dorladex.dorladex;

/**
 * Base of the events an authentication sends to its script (Script.authEvent).
 */
public class AuthEvent {
}
