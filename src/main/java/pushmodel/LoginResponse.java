package pushmodel;

/**
 * Answer to the login frame (cmd_key 0); only its state matters.
 */
public class LoginResponse extends PushResponse {
}
