/*
 * Plain holder for one match-entry row, with a getter and a setter per field and no checks on any
 * of them. The entries sheet sets entryID, inGameName, characterID and decodedIGN from the list
 * response; it leaves the other six fields unset, so they stay null in those rows.
 */
package com.quaneno.app;

public class MyEntriesPojo {

    /**
     * inGameName holds the name as received, still URL-encoded; decodedIGN holds the decoded text
     * that rows display and the edit form prefills.
     */
    String inGameName, memberID, characterID, decodedIGN, cancelBtn, canEdit, entryID, memberUsername, memberAvatar, memberFullName;

    public String getCanEdit() {
        return canEdit;
    }

    public String getCancelBtn() {
        return cancelBtn;
    }

    public String getCharacterID() {
        return characterID;
    }

    public String getDecodedIGN() {
        return decodedIGN;
    }

    public String getEntryID() {
        return entryID;
    }

    public String getInGameName() {
        return inGameName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public String getMemberFullName() {
        return memberFullName;
    }

    public String getMemberID() {
        return memberID;
    }

    public String getMemberUsername() {
        return memberUsername;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public void setCancelBtn(String cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    /**
     * Set right after inGameName while parsing each entry, from the same "ign" value passed
     * through URL decoding.
     */
    public void setDecodedIGN(String decodedIGN) {
        this.decodedIGN = decodedIGN;
    }

    public void setEntryID(String entryID) {
        this.entryID = entryID;
    }

    public void setInGameName(String inGameName) {
        this.inGameName = inGameName;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public void setMemberFullName(String memberFullName) {
        this.memberFullName = memberFullName;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setMemberUsername(String memberUsername) {
        this.memberUsername = memberUsername;
    }

}
