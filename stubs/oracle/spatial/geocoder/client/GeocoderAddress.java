/*
 * Stand-in for the geocoder client's address: a location as the geocoder answers it, holding
 * what the router reads (id, edge, position and side on the edge, coordinates, country).
 */
package oracle.spatial.geocoder.client;

import java.io.Serializable;
import java.util.Arrays;

public class GeocoderAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long edgeId;
    private double percent;
    private char side = 'R';
    private double[] coordinates;
    private String country;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEdgeId() {
        return edgeId;
    }

    public void setEdgeId(long edgeId) {
        this.edgeId = edgeId;
    }

    /** The position on the edge, as the fraction of it from its start node. */
    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    /** The side of the edge: 'L' or 'R'. */
    public char getSide() {
        return side;
    }

    public void setSide(char side) {
        this.side = side;
    }

    /** Longitude and latitude, or null when not known. */
    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return "id " + id + ", edge " + edgeId + " at " + percent + " on side " + side
                + (coordinates == null ? "" : ", " + Arrays.toString(coordinates))
                + (country == null ? "" : ", " + country);
    }
}
