package app.media;

/**
 * How a video picture is shown: plain, dewarped by the software VR view (180 or 360 degree
 * lens, or distortion correction), or dewarped from a fish-eye frame; UNSTEED while unknown.
 */
public enum FishEyeType {
    GENERAL_VIDEO,
    GENERAL_180VR,
    GENERAL_360VR,
    GENERAL_DISTORTION,
    FISHEYE_180VR,
    FISHEYE_360VR,
    UNSTEED
}
