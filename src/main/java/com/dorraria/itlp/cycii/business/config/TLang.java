package com.dorraria.itlp.cycii.business.config;

/** A language the app can translate mail into: its id on the server and its shown name. */
public class TLang {

    private int id;
    private String name;

    public TLang(int aId, String aName) {
        id = aId;
        name = aName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The shown name, so that a list or spinner adapter shows it. */
    @Override
    public String toString() {
        return name;
    }
}
