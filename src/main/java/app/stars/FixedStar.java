/*
 * Holds one catalogue star in four final public fields that the constructor sets once;
 * FixedStarLoader builds one of these for each data line of the asset.
 */
package app.stars;

/**
 * A fixed star of the catalogue: name, constellation, visual magnitude and ecliptic longitude in
 * degrees 0..360.
 */
public final class FixedStar {
    public final String name;
    public final String constellation;
    public final double magnitude;
    public final double longitude;

    public FixedStar(String name, String constellation, double magnitude, double longitude) {
        this.name = name;
        this.constellation = constellation;
        this.magnitude = magnitude;
        this.longitude = longitude;
    }
}
