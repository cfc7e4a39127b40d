package dev;

import java.net.URL;
import java.net.URLConnection;

/** The MIME type of a resource, as expected from its file name. */
public class MimeType {
    private final String name;

    public MimeType(String name) {
        this.name = name;
    }

    /** The type expected for the URL's file name, or null when the name is unknown. */
    public static MimeType forUrl(URL url) {
        String name = URLConnection.getFileNameMap().getContentTypeFor(url.getPath());
        return (name != null) ? new MimeType(name) : null;
    }

    public String getName() {
        return name;
    }
}
