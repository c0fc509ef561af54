package com.google.ar.sceneform.math;

import android.animation.TypeEvaluator;

/** Stand-in for Sceneform's QuaternionEvaluator: slerps between two rotations. */
public class QuaternionEvaluator implements TypeEvaluator<Quaternion> {
    public QuaternionEvaluator() {
    }

    @Override
    public Quaternion evaluate(float fraction, Quaternion start, Quaternion end) {
        return Quaternion.slerp(start, end, fraction);
    }
}
