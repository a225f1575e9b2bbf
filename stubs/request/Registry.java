package request;

/** Stand-in for the download library's task registry (no registry serves the library). */
public final class Registry {
    public static final Object lock = new Object();
}
