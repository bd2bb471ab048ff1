package app.util;

import app.list.DataAcceptor;
import app.list.DistanceMap;
import app.list.EdgeMap;

import java.util.Map;

/** Map-backed data providers and acceptors. */
public class Maps {

    /** Reads and writes the values of m; the result is also a Predicate. */
    public static DataAcceptor wrap(Map m) {
        return new DataMap(m);
    }

    /** Values keyed by nodes, edges or any object; an unset key reads as null, false or 0. */
    public static class DataMap implements EdgeMap, DistanceMap {
        private final Map map;

        public DataMap(Map map) {
            this.map = map;
        }

        public Object get(Object key) {
            return this.map.get(key);
        }

        public boolean getBool(Object key) {
            return Boolean.TRUE.equals(this.map.get(key));
        }

        public int getInt(Object key) {
            Object value = this.map.get(key);
            return value == null ? 0 : ((Number) value).intValue();
        }

        public double getDouble(Object key) {
            Object value = this.map.get(key);
            return value == null ? 0 : ((Number) value).doubleValue();
        }

        public void set(Object key, Object value) {
            this.map.put(key, value);
        }

        public void put(Object key, Object value) {
            this.map.put(key, value);
        }

        public void setInt(Object key, int value) {
            this.map.put(key, Integer.valueOf(value));
        }

        public void setDouble(Object key, double value) {
            this.map.put(key, Double.valueOf(value));
        }

        public void setBool(Object key, boolean value) {
            this.map.put(key, Boolean.valueOf(value));
        }

        public void clear() {
            this.map.clear();
        }
    }
}
