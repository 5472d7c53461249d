package pl.jalnenor.claritine.claritineallergy.knowledgebase;

/**
 * One page of the knowledge base pager: its title, the id of the list entry that opens it, and
 * the HTML asset it shows.
 */
public class HtmlPage {

    private final int titleResId;
    private final int viewId;
    private final String htmlFile;

    public HtmlPage(int titleResId, int viewId, String htmlFile) {
        this.titleResId = titleResId;
        this.viewId = viewId;
        this.htmlFile = htmlFile;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getHtmlFile() {
        return htmlFile;
    }
}
