/*
 * Holds a file URL, an update URL and a list of TLang entries, readable through getters, with no
 * setters.
 */
package com.dorraria.itlp.cycii.business.config;

import java.util.List;

public class TConfig {

    private String fileUrl;
    private String updateUrl;
    private List<TLang> langDict;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public List<TLang> getLangDict() {
        return langDict;
    }
}
