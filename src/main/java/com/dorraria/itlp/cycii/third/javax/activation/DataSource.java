/*
 * Describes a source of data: streams to read and write it, plus its MIME content type and a name.
 */
package com.dorraria.itlp.cycii.third.javax.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface DataSource {
    public InputStream getInputStream() throws IOException;
    public OutputStream getOutputStream() throws IOException;
    public String getContentType();
    public String getName();
}
