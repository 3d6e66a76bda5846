/*
 * A mutable bean with ten String fields, each with one getter and one setter that store or return
 * the value unchanged, with no validation, defaults or decoding, so any field never set reads as
 * null.
 */
package com.quaneno.app;

/**
 * Holds one squad entry: the four players' game names (URL-encoded, as received), the owner's
 * username, the slot number and the four player ids.
 */
public class SquadParticipantsPojo {

    /**
     * The digit suffix is the only link between name n and id n. slotNo is text, so string order
     * is not numeric order: "10" sorts before "2" unless it is parsed first.
     */
    String name1, name2, name3, name4, username, slotNo, id1, id2, id3, id4;

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getName4() {
        return name4;
    }

    public void setName4(String name4) {
        this.name4 = name4;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(String slotNo) {
        this.slotNo = slotNo;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getId3() {
        return id3;
    }

    public void setId3(String id3) {
        this.id3 = id3;
    }

    public String getId4() {
        return id4;
    }

    public void setId4(String id4) {
        this.id4 = id4;
    }
}
