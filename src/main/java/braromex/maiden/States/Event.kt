package braromex.maiden.States

/**
 * Inputs to the state machine. Each state shown returns itself for events it does not handle.
 */
enum class Event {
    Unknown,

    // Calibration View Events
    OnCameraStable,
    OnCameraUnStable,
    CameraCalibrationVideoFrame,
    OnRecalibrate,
    SwitchToSessionListing,
    OnCoreMLResultReceived,
    OnCameraCalibrationComplete,

    // Delivery Recording View Events
    SwitchToDeliveryListing,
    DeliveryRecordingVideoFrame,
    StartDelivery,
    OnDeliveryCompletion,

    // Delivery Processing View Events
    OnDeliveryProcessComplete,
    OnDeliveryProcessFailed,

    // Common Events
    SwitchToCalibrationState,
    UpdateCalibration,
    OnInitialize,
    OnCleanUp
}
