/*
 * Plain holder pairing a title string with an icon resource id.
 */
package matches.csgo.cs.match;

public class Information {
    String title;
    int iconId;
}
