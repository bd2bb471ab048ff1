package app.edge.bundle;

import app.list.ElementId;

/** The locations of an edge's ends along its sweep, by index. */
class EdgeEnd {
    private final ElementId edge;
    private final Location[] locations;

    EdgeEnd(ElementId edge, double[] coordinates) {
        this.edge = edge;
        locations = new Location[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            locations[i] = new Location(coordinates[i]);
        }
    }

    /** The edge these locations belong to. */
    ElementId getEdge() {
        return edge;
    }

    Location getLocation(int index) {
        return locations[index];
    }

    static class Location {
        private final double coordinate;

        Location(double coordinate) {
            this.coordinate = coordinate;
        }

        double getCoordinate() {
            return coordinate;
        }
    }
}
