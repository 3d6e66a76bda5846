/*
 * Holds one tournament as plain strings, with a getter and setter per field.
 * TournamentListFragment fills ten of the fourteen fields from each JSON entry and reads them when
 * binding a row. The start, end and registration date fields are not set there and stay null until
 * their setters are called. Values are kept exactly as received, so callers compare them as text.
 */
package com.quaneno.app;

public class TournamentPojo {
    /**
     * The image field holds the banner address that Picasso loads, and an empty organizer string
     * hides the "organized by" row.
     */
    String tournamentID, tournamentImage, tournamentPrizeAmount, tournamentOrganizer, tournamentTitle, tournamentGameName;
    /**
     * Entry fee and status are compared as strings, for example "0" for free entry and "upcoming"
     * or "open" for a tournament that can be registered.
     */
    String tournamentEntryFees, tournamentStatus, tournamentStartDate, tournamentEndDate, registrationStartDate, registrationEndDate, tournamentFullDate, joined;

    /**
     * The list shows "REGISTERED" only when this is exactly "yes".
     */
    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    public String getTournamentID() {
        return tournamentID;
    }

    public void setTournamentID(String tournamentID) {
        this.tournamentID = tournamentID;
    }

    public String getTournamentImage() {
        return tournamentImage;
    }

    public void setTournamentImage(String tournamentImage) {
        this.tournamentImage = tournamentImage;
    }

    public String getTournamentPrizeAmount() {
        return tournamentPrizeAmount;
    }

    public void setTournamentPrizeAmount(String tournamentPrizeAmount) {
        this.tournamentPrizeAmount = tournamentPrizeAmount;
    }

    public String getTournamentOrganizer() {
        return tournamentOrganizer;
    }

    public void setTournamentOrganizer(String tournamentOrganizer) {
        this.tournamentOrganizer = tournamentOrganizer;
    }

    public String getTournamentTitle() {
        return tournamentTitle;
    }

    public void setTournamentTitle(String tournamentTitle) {
        this.tournamentTitle = tournamentTitle;
    }

    public String getTournamentGameName() {
        return tournamentGameName;
    }

    public void setTournamentGameName(String tournamentGameName) {
        this.tournamentGameName = tournamentGameName;
    }

    /**
     * Shown after a rupee sign unless it is exactly "0", in which case the row shows "Register".
     */
    public String getTournamentEntryFees() {
        return tournamentEntryFees;
    }

    public void setTournamentEntryFees(String tournamentEntryFees) {
        this.tournamentEntryFees = tournamentEntryFees;
    }

    public String getTournamentStatus() {
        return tournamentStatus;
    }

    public void setTournamentStatus(String tournamentStatus) {
        this.tournamentStatus = tournamentStatus;
    }

    /**
     * Not set by the list parsing, so this returns null unless the setter was called.
     */
    public String getTournamentStartDate() {
        return tournamentStartDate;
    }

    public void setTournamentStartDate(String tournamentStartDate) {
        this.tournamentStartDate = tournamentStartDate;
    }

    public String getTournamentEndDate() {
        return tournamentEndDate;
    }

    public void setTournamentEndDate(String tournamentEndDate) {
        this.tournamentEndDate = tournamentEndDate;
    }

    public String getRegistrationStartDate() {
        return registrationStartDate;
    }

    public void setRegistrationStartDate(String registrationStartDate) {
        this.registrationStartDate = registrationStartDate;
    }

    public String getRegistrationEndDate() {
        return registrationEndDate;
    }

    public void setRegistrationEndDate(String registrationEndDate) {
        this.registrationEndDate = registrationEndDate;
    }

    /**
     * Displayed on the row as received, without any date parsing.
     */
    public String getTournamentFullDate() {
        return tournamentFullDate;
    }

    public void setTournamentFullDate(String tournamentFullDate) {
        this.tournamentFullDate = tournamentFullDate;
    }


}
