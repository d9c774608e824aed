package app.signin.internal;

/**
 * What the app asks the sign-in service for.
 */
public class SignInRequest {
}
