/*
 * Immutable entry built by AppListParser.parseApps. icon is the image URL that AppListAdapter
 * downloads.
 */
package oblevo.audiovideomixer.model;

/**
 * One item of a list's "data" array: {"name": .., "icon": .., "link": ..}.
 */
public class AppInfo {

    private final String name, icon, link;

    public AppInfo(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
