/*
 * Geometry helpers for route polylines: finding the segment of a path that lies within a metre
 * tolerance of a point, the corner coordinates of a drawn Polyline, and the summed length of a
 * PolylineOptions path. indexOnPath converts everything to radians. It then either tests each
 * segment as a great-circle arc through isOnSegmentGC, which uses sinDeltaBearing, or projects the
 * point onto each segment in Mercator space through closestPointAround. The trigonometry goes
 * through MathUtil, and the length sum uses SphericalUtil.
 */
package br.com.mellanor.passenger.taximachine.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class PolylineUtil {

    /**
     * Returns the sine of the angle at point 1 between the directions to point 3 and to point 2,
     * with all inputs in radians. If either direction has zero length, the denominator is 0 and 1
     * is returned. For example, lat3 = lat1 and lng3 = lng1 give a = b = 0.
     */
    private static double sinDeltaBearing(double lat1, double lng1,
                                          double lat2, double lng2,
                                          double lat3, double lng3) {
        double sinLat1 = Math.sin(lat1);
        double cosLat2 = Math.cos(lat2);
        double cosLat3 = Math.cos(lat3);
        double lat31 = lat3 - lat1;
        double lng31 = lng3 - lng1;
        double lat21 = lat2 - lat1;
        double lng21 = lng2 - lng1;
        double a = Math.sin(lng31) * cosLat3;
        double c = Math.sin(lng21) * cosLat2;
        double b = Math.sin(lat31) + 2 * sinLat1 * cosLat3 * MathUtil.hav(lng31);
        double d = Math.sin(lat21) + 2 * sinLat1 * cosLat2 * MathUtil.hav(lng21);
        double denom = (a * a + b * b) * (c * c + d * d);
        return denom <= 0 ? 1 : (a * d - b * c) / Math.sqrt(denom);
    }

    /**
     * Decides whether point 3 lies within havDistTolerance of the arc from point 1 to point 2. It
     * accepts early when point 3 is near either end. It rejects when the cross-track haversine
     * exceeds the tolerance, or when either end distance is larger than the span term allows.
     */
    private static boolean isOnSegmentGC(double lat1, double lng1,
                                         double lat2, double lng2,
                                         double lat3, double lng3, double havDistTolerance) {
        double havDist13 = MathUtil.havDistance(lat1, lat3, lng1 - lng3);
        if (havDist13 <= havDistTolerance) return true;
        double havDist23 = MathUtil.havDistance(lat2, lat3, lng2 - lng3);
        if (havDist23 <= havDistTolerance) return true;
        double sinBearing = sinDeltaBearing(lat1, lng1, lat2, lng2, lat3, lng3);
        double sinDist13 = MathUtil.sinFromHav(havDist13);
        double havCrossTrack = MathUtil.havFromSin(sinDist13 * sinBearing);
        if (havCrossTrack > havDistTolerance) return false;
        double havDist12 = MathUtil.havDistance(lat1, lat2, lng1 - lng2);
        double term = havDist12 + havCrossTrack * (1 - 2 * havDist12);
        if (havDist13 > term || havDist23 > term) return false;
        // Segments with havDist12 below 0.74 are accepted once the span test passes. Longer ones
        // fall through to the along-track check.
        if (havDist12 < 0.74) return true;
        double cosCrossTrack = 1 - 2 * havCrossTrack;
        // The along-track haversines remove the cross-track part and divide by its cosine. The
        // point counts as on the arc only when the sine of their sum is positive.
        double havAlongTrack13 = (havDist13 - havCrossTrack) / cosCrossTrack;
        double havAlongTrack23 = (havDist23 - havCrossTrack) / cosCrossTrack;
        double sinSumAlongTrack = MathUtil.sinSumFromHav(havAlongTrack13, havAlongTrack23);
        return sinSumAlongTrack > 0;
    }

    /**
     * Returns null unless from has a longitude of 0, because callers pass coordinates relative to
     * the segment start. The point (circumcenter) is tried at its x and wrapped once around the
     * world each way, and the projection onto the segment nearest to its candidate wins.
     */
    static LatLng closestPointAround(LatLng from, LatLng to, LatLng circumcenter) {
        if (from == null || from.longitude != 0) return null;
        LatLng min = circumcenter;
        // Starting at infinity means the first candidate's finite distance replaces min, so the
        // result is a projection point rather than the circumcenter.
        double minDistSq = Double.POSITIVE_INFINITY;
        // loop over the candidates (Mercator (y, x) pairs, not lat/lng).
        for (double x : new double[]{circumcenter.longitude, circumcenter.longitude + 2 * Math.PI, circumcenter.longitude - 2 * Math.PI}) {
            // cc is the point in y, x
            LatLng cc = new LatLng(circumcenter.latitude, x);
            // Project cc onto the line between from and to.
            // objective is a dot product of (cc - from) * (to - from) to find out where projPoint is.
            LatLng v1 = new LatLng(to.latitude - from.latitude, to.longitude);
            double lenSq = (v1.latitude * v1.latitude) + (v1.longitude * v1.longitude);
            double t = 0.0;
            // A zero-length segment (to equal to from) keeps t at 0, so the projection is from
            // itself.
            if (!(lenSq <= 0)) {
                LatLng v2 = new LatLng(cc.latitude - from.latitude, cc.longitude);
                // v1'v2: dot product between v1 and v2: sum-of-products of corresponding elements
                double k = (v1.latitude * v2.latitude + v1.longitude * v2.longitude) / lenSq;
                // Clamp k to [0,1]; proj is between from and to.
                t = MathUtil.clamp(k, 0, 1);
            }
            LatLng projPoint = new LatLng(from.latitude + v1.latitude * t,
                    from.longitude + v1.longitude * t);
            // Squared planar distance is enough to pick the nearest candidate, so no square root
            // is taken. For example, with the point at x = 3.0 and a segment near x = -3.0, the
            // candidate 3.0 - 2π ≈ -3.28 lands close to it and wins.
            double distSq = (cc.longitude - projPoint.longitude) * (cc.longitude - projPoint.longitude)
                    + (cc.latitude - projPoint.latitude) * (cc.latitude - projPoint.latitude);
            if (distSq < minDistSq) {
                minDistSq = distSq;
                min = projPoint;
            }
        }
        return min;
    }

    // Returns the index of the segment [0, …, last-1] that contains the point, or -1 if not found.
    public static int indexOnPath(
            LatLng point, List<LatLng> poly, boolean geodesic, double tolerance) {
        // Validate inputs.
        if (point == null) return -1;
        // Only point is checked for null, so poly itself must be non-null.
        if (poly.size() == 0) return -1;

        // Convert tolerance metres to radians.
        tolerance /= 6371009;
        // Work with unit sphere so divide by Earth's radius.
        double havDistTolerance = MathUtil.hav(tolerance);
        // Feasible latitude range.
        double latMin = Math.toRadians(point.latitude) - tolerance;
        double latMax = Math.toRadians(point.latitude) + tolerance;

        double lat3 = Math.toRadians(point.latitude);
        double lng3 = Math.toRadians(point.longitude);

        // lat2/lng2 start at the first vertex, so the first pass tests a zero-length segment from
        // vertex 0 to itself. That is why found indices are reduced by one and clamped at 0. A
        // point on the segment from vertex 2 to vertex 3 is detected at idx 3 and returned as 2.
        int last = 0;
        double lat2 = Math.toRadians(poly.get(last).latitude);
        double lng2 = Math.toRadians(poly.get(last).longitude);

        // The geodesic branch returns the first segment that passes isOnSegmentGC. The other
        // branch scans every segment and keeps the one with the smallest distance under tolerance.
        if (geodesic) {
            int idx = 0;
            for (LatLng vertex : poly) {
                double lat1 = Math.toRadians(vertex.latitude);
                double lng1 = Math.toRadians(vertex.longitude);

                if (isOnSegmentGC(lat2, lng2, lat1, lng1, lat3, lng3, havDistTolerance))
                    return Math.max(0, idx - 1);

                lat2 = lat1;
                lng2 = lng1;
                idx++;
            }
        } else {
            double minAcceptable = latMin;
            double maxAcceptable = latMax;
            double y1 = MathUtil.mercator(lat2);
            double y3 = MathUtil.mercator(lat3);
            double minErrorSoFar = Double.POSITIVE_INFINITY;
            int bestIdx = -1;
            int fromIdx = 0;

            for (int idx = 0; idx < poly.size(); ++idx) {
                double lat1 = Math.toRadians(poly.get(idx).latitude);
                double y2 = MathUtil.mercator(lat1);
                double lng1 = Math.toRadians(poly.get(idx).longitude);

                // Segments whose latitude range misses [latMin, latMax] are skipped before any
                // projection.
                if (Math.max(lat2, lat1) >= minAcceptable &&
                        Math.min(lat2, lat1) <= maxAcceptable) {
                    // Longitudes are taken relative to the segment start and wrapped into [-π, π],
                    // which is why closestPointAround receives from at longitude 0.
                    double lng13 = MathUtil.wrap(lng1 - lng2, -Math.PI, Math.PI);
                    double lng23 = MathUtil.wrap(lng3 - lng2, -Math.PI, Math.PI);
                    LatLng stCoords = closestPointAround(new LatLng(y1, 0),
                            new LatLng(y2, lng13), new LatLng(y3, lng23));

                    if (stCoords != null) {
                        // stCoords is in Mercator coordinates relative to the segment start.
                        double closestLat = MathUtil.inverseMercator(stCoords.latitude);
                        // Shifts back from segment-relative longitude, giving the longitude
                        // difference between the point and the closest point as havDistance
                        // expects.
                        double closestLng = lng23 - stCoords.longitude;
                        double havDist = MathUtil.havDistance(lat3, closestLat, closestLng);
                        // A distance exactly equal to the tolerance is rejected here, whereas
                        // isOnSegmentGC accepts it with <=.
                        if (havDist < havDistTolerance) {
                            if (havDist < minErrorSoFar) {
                                minErrorSoFar = havDist;
                                bestIdx = fromIdx;
                            }
                        }
                    }
                }
                // The current vertex becomes the next segment's start, reusing its Mercator y
                // instead of recomputing it.
                lat2 = lat1;
                y1 = y2;
                lng2 = lng1;
                fromIdx++;
            }
            if (bestIdx >= 0)
                return Math.max(0, bestIdx - 1);
        }
        return -1;
    }

    /**
     * Corners come from the plain min and max of latitudes and longitudes, returned as {northeast,
     * southwest}.
     */
    public static LatLng[] getBounds(Polyline polyline) {
        double west = +Double.POSITIVE_INFINITY;
        double east = -Double.POSITIVE_INFINITY;
        double north = -Double.POSITIVE_INFINITY;
        double south = +Double.POSITIVE_INFINITY;
        for (LatLng pt : polyline.getPoints()) {
            if (pt.latitude > north)
                north = pt.latitude;
            if (pt.latitude < south)
                south = pt.latitude;
            if (pt.longitude > east)
                east = pt.longitude;
            if (pt.longitude < west)
                west = pt.longitude;
        }
        LatLng ne = new LatLng(north, east);
        LatLng sw = new LatLng(south, west);
        return new LatLng[]{ne, sw};
    }

    /**
     * Adds the SphericalUtil distance in metres of each consecutive pair. For points A, B, C the
     * result is |AB| + |BC|, and fewer than two points give 0.
     */
    public static double calcularDistanciaPolyline(PolylineOptions options) {
        List<LatLng> locations = options.getPoints();
        double distance = 0;
        if (locations.size() >= 2) {
            for (int i = 0; i < locations.size() - 1; i++) {
                LatLng startPoint = locations.get(i);
                LatLng endPoint = locations.get(i + 1);
                distance += SphericalUtil.computeDistanceBetween(startPoint, endPoint);
            }
        }

        return distance;
    }
}
