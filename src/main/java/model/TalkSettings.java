/*
 * Plain mutable holder with public fields and no logic. Text fields start as empty strings and
 * numbers start at zero or false, so a reader sees no null unless code assigns one.
 */
package model;

/**
 * The settings that the screens share: the user's profile and what the config server sent.
 */
public class TalkSettings {
    public String sex = "";
    public String age = "";
    public String partnerSex = "";
    public String partnerAgeMin = "";
    public String partnerAgeMax = "";
    public String partnerLocales = "";
    public double positionX;
    public double positionY;
    public String positionLabel = "";
    public int versionCode;
    public String adLocation = "";
    public int delayAd;
    public int waitAd;
    public String updateMode = "";
    public boolean ratingEnabled;
    public String ad2 = "";
    public String serverHost = "";
    public int serverPort;
}
