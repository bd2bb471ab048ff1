package app.layout.tree;

/** The scope of the tree placers: the space between siblings and between a node and its children. */
public class Config {
    public static final Config DEFAULT_CONFIG = new Config(20, 30);
    private final double horizontalSpacing;
    private final double verticalSpacing;

    public Config(double horizontalSpacing, double verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    public double getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public double getVerticalSpacing() {
        return verticalSpacing;
    }
}
