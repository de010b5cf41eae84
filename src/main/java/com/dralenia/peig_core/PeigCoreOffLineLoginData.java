/*
 * Holds one offline login's user name and number, password and pass number, login word and spid as
 * plain fields with getters and setters. The user name, user number and spid setters are
 * package-private, while the others are public.
 */
package com.dralenia.peig_core;

import com.dralenia.tools.Arrays;

public class PeigCoreOffLineLoginData {
    private String userName;
    private String userNumber;
    private String password;
    private String passNumber;
    private String loginWord;
    private char[] spid;

    public String getUserName() {
        return userName;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassNumber() {
        return passNumber;
    }

    public void setPassNumber(String passNumber) {
        this.passNumber = passNumber;
    }

    public String getLoginWord() {
        return loginWord;
    }

    public void setLoginWord(String loginWord) {
        this.loginWord = loginWord;
    }

    /**
     * The spid goes through Arrays.clone both when it is read and when it is written.
     */
    public char[] getSpid() {
        return Arrays.clone(spid);
    }

    void setSpid(char[] spid) {
        this.spid = Arrays.clone(spid);
    }

}
