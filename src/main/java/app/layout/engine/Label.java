// Plain version of the layout engine (see LayoutEngine): the holder of features and cage regions.
package app.layout.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the features of a layout and two region lists: the outer regions bound the
 * layout, the inner regions are the regions the node positions must stay in.
 */
public abstract class Label {

    private final List features = new ArrayList();
    private final List outerRegions = new ArrayList();
    private final List innerRegions = new ArrayList();

    public Collection getFeatures() {
        return features;
    }

    /**
     * Adds a feature. A feature of the same class takes the place of the one installed before.
     */
    public void addFeature(Feature feature) {
        for (int i = 0; i < features.size(); i++) {
            if (features.get(i).getClass() == feature.getClass()) {
                features.set(i, feature);
                return;
            }
        }
        features.add(feature);
    }

    public void addOuterRegion(Region region) {
        outerRegions.add(region);
    }

    public void addInnerRegion(Region region) {
        innerRegions.add(region);
    }

    public void removeOuterRegion(Region region) {
        outerRegions.remove(region);
    }

    public void removeInnerRegion(Region region) {
        innerRegions.remove(region);
    }

    List getOuterRegions() {
        return outerRegions;
    }

    List getInnerRegions() {
        return innerRegions;
    }
}
