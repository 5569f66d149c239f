/*
 * Blends two 3x3 matrices for property animation by moving each of their nine values linearly by
 * the fraction. The arrays and result matrix are reused, so each returned Matrix is overwritten by
 * the next call.
 */
package dalteza;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix ms = new Matrix();

    @Override
    public Matrix evaluate(float f, Matrix matrix, Matrix matrix2) {
        matrix.getValues(this.startValues);
        matrix2.getValues(this.endValues);
        for (int i = 0; i < 9; i++) {
            // For example fraction 0.25 between 0 and 8 gives 2.
            this.endValues[i] = this.startValues[i] + ((this.endValues[i] - this.startValues[i]) * f);
        }
        this.ms.setValues(this.endValues);
        return this.ms;
    }
}
