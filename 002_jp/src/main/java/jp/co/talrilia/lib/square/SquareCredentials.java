package jp.co.talrilia.lib.square;

/**
 * Plain holder with public, mutable fields; nothing here checks that they are set.
 */
public class SquareCredentials {
    /**
     * The application ID of your app.
     */
    public String appId;

    /**
     * The access token of your application for your Square account to authorize Square requests for your account.
     */
    public String accessToken;

    /**
     * The ID of the business location (seller) to associate with the payment.
     */
    public String locationId;
}
