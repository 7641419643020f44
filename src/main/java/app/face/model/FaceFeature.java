/*
 * Holds one detected face as returned by FaceDetector.faceDetect: status, head pose angles,
 * bounding box, landmark points and a feature vector. FaceRecognizer changes faceRect and both
 * point arrays in place when scaling and mapping them into the preview.
 */
package app.face.model;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.Arrays;

public class FaceFeature {
    /**
     * FaceRecognizer checks this only on the first element of a result array.
     */
    public int detectResult;	// 检测结果：0表示成功
    public int pointCount;		// 定位点数
    public int yaw;				// 横摆角
    public int pitch;			// 俯仰角
    public int roll;			// 滚转角
    public int eyeDist;			// 瞳孔距
    public int faceId;			// Face ID

    public float score;			// 置信度

    public RectF    faceRect;		// 人脸矩形框
    public Point[]  pointArray;		// 定位点坐标
    /**
     * scaleFaces scales it together with pointArray, but reviseToPreview leaves both point arrays
     * unchanged.
     */
    public Point[]  pointOrganArray;		// 定位点坐标



    public float[] featureId;

    /**
     * faceId is printed under the label "id".
     */
    @Override
    public String toString() {
        return "FaceFeature{" +
                "detectResult=" + detectResult +
                ", pointCount=" + pointCount +
                ", yaw=" + yaw +
                ", pitch=" + pitch +
                ", roll=" + roll +
                ", eyeDist=" + eyeDist +
                ", id=" + faceId +
                ", score=" + score +
                ", faceRect=" + faceRect +
                ", pointArray=" + Arrays.toString(pointArray) +
                ", pointOrganArray=" + Arrays.toString(pointOrganArray) +
                ", featureId=" + Arrays.toString(featureId) +
                '}';
    }
}
