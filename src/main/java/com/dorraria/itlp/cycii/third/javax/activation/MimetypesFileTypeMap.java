package com.dorraria.itlp.cycii.third.javax.activation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Maps a file name's extension to a MIME type, from entries in mime.types form: a type followed
 * by its extensions, separated by white space. Unknown extensions give application/octet-stream.
 */
public class MimetypesFileTypeMap extends FileTypeMap {

    private static final String defaultType = "application/octet-stream";

    private final Map<String, String> typeOfExtension = new HashMap<String, String>();

    public MimetypesFileTypeMap() {
    }

    /** Adds one mime.types line; a later entry for an extension replaces an earlier one. */
    public synchronized void addMimeTypes(String mime_types) {
	StringTokenizer st = new StringTokenizer(mime_types);
	if (!st.hasMoreTokens() || mime_types.trim().startsWith("#"))
	    return;
	String type = st.nextToken();
	while (st.hasMoreTokens())
	    typeOfExtension.put(st.nextToken(), type);
    }

    public String getContentType(File f) {
	return getContentType(f.getName());
    }

    public synchronized String getContentType(String filename) {
	int dot = filename.lastIndexOf('.');
	if (dot < 0)
	    return defaultType;
	String type = typeOfExtension.get(filename.substring(dot + 1));
	return type == null ? defaultType : type;
    }
}
