package com.valrenia.www.model;

/**
 * One search-as-you-type suggestion. type 0 is a plain word to search for; type 1 points at a
 * goods detail by did.
 */
public class AssociateWord {
    private String word;
    private String track_info;
    private int type;
    private String did;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTrack_info() {
        return track_info;
    }

    public void setTrack_info(String track_info) {
        this.track_info = track_info;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
