/*
 * Holds one participant's full name, up to four in-game names and an avatar value as plain
 * strings; each getter returns its field exactly as set and an unset field reads as null.
 */
package com.quaneno.app;

public class ParticipantsPojo {

    /**
     * Package-private, so code in com.quaneno.app can read or set these without the accessors.
     */
    String fullName, gameName, gameName2, gameName3, gameName4, profileAvatar;

    public String getFullName() {
        return fullName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameName2() {
        return gameName2;
    }

    public String getProfileAvatar() {
        return profileAvatar;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameName2(String gameName2) {
        this.gameName2 = gameName2;
    }

    public void setProfileAvatar(String profileAvatar) {
        this.profileAvatar = profileAvatar;
    }

    public String getGameName3() {
        return gameName3;
    }

    public void setGameName3(String gameName3) {
        this.gameName3 = gameName3;
    }

    public String getGameName4() {
        return gameName4;
    }

    public void setGameName4(String gameName4) {
        this.gameName4 = gameName4;
    }
}
