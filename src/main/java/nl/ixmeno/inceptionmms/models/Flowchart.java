package nl.ixmeno.inceptionmms.models;

import java.util.ArrayList;
import java.util.List;

import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * A flowchart: its objective (HTML), the URL of its image and the shapes of its image map, in the
 * order added.
 */
public final class Flowchart {
    private String objective;
    private String imageUrl;
    private List<FlowchartShape> shapes = new ArrayList<FlowchartShape>();

    public Flowchart(String objective, String imageUrl) {
        this.objective = objective;
        this.imageUrl = imageUrl;
    }

    public String getObjective() {
        return objective;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The file name of the image URL, so ".../img/chart.png" gives "chart.png".
     */
    public String getImageName() {
        return FileUtils.getFileNameFromUrl(imageUrl);
    }

    public void addShape(FlowchartShape shape) {
        shapes.add(shape);
    }

    public List<FlowchartShape> getShapes() {
        return shapes;
    }

    /**
     * Returns the first shape whose box, spanned by its start and end points, holds the point
     * (edges included), or null when none does.
     */
    public FlowchartShape getShapeByPoint(Point point) {
        for (FlowchartShape shape : shapes) {
            Point start = shape.getPointStart();
            Point end = shape.getPointEnd();
            if (start != null
                    && point.getX() >= Math.min(start.getX(), end.getX())
                    && point.getX() <= Math.max(start.getX(), end.getX())
                    && point.getY() >= Math.min(start.getY(), end.getY())
                    && point.getY() <= Math.max(start.getY(), end.getY())) {
                return shape;
            }
        }
        return null;
    }
}
