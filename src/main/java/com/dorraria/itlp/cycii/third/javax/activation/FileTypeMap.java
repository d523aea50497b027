package com.dorraria.itlp.cycii.third.javax.activation;

import java.io.File;

public abstract class FileTypeMap {
    
    /**
     * The default FileTypeMap.
     */
    private static FileTypeMap defaultMap = null;
    
    /**
     * Set the default FileTypeMap for the system.
     *
     * @param map		The FileTypeMap
     */
    public static void setDefaultFileTypeMap(FileTypeMap map) {
	// Under a security manager, a caller without setFactory permission may still install a map
	// whose class shares FileTypeMap's class loader. Others get the exception.
	SecurityManager security = System.getSecurityManager();
	if (security != null) {
	    try {
		// check to see if the caller is allowed to set
		// the default file type map
		security.checkSetFactory();
	    } catch (SecurityException ex) {
		// allow anyone to set the default provided the
		// the default map was not loaded from the
		// system class path
		if (FileTypeMap.class.getClassLoader() != map.getClass().getClassLoader())
		    throw ex;
		// else it's ok, ignore exception and continue
	    }
	}
	defaultMap = map;
    }
    
    /**
     * Return the default FileTypeMap for the system.
     * If none has been set, a map with built-in MIME types is created.
     *
     * @return The FileTypeMap
     */
    public static FileTypeMap getDefaultFileTypeMap() {
	// Built lazily on first request and installed through the same setter, which the built-in map
	// passes.
	if (defaultMap == null) {
	    MimetypesFileTypeMap mtft = new MimetypesFileTypeMap();
	    // Each entry is a MIME type followed by its extensions. Upper-case spellings are listed
	    // only for some types.
	    mtft.addMimeTypes("text/html\t\thtml htm HTML HTM");
	    mtft.addMimeTypes("text/plain\t\ttxt text TXT TEXT");
	    mtft.addMimeTypes("image/gif\t\tgif GIF");
	    mtft.addMimeTypes("image/jpeg\t\tjpeg jpg jpe JPG");
	    mtft.addMimeTypes("image/tiff\t\ttiff tif");
	    mtft.addMimeTypes("image/png\t\tpng PNG");
	    mtft.addMimeTypes("application/postscript\tai eps ps");
	    mtft.addMimeTypes("application/rtf\t\trtf");
	    mtft.addMimeTypes("application/x-tex\ttex");
	    mtft.addMimeTypes("application/x-texinfo\ttexinfo texi");
	    mtft.addMimeTypes("audio/basic\t\tau");
	    mtft.addMimeTypes("audio/midi\t\tmidi mid");
	    mtft.addMimeTypes("audio/x-aifc\t\taifc");
	    mtft.addMimeTypes("audio/x-aiff            aif aiff");
	    mtft.addMimeTypes("audio/x-mpeg\t\tmpeg mpg");
	    mtft.addMimeTypes("audio/x-wav             wav");
	    mtft.addMimeTypes("video/mpeg\t\tmpeg mpg mpe");
	    mtft.addMimeTypes("video/quicktime\t\tqt mov");
	    mtft.addMimeTypes("video/x-msvideo\t\tavi");
	    setDefaultFileTypeMap(mtft);
	}
	return defaultMap;
    }
    
    /**
     * Return the MIME type of the file object.
     *
     * @param f		The file
     * @return		The MIME type
     */
    public abstract String getContentType(File f);
    
    /**
     * Return the MIME type based on the specified file name.
     *
     * @param filename	The file name
     * @return		The MIME type
     */
    public abstract String getContentType(String filename);

}
