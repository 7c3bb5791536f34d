package model;

/**
 * The device's home enrollment as the older screens and services read it.
 */
public class EnrollmentInfo {
    public enum Status {
        NotEnrolled,
        Enrolled
    }

    public Status status = Status.NotEnrolled;
    public String enrollmentId = "";
    public String serverUrl = "";
}
