/*
 * Holds three stream URL strings, a general one, an HLS one and an Android one, as a
 * Jackson-mapped, serializable bean that ignores unknown JSON fields.
 */
package com.lordemex.dto.camera;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicStreamInformation implements Serializable {

    /**
     * Fixed stream version; changing it breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = 143267651474725162L;

    /**
     * Kept as plain strings with no syntax check; each one stays null if the source omits it.
     */
    private String url;
    private String urlHls;
    private String urlAndroid;

    /**
     * Lets Jackson create the bean before setting the three URLs through the setters.
     */
    public BasicStreamInformation() {
    }

    public BasicStreamInformation(String url, String urlHls, String urlAndroid) {
        this.url = url;
        this.urlHls = urlHls;
        this.urlAndroid = urlAndroid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlHls() {
        return urlHls;
    }

    public void setUrlHls(String urlHls) {
        this.urlHls = urlHls;
    }

    public String getUrlAndroid() {
        return urlAndroid;
    }

    public void setUrlAndroid(String urlAndroid) {
        this.urlAndroid = urlAndroid;
    }

    @Override
    public String toString() {
        return "BasicStreamInformation{" +
                "url='" + url + '\'' +
                ", urlHls='" + urlHls + '\'' +
                ", urlAndroid='" + urlAndroid + '\'' +
                '}';
    }
}
