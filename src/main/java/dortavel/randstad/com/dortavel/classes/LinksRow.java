/*
 * Pairs a link's display text with its target; both are public and set once in the constructor.
 */
package dortavel.randstad.com.dortavel.classes;

public class LinksRow {
    public String tv_link;
    public String link;

    public LinksRow(String tv_link, String link) {
        this.tv_link = tv_link;
        this.link = link;
    }
}
