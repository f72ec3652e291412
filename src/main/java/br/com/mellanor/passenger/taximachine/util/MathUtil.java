package br.com.mellanor.passenger.taximachine.util;

/** Funções de trigonometria esférica (haversine, Mercator) usadas pelo PolylineUtil, em radianos. */
class MathUtil {

    /** Limita x ao intervalo [low, high]. */
    static double clamp(double x, double low, double high) {
        return x < low ? low : (x > high ? high : x);
    }

    /** Traz n para o intervalo [min, max), somando ou subtraindo múltiplos de (max - min). */
    static double wrap(double n, double min, double max) {
        // Example: wrap(190, -180, 180) = mod(370, 360) - 180 = 10 - 180 = -170. max itself maps
        // to min.
        return (n >= min && n < max) ? n : (mod(n - min, max - min) + min);
    }

    /** Resto não negativo de x por m. */
    private static double mod(double x, double m) {
        // Java's % keeps the sign of x, so m is added and the remainder taken again: mod(-10, 360)
        // = (-10 + 360) % 360 = 350.
        return ((x % m) + m) % m;
    }

    /** Coordenada y de Mercator da latitude. */
    static double mercator(double lat) {
        // Grows without bound as lat approaches ±π/2.
        return Math.log(Math.tan(lat * 0.5 + Math.PI / 4));
    }

    /** Latitude da coordenada y de Mercator. */
    static double inverseMercator(double y) {
        return 2 * Math.atan(Math.exp(y)) - Math.PI / 2;
    }

    /** Haversine: sin²(x/2). */
    static double hav(double x) {
        double sinHalf = Math.sin(x * 0.5);
        return sinHalf * sinHalf;
    }

    /** sin(arcHav(h)), sem calcular o ângulo. */
    static double sinFromHav(double h) {
        // From sin θ = 2 sin(θ/2) cos(θ/2), with h = sin²(θ/2). Valid for h in [0, 1]; NaN outside
        // that range.
        return 2 * Math.sqrt(h * (1 - h));
    }

    /** hav(arcsin(x)), para x em [-1, 1]. */
    static double havFromSin(double x) {
        double x2 = x * x;
        // Same value as (1 - sqrt(1 - x²)) / 2, written this way to avoid cancellation when x is
        // small.
        return x2 / (1 + Math.sqrt(1 - x2)) * .5;
    }

    /** sin(arcHav(x) + arcHav(y)). */
    static double sinSumFromHav(double x, double y) {
        double a = Math.sqrt(x * (1 - x));
        double b = Math.sqrt(y * (1 - y));
        return 2 * (a + b - 2 * (a * y + b * x));
    }

    /** Haversine da distância entre dois pontos na esfera unitária. */
    static double havDistance(double lat1, double lat2, double dLng) {
        // Result lies in [0, 1]: 0 for the same point, 1 for antipodal points.
        return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
