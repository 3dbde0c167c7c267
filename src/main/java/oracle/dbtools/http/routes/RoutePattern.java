package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.List;

/**
 * A route such as {@code emp/:id}: literal segments and parameter segments separated by '/'. A
 * parameter segment has a name, or is an unnamed slot that carries the names of the parameters its
 * value fills, in order.
 */
public final class RoutePattern {
    private final List<String> segments;

    private RoutePattern(final List<String> segments) {
        this.segments = List.copyOf(segments);
    }

    /**
     * @param pattern
     *            segments separated by '/', where ":name" is a parameter
     */
    public static RoutePattern of(final String pattern) {
        return new RoutePattern(List.of(pattern.split("/", -1)));
    }

    public Builder modify() {
        return new Builder(segments);
    }

    /**
     * @return the pattern, an unnamed slot written as ":" and its parameter names joined by ","
     */
    @Override
    public String toString() {
        return String.join("/", segments);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof RoutePattern && segments.equals(((RoutePattern)obj).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    /**
     * Changes a copy of a pattern's segments.
     */
    public static final class Builder {
        private final List<String> segments;

        private Builder(final List<String> segments) {
            this.segments = new ArrayList<>(segments);
        }

        /**
         * Removes the last segment, if any.
         */
        public Builder pop() {
            if (!segments.isEmpty()) {
                segments.remove(segments.size() - 1);
            }
            return this;
        }

        public Builder parameter(final String name) {
            segments.add(":" + name);
            return this;
        }

        /**
         * Adds a parameter segment; without a name it is a slot for the named parameters.
         */
        public Builder parameter(final String name, final List<String> parameters) {
            segments.add(":" + (name != null ? name : String.join(",", parameters)));
            return this;
        }

        public RoutePattern build() {
            return new RoutePattern(segments);
        }
    }
}
