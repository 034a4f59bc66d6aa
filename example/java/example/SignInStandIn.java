/*
 * Models a sign-in where logIn always succeeds: cookies stay null until it is called, while qid
 * and token return the same fixed values whether or not anyone has logged in.
 */
package example;

/**
 * Stand-in for the game's sign-in service (an account service is not rebuilt here): logging in
 * always succeeds for one player, whose cookies, id and token it then hands out.
 */
public class SignInStandIn {

    private boolean loggedIn;

    public void logIn() {
        loggedIn = true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** The player's login cookies, or null before the login. */
    public String cookies() {
        return loggedIn ? "Q=player1; T=token1;" : null;
    }

    public String qid() {
        return "player1";
    }

    public String token() {
        return "token1";
    }
}
