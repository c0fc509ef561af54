package com.google.ar.sceneform.math;

/** Stand-in for Sceneform's Quaternion: x, y, z, w with the usual rotation math. */
public class Quaternion {
    private static final float NEARLY_PARALLEL = 0.9995f;

    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion() {
        this(0f, 0f, 0f, 1f);
    }

    /**
     * Sceneform normalizes the four values on construction; this stub stores them as given, so a
     * non-unit quaternion stays non-unit.
     */
    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        float length = (float) Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        float half = (float) Math.toRadians(degrees) / 2f;
        float s = length == 0f ? 0f : (float) Math.sin(half) / length;
        return new Quaternion(axis.x * s, axis.y * s, axis.z * s, (float) Math.cos(half));
    }

    /** Hamilton product lhs * rhs. */
    public static Quaternion multiply(Quaternion lhs, Quaternion rhs) {
        return new Quaternion(
                lhs.w * rhs.x + lhs.x * rhs.w + lhs.y * rhs.z - lhs.z * rhs.y,
                lhs.w * rhs.y - lhs.x * rhs.z + lhs.y * rhs.w + lhs.z * rhs.x,
                lhs.w * rhs.z + lhs.x * rhs.y - lhs.y * rhs.x + lhs.z * rhs.w,
                lhs.w * rhs.w - lhs.x * rhs.x - lhs.y * rhs.y - lhs.z * rhs.z);
    }

    /** Returns q v q*, with v taken as a pure quaternion. */
    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Quaternion conjugate = new Quaternion(-q.x, -q.y, -q.z, q.w);
        Quaternion r = multiply(multiply(q, new Quaternion(v.x, v.y, v.z, 0f)), conjugate);
        return new Vector3(r.x, r.y, r.z);
    }

    /** Spherical interpolation along the shortest path. */
    public static Quaternion slerp(Quaternion start, Quaternion end, float t) {
        float ex = end.x;
        float ey = end.y;
        float ez = end.z;
        float ew = end.w;
        float dot = start.x * ex + start.y * ey + start.z * ez + start.w * ew;
        if (dot < 0f) {
            dot = -dot;
            ex = -ex;
            ey = -ey;
            ez = -ez;
            ew = -ew;
        }
        if (dot > NEARLY_PARALLEL) {
            Quaternion r = new Quaternion(
                    start.x + (ex - start.x) * t,
                    start.y + (ey - start.y) * t,
                    start.z + (ez - start.z) * t,
                    start.w + (ew - start.w) * t);
            float length = (float) Math.sqrt(r.x * r.x + r.y * r.y + r.z * r.z + r.w * r.w);
            if (length > 0f) {
                r.x /= length;
                r.y /= length;
                r.z /= length;
                r.w /= length;
            }
            return r;
        }
        double theta = Math.acos(Math.min(dot, 1f));
        double sinTheta = Math.sin(theta);
        float a = (float) (Math.sin((1 - t) * theta) / sinTheta);
        float b = (float) (Math.sin(t * theta) / sinTheta);
        return new Quaternion(
                a * start.x + b * ex,
                a * start.y + b * ey,
                a * start.z + b * ez,
                a * start.w + b * ew);
    }
}
