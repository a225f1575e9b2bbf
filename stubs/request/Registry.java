package request;

/** Stand-in for the download library's task registry (the served one keeps it private). */
public final class Registry {
    public static final Object lock = new Object();
}
