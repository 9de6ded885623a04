/*
 * Stand-in for the Tencent Cloud face-verify SDK's verification modes.
 */
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    /**
     * Only GRADE is defined here; the SDK's Mode also has other modes, such as REFLECTION.
     */
    public enum Mode {
        GRADE
    }
}
