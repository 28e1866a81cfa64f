/*
 * Holds one user's login and token, and both can be replaced later.
 */
package fr.fendato.android.mobilaccount.app.objects;

public class User {
    private String _myLogin = "";

    public User(String pLogin, String pToken){
        _myLogin = pLogin;
        _myToken = pToken;
    }

    public String getLogin() {
        return _myLogin;
    }

    public void setLogin(String pLogin) {
        _myLogin = pLogin;
    }

    public String getToken() {
        return _myToken;
    }

    public void setToken(String pToken) {
        _myToken = pToken;
    }

    /**
     * Although declared after the constructor, this initializer runs before the constructor body,
     * so the empty default is always overwritten by pToken.
     */
    private String _myToken = "";

}
