package app.picker;

//Authentifizierung mittels RSA
public enum AuthType {
    /**
     * Only one constant, so every AuthType value is RSA_LOGIN.
     */
    RSA_LOGIN
}
