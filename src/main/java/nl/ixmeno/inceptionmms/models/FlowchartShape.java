package nl.ixmeno.inceptionmms.models;

/**
 * One clickable area of a flowchart image map, with the HTML shown when it is tapped.
 */
public final class FlowchartShape {
    private long id;
    private String title;
    private String type;
    private String htmlContent;
    private Point[] points;

    public FlowchartShape(long id, String title, String type, String htmlContent, Point[] points) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.htmlContent = htmlContent;
        this.points = points;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The image map shape, such as "rect" or "poly".
     */
    public String getType() {
        return type;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * The first point, or null for a shape without points.
     */
    public Point getPointStart() {
        return points.length > 0 ? points[0] : null;
    }

    /**
     * The last point, or null for a shape without points.
     */
    public Point getPointEnd() {
        return points.length > 0 ? points[points.length - 1] : null;
    }
}
