/*
 * Extends Match with a start and an end point, each a float longitude and latitude, plus
 * startlocation text and a specifiedtranscripturl string; all use plain getters and void setters.
 */
package com.quatania.guguxinge.entry;

public class FormalMatch extends Match {
    /**
     * A float holds about 7 significant digits, so near 116 degrees the step between values is
     * about 0.0000076 and 116.397128 is stored close to 116.39713.
     */
    private float startlongitude;
    private float startlatitude;
    private float endlongitude;
    private float endlatitude;
    /**
     * Stored as given; no check here that it is a well-formed URL.
     */
    private String specifiedtranscripturl;
    private String startlocation;

    public float getStartlongitude() {
        return startlongitude;
    }

    public void setStartlongitude(float startlongitude) {
        this.startlongitude = startlongitude;
    }

    public float getStartlatitude() {
        return startlatitude;
    }

    public void setStartlatitude(float startlatitude) {
        this.startlatitude = startlatitude;
    }

    public float getEndlongitude() {
        return endlongitude;
    }

    public void setEndlongitude(float endlongitude) {
        this.endlongitude = endlongitude;
    }

    public float getEndlatitude() {
        return endlatitude;
    }

    public void setEndlatitude(float endlatitude) {
        this.endlatitude = endlatitude;
    }

    public String getSpecifiedtranscripturl() {
        return specifiedtranscripturl;
    }

    public void setSpecifiedtranscripturl(String specifiedtranscripturl) {
        this.specifiedtranscripturl = specifiedtranscripturl;
    }

    public String getStartlocation() {
        return startlocation;
    }

    public void setStartlocation(String startlocation) {
        this.startlocation = startlocation;
    }
}
